package com.telravel.loadsofwords;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application, named in the manifest. It holds the app's one analytics tracker.
 */
public class LoadsOfWordsApplication extends Application {

	private Tracker tracker;

	/**
	 * The tracker is made on first use and shared by every screen.
	 */
	public Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker();
		}
		return tracker;
	}
}
