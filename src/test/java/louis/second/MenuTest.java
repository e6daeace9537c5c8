/*
 * Checks the options menus of LumiereCoucher, ChaptersActivity and the three list screens. Each
 * menu is built into a MenuBuilder, every visible item is selected, and the intent Robolectric
 * records as started is read. The open helper turns that intent into one comparable string, so one
 * expected map covers every screen. The other tests check that the "store", "video" and "modType"
 * preferences shape the menu and the night-mode toggle, and that a launch action stored by
 * LeuphVille under "ExtraData" is routed once by Home.
 */
package louis.second;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import java.util.HashMap;
import java.util.Map;

import louis.second.activities.ChaptersActivity;
import louis.second.anglesferaije.BenjamApproch;
import louis.second.anglesferaije.LeuphVille;
import louis.second.anglesferaije.PoursuiLimite;
import louis.second.anglesferaije.SembrasTemoign;
import louis.second.anglesferaije.TellesBreche;
import louis.second.enceinttromper.PossessEntou;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Menus: the same items open the same screens wherever the menu is inflated; the remote
 * flags and night mode shape it; a stored launch action is routed when Home resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
		// Both remote flags are on by default, so the store and video items are visible in the
		// first test.
		prefs.edit().putInt("store", 1).putInt("video", 1).commit();
	}

	private static Intent chaptersIntent() {
		return new Intent().putExtra("Book", 1).putExtra("BookName", "Genesis");
	}

	/** The screen's options menu as the action bar builds it. */
	private static Menu menuOf(Activity screen) {
		// Inflates the screen's menu into a fresh MenuBuilder by calling onCreateOptionsMenu
		// directly.
		Menu menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Selects the item and returns what it started: class name, or action and data / inner action. */
	private String open(Activity screen, MenuItem item) {
		// Every item must report itself handled; an item that starts nothing yields null.
		assertTrue(screen.onOptionsItemSelected(item));
		Intent i = shadowOf(app).getNextStartedActivity();
		if (i == null) return null;
		if (i.getComponent() != null) {
			// For a component intent, the short class name is followed by the "whoUrl" extra if
			// there is one, otherwise by the "from" extra, e.g. ".anglesferaije.TellesBreche
			// daily".
			String name = i.getComponent().getShortClassName();
			return i.hasExtra("whoUrl") ? name + " " + i.getStringExtra("whoUrl")
					: i.hasExtra("from") ? name + " " + i.getStringExtra("from") : name;
		}
		if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
			Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
			// Chooser intents are compared by the MIME type of the intent they wrap, e.g. "chooser
			// text/plain".
			return "chooser " + inner.getType();
		}
		// Any other intent, such as a view intent, is reduced to its action and its data string.
		return i.getAction() + " " + i.getDataString();
	}

	/** Every item of the home, chapter-grid and list menus opens the same screen everywhere. */
	@Test
	public void sameItemsOpenSameScreensEverywhere() {
		Map<Integer, String> expected = new HashMap<>();
		expected.put(R.id.menu_home, ".LumiereCoucher");
		expected.put(R.id.menu_fav, ".anglesferaije.BenjamApproch");
		expected.put(R.id.menu_notes, ".anglesferaije.PoursuiLimite");
		expected.put(R.id.menu_high, ".anglesferaije.SembrasTemoign");
		expected.put(R.id.menu_daily, ".anglesferaije.TellesBreche daily");
		expected.put(R.id.menu_random, ".anglesferaije.TellesBreche");
		expected.put(R.id.menu_rateus, Intent.ACTION_VIEW + " market://details?id=louis.second");
		expected.put(R.id.menu_more, Intent.ACTION_VIEW + " " + app.getString(R.string.usadressResolu));
		expected.put(R.id.menu_feedback, "chooser message/rfc822");
		expected.put(R.id.menu_settings, ".enceinttromper.PossessEntou");
		// No billing licence key ships (R.string.aboucliDuquel is empty), so Remove ads opens nothing.
		expected.put(R.id.menu_ads, null);
		expected.put(R.id.menu_store, ".anglesferaije.ConsumeViviez str");
		expected.put(R.id.menu_video, ".anglesferaije.ConsumeViviez vid");
		expected.put(R.id.menu_share, "chooser text/plain");

		Activity[] screens = {
				Robolectric.buildActivity(LumiereCoucher.class).setup().get(),
				Robolectric.buildActivity(ChaptersActivity.class, chaptersIntent()).setup().get(),
				Robolectric.buildActivity(BenjamApproch.class).setup().get(),
				Robolectric.buildActivity(PoursuiLimite.class).setup().get(),
				Robolectric.buildActivity(SembrasTemoign.class).setup().get()};
		// Visible items: home hides "home", the chapter grid shows all, each list hides its own.
		int[] visible = {13, 14, 8, 8, 8};
		// 0 means the chapter grid hides none of the listed items, so no hidden check is made for
		// it.
		int[] hidden = {R.id.menu_home, 0, R.id.menu_fav, R.id.menu_notes, R.id.menu_high};
		// Discards activities started during setup, e.g. by Home's routing on resume, so the first
		// read below belongs to a menu item.
		shadowOf(app).clearNextStartedActivities();
		for (int s = 0; s < screens.length; s++) {
			Menu menu = menuOf(screens[s]);
			int shown = 0;
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				// Night mode is left out because selecting it changes the stored mode for the
				// items and screens that follow.
				if (!item.isVisible() || item.getItemId() == R.id.menu_night) continue;
				shown++;
				assertEquals(screens[s].getClass().getSimpleName() + " " + item.getTitle(),
						expected.get(item.getItemId()), open(screens[s], item));
			}
			assertEquals(visible[s], shown);
			if (hidden[s] != 0) assertFalse(menu.findItem(hidden[s]).isVisible());
		}
	}

	/** Store and video follow the remote flags; night mode flips the stored mode and the label. */
	@Test
	public void remoteFlagsAndNightMode() {
		// Home is built with store off and video on. "modType" is not set, so its menu carries the
		// day label rather than the night one.
		prefs.edit().putInt("store", 0).putInt("video", 1).commit();
		LumiereCoucher home = Robolectric.buildActivity(LumiereCoucher.class).setup().get();
		Menu homeMenu = menuOf(home);
		assertFalse(homeMenu.findItem(R.id.menu_store).isVisible());
		assertTrue(homeMenu.findItem(R.id.menu_video).isVisible());
		String nightLabel = app.getString(R.string.getaienInfami);
		assertFalse(nightLabel.equals(homeMenu.findItem(R.id.menu_night).getTitle().toString()));

		// Setting "modType" to 2 before the chapter grid is built gives it the night-mode label.
		prefs.edit().putInt("store", 1).putInt("video", 0).putInt("modType", 2).commit();
		ChaptersActivity chapters = Robolectric.buildActivity(ChaptersActivity.class, chaptersIntent()).setup().get();
		Menu menu = menuOf(chapters);
		assertTrue(menu.findItem(R.id.menu_store).isVisible());
		assertFalse(menu.findItem(R.id.menu_video).isVisible());
		assertEquals(nightLabel, menu.findItem(R.id.menu_night).getTitle().toString());

		// Night mode on the chapter grid turns it off, on Home (still in day mode) turns it on.
		chapters.onOptionsItemSelected(menu.findItem(R.id.menu_night));
		// Selecting night mode on the screen built with modType 2 stores 1. Home's menu, built in
		// day mode, then stores 2.
		assertEquals(1, prefs.getInt("modType", 0));
		home.onOptionsItemSelected(homeMenu.findItem(R.id.menu_night));
		assertEquals(2, prefs.getInt("modType", 0));
	}

	/** The splash stores the launch action; Home opens its screen once, then forgets it. */
	@Test
	public void storedActionRoutedOnResume() {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// Only create() runs, and that is already enough for the splash to store the "Action"
		// extra under "ExtraData".
		Robolectric.buildActivity(LeuphVille.class, new Intent().putExtra("Action", "Daily")).create();
		assertEquals("Daily", prefs.getString("ExtraData", null));
		LumiereCoucher home = Robolectric.buildActivity(LumiereCoucher.class).setup().get();
		Intent daily = shadowOf(app).getNextStartedActivity();
		assertEquals(TellesBreche.class.getName(), daily.getComponent().getClassName());
		assertEquals("daily", daily.getStringExtra("from"));
		// Routing empties "ExtraData", so the next Home start below opens nothing.
		assertEquals("", prefs.getString("ExtraData", null));
		Robolectric.buildActivity(LumiereCoucher.class).setup();
		assertNull(shadowOf(app).getNextStartedActivity());

		// Each known action maps to one screen. "Other" maps to null, meaning Home starts nothing
		// for it.
		String[][] routes = {{"Favorites", BenjamApproch.class.getName()}, {"Notes", PoursuiLimite.class.getName()},
				{"Settings", PossessEntou.class.getName()}, {"Random", TellesBreche.class.getName()}, {"Other", null}};
		for (String[] route : routes) {
			prefs.edit().putString("ExtraData", route[0]).commit();
			Robolectric.buildActivity(LumiereCoucher.class).setup();
			Intent next = shadowOf(app).getNextStartedActivity();
			// The action name is the assertion message, so a failure names the route.
			assertEquals(route[0], route[1], next == null ? null : next.getComponent().getClassName());
		}
	}
}
