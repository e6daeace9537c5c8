// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdError): no ad service is reached.
package com.google.android.gms.ads;

/** An ad error: code, message and domain. */
public class AdError {

	/**
	 * The real class also exposes getCode() and getDomain().
	 */
	private final int code;
	private final String message;
	private final String domain;

	/** Builds the error. */
	public AdError(int code, String message, String domain) {
		this.code = code;
		this.message = message;
		this.domain = domain;
	}

	/** The error message. */
	public String getMessage() {
		return message;
	}

	/** Code, message and domain, for logs. */
	@Override
	public String toString() {
		return "Code: " + code + ", Message: " + message + ", Domain: " + domain;
	}
}
