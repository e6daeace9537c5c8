/*
 * Drives the remove-ads screen through one unpaid purchase and then one granted purchase. After
 * each, it checks the status text, the buy button, the stored preference flags and whether the
 * verse picture still loads its web banner. The screens and the preference file all come from the
 * one Robolectric application, so flags the screen writes are seen by every activity built
 * afterwards. The last reopen shows that the removed state survives a new screen instance.
 */
package louis.second.anglesferaije;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import louis.second.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remove-ads screen; the billing stand-in answers unpaid unless the test grants a purchase. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The file the screens read and write; the test seeds the ad setting and checks the purchase
	 * flags in it by the same name.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

	/** Starts the remove-ads screen directly: its menu items open nothing without a billing key. */
	private SenflamSenti open() {
		SenflamSenti screen = Robolectric.buildActivity(SenflamSenti.class, new Intent(app, SenflamSenti.class))
				.setup().get();
		// Runs the messages the screen posted while starting, so the status line and the buy
		// button reflect them before they are read.
		shadowOf(getMainLooper()).idle();
		return screen;
	}

	/** The status line of the screen. */
	private static String status(SenflamSenti screen) {
		return ((TextView) screen.findViewById(R.id.screens_status)).getText().toString();
	}

	/** The URL the verse picture's web banner loaded (remote "natives" 3), or null. */
	private String bannerUrl() {
		TellesBreche picture = Robolectric.buildActivity(TellesBreche.class, new Intent(app, TellesBreche.class))
				.setup().get();
		// getLastLoadedUrl returns the last URL given to the WebView, so null means the banner
		// loaded nothing.
		return shadowOf((WebView) picture.findViewById(R.id.crshymCapital)).getLastLoadedUrl();
	}

	/** An unpaid purchase changes nothing; a granted one stores the ad-free flags and the ads stop. */
	@Test
	public void purchaseRemovesAds() {
		// The value 3 is what makes the verse picture load its web banner, as bannerUrl relies on.
		// It is written first, so the two banner checks differ only in the purchase.
		prefs.edit().putInt("natives", 3).apply();
		assertNotNull("no banner before the purchase", bannerUrl());
		SenflamSenti screen = open();
		assertEquals(app.getString(R.string.screens_ads_shown), status(screen));
		assertTrue(screen.findViewById(R.id.screens_buy).isEnabled());

		// Without a granted purchase the click ends as cancelled and isPurchased is never written,
		// so the default false comes back.
		screen.findViewById(R.id.screens_buy).performClick();
		assertEquals(app.getString(R.string.screens_purchase_cancelled), status(screen));
		assertFalse(prefs.getBoolean("isPurchased", false));

		// The grant covers only the next purchase flow, so the click below is the one that
		// succeeds.
		BillingClient.grantNextPurchaseForTest();
		screen.findViewById(R.id.screens_buy).performClick();
		assertEquals(app.getString(R.string.screens_ads_removed), status(screen));
		assertFalse(screen.findViewById(R.id.screens_buy).isEnabled());
		assertTrue(prefs.getBoolean("isPurchased", false));
		assertTrue(prefs.getBoolean("noBanner", false));
		// The ad setting is unchanged from before, so a null URL here comes from the purchase
		// flags alone.
		assertNull("banner after the purchase", bannerUrl());

		// A fresh instance must show the removed state and keep the button disabled, so that state
		// cannot live only in the first screen.
		screen = open();
		assertEquals(app.getString(R.string.screens_ads_removed), status(screen));
		assertFalse(screen.findViewById(R.id.screens_buy).isEnabled());
	}
}
