/*
 * Lets the user buy the product named by R.string.zmaigreVenant through the billing client.
 * onCreate shows the stored state, connects the client and, once setup succeeds, asks for owned
 * in-app purchases; a new purchase arrives through onPurchasesUpdated. Both paths go through
 * grantOwned, which sets "isPurchased" and "noBanner", disables buying and acknowledges the
 * purchase.
 */
package louis.second.anglesferaije;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

import louis.second.BaseActivity;
import louis.second.R;

/** Remove-ads screen: buys the product R.string.zmaigreVenant; an owned purchase turns the ads off. */
public class SenflamSenti extends BaseActivity implements PurchasesUpdatedListener {

	private BillingClient billingClient;
	private TextView statusView;
	private Button buyButton;
	private String productId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_remove_ads);
		setTitle(R.string.screens_remove_ads);
		statusView = findViewById(R.id.screens_status);
		buyButton = findViewById(R.id.screens_buy);
		productId = getString(R.string.zmaigreVenant);
		// The stored flag shows at once, before billing answers, so the screen has a state even
		// offline.
		statusView.setText(prefs.getBoolean("isPurchased", false) ? R.string.screens_ads_removed : R.string.screens_ads_shown);
		buyButton.setOnClickListener(v -> buy());
		// The billing library requires enablePendingPurchases before build; pending purchases then
		// reach grantOwned but are skipped until their state is PURCHASED.
		billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					statusView.setText(R.string.screens_purchase_unavailable);
					return;
				}
				// Buying is offered only while no purchase is stored; the owned-purchases query
				// below can still turn it off.
				buyButton.setEnabled(!prefs.getBoolean("isPurchased", false));
				billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
						.setProductType(BillingClient.ProductType.INAPP).build(), (result, purchases) -> {
					// On an error the stored flags are left as they are, so an earlier grant stays
					// in effect.
					if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
						grantOwned(purchases);
				});
			}

			@Override
			public void onBillingServiceDisconnected() {
				// The client is not reconnected here, so buying stays off until the screen is
				// opened again.
				buyButton.setEnabled(false);
			}
		});
	}

	/** Looks the product up and starts its purchase flow. */
	private void buy() {
		QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
				.setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build();
		billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
				.setProductList(Collections.singletonList(product)).build(), (result, details) -> {
			// An OK answer can still carry an empty list for an unknown product, and get(0) below
			// would throw on it.
			if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty()) {
				statusView.setText(R.string.screens_purchase_unavailable);
				return;
			}
			BillingFlowParams.ProductDetailsParams item = BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(details.get(0)).build();
			// Inside the lambda this is still the activity, which launchBillingFlow needs to show
			// its purchase screen.
			billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
					.setProductDetailsParamsList(Collections.singletonList(item)).build());
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		int code = billingResult.getResponseCode();
		// OK with a null list gives the unavailable text, as does every code other than OK and
		// USER_CANCELED.
		if (code == BillingClient.BillingResponseCode.OK && purchases != null)
			grantOwned(purchases);
		else if (code == BillingClient.BillingResponseCode.USER_CANCELED)
			statusView.setText(R.string.screens_purchase_cancelled);
		else
			statusView.setText(R.string.screens_purchase_unavailable);
	}

	/** Stores the ad-free flags for an owned purchase of the product and acknowledges it. */
	private void grantOwned(List<Purchase> purchases) {
		for (Purchase purchase : purchases) {
			// Purchases of other products and pending ones are skipped; a list with no match
			// changes nothing.
			if (!purchase.getProducts().contains(productId)
					|| purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
				continue;
			prefs.edit().putBoolean("isPurchased", true).putBoolean("noBanner", true).apply();
			statusView.setText(R.string.screens_ads_removed);
			buyButton.setEnabled(false);
			// The empty callback ignores the result; if acknowledging fails, isAcknowledged stays
			// false and the next owned query tries again.
			if (!purchase.isAcknowledged()) {
				billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken()).build(), result -> { });
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the connection before the activity goes, so the client stops calling back into it.
		billingClient.endConnection();
		super.onDestroy();
	}
}
