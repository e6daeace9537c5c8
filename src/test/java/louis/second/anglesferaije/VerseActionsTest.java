/*
 * Exercises the reader's verse actions under Robolectric by opening the reader on John 3 and
 * acting on its first rows. Some actions go through the per-row verse menu dialog, others through
 * the colour sheet a tap opens. Results are checked in the database, the clipboard and the queue
 * of started activities. The static helpers open menus, pick items, fill the note editor and read
 * columns, and ListsTest shares them. The database helper is shared across the process, so the
 * Before method wipes user columns and each test starts with nothing marked, favourited or noted.
 */
package louis.second.anglesferaije;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adapters.VerseCursorAdapter;
import louis.second.R;
import louis.second.enceinttromper.AppUtils;
import louis.second.enceinttromper.BibleDatabase;
import louis.second.enceinttromper.BibleStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The verse actions of the reader, through its verse menu (trenten_perte) and its colour
 * sheet. The helpers here are shared with ListsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class VerseActionsTest {

	/** Runs the main looper, with short real pauses, until done or ~5 s have passed. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of a 50 ms real sleep plus 50 ms of looper time, about 5 s in all.
		// The condition is checked before each round, so one already met costs no wait.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// Checked once more, so a timeout fails here with this message instead of letting the test
		// go on with an empty list.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Starts a screen with the given intent and waits until its list shows a row. */
	static <T extends Activity> T open(Class<T> screen, Intent intent, int listId) throws InterruptedException {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		ListView list = activity.findViewById(listId);
		// More than one child means at least two rows are laid out, which tests that use
		// getChildAt(1) need.
		waitUntil(() -> list.getChildCount() > 1);
		return activity;
	}

	/** The ids of the verse menu items shown for the row, opened by its menu button. */
	static List<Integer> menu(View row) {
		((VerseCursorAdapter.ViewHolder) row.getTag()).menuButton.performClick();
		shadowOf(getMainLooper()).idle();
		// The latest dialog is the menu just opened; its list adapter yields MenuItems, whose ids
		// are collected in display order.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			ids.add(((MenuItem) items.getAdapter().getItem(i)).getItemId());
		return ids;
	}

	/** Opens the row's verse menu and picks the item with that id. */
	static void pick(View row, int itemId) {
		// menu opens the dialog and returns its ids in one step, so the index found matches the
		// dialog that is clicked next.
		int index = menu(row).indexOf(itemId);
		if (index < 0) fail("no menu item " + itemId);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicking the list position runs the dialog's item handling as a tap would; idling then
		// lets the posted results run.
		dialog.getListView().performItemClick(null, index, index);
		shadowOf(getMainLooper()).idle();
	}

	/** Types the text into the open note editor and saves it. */
	static void saveNote(String text) {
		// The note editor is an AppCompat dialog, unlike the platform dialog of the verse menu, so
		// the cast differs.
		androidx.appcompat.app.AlertDialog editor = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(editor.isShowing());
		// The EditText is found by walking the dialog window's views rather than by an id.
		EditText edit = find(editor.getWindow().getDecorView(), EditText.class);
		assertNotNull(edit);
		edit.setText(text);
		// The positive button saves the note; idling lets the save and the screen it starts run
		// before the caller checks them.
		editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** The first view of the class under v, or null. */
	static <V extends View> V find(View v, Class<V> type) {
		// Depth-first in child order, so the first match in layout order wins; a view that is not
		// a ViewGroup ends the loop at once.
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			V found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** One column of a verse row, read from the database. */
	static String column(Context context, int rowId, String name) {
		// The id is bound as a parameter; the try block closes the cursor, and the value is read
		// as text, so a mark of 0 comes back as "0".
		try (Cursor c = BibleDatabase.get(context).getReadableDatabase()
				.rawQuery("SELECT " + name + " FROM versiculos WHERE _id = ?", new String[]{String.valueOf(rowId)})) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	/** The activity started last by the app, taken from the queue. */
	static Intent next(Activity activity) {
		// Each call takes one intent off the queue, so successive calls see the screens in the
		// order they were started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return intent;
	}

	/** The text the chooser that was started last shares. */
	static String sharedText(Activity activity) {
		// Share actions wrap an ACTION_SEND in a chooser; the wrapped intent carries the verse
		// text.
		Intent chooser = next(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The database outlives a test (one helper per process): clear the user's marks, favourites and notes. */
	@Before
	public void clearUserData() {
		clear(RuntimeEnvironment.getApplication());
	}

	/** Clears every mark, favourite and note. */
	static void clear(Context context) {
		// Resets every column the tests write, including date, for all rows at once.
		BibleDatabase.get(context).getWritableDatabase()
				.execSQL("UPDATE versiculos SET mark = 0, fav = 0, notas = NULL, date = NULL");
	}

	/** The reader on John 3 (verse rows 38-73), started as the chapter grid starts it. */
	private AfyreJourd openReader() throws InterruptedException {
		// John 3's verses are rows 38 to 73, so verse 1 is row 38 and verse 2 is row 39, the ids
		// the tests check.
		return open(AfyreJourd.class, new Intent().putExtra("Book", 43).putExtra("Chap", 3)
				.putExtra("ChapQuant", 21).putExtra("BookName", "John"), android.R.id.list);
	}

	/** Favourite, colour mark and unmark, and the note editor from the verse menu. */
	@Test
	public void readerMenuStoresFavouriteMarkAndNote() throws Exception {
		AfyreJourd reader = openReader();
		ListView list = reader.findViewById(android.R.id.list);
		BibleStore store = new BibleStore(reader);

		// The fav item toggles, so the second pick removes the favourite.
		pick(list.getChildAt(0), R.id.fav);
		assertTrue(store.isFavorite("38"));
		pick(list.getChildAt(0), R.id.fav);
		assertFalse(store.isFavorite("38"));

		// An unmarked verse opens the colour sheet; a colour marks it; the item again unmarks it.
		pick(list.getChildAt(0), R.id.mark);
		ShadowDialog.getLatestDialog().findViewById(R.id.yellow).performClick();
		shadowOf(getMainLooper()).idle();
		// Yellow stores the index AppUtils gives for SoftYellow, read back as text.
		assertEquals(String.valueOf(AppUtils.INSTANCE.getMarkIndex("SoftYellow")), column(reader, 38, "mark"));
		// Let the list reload and lay out its rows again, as the user sees it before the next tap.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		pick(list.getChildAt(0), R.id.mark);
		assertEquals("0", column(reader, 38, "mark"));

		pick(list.getChildAt(0), R.id.note);
		saveNote("Born of the Spirit");
		assertEquals("Born of the Spirit", store.getVerseNote(38));
		// Saving a note restarts the reader with From 1; the test takes that intent to deliver it
		// itself.
		Intent back = next(reader);
		assertEquals(AfyreJourd.class.getName(), back.getComponent().getClassName());
		assertEquals(1, back.getIntExtra("From", 0));

		// The reader, brought back, shows the note on its verse and offers to copy it.
		reader.onNewIntent(back);
		waitUntil(() -> ((VerseCursorAdapter.ViewHolder) list.getChildAt(0).getTag()).noteView.getVisibility() == View.VISIBLE);
		TextView noteLine = ((VerseCursorAdapter.ViewHolder) list.getChildAt(0).getTag()).noteView;
		assertEquals(View.VISIBLE, noteLine.getVisibility());
		assertEquals("Born of the Spirit", noteLine.getText().toString());
		// Item 7777 copies the note, as the clipboard check shows; it is offered only on a verse
		// with a note.
		pick(list.getChildAt(0), 7777);
		ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Born of the Spirit", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Verse 2 has no note: no note line, and no copy item.
		assertEquals(View.GONE, ReaderTest.row(list, 1).noteView.getVisibility());
		assertFalse(menu(list.getChildAt(1)).contains(7777));
	}

	/** The mark item reads the pressed verse's mark, also after the list bound another row: a marked verse is unmarked. */
	@Test
	public void markItemReadsThePressedVerse() throws Exception {
		// Mark 2 is stored before the reader opens, so verse 1 starts out marked.
		new BibleStore(RuntimeEnvironment.getApplication()).setMark("38", 2);
		AfyreJourd reader = openReader();
		ListView list = reader.findViewById(android.R.id.list);
		// Only the item's index is taken; the menu stays open until it is clicked below.
		int mark = menu(list.getChildAt(0)).indexOf(R.id.mark);
		// Reading the second row binds another verse before the item is clicked, and the click
		// must still act on verse 1.
		ReaderTest.row(list, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, mark, mark);
		shadowOf(getMainLooper()).idle();
		assertEquals("0", column(reader, 38, "mark"));
	}

	/** Copy, share as text, WhatsApp (shown only when installed), Facebook and share as picture. */
	@Test
	public void readerMenuSendsTheVerseOut() throws Exception {
		AfyreJourd reader = openReader();
		ListView list = reader.findViewById(android.R.id.list);
		View row = list.getChildAt(0);

		pick(row, R.id.copy);
		ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		// The copied text holds both words of the verse and its reference.
		assertTrue(copied, copied.contains("named Nicodemus") && copied.contains("John 3:1"));

		pick(row, R.id.share);
		String shared = sharedText(reader);
		assertTrue(shared, shared.contains("named Nicodemus") && shared.contains("John 3:1"));

		pick(row, R.id.face);
		shared = sharedText(reader);
		assertTrue(shared, shared.contains("named Nicodemus") && shared.contains("John 3:1"));

		// Without a WhatsApp package the item is missing. The menu opened to check this is
		// dismissed, so the next pick's dialog is the latest one.
		assertFalse(menu(row).contains(R.id.whats));
		ShadowDialog.getLatestDialog().dismiss();
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		// Installing a package by that name is enough for the menu to offer the item.
		shadowOf(reader.getPackageManager()).installPackage(whatsApp);
		pick(row, R.id.whats);
		Intent send = next(reader);
		// The WhatsApp item aims its intent at that package directly instead of wrapping it in a
		// chooser.
		assertEquals("com.whatsapp", send.getPackage());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("John 3:1"));

		pick(row, R.id.share_as_img);
		Intent picture = next(reader);
		assertEquals(TellesBreche.class.getName(), picture.getComponent().getClassName());
		// Book 43, chapter 3 and verse 1 match the first row of the reader.
		assertEquals(43, picture.getIntExtra("b_id", 0));
		assertEquals(3, picture.getIntExtra("c_number", 0));
		assertEquals(1, picture.getIntExtra("v_number", 0));
		assertTrue(picture.getStringExtra("v_text").contains("named Nicodemus"));
	}

	/** A tap on an unmarked verse opens the colour sheet; its buttons act on that verse. */
	@Test
	public void colourSheetActsOnTheTappedVerse() throws Exception {
		AfyreJourd reader = openReader();
		ListView list = reader.findViewById(android.R.id.list);
		BibleStore store = new BibleStore(reader);

		// Each button acts on row 39. So the favourite, the copied words, the shared reference
		// 3:2, v_number 2 and the note all point at verse 2.
		tapThenSheet(list, R.id.xjomfxLecout);
		assertTrue(store.isFavorite("39"));
		tapThenSheet(list, R.id.txt_copy);
		ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("The same came to Jesus"));
		tapThenSheet(list, R.id.egrenieRentrer);
		assertTrue(sharedText(reader).contains("John 3:2"));
		tapThenSheet(list, R.id.mzekfqRognon);
		assertEquals(2, next(reader).getIntExtra("v_number", 0));
		tapThenSheet(list, R.id.xlanimaLendem);
		saveNote("By night");
		assertEquals("By night", store.getVerseNote(39));

		tapThenSheet(list, R.id.green);
		// Green stores the SoftGreen index on row 39, so the tap below finds the verse marked.
		assertEquals(String.valueOf(AppUtils.INSTANCE.getMarkIndex("SoftGreen")), column(reader, 39, "mark"));
		// A tap on a marked verse unmarks it.
		list.performItemClick(list.getChildAt(1), 1, 39);
		shadowOf(getMainLooper()).idle();
		assertEquals("0", column(reader, 39, "mark"));
	}

	/** Taps the second verse (row 39) and clicks the button of the colour sheet it opens. */
	private static void tapThenSheet(ListView list, int buttonId) throws InterruptedException {
		// Waits first because the previous action may have reloaded the list, leaving its rows
		// briefly unlaid.
		waitUntil(() -> list.getChildCount() > 1);
		list.performItemClick(list.getChildAt(1), 1, 39);
		shadowOf(getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		shadowOf(getMainLooper()).idle();
	}
}
