/*
 * Stand-in for Google Mobile Ads' ad request, a host that cannot be had here. With no ad network
 * the request carries nothing that is read.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {

		/** Test devices matter only to a real ad network. */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
