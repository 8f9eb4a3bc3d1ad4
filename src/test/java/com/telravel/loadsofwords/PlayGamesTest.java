/*
 * Runs the main menu and crossword screen against the Games and AppStateManager classes, which
 * keep player, snapshot, leaderboard and achievement state that reset() clears. A test seeds that
 * state through its own GoogleApiClient, or queues results for the next snapshot open or App State
 * load to hand out. It then starts an activity, polls with waitFor until the asynchronous sync has
 * landed, and checks GameScore, the sign-in label and the button states. Saves are JSON objects
 * holding a multiplier, a score and a serialized crossword; save() builds them and savedSnapshot()
 * reads them back.
 */
package com.telravel.loadsofwords;

import static com.telravel.loadsofwords.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.telravel.loadsofwords.db.Prefs;
import com.telravel.loadsofwords.gamestate.GameScore;
import com.telravel.loadsofwords.gamestate.GameState;
import com.telravel.loadsofwords.model.Crossword;
import com.telravel.loadsofwords.model.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Play Games as the player meets it: sign-in with the cloud save restored, saving on leaving the
 * crossword, the leaderboard and achievement screens, sign-out; then the snapshot and App State
 * branches the sync rests on. The test reads and seeds the stand-in's server through its own client.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
	/**
	 * The same snapshot name the menu uses, so the test reads and writes the very save the game
	 * syncs.
	 */
	private static final String SAVE = MainMenuActivity.CURRENT_SAVE_NAME;
	/**
	 * The test's own client, used to seed and inspect the Games state and to sign out around each
	 * test.
	 */
	private final GoogleApiClient client = new GoogleApiClient();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void reset() {
		// Runs both before and after each test, so no sign-in, queued result, board root or score
		// carries over from one test to another.
		client.signOut();
		Games.reset();
		AppStateManager.reset();
		GameState.rootGameBlock = null;
		GameScore.multiplier = 1;
		GameScore.totalScore = 0;
		Start.hostMediaPlayer();
	}

	@Test
	public void firstMainMenuSignsInByItselfAndRestoresTheSnapshot() {
		// Seeds a save of x4 and 1500 with CAT; the menu then signs in by itself and loads it.
		MainMenuActivity menu = signedInMenu(4, 1500);

		String name = Games.Players.getCurrentPlayer(client).getDisplayName();
		assertEquals(String.format(menu.getString(R.string.signed_in_info), name), signText(menu));
		assertEquals(4, GameScore.multiplier);
		assertEquals(1500, GameScore.totalScore);
		assertEquals("CAT", GameState.getCrossword().items.get(0).answer);
	}

	@Test
	public void leavingTheCrosswordSubmitsTheScoreAndWritesTheSnapshot() throws Exception {
		client.signIn(); // the player signed in on an earlier screen
		GameState.setCrossword(crossword());
		GameScore.multiplier = 3;
		GameScore.totalScore = 1200;

		// Pausing the crossword screen triggers the save, and the snapshot is polled until it
		// holds bytes.
		Robolectric.buildActivity(CrosswordActivity.class).setup().pause();
		waitFor(() -> savedSnapshot().length > 0);

		JSONObject saved = new JSONObject(new String(savedSnapshot()));
		assertEquals(3, saved.getInt(MainMenuActivity.CLOUD_MULTIPLIER));
		assertEquals(1200, saved.getLong(MainMenuActivity.CLOUD_SCORE));
		// The crossword is stored as its serialize() text and compared here as a string.
		assertEquals(GameState.getCrossword().serialize().toString(), saved.getString(MainMenuActivity.CLOUD_CROSSWORD));
		Intent leaderboard = Games.Leaderboards.getLeaderboardIntent(client, context.getString(R.string.leaderboards_id));
		// The score from the save is also the one submitted to the leaderboard.
		assertEquals(1200, leaderboard.getLongExtra(Games.EXTRA_BEST_SCORE, 0));
	}

	@Test
	public void leaderboardAndAchievementButtonsShowTheServerAndAReconnectRequestSignsOff() {
		String achievement = context.getString(R.string.achievement_multiplier_3);
		// Seeded before the menu opens: a best score of 2400 and one unlocked achievement.
		Games.Leaderboards.submitScore(client, context.getString(R.string.leaderboards_id), 2400);
		Games.Achievements.unlock(client, achievement);
		MainMenuActivity menu = signedInMenu(2, 2400);

		menu.findViewById(R.id.buttonLeaderboards).performClick();
		// Each button starts its screen for a result, and the intent's extras show what the server
		// held.
		assertEquals(2400, shadowOf(menu).getNextStartedActivityForResult().intent.getLongExtra(Games.EXTRA_BEST_SCORE, 0));
		menu.findViewById(R.id.buttonAchievements).performClick();
		Intent achievements = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList(achievement), achievements.getStringArrayListExtra(Games.EXTRA_UNLOCKED_IDS));

		// 10001: the screen asks for a reconnect
		shadowOf(menu).receiveResult(achievements, 10001, null);
		// Receiving that code from the achievements screen signs the menu out and disables the
		// Play Games buttons.
		assertEquals(menu.getString(R.string.not_signed_in_info), signText(menu));
		assertFalse(menu.findViewById(R.id.buttonLeaderboards).isEnabled());

		// Signing in again brings the cloud save back.
		menu.findViewById(R.id.buttonSign).performClick();
		// Reconnecting is asynchronous, so the leaderboard button being enabled again is polled
		// for as the sign that it has finished.
		waitFor(() -> menu.findViewById(R.id.buttonLeaderboards).isEnabled());
		assertEquals(2, GameScore.multiplier);
		assertEquals(2400, GameScore.totalScore);
	}

	@Test
	public void signingOutRestoresTheOfflineProgressUntilThePlayerSignsInAgain() {
		Prefs prefs = new Prefs(context);
		// Offline progress of x2 and 77 is stored in prefs before signing in, and signing out
		// brings it back.
		prefs.saveOfflineMultiplier(2);
		prefs.saveOfflineScore(77);
		MainMenuActivity menu = signedInMenu(4, 1500);

		menu.findViewById(R.id.buttonSign).performClick();
		assertEquals(2, GameScore.multiplier);
		assertEquals(77, GameScore.totalScore);
		assertEquals(menu.getString(R.string.not_signed_in_info), signText(menu));

		// The one automatic attempt is spent, so the next main menu stays signed out until asked.
		MainMenuActivity next = startMenu();
		assertEquals(menu.getString(R.string.not_signed_in_info), signText(next));
		next.findViewById(R.id.buttonSign).performClick();
		// Signing in loads the cloud save of x4 and 1500 again.
		waitFor(() -> GameScore.totalScore == 1500);
		assertEquals(4, GameScore.multiplier);
	}

	@Test
	public void snapshotConflictsAreResolvedToTheNewerSnapshotOnLoadAndOnSave() throws Exception {
		// The first open returns a conflict between the opened save (x2, 100) and the server's
		// (x5, 900), and the menu is expected to settle on the second.
		Games.Snapshots.queued.add(conflict(save(2, 100, "older"), save(5, 900, "newer")));

		MainMenuActivity menu = startMenu();

		// The menu plays on from the resolved snapshot; the server held nothing before the resolve.
		waitFor(() -> menu.findViewById(R.id.buttonLeaderboards).isEnabled());
		assertEquals(5, GameScore.multiplier);
		assertEquals(900, GameScore.totalScore);
		// After the resolve, the server's snapshot holds the newer crossword text.
		assertEquals("newer", new JSONObject(new String(savedSnapshot())).getString(MainMenuActivity.CLOUD_CROSSWORD));

		// Leaving the crossword meets a conflict too, and the progress goes into the resolved one.
		GameState.setCrossword(crossword());
		GameScore.totalScore = 1000;
		ActivityController<CrosswordActivity> screen = Robolectric.buildActivity(CrosswordActivity.class).setup();
		// Queued after the screen is built and just before the pause that saves, so that save
		// meets this conflict; the wait passes once the written snapshot holds the score of 1000.
		Games.Snapshots.queued.add(conflict(save(1, 50, "old"), save(5, 950, "new")));
		screen.pause();
		waitFor(() -> new String(savedSnapshot()).contains("\"score\":1000"));
	}

	@Test
	public void appStateIsReadWhenNoSnapshotOpensAndItsConflictKeepsTheHigherScore() throws Exception {
		// The snapshot open fails, and the queued App State load for CLOUD_SLOT carries x7 and
		// 3000, which the menu is expected to take.
		Games.Snapshots.queued.add(failedOpen());
		AppStateManager.queued.add(new AppStateManager.StateResult(
				new AppStateManager.StateLoadedResult(MainMenuActivity.CLOUD_SLOT, save(7, 3000, crossword().serialize().toString()).getBytes()), null));
		MainMenuActivity menu = startMenu();
		waitFor(() -> menu.findViewById(R.id.buttonResumePreviousGame).isEnabled());
		assertEquals(7, GameScore.multiplier);
		assertEquals(3000, GameScore.totalScore);

		// The device's save scores higher than the server's, so all three of its fields win.
		Games.Snapshots.queued.add(failedOpen());
		// This load reports a conflict between the device's data (x6, 150) and the server's (x2,
		// 120).
		AppStateManager.queued.add(new AppStateManager.StateResult(null, new AppStateManager.StateConflictResult(
				MainMenuActivity.CLOUD_SLOT, "2", save(6, 150, "local").getBytes(), save(2, 120, "server").getBytes())));
		MainMenuActivity next = startMenu();
		// Done once the menu has taken both queued results.
		waitFor(AppStateManager.queued::isEmpty);

		// Loading the slot again returns the resolved data, which must match the device's save
		// exactly.
		byte[] resolved = now(AppStateManager.load(client, MainMenuActivity.CLOUD_SLOT)).getLoadedResult().getLocalData();
		assertEquals(save(6, 150, "local"), new String(resolved));
		// and the menu plays on from it.
		assertTrue(next.findViewById(R.id.buttonLeaderboards).isEnabled());
		assertEquals(6, GameScore.multiplier);
		assertEquals(150, GameScore.totalScore);
	}

	@Test
	public void unknownAppStateKeySignsOutWithTheOfflineProgress() {
		GameScore.totalScore = 500;
		Games.Snapshots.queued.add(failedOpen());
		// A load whose key is 7 rather than CLOUD_SLOT, and which carries no data.
		AppStateManager.queued.add(new AppStateManager.StateResult(new AppStateManager.StateLoadedResult(7, null), null));

		MainMenuActivity menu = startMenu();

		waitFor(() -> signText(menu).equals(menu.getString(R.string.synchronization_error)));
		// The 500 set before the menu gives way to the offline progress, which is 0 here.
		assertEquals(0, GameScore.totalScore);
		assertFalse(menu.findViewById(R.id.buttonLeaderboards).isEnabled());
		// After the sign-out, even the test's own client cannot connect.
		client.connect();
		assertFalse(client.isConnected());
	}

	/** Saves a snapshot with CAT, starts the main menu and waits until it offers to resume. */
	private MainMenuActivity signedInMenu(int multiplier, long score) {
		try {
			// Opens SAVE with create set, writes a save with CAT and commits it; save() declares
			// JSONException, which fails the test as an AssertionError.
			Snapshot snapshot = now(Games.Snapshots.open(client, SAVE, true)).getSnapshot();
			snapshot.getSnapshotContents().writeBytes(save(multiplier, score, crossword().serialize().toString()).getBytes());
			Games.Snapshots.commitAndClose(client, snapshot, new SnapshotMetadataChange.Builder().build());
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		MainMenuActivity menu = startMenu();
		// The menu is returned only once its resume button is enabled.
		waitFor(() -> menu.findViewById(R.id.buttonResumePreviousGame).isEnabled());
		return menu;
	}

	private static MainMenuActivity startMenu() {
		return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
	}

	private static String signText(MainMenuActivity menu) {
		return ((TextView) menu.findViewById(R.id.textSigning)).getText().toString();
	}

	private byte[] savedSnapshot() {
		try {
			// Reopens SAVE and reads all of its contents; an empty array means nothing has been
			// written yet, which is what the tests poll on.
			return now(Games.Snapshots.open(client, SAVE, true)).getSnapshot().getSnapshotContents().readFully();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The stand-in's answer, taken on the main thread, where await() is refused. */
	private static <R> R now(PendingResult<R> pending) {
		List<R> result = new ArrayList<R>();
		// The result is collected through the callback, so this works only if the callback runs
		// before setResultCallback returns; otherwise get(0) throws IndexOutOfBoundsException and
		// the test fails.
		pending.setResultCallback(result::add);
		return result.get(0);
	}

	/** The save opened against a newer one on the server. */
	private static Snapshots.OpenSnapshotResult conflict(String opened, String newer) {
		// STATUS_SNAPSHOT_CONFLICT, with the opened snapshot first and the server's second, both
		// named SAVE.
		return new Snapshots.OpenSnapshotResult(new Status(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT),
				new Snapshot(SAVE, opened.getBytes(), 1000), new Snapshot(SAVE, newer.getBytes(), 2000), SAVE);
	}

	/** Status 1, an internal error: no snapshot. */
	private static Snapshots.OpenSnapshotResult failedOpen() {
		return new Snapshots.OpenSnapshotResult(new Status(1), null, null, null);
	}

	/** A save as the game writes it. */
	private static String save(int multiplier, long score, String crossword) throws JSONException {
		// The keys are the menu's own CLOUD_ names, so the game reads these as its own saves.
		return new JSONObject().put(MainMenuActivity.CLOUD_MULTIPLIER, multiplier)
				.put(MainMenuActivity.CLOUD_SCORE, score).put(MainMenuActivity.CLOUD_CROSSWORD, crossword).toString();
	}

	private static Crossword crossword() {
		// A single across item, CAT, at the top left of a size-9 crossword; its serialize() text
		// is the crossword field of the seeded saves.
		Crossword crossword = new Crossword(9);
		crossword.addItem(new Item(1, "Pet that purrs", "CAT"), 0, 0, Item.LAYOUT_ACROSS);
		return crossword;
	}
}
