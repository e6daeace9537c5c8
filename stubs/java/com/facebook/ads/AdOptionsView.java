// Stand-in for Facebook Audience Network (com.facebook.ads.AdOptionsView): no ad service is reached.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** The ad-choices icon of a native ad; it stays empty. */
public class AdOptionsView extends FrameLayout {

	/** Builds the icon for an ad in its layout. */
	public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
		super(context);
	}

	/** The icon colour; no icon is drawn. */
	public void setIconColor(int color) {
	}

	/** One icon or two; no icon is drawn. */
	public void setSingleIcon(boolean singleIcon) {
	}

	/** The icon size in dp; no icon is drawn. */
	public void setIconSizeDp(int sizeDp) {
	}
}
