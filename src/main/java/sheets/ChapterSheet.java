/*
 * Lists a book's chapters as numbers in the shared grid sheet. Picking one stores it as the book's
 * last chapter and opens the reader through AppUtils with the book id and the chapter count.
 */
package sheets;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import louis.second.enceinttromper.AppUtils;

/**
 * Bottom sheet with the chapters of a book; a picked chapter opens in the reader.
 */
public class ChapterSheet extends GridSheet {

	public static final ChapterSheet instance = new ChapterSheet();

	/** Shows the chapters 1..chapterCount of the book. */
	public void show(final Context context, final int bookId, final int chapterCount, final String bookName) {
		// Chapter numbers start at 1, so position p holds p + 1. A chapterCount of 0 gives an
		// empty grid, and a negative one throws NegativeArraySizeException.
		Integer[] chapters = new Integer[chapterCount];
		for (int i = 0; i < chapterCount; i++) chapters[i] = i + 1;
		open(context, bookName, chapters, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int chapter = position + 1;
				// The key is the book name, e.g. picking position 4 of Genesis stores
				// "lastGenesis" = "5". This is the string form the chapter grid reads to mark the
				// last chapter.
				context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit()
						.putString("last" + bookName, String.valueOf(chapter)).apply();
				AppUtils.INSTANCE.openReader(context, bookName, chapter, bookId, 0, chapterCount, 0);
			}
		});
	}
}
