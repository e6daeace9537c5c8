/*
 * Keeps at most one open book dialog in the shared INSTANCE: each showBookInfo first dismisses the
 * previous one, then reads the name and chapter count from a new BibleStore and shows them.
 */
package bookinfo;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import louis.second.R;
import louis.second.enceinttromper.BibleStore;

/**
 * Dialog with a book's name and its number of chapters.
 */
public class BookInfoHelper {

	public static final BookInfoHelper INSTANCE = new BookInfoHelper();

	private AlertDialog dialog;

	/** Shows the info of the book from the data store. */
	public void showBookInfo(Context context, Integer bookId) {
		release();
		BibleStore store = new BibleStore(context);
		dialog = new AlertDialog.Builder(context)
				.setTitle(store.getBookName(bookId))
				.setMessage(context.getString(R.string.views_book_chapters, store.getChapterCount(bookId)))
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/** Closes the dialog if it is open. */
	public void release() {
		// The field is cleared as well, so a second call does nothing.
		if (dialog != null) dialog.dismiss();
		dialog = null;
	}
}
