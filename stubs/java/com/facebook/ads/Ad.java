// Stand-in for Facebook Audience Network (com.facebook.ads.Ad): no ad service is reached.
package com.facebook.ads;

/** An ad. */
public interface Ad {
}
