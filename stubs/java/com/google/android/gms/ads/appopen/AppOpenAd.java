// Stand-in for Google Mobile Ads (com.google.android.gms.ads.appopen.AppOpenAd): no ad service is reached.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** An app-open ad; the stand-in never fills one, so no instance exists. */
public abstract class AppOpenAd {

	/** Posts "no fill" to the callback on the main looper. */
	public static void load(Context context, String adUnitId, AdRequest request, int orientation,
			AppOpenAdLoadCallback callback) {
		// Only onAdFailedToLoad is ever called here; a real load may instead hand an AppOpenAd to
		// onAdLoaded.
		new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(LoadAdError.noFill()));
	}

	/** The callback of the shown ad. */
	public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

	/** Shows the ad over the activity. */
	public abstract void show(Activity activity);

	/** Receives the result of a load. */
	public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
	}
}
