/*
 * Starts the splash screen from the launcher intent, checks its version label and follows it to
 * the main menu. It then checks that the word database file exists and that the item length
 * statistics agree with each other.
 */
package com.telravel.loadsofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.telravel.loadsofwords.db.CrosswordDatabaseHelper;
import com.telravel.loadsofwords.model.Item;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchBuildsTheWordDatabaseAndOpensTheMainMenu() {
		Activity splash = Robolectric.buildActivity(SplashscreenActivity.class, Start.launcherIntent()).setup().get();
		assertEquals("Loads of Words, 1.0", ((TextView) splash.findViewById(R.id.textAppVersionLabel)).getText().toString());

		MainMenuActivity menu = Start.followToMainMenu(splash);

		assertTrue(menu.getDatabasePath(CrosswordDatabaseHelper.DATABASE_NAME).exists());
		assertEquals(3, Item.MIN_LENGTH);
		assertEquals(15, Item.MAX_LENGTH);
		// The per-length counts must add up to the total item count.
		assertEquals(Item.TOTAL_COUNT, Arrays.stream(Item.LENGTH_COUNT).sum());
		assertTrue(Item.TOTAL_COUNT > 500);
		assertTrue(menu.findViewById(R.id.buttonSettings).isEnabled());
	}
}
