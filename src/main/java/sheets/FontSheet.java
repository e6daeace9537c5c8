package sheets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import louis.second.R;
import louis.second.anglesferaije.AfyreJourd;

/**
 * Bottom sheet to pick the text size. The choice n is stored as "fontSize" (the screens scale
 * their text by 1.n) and the reader reopens on the same verse.
 */
public class FontSheet {

	public static final FontSheet instance = new FontSheet();

	private static final int SIZES = 10;

	private BottomSheetDialog dialog;

	/** Shows the sizes with the stored one checked. */
	public void show(final Context context, final int verseNumber, final int bookId, final int chapterNumber,
			final int chapterCount, final String bookName, final int dailyMode) {
		hide();
		View view = LayoutInflater.from(context).inflate(R.layout.views_sheet, null);
		((TextView) view.findViewById(R.id.views_sheet_title)).setText(R.string.views_font_title);
		String[] labels = new String[SIZES];
		for (int i = 0; i < SIZES; i++) labels[i] = (100 + 10 * i) + "%";
		GridView grid = view.findViewById(R.id.views_sheet_grid);
		grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_activated_1, labels));
		final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
		grid.setItemChecked(prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.sschobaiElevere))), true);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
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
				hide();
				context.startActivity(intent);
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
