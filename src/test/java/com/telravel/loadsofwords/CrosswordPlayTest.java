/*
 * Drives CrosswordActivity through Robolectric, with the static game state put back to a known
 * start before each test. Setup builds a two-item crossword, hands it to GameState, starts the
 * activity and makes the board renderer's surface callbacks directly at 1080 by 1920, which gives
 * GameCamera the screen size that tap() converts against. Tests reach the board through touch(),
 * which builds MotionEvents with one finger per x coordinate, and through tap(), which first
 * projects a board-plane point to screen pixels. Typing goes through the keyboard EditText, the
 * hint and next buttons through performClick, and the main looper is idled so that camera and
 * summary effects run.
 */
package com.telravel.loadsofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telravel.loadsofwords.gameblock.AGameBlock;
import com.telravel.loadsofwords.gameblock.SummaryBlock;
import com.telravel.loadsofwords.gameblock.TileBlock;
import com.telravel.loadsofwords.gamestate.GameCamera;
import com.telravel.loadsofwords.gamestate.GameInput;
import com.telravel.loadsofwords.gamestate.GameScore;
import com.telravel.loadsofwords.gamestate.GameState;
import com.telravel.loadsofwords.model.Crossword;
import com.telravel.loadsofwords.model.Item;
import com.telravel.loadsofwords.model.Tile;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Plays a small crossword (CAT and CUP, across on rows 0 and 2) on the crossword screen, with the
 * test as the GL host: it creates the surface once and draws a frame whenever it needs the eye.
 */
@RunWith(RobolectricTestRunner.class)
public class CrosswordPlayTest {
	// Screen row of the drags and pinches
	private static final float ROW = 960;
	/**
	 * Kept so tearDown can pause, stop and destroy the same activity the test used.
	 */
	private ActivityController<CrosswordActivity> controller;
	private CrosswordActivity activity;
	private CrosswordGLSurfaceView board;
	private Crossword crossword;
	/**
	 * Both items are held so assertions can read their solved state, score dividers and tiles
	 * directly.
	 */
	private Item cat;
	private Item cup;

	@Before
	public void setUp() {
		Start.hostMediaPlayer();
		// GameScore, GameInput and GameCamera keep their state in static fields that outlive a
		// test, so each one is reset here; without this, a multiplier, selection or camera
		// position from one test would carry into the next.
		GameScore.multiplier = 1;
		GameScore.totalScore = 0;
		GameInput.currentItem = null;
		GameInput.currentTile = null;
		GameCamera.viewPositionX = 0;
		GameCamera.viewPositionY = 0;
		GameCamera.viewScale = 0.2f;
		GameCamera.cameraMoves = false;
		GameCamera.cameraViewScaleChanges = false;
		crossword = new Crossword(9);
		cat = new Item(1, "Pet that purrs", "CAT");
		cup = new Item(2, "Drink from it", "CUP");
		crossword.addItem(cat, 0, 0, Item.LAYOUT_ACROSS);
		crossword.addItem(cup, 0, 2, Item.LAYOUT_ACROSS);
		// The crossword goes into GameState before the activity is built, so the screen opens on
		// it.
		GameState.setCrossword(crossword);

		controller = Robolectric.buildActivity(CrosswordActivity.class).setup();
		activity = controller.get();
		board = activity.findViewById(R.id.crosswordGLSurfaceView);
		// The surface callbacks are made directly, with null GL arguments; ROW, 960, is the middle
		// row of this 1920-pixel-high surface.
		board.renderer.onSurfaceCreated(null, null);
		board.renderer.onSurfaceChanged(null, 1080, 1920);
	}

	@After
	public void tearDown() {
		// Takes the activity down through its whole lifecycle so nothing from it stays live for
		// the next test.
		controller.pause().stop().destroy();
	}

	@Test
	@Config(qualifiers = Start.PHONE)
	public void tapTypeAndHintPlayTheBoardThenDragAndPinchMoveTheCamera() {
		// A player carrying a multiplier of 5 taps the middle of CAT.
		GameScore.multiplier = 5;
		// crossword.tiles is indexed [row][column]: tiles[0][1] is column 1 of row 0, the middle
		// of CAT, and tiles[2][1] below is the middle of CUP.
		TileBlock catMiddle = tileBlock(crossword.tiles[0][1]);
		// A frame is drawn before the tap so the tile block's absolute position and the camera
		// reflect the current board.
		board.renderer.onDrawFrame(null);
		// Aims at the block's centre, which is its absolute position plus half its width and half
		// its height.
		tap(catMiddle.getAbsPosX() + catMiddle.getWidth() / 2, catMiddle.getAbsPosY() + catMiddle.getHeight() / 2);
		assertEquals(cat.question, text(R.id.textItemQuestion));
		// Only the tapped item's tiles get a Z target of 2; CUP's tile stays at 0.
		assertEquals(2f, catMiddle.posEffectZTargetValue, 0);
		assertEquals(0f, tileBlock(crossword.tiles[2][1]).posEffectZTargetValue, 0);

		EditText keyboard = activity.findViewById(R.id.etKeyboard);
		// A full wrong entry drops the multiplier from x5 to x1, leaves CAT's score divider at 2
		// and moves the selection on to CUP.
		keyboard.setText("CAX");
		assertEquals("x1", text(R.id.textMultiplierValue));
		assertEquals(2, cat.scoreDividers);
		assertEquals(cup.question, text(R.id.textItemQuestion));

		// Solving CUP after that reset earns 3 points at x1 and lifts the multiplier to x2, and
		// the selection then goes back to CAT, the one item still open.
		keyboard.setText("CUP");
		assertTrue(cup.isSolved());
		assertEquals("3", text(R.id.textScoreValue));
		assertEquals("x2", text(R.id.textMultiplierValue));
		assertEquals(cat, GameInput.currentItem);

		// Above the empty ad banner, the hint button is shown whole on a phone's screen.
		View hint = activity.findViewById(R.id.ibHint);
		Start.assertShownWhole(hint);
		// The hint reveals CAT's first letter and marks it tipped, costs the multiplier back down
		// to x1, and sets the keyboard text to the revealed letter.
		hint.performClick();
		assertEquals('C', cat.tiles[0].letter);
		assertTrue(cat.tiles[0].isTipped);
		assertEquals("x1", text(R.id.textMultiplierValue));
		assertEquals("C", keyboard.getText().toString());

		// Lets the camera finish its move to the tile, so the drag below is the only move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// waitFor polls until the cameraMoves flag clears.
		Start.waitFor(() -> !GameCamera.cameraMoves);
		// One finger drags 900 pixels leftwards along ROW, and the camera is expected to end at x
		// 19.
		touch(MotionEvent.ACTION_DOWN, ROW, 1000);
		touch(MotionEvent.ACTION_MOVE, ROW, 100);
		touch(MotionEvent.ACTION_UP, ROW, 100);
		assertEquals(19f, GameCamera.viewPositionX, 0);

		touch(MotionEvent.ACTION_DOWN, ROW, 600);
		// The second finger joins as pointer index 1, encoded into the action with
		// ACTION_POINTER_INDEX_SHIFT; the two fingers spread from 200 to 400 and then to 1400
		// pixels apart, and the scale is expected to end at the MAX_VIEW_SCALE limit.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ROW, 600, 800);
		touch(MotionEvent.ACTION_MOVE, ROW, 500, 900);
		touch(MotionEvent.ACTION_MOVE, ROW, 0, 1400);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ROW, 0, 1400);
		// The last finger lifts alone, as pointer 0, which ends the gesture.
		touch(MotionEvent.ACTION_UP, ROW, 0);
		assertEquals(GameCamera.MAX_VIEW_SCALE, GameCamera.viewScale, 0);
	}

	@Test
	public void solvingTheLastItemShowsTheSummaryWhoseTouchOpensTheNextCrossword() {
		EditText keyboard = activity.findViewById(R.id.etKeyboard);
		// Selects the first open item, CAT, so the typed answers go into it; solving CAT passes
		// the selection to CUP, and solving CUP leaves nothing selected.
		activity.findViewById(R.id.ibNextItem).performClick();
		keyboard.setText("CAT");
		keyboard.setText("CUP");
		assertNull(GameInput.currentItem);

		// The orthographic root becomes a SummaryBlock once the last item is solved, and the test
		// polls for it.
		Start.waitFor(() -> GameState.rootOrthoGameBlock instanceof SummaryBlock);
		// Draws the board and the summary, whose characters all need a glyph in the atlas.
		board.renderer.onDrawFrame(null);
		// The crossword counts as finished only after the summary's fade has run, not at the
		// moment the last item is solved.
		assertFalse(crossword.isFinished);
		// Runs the summary's fade on the game loop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Start.waitFor(() -> crossword.isFinished);

		// The eye point projects to the screen centre, 540 by 960, so the summary is touched in
		// the middle of the screen.
		tap(GameCamera.eyeX, GameCamera.eyeY);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Start.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The touch starts the splash screen and finishes this screen.
		assertEquals(SplashscreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private TileBlock tileBlock(Tile tile) {
		// Looks only at the root block's direct children; a tile that has no block fails the test
		// with an AssertionError.
		for (AGameBlock child : GameState.rootGameBlock.children) {
			if (child instanceof TileBlock && ((TileBlock) child).tile == tile) return (TileBlock) child;
		}
		throw new AssertionError("no block for tile");
	}

	/**
	 * Taps the screen point under a point of the board plane, as GameCamera.getGLX/getGLY map it.
	 */
	private void tap(float glX, float glY) {
		// The visible board span is the frustum size times the eye distance eyeZ. A point's offset
		// from the eye over that span, scaled to pixels and shifted to the centre, gives its
		// screen position: for example, glX equal to eyeX gives x = width / 2, which is 540 on
		// this surface.
		float visibleWidth = (GameCamera.right - GameCamera.left) * GameCamera.eyeZ;
		float visibleHeight = (GameCamera.top - GameCamera.bottom) * GameCamera.eyeZ;
		float x = (glX - GameCamera.eyeX) / visibleWidth * GameCamera.width + GameCamera.width / 2f;
		// Screen y grows downward while board y grows upward, hence eyeY minus glY.
		float y = (GameCamera.eyeY - glY) / visibleHeight * GameCamera.height + GameCamera.height / 2f;
		// Down and then up at the same point, with no move in between, so the board reads it as a
		// tap.
		touch(MotionEvent.ACTION_DOWN, y, x);
		touch(MotionEvent.ACTION_UP, y, x);
	}

	/**
	 * Dispatches a touch event with one finger per x, all at height y.
	 */
	private void touch(int action, float y, float... xs) {
		// Pointer ids run from 0 in the order of xs, which matches the pointer index the callers
		// encode into ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = y;
		}
		// Down time and event time are the same instant; meta and button state 0, precision 1,
		// device 0, edge flags 0 and the touchscreen source make a plain finger event for the
		// board's touch handling.
		long time = SystemClock.uptimeMillis();
		board.dispatchTouchEvent(MotionEvent.obtain(time, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}
}
