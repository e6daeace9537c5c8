package sheets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import louis.second.R;
import louis.second.enceinttromper.AppUtils;

/**
 * Bottom sheet with the chapters of a book; a picked chapter opens in the reader.
 */
public class ChapterSheet {

	public static final ChapterSheet instance = new ChapterSheet();

	private BottomSheetDialog dialog;

	/** Shows the chapters 1..chapterCount of the book. */
	public void show(final Context context, final int bookId, final int chapterCount, final String bookName) {
		hide();
		View view = LayoutInflater.from(context).inflate(R.layout.views_sheet, null);
		((TextView) view.findViewById(R.id.views_sheet_title)).setText(bookName);
		Integer[] chapters = new Integer[chapterCount];
		for (int i = 0; i < chapterCount; i++) chapters[i] = i + 1;
		GridView grid = view.findViewById(R.id.views_sheet_grid);
		grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_activated_1, chapters));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int chapter = position + 1;
				context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit()
						.putString("last" + bookName, String.valueOf(chapter)).apply();
				hide();
				AppUtils.INSTANCE.openReader(context, bookName, chapter, bookId, 0, chapterCount, 0);
			}
		});
		dialog = new BottomSheetDialog(context);
		dialog.setContentView(view);
		dialog.show();
	}

	/** Closes the sheet if it is open. */
	public void hide() {
		if (dialog != null) dialog.dismiss();
		dialog = null;
	}
}
