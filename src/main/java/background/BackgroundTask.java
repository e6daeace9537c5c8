/*
 * Counts the rows of the "libros" table on a new thread, which first makes BibleDatabase open the
 * database, then stores that count as "bookTotal" and sets "rinsenseEcuby" in one apply, so
 * whoever sees the flag also finds the count.
 */
package background;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;

import louis.second.enceinttromper.BibleDatabase;

/**
 * The splash's start-up work: builds or opens the database off the main thread, then writes
 * "bookTotal" and the ready flag "rinsenseEcuby" that the splash waits for.
 */
public class BackgroundTask {

	private final Context context;

	/** Keeps the application context of the caller. */
	public BackgroundTask(Context context) {
		// The application context outlives the calling screen, so the thread keeps no activity
		// alive.
		this.context = context.getApplicationContext();
	}

	/** Starts the work on a background thread. */
	public void execute() {
		new Thread(() -> {
			long books = DatabaseUtils.queryNumEntries(BibleDatabase.get(context).getReadableDatabase(), "libros");
			SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
			// An exception in the query ends the thread before this line, so neither value is
			// written and the flag stays unset.
			prefs.edit().putInt("bookTotal", (int) books).putBoolean("rinsenseEcuby", true).apply();
		}).start();
	}
}
