// Stand-in for Facebook Audience Network (com.facebook.ads.NativeAd): no ad service is reached.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/** A native ad with media; it is never filled. */
public class NativeAd extends NativeAdBase {

	/** A native ad of the given placement. */
	public NativeAd(Context context, String placementId) {
	}

	/** Binds a loaded ad to its views; never reached, as no ad is filled. */
	public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView,
			List<View> clickableViews) {
	}
}
