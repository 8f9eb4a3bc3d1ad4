package com.telravel.loadsofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: launches the game under Robolectric, its host here, from its launcher activity as
 * Android starts it, and prints the views and texts of the main menu it reaches.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** A phone's screen, 720x1280 px, for the tests that check what a layout leaves on it. */
	public static final String PHONE = "w360dp-h640dp-xhdpi";

	@Test
	public void start() {
		print(launch().findViewById(android.R.id.content), "");
	}

	/** Starts the launcher activity and follows it to the main menu. */
	public static MainMenuActivity launch() {
		return followToMainMenu(Robolectric.buildActivity(SplashscreenActivity.class, launcherIntent()).setup().get());
	}

	public static Intent launcherIntent() {
		Context context = RuntimeEnvironment.getApplication();
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	/** Waits for the splash to open the main menu, then starts it until its buttons are enabled. */
	public static MainMenuActivity followToMainMenu(Activity splash) {
		hostMediaPlayer();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
		waitFor(() -> menu.findViewById(R.id.buttonStartNewGame).isEnabled());
		return menu;
	}

	/** Plays the host's media player, which Robolectric leaves to the test: every track plays for a minute. */
	public static void hostMediaPlayer() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Runs the main looper until the condition holds, for at most a minute. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Asserts that the view is laid out and shown with its full height inside the window. */
	public static void assertShownWhole(View view) {
		Rect shown = new Rect();
		assertTrue(view.getGlobalVisibleRect(shown));
		assertEquals(view.getHeight(), shown.height());
		assertTrue(view.getHeight() > 0);
	}

	private static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String state = (view.isEnabled() ? "" : " disabled") + (view.getVisibility() == View.VISIBLE ? "" : " hidden");
		System.out.println(indent + view.getClass().getSimpleName() + id + text + state);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
