// Stand-in for Facebook Audience Network (com.facebook.ads.NativeAdBase): no ad service is reached.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** A native ad of one placement: every load reports "no fill" to its listener. */
public abstract class NativeAdBase implements Ad {

	/** The load settings (the listener). */
	public static class NativeLoadAdConfig {

		private final NativeAdListener listener;

		private NativeLoadAdConfig(NativeAdListener listener) {
			this.listener = listener;
		}
	}

	/** Builds the load settings. */
	public static class NativeAdLoadConfigBuilder {

		private NativeAdListener listener;

		/** The listener of the load result. */
		public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
			this.listener = listener;
			return this;
		}

		/** The settings. */
		public NativeLoadAdConfig build() {
			return new NativeLoadAdConfig(listener);
		}
	}

	/** A builder of load settings. */
	public NativeAdLoadConfigBuilder buildLoadAdConfig() {
		return new NativeAdLoadConfigBuilder();
	}

	/** Posts "no fill" to the listener on the main looper. */
	public void loadAd(NativeLoadAdConfig config) {
		new Handler(Looper.getMainLooper()).post(() -> {
			// Only onError ever fires here, a step later on the main thread; a real load may call
			// onAdLoaded and onMediaDownloaded instead.
			if (config.listener != null) config.listener.onError(this, AdError.NO_FILL);
		});
	}

	/** Nothing is loaded, so there is no advertiser name. */
	public String getAdvertiserName() {
		return null;
	}

	/** Nothing is loaded, so there is no body text. */
	public String getAdBodyText() {
		return null;
	}

	/** Nothing is loaded, so there is no call to action. */
	public String getAdCallToAction() {
		return null;
	}

	/** No view is registered, so nothing to release. */
	public void unregisterView() {
	}

	/** Nothing is held, so nothing to release. */
	public void destroy() {
	}
}
