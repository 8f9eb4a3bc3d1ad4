/*
 * Stand-in for Google Play Games services' result callback, a host that cannot be had here.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
