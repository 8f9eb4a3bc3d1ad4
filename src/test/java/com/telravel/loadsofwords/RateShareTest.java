/*
 * Checks the main menu's help, credits, rate-me and share buttons through the intents they start
 * and the screens built from those intents. The started helper drains the menu's queue of started
 * activities until it finds one of a given class, so later calls see only what was started
 * afterwards. The rate-me test seeds the stored start count and starts a fresh menu each time, and
 * those preferences persist within the test. Music and analytics are observed through GameAudio's
 * static state and the Tracker's log lines.
 */
package com.telravel.loadsofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.telravel.loadsofwords.db.Prefs;
import com.telravel.loadsofwords.gamestate.GameAudio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The main menu's help, credits, rate-me and share.
 */
@RunWith(RobolectricTestRunner.class)
public class RateShareTest {

	@Before
	public void setUp() {
		// Gives every track a length of a minute, so the media player can prepare and play under
		// Robolectric.
		Start.hostMediaPlayer();
		// The music state is static and survives the last test, so the checks below start from
		// silence.
		GameAudio.stopMusic();
	}

	/** The next activity of the given class that the activity started, or null. */
	private static Intent started(Activity activity, Class<?> started) {
		// Each intent that is passed over is also consumed, so a later call cannot find it again.
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			// Implicit intents, such as a market view or a chooser, have no component, so their
			// class cannot be compared.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(started.getName())) {
				return intent;
			}
		}
		// Reached when the queue is empty and no activity of that class was started.
		return null;
	}

	private static String text(Activity activity, int id) {
		// Throws ClassCastException if the view with this id is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void helpAndCreditsButtonsOpenTheirScreens() {
		MainMenuActivity menu = PremiumTest.startMenu();

		menu.findViewById(R.id.buttonHelp).performClick();
		Activity help = Robolectric.buildActivity(HelpActivity.class, started(menu, HelpActivity.class)).setup().get();
		assertEquals(menu.getString(R.string.help_text), text(help, R.id.textHelp));
		assertTrue(GameAudio.isMusicPlaying());
		// Stopped here, so the next music check shows that opening credits starts the music again.
		GameAudio.stopMusic();

		menu.findViewById(R.id.buttonCredits).performClick();
		Activity credits = Robolectric.buildActivity(CreditsActivity.class, started(menu, CreditsActivity.class)).setup().get();
		assertEquals(menu.getString(R.string.credits_text), text(credits, R.id.textCredits));
		assertTrue(GameAudio.isMusicPlaying());
	}

	/** Starts the main menu at the given start count and returns the rate dialog it opens, if any. */
	private static Activity rateDialogAtStart(int start) {
		// Stores start - 1, so that the menu's own start is the start'th one: for 5 it stores 4.
		new Prefs(RuntimeEnvironment.getApplication()).saveRateMeIndex(start - 1);
		MainMenuActivity menu = PremiumTest.startMenu();
		Intent rate = started(menu, RateActivity.class);
		// A dialog is built only when the menu started one; otherwise null reaches the caller.
		return rate == null ? null : Robolectric.buildActivity(RateActivity.class, rate).setup().get();
	}

	@Test
	public void rateMeIsAskedEveryFiveStartsUntilAnsweredYes() {
		// A null result here would fail the test with a NullPointerException on the next line.
		Activity rate = rateDialogAtStart(5);
		rate.findViewById(R.id.buttonRateLater).performClick();
		assertTrue(rate.isFinishing());

		// "later" asks again five starts later; "yes" opens the store page
		rate = rateDialogAtStart(10);
		rate.findViewById(R.id.buttonRateYes).performClick();
		assertTrue(rate.isFinishing());
		// The yes answer both finishes the dialog and starts a VIEW intent on the app's store
		// page.
		Intent store = shadowOf(rate).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.telravel.loadsofwords", store.getDataString());

		// Once yes was answered, start 15 opens no dialog, though it falls on the five-start
		// rhythm.
		assertNull(rateDialogAtStart(15));
	}

	@Test
	public void shareOpensTheChooserWithTheStoreLinkAndSendsItsEvent() {
		MainMenuActivity menu = PremiumTest.startMenu();
		// Leaves only what the share click starts in the queue.
		shadowOf(menu).clearNextStartedActivities();

		menu.findViewById(R.id.buttonShare).performClick();

		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A chooser carries the intent it offers in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// contains rather than equals, so the message may hold other text around the link.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.telravel.loadsofwords"));
		// Tracker logs each hit as "hit " plus a TreeMap of its fields, so an event looks like
		// {action=..., category=..., hitType=event}; the last line is taken as the share click's
		// hit.
		String hit = ShadowLog.getLogsForTag(Tracker.TAG).get(ShadowLog.getLogsForTag(Tracker.TAG).size() - 1).msg;
		assertTrue(hit.contains("category=" + menu.getString(R.string.EVENT_CATEGORY_UI_ACTION)));
		assertTrue(hit.contains("action=" + menu.getString(R.string.EVENT_ACTION_SHARE)));
	}
}
