/*
 * Stand-in for Google Play Games services' call status, a host that cannot be had here.
 */
package com.google.android.gms.common.api;

public class Status {
	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** Only status 0 (OK) is a success. */
	public boolean isSuccess() {
		return statusCode == 0;
	}
}
