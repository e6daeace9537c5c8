/*
 * Serves every verse list with one adapter: SimpleCursorAdapter binds the columns, and newView
 * builds a ViewHolder per row so callers can fetch the text, number, chapter, book, comment,
 * reference, footnote and buttons from the row's tag. Views of bound columns are found through the
 * position of their column name in from, the rest by fixed ids, and any view the row layout lacks
 * is left null.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import louis.second.R;

/**
 * Cursor adapter of the verse lists (reader, favourites, notes, highlights). Each row is tagged
 * with a {@link ViewHolder} of its views; views a row layout lacks stay null.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

	/** The views of one row. Names on one line are the same view under the callers' names. */
	public static class ViewHolder {
		public TextView verseText, verseView;
		public TextView verseNumber, numberView;
		public TextView chapterNumber;
		public TextView bookName;
		public TextView noteText, commentView, commentary;
		public TextView noteView, crossReferences, titleText, referenceText;
		public TextView footnoteView;
		public ImageView menuButton, shareButton;
	}

	private final List<String> boundColumns;

	/** Same arguments as SimpleCursorAdapter. */
	public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		// Kept so boundView can map a column name to its position in from, which is also its
		// position in mTo.
		boundColumns = Arrays.asList(from);
	}

	/** Same, for the list screens, which pass their mode (0 favourites, 1 highlights, 2 notes); the row layout decides the views. */
	public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int mode) {
		this(context, layout, c, from, to, flags);
	}

	/** Inflates the row and tags it with its holder. */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View row = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder();
		// The chained assignment makes both names point at the same view, so text set through
		// either changes the same row view.
		holder.verseText = holder.verseView = boundView(row, "texto");
		holder.verseNumber = holder.numberView = boundView(row, "numero");
		holder.chapterNumber = boundView(row, "capitulo");
		// Views with no bound column are found by id; findViewById gives null when the layout
		// lacks them, so callers check for null before use.
		holder.bookName = row.findViewById(R.id.verse_book);
		holder.noteText = holder.commentView = holder.commentary = row.findViewById(R.id.verse_comment);
		holder.noteView = holder.crossReferences = holder.titleText = holder.referenceText = row.findViewById(R.id.verse_reference);
		holder.footnoteView = row.findViewById(R.id.verse_footnote);
		holder.menuButton = row.findViewById(R.id.verse_menu);
		holder.shareButton = row.findViewById(R.id.verse_share);
		row.setTag(holder);
		return row;
	}

	/** The view the column is bound to, or null. */
	private TextView boundView(View row, String column) {
		// A column absent from from gives -1 and so a null view; e.g. a list that binds only
		// "texto" gets null for verseNumber and chapterNumber.
		int i = boundColumns.indexOf(column);
		return i < 0 ? null : row.findViewById(mTo[i]);
	}
}
