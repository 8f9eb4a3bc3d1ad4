/*
 * Stand-in for Google Play Games services' pending result, a host that cannot be had here. The
 * in-memory services answer at once, so the result is ready when this is made.
 */
package com.google.android.gms.common.api;

import android.os.Looper;

public class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/** Never blocks: the result is already there. As on a device, the main thread may not wait. */
	public R await() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("await must not be called on the UI thread");
		}
		return result;
	}

	/** Calls back at once, on the calling thread. */
	public void setResultCallback(ResultCallback<R> callback) {
		callback.onResult(result);
	}
}
