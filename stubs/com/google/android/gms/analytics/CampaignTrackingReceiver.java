/*
 * Stand-in for Google Analytics' campaign receiver, a host that cannot be had here. With no
 * analytics server, the install referrer it is handed is written to the log.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
	public static final String TAG = "CampaignTrackingReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "campaign " + intent.getStringExtra("referrer"));
	}
}
