// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdLoader): no ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/** A native-ad loader: every load reports "no fill" to its listener. */
public class AdLoader {

	private final AdListener adListener;

	private AdLoader(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Posts "no fill" to the listener on the main looper. */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			// Only the failure fires in this stub; a real loader may hand an ad to the forNativeAd
			// listener and call onAdLoaded.
			if (adListener != null) adListener.onAdFailedToLoad(LoadAdError.noFill());
		});
	}

	/** Builds a loader for one ad unit. */
	public static class Builder {

		private AdListener adListener;

		/** A builder for the given ad unit; no service is asked. */
		public Builder(Context context, String adUnitId) {
		}

		/** The native-ad receiver; it is never called, as no ad is filled. */
		public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
			return this;
		}

		/** The native-ad options; nothing is shown, so they change nothing. */
		public Builder withNativeAdOptions(NativeAdOptions options) {
			return this;
		}

		/** The listener of the load result. */
		public Builder withAdListener(AdListener listener) {
			adListener = listener;
			return this;
		}

		/** The loader. */
		public AdLoader build() {
			return new AdLoader(adListener);
		}
	}
}
