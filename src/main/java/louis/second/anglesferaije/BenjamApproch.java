/*
 * Lists the rows behind the BibleUris favsUri in a ListView, loaded through a CursorLoader with id
 * 112, and lets the user mark, favorite, annotate, copy and share each verse. The loader fills the
 * adapter in onLoadFinished, and most actions that change stored verse data restart loader 112 so
 * rows rebind with the new state. Marking takes two steps: onContextItemSelected calls
 * showColorSheet, which writes the chosen verse's details into prefs and opens a
 * BottomSheetDialog, and aassemSeratil later reads those same prefs keys back to act on that
 * verse. The shared dialog field is dismissed in aassemSeratil, onPause and onDestroy.
 */
package louis.second.anglesferaije;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import sheets.NoteStore;
import adapters.VerseCursorAdapter;

import louis.second.BaseActivity;
import louis.second.BibleApplication;
import louis.second.LumiereCoucher;
import louis.second.R;
import louis.second.enceinttromper.BibleUris;
import louis.second.enceinttromper.PossessEntou;

/**
 * Implements the loader callbacks itself, so every restartLoader(112, null, this) call in this
 * class routes through onCreateLoader and onLoadFinished below.
 */
public class BenjamApproch extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private ListView lv;
    /**
     * Last cursor taken from the adapter by getView or onContextItemSelected; onDestroy closes
     * whatever it holds at that point.
     */
    private Cursor cursor;
    private ViewGroup root;
    /**
     * Row position to select once the list is laid out, read from the "Ver" extra; 0, which getInt
     * also returns when the extra is absent, means no scrolling.
     */
    private int verseToScroll;
    /**
     * Set to this activity in onCreate and never reassigned; used as the LoaderManager owner and
     * to check isFinishing before the sheet is shown.
     */
    private AppCompatActivity loaderOwner;
    /**
     * The color sheet built by showColorSheet; aassemSeratil, onPause and onDestroy each dismiss,
     * cancel and null it, so at most one sheet is referenced at a time.
     */
    private BottomSheetDialog dialog;
    /**
     * Background of unmarked rows; onCreateContextMenu compares a row's background with it to tell
     * marked rows from unmarked ones.
     */
    private int highlightColor;
    private TextView headerText;
    /**
     * Font step read from prefs in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;
    /**
     * Full-screen overlay holding the progress spinner; onLoadFinished hides it.
     */
    private RelativeLayout layout;
    private VerseCursorAdapter cursorAdapter;

    /**
     * Cursor columns bound by position to the view ids in to: texto to the first id, numero to the
     * second, capitulo to the third.
     */
    String[] columns = new String[] {"texto","numero","capitulo"};
    // the XML defined views which the data will be bound to
    int[] to = new int[] {R.id.jdhammedOcciden, R.id.qjaillAfvkp, R.id.omezahLouvrag };
    /**
     * Holder of the row most recently bound in getView; onDestroy drops the reference.
     */
    private VerseCursorAdapter.ViewHolder current;
    private boolean notesChanged = false;

    /**
     * Handles a button inside the color sheet, chosen by the id of v. It acts on the verse whose
     * details showColorSheet stored in prefs rather than on adapter state, so it must follow a
     * showColorSheet call for the intended verse. The sheet is closed first, at most one branch
     * runs, and loader 112 is then restarted so the list reflects any new mark or favorite.
     */
    public void aassemSeratil(View v) {
        // Same close sequence as onPause and onDestroy: dismiss, cancel, then clear the field.
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
        // These defaults ("1", 0 and empty text) only apply when showColorSheet has never written
        // the keys.
        String id = prefs.getString("ver_id_color", "1");
        String ver_number = prefs.getString("qjaillAfvkpber", "1");
        String v_text = prefs.getString("ver_text", "");
        String b_name = prefs.getString("ver_nombre_libro", "");

        int current_view = prefs.getInt("ver_position_color", 0);
        // With no stored color the fade falls back to highlightColor, the unmarked background.
        int prior_color = prefs.getInt("ver_prior_color", highlightColor);
        int c_number = prefs.getInt("ver_capitulo", 0);
        int b_id = prefs.getInt("ver_id_libro", 0);

        // current_view is the context-menu position saved by showColorSheet; that position counts
        // the list header, and it is passed to getViewByPosition unchanged.
        View clickedView = appUtils.getViewByPosition(current_view, lv);

        // Built once before the branches, though only the share-as-text branch uses it.
        String text = appUtils.buildShareText(appContext,"Other",b_name,String.valueOf(c_number),ver_number,v_text);

        // COLORS
        if (v.getId() == R.id.gray) {
            // If setMark returns true, the color was stored: the row fades from prior_color to
            // the new color and a message confirms it. If it returns false, the fade runs from the
            // new color back to prior_color. Every color branch below follows this pattern with
            // its own theme key.
            if (verseStore.setMark(id, appUtils.getMarkIndex("SoftGray"))) {
                appUtils.animateBackground(appContext, clickedView, prior_color, appUtils.getColorByName(appContext, "SoftGray"), 300, 0);
                appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, clickedView, appUtils.getColorByName(appContext, "SoftGray"), prior_color, 300, 0);
            }
        } else if (v.getId() == R.id.blue) {
            if (verseStore.setMark(id, appUtils.getMarkIndex("SoftBlue"))) {
                appUtils.animateBackground(appContext, clickedView, prior_color, appUtils.getColorByName(appContext, "SoftBlue"), 300, 0);
                appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, clickedView, appUtils.getColorByName(appContext, "SoftBlue"), prior_color, 300, 0);
            }
        } else if (v.getId() == R.id.pink) {
            if (verseStore.setMark(id, appUtils.getMarkIndex("SoftPink"))) {
                appUtils.animateBackground(appContext, clickedView, prior_color, appUtils.getColorByName(appContext, "SoftPink"), 300, 0);
                appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, clickedView, appUtils.getColorByName(appContext, "SoftPink"), prior_color, 300, 0);
            }
        } else if (v.getId() == R.id.skyblue) {
            if (verseStore.setMark(id, appUtils.getMarkIndex("SoftSkyblue"))) {
                appUtils.animateBackground(appContext, clickedView, prior_color, appUtils.getColorByName(appContext, "SoftSkyblue"), 300, 0);
                appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, clickedView, appUtils.getColorByName(appContext, "SoftSkyblue"), prior_color, 300, 0);
            }
        } else if (v.getId() == R.id.marineblue) {
            if (verseStore.setMark(id, appUtils.getMarkIndex("SoftMarineblue"))) {
                appUtils.animateBackground(appContext, clickedView, prior_color, appUtils.getColorByName(appContext, "SoftMarineblue"), 300, 0);
                appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, clickedView, appUtils.getColorByName(appContext, "SoftMarineblue"), prior_color, 300, 0);
            }
        } else if (v.getId() == R.id.yellow) {
            if (verseStore.setMark(id, appUtils.getMarkIndex("SoftYellow"))) {
                appUtils.animateBackground(appContext, clickedView, prior_color, appUtils.getColorByName(appContext, "SoftYellow"), 300, 0);
                appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, clickedView, appUtils.getColorByName(appContext, "SoftYellow"), prior_color, 300, 0);
            }
        } else if (v.getId() == R.id.orange) {
            if (verseStore.setMark(id, appUtils.getMarkIndex("SoftOrange"))) {
                appUtils.animateBackground(appContext, clickedView, prior_color, appUtils.getColorByName(appContext, "SoftOrange"), 300, 0);
                appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, clickedView, appUtils.getColorByName(appContext, "SoftOrange"), prior_color, 300, 0);
            }
        } else if (v.getId() == R.id.violet) {
            if (verseStore.setMark(id, appUtils.getMarkIndex("SoftViolet"))) {
                appUtils.animateBackground(appContext, clickedView, prior_color, appUtils.getColorByName(appContext, "SoftViolet"), 300, 0);
                appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, clickedView, appUtils.getColorByName(appContext, "SoftViolet"), prior_color, 300, 0);
            }
        } else if (v.getId() == R.id.green) {
            if (verseStore.setMark(id, appUtils.getMarkIndex("SoftGreen"))) {
                appUtils.animateBackground(appContext, clickedView, prior_color, appUtils.getColorByName(appContext, "SoftGreen"), 300, 0);
                appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, clickedView, appUtils.getColorByName(appContext, "SoftGreen"), prior_color, 300, 0);
            }
        } else if (v.getId() == R.id.brown) {
            if (verseStore.setMark(id, appUtils.getMarkIndex("SoftBrown"))) {
                appUtils.animateBackground(appContext, clickedView, prior_color, appUtils.getColorByName(appContext, "SoftBrown"), 300, 0);
                appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, clickedView, appUtils.getColorByName(appContext, "SoftBrown"), prior_color, 300, 0);
            }
        }

        // ADITIONALS
        else if (v.getId() == R.id.xjomfxLecout) { // FAV
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");
            }
            // The result of toggleFavorite picks which of two messages appears; the list itself is
            // refreshed by the restartLoader call at the end.
            if (verseStore.toggleFavorite(id)) {
                appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.tsuiteTourne)), "SHORT", 1);
            } else {
                appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.tcdqunMelchis)), "SHORT", 1);
            }
        } else if (v.getId() == R.id.xlanimaLendem) { // NOTES

            if (analytics != null) {
                analytics.logEvent(appContext,"Chapter","Bottom menu","Notes");
            }

            // Opening the note editor sets notesChanged, so that onDestroy calls release.
            NoteStore.instance.openNoteEditor(appContext,Integer.parseInt(id),1);
            notesChanged = true;
        } else if (v.getId() == R.id.dmeureDisent) { // COPY
            if (analytics != null) {
                analytics.logEvent(appContext,"Chapter","Menu","Copy");
            }
            // When the clipboard service is missing nothing is copied and no message appears; this
            // button copies the bare verse text, without the reference that text carries.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(BaseActivity.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), v_text);
                clipboard.setPrimaryClip(clip);
                appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.kdemandRepand)), "SHORT", 0);
            }

        } else if (v.getId() == R.id.egrenieRentrer) { // SHARE AS TEXT
            if (analytics != null) {
                analytics.logEvent(appContext,"Chapter","Menu","Share");
            }
            // Plain-text send through a chooser, carrying the reference-bearing text built above.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.gtombesCraindr));
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.rdabiezePierre));
            startActivity(shareIntent);
        } else if (v.getId() == R.id.mzekfqRognon) { // SHARE AS IMG
            if (analytics != null) {
                analytics.logEvent(appContext,"Chapter","Menu","Share as img");
            }
            // ChapQuant is looked up from the book id stored in prefs; the stored verse number
            // must be integer text or parseInt throws NumberFormatException.
            Intent intent = new Intent(appContext,TellesBreche.class);
            intent.putExtra("ChapQuant",verseStore.getChapterCount(b_id));
            intent.putExtra("v_text",v_text);
            intent.putExtra("b_name",b_name);
            intent.putExtra("v_number", Integer.parseInt(ver_number));
            intent.putExtra("c_number",c_number);
            intent.putExtra("b_id",b_id);
            intent.putExtra("imgBg",appUtils.getRandomBackground(appContext));
            intent.putExtra("ref","Verses");
            intent.putExtra("from","verse");
            // A timestamp action makes each such intent distinct under Intent.filterEquals.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }
        // The tapped view is marked selected and loader 112 restarts after every branch, including
        // copy and share.
        v.setSelected(true);
        LoaderManager.getInstance(loaderOwner).restartLoader(112,null,this);
    }

    /**
     * Hides the progress overlay first, so it disappears even when nothing is bound. A usable
     * cursor replaces the adapter's cursor, and when it has zero rows a long message is shown.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        layout.setVisibility(View.INVISIBLE);
        // A null or already closed cursor leaves the adapter's current data in place.
        if (data == null || data.isClosed()) return;
        cursorAdapter.swapCursor(data);
        if (data.getCount() == 0) {
            appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.jleunuquDithama)), "LONG", 0);
        }
    }

    /**
     * The adapter gives up its cursor and that old cursor is closed here; a null adapter or a null
     * old cursor is tolerated.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            final Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Stores the chosen verse's id, row position, current background, chapter, book id, number,
     * text and book name under the prefs keys aassemSeratil reads, then builds and shows the
     * sheet. Everything runs inside runOnUiThread, so the views are touched on the main thread
     * whichever thread calls this.
     */
    public void showColorSheet(final String id, final int current_view, final int prior_color, final String number, final String text, final String book, final int chapter, final int book_id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", id);
                editor.putInt("ver_position_color", current_view);
                editor.putInt("ver_prior_color", prior_color);
                editor.putInt("ver_capitulo", chapter);
                editor.putInt("ver_id_libro", book_id);
                editor.putString("qjaillAfvkpber", number);
                editor.putString("ver_text", text);
                editor.putString("ver_nombre_libro", book);
                // apply writes to disk asynchronously, but the in-memory values are visible to the
                // next prefs read at once, which is what aassemSeratil depends on.
                editor.apply();

                // API 21 and above get justic_donnera; older versions get volonta_eternel.
                int resource = R.layout.volonta_eternel;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    resource = R.layout.justic_donnera;
                }
                View sheetView = getLayoutInflater().inflate(resource, null);

                // The new sheet replaces the dialog field; it is shown only while the activity is
                // not finishing, so no window is added to an activity that is going away.
                dialog = new BottomSheetDialog(BenjamApproch.this);
                dialog.setContentView(sheetView);
                if (loaderOwner != null) {
                    if (!loaderOwner.isFinishing()) {
                        dialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs the chosen context-menu action for the long-pressed row. Display text comes from the
     * row's ViewHolder, while mark and libro come from the cursor, so the cursor is moved to the
     * row first. Each handled item returns true; anything else falls through to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int current_view = info.position;
        cursor = cursorAdapter.getCursor();
        // info.position counts the list header added in onCreate, so the cursor row is one less:
        // long-pressing the first verse gives position 1 and cursor row 0.
        cursor.moveToPosition(current_view - 1);
        if (cursor.getCount() != 0) {
            if (cursor != null) {
                LinearLayout linearLayout = (LinearLayout) info.targetView;
                // The ViewHolder is read from the row's tag, as getView also does.
                VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) linearLayout.getTag();
                TextView txtNumber = holder.verseNumber;
                TextView txtText = holder.verseText;
                TextView txtNote = holder.noteText;
                TextView titleText = holder.titleText;
                TextView txtChapterNumber = holder.chapterNumber;
                TextView bookText = holder.bookName;
                // info.id is the adapter row id for this verse and serves as the key for
                // favorites, marks and notes.
                final String id = String.valueOf(info.id);
                final String number = String.valueOf(txtNumber.getText());
                // getView shows the chapter as text like "3:", so the colon is removed before it
                // is parsed: "3:" becomes "3".
                final String chapter = String.valueOf(txtChapterNumber.getText()).replace(":", "");
                final String text = String.valueOf(txtText.getText());
                String book = String.valueOf(bookText.getText());
                String annotation = String.valueOf(txtNote.getText());
                final String title = String.valueOf(titleText.getText());

                // Three share texts in the FB, Other and WA formats are built up front; each
                // branch uses the one it needs.
                String facebook = appUtils.buildShareText(appContext,"FB",book,chapter,number,text);

                String other = appUtils.buildShareText(appContext,"Other",book,chapter,number,text);
                String whatsapp = appUtils.buildShareText(appContext,"WA",book,chapter,number,text);

                // Actions
                int itemId = item.getItemId();
                // MARK
                if (itemId == R.id.mark) {
                    // The background is read as a ColorDrawable, which holds because getView sets
                    // it with setBackgroundColor.
                    int color = ((ColorDrawable) linearLayout.getBackground()).getColor();

                    String marked = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                    int b_id = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                    // A mark of "0" means unmarked, so the sheet opens to pick a color, with the
                    // current background saved as the start of the fade. Otherwise the mark is set
                    // back to 0 and the row fades to highlightColor.
                    if (marked.equals("0")) {
                        showColorSheet(id,current_view,color,number,text,book,Integer.parseInt(chapter),b_id);
                    } else {
                        verseStore.setMark(id,0);
                        appUtils.animateBackground(appContext,linearLayout,color,highlightColor,300,0);
                        appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.gekronGpvre)), "SHORT", 3);
                    }
                    // Restarting the loader rebinds the rows from the store with the new mark
                    // value.
                    LoaderManager.getInstance(loaderOwner).restartLoader(112,null,this);
                    return true;
                }

                // SHARE AS IMG
                if (itemId == R.id.share_as_img) {
                    if (analytics != null) {
                        analytics.logEvent(appContext,"Chapter","Menu","Share with img");
                    }
                    int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

                    Intent intent = new Intent(appContext, TellesBreche.class);
                    intent.putExtra("ChapQuant", verseStore.getChapterCount(bookId));
                    intent.putExtra("v_text", txtText.getText().toString());
                    intent.putExtra("b_name", bookText.getText().toString());
                    // number and chapter must be integer text here, or parseInt throws
                    // NumberFormatException.
                    intent.putExtra("v_number", Integer.parseInt(number));
                    intent.putExtra("c_number", Integer.parseInt(chapter));
                    intent.putExtra("b_id", bookId);
                    intent.putExtra("imgBg", appUtils.getRandomBackground(appContext));
                    intent.putExtra("ref", "Verses");
                    intent.putExtra("from", "verse");
                    intent.setAction(Long.toString(System.currentTimeMillis()));
                    startActivity(intent);
                    return true;
                }

                // NOTES
                if (itemId == R.id.note) {
                    // Uses the row id as the note key with 1 as the second argument, the same call
                    // aassemSeratil makes.
                    NoteStore.instance.openNoteEditor(appContext, Integer.parseInt(id), 1);
                    notesChanged = true;
                    return true;
                }

                // HEADING
                if (itemId == 7777) {
                    // Item 7777 exists only when onCreateContextMenu added it for a row with a
                    // heading; it copies that heading text.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(BaseActivity.CLIPBOARD_SERVICE);
                    // With no clipboard service the item is still reported as handled.
                    if (clipboard == null) return  true;
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), title);
                    clipboard.setPrimaryClip(clip);
                    appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.kdemandRepand)), "SHORT", 0);
                    return true;
                }

                // COPY
                if (itemId == R.id.copy) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(BaseActivity.CLIPBOARD_SERVICE);
                    if (clipboard == null) return  true;
                    // Copies the Other-format text with its reference, unlike the sheet's copy
                    // button, which copies the bare verse.
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), other);
                    clipboard.setPrimaryClip(clip);
                    appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.kdemandRepand)), "SHORT", 0);
                    return true;
                }

                // COPY NOTE
                if (itemId == R.id.copycom) {
                    // An empty note copies nothing but still consumes the selection.
                    if (!annotation.equals("")) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(BaseActivity.CLIPBOARD_SERVICE);
                        if (clipboard == null) return  true;
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), annotation);
                        clipboard.setPrimaryClip(clip);
                        appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.kdemandRepand)), "SHORT", 0);
                    }
                    return true;
                }

                // FACEBOOK
                if (itemId == R.id.face) {
                    if (analytics != null) {
                        analytics.logEvent(appContext,"Chapter","Menu","Facebook");
                    }
                    // Quotes the FB-format text and links to the app's Play Store page, with the
                    // package name used both as the id and as the referrer utm_term.
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setQuote(facebook)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                            .build();
                    ShareDialog dialog = new ShareDialog(this);
                    dialog.show(content);
                    return true;
                }

                // WHATSAPP
                if (itemId == R.id.whats) {
                    // WhatsApp is targeted directly by package. With no network nothing happens,
                    // and when no activity handles the intent the ActivityNotFoundException is
                    // swallowed, so in both cases the selection does nothing visible.
                    if (appUtils.isNetworkAvailable(appContext)) {
                        try {
                            if (analytics != null) {
                                analytics.logEvent(appContext,"Chapter","Menu","Whatsapp");
                            }
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, whatsapp);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                        } catch (android.content.ActivityNotFoundException ignored) {
                        }
                    }
                    return true;
                }

                // SHARE
                if (itemId == R.id.share) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.gtombesCraindr));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, other);
                    sendIntent.setType("text/plain");
                    Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.rdabiezePierre));
                    startActivity(shareIntent);
                    return true;
                }

                // Toggles the favorite state, shows one of two messages and restarts the loader so
                // the list reflects the change.
                if (itemId == R.id.fav) {
                    if (verseStore.toggleFavorite(id)) {
                        appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.tsuiteTourne)), "SHORT", 1);
                    } else {
                        appUtils.showMessage(appContext,root, String.valueOf(getResources().getText(R.string.tcdqunMelchis)), "SHORT", 1);
                    }

                    LoaderManager.getInstance(loaderOwner).restartLoader(112,null,this);
                    return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the action bar header, starts loader 112, builds the progress overlay and the list
     * header, installs the adapter whose getView binds each verse row, and registers the list for
     * context menus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ressort_sommes);

        // Resets the shared static chapter page to 0 each time this screen is created.
        BibleApplication.chapterPage = 0;

        loaderOwner = this;
        appUtils.setupWindow(appContext,getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            @SuppressLint("InflateParams") View view = LayoutInflater.from(BenjamApproch.this)
                    .inflate(R.layout.neanmoi_holoca, null);
            // headerText is assigned only when an action bar exists; the setText call below relies
            // on it.
            headerText = view.findViewById(R.id.jfixeeGrand);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (analytics != null) {
            analytics.trackScreen(this,"Favorites");
        }

        // The action bar title and the list header show the same string.
        headerText.setText(getResources().getString(R.string.xsyrienAsseoir));
        // The default font step comes from a string resource holding an integer.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.sschobaiElevere)));

        // LAST VERSION
        BibleApplication.lastVersion = prefs.getString("xperfiNatelle", "DEFAULT");

        // DATA SOURCE INIT
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        // Unmarked rows use this color, and the overlay below uses the same resource, so the
        // overlay matches the list background.
        highlightColor = getResources().getColor(R.color.hceuxcSauront);
        root = findViewById(android.R.id.content);

        // EXTRAS
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing "Ver" extra gives 0, which skips the scroll at the end of onCreate.
            verseToScroll = extras.getInt("Ver");
        }

        // LIST VIEW
        lv = findViewById(R.id.twobtsDallegr);
        lv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // PROGRESSBAR
        layout = new RelativeLayout(BenjamApproch.this);
        layout.setBackgroundColor(getResources().getColor(R.color.hceuxcSauront));
        ProgressBar progressBar = new ProgressBar(BenjamApproch.this, null, android.R.attr.progressBarStyleLarge);

        ViewGroup.LayoutParams rParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(rParams);
        progressBar.setIndeterminate(true);
        // The spinner is also registered as the list's empty view.
        lv.setEmptyView(progressBar);
        // The spinner sits in a fixed 100 by 100 pixel box centered in the overlay, and the
        // overlay is added on top of the whole content view.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(100, 100);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(progressBar, p);
        root.addView(layout);

        final TextView header = new TextView(BenjamApproch.this);
        header.setText(getResources().getString(R.string.xsyrienAsseoir));
        // Size 34 in sp units, with 15 dp of padding at the start, top and bottom.
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.bchangeeAntique));
        header.setPadding(appUtils.dpToPx(appContext,15), appUtils.dpToPx(appContext,15), 0, appUtils.dpToPx(appContext,15));
        header.setGravity(Gravity.START);

        AbsListView.LayoutParams params = (AbsListView.LayoutParams) header.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        header.setLayoutParams(params);
        // Added as a non-selectable header, which shifts every verse row's list position up by
        // one; onContextItemSelected subtracts that one again.
        lv.addHeaderView(header, null, false);

        // The cursor starts as null and is supplied later by onLoadFinished.
        cursorAdapter = new VerseCursorAdapter(
                this,
                R.layout.servit_transpo,
                null,
                columns,
                to,
                0,0)
        {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                cursor = getCursor();
                View row_view = super.getView(position, convertView, parent);
                current = (ViewHolder) row_view.getTag();
                final  TextView verseText = current.verseText;
                final  TextView verseNumber = current.verseNumber;
                final  TextView verseChapter = current.chapterNumber;
                final  TextView titleText = current.titleText;
                final  TextView noteText = current.noteText;
                final  TextView bookText = current.bookName;
                final ImageView menu = current.menuButton;
                final ImageView share = current.shareButton;

                final String chapter = verseChapter.getText().toString();
                final String num = verseNumber.getText().toString();
                // The verse text is formatted for the stored version, then rendered as HTML below.
                final String text = appUtils.formatVerseText(verseText.getText().toString(), BibleApplication.lastVersion);
                String marked = cursor.getString(cursor.getColumnIndexOrThrow("mark"));

                // The chapter and verse views still hold bare numbers here, before the colon is
                // appended below; any other text makes parseInt throw.
                final int chapter_number = Integer.parseInt(chapter);

                final int verse = Integer.parseInt(num);
                final int book_id = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // The libro value is mapped by the store to a book number, used for commentary and
                // cross references, and to a display name.
                final int book = verseStore.getBookNumber(book_id);
                final String book_name = verseStore.getBookName(book_id);

                verseText.setText(Html.fromHtml(text));
                bookText.setText(book_name);
                // Appends the colon, so "3" is shown as "3:"; onContextItemSelected strips it
                // again.
                verseChapter.setText(String.format("%s:", chapter));

                // For marked rows mark_type selects the highlight color by name; "0" keeps the row
                // on highlightColor.
                int mark_type = Integer.parseInt(marked);
                if (!marked.equals("0")) {
                    row_view.setBackgroundColor(appUtils.getColorByName(appContext,appUtils.getMarkColorName(mark_type)));
                    // For marked rows the icon and text tints change only in night mode.
                    if (prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        share.setColorFilter(appContext.getResources().getColor(R.color.ndroiturEtendu));
                        menu.setColorFilter(appContext.getResources().getColor(R.color.mliniquiTourner));
                        verseChapter.setTextColor(appContext.getResources().getColor(R.color.mliniquiTourner));
                        verseNumber.setTextColor(appContext.getResources().getColor(R.color.mliniquiTourner));
                        bookText.setTextColor(appContext.getResources().getColor(R.color.mliniquiTourner));
                    }
                } else {
                    row_view.setBackgroundColor(highlightColor);
                    share.setColorFilter(appContext.getResources().getColor(R.color.jsoumisConsa));
                    menu.setColorFilter(appContext.getResources().getColor(R.color.bchangeeAntique));
                    verseChapter.setTextColor(appContext.getResources().getColor(R.color.ndroiturEtendu));
                    verseNumber.setTextColor(appContext.getResources().getColor(R.color.ndroiturEtendu));
                    bookText.setTextColor(appContext.getResources().getColor(R.color.ndroiturEtendu));
                }
                // Commentary appears only when the ghiqawPsaume resource is "1" and the store
                // returns a note; otherwise the view is hidden and emptied, so a recycled row does
                // not keep another verse's note.
                if (getResources().getString(R.string.ghiqawPsaume).equals("1")) {
                    String note = verseStore.getCommentary(book,chapter_number,verse);
                    if (note == null) {
                        noteText.setVisibility(View.GONE);
                        noteText.setText("");
                    } else {
                        noteText.setVisibility(View.VISIBLE);
                        noteText.setText(Html.fromHtml(note));
                    }
                } else {
                    noteText.setVisibility(View.GONE);
                    noteText.setText("");
                }
                if (getResources().getString(R.string.jramassaCloaque).equals("1")) {
                    String title = verseStore.getCrossReferences(book,chapter_number,verse);
                    if (title == null) {
                        titleText.setVisibility(View.GONE);
                        titleText.setText("");
                    } else {
                        titleText.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown: "Heading|rest" becomes
                        // "Heading".
                        titleText.setText(title.split("\\|")[0]);
                    }
                } else {
                    titleText.setVisibility(View.GONE);
                }

                // CLICK LISTENER
                row_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the row opens the reader at this verse, passing the book's
                        // chapter count.
                        appUtils.openReader(appContext,book_name,chapter_number,book_id,verse,verseStore.getChapterCount(book_id),0);
                    }
                });
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // OPEN MENU
                        openContextMenu(view);
                    }
                });
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shares the formatted verse text in the FB format through the Facebook
                        // dialog, with the Play Store link built the same way as in the context
                        // menu.
                        String shareText = appUtils.buildShareText(appContext,"FB",book_name,chapter,num,text);

                        if (analytics != null) {
                            analytics.logEvent(appContext,"Verse","Menu","Facebook");
                        }
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(shareText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog dialog = new ShareDialog(BenjamApproch.this);
                        dialog.show(content);
                    }
                });
                return row_view;
            }
        };
        lv.setAdapter(cursorAdapter);

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);

                // A plain item click marks the view selected and restarts loader 112.
                LoaderManager.getInstance(loaderOwner).restartLoader(112,null,BenjamApproch.this);
            }
        });
        // Posted so the selection is applied after the list has been laid out; the position counts
        // the header.
        if (verseToScroll != 0) {
            lv.post(new Runnable() {
                @Override
                public void run() {
                    lv.setSelection(verseToScroll );
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.trenten_perte, menu);
        MenuItem item_fav = menu.findItem(R.id.fav);
        MenuItem item_mark = menu.findItem(R.id.mark);
        MenuItem item_wapp = menu.findItem(R.id.whats);
        MenuItem item_note = menu.findItem(R.id.note);
        MenuItem item_copy = menu.findItem(R.id.copycom);
        MenuItem item_listen = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        LinearLayout linearLayout = (LinearLayout) info.targetView;
        VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) linearLayout.getTag();
        final TextView txtNote = holder.noteText;
        final TextView titleText = holder.titleText;

        final String id = String.valueOf(info.id);
        final String annotation = String.valueOf(txtNote.getText());
        final String TITLE = String.valueOf(titleText.getText());

        item_listen.setVisible(false);

        if (getResources().getString(R.string.ghiqawPsaume).equals("0")) {
            item_copy.setVisible(false);
        }
        // A note equal to the copied-message string counts as empty too.
        if (annotation.equals("") || annotation.contentEquals(appContext.getResources().getText(R.string.kdemandRepand))) {
            item_copy.setVisible(false);
        }
        // With cross references off the note item is hidden; with a real heading the note item is
        // retitled and item 7777 is added at order 9 to copy that heading.
        if (getResources().getString(R.string.jramassaCloaque).equals("0")) {
            item_note.setVisible(false);
        } else if (!TITLE.equals("") && !TITLE.contentEquals(appContext.getResources().getText(R.string.delkanaSureme))) {
            item_note.setTitle(getResources().getText(R.string.onaaranOffert));
            menu.add(0,7777,9,appContext.getResources().getText(R.string.srnqboVengean));
        }
        // WhatsApp
        item_wapp.setVisible(appUtils.isNetworkAvailable(appContext));

        if (verseStore.isFavorite(id)) {
            item_fav.setTitle(getResources().getText(R.string.kquitteRamas));
        }

        // A background equal to highlightColor means unmarked, matching what getView sets, so the
        // mark item gets one title for unmarked rows and another for marked ones.
        final int color = ((ColorDrawable)linearLayout.getBackground()).getColor();
        if (color == highlightColor) {
            item_mark.setTitle(getResources().getText(R.string.xlherbeBalaa));
        } else {
            item_mark.setTitle(getResources().getText(R.string.wviennKirjat));
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dammo_descend, menu);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);
        MenuItem favs = menu.findItem(R.id.menu_fav);
        if (!appUtils.isFeatureEnabled(appContext, "str")) store.setVisible(false);
        if (!appUtils.isFeatureEnabled(appContext, "vid")) video.setVisible(false);
        favs.setVisible(false);

        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursorAdapter != null) cursorAdapter.swapCursor(null);
        if(cursor != null) cursor.close();
        if(lv != null) lv.setAdapter(null);

        if (current != null) {
            current = null;
        }
        // release runs only if a note editor was opened from this screen.
        if (notesChanged) NoteStore.instance.release();
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Fav menu","Click","Video");
            }
            appUtils.openFeature(appContext, "vid");
            return true;
        } else if (itemId == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Fav menu","Click","Store");
            }
            appUtils.openFeature(appContext, "str");
            return true;
        } else if (itemId == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Fav menu","Click","Feedback");
            }
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.forpheRfpdg)});
            email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.iecritMouri) + ": " + getPackageName());
            email.setType("message/rfc822");
            Intent emailIntent = Intent.createChooser(email, getResources().getString(R.string.xseptenHonore));
            startActivity(emailIntent);
            return true;
        } else if (itemId == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Fav menu","Click","Notes");
            }
            intent = new Intent(BenjamApproch.this, PoursuiLimite.class);
        } else if (itemId == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Fav menu","Click","Settings");
            }
            intent = new Intent(BenjamApproch.this, PossessEntou.class);
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Fav menu","Click","Remove ads");
            }
            // If either of these two string resources is empty, the item is consumed without
            // opening anything.
            if (appContext.getResources().getString(R.string.zmaigreVenant).equals("")||appContext.getResources().getString(R.string.aboucliDuquel).equals("")) {
                return true;
            }
            intent = new Intent(BenjamApproch.this, SenflamSenti.class);
        } else if (itemId == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Fav menu","Click","Home");
            }
            intent = new Intent(BenjamApproch.this, LumiereCoucher.class);
        } else if (itemId == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(appContext,"Fav menu","Click","Marked");
            }
            intent = new Intent(BenjamApproch.this, SembrasTemoign.class);
        } else if (itemId == android.R.id.home) {
            // The up arrow behaves like Back, and super still receives the item.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale as text: fontSize 2 gives "1.2f", parsed as 1.2, and fontSize 15 gives
        // "1.15f", parsed as 1.15; parseFloat accepts the trailing f.
        String value = "1." + fontSize + "f";
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(value));
        // Clears the ExtraData preference on every resume.
        prefs.edit().putString("ExtraData","").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri uri;
        uri = BibleUris.getInstance().favsUri;
        return new CursorLoader(appContext, uri, null, null, null, null);
    }
}
