/*
 * Checks how the main menu treats a free and a paid user, with ownership decided by the static
 * InAppBillingService.isPaid flag that getPurchases and PurchaseActivity both read. Each test
 * writes preferences and sets the flag before startMenu, because the menu reads both when it
 * starts. The tests then read the results back from the preferences, from the menu's views and
 * from the extras of the intents the menu's buttons start. startMenu is shared with the other menu
 * test classes.
 */
package com.telravel.loadsofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.telravel.loadsofwords.db.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Premium through in-app billing, against the store stand-in that answers unpaid unless the test
 * sets it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
	/**
	 * Built on the application context, so values written here before startMenu are the ones the
	 * menu finds, and the values the menu resets can be read back here.
	 */
	private Prefs prefs;

	@Before
	public void setUp() {
		// isPaid is static and outlives a test in the same process, so each test starts unpaid
		// whatever the last one left.
		InAppBillingService.isPaid = false;
		// Without media info from the host, the menu's music could not be prepared under
		// Robolectric.
		Start.hostMediaPlayer();
		prefs = new Prefs(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Runs even when a test fails, so a paid test cannot leak into the next class that starts
		// a menu.
		InAppBillingService.isPaid = false;
	}

	/** Starts the main menu and waits until it is synced and the billing check is over. */
	static MainMenuActivity startMenu() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// The start button turns enabled only when the menu is ready, and waitFor keeps running
		// the main looper until then, failing after a minute.
		Start.waitFor(() -> menu.findViewById(R.id.buttonStartNewGame).isEnabled());
		// A further pass runs anything posted in that same pass, so the premium state the menu
		// shows is settled before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	/** The crossword splash that the new game button starts. */
	private static Intent clickNewGame(MainMenuActivity menu) {
		// Without this, getNextStartedActivity could hand back an activity started while the menu
		// was opening, such as the rate dialog.
		shadowOf(menu).clearNextStartedActivities();
		menu.findViewById(R.id.buttonStartNewGame).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(SplashscreenActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void freeUserGetsPremiumSettingsResetAndIsOfferedPremium() {
		// Non-default values for the premium-only settings, so the checks below can show that the
		// free user's start reset them.
		prefs.setAdsEnabled(false);
		prefs.setRandom(true);
		prefs.setTheme("navy");
		prefs.setSize("20");

		MainMenuActivity menu = startMenu();

		assertTrue(prefs.areAdsEnabled());
		assertFalse(prefs.isRandom());
		assertEquals("white", prefs.getTheme());
		assertEquals(15, prefs.getSize());
		assertTrue(menu.findViewById(R.id.buttonPremium).isEnabled());
		// assertNotEquals lets the ornament be either INVISIBLE or GONE.
		assertNotEquals(View.VISIBLE, menu.findViewById(R.id.imgPremiumOrnament).getVisibility());
		Intent game = clickNewGame(menu);
		// The default of false makes a missing extra fail the check, as does 0 for the size below.
		assertTrue(game.getBooleanExtra(SplashscreenActivity.EXTRA_ADS, false));
		assertEquals(15, game.getIntExtra(SplashscreenActivity.EXTRA_SIZE, 0));
		menu.findViewById(R.id.buttonSettings).performClick();
		// The splash was already taken from the queue, so the next started activity is the
		// settings screen; the default of true makes a missing extra fail.
		assertFalse(shadowOf(menu).getNextStartedActivity().getBooleanExtra(SettingsActivity.EXTRA_PREMIUM, true));
	}

	@Test
	public void unpaidPurchaseFailsAndCanBeTriedAgain() {
		MainMenuActivity menu = startMenu();

		// Two rounds show that a failed purchase leaves the premium button in place and able to
		// start a second purchase.
		for (int attempt = 0; attempt < 2; attempt++) {
			View premium = menu.findViewById(R.id.buttonPremium);
			assertTrue(premium.isEnabled());
			premium.performClick();
			ShadowActivity.IntentForResult buy = shadowOf(menu).getNextStartedActivityForResult();
			// receiveResult below finds this request by its intent and hands this code back to the
			// menu's onActivityResult.
			assertEquals(1001, buy.requestCode);
			assertEquals(menu.getString(R.string.iab_premium_upgrade_sku), buy.intent.getStringExtra(InAppBillingService.ITEM_ID));

			// the store's purchase screen answers, and the answer comes back to the menu
			Activity store = Robolectric.buildActivity(PurchaseActivity.class, buy.intent).create().get();
			// With isPaid false, PurchaseActivity sets RESULT_CANCELED with RESPONSE_CODE
			// USER_CANCELED and finishes within onCreate, so its answer is ready at once.
			assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
			shadowOf(menu).receiveResult(buy.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
			// Lets whatever the menu posts while handling the result run, so the toast and view
			// changes can be seen.
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(menu.getString(R.string.iab_purchase_failed), ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, premium.getVisibility());
			assertNotEquals(View.VISIBLE, menu.findViewById(R.id.imgPremiumOrnament).getVisibility());
		}
	}

	@Test
	public void paidUserGetsPremiumViewAndOwnGameSettings() {
		// Set before the menu starts, so getPurchases returns purchase data for every sku the menu
		// asks about.
		InAppBillingService.isPaid = true;
		prefs.setAdsEnabled(false);
		prefs.setSize("20");

		MainMenuActivity menu = startMenu();

		assertEquals(View.VISIBLE, menu.findViewById(R.id.imgPremiumOrnament).getVisibility());
		// Exactly INVISIBLE, not GONE, so the button still keeps its place in the layout.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.buttonPremium).getVisibility());
		assertFalse(prefs.areAdsEnabled());
		Intent game = clickNewGame(menu);
		assertFalse(game.getBooleanExtra(SplashscreenActivity.EXTRA_ADS, true));
		// The stored size of 20 reaches the game unchanged, where a free user's size was reset to
		// 15.
		assertEquals(20, game.getIntExtra(SplashscreenActivity.EXTRA_SIZE, 0));
	}
}
