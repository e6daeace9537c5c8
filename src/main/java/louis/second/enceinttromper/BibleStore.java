/*
 * Wraps the shared database for reads and for the user's per-verse edits. Every read goes through
 * query, which binds its arguments as strings in ? slots, and text reduces a query to its first
 * value. Every write goes through update, which changes one versiculos row by _id. It then
 * notifies the verse, favourites, notes and highlights Uris that the provider registers its
 * cursors on. Callers own and must close the cursors returned to them.
 */
package louis.second.enceinttromper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The data store of the screens: books, verses and the user's marks, favourites and notes,
 * read from and written to BibleDatabase. Writes notify the provider's verse and list Uris.
 */
public class BibleStore {

	/** The verse columns every verse cursor carries. */
	static final String VERSES = "SELECT _id, libro, capitulo, numero, texto, mark, bis, notas, date FROM versiculos";

	/**
	 * Any context will do; BibleDatabase.get switches to the application context itself.
	 */
	private final Context context;

	/** A store on the app's database; the database is opened on first use. */
	public BibleStore(Context context) {
		this.context = context;
	}

	/** The shared database, built from bible.sql the first time. */
	private SQLiteDatabase db() {
		return BibleDatabase.get(context).getWritableDatabase();
	}

	/** Runs a query with its values as ? parameters. */
	Cursor query(String sql, Object... args) {
		// Each argument becomes text through String.valueOf, so the int 3 binds as "3", and a null
		// argument binds as the text "null" rather than SQL NULL.
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++)
			values[i] = String.valueOf(args[i]);
		return db().rawQuery(sql, values);
	}

	/** First column of the first row as text, or null when there is none. */
	private String text(String sql, Object... args) {
		try (Cursor c = query(sql, args)) {
			// The try block closes the cursor; null comes back both when no row matches and when
			// the value is NULL.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** Tells the loaders of verses and of the three lists to reload. */
	private void changed() {
		BibleUris uris = BibleUris.getInstance();
		// Notifies even when no row was changed.
		for (Uri uri : new Uri[]{uris.versUri, uris.favsUri, uris.notsUri, uris.highUri})
			context.getContentResolver().notifyChange(uri, null);
	}

	/** Writes values into one verse row; true if the row exists. */
	private boolean update(String rowId, ContentValues values) {
		// A rowId with no row affects 0 rows and gives false, but the listeners are still
		// notified.
		boolean stored = db().update("versiculos", values, "_id = ?", new String[]{rowId}) > 0;
		changed();
		return stored;
	}

	/** Sets the colour mark (1-10) of a verse row, 0 clears it; true if the row was stored. */
	public boolean setMark(String rowId, int markId) {
		ContentValues values = new ContentValues();
		values.put("mark", markId);
		return update(rowId, values);
	}


	/** Adds the verse row to the favourites or takes it out; true if it is now a favourite. */
	public boolean toggleFavorite(String rowId) {
		// A missing row reads as not a favourite, so the write is tried with 1, affects nothing,
		// and the method returns false.
		boolean favorite = !isFavorite(rowId);
		ContentValues values = new ContentValues();
		values.put("fav", favorite ? 1 : 0);
		// False covers both outcomes: the verse was taken out, or no row was written.
		return update(rowId, values) && favorite;
	}

	/** True if the verse row is a favourite. */
	public boolean isFavorite(String rowId) {
		// fav is compared as text, so only a stored 1 counts; NULL, 0 or a missing row give false.
		return "1".equals(text("SELECT fav FROM versiculos WHERE _id = ?", rowId));
	}

	/** Stores the user's note of a verse row with the current date; an empty text removes it. */
	public void saveNote(int rowId, String text) {
		ContentValues values = new ContentValues();
		// Whitespace-only text counts as empty, so notas and date both become NULL, which also
		// drops the verse from getNotesCursor.
		boolean empty = text == null || text.trim().isEmpty();
		values.put("notas", empty ? null : text);
		// The timestamp comes from a separate SQLite query in local time, in the form "YYYY-MM-DD
		// HH:MM:SS", and is taken before the update runs.
		values.put("date", empty ? null : text("SELECT datetime('now', 'localtime')"));
		update(String.valueOf(rowId), values);
	}

	/** The user's note of a verse row, or null. */
	public String getVerseNote(int rowId) {
		return text("SELECT notas FROM versiculos WHERE _id = ?", rowId);
	}

	/** The verse rows that have a note. */
	public Cursor getNotesCursor() {
		return query(VERSES + " WHERE notas IS NOT NULL ORDER BY libro, capitulo, numero");
	}

	/** Book ids are the books' numbers in the Bible (1-66), so the number is the id. */
	public int getBookNumber(int bookId) {
		return bookId;
	}

	/** The name of a book, or null. */
	public String getBookName(int bookId) {
		return text("SELECT nombre FROM libros WHERE _id = ?", bookId);
	}

	/** The number of chapters of a book, 0 if unknown. */
	public int getChapterCount(int bookId) {
		String count = text("SELECT capitulos FROM libros WHERE _id = ?", bookId);
		// A missing book row or a NULL capitulos both give 0.
		return count == null ? 0 : Integer.parseInt(count);
	}

	/** The verses of one chapter. */
	public Cursor getChapterVerses(int bookId, int chapter) {
		return query(VERSES + " WHERE libro = ? AND capitulo = ? ORDER BY numero", bookId, chapter);
	}

	/** The verses of one chapter whose text contains the given words. */
	public Cursor searchVerses(int bookId, int chapter, String words) {
		// The words are not escaped, so '%' or '_' in them act as LIKE wildcards; for example,
		// "a_b" also matches "axb".
		return query(VERSES + " WHERE libro = ? AND capitulo = ? AND texto LIKE ? ORDER BY numero",
				bookId, chapter, "%" + words + "%");
	}

	/** One column of the verse at book, chapter and verse, or null. */
	private String verseColumn(String column, int book, int chapter, int verse) {
		// The column name is concatenated into the SQL, so only the fixed names passed by the
		// getters below belong here.
		return text("SELECT " + column + " FROM versiculos WHERE libro = ? AND capitulo = ? AND numero = ?", book, chapter, verse);
	}

	/** The footnote of a verse, or null. */
	public String getFootnote(int book, int chapter, int verse) {
		return verseColumn("pie", book, chapter, verse);
	}

	/** The commentary (HTML) of a verse, or null. */
	public String getCommentary(int book, int chapter, int verse) {
		return verseColumn("comentario", book, chapter, verse);
	}

	/** The user's own note of a verse, or null. */
	public String getNote(int book, int chapter, int verse) {
		return verseColumn("notas", book, chapter, verse);
	}

	/** The cross-references of a verse separated by '|', or null. */
	public String getCrossReferences(int book, int chapter, int verse) {
		return verseColumn("referencias", book, chapter, verse);
	}

	/** A random verse: [verse number, book id, chapter, book name, text]; empty if none. */
	public ArrayList<String> getVerseInfo() {
		ArrayList<String> info = new ArrayList<>();
		// ORDER BY RANDOM() sorts the whole join on each call, and the inner join means a verse
		// without a matching libros row is never chosen.
		try (Cursor c = query("SELECT v.numero, v.libro, v.capitulo, l.nombre, v.texto FROM versiculos v"
				+ " JOIN libros l ON l._id = v.libro ORDER BY RANDOM() LIMIT 1")) {
			// With no row the list stays empty; otherwise it holds exactly the five selected
			// columns in their SELECT order.
			if (c.moveToFirst())
				for (int i = 0; i < 5; i++)
					info.add(c.getString(i));
		}
		return info;
	}
}
