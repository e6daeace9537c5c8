/*
 * Opens ChaptersActivity with the extras Home sends and checks the chapter grid, the reader it
 * starts, the book info dialog and the rate prompt. The open helper builds the screen and records
 * its controller so tearDown can close it. It then polls until the grid's adapter is no longer
 * empty, since a loader fills it off the main thread. Preferences written before opening set the
 * state the screen reads at start, such as "last" plus the book name and the run counters.
 */
package louis.second.activities;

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
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import louis.second.R;
import louis.second.anglesferaije.AfyreJourd;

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
 * The chapter grid of a book, opened with the extras Home sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {

	private final List<ActivityController<ChaptersActivity>> opened = new ArrayList<>();
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
	}

	/** Destroys the screens the test opened, so none outlives it. */
	@After
	public void tearDown() {
		for (ActivityController<ChaptersActivity> controller : opened) controller.close();
	}

	/** Starts the grid of a book and waits until the loader has filled it. */
	private ChaptersActivity open(int book, String name, Integer daily) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChaptersActivity.class)
				.putExtra("Book", book).putExtra("BookName", name);
		// "Daily" is added only when a value is given, so null leaves the extra out entirely.
		if (daily != null) intent.putExtra("Daily", daily);
		ActivityController<ChaptersActivity> controller = Robolectric.buildActivity(ChaptersActivity.class, intent).setup();
		opened.add(controller);
		ChaptersActivity activity = controller.get();
		GridView grid = activity.findViewById(R.id.chapters_grid);
		// Polls at most 100 times at 50 ms. If the grid stays empty, the helper returns anyway and
		// the test's own count check fails.
		for (int i = 0; i < 100 && grid.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		return activity;
	}

	/** The cell of a grid position as the grid draws it. */
	private static TextView cell(GridView grid, int position) {
		return (TextView) grid.getAdapter().getView(position, null, grid);
	}

	/** The last read chapter is marked, a chapter opens the reader and is remembered, the title shows the book info. */
	@Test
	public void gridMarksLastChapterAndOpensReader() throws Exception {
		// Stored as a string under "last" plus the book name, the same form ChapterSheet writes.
		prefs.edit().putString("lastGenesis", "3").apply();
		ChaptersActivity activity = open(1, "Genesis", null);
		GridView grid = activity.findViewById(R.id.chapters_grid);
		assertEquals(50, grid.getAdapter().getCount());
		TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.jfixeeGrand);
		assertEquals("Genesis", title.getText().toString());

		TextView third = cell(grid, 2);
		assertEquals("3", third.getText().toString());
		// The last read chapter, at position 2, is drawn in white and checked, while the other
		// cells keep the chapter_text color.
		assertEquals(ContextCompat.getColor(activity, android.R.color.white), third.getCurrentTextColor());
		assertEquals(2, grid.getCheckedItemPosition());
		assertEquals(ContextCompat.getColor(activity, R.color.chapter_text), cell(grid, 3).getCurrentTextColor());

		// Position 4 with id 5 is chapter 5. The reader gets Chap 5, and "lastGenesis" becomes
		// "5".
		grid.performItemClick(cell(grid, 4), 4, 5);
		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertEquals(AfyreJourd.class.getName(), reader.getComponent().getClassName());
		assertEquals(1, reader.getIntExtra("Book", 0));
		assertEquals(5, reader.getIntExtra("Chap", 0));
		assertEquals(50, reader.getIntExtra("ChapQuant", 0));
		assertEquals("Genesis", reader.getStringExtra("BookName"));
		assertEquals("5", prefs.getString("lastGenesis", null));
		assertFalse(activity.isFinishing());

		// Tapping the title shows a dialog with the book name and its chapter count.
		title.performClick();
		shadowOf(getMainLooper()).idle();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Genesis", ((TextView) info.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
		assertEquals("Chapters: 50", ((TextView) info.findViewById(android.R.id.message)).getText().toString());
	}

	/** The chapter query takes the book id from the sort-order slot; from the daily entry the grid closes when a chapter is picked. */
	@Test
	public void otherBookFromDailyEntryClosesOnPick() throws Exception {
		// Psalms has 150 chapters, so the last cell, at position 149, reads "150".
		ChaptersActivity activity = open(19, "Psalms", 1);
		GridView grid = activity.findViewById(R.id.chapters_grid);
		assertEquals(150, grid.getAdapter().getCount());
		assertEquals("150", cell(grid, 149).getText().toString());
		// No "lastPsalms" is stored in this test, so no cell is checked.
		assertEquals(GridView.INVALID_POSITION, grid.getCheckedItemPosition());

		grid.performItemClick(cell(grid, 22), 22, 23);
		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertEquals(23, reader.getIntExtra("Chap", 0));
		assertEquals(150, reader.getIntExtra("ChapQuant", 0));
		assertTrue(activity.isFinishing());
	}

	/** Started without extras (no book and no header title), the screen opens with an empty grid. */
	@Test
	public void opensWithoutExtras() {
		// Built with no intent at all; the screen must still start, with a grid count of 0.
		ActivityController<ChaptersActivity> controller = Robolectric.buildActivity(ChaptersActivity.class).setup();
		opened.add(controller);
		assertEquals(0, ((GridView) controller.get().findViewById(R.id.chapters_grid)).getCount());
	}

	/** The rate prompt shows on even run counts from 2 until it was answered, never on odd ones. */
	@Test
	public void ratePromptOnEvenRuns() throws Exception {
		// numRun 3 is odd, so no dialog is shown at all.
		prefs.edit().putInt("numRun", 3).apply();
		open(43, "John", null);
		assertNull(ShadowDialog.getLatestDialog());

		prefs.edit().putInt("numRun", 4).apply();
		open(43, "John", null);
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		rate.dismiss();

		// "rateMeCall" = 1 marks the prompt as answered, so even run 4 now shows nothing.
		prefs.edit().putInt("rateMeCall", 1).apply();
		// Clears the recorded dialogs, so the null check below cannot see the one dismissed above.
		ShadowDialog.reset();
		open(43, "John", null);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
