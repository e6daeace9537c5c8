// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAdOptions): no ad service is reached.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

/** Options of native ads. */
public class NativeAdOptions {

	/**
	 * Held but never read; the real class exposes getVideoOptions().
	 */
	private final VideoOptions videoOptions;

	private NativeAdOptions(VideoOptions videoOptions) {
		this.videoOptions = videoOptions;
	}

	/** Builds native-ad options. */
	public static class Builder {

		private VideoOptions videoOptions;

		/** The options of video ads. */
		public Builder setVideoOptions(VideoOptions videoOptions) {
			this.videoOptions = videoOptions;
			return this;
		}

		/** The options. */
		public NativeAdOptions build() {
			return new NativeAdOptions(videoOptions);
		}
	}
}
