// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): no ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner view that stays empty: every load reports "no fill" to its listener. */
public class AdView extends FrameLayout {

	private AdListener adListener;

	/** Builds the view in code. */
	public AdView(Context context) {
		super(context);
	}

	/** Builds the view from a layout. */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The banner size; nothing is drawn. */
	public void setAdSize(AdSize adSize) {
	}

	/** The ad unit; no service is asked. */
	public void setAdUnitId(String adUnitId) {
	}

	/** The listener of the load result. */
	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/** Posts "no fill" to the listener set by then on the main looper. */
	public void loadAd(AdRequest request) {
		// This stub does not check that the size and unit id were set first, while the real view
		// throws IllegalStateException.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (adListener != null) adListener.onAdFailedToLoad(LoadAdError.noFill());
		});
	}

	/** Nothing is held, so nothing to pause. */
	public void pause() {
	}

	/** Nothing is held, so nothing to resume. */
	public void resume() {
	}

	/** Nothing is held, so nothing to release. */
	public void destroy() {
	}
}
