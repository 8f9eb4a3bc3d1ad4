/*
 * Stand-in for Google Analytics' tracker, a host that cannot be had here. With no analytics
 * server, each hit it is sent is written to the log as one line with its fields.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	public static final String TAG = "Tracker";

	private String screenName;

	/** The screen name goes with every hit sent after it. */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> fields = new TreeMap<String, String>(hit);
		if (screenName != null) {
			fields.put("screenName", screenName);
		}
		Log.i(TAG, "hit " + fields);
	}
}
