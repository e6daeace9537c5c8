// Stand-in for Google Mobile Ads (com.google.android.gms.ads.interstitial.InterstitialAd): no ad service is reached.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/** A full-screen ad; the stand-in never fills one, so no instance exists. */
public abstract class InterstitialAd {

	/** Posts "no fill" to the callback on the main looper. */
	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
		// Only onAdFailedToLoad fires here; a real load may call onAdLoaded with an ad.
		new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(LoadAdError.noFill()));
	}

	/** Shows the ad over the activity. */
	public abstract void show(Activity activity);
}
