/*
 * Drives the ExtermSortir activity under Robolectric the way the splash screen starts it. start
 * writes the "find" and "state" ints into the BiblePreferences file, adds the permission and
 * device extras plus Ref "Splash", and runs the activity through setup. shownTitle reads the title
 * of the ViewPager page on screen. Each test compares the page order against an expected title
 * array, either by tapping the button or by moving the pager directly.
 */
package louis.second.anglesferaije;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import louis.second.LumiereCoucher;
import louis.second.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Intro: one page per missing permission, stepped by the button, ending at Home.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Starts the intro as the splash does, with these stored "find" and "state" settings. */
	private ExtermSortir start(int find, int state, Intent extras) {
		// commit writes synchronously, so both settings are stored before buildActivity runs the
		// activity.
		app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit()
				.putInt("find", find).putInt("state", state).commit();
		Intent intent = new Intent(app, ExtermSortir.class).putExtras(extras).putExtra("Ref", "Splash");
		// setup runs the activity through create, start and resume and makes it visible, so the
		// pager and its first page exist when this returns.
		return Robolectric.buildActivity(ExtermSortir.class, intent).setup().get();
	}

	/** Title of the page on screen. */
	private static String shownTitle(ViewPager pager) {
		// Asks the adapter for the item at the current position and casts it to a Fragment;
		// requireView throws if that page's view has not been built yet.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		return ((TextView) page.requireView().findViewById(R.id.views_intro_title)).getText().toString();
	}

	/** Pages for location, phone state and overlay; Next steps on; Start on the last opens Home. */
	@Test
	public void introStepsThroughMissingPermissionsToHome() {
		ExtermSortir intro = start(1, 1, new Intent().putExtra("Perm_Location", false)
				.putExtra("Perm_State", false).putExtra("Perm_Overlay", false));
		ViewPager pager = intro.findViewById(R.id.wleuphrRecule);
		Button next = intro.findViewById(R.id.button);
		String[] titles = {"Welcome", "Location", "Phone calls", "Show over other apps", "All set"};

		// The three missing permissions plus the welcome and closing pages give five pages.
		assertEquals(titles.length, pager.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(i, pager.getCurrentItem());
			assertEquals(titles[i], shownTitle(pager));
			// Only the last page, index 4, labels the button Start.
			assertEquals(i == titles.length - 1 ? "Start" : "Next", next.getText().toString());
			next.performClick();
			// Idling the main looper lets the page change, and any screen the new page starts,
			// settle before the next round of checks.
			shadowOf(getMainLooper()).idle();
		}

		// Started screens come back newest first.
		Intent home = shadowOf(app).getNextStartedActivity();
		List<String> started = new ArrayList<>();
		// Drains the remaining started intents and collects their actions; an intent that names
		// only a component adds a null.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			started.add(i.getAction());
		}
		// The overlay page opened its settings screen when it was shown.
		assertTrue(started.contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
		assertEquals(LumiereCoucher.class.getName(), home.getComponent().getClassName());
		assertEquals("IntroActivity", home.getStringExtra("Ref"));
		assertTrue(intro.isFinishing());
	}

	/**
	 * Granted permissions get no page, the overlay page follows the "state" setting, and a device
	 * page shows only while its permission is missing.
	 */
	@Test
	public void pagesFollowSettingsAndDevice() {
		// Location and phone state are granted, so they get no page. A "state" of 0 leaves out the
		// overlay page although Perm_Overlay is false. The Chinese-device permission is granted,
		// and only the other device permission, which is missing, adds the Pop-up windows page.
		ExtermSortir intro = start(1, 0, new Intent().putExtra("Perm_Location", true)
				.putExtra("Perm_State", true).putExtra("Perm_Overlay", false)
				.putExtra("Is_Chinese", true).putExtra("Perm_Chinese", true)
				.putExtra("Is_Xiaomi", true).putExtra("Perm_Xiaomi", false));
		ViewPager pager = intro.findViewById(R.id.wleuphrRecule);
		String[] titles = {"Welcome", "Pop-up windows", "All set"};

		assertEquals(titles.length, pager.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			// Setting the position directly and then idling makes that position's fragment build
			// its view before shownTitle reads it.
			pager.setCurrentItem(i);
			shadowOf(getMainLooper()).idle();
			assertEquals(titles[i], shownTitle(pager));
		}
	}
}
