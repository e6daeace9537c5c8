/*
 * Drives the ad chains of AfyreJourd, TellesBreche and the LeuphVille splash under Robolectric and
 * checks where each one ends. It reads the web banner's last loaded URL, the visibility of the ad
 * space and the ad lines logged under "AnalyticsTracker". The chain is chosen by the stored
 * "natives" value, written with commit() before each screen is built so the screen reads it.
 * Static flags on BibleApplication are reset after each test so that one test's start-up does not
 * carry into the next.
 */
package louis.second;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;
import java.util.stream.Collectors;

import louis.second.anglesferaije.AfyreJourd;
import louis.second.anglesferaije.LeuphVille;
import louis.second.anglesferaije.TellesBreche;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Ads: every load of the stand-ins reports "no fill", so each chain must end where the
 * code says: the server's web banner, no ad at all, or the next screen after the app-open ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private static final String WEB_BANNER = "http://127.0.0.1:8765/a/louis.second.banner.html";
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
		// The Facebook app is there, so the Audience Network loaders run too.
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(app.getPackageManager()).installPackage(facebook);
	}

	@After
	public void tearDown() {
		// These fields are static, so they outlive the Application between tests unless they are
		// cleared here.
		BibleApplication.splashEnabled = false;
		BibleApplication.adsInitialized = false;
	}

	/** The reader as the chapter grid opens it. */
	private AfyreJourd startReader() {
		Intent intent = new Intent(app, AfyreJourd.class).putExtra("Book", 1).putExtra("Chap", 1)
				.putExtra("ChapQuant", 50).putExtra("BookName", "Genesis");
		AfyreJourd reader = Robolectric.buildActivity(AfyreJourd.class, intent).setup().get();
		// Runs the callbacks the screen posted during setup, so failed ad loads have moved on to
		// their next step before the test looks.
		shadowOf(getMainLooper()).idle();
		return reader;
	}

	/** The verse picture as the random-verse menu item opens it. */
	private TellesBreche startPicture() {
		TellesBreche picture = Robolectric.buildActivity(TellesBreche.class).setup().get();
		shadowOf(getMainLooper()).idle();
		return picture;
	}

	/** The page loaded in the web banner, or null when it is not loaded or not there. */
	private static String webBanner(Activity screen, int id) {
		WebView banner = screen.findViewById(id);
		// getLastLoadedUrl is null when nothing was loaded, so a view that is present but unused
		// also yields null.
		return banner == null ? null : shadowOf(banner).getLastLoadedUrl();
	}

	/** The ad events written to the log since it was cleared. */
	private static String adLog() {
		// Only lines mentioning Admob or Facebook count, joined by newlines. An empty string
		// therefore means no ad was requested since the last ShadowLog.clear().
		return ShadowLog.getLogsForTag("AnalyticsTracker").stream().map(l -> l.msg)
				.filter(m -> m.contains("Admob") || m.contains("Facebook")).collect(Collectors.joining("\n"));
	}

	/** Chains 1-4 of the reader and of the verse picture all fall through to the web banner. */
	@Test
	public void everyBannerChainEndsInTheWebBanner() {
		// Written once for the whole loop; only "natives" changes between runs.
		prefs.edit().putInt("nat", 1).commit();
		for (int natives = 1; natives <= 4; natives++) {
			prefs.edit().putInt("natives", natives).commit();
			// Cleared on each run so each check sees only the log of the screen just started.
			ShadowLog.clear();
			assertEquals("reader " + natives, WEB_BANNER, webBanner(startReader(), R.id.pstjiOrnemen));
			String log = adLog();
			// Chain 3 reaches the web banner without requesting any ad, so its log is empty.
			// Chains 1, 2 and 4 each first log a failed Facebook native, Admob native and Admob
			// banner.
			if (natives == 3) {
				assertEquals("", log);
			} else {
				assertTrue(log, log.contains("Facebook / Native / Error"));
				assertTrue(log, log.contains("Admob / Native / Error"));
				assertTrue(log, log.contains("Admob / Banner / Error"));
			}
		}
		for (int natives = 1; natives <= 4; natives++) {
			prefs.edit().putInt("natives", natives).commit();
			// Only the end point is checked for the verse picture; its log is not looked at.
			assertEquals("verse picture " + natives, WEB_BANNER, webBanner(startPicture(), R.id.crshymCapital));
		}
	}

	/**
	 * Chain 0 hides the reader's ad space; on the verse picture it empties the space and still
	 * runs the Facebook chain. "noBanner" keeps the reader from loading any ad.
	 */
	@Test
	public void chainZeroAndNoBanner() {
		prefs.edit().putInt("natives", 0).commit();
		AfyreJourd reader = startReader();
		// In chain 0 the ad container is GONE and the web banner has loaded nothing.
		assertEquals(View.GONE, reader.findViewById(R.id.cteloignNestu).getVisibility());
		assertNull(webBanner(reader, R.id.pstjiOrnemen));

		ShadowLog.clear();
		TellesBreche picture = startPicture();
		assertNull(webBanner(picture, R.id.crshymCapital));
		assertTrue(adLog(), adLog().contains("Facebook / Native / Error"));

		// "noBanner" overrides chain 2, which on its own requested ads in the test above.
		prefs.edit().putInt("natives", 2).putBoolean("noBanner", true).commit();
		ShadowLog.clear();
		reader = startReader();
		assertEquals(View.GONE, reader.findViewById(R.id.cteloignNestu).getVisibility());
		assertNull(webBanner(reader, R.id.pstjiOrnemen));
		assertEquals("", adLog());
	}

	/** With the app-open ad on ("splash" 1) and none filled, the splash still opens Home. */
	@Test
	public void appOpenAdWithoutFillLetsSplashGoOn() throws Exception {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		prefs.edit().putInt("splash", 1).putBoolean("rinsenseEcuby", true).commit();
		// Rerunning onCreate makes the Application read "splash" = 1, which sets adsInitialized.
		app.onCreate(); // the process starts with "splash" stored
		assertTrue(BibleApplication.adsInitialized);
		ShadowLog.clear();

		Robolectric.buildActivity(LeuphVille.class).setup();
		// Advances the main looper's clock six seconds so that the delayed steps of the splash
		// run.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LumiereCoucher.class.getName(), next.getComponent().getClassName());
		// No ad was there to show, so one was asked for next time, and it was not filled either.
		assertTrue(adLog(), adLog().contains("Admob / Splash / Error"));
	}
}
