// Stand-in for Google Play Billing (com.android.billingclient.api.AcknowledgePurchaseParams).
package com.android.billingclient.api;

/** The purchase to acknowledge. */
public class AcknowledgePurchaseParams {

	/** Starts building the parameters. */
	public static Builder newBuilder() {
		return new Builder();
	}

	/** Builder of the parameters. */
	public static class Builder {

		/** Sets the token of the purchase. */
		public Builder setPurchaseToken(String purchaseToken) {
			// The token is ignored here; the real builder keeps it for the request.
			return this;
		}

		/** Builds the parameters. */
		public AcknowledgePurchaseParams build() {
			return new AcknowledgePurchaseParams();
		}
	}
}
