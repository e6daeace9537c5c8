/*
 * Opens the verse picture screen TellesBreche under Robolectric in three ways: with a verse passed
 * as extras, with no extras so it picks a random verse from the store, and over an emptied verse
 * table. It checks the text shown, the background switch, the reader intent built from the verse,
 * and the share intents. Sharing is tested before and after an app that takes images is registered
 * with the package manager. The permission answers are then fed straight to
 * onRequestPermissionsResult to check which app each request code targets.
 */
package louis.second.anglesferaije;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.TextView;

import louis.second.R;
import louis.second.enceinttromper.BibleDatabase;
import louis.second.enceinttromper.BibleStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The verse picture (daily, random, shared verse), its background, sharing and the reader link. */
@RunWith(RobolectricTestRunner.class)
public class VersePictureTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The verse text the shared intent sends; the screen shows it in double quotes.
	 */
	private static final String PSALM = "The LORD is my shepherd; I shall not want.";

	/** A verse as the lists and the reader send it (Psalms 23:1). */
	private Intent shared() {
		// The from value daily is the one the reader link passes on as Daily 1.
		return new Intent(app, TellesBreche.class).putExtra("v_text", PSALM).putExtra("b_name", "Psalms")
				.putExtra("v_number", 1).putExtra("c_number", 23).putExtra("b_id", 19)
				.putExtra("ChapQuant", 150).putExtra("imgBg", 2).putExtra("from", "daily");
	}

	/** Opens the verse picture and lets its posted layout step run. */
	private TellesBreche open(Intent intent) {
		TellesBreche screen = Robolectric.buildActivity(TellesBreche.class, intent).setup().get();
		shadowOf(getMainLooper()).idle();
		return screen;
	}

	/** The text of a TextView of the screen. */
	private static String text(TellesBreche screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The verse text in the database, or null. */
	private String stored(int book, int chapter, int verse) {
		// Scans the chapter's rows for the verse number and returns its text, the try block
		// closing the cursor.
		try (Cursor c = new BibleStore(app).getChapterVerses(book, chapter)) {
			while (c.moveToNext())
				if (c.getInt(c.getColumnIndexOrThrow("numero")) == verse)
					return c.getString(c.getColumnIndexOrThrow("texto"));
		}
		return null;
	}

	/** A shared verse shows on its background; a new background keeps it; a tap opens it in the reader. */
	@Test
	public void sharedVerseShowsAndOpensReader() {
		TellesBreche screen = open(shared());
		// The verse is wrapped in double quotes and the reference built as book name, chapter,
		// colon and verse.
		assertEquals("\"" + PSALM + "\"", text(screen, R.id.ssepulPater));
		assertEquals("Psalms 23:1", text(screen, R.id.cpigeonsQuatri));
		assertEquals(app.getString(R.string.dmepriseGuitthi), text(screen, R.id.lbenjamiSecours));

		Drawable before = screen.findViewById(R.id.ztoujoLapide).getBackground();
		// The background button swaps the drawable, compared by identity, while the reference
		// stays the same.
		screen.findViewById(R.id.lbenjamiSecours).performClick();
		assertNotSame(before, screen.findViewById(R.id.ztoujoLapide).getBackground());
		assertEquals("Psalms 23:1", text(screen, R.id.cpigeonsQuatri));

		// A tap on the verse text opens the reader at that verse, carrying its chapter count and
		// the daily origin.
		screen.findViewById(R.id.ssepulPater).performClick();
		Intent reader = shadowOf(app).getNextStartedActivity();
		assertEquals(AfyreJourd.class.getName(), reader.getComponent().getClassName());
		assertEquals("Psalms", reader.getStringExtra("BookName"));
		assertEquals(19, reader.getIntExtra("Book", 0));
		assertEquals(23, reader.getIntExtra("Chap", 0));
		assertEquals(1, reader.getIntExtra("Ver", 0));
		assertEquals(150, reader.getIntExtra("ChapQuant", 0));
		assertEquals(1, reader.getIntExtra("Daily", 0));
	}

	/** Without extras (menu "Random") a verse of the store shows; "another verse" loads a new one. */
	@Test
	public void randomVerseComesFromStore() {
		TellesBreche screen = open(new Intent(app, TellesBreche.class));
		// Two rounds: the first checks the verse shown on opening, the second the one the
		// another-verse button loaded.
		for (int i = 0; i < 2; i++) {
			// A tap on the reference opens the reader; its extras name the verse shown, which is
			// then looked up in the store.
			screen.findViewById(R.id.cpigeonsQuatri).performClick();
			Intent reader = shadowOf(app).getNextStartedActivity();
			int book = reader.getIntExtra("Book", 0), chapter = reader.getIntExtra("Chap", 0);
			int verse = reader.getIntExtra("Ver", 0);
			String text = stored(book, chapter, verse);
			assertNotNull("not a stored verse", text);
			assertEquals(reader.getStringExtra("BookName") + " " + chapter + ":" + verse,
					text(screen, R.id.cpigeonsQuatri));
			// Strips one leading and one trailing quote before comparing with the stored text.
			assertEquals(text, text(screen, R.id.ssepulPater).replaceAll("^\"|\"$", ""));
			// ChapQuant must equal the store's chapter count for the book; the default -1 fails
			// when the extra is missing.
			assertEquals(new BibleStore(app).getChapterCount(book), reader.getIntExtra("ChapQuant", -1));
			screen.findViewById(R.id.ichantCaptifs).performClick();
		}
	}

	/** Without extras and with an empty store, the screen opens with no verse. */
	@Test
	public void emptyStoreOpensWithoutVerse() {
		// The verses are removed only inside a transaction that is rolled back.
		SQLiteDatabase db = BibleDatabase.get(app).getWritableDatabase();
		// endTransaction without setTransactionSuccessful rolls the delete back, so later tests
		// keep their verses.
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM versiculos");
			// The screen must stay open with no verse instead of finishing.
			assertFalse(open(new Intent(app, TellesBreche.class)).isFinishing());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Sharing sends the picture of the verse to the apps that take images (text only when none
	 * does); the storage-permission answer shares it either way, codes 12-15 naming the target app.
	 */
	@Test
	public void sharePictureAndPermissionFlow() throws Exception {
		TellesBreche screen = open(shared());
		// With no app taking images, the share falls back to plain text holding the quoted verse,
		// a newline and the reference.
		screen.findViewById(R.id.ebagageJugemen).performClick();
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\"" + PSALM + "\"\nPsalms 23:1"));

		// Registers an activity with an ACTION_SEND filter for image types, so a query for image
		// receivers finds one.
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		pm.installPackage(whatsApp);
		ComponentName target = new ComponentName("com.whatsapp", "com.whatsapp.Share");
		pm.addActivityIfNotPresent(target);
		IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
		images.addCategory(Intent.CATEGORY_DEFAULT);
		images.addDataType("image/*");
		pm.addIntentFilterForActivity(target, images);

		screen.findViewById(R.id.egrenieRentrer).performClick();
		send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Now a JPEG stream is shared through a chooser open to any app.
		assertEquals("image/jpeg", send.getType());
		assertNull(send.getPackage());
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

		String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Code 14 shares although storage was denied, aimed at the WhatsApp package. The file name
		// ends in 19231, joining book 19, chapter 23 and verse 1.
		screen.onRequestPermissionsResult(14, perm, new int[]{PackageManager.PERMISSION_DENIED});
		send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", send.getPackage());
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(picture.toString(), picture.toString().endsWith("/louis.second_19231.jpg"));

		// Code 13 with no Facebook app installed leaves the package unset, so the image goes to
		// any app.
		screen.onRequestPermissionsResult(13, perm, new int[]{PackageManager.PERMISSION_GRANTED});
		send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNull("no Facebook app: any app", send.getPackage());
		assertEquals("image/jpeg", send.getType());
	}
}
