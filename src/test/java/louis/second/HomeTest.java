package louis.second;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.time.Duration;

import louis.second.activities.ChaptersActivity;
import louis.second.enceinttromper.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home: the book grid in three tabs, tab and book remembered, a book opens its chapters,
 * Back opens the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
	}

	private LumiereCoucher startHome() {
		return Robolectric.buildActivity(LumiereCoucher.class, new Intent(app, LumiereCoucher.class)).setup().get();
	}

	/** Waits (bounded) for the loader to fill the grid with count books, then checks first and last. */
	private static void assertBooks(GridView grid, int count, String first, String last) throws InterruptedException {
		// Polls at most 100 times at 50 ms, about five seconds, idling the main looper each time
		// so loader results are delivered. The assertion below then fails with the actual count.
		for (int i = 0; i < 100 && grid.getAdapter().getCount() != count; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(count, grid.getAdapter().getCount());
		assertEquals(first, name(grid, 0));
		assertEquals(last, name(grid, count - 1));
	}

	private static String name(GridView grid, int position) {
		Cursor row = (Cursor) grid.getAdapter().getItem(position);
		// Grid items are database rows. The book name is read from the "nombre" column, and a
		// missing column throws.
		return row.getString(row.getColumnIndexOrThrow("nombre"));
	}

	/** A horizontal fling over the grid, from fromX to toX. */
	private static void swipe(GridView grid, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		for (int i = 1; i <= 4; i++) {
			// Four evenly spaced moves, e.g. going from 400 to 50 passes x = 312.5, 225, 137.5 and
			// 50, all at y = 200.
			float x = fromX + (toX - fromX) * i / 4;
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 200, 0));
		// Idling lets the tab change that the gesture triggers run before the caller checks the
		// grid.
		shadowOf(getMainLooper()).idle();
	}

	/** Tabs by tap and swipe, the chosen tab and book stored, a book opens its chapters, Back asks. */
	@Test
	public void tabsSwipeAndBookOpenChapters() throws Exception {
		LumiereCoucher home = startHome();
		GridView grid = home.findViewById(R.id.frefusaCedame);
		assertBooks(grid, 66, "Genesis", "Revelation");

		// A right-to-left swipe moves to the next tab: all 66 books, then the 39 of the old
		// testament, then the 27 of the new, then back round to all 66.
		swipe(grid, 400, 50);
		assertBooks(grid, 39, "Genesis", "Malachi");
		// The tab is stored under the resource name of its view.
		assertEquals("vtempleDesert", prefs.getString("lastTab", null));
		swipe(grid, 400, 50);
		assertBooks(grid, 27, "Matthew", "Revelation");
		swipe(grid, 400, 50);
		assertBooks(grid, 66, "Genesis", "Revelation");

		home.findViewById(R.id.inoireReussi).performClick();
		assertBooks(grid, 27, "Matthew", "Revelation");
		assertEquals("inoireReussi", prefs.getString("lastTab", null));

		// Position 1 of the new-testament tab is Mark, book 41. The click passes the adapter's
		// item id, and 41 shows up both in the "Book" extra and in "lastBook".
		View cell = grid.getAdapter().getView(1, null, grid);
		grid.performItemClick(cell, 1, grid.getAdapter().getItemId(1));
		Intent chapters = shadowOf(app).getNextStartedActivity();
		assertEquals(ChaptersActivity.class.getName(), chapters.getComponent().getClassName());
		assertEquals(41, chapters.getIntExtra("Book", 0));
		assertEquals("Mark", chapters.getStringExtra("BookName"));
		assertEquals(41, prefs.getInt("lastBook", 0));

		home.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The stored tab and book come back at start; swipes to the right run the tabs backwards. */
	@Test
	public void storedTabAndBookRestoredAndSwipeBack() throws Exception {
		prefs.edit().putString("lastTab", "inoireReussi").putInt("lastBook", 45).commit();
		LumiereCoucher home = startHome();
		GridView grid = home.findViewById(R.id.frefusaCedame);
		assertBooks(grid, 27, "Matthew", "Revelation");
		// Advances the main looper one more second before the selection is read, so any delayed
		// selection step has run.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Book 45 (Romans) is the sixth of the new testament.
		assertEquals(5, grid.getSelectedItemPosition());

		// Left-to-right swipes run the tabs backwards: new testament, old testament, all, then
		// round again to the new.
		swipe(grid, 50, 400);
		assertBooks(grid, 39, "Genesis", "Malachi");
		swipe(grid, 50, 400);
		assertBooks(grid, 66, "Genesis", "Revelation");
		swipe(grid, 50, 400);
		assertBooks(grid, 27, "Matthew", "Revelation");
	}

	/** Exit dialog: "no" only closes it, "yes" closes the app so returning screens finish too. */
	@Test
	public void exitDialogButtons() {
		LumiereCoucher home = startHome();
		home.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.no).performClick();
		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());

		home.onBackPressed();
		exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.yes).performClick();
		assertFalse(exit.isShowing());
		assertTrue(home.isFinishing());
		// After "yes", the app-wide finish check reports true for home.
		assertTrue(AppUtils.INSTANCE.shouldFinish(home));
	}
}
