/*
 * Decides when to offer the rate-the-app screen and records the user's answer. A counter persisted
 * in Prefs is moved by increment and decrement, and isDialogEligable checks it before showDialog
 * opens RateActivity. The action methods persist the answer, and actionYes also opens the store
 * page.
 */
package com.telravel.loadsofwords.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.telravel.loadsofwords.RateActivity;
import com.telravel.loadsofwords.db.Prefs;

public class RateMeService {
	
	public static final int DIALOG_ANSWER_NONE = 0;
	public static final int DIALOG_ANSWER_NO = 1;
	public static final int DIALOG_ANSWER_LATER = 2;
	public static final int DIALOG_ANSWER_YES = 3;
	
	/**
	 * The dialog is offered only when the counter is a multiple of this.
	 */
	private static final int DELAY = 5;
	/**
	 * This is static and not persisted, so it is shared by all instances and resets when the
	 * process restarts. Starting at 0 means index 0 is never offered first.
	 */
	private static int lastShownIndex = 0;
	
	private Activity activity;
	private Prefs pref;
	private int currentIndex;
	private int lastAnswer;
	
	
	public RateMeService(Activity activity) {
		this.activity = activity;
		this.pref = new Prefs(activity);
		currentIndex = pref.getRateMeIndex();
		lastAnswer = pref.getRateMeLastAnswer();
		
	}
	
	public void increment() {
		currentIndex++;
		pref.saveRateMeIndex(currentIndex);
	}
	
	public void decrement() {
		currentIndex--;
		pref.saveRateMeIndex(currentIndex);
	}
	
	
	/**
	 * Example: index 10, last answer LATER, last shown 5 gives true, and a second call after
	 * showDialog gives false. Java's % also makes -5 pass the modulo test.
	 */
	public boolean isDialogEligable() {
		return (
			( (currentIndex%DELAY)==0 ) &&
			( (lastAnswer==DIALOG_ANSWER_NONE) || (lastAnswer==DIALOG_ANSWER_LATER) ) &&
			( lastShownIndex!=currentIndex )
		);

	}
	
	/**
	 * Recording the index before starting the activity stops a repeat offer at this count while
	 * the process lives.
	 */
	public void showDialog() {
		
		// Set value to be sure its remembered
		lastShownIndex = currentIndex;	
		
		Intent dialogIntent = new Intent(activity.getBaseContext(), RateActivity.class);
		activity.startActivity(dialogIntent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		
	}
	
	
	public void actionYes() {
		lastAnswer = DIALOG_ANSWER_YES;
		pref.saveRateMeLastAnswer(lastAnswer);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The market scheme with this app's package id asks the device to open the store listing
		// for this app.
		intent.setData(Uri.parse("market://details?id="+activity.getPackageName()));
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);		
	}
	
	public void actionLater() {
		lastAnswer = DIALOG_ANSWER_LATER;
		pref.saveRateMeLastAnswer(lastAnswer);
	}
	
	public void actionNo() {
		lastAnswer = DIALOG_ANSWER_NO;
		pref.saveRateMeLastAnswer(lastAnswer);		
	}
	
}
