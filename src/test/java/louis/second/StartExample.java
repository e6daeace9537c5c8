/*
 * Prints the first screen a launcher start would reach, for reading rather than asserting. It
 * builds LeuphVille with a MAIN intent and takes the intent it starts from
 * SplashTest.nextScreen(). It then builds that activity with the same intent and waits a fixed two
 * seconds for background loaders. Finally it walks the window's views and prints the class name,
 * the title and the visible texts.
 */
package louis.second;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import louis.second.anglesferaije.LeuphVille;
import louis.second.anglesferaije.SplashTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does (with the real Application), lets the splash run until it
 * opens the next screen, and prints that screen: activity, title and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	/** Runs the splash, then builds the screen it started and prints it. */
	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(LeuphVille.class, new Intent(Intent.ACTION_MAIN)).setup();
		// The server's answer and the start-up work arrive on other threads (bounded wait).
		Intent next = SplashTest.nextScreen();

		// The class name comes from the started intent, so any Activity subclass can be built;
		// asSubclass throws ClassCastException for a class that is not an Activity.
		Class<? extends Activity> screen =
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, next).setup().get();
		// Lists are filled by loaders on a background thread.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idle();
		}

		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + screen.getName());
		System.out.println("Title:  " + activity.getTitle());
		System.out.println("Texts:  " + String.join(" | ", texts));
	}

	/** Adds the texts of the visible TextViews under v; a list or grid adds those of its items. */
	private static void collect(View v, List<String> out) {
		// A view that is INVISIBLE or GONE is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so the output has no blank entries.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		// Adapter views are read through their adapters rather than their children, so every item
		// is listed, including ones not laid out on screen. Each item view is built fresh with a
		// null convertView.
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, list), out);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
