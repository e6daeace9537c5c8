// Stand-in for Facebook Audience Network (com.facebook.ads.AdError): no ad service is reached.
package com.facebook.ads;

/** An ad error: code and message. */
public class AdError {

	/** Code 1001 of the real library: no ad to show. */
	public static final AdError NO_FILL = new AdError(1001, "No fill");

	/**
	 * No getter for the code in this stub, unlike the real getErrorCode().
	 */
	private final int errorCode;
	private final String errorMessage;

	/** Builds the error. */
	public AdError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/** The error message. */
	public String getErrorMessage() {
		return errorMessage;
	}
}
