/*
 * Wipes the user's data, then seeds favourites, notes and marks through BibleStore. It opens the
 * BenjamApproch, PoursuiLimite and SembrasTemoign list screens and checks their rows, the reader
 * intent a row tap starts, and what each verse menu item does. Lists load off the main thread, so
 * openList and the checks after each change wait for the adapter count to reach the expected rows
 * plus one header. Verse ids are database ids; 53 is John 3:16, as the chapter and verse in the
 * picture intent show.
 */
package louis.second.anglesferaije;

import static android.os.Looper.getMainLooper;
import static louis.second.anglesferaije.VerseActionsTest.column;
import static louis.second.anglesferaije.VerseActionsTest.find;
import static louis.second.anglesferaije.VerseActionsTest.next;
import static louis.second.anglesferaije.VerseActionsTest.open;
import static louis.second.anglesferaije.VerseActionsTest.pick;
import static louis.second.anglesferaije.VerseActionsTest.saveNote;
import static louis.second.anglesferaije.VerseActionsTest.sharedText;
import static louis.second.anglesferaije.VerseActionsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import adapters.VerseCursorAdapter;
import louis.second.R;
import louis.second.enceinttromper.AppUtils;
import louis.second.enceinttromper.BibleStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Favourites, Notes and Highlights list their verses from the database and open one in
 * the reader; and in these lists, their verse menus act on the verse of the row.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	private BibleStore store;

	/** Clears the user's data and stores it through the data store, as the reader does. */
	@Before
	public void setUp() {
		// Removes what earlier tests stored, so each list holds only the verses seeded in the
		// test.
		VerseActionsTest.clear(RuntimeEnvironment.getApplication());
		store = new BibleStore(RuntimeEnvironment.getApplication());
	}

	/** Each list shows the verses of its kind; a tap on a row opens the reader at that verse. */
	@Test
	public void listsShowTheirVersesAndOpenOneInTheReader() throws Exception {
		// Favourite ids are passed as strings, note and mark verse ids differ in form per call,
		// just as the store methods take them.
		store.toggleFavorite("53");
		store.toggleFavorite("1");
		store.saveNote(33, "Still waters");
		store.setMark("73", 4);

		Activity favourites = openList(BenjamApproch.class, 2);
		assertTrue(texts(row(favourites, 1)).contains("In the beginning God created"));
		assertTrue(texts(row(favourites, 2)).contains("For God so loved the world"));
		// Genesis 1:1 is listed before John 3:16, so row 1 opens the reader at Genesis chapter 1,
		// verse 1, a book of 50 chapters.
		assertReader(favourites, "Genesis", 1, 1, 1, 50);

		Activity notes = openList(PoursuiLimite.class, 1);
		assertTrue(texts(row(notes, 1)).contains("Still waters"));
		assertReader(notes, "Psalms", 19, 23, 2, 150);

		Activity highlights = openList(SembrasTemoign.class, 1);
		assertTrue(texts(row(highlights, 1)).contains("wrath of God abideth"));
		assertReader(highlights, "John", 43, 3, 36, 21);
	}

	/** Verse menus in the lists: favourite out, colour mark, unmark, note removal, share. */
	@Test
	public void listMenusActOnTheVerseOfTheRow() throws Exception {
		store.toggleFavorite("1");
		store.toggleFavorite("53");
		Activity favourites = openList(BenjamApproch.class, 2);
		// Removing the favourite changes the store at once; the list reloads afterwards, hence the
		// wait below.
		pick(row(favourites, 1), R.id.fav);
		assertFalse(store.isFavorite("1"));
		// Two entries: the header plus the one favourite left.
		waitUntil(() -> list(favourites).getAdapter().getCount() == 2);
		// John 3:16 is now the first row: mark it from the colour sheet, share it as a picture.
		pick(row(favourites, 1), R.id.mark);
		ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
		shadowOf(getMainLooper()).idle();
		// The blue button stores the index of SoftBlue in the mark column of verse 53.
		assertEquals(String.valueOf(AppUtils.INSTANCE.getMarkIndex("SoftBlue")), column(favourites, 53, "mark"));
		pick(row(favourites, 1), R.id.share_as_img);
		Intent picture = next(favourites);
		assertEquals(TellesBreche.class.getName(), picture.getComponent().getClassName());
		assertEquals(3, picture.getIntExtra("c_number", 0));
		assertEquals(16, picture.getIntExtra("v_number", 0));

		Activity highlights = openList(SembrasTemoign.class, 1);
		pick(row(highlights, 1), R.id.mark);
		// On an already marked verse the mark item clears the mark to "0" without opening the
		// colour sheet.
		assertEquals("0", column(highlights, 53, "mark"));
		// Only the header remains once the list reloads.
		waitUntil(() -> list(highlights).getAdapter().getCount() == 1);

		store.saveNote(53, "Love");
		Activity notes = openList(PoursuiLimite.class, 1);
		pick(row(notes, 1), R.id.share);
		Intent chooser = shadowOf(notes).peekNextStartedActivity();
		// The chooser carries the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(notes.getString(R.string.gtombesCraindr), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(sharedText(notes).contains("John 3:16"));
		pick(row(notes, 1), R.id.note);
		EditText edit = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
		assertEquals("Love", edit.getText().toString());
		// Saving empty text deletes the note rather than storing an empty one.
		saveNote("");
		assertNull(store.getVerseNote(53));
		// The Notes screen then starts itself again with From set to 2.
		Intent back = next(notes);
		assertEquals(PoursuiLimite.class.getName(), back.getComponent().getClassName());
		assertEquals(2, back.getIntExtra("From", 0));
	}

	/** A Notes row view reused for a verse without a cross-reference drops the reference it showed. */
	@Test
	public void reusedNoteRowDropsTheOldReference() throws Exception {
		store.saveNote(53, "Love");
		store.saveNote(33, "Still waters");
		Activity notes = openList(PoursuiLimite.class, 2);
		// The test does not rely on row order. It picks whichever of positions 1 and 2 shows a
		// cross-reference; only one of the two noted verses has one.
		int withReference = reference(row(notes, 1)).isEmpty() ? 2 : 1;
		View reused = row(notes, withReference);
		assertFalse(reference(reused).isEmpty());
		// 3 minus withReference is the other row (1 gives 2, 2 gives 1). Binding that verse into
		// the reused view must clear the reference text.
		list(notes).getAdapter().getView(3 - withReference, reused, list(notes));
		assertEquals("", reference(reused));
	}

	/** The cross-reference text of a list row. */
	private static String reference(View row) {
		return ((VerseCursorAdapter.ViewHolder) row.getTag()).referenceText.getText().toString();
	}

	/** Starts a list as the menus start it and waits for its rows (the header is one more). */
	private static Activity openList(Class<? extends Activity> screen, int rows) throws InterruptedException {
		Activity activity = open(screen, new Intent(RuntimeEnvironment.getApplication(), screen), R.id.twobtsDallegr);
		// Polls until the count includes the header, so a list that is still loading is never
		// read.
		waitUntil(() -> list(activity).getAdapter().getCount() == rows + 1);
		return activity;
	}

	private static ListView list(Activity activity) {
		return activity.findViewById(R.id.twobtsDallegr);
	}

	/** The row view at a list position (0 is the header). */
	private static View row(Activity activity, int position) {
		// getChildAt counts only laid-out children, so it matches the adapter position only while
		// the list sits at its top.
		return list(activity).getChildAt(position);
	}

	/** Taps the first row and checks the reader it opens. */
	private static void assertReader(Activity list, String book, int bookId, int chapter, int verse, int chapters) {
		// Row 1 is the first verse row, just below the header.
		row(list, 1).performClick();
		Intent reader = next(list);
		assertEquals(AfyreJourd.class.getName(), reader.getComponent().getClassName());
		assertEquals(book, reader.getStringExtra("BookName"));
		assertEquals(bookId, reader.getIntExtra("Book", 0));
		assertEquals(chapter, reader.getIntExtra("Chap", 0));
		assertEquals(verse, reader.getIntExtra("Ver", 0));
		assertEquals(chapters, reader.getIntExtra("ChapQuant", 0));
	}

	/** The texts of the TextViews under v, joined. */
	private static String texts(View v) {
		// A TextView ends the recursion with its text and a newline. Any other view that is not a
		// group yields an empty string, because the loop condition fails at once.
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder all = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			all.append(texts(((ViewGroup) v).getChildAt(i)));
		return all.toString();
	}
}
