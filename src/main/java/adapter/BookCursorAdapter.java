/*
 * Adds nothing to SimpleCursorAdapter, which copies each cursor row's from columns into the
 * matching to views; it only nests CursorListener, an interface with no methods.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Cursor adapter of the home screen's book grid: one cell per book, columns bound to views.
 */
public class BookCursorAdapter extends SimpleCursorAdapter {

	/** Listener type of the home screen's cursor field. */
	public interface CursorListener {
	}

	/** Same arguments as SimpleCursorAdapter. */
	public BookCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}
}
