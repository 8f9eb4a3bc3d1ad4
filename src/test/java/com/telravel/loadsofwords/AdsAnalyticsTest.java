/*
 * Drives the crossword splash, the main menu and an install referrer broadcast under Robolectric.
 * It checks their effects through the next started activity, tagged log lines and stored
 * preferences. Every test starts with the static paid flag cleared and Start.hostMediaPlayer
 * called.
 */
package com.telravel.loadsofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.Tracker;
import com.telravel.loadsofwords.db.Prefs;
import com.telravel.loadsofwords.gamestate.GameState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Ads, analytics and the install referrer, against the stand-ins: no ad network and no analytics
 * server, whose work shows in the log.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {

	@Before
	public void setUp() {
		InAppBillingService.isPaid = false;
		Start.hostMediaPlayer();
	}

	@After
	public void tearDown() {
		// isPaid is static and the menu test sets it true, so it is cleared again here so that
		// later tests do not see it.
		InAppBillingService.isPaid = false;
	}

	/** Runs a crossword splash until it starts the next screen, and returns that screen's class. */
	private static String runCrosswordSplash(boolean ads) {
		// The ACTIVATOR extra picks the crossword generator path, and EXTRA_ADS decides whether
		// the splash asks for an interstitial.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashscreenActivity.class)
				.putExtra(SplashscreenActivity.ACTIVATOR, SplashscreenActivity.ACTIVATOR_CROSSWORD_GENERATOR)
				.putExtra(SplashscreenActivity.EXTRA_ADS, ads);
		Activity splash = Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get();
		// The next screen is not started within setup, so the test waits until an activity is
		// queued.
		Start.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertTrue(splash.isFinishing());
		// getNextStartedActivity removes the queued intent, unlike the peek above.
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void crosswordSplashGoesOnOnceTheInterstitialFailedAndTheCrosswordIsReady() {
		// rootGameBlock is static and shared between tests, so it is nulled before the splash
		// runs.
		GameState.rootGameBlock = null;
		assertEquals(CrosswordActivity.class.getName(), runCrosswordSplash(true));
		assertTrue(GameState.getCrossword() != null);
		// After the ads run there is exactly one InterstitialAd line, and the count must still be
		// 1 after the second run.
		assertEquals(1, ShadowLog.getLogsForTag(InterstitialAd.TAG).size());

		// with extra_ads false no interstitial is loaded
		assertEquals(CrosswordActivity.class.getName(), runCrosswordSplash(false));
		assertEquals(1, ShadowLog.getLogsForTag(InterstitialAd.TAG).size());
	}

	@Test
	@Config(qualifiers = Start.PHONE)
	public void mainMenuSendsItsScreenViewAndItsBannerFollowsTheAdsSetting() {
		InAppBillingService.isPaid = true; // a premium user may turn ads off
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		MainMenuActivity menu = controller.get();
		Start.waitFor(() -> menu.findViewById(R.id.buttonStartNewGame).isEnabled());
		// The first Tracker line must carry the main menu's screen name string.
		assertTrue(ShadowLog.getLogsForTag(Tracker.TAG).get(0).msg.contains(
				"screenName=" + menu.getString(R.string.ACTIVITY_MAIN_MENU)));

		View banner = menu.findViewById(R.id.adMainMenu);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The empty banner leaves the menu room: the last button is shown whole on a phone's screen.
		Start.assertShownWhole(menu.findViewById(R.id.buttonHelp));
		new Prefs(menu).setAdsEnabled(false);
		// Pause then resume makes the menu apply the changed ads setting, so the banner turns GONE
		// when ads are off and VISIBLE again when they are on.
		controller.pause().resume();
		assertEquals(View.GONE, banner.getVisibility());
		new Prefs(menu).setAdsEnabled(true);
		controller.pause().resume();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void installReferrerIsStoredAndReachesTheCampaignReceiver() {
		Context context = RuntimeEnvironment.getApplication();
		// The referrer holds two key=value pairs and a trailing part without '='.
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=a&utm_medium=b&bad"));
		// Idling the main looper delivers the broadcast before the checks run.
		shadowOf(Looper.getMainLooper()).idle();

		// Only the two well-formed pairs are stored, as JSON, while the campaign receiver is
		// handed the raw referrer unchanged.
		assertEquals("{\"utm_source\":\"a\",\"utm_medium\":\"b\"}", new Prefs(context).getInstallReferrer());
		assertEquals("campaign utm_source=a&utm_medium=b&bad",
				ShadowLog.getLogsForTag(CampaignTrackingReceiver.TAG).get(0).msg);
	}
}
