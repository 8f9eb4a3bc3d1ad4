/*
 * Generates a 15 by 15 crossword by starting the splash as the crossword generator and checks that
 * the grid agrees with its words. Every letter must sit on the grid tile the word itself holds,
 * and every crossing word must have the same letter in that cell. A second test checks
 * ItemTable.pickRandom: an empty mask list, wildcard masks, ids to skip that grow until nothing
 * matches, and a mixed list of masks.
 */
package com.telravel.loadsofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telravel.loadsofwords.db.ItemTable;
import com.telravel.loadsofwords.gamestate.GameState;
import com.telravel.loadsofwords.model.Crossword;
import com.telravel.loadsofwords.model.Item;
import com.telravel.loadsofwords.model.Tile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WordListTest {

	@Test
	public void generatedCrosswordOfSize15IsValid() {
		// The generator, with no ads and size 15, as the menu sends for a free user.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashscreenActivity.class)
				.putExtra(SplashscreenActivity.ACTIVATOR, SplashscreenActivity.ACTIVATOR_CROSSWORD_GENERATOR)
				.putExtra(SplashscreenActivity.EXTRA_ADS, false)
				.putExtra(SplashscreenActivity.EXTRA_SIZE, 15);
		Activity splash = Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get();
		// Runs the main looper until the splash has started its next activity, failing after a
		// minute.
		Start.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(CrosswordActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		Crossword crossword = GameState.getCrossword();
		assertEquals(15, crossword.dimension);
		// Across words count by their row and down words by 100 plus their column, so row 3 gives
		// 3 and column 3 gives 103, and the two never merge.
		Set<Integer> linesWithWords = new HashSet<Integer>();
		for (Item item : crossword.items) {
			linesWithWords.add(item.layout == Item.LAYOUT_ACROSS ? item.posY : 100 + item.posX);
			for (int i = 0; i < item.answer.length(); i++) {
				// The i'th letter moves along x for across and along y for down; tiles are indexed
				// [y][x].
				int x = item.posX + (item.layout == Item.LAYOUT_ACROSS ? i : 0);
				int y = item.posY + (item.layout == Item.LAYOUT_DOWN ? i : 0);
				Tile tile = crossword.tiles[y][x];
				// The very same Tile object, not just one at the same place.
				assertSame(tile, item.tiles[i]);
				assertTrue(tile.isOwner(item));
				// every word through this cell has the same letter there
				for (Item crossing : tile.items) {
					// The cell's offset within the crossing word: an across word from posX 2
					// crossing x = 5 has its letter at 3; the word itself is in tile.items too,
					// and matches trivially.
					int at = crossing.layout == Item.LAYOUT_ACROSS ? x - crossing.posX : y - crossing.posY;
					assertEquals(item.answer.charAt(i), crossing.answer.charAt(at));
				}
			}
		}
		// 7 odd rows and 7 odd columns can hold words
		assertTrue("lines with words: " + linesWithWords.size(), linesWithWords.size() >= 10);
	}

	@Test
	public void pickRandomFollowsMasksMixedWithWildcardsIgnoredIdsAndNoMatch() {
		ItemTable table = new ItemTable(RuntimeEnvironment.getApplication());
		// Opened before any pick and closed at the end.
		table.open();
		// No masks at all gives null.
		assertNull(table.pickRandom(new ArrayList<String>(), new ArrayList<Long>()));

		// Five wildcards stand for any five-letter word.
		Item any = table.pickRandom(new ArrayList<String>(Arrays.asList("_____")), new ArrayList<Long>());
		assertEquals(5, any.answer.length());

		// every word matching the mask comes once, then no match is left
		String mask = any.answer.charAt(0) + "___" + any.answer.charAt(4);
		// Each pick's id is added here and passed back, so no word can come twice.
		ArrayList<Long> ignored = new ArrayList<Long>();
		Item picked;
		while ((picked = table.pickRandom(new ArrayList<String>(Arrays.asList(mask)), ignored)) != null) {
			// '_' becomes the regex '.', so "C___T" is checked as "C...T".
			assertTrue(picked.answer.matches(mask.replace('_', '.')));
			assertTrue(!ignored.contains(picked.id));
			ignored.add(picked.id);
		}
		// The word the mask was built from matches it, so it must have been picked too.
		assertTrue(ignored.contains(any.id));

		// An all-wildcard mask beside a lettered one stands for any word of its length.
		Item mixed = table.pickRandom(new ArrayList<String>(Arrays.asList("___", "QQQQQQ")), new ArrayList<Long>());
		// Only the length is checked, 3 from the all-wildcard mask.
		assertEquals(3, mixed.answer.length());

		// Closes the table opened above.
		table.close();
	}
}
