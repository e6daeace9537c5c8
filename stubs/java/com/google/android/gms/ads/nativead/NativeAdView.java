// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAdView): no ad service is reached.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The container of a native ad. No ad is ever filled, so it tracks no clicks on its parts. */
public class NativeAdView extends FrameLayout {

	/** Builds the view in code. */
	public NativeAdView(Context context) {
		super(context);
	}

	/** Builds the view from a layout. */
	public NativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The view of the headline. */
	public void setHeadlineView(View view) {
	}

	/** The view of the body text. */
	public void setBodyView(View view) {
	}

	/** The view of the call to action. */
	public void setCallToActionView(View view) {
	}

	/** The view of the image or video. */
	public void setMediaView(MediaView view) {
	}

	/** The ad shown. */
	public void setNativeAd(NativeAd ad) {
	}
}
