/*
 * Reads and writes the shared preference collection named PREFS_COLLECTION, the same one
 * SettingsActivity binds its preference screen to, so values chosen there are read here through
 * the same resource-string keys. Each getter supplies its own default for a missing key. Each
 * setter writes through the one editor created in the constructor and then calls apply, so later
 * reads see the new value at once while the disk write happens in the background.
 */
package com.telravel.loadsofwords.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.telravel.loadsofwords.R;

public class Prefs {
	public static final String PREFS_COLLECTION = "prefs";
	public static final String PREF_RATE_ME_INDEX = "pref_rate_me_index";
	public static final String PREF_RATE_ME_LAST_ANSWER = "pref_rate_me_last_answer";
	public static final String PREF_OFFLINE_SCORE = "offline_score";
	public static final String PREF_OFFLINE_MULTIPLIER = "offline_multiplier";
	public static final String PREF_OFFLINE_CROSSWORD = "offline_crossword";
	public static final String PREF_INSTALL_REFERRER = "pref_install_referrer";
	/**
	 * The editor is created once and reused for every save rather than being created for each
	 * call.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Context context;
	
	/**
	 * Constructor, requires a context (base of application setttings)
	 * @param context
	 */
	public Prefs(Context context) {
		this.context = context;
		preferences = this.context.getSharedPreferences(PREFS_COLLECTION, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	public void saveMusic(boolean isOn) {
		editor.putBoolean(context.getString(R.string.preference_key_music), isOn);
		editor.apply();
	}
	public void saveSound(boolean isOn) {
		editor.putBoolean(context.getString(R.string.preference_key_sound), isOn);
		editor.apply();
	}
	public void saveRateMeIndex(int rateMeIndex) {
		editor.putInt(PREF_RATE_ME_INDEX, rateMeIndex);
		editor.apply();
	}
	public void saveRateMeLastAnswer(int lastAnswer) {
		editor.putInt(PREF_RATE_ME_LAST_ANSWER, lastAnswer);
		editor.apply();
	}
	/**
	 * Music and sound default to on, matching the true default SettingsActivity uses when it
	 * reacts to their changes.
	 */
	public boolean isMusicOn() {
		return preferences.getBoolean(context.getString(R.string.preference_key_music), true);
	}
	public boolean isSoundOn() {
		return preferences.getBoolean(context.getString(R.string.preference_key_sound), true);
	}
	public int getRateMeIndex() {
		return preferences.getInt(PREF_RATE_ME_INDEX, 0);
	}
	public int getRateMeLastAnswer() {
		return preferences.getInt(PREF_RATE_ME_LAST_ANSWER, 0);
	}
	public void saveOfflineScore(long score) {
		editor.putLong(PREF_OFFLINE_SCORE, score);
		editor.apply();
	}
	public void saveOfflineMultiplier(int multiplier) {
		editor.putInt(PREF_OFFLINE_MULTIPLIER, multiplier);
		editor.apply();
	}
	public void saveOfflineCrossword(String json) {
		editor.putString(PREF_OFFLINE_CROSSWORD, json);
		editor.apply();
	}
	/**
	 * When nothing has been saved, the offline score reads as 0, the multiplier as 1 and the
	 * crossword JSON as an empty string.
	 */
	public long getOfflineScore() {
		return preferences.getLong(PREF_OFFLINE_SCORE, 0);
	}
	public int getOfflineMultiplier() {
		return preferences.getInt(PREF_OFFLINE_MULTIPLIER, 1);
	}
	public String getOfflineCrossword() {
		return preferences.getString(PREF_OFFLINE_CROSSWORD, "");
	}
	public void saveInstallReferrer(String ref) {
		editor.putString(PREF_INSTALL_REFERRER, ref);
		editor.apply();
	}
	public String getInstallReferrer() {
		return preferences.getString(PREF_INSTALL_REFERRER, "");
	}
	/**
	 * Ads default to on. The key is the same one the settings screen's ads switch uses.
	 */
	public boolean areAdsEnabled() {
		return preferences.getBoolean(context.getString(R.string.preference_key_ads), true);
	}
	public void setAdsEnabled(boolean enabled) {
		editor.putBoolean(context.getString(R.string.preference_key_ads), enabled);
		editor.apply();
	}
	/**
	 * The size is stored as a string, the way a ListPreference stores its values, and parsed here.
	 * A missing value gives 15, while a stored non-numeric string makes parseInt throw
	 * NumberFormatException.
	 */
	public int getSize() {
		String stringSize = preferences.getString(context.getString(R.string.preference_key_size), "15");
		return Integer.parseInt(stringSize);
	}
	public void setSize(String stringSize) {
		editor.putString(context.getString(R.string.preference_key_size), stringSize);
		editor.apply();
	}
	/**
	 * Random defaults to off. When it is on, SettingsActivity labels both theme and size as random
	 * instead of showing their chosen entries.
	 */
	public boolean isRandom() {
		return preferences.getBoolean(context.getString(R.string.preference_key_random), false);
	}
	public void setRandom(boolean enabled) {
		editor.putBoolean(context.getString(R.string.preference_key_random), enabled);
		editor.apply();
	}
	/**
	 * When no theme has been saved, the string "white" is returned.
	 */
	public String getTheme() {
		return preferences.getString(context.getString(R.string.preference_key_theme), "white");
	}
	public void setTheme(String theme) {
		editor.putString(context.getString(R.string.preference_key_theme), theme);
		editor.apply();
	}
}
