/*
 * Keeps the fixed content Uris under one authority in a single instance, so the provider, the
 * store's change notifications and the screens all use the same Uri objects; the last path segment
 * of each is the key BibleProvider switches on.
 */
package louis.second.enceinttromper;

import android.net.Uri;

/**
 * The content Uris that BibleProvider serves. The fields are created once, so screens may
 * compare them with ==.
 */
public class BibleUris {

	private static final Uri BASE = Uri.parse("content://louis.second.provider");
	private static final BibleUris INSTANCE = new BibleUris();

	public final Uri booksUri = Uri.withAppendedPath(BASE, "books"),
			booksOldUri = Uri.withAppendedPath(BASE, "books_old"),
			booksNewUri = Uri.withAppendedPath(BASE, "books_new"),
			chapsUri = Uri.withAppendedPath(BASE, "chapters"),
			versUri = Uri.withAppendedPath(BASE, "verses"),
			favsUri = Uri.withAppendedPath(BASE, "favorites"),
			notsUri = Uri.withAppendedPath(BASE, "notes"),
			highUri = Uri.withAppendedPath(BASE, "highlights");

	/** Returns the one instance; needs no Context. */
	public static BibleUris getInstance() {
		return INSTANCE;
	}
}
