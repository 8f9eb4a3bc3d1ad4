package com.telravel.loadsofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.telravel.loadsofwords.gameblock.AEffectBlock;
import com.telravel.loadsofwords.gameblock.AGameBlock;
import com.telravel.loadsofwords.gameblock.IGameBlockEffectHandler;
import com.telravel.loadsofwords.gameblock.LayoutBlock;
import com.telravel.loadsofwords.gameblock.MultiplierNotificationBlock;
import com.telravel.loadsofwords.gamestate.GameInput;
import com.telravel.loadsofwords.gamestate.GameScore;
import com.telravel.loadsofwords.gamestate.GameState;
import com.telravel.loadsofwords.model.Crossword;
import com.telravel.loadsofwords.model.Item;
import com.telravel.loadsofwords.model.Tip;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The rules under play: when an item counts as solved or wrong, how solving scores, what tips are
 * offered and how the item selection wraps; and the effect rules that the board's blocks rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	private ActivityController<CrosswordActivity> controller;

	@Before
	public void setUp() {
		Start.hostMediaPlayer();
		GameScore.multiplier = 1;
		GameScore.totalScore = 0;
		GameInput.currentItem = null;
		GameInput.currentTile = null;
	}

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
	}

	/**
	 * Opens the crossword screen on the crossword, as the game does once it is generated.
	 */
	private void play(Crossword crossword) {
		GameState.setCrossword(crossword);
		controller = Robolectric.buildActivity(CrosswordActivity.class).setup();
	}

	private static Item add(Crossword crossword, long id, String answer, int x, int y, int layout) {
		Item item = new Item(id, "Question " + id, answer);
		crossword.addItem(item, x, y, layout);
		return item;
	}

	private static void fill(Item item, String letters) {
		for (int i = 0; i < letters.length(); i++) item.tiles[i].letter = letters.charAt(i);
	}

	@Test
	public void baseLettersSolveAccentedAnswersAndFilledMismatchesAreWrong() {
		Crossword crossword = new Crossword(9);
		Item accented = add(crossword, 1, "ĄĆĘŁŃÓŚŻŹ", 0, 0, Item.LAYOUT_ACROSS);
		Item plain = add(crossword, 2, "AS", 0, 0, Item.LAYOUT_DOWN);

		fill(accented, "ACELNOSZZ");
		fill(plain, "AS");
		assertTrue(accented.isSolved());
		assertTrue(plain.isSolved());
		assertFalse(accented.tiles[0].isSolvedWrong());

		// A filled mismatch is wrong on every tile of the item, even where a crossing item is right.
		accented.tiles[8].letter = 'Y';
		assertFalse(accented.isSolved());
		assertTrue(accented.tiles[8].isSolvedWrong());
		assertTrue(accented.tiles[0].isSolved());
		assertTrue(accented.tiles[0].isSolvedWrong());

		// The pairing runs one way: an accented letter does not solve a plain answer.
		fill(accented, "ĄCELNOSZŹ");
		assertTrue(accented.isSolved());
		assertFalse(plain.isSolved());

		// An item with an empty tile is neither solved nor wrong.
		plain.tiles[1].letter = ' ';
		assertFalse(plain.tiles[1].isSolvedWrong());
	}

	@Test
	public void solvingScoresUntippedTilesOverDividersTimesMultiplierAndMilestonesNotify() {
		Crossword crossword = new Crossword(9);
		Item cutlet = add(crossword, 1, "KOTLET", 0, 0, Item.LAYOUT_ACROSS);
		Item cat = add(crossword, 2, "KOT", 0, 2, Item.LAYOUT_ACROSS);
		Item dog = add(crossword, 3, "PIES", 0, 4, Item.LAYOUT_ACROSS);
		play(crossword);

		// 6 untipped tiles over 2 dividers, times 4; 5 is no milestone.
		GameScore.multiplier = 4;
		cutlet.scoreDividers = 2;
		GameScore.onItemSolved(cutlet);
		assertEquals(12, GameScore.totalScore);
		assertEquals(5, GameScore.multiplier);
		assertEquals(12, crossword.highestScore);
		assertNull(GameState.rootOrthoGameBlock);

		// Tipped tiles score nothing and the multiplier stays.
		cat.tiles[0].isTipped = true;
		GameScore.onItemSolved(cat);
		assertEquals(22, GameScore.totalScore);
		assertEquals(5, GameScore.multiplier);

		// A share rounded down to nothing awards nothing, yet the multiplier grows.
		GameScore.multiplier = 2;
		dog.scoreDividers = 5;
		GameScore.onItemSolved(dog);
		assertEquals(22, GameScore.totalScore);
		assertEquals(3, GameScore.multiplier);
		assertTrue(GameState.rootOrthoGameBlock instanceof MultiplierNotificationBlock);
		assertEquals(5, crossword.highestMultiplier);
	}

	@Test
	public void tipsOfferAnswersAndOpenPartsThenOpenLettersThenNone() {
		Crossword crossword = new Crossword(9);
		Item house = add(crossword, 1, "DOMEK", 0, 0, Item.LAYOUT_ACROSS);
		Item roof = add(crossword, 2, "DACH", 0, 0, Item.LAYOUT_DOWN);
		for (int i = 0; i < 3; i++) house.tiles[i].isTipped = true;
		assertEquals(Set.of("DOMEK", "...OME...", "...MEK", "DACH", "DAC...", "...ACH"), tipContents(crossword, Tip.TYPE_FULL, Tip.TYPE_STARTS_WITH, Tip.TYPE_CONTAINS, Tip.TYPE_ENDS_WITH));

		// With one item left only its open letters are offered, and one open letter is no tip.
		fill(roof, "DACH");
		assertEquals(Set.of("E", "K"), tipContents(crossword, Tip.TYPE_LETTER));
		house.tiles[3].isTipped = true;
		assertEquals(Tip.TYPE_NONE, Tip.getNextTip(null, crossword).type);
	}

	/**
	 * Contents of many drawn tips, each of one of the types.
	 */
	private static Set<String> tipContents(Crossword crossword, int... types) {
		Set<String> contents = new HashSet<String>();
		for (int i = 0; i < 300; i++) {
			Tip tip = Tip.getNextTip(null, crossword);
			boolean known = false;
			for (int type : types) known |= tip.type == type;
			assertTrue(known);
			contents.add(tip.content);
		}
		return contents;
	}

	@Test
	public void nextAndPreviousSkipSolvedItemsAndWrapAround() {
		Crossword crossword = new Crossword(9);
		Item cat = add(crossword, 1, "KOT", 0, 0, Item.LAYOUT_ACROSS);
		Item dog = add(crossword, 2, "PIES", 0, 2, Item.LAYOUT_ACROSS);
		Item mouse = add(crossword, 3, "MYSZ", 0, 4, Item.LAYOUT_ACROSS);
		play(crossword);

		GameInput.setNextCurrentItem();
		assertSame(cat, GameInput.currentItem);
		GameInput.setPreviousCurrentItem();
		assertSame(mouse, GameInput.currentItem);
		GameInput.setNextCurrentItem();
		assertSame(cat, GameInput.currentItem);

		fill(dog, "PIES");
		GameInput.setNextCurrentItem();
		assertSame(mouse, GameInput.currentItem);
		GameInput.setPreviousCurrentItem();
		assertSame(cat, GameInput.currentItem);

		// The only open item selects itself again, and with none open nothing is selected.
		fill(cat, "KOT");
		GameInput.setNextCurrentItem();
		assertSame(mouse, GameInput.currentItem);
		GameInput.setNextCurrentItem();
		assertSame(mouse, GameInput.currentItem);
		fill(mouse, "MYSZ");
		GameInput.setPreviousCurrentItem();
		assertNull(GameInput.currentItem);
	}

	@Test
	public void aTimerRestartedOnFinishFiresAgainALeftColumnMovesToTheMarginAndGrowthFromNothingKeepsChildren() {
		long now = SystemClock.uptimeMillis();
		AEffectBlock timer = block(null);
		final int[] finishes = {0};
		timer.timeEffectHandler = new IGameBlockEffectHandler() {
			public void onEffectStart(AEffectBlock owner) {
			}

			public void onEffectFinish(AEffectBlock owner) {
				if (++finishes[0] == 1) owner.startTimeEffect(0);
			}
		};
		timer.startTimeEffect(0);
		timer.update(now);
		timer.update(now);
		assertEquals(2, finishes[0]);

		LayoutBlock column = new LayoutBlock(null, LayoutBlock.LAYOUT_VERTICAL, LayoutBlock.ALIGN_LEFT);
		column.usePosEffect = true;
		AEffectBlock row = block(column);
		column.addChildBlock(row);
		row.setMargins(0.25f, 0, 0, 0);
		column.update(now);
		column.update(now + 1000);
		assertEquals(0.25f, row.getAbsPosX(), 0.001f);

		AEffectBlock grown = block(null);
		AEffectBlock child = block(grown);
		grown.addChildBlock(child);
		grown.setDims(0, 0);
		grown.startDimensionEffectWidth(2, 500, true);
		grown.startDimensionEffectHeight(2, 500, true);
		grown.update(now + 1000);
		assertEquals(1, child.getWidth(), 0);
		assertEquals(1, child.getHeight(), 0);
	}

	/** A block that is only its size. */
	private static AEffectBlock block(AGameBlock parent) {
		return new AEffectBlock(parent) {
			public float getWidth() {
				return width;
			}

			public float getHeight() {
				return height;
			}

			public void updateSelf(long time) {
			}

			public void loadSelfBatchRender(float[] vbo, short[] ibo) {
			}
		};
	}
}
