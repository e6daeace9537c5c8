// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds): no ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;

/** Start-up of the ad library. */
public class MobileAds {

	/** There is no ad service to start. */
	public static void initialize(Context context) {
	}
}
