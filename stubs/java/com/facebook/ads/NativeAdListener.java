// Stand-in for Facebook Audience Network (com.facebook.ads.NativeAdListener): no ad service is reached.
package com.facebook.ads;

/** Events of a native ad. */
public interface NativeAdListener {

	/** The load failed. */
	void onError(Ad ad, AdError adError);

	/** The ad was loaded. */
	void onAdLoaded(Ad ad);

	/** The ad was clicked. */
	void onAdClicked(Ad ad);

	/** The ad was seen. */
	void onLoggingImpression(Ad ad);

	/** The ad's media were downloaded. */
	void onMediaDownloaded(Ad ad);
}
