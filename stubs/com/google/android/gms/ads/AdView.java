/*
 * Stand-in for Google Mobile Ads' banner view, a host that cannot be had here. There is no ad
 * network, so a load brings no ad and the banner stays an empty strip.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A container, as a banner is: with no ad in it, wrap_content gives it no size. */
public class AdView extends FrameLayout {

	/** Inflated from the layouts, which hold it by id. */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No ad network answers here, so nothing is drawn. */
	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
