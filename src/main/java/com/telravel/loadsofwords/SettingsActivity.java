package com.telravel.loadsofwords;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telravel.loadsofwords.db.Prefs;
import com.telravel.loadsofwords.gamestate.GameAudio;

/**
 * Settings screen bound to the same preferences file as Prefs. It keeps list summaries in step
 * with stored values only between onResume and onPause.
 */
public class SettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {	
	public static final String EXTRA_PREMIUM = "extra_premium";
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before addPreferencesFromResource so the inflated widgets read and write
		// PREFS_COLLECTION rather than the default preferences file.
		getPreferenceManager().setSharedPreferencesName(Prefs.PREFS_COLLECTION);
		addPreferencesFromResource(R.xml.preference_settings);
		// Switch to enabled state of premium era widgets
		if (getIntent().getBooleanExtra(EXTRA_PREMIUM, true)) {
			// The extra defaults to true, so only an explicit false leaves the ads and crossword
			// controls in the state the XML declares.
			switchToPremium();
		}
		// Load current values onto the preferences, since the onSharedPreferenceChanged method is not called automatically
		updateCrosswordOptionsSummary();
	}
	/**
	 * Updates summary labels for crossword options, taking into account the random settings toggle
	 */
	@SuppressWarnings("deprecation")
	private void updateCrosswordOptionsSummary() {
		// Get settings used to decide whether theme and size should be used or overridden
		SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
		// While random is on, theme and size show the random label instead of their selected
		// entry.
		boolean random = sharedPreferences.getBoolean(getString(R.string.preference_key_random), false);
		
		// Update theme summary label
		Preference theme = findPreference(getString(R.string.preference_key_theme));
		ListPreference themeList = (ListPreference)theme;
		if (random) {
			theme.setSummary(getString(R.string.preference_random));
		} else {		
			theme.setSummary(themeList.getEntry());
		}
		// Update size summary label
		Preference size = findPreference(getString(R.string.preference_key_size));
		ListPreference sizeList = (ListPreference)size;
		if (random) {
			size.setSummary(getString(R.string.preference_random));
		} else {
			size.setSummary(sizeList.getEntry());
		}
	}
	/**
	 * Switches the enabled state of premium era controls, after having been disabled having been changed to free state
	 */
	@SuppressWarnings("deprecation")
	private void switchToPremium() {
		// Enable ads switch (and toggle)
		Preference ads = findPreference(getString(R.string.preference_key_ads));
		ads.setEnabled(true);
		// Enable crossword options
		Preference category = findPreference(getString(R.string.preference_key_crossword_category));
		category.setEnabled(true);
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		// This mirrors the registration in onResume, so changes are handled only while the screen
		// is in the foreground.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		GameAudio.onPauseActivity(this);
		super.onPause();
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		GameAudio.onResumeActivity(this);
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals(getString(R.string.preference_key_sound))) {
			// Default true matches Prefs.isSoundOn.
			boolean sound = sharedPreferences.getBoolean(key, true);
			if (sound) {
				GameAudio.initializeSounds(getBaseContext());
			} else{
				GameAudio.releaseSounds();
			}
		}
		if (key.equals(getString(R.string.preference_key_music))) {
			boolean music = sharedPreferences.getBoolean(key, true);
			if (music) {
				// The guard keeps music that is already playing from being started again.
				if ( ! GameAudio.isMusicPlaying()) {
					GameAudio.startMusic(getBaseContext());
				}
			} else {
				GameAudio.stopMusic();
			}
		}
		// Every list preference gets its entry as its summary. The call below then overwrites
		// theme and size, so the random label wins.
		Preference pref = findPreference(key);
		if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference)pref;
			pref.setSummary(listPref.getEntry());
		}
		updateCrosswordOptionsSummary();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Assumes the application class is LoadsOfWordsApplication; any other type throws
		// ClassCastException.
		Tracker t = ((LoadsOfWordsApplication) getApplication()).getTracker();
        t.setScreenName(getString(R.string.ACTIVITY_SETTINGS));
        t.send(new HitBuilders.AppViewBuilder().build());
	}
}
