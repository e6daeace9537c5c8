/*
 * Offers ten text sizes, from 100% to 190%, in the grid sheet, with the stored one checked. A pick
 * stores its grid position under "fontSize". It then restarts AfyreJourd with the book, chapter,
 * chapter count, verse and daily mode it was given, so the text comes back at the same place in
 * the new size.
 */
package sheets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import louis.second.R;
import louis.second.anglesferaije.AfyreJourd;

/**
 * Bottom sheet to pick the text size. The choice n is stored as "fontSize" (the screens scale
 * their text by 1.n) and the reader reopens on the same verse.
 */
public class FontSheet extends GridSheet {

	public static final FontSheet instance = new FontSheet();

	private static final int SIZES = 10;

	/** Shows the sizes with the stored one checked. */
	public void show(final Context context, final int verseNumber, final int bookId, final int chapterNumber,
			final int chapterCount, final String bookName, final int dailyMode) {
		String[] labels = new String[SIZES];
		// Label i is 100 + 10·i percent, so position 0 reads "100%" and position 9 reads "190%".
		// The stored value is the position, not the percentage.
		for (int i = 0; i < SIZES; i++) labels[i] = (100 + 10 * i) + "%";
		final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
		GridView grid = open(context, context.getText(R.string.views_font_title), labels, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// apply() writes to disk in the background but updates the in-memory preferences
				// at once, so the restarted screen already reads the new size.
				prefs.edit().putInt("fontSize", position).apply();
				Intent intent = new Intent(context, AfyreJourd.class);
				intent.putExtra("Book", bookId);
				intent.putExtra("Chap", chapterNumber);
				intent.putExtra("ChapQuant", chapterCount);
				intent.putExtra("BookName", bookName);
				intent.putExtra("Ver", verseNumber);
				intent.putExtra("Daily", dailyMode);
				// Closes the open reader so the new one replaces it with the new scale.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});
		// Checks the grid row for the stored position. Before any pick, the default comes from a
		// string resource parsed as an int, which throws NumberFormatException if it is not a
		// number.
		grid.setItemChecked(prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.sschobaiElevere))), true);
	}
}
