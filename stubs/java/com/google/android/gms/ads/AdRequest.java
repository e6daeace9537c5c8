// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): no ad service is reached.
package com.google.android.gms.ads;

/** An ad request; it carries nothing the stand-in needs. */
public class AdRequest {

	/** Builds an ad request. */
	public static class Builder {

		/** Timeout of the network request; there is no network request here. */
		public Builder setHttpTimeoutMillis(int millis) {
			return this;
		}

		/** The request. */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
