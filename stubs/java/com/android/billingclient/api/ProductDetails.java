// Stand-in for Google Play Billing (com.android.billingclient.api.ProductDetails).
package com.android.billingclient.api;

/** Details of one product. */
public class ProductDetails {
	/**
	 * No getter here, unlike the real class and its getProductId().
	 */
	final String productId;

	ProductDetails(String productId) {
		this.productId = productId;
	}
}
