/*
 * Edits one verse's note in a dialog. The text is loaded from BibleStore by row id, and Save trims
 * it, stores it and restarts the caller chosen by origin. The single static instance holds the
 * open dialog, so opening the editor again first closes the earlier one.
 */
package sheets;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import louis.second.R;
import louis.second.anglesferaije.AfyreJourd;
import louis.second.anglesferaije.BenjamApproch;
import louis.second.anglesferaije.PoursuiLimite;
import louis.second.anglesferaije.SembrasTemoign;
import louis.second.enceinttromper.BibleStore;

/**
 * Note editor: a dialog that edits the note of one verse and saves it in the data store, then
 * brings the calling screen back with the extra "From" (1 saved, 2 removed).
 */
public class NoteStore {

	public static final NoteStore instance = new NoteStore();

	/** The calling screens, by origin: 0 reader, 1 favourites, 2 notes, 3 highlights. */
	private static final Class<?>[] CALLERS = {AfyreJourd.class, BenjamApproch.class, PoursuiLimite.class, SembrasTemoign.class};

	private AlertDialog dialog;

	/** Opens the editor on the note of the verse row. */
	public void openNoteEditor(final Context context, final int rowId, final int origin) {
		release();
		final BibleStore store = new BibleStore(context);
		final EditText edit = new EditText(context);
		edit.setText(store.getVerseNote(rowId));
		dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.views_note_title)
				.setView(edit)
				.setPositiveButton(R.string.views_note_save, (d, which) -> {
					// Trimming makes whitespace-only input count as empty, so such input reports 2
					// (removed), just like clearing the field.
					String text = edit.getText().toString().trim();
					store.saveNote(rowId, text);
					Intent intent = new Intent(context, CALLERS[origin]);
					intent.putExtra("From", text.isEmpty() ? 2 : 1);
					// With CLEAR_TOP and SINGLE_TOP, the screens above an existing caller instance
					// are closed. That instance then receives the intent through onNewIntent
					// instead of being recreated.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intent);
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/** Closes the editor if it is open. */
	public void release() {
		if (dialog != null) dialog.dismiss();
		dialog = null;
	}
}
