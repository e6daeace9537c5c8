// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.MediaView): no ad service is reached.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The view of a native ad's image or video. */
public class MediaView extends FrameLayout {

	/** Builds the view in code. */
	public MediaView(Context context) {
		super(context);
	}

	/** Builds the view from a layout. */
	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
