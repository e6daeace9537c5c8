/*
 * Builds a bottom sheet from the views_sheet layout, fills its grid with the items and keeps the
 * one open dialog so it can be closed later. Each subclass is used through a single static
 * instance. Opening a sheet therefore first closes the one that instance showed before, and a pick
 * closes the sheet before handing the click on.
 */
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

/**
 * Bottom sheet with a titled grid of choices; a pick closes it and goes to the given listener.
 */
public abstract class GridSheet {

	private BottomSheetDialog dialog;

	/** Shows the items under the title and returns the grid, so the caller can check one. */
	GridView open(Context context, CharSequence title, Object[] items, final AdapterView.OnItemClickListener onPick) {
		// Keeps one dialog per instance; without this, reopening would leave the earlier sheet on
		// screen with no reference left to close it.
		hide();
		View view = LayoutInflater.from(context).inflate(R.layout.views_sheet, null);
		((TextView) view.findViewById(R.id.views_sheet_title)).setText(title);
		GridView grid = view.findViewById(R.id.views_sheet_grid);
		// ArrayAdapter shows each item's toString(), e.g. the Integer 5 as "5".
		grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_activated_1, items));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Closing first matters: if onPick opens another sheet on this same instance, a
				// hide() after it would dismiss the new sheet.
				hide();
				onPick.onItemClick(parent, v, position, id);
			}
		});
		dialog = new BottomSheetDialog(context);
		dialog.setContentView(view);
		dialog.show();
		return grid;
	}

	/** Closes the sheet if it is open. */
	public void hide() {
		if (dialog != null) dialog.dismiss();
		// Cleared so that a second hide() does nothing.
		dialog = null;
	}
}
