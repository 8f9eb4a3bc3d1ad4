/*
 * Stand-in for Google Mobile Ads' ad listener, a host that cannot be had here. Callers override
 * the callbacks they need.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
