/*
 * Opens the system share chooser with a plain-text message naming the app and containing its store
 * link. An analytics UI-action event is logged first.
 */
package com.telravel.loadsofwords.service;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telravel.loadsofwords.LoadsOfWordsApplication;
import com.telravel.loadsofwords.R;

public class ShareService {
	
	private Activity activity;
	
	public ShareService(Activity activity) {
		this.activity = activity;
	}

	public void share() {
		// The event is sent before the chooser appears, so it counts every share attempt, whether
		// or not the user picks a target.
		logAnalytics();
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.app_name));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		// The store URL is passed as the format argument of share_message, and the package name
		// points it at this app's listing.
		sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_message, "https://play.google.com/store/apps/details?id="+activity.getPackageName()));
		activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_chooser_title)));
	}
	
	private void logAnalytics() {
		// Casting getApplication() requires the app's Application class to be
		// LoadsOfWordsApplication.
		Tracker tracker = ((LoadsOfWordsApplication)activity.getApplication()).getTracker();
		tracker.send(new HitBuilders.EventBuilder()
		.setCategory(activity.getString(R.string.EVENT_CATEGORY_UI_ACTION))
		.setAction(activity.getString(R.string.EVENT_ACTION_SHARE))
		.build());		
	}	
}
