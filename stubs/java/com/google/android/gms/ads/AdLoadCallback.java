// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdLoadCallback): no ad service is reached.
package com.google.android.gms.ads;

/** Receives the result of a full-screen ad load; every method does nothing unless overridden. */
public abstract class AdLoadCallback<AdT> {

	/** An ad was loaded. */
	public void onAdLoaded(AdT ad) {
	}

	/** No ad was loaded. */
	public void onAdFailedToLoad(LoadAdError error) {
	}
}
