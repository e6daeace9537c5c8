// Stand-in for Google Mobile Ads (com.google.android.gms.ads.FullScreenContentCallback): no ad service is reached.
package com.google.android.gms.ads;

/** Events of a full-screen ad; every method does nothing unless overridden. */
public abstract class FullScreenContentCallback {

	/** The ad was closed. */
	public void onAdDismissedFullScreenContent() {
	}

	/** The ad could not be shown. */
	public void onAdFailedToShowFullScreenContent(AdError adError) {
	}

	/** The ad is on screen. */
	public void onAdShowedFullScreenContent() {
	}
}
