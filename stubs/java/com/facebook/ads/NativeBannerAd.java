// Stand-in for Facebook Audience Network (com.facebook.ads.NativeBannerAd): no ad service is reached.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/** A native banner ad; it is never filled. */
public class NativeBannerAd extends NativeAdBase {

	/** A native banner ad of the given placement. */
	public NativeBannerAd(Context context, String placementId) {
	}

	/** Binds a loaded ad to its views; never reached, as no ad is filled. */
	public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
	}
}
