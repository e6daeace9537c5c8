// Stand-in for Facebook Audience Network (com.facebook.ads.AudienceNetworkAds): no ad service is reached.
package com.facebook.ads;

import android.content.Context;

/** Start-up of the ad library. */
public class AudienceNetworkAds {

	/** There is no ad service to start. */
	public static void initialize(Context context) {
	}
}
