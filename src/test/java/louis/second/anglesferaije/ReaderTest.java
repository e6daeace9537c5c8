/*
 * Tests the AfyreJourd chapter reader and supplies helpers that ListenTest reuses. reader builds
 * the intent with the Book, Chap, ChapQuant and BookName extras. open starts the reader through
 * Robolectric, records its controller in the static OPENED list, and polls with waitFor until the
 * verse cursor has loaded. closeOpened, run after every test here and in ListenTest, destroys
 * whatever is still alive. Navigation is checked by assertOpens, which consumes the next started
 * intent and reads the "last"+book preference. Rows are read as fresh adapter views, whatever the
 * list has laid out.
 */
package louis.second.anglesferaije;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adapters.VerseCursorAdapter;
import louis.second.R;
import louis.second.enceinttromper.BibleStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The reader of one chapter, opened with the extras the chapter grid sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	/**
	 * Static so ListenTest's teardown can reach the readers opened through open; it is cleared
	 * after each test.
	 */
	private static final List<ActivityController<AfyreJourd>> OPENED = new ArrayList<>();
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
		// bookTotal is 66 in every test, matching Revelation as book 66, where
		// bookEndsAndDailyEntry expects next to start nothing.
		prefs.edit().putInt("bookTotal", 66).apply();
	}

	@After
	public void tearDown() {
		closeOpened();
	}

	/** Destroys the readers a test opened, so none outlives it (and none is recreated by a later night-mode switch). */
	static void closeOpened() {
		for (ActivityController<AfyreJourd> controller : OPENED)
			if (!controller.get().isDestroyed()) controller.close();
		OPENED.clear();
	}

	/** The intent the chapter grid sends for a chapter. */
	static Intent reader(int book, int chapter, int count, String name) {
		return new Intent(RuntimeEnvironment.getApplication(), AfyreJourd.class).putExtra("Book", book)
				.putExtra("Chap", chapter).putExtra("ChapQuant", count).putExtra("BookName", name);
	}

	/** Starts the reader and waits (at most 5 s) until its verses are loaded. */
	static ActivityController<AfyreJourd> open(Intent intent) throws InterruptedException {
		ActivityController<AfyreJourd> controller = Robolectric.buildActivity(AfyreJourd.class, intent).setup();
		// Registered before the wait, so a reader whose verses never load is still destroyed in
		// teardown.
		OPENED.add(controller);
		ListView list = controller.get().findViewById(android.R.id.list);
		// Verses load off the main thread, and the adapter has no cursor until they arrive.
		waitFor(() -> ((CursorAdapter) list.getAdapter()).getCursor() != null);
		return controller;
	}

	/** Lets the main looper and the loader threads run until done holds, at most 5 s. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 100 tries of 50 ms give the 5 s limit. On timeout it returns quietly and leaves the
		// failure to the caller's assertions.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			// Sleeping gives the loader threads time; idling then delivers what they posted to the
			// main looper.
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
	}

	/** The row of a verse position as the list draws it. */
	static VerseCursorAdapter.ViewHolder row(ListView list, int position) {
		// A null convertView makes the adapter build and bind a new row, so any position can be
		// read even when it is off screen.
		return (VerseCursorAdapter.ViewHolder) list.getAdapter().getView(position, null, list).getTag();
	}

	/** A horizontal fling over the list from x1 to x2. */
	private static void fling(View view, float x1, float x2) {
		// All three events share one down time, and their event times step by 20 ms, so the
		// gesture lasts 40 ms.
		long t = SystemClock.uptimeMillis();
		float[] xs = {x1, (x1 + x2) / 2, x2};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			// y stays at 300 and metaState at 0; only x moves, from x1 through the midpoint to x2,
			// for example 600, 350 and 100.
			MotionEvent e = MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], 300, 0);
			view.dispatchTouchEvent(e);
			// Events from obtain come from a pool and are handed back once dispatched.
			e.recycle();
		}
	}

	/** The next screen started is the reader at that book and chapter, and the chapter is remembered for the book. */
	private void assertOpens(AfyreJourd activity, int book, int chapter, int count, String name) {
		// getNextStartedActivity removes the intent from the queue, so successive calls check
		// navigations in order.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AfyreJourd.class.getName(), next.getComponent().getClassName());
		assertEquals(book, next.getIntExtra("Book", 0));
		assertEquals(chapter, next.getIntExtra("Chap", 0));
		assertEquals(count, next.getIntExtra("ChapQuant", 0));
		assertEquals(name, next.getStringExtra("BookName"));
		// The chapter is stored as a string under "last" plus the book name, for example
		// "lastJohn" set to "4".
		assertEquals(String.valueOf(chapter), prefs.getString("last" + name, null));
	}

	/** Verses with footnote, commentary and references; previous/next by the buttons and by swipes. */
	@Test
	public void showsChapterAndMovesByButtonsAndSwipes() throws Exception {
		AfyreJourd activity = open(reader(43, 3, 21, "John")).get();
		ListView list = activity.findViewById(android.R.id.list);
		// John 3 has 36 verses, one row each. A row's position is its verse minus one, so position
		// 2 is verse 3 and position 15 is verse 16.
		assertEquals(36, list.getAdapter().getCount());
		assertEquals("John 3", ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());
		VerseCursorAdapter.ViewHolder v3 = row(list, 2), v16 = row(list, 15);
		assertEquals("3", v3.numberView.getText().toString());
		assertTrue(v3.verseView.getText().toString().startsWith("Jesus answered"));
		assertEquals("Or, from above.", v3.footnoteView.getText().toString());
		assertEquals(View.VISIBLE, v16.commentView.getVisibility());
		assertTrue(v16.commentView.getText().toString().startsWith("For God so loved the world: "));
		// Verse 16 has cross-references but no note of the user's: no note line.
		assertEquals(View.GONE, v16.noteView.getVisibility());
		assertEquals(View.GONE, v3.commentView.getVisibility());

		activity.findViewById(R.id.next).performClick();
		assertOpens(activity, 43, 4, 21, "John");
		// The reader stays on chapter 3, so previous gives 2 even though next just gave 4.
		activity.findViewById(R.id.prev).performClick();
		assertOpens(activity, 43, 2, 21, "John");
		// A right-to-left fling goes to the next chapter, 4, and the opposite fling goes to the
		// previous one, 2.
		fling(list, 600, 100);
		assertOpens(activity, 43, 4, 21, "John");
		fling(list, 100, 600);
		assertOpens(activity, 43, 2, 21, "John");
	}

	/** Comments and numbers toggles, the notes toggle refused while there are no notes, search in the chapter. */
	@Test
	public void togglesAndSearch() throws Exception {
		AfyreJourd activity = open(reader(43, 3, 21, "John")).get();
		ListView list = activity.findViewById(android.R.id.list);

		activity.findViewById(R.id.comments).performClick();
		// Each toggle makes the list reload; the wait lets the reload finish before any row is
		// read.
		waitFor(() -> list.getAdapter().getCount() > 0);
		// getBoolean defaults to true here, so reading false proves the toggle wrote the setting.
		assertFalse(prefs.getBoolean("showComments", true));
		assertEquals(View.GONE, row(list, 15).commentView.getVisibility());
		activity.findViewById(R.id.numbers).performClick();
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertFalse(prefs.getBoolean("showNumbers", true));
		// Numbers are made invisible rather than gone, so the row keeps their space.
		assertEquals(View.INVISIBLE, row(list, 0).numberView.getVisibility());
		activity.findViewById(R.id.notes).performClick();
		// With no notes stored, the notes toggle changes nothing, not even the stored setting.
		assertFalse(prefs.contains("showNotes"));
		// A note on any verse, even one outside this chapter, is enough for the toggle to work.
		new BibleStore(activity).saveNote(1, "x");
		activity.findViewById(R.id.notes).performClick();
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertFalse(prefs.getBoolean("showNotes", true));
		assertEquals(View.GONE, row(list, 15).noteView.getVisibility());

		activity.findViewById(R.id.pcompassCharne).performClick();
		shadowOf(getMainLooper()).idle();
		SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
		search.setQuery("loved", false);
		// "loved" matches verses 16 and 19, which then sit at positions 0 and 1.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("16", row(list, 0).numberView.getText().toString());
		assertEquals("19", row(list, 1).numberView.getText().toString());
		// A one-letter query brings back the whole chapter of 36 rows.
		search.setQuery("l", false);
		waitFor(() -> list.getAdapter().getCount() == 36);
		assertEquals(36, list.getAdapter().getCount());
	}

	/** The font-size sheet stores the size and reopens the verse; the chapter sheet opens a chapter. */
	@Test
	public void fontAndChapterSheets() throws Exception {
		AfyreJourd activity = open(reader(43, 3, 21, "John")).get();
		activity.findViewById(R.id.text).performClick();
		GridView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.views_sheet_grid);
		// The size sheet opens with position 2 checked.
		assertEquals(2, sizes.getCheckedItemPosition());
		// Clicking position 4 stores size 4 and restarts the reader on the same chapter with
		// FLAG_ACTIVITY_CLEAR_TOP.
		sizes.performItemClick(null, 4, 4);
		assertEquals(4, prefs.getInt("fontSize", 0));
		Intent again = shadowOf(activity).getNextStartedActivity();
		assertEquals(3, again.getIntExtra("Chap", 0));
		assertEquals(43, again.getIntExtra("Book", 0));
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// Tapping the title in the action bar opens the chapter sheet, which has one cell per
		// chapter, 21 for John.
		activity.getSupportActionBar().getCustomView().performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		GridView chapters = sheet.findViewById(R.id.views_sheet_grid);
		assertEquals(21, chapters.getAdapter().getCount());
		// Positions start at 0, so position 4 is chapter 5.
		chapters.performItemClick(null, 4, 4);
		assertOpens(activity, 43, 5, 21, "John");
		assertFalse(sheet.isShowing());
	}

	/** Chapter 1 goes back to the last chapter of the previous book, the last chapter on to the next book, not past the ends; the daily entry. */
	@Test
	public void bookEndsAndDailyEntry() throws Exception {
		// prev on chapter 1 crosses into the previous book at its last chapter: Luke 24 of 24.
		AfyreJourd activity = open(reader(43, 1, 21, "John")).get();
		activity.findViewById(R.id.prev).performClick();
		assertOpens(activity, 42, 24, 24, "Luke");
		activity = open(reader(43, 21, 21, "John")).get();
		activity.findViewById(R.id.next).performClick();
		assertOpens(activity, 44, 1, 28, "Acts");
		// At Revelation 22 the next button starts no screen at all, and neither does prev at
		// Genesis 1.
		activity = open(reader(66, 22, 22, "Revelation")).get();
		activity.findViewById(R.id.next).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity = open(reader(1, 1, 50, "Genesis")).get();
		activity.findViewById(R.id.prev).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Daily with Ver 3 opens Psalm 23 as the daily entry, which records both the chapter and
		// the book as last read.
		activity = open(reader(19, 23, 150, "Psalms").putExtra("Daily", 1).putExtra("Ver", 3)).get();
		assertEquals("23", prefs.getString("lastPsalms", null));
		assertEquals(19, prefs.getInt("lastBook", 0));
		ListView list = activity.findViewById(android.R.id.list);
		int highlight = activity.getResources().getColor(R.color.bchangeeAntique);
		// Verse 3 sits at position 2, and its row gets the bchangeeAntique colour as its
		// background.
		assertEquals(highlight, ((ColorDrawable) list.getAdapter().getView(2, null, list).getBackground()).getColor());
		activity.findViewById(R.id.next).performClick();
		assertOpens(activity, 19, 24, 150, "Psalms");
		// Moving on from the daily entry also finishes that reader.
		assertTrue(activity.isFinishing());
	}

	/** The first view of the given class under v, or null. */
	static <T> T find(View v, Class<T> type) {
		// Depth-first in child order, checking the view itself before its children, so the first
		// match in that order is returned.
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}
}
