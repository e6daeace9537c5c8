// Stand-in for Facebook Audience Network (com.facebook.ads.NativeAdLayout): no ad service is reached.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The container of a native ad. */
public class NativeAdLayout extends FrameLayout {

	/** Builds the view in code. */
	public NativeAdLayout(Context context) {
		super(context);
	}

	/** Builds the view from a layout. */
	public NativeAdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
