// Stand-in for Google Play Billing (com.android.billingclient.api.BillingResult).
package com.android.billingclient.api;

/** Result of a billing call. */
public class BillingResult {
	/**
	 * Only the code is held; the real result also carries a debug message.
	 */
	private final int responseCode;

	BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	/** One of BillingClient.BillingResponseCode. */
	public int getResponseCode() {
		return responseCode;
	}
}
