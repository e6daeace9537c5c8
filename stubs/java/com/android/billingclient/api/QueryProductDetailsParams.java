// Stand-in for Google Play Billing (com.android.billingclient.api.QueryProductDetailsParams).
package com.android.billingclient.api;

import java.util.List;

/** The products to look up. */
public class QueryProductDetailsParams {
	final List<Product> products;

	private QueryProductDetailsParams(List<Product> products) {
		this.products = products;
	}

	/** Starts building the parameters. */
	public static Builder newBuilder() {
		return new Builder();
	}

	/** Builder of the parameters. */
	public static class Builder {
		private List<Product> products;

		/** Sets the products to look up. */
		public Builder setProductList(List<Product> products) {
			this.products = products;
			return this;
		}

		/** Builds the parameters. */
		public QueryProductDetailsParams build() {
			return new QueryProductDetailsParams(products);
		}
	}

	/** One product id and type. */
	public static class Product {
		final String productId;

		private Product(String productId) {
			this.productId = productId;
		}

		/** Starts building a product. */
		public static Builder newBuilder() {
			return new Builder();
		}

		/** Builder of a product. */
		public static class Builder {
			private String productId;

			/** Sets the product id. */
			public Builder setProductId(String productId) {
				this.productId = productId;
				return this;
			}

			/** Sets the product type. */
			public Builder setProductType(String productType) {
				// The type is dropped in this stub, while the real builder keeps it and asks for
				// details of that type.
				return this;
			}

			/** Builds the product. */
			public Product build() {
				return new Product(productId);
			}
		}
	}
}
