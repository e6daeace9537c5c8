// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAd): no ad service is reached.
package com.google.android.gms.ads.nativead;

/** A native ad; the stand-in never fills one, so no instance exists. */
public abstract class NativeAd {

	/** The headline. */
	public abstract String getHeadline();

	/** The body text. */
	public abstract String getBody();

	/** The call to action. */
	public abstract String getCallToAction();

	/** Releases the ad. */
	public abstract void destroy();

	/** Receives a loaded native ad. */
	public interface OnNativeAdLoadedListener {

		/** A native ad was loaded. */
		void onNativeAdLoaded(NativeAd nativeAd);
	}
}
