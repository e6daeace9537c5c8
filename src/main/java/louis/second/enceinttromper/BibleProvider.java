/*
 * Answers content queries by mapping the Uri's last path segment to SQL run through a new
 * BibleStore, and registers each cursor on the requested Uri so BibleStore's notifyChange calls
 * after a write make the loaders reload. Unknown segments yield null, and insert, delete and
 * update change nothing.
 */
package louis.second.enceinttromper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import louis.second.R;

/**
 * Serves the content Uris of BibleUris (authority louis.second.provider) from BibleDatabase.
 * Read only: the screens write through BibleStore.
 */
public class BibleProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		// Nothing is opened here; the database is built on the first query.
		return true;
	}

	/**
	 * The screens pass their values in fixed slots: the chapter list gets the book id in
	 * sortOrder, the verse list the chapter in selection and the book id in sortOrder.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		BibleStore store = new BibleStore(getContext());
		// The last old-testament book id, the same boundary the home tabs use.
		String lastOld = getContext().getString(R.string.bpeninnaTromp);
		Cursor cursor;
		switch (uri.getLastPathSegment()) {
			case "books":
				cursor = store.query("SELECT _id, nombre FROM libros ORDER BY _id");
				break;
			case "books_old":
				cursor = store.query("SELECT _id, nombre FROM libros WHERE _id <= ? ORDER BY _id", lastOld);
				break;
			case "books_new":
				cursor = store.query("SELECT _id, nombre FROM libros WHERE _id > ? ORDER BY _id", lastOld);
				break;
			case "chapters":
				// A recursive CTE turns the book's capitulos count into one row per chapter; for
				// example, capitulos 3 yields n = 1, 2, 3, each as both _id and capitulo. A book
				// id with no row yields no rows.
				cursor = store.query("WITH RECURSIVE c(n, last) AS (SELECT 1, capitulos FROM libros WHERE _id = ?"
						+ " UNION ALL SELECT n + 1, last FROM c WHERE n < last) SELECT n AS _id, n AS capitulo FROM c", sortOrder);
				break;
			case "verses":
				// sortOrder carries the book id and selection the chapter; a null or non-numeric
				// value throws NumberFormatException.
				cursor = store.getChapterVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
				break;
			case "favorites":
				cursor = store.query(BibleStore.VERSES + " WHERE fav = 1 ORDER BY libro, capitulo, numero");
				break;
			case "notes":
				cursor = store.getNotesCursor();
				break;
			case "highlights":
				cursor = store.query(BibleStore.VERSES + " WHERE mark <> 0 ORDER BY libro, capitulo, numero");
				break;
			default:
				return null;
		}
		// Every returned cursor needs this; without it the list would not refresh after a mark,
		// favourite or note changes.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
