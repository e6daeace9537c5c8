// Stand-in for Google Mobile Ads (com.google.android.gms.ads.LoadAdError): no ad service is reached.
package com.google.android.gms.ads;

/** The error a failed ad load reports. */
public class LoadAdError extends AdError {

	/** Builds the error. */
	public LoadAdError(int code, String message, String domain) {
		super(code, message, domain);
	}

	/** The answer every load of the stand-in gives: code 3, "no fill", as the real library. */
	public static LoadAdError noFill() {
		return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
	}
}
