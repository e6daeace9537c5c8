// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener): no ad service is reached.
package com.google.android.gms.ads;

/** Ad events; every method does nothing unless overridden. */
public abstract class AdListener {

	/** An ad was received. */
	public void onAdLoaded() {
	}

	/** No ad was received. */
	public void onAdFailedToLoad(LoadAdError error) {
	}

	/** The ad opened an overlay. */
	public void onAdOpened() {
	}

	/** The ad was clicked. */
	public void onAdClicked() {
	}

	/** The user came back from the ad. */
	public void onAdClosed() {
	}
}
