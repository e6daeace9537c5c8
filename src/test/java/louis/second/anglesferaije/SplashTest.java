/*
 * Runs the splash activity LeuphVille under Robolectric and checks which screen it starts next and
 * which preferences it writes. Some runs are online against the configured server, others offline
 * with the network info cleared. The static nextScreen helper polls the application's queue of
 * started activities while stepping the main looper, because the splash decides only after work on
 * other threads. applyRemoteConfig is called directly to test config parsing without any network.
 * Each test seeds the flags it depends on, such as the ready flag rinsenseEcuby, before building
 * the splash.
 */
package louis.second.anglesferaije;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import java.time.Duration;
import java.util.ArrayList;

import louis.second.BibleApplication;
import louis.second.LumiereCoucher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Start: the splash, its remote config and where it sends the user.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The preference file the splash stores its config, ready flag and counters in.
		prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
	}

	/**
	 * Steps the main looper with short real pauses until a screen is started (at most ~30 s), so the
	 * server's answer and the start-up work on other threads can arrive. Other tests of the splash use it too.
	 */
	public static Intent nextScreen() throws InterruptedException {
		Intent next = null;
		// At most 300 rounds, each a 100 ms real sleep plus 500 ms of looper time. That bounds the
		// wait at about 30 s of real time and 150 s of looper time, and the loop ends at the first
		// started screen.
		for (int i = 0; i < 300 && next == null; i++) {
			// The real sleep gives other threads time to post their results; idling the looper
			// alone would not wait for them.
			Thread.sleep(100);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
			// Taking the intent removes it from the queue, so a later call sees only screens
			// started afterwards.
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("the splash opened no screen", next);
		return next;
	}

	/** No network: no server answer and no start-up work, the stored values rule. */
	private void offline() {
		// With no active network info the device looks offline to any code that checks
		// connectivity.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	/** The splash posts to the server, stores its config, waits for the ready flag, opens Home. */
	@Test
	public void splashAppliesServerConfigThenOpensHome() throws Exception {
		LeuphVille splash = Robolectric.buildActivity(LeuphVille.class, new Intent(Intent.ACTION_MAIN)).setup().get();

		Intent next = nextScreen();
		assertEquals(LumiereCoucher.class.getName(), next.getComponent().getClassName());
		assertEquals("Splash", next.getStringExtra("Ref"));
		assertTrue(splash.isFinishing());
		assertTrue(prefs.getBoolean("rinsenseEcuby", false));
		// The stored book count; the default 0 would mean the start-up work never stored it.
		assertEquals(66, prefs.getInt("bookTotal", 0));
		// Values of stubs/server/www/louis.second.json (the defaults are 0).
		assertEquals(2, prefs.getInt("natives", 0));
		assertEquals(1, prefs.getInt("nat", 0));
		assertEquals(1, prefs.getInt("store", 0));
		assertFalse(prefs.getBoolean("isPurchased", true));
		// timesApp counts starts and holds 1 after this first run.
		assertEquals(1, prefs.getInt("timesApp", 0));
	}

	/** Missing permissions open the Intro, until it was offered twice or they are granted. */
	@Test
	public void missingPermissionsOpenIntro() throws Exception {
		offline();
		// Presetting the ready flag lets the splash go on although the offline run does no
		// start-up work.
		prefs.edit().putBoolean("rinsenseEcuby", true).putInt("find", 1).putInt("state", 1).commit();
		Robolectric.buildActivity(LeuphVille.class).setup();
		// The overlay permission is missing by default, so the Intro opens with Perm_Overlay false
		// and the offer count goes from 0 to 1.
		Intent intro = nextScreen();
		assertEquals(ExtermSortir.class.getName(), intro.getComponent().getClassName());
		assertFalse(intro.getBooleanExtra("Perm_Overlay", true));
		assertEquals(1, prefs.getInt("timesPerm", 0));

		// With the overlay granted the splash skips the Intro and opens Home.
		ShadowSettings.setCanDrawOverlays(true);
		Robolectric.buildActivity(LeuphVille.class).setup();
		assertEquals(LumiereCoucher.class.getName(), nextScreen().getComponent().getClassName());

		ShadowSettings.setCanDrawOverlays(false);
		// A count of 2 means the Intro was already offered twice, so Home opens although the
		// overlay is denied again.
		prefs.edit().putInt("timesPerm", 2).commit();
		Robolectric.buildActivity(LeuphVille.class).setup();
		assertEquals(LumiereCoucher.class.getName(), nextScreen().getComponent().getClassName());
	}

	/** A config missing a key, or holding a value that is no number, keeps the values before it; unreadable text changes nothing. */
	@Test
	public void remoteConfigKeepsValuesBeforeAMissingKey() {
		offline();
		LeuphVille splash = Robolectric.buildActivity(LeuphVille.class).create().get();
		// Keys are applied in order: natives and inters are stored, but exits is absent. So exits
		// and every key after it, store included, stay unset.
		splash.applyRemoteConfig("{\"run\":\"0\",\"natives\":\"3\",\"inters\":\"1\",\"store\":\"1\"}");
		assertEquals(3, prefs.getInt("natives", 0));
		assertEquals(1, prefs.getInt("inters", 0));
		assertFalse(prefs.contains("exits"));
		assertFalse(prefs.contains("store"));
		// isPurchased is not written either; reading it with the default true would show it if it
		// had been.
		assertFalse(prefs.getBoolean("isPurchased", true));

		splash.applyRemoteConfig("not json");
		// Runs any posted work, so a late write from the unreadable text would show before the
		// check.
		shadowOf(getMainLooper()).idle();
		assertEquals(3, prefs.getInt("natives", 0));

		// inters is null, which is no number, so natives takes 4 and inters keeps the 1 from the
		// first config.
		splash.applyRemoteConfig("{\"run\":\"0\",\"natives\":\"4\",\"inters\":null}");
		shadowOf(getMainLooper()).idle();
		assertEquals(4, prefs.getInt("natives", 0));
		assertEquals(1, prefs.getInt("inters", 0));
	}

	/** Left during its wait, the splash opens Home once the user is back. */
	@Test
	public void leftDuringTheWaitOpensHomeOnReturn() throws Exception {
		offline();
		prefs.edit().putBoolean("rinsenseEcuby", true).commit();
		ActivityController<LeuphVille> splash = Robolectric.buildActivity(LeuphVille.class).setup();
		// The splash is stopped during its wait; 10 s of looper time pass and nothing is started
		// while it is not visible.
		splash.pause().stop();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shadowOf(app).getNextStartedActivity());
		// Brought back to the foreground, the splash finishes its wait and opens Home.
		splash.restart().resume();
		assertEquals(LumiereCoucher.class.getName(), nextScreen().getComponent().getClassName());
	}

	/** The application starts also when the running-process list does not name its process. */
	@Test
	public void applicationStartsWithoutItsProcessName() {
		// An empty process list means the application finds no entry naming its own process.
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<>());
		BibleApplication started = new BibleApplication();
		// attach is the framework's hidden Application method that sets the base context. Calling
		// it by reflection lets onCreate run on a hand-made instance as it would after the system
		// created it.
		ReflectionHelpers.callInstanceMethod(Application.class, started, "attach", ClassParameter.from(Context.class, app));
		started.onCreate();
		// getAppContext must return the context the instance was attached to.
		assertEquals(app, BibleApplication.getAppContext());
	}
}
