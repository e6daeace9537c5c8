// Stand-in for Google Play Billing (com.android.billingclient.api.QueryPurchasesParams).
package com.android.billingclient.api;

/** The type of purchases to list. */
public class QueryPurchasesParams {

	/** Starts building the parameters. */
	public static Builder newBuilder() {
		return new Builder();
	}

	/** Builder of the parameters. */
	public static class Builder {

		/** Sets the product type. */
		public Builder setProductType(String productType) {
			// The type is dropped in this stub, while the real builder keeps it.
			return this;
		}

		/** Builds the parameters. */
		public QueryPurchasesParams build() {
			return new QueryPurchasesParams();
		}
	}
}
