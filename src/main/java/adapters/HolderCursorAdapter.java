/*
 * Inflates rows through SimpleCursorAdapter and tags each new row with a ViewHolder, so later code
 * reaches the first bound view through the tag without another lookup; binding values stays with
 * SimpleCursorAdapter.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Cursor adapter whose rows carry a {@link ViewHolder} tag holding the view of the first bound column.
 */
public class HolderCursorAdapter extends SimpleCursorAdapter {

	/** The views of one row. */
	public static class ViewHolder {
		public TextView textView;
	}

	/** Same arguments as SimpleCursorAdapter. */
	public HolderCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	/** Inflates the row and tags it with its holder. */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View row = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder();
		// mTo holds the view ids in the order of the from columns, so index 0 is the view of the
		// first bound column; an empty to array throws here.
		holder.textView = row.findViewById(mTo[0]);
		row.setTag(holder);
		return row;
	}
}
