/*
 * Checks the settings screen the menu opens, and the menu's other games and resume buttons.
 * Settings are checked through the screen's preferences: which are enabled with and without the
 * premium extra, their summaries, and changes made by setting a check box and running the main
 * looper. The resume test puts a crossword into GameState's static state before the menu starts,
 * then follows the resume intent to a CrosswordActivity built from it.
 */
package com.telravel.loadsofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.telravel.loadsofwords.gamestate.GameAudio;
import com.telravel.loadsofwords.gamestate.GameState;
import com.telravel.loadsofwords.model.Crossword;
import com.telravel.loadsofwords.model.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main menu's settings, other games and resume buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		// Lets the music play under Robolectric; it is then stopped, because the music check below
		// needs the menu to have started it.
		Start.hostMediaPlayer();
		GameAudio.stopMusic();
	}

	@SuppressWarnings("deprecation")
	private static Preference preference(SettingsActivity settings, int key) {
		// The keys are string resources, so they are read here and then looked up through the
		// deprecated PreferenceActivity API, hence the SuppressWarnings.
		return settings.findPreference(settings.getString(key));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void settingsOfferCrosswordOptionsToPremiumOnlyAndSwitchesActAtOnce() {
		MainMenuActivity menu = PremiumTest.startMenu();
		menu.findViewById(R.id.buttonSettings).performClick();
		// A free user's menu sends EXTRA_PREMIUM as false, as PremiumTest checks.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

		// For a free user the ads and size options are shown but cannot be changed.
		assertFalse(preference(settings, R.string.preference_key_ads).isEnabled());
		assertFalse(preference(settings, R.string.preference_key_size).isEnabled());
		// Summaries show the defaults a free user is reset to: theme white and size 15, written as
		// "15 x 15".
		assertEquals("White", preference(settings, R.string.preference_key_theme).getSummary());
		assertEquals("15 x 15", preference(settings, R.string.preference_key_size).getSummary());

		// the music stops as soon as its switch is turned off
		assertTrue(GameAudio.isMusicPlaying());
		((CheckBoxPreference) preference(settings, R.string.preference_key_music)).setChecked(false);
		// Lets any work the change posts run before the music is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(GameAudio.isMusicPlaying());

		// "random" overrides the theme and size labels
		((CheckBoxPreference) preference(settings, R.string.preference_key_random)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		// With random on, the size summary shows the random label instead of a size.
		assertEquals(settings.getString(R.string.preference_random), preference(settings, R.string.preference_key_size).getSummary());

		// putExtra changes the same intent and returns it, so the second screen differs only in
		// the premium flag.
		SettingsActivity premium = Robolectric.buildActivity(SettingsActivity.class,
				intent.putExtra(SettingsActivity.EXTRA_PREMIUM, true)).setup().get();
		assertTrue(preference(premium, R.string.preference_key_ads).isEnabled());
		assertTrue(preference(premium, R.string.preference_key_size).isEnabled());
	}

	@Test
	public void otherGamesOpensThePublisherSearchAndResumeReopensTheCrossword() {
		// A 9 by 9 grid with a single across word, CAT, at 1,1.
		Crossword crossword = new Crossword(9);
		crossword.addItem(new Item(1, "Pet that purrs", "CAT"), 1, 1, Item.LAYOUT_ACROSS);
		// GameState holds the crossword statically, so it is already there when the menu starts.
		GameState.setCrossword(crossword);
		MainMenuActivity menu = PremiumTest.startMenu();

		menu.findViewById(R.id.buttonOtherGames).performClick();
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Uri equality compares the parsed strings, so the space in the query must match exactly.
		assertEquals(Uri.parse("market://search?q=pub:Example Studio"), store.getData());

		menu.findViewById(R.id.buttonResumePreviousGame).performClick();
		Intent resume = shadowOf(menu).getNextStartedActivity();
		assertEquals(CrosswordActivity.class.getName(), resume.getComponent().getClassName());
		CrosswordActivity activity = Robolectric.buildActivity(CrosswordActivity.class, resume).setup().get();
		// The crossword activity keeps the very game that was set.
		assertEquals(crossword, GameState.getCrossword());
		// With one word, the next-item button can only land on it, so its clue must show.
		activity.findViewById(R.id.ibNextItem).performClick();
		assertEquals("Pet that purrs", ((android.widget.TextView) activity.findViewById(R.id.textItemQuestion)).getText().toString());
	}
}
