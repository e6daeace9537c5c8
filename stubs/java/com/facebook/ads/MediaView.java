// Stand-in for Facebook Audience Network (com.facebook.ads.MediaView): no ad service is reached.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The view of an ad's image or video; it stays empty. */
public class MediaView extends FrameLayout {

	/** Builds the view in code. */
	public MediaView(Context context) {
		super(context);
	}

	/** Builds the view from a layout. */
	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Nothing is held, so nothing to release. */
	public void destroy() {
	}
}
