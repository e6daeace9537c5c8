/*
 * Checks the Bible data layer from two sides: rows read back through the content resolver with
 * BibleUris' Uris, and writes and look-ups made through BibleStore. Before each test, setUp blanks
 * the user columns, so the list Uris show only what that test wrote. The query helper reads one
 * column as strings, so each assertion compares ids, names and numbers as text.
 */
package louis.second.enceinttromper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data layer the screens rest on: the provider's Uris and argument slots, and the store's
 * marks, favourites, notes and look-ups. Verse rows: Genesis 1 is 1-31, Psalm 23 is 32-37,
 * John 3 is 38-73.
 */
@RunWith(RobolectricTestRunner.class)
public class BibleDataTest {

	private Context context;
	private BibleStore store;
	private final BibleUris uris = BibleUris.getInstance();

	/** The database outlives a test: clear the user's marks, favourites and notes. */
	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// This runs before the store is built, so the store and the provider both start from a
		// table with no marks, favourites, notes or note dates.
		BibleDatabase.get(context).getWritableDatabase()
				.execSQL("UPDATE versiculos SET mark = 0, fav = 0, notas = NULL, date = NULL");
		store = new BibleStore(context);
	}

	/** Queries a Uri through the content resolver with the screens' slots; one column's values. */
	private List<String> query(Uri uri, String selection, String sortOrder, String column) {
		List<String> values = new ArrayList<>();
		try (Cursor c = context.getContentResolver().query(uri, null, selection, null, sortOrder)) {
			while (c.moveToNext())
				values.add(c.getString(c.getColumnIndexOrThrow(column)));
		}
		return values;
	}

	/** Books by testament (split at 39), chapters by the book id in sortOrder, verses by both slots. */
	@Test
	public void providerServesBooksChaptersAndVersesBySlot() {
		assertEquals(66, query(uris.booksUri, null, null, "_id").size());
		List<String> old = query(uris.booksOldUri, null, null, "_id");
		assertEquals(39, old.size());
		// The 39th entry is id 39, so the old list runs in id order up to the split, and the new
		// list then holds 66 - 39 = 27 books.
		assertEquals("39", old.get(38));
		List<String> newer = query(uris.booksNewUri, null, null, "nombre");
		assertEquals(27, newer.size());
		assertEquals("Matthew", newer.get(0));

		// Book 19 goes in the sortOrder slot; its 150 chapters come back in ascending order, so
		// the last one is 150.
		List<String> chapters = query(uris.chapsUri, null, "19", "capitulo");
		assertEquals(150, chapters.size());
		assertEquals("150", chapters.get(149));

		// Chapter in selection, book id in sortOrder.
		List<String> verses = query(uris.versUri, "23", "19", "texto");
		assertEquals(6, verses.size());
		assertEquals("The LORD is my shepherd; I shall not want.", verses.get(0));
		// John is book 43 here: rows 38 to 73 of chapter 3 give 73 - 38 + 1 = 36 verses, numbered
		// from 1.
		assertEquals("1", query(uris.versUri, "3", "43", "numero").get(0));
		assertEquals(36, query(uris.versUri, "3", "43", "numero").size());
	}

	/** Marks, favourites and notes are stored on the verse row and fill the three list Uris. */
	@Test
	public void storeWritesFillTheLists() {
		// setMark returns whether a row changed; row 53 is John 3:16 (38 + 15), and id 9999
		// matches no row.
		assertTrue(store.setMark("53", 3));
		assertFalse("no such row", store.setMark("9999", 3));
		assertTrue(store.toggleFavorite("1"));
		assertTrue(store.isFavorite("1"));
		// Row 33 is Psalm 23:2, the second of rows 32-37.
		store.saveNote(33, "Still waters");
		assertEquals("Still waters", store.getVerseNote(33));

		assertEquals(List.of("53"), query(uris.highUri, null, null, "_id"));
		assertEquals("3", query(uris.highUri, null, null, "mark").get(0));
		assertEquals(List.of("1"), query(uris.favsUri, null, null, "_id"));
		assertEquals(List.of("Still waters"), query(uris.notsUri, null, null, "notas"));
		assertNotNull(query(uris.notsUri, null, null, "date").get(0));

		// Unmark, toggle the favourite out, save an empty note: the lists empty again.
		assertTrue(store.setMark("53", 0));
		assertFalse(store.toggleFavorite("1"));
		assertFalse(store.isFavorite("1"));
		// A note made only of blanks counts as no note: it reads back as null and drops the row
		// from the notes list.
		store.saveNote(33, "  ");
		assertNull(store.getVerseNote(33));
		assertTrue(query(uris.highUri, null, null, "_id").isEmpty());
		assertTrue(query(uris.favsUri, null, null, "_id").isEmpty());
		assertTrue(query(uris.notsUri, null, null, "_id").isEmpty());
	}

	/** Footnote, commentary, cross-references, search in a chapter, book facts and a random verse. */
	@Test
	public void storeLookUps() {
		assertEquals("Heb. pastures of tender grass.", store.getFootnote(19, 23, 2));
		// Verse 1 of Psalm 23 has no footnote, and that gives null rather than an empty string.
		assertNull(store.getFootnote(19, 23, 1));
		assertTrue(store.getCommentary(43, 3, 16).contains("For God so loved the world"));
		assertNull(store.getCommentary(43, 3, 17));
		assertEquals("Romans 5:8|1 John 4:9", store.getCrossReferences(43, 3, 16));

		List<String> found = new ArrayList<>();
		try (Cursor c = store.searchVerses(43, 3, "born again")) {
			while (c.moveToNext())
				found.add(c.getString(c.getColumnIndexOrThrow("numero")));
		}
		// Only verses 3 and 7 of John 3 hold the phrase, and they come back in verse order.
		assertEquals(List.of("3", "7"), found);
		try (Cursor c = store.searchVerses(19, 23, "born again")) {
			assertEquals(0, c.getCount());
		}

		assertEquals("Revelation", store.getBookName(66));
		assertEquals(50, store.getChapterCount(1));
		assertEquals(0, store.getChapterCount(67));

		// [verse number, book id, chapter, book name, text] of one verse of the database.
		ArrayList<String> info = store.getVerseInfo();
		assertEquals(5, info.size());
		assertEquals(store.getBookName(Integer.parseInt(info.get(1))), info.get(3));
		try (Cursor c = store.getChapterVerses(Integer.parseInt(info.get(1)), Integer.parseInt(info.get(2)))) {
			// The cursor position is the verse number minus one, which holds only if the chapter's
			// verses come back in order from 1 with no gaps.
			c.moveToPosition(Integer.parseInt(info.get(0)) - 1);
			assertEquals(info.get(4), c.getString(c.getColumnIndexOrThrow("texto")));
		}
	}
}
