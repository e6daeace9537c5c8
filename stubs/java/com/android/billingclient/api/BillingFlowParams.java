// Stand-in for Google Play Billing (com.android.billingclient.api.BillingFlowParams).
package com.android.billingclient.api;

import java.util.List;

/** The product a purchase flow buys. */
public class BillingFlowParams {
	final ProductDetails productDetails;

	private BillingFlowParams(ProductDetails productDetails) {
		this.productDetails = productDetails;
	}

	/** Starts building the parameters. */
	public static Builder newBuilder() {
		return new Builder();
	}

	/** Builder of the parameters. */
	public static class Builder {
		private ProductDetails productDetails;

		/** Sets the product to buy (the stand-in buys the first). */
		public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
			// Only the first entry is kept, and an empty list throws here; the real builder keeps
			// the whole list.
			productDetails = list.get(0).productDetails;
			return this;
		}

		/** Builds the parameters. */
		public BillingFlowParams build() {
			return new BillingFlowParams(productDetails);
		}
	}

	/** One product of the flow. */
	public static class ProductDetailsParams {
		final ProductDetails productDetails;

		private ProductDetailsParams(ProductDetails productDetails) {
			this.productDetails = productDetails;
		}

		/** Starts building a product entry. */
		public static Builder newBuilder() {
			return new Builder();
		}

		/** Builder of a product entry. */
		public static class Builder {
			private ProductDetails productDetails;

			/** Sets the product details. */
			public Builder setProductDetails(ProductDetails productDetails) {
				this.productDetails = productDetails;
				return this;
			}

			/** Builds the entry. */
			public ProductDetailsParams build() {
				return new ProductDetailsParams(productDetails);
			}
		}
	}
}
