/*
 * Stand-in for Google Analytics' entry point, a host that cannot be had here. It hands out the
 * trackers, which write their hits to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** With no analytics server, a tracker needs no tracking id. */
	public Tracker newTracker() {
		return new Tracker();
	}
}
