// Stand-in for Google Mobile Ads (com.google.android.gms.ads.VideoOptions): no ad service is reached.
package com.google.android.gms.ads;

/** Options of video ads. */
public class VideoOptions {

	/**
	 * Held but never read; the real class exposes getStartMuted().
	 */
	private final boolean startMuted;

	private VideoOptions(boolean startMuted) {
		this.startMuted = startMuted;
	}

	/** Builds video options. */
	public static class Builder {

		private boolean startMuted = true;

		/** Whether videos start without sound. */
		public Builder setStartMuted(boolean startMuted) {
			this.startMuted = startMuted;
			return this;
		}

		/** The options. */
		public VideoOptions build() {
			return new VideoOptions(startMuted);
		}
	}
}
