// Stand-in for Google Play Billing (com.android.billingclient.api.Purchase).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A purchase of one product (made only through the test hook of BillingClient). */
public class Purchase {

	/** Purchase states. */
	public @interface PurchaseState {
		int PURCHASED = 1;
	}

	private final String productId;

	Purchase(String productId) {
		this.productId = productId;
	}

	/** The products bought. */
	public List<String> getProducts() {
		return Collections.singletonList(productId);
	}

	/** The state of the purchase. */
	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	/** Whether the purchase was acknowledged. */
	public boolean isAcknowledged() {
		// Always false in this stub, so every purchase looks unacknowledged; a real one turns true
		// once acknowledged.
		return false;
	}

	/** The token of the purchase. */
	public String getPurchaseToken() {
		return "token-" + productId;
	}
}
