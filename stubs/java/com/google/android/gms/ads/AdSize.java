// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize): no ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size in dp (-1 full width, -2 auto height, as in the real library). */
public class AdSize {

	private final int width;
	private final int height;

	/** Builds a size of width x height dp. */
	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** The anchored adaptive banner of the given width; its height is left to the ad (-2), as none is drawn. */
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		// The real method computes a height from the width and the screen.
		return new AdSize(width, -2);
	}
}
