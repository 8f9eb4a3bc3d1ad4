/*
 * Stand-in for Google Mobile Ads' full screen ad, a host that cannot be had here. There is no ad
 * network, so every load is written to the log and reports to the listener, later on the main
 * thread as a network answer would, that no ad was loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	public static final String TAG = "InterstitialAd";
	public static final int ERROR_CODE_NO_FILL = 3;

	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "load " + adUnitId + ": no ad network, no ad");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
			}
		});
	}

	/** No ad is ever loaded here. */
	public boolean isLoaded() {
		return false;
	}

	/** Never reached, as no ad is ever loaded. */
	public void show() {
	}
}
