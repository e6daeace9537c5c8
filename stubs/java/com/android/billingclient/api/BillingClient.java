// Stand-in for Google Play Billing (com.android.billingclient.api.BillingClient): no store is
// reached; purchases answer "not purchased" unless a test calls grantNextPurchaseForTest().
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Billing client stand-in: connects at once, owns nothing, and every purchase flow is cancelled. */
public class BillingClient {

	/** Response codes used by the stand-in (values as in the real library). */
	public @interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
	}

	/** Product types. */
	public @interface ProductType {
		String INAPP = "inapp";
	}

	/** Set only by a test: the next purchase flow ends with an owned purchase. */
	private static boolean grantNext;

	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	/** Test hook: makes the next launchBillingFlow end with a purchased item. */
	public static void grantNextPurchaseForTest() {
		grantNext = true;
	}

	/** Starts building a client. */
	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	/** Reports the connection as set up. */
	public void startConnection(BillingClientStateListener stateListener) {
		// Reports success at once, on the caller's thread, without reaching Google Play.
		stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
	}

	/** Nothing is owned. */
	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		// Always returns an empty list, where the real client returns the user's owned purchases.
		responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<Purchase>());
	}

	/** Answers with one product for each id asked. */
	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
		List<ProductDetails> details = new ArrayList<>();
		for (QueryProductDetailsParams.Product product : params.products)
			details.add(new ProductDetails(product.productId));
		responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
	}

	/** The purchase flow is cancelled, unless a test granted the next purchase. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (grantNext) {
			grantNext = false;
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
					Collections.singletonList(new Purchase(params.productDetails.productId)));
		} else {
			// No purchase screen is shown: the listener hears USER_CANCELED with a null list
			// during the call itself, while the returned result still says OK.
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
		}
		return new BillingResult(BillingResponseCode.OK);
	}

	/** Acknowledges a purchase. */
	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
		responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
	}

	/** Closes the connection. */
	public void endConnection() {
	}

	/** Builder of the client. */
	public static class Builder {
		private PurchasesUpdatedListener listener;

		/** Sets the listener of purchase flows. */
		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/** Accepts pending purchases. */
		public Builder enablePendingPurchases() {
			return this;
		}

		/** Builds the client. */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}
}
