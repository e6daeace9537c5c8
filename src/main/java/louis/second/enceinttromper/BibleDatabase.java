/*
 * Builds and hands out the one SQLite helper for the app; the first getWritableDatabase call on it
 * runs onCreate, which fills the empty database by executing the bundled SQL script one statement
 * at a time.
 */
package louis.second.enceinttromper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's SQLite database, built on first use from assets/bible.sql. One instance is shared
 * by the store and the provider.
 */
public class BibleDatabase extends SQLiteOpenHelper {

	/**
	 * Set lazily by get and tied to the application context, so no activity is held by the static
	 * field.
	 */
	private static BibleDatabase instance;
	private final Context context;

	private BibleDatabase(Context context) {
		super(context, "bible.db", null, 1);
		this.context = context;
	}

	/** Returns the shared helper, made on the application context. */
	public static synchronized BibleDatabase get(Context context) {
		if (instance == null)
			instance = new BibleDatabase(context.getApplicationContext());
		return instance;
	}

	/** Runs each statement of bible.sql (statements end with a ';' at the end of a line). */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try (InputStream in = context.getAssets().open("bible.sql");
			 Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";\\s*\\n")) {
			while (statements.hasNext()) {
				// The delimiter consumes the ';' together with the line break, so a ';' inside a
				// line, such as in a text value, does not split a statement; trimming drops blank
				// chunks such as the tail after the last statement.
				String statement = statements.next().trim();
				if (!statement.isEmpty())
					db.execSQL(statement);
			}
		} catch (IOException e) {
			// A missing or unreadable asset aborts creation, and the exception leaves
			// getWritableDatabase.
			throw new IllegalStateException("bible.sql", e);
		}
	}

	/** There is only version 1. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
