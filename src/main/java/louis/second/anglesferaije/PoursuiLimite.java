/*
 * Shows a list of verse rows loaded from the notes content URI through a CursorLoader with id 112.
 * Each row is styled by its mark color and italic flag, and can show commentary and
 * cross-reference text. A long-press context menu and buttons on each row let the user favorite,
 * color-mark, annotate, copy or share a verse. Marking goes through a bottom sheet:
 * saveVerseAndShowSheet stores the verse in SharedPreferences, and the sheet's click handler
 * aassemSeratil reads it back. After most edits the loader is restarted so the list re-queries and
 * redraws, and the lifecycle methods cancel the delayed message, dismiss the sheet and release the
 * cursor.
 */
package louis.second.anglesferaije;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import adapters.VerseCursorAdapter;
import louis.second.BaseActivity;
import louis.second.BibleApplication;
import louis.second.LumiereCoucher;
import louis.second.R;
import louis.second.enceinttromper.BibleUris;
import louis.second.enceinttromper.PossessEntou;
import sheets.NoteStore;

/**
 * Implements LoaderCallbacks so the same instance can be passed to every initLoader and
 * restartLoader call for id 112. The callbacks onCreateLoader, onLoadFinished and onLoaderReset
 * then feed the adapter.
 */
public class PoursuiLimite extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private ListView listView;
    private VerseCursorAdapter cursorAdapter;
    /**
     * Holder of the row most recently bound in getView; onDestroy clears it.
     */
    private VerseCursorAdapter.ViewHolder currentHolder;
    private RelativeLayout loadingContainer;
    private TextView headerText;
    private BottomSheetDialog sheetDialog;
    /**
     * Cursor last read from the adapter by getView or onContextItemSelected. It is the adapter's
     * own cursor, so closing it in onDestroy closes the data the list was showing.
     */
    private Cursor cursor;
    private ViewGroup rootView;
    /**
     * Set to this in onCreate. It is the owner passed to LoaderManager.getInstance, and the sheet
     * runnable checks it to skip showing the dialog once the activity is finishing.
     */
    private AppCompatActivity host;
    /**
     * Set whenever the note editor is opened from the sheet or the context menu; onDestroy calls
     * NoteStore.instance.release() only when this is true.
     */
    private boolean notesChanged;

    /**
     * Posts the delayed message from onNewIntent. The posted runnable is kept in pendingToast so
     * that onPause and onDestroy can remove it.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Handler subclass built from the activity. It overrides nothing, so posting and removing
     * behave as on a plain Handler bound to the looper of the thread that creates the activity.
     */
    private static class WeakHandler extends Handler {
        public WeakHandler(PoursuiLimite activity) {
            new WeakReference<>(activity);
        }
    }

    // list view
    String[] fromColumns = new String[] {"texto", "numero", "capitulo", "notas", "date"};
    /**
     * Column names and target view ids are paired by index: "texto" binds to the first id,
     * "numero" to the second, and so on. Both arrays must keep the same length and order.
     */
    int[] toViewIds = {R.id.jdhammedOcciden, R.id.qjaillAfvkp, R.id.omezahLouvrag, R.id.finfideVousmem, R.id.klouerIrrite};

    // verse position
    private int startVerse;
    /**
     * Font size preference. onResume turns it into a scale of the form 1.<fontSize>.
     */
    private int fontSize;

    // colors
    private int highlightColor;

    /**
     * Last runnable posted by onNewIntent, kept so it can be cancelled before it fires on a paused
     * or destroyed screen.
     */
    private Runnable pendingToast;

    // Bookmark bs onclick
    public void aassemSeratil(View v) {
        // Click handler for the views in the bookmark sheet. The sheet is closed first and its
        // reference cleared, so onPause and onDestroy do not dismiss it a second time.
        if (sheetDialog != null) {
            sheetDialog.dismiss();
            sheetDialog.cancel();
            sheetDialog = null;
        }

        // get prefs
        String verIdColor = prefs.getString("ver_id_color", "1");
        String verseNum = prefs.getString("qjaillAfvkpber", "1");
        String verseStr = prefs.getString("ver_text", "");
        int chapNum = prefs.getInt("ver_capitulo", 0);
        String bookName = prefs.getString("ver_nombre_libro", "");
        int bookId = prefs.getInt("ver_id_libro", 0);
        int verPosi = prefs.getInt("ver_position_color", 0);
        int verPrioColor = prefs.getInt("ver_prior_color", highlightColor);

        // Row view at the saved list position, used as the target of the color animations. The
        // position counts the header row, as the context menu's info.position does.
        View goToVerse = appUtils.getViewByPosition(verPosi, listView);

        // Share text built from the stored values; only the share branch below uses it.
        String shareText = appUtils.buildShareText(appContext, "Other", bookName, String.valueOf(chapNum), verseNum, verseStr);

        // bookmark color
        if (v.getId() == R.id.gray) {
            if (verseStore.setMark(verIdColor, appUtils.getMarkIndex("SoftGray"))) {
                appUtils.animateBackground(appContext, goToVerse, verPrioColor, appUtils.getColorByName(appContext, "SoftGray"), 300, 0);
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, goToVerse, appUtils.getColorByName(appContext, "SoftGray"), verPrioColor, 300, 0);
            }
        } else if (v.getId() == R.id.blue) {
            if (verseStore.setMark(verIdColor, appUtils.getMarkIndex("SoftBlue"))) {
                appUtils.animateBackground(appContext, goToVerse, verPrioColor, appUtils.getColorByName(appContext, "SoftBlue"), 300, 0);
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, goToVerse, appUtils.getColorByName(appContext, "SoftBlue"), verPrioColor, 300, 0);
            }
        } else if (v.getId() == R.id.pink) {
            if (verseStore.setMark(verIdColor, appUtils.getMarkIndex("SoftPink"))) {
                appUtils.animateBackground(appContext, goToVerse, verPrioColor, appUtils.getColorByName(appContext, "SoftPink"), 300, 0);
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, goToVerse, appUtils.getColorByName(appContext, "SoftPink"), verPrioColor, 300, 0);
            }
        } else if (v.getId() == R.id.skyblue) {
            if (verseStore.setMark(verIdColor, appUtils.getMarkIndex("SoftSkyblue"))) {
                appUtils.animateBackground(appContext, goToVerse, verPrioColor, appUtils.getColorByName(appContext, "SoftSkyblue"), 300, 0);
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, goToVerse, appUtils.getColorByName(appContext, "SoftSkyblue"), verPrioColor, 300, 0);
            }
        } else if (v.getId() == R.id.marineblue) {
            if (verseStore.setMark(verIdColor, appUtils.getMarkIndex("SoftMarineblue"))) {
                appUtils.animateBackground(appContext, goToVerse, verPrioColor, appUtils.getColorByName(appContext, "SoftMarineblue"), 300, 0);
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, goToVerse, appUtils.getColorByName(appContext, "SoftMarineblue"), verPrioColor, 300, 0);
            }
        } else if (v.getId() == R.id.yellow) {
            if (verseStore.setMark(verIdColor, appUtils.getMarkIndex("SoftYellow"))) {
                appUtils.animateBackground(appContext, goToVerse, verPrioColor, appUtils.getColorByName(appContext, "SoftYellow"), 300, 0);
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, goToVerse, appUtils.getColorByName(appContext, "SoftYellow"), verPrioColor, 300, 0);
            }
        } else if (v.getId() == R.id.orange) {
            if (verseStore.setMark(verIdColor, appUtils.getMarkIndex("SoftOrange"))) {
                appUtils.animateBackground(appContext, goToVerse, verPrioColor, appUtils.getColorByName(appContext, "SoftOrange"), 300, 0);
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, goToVerse, appUtils.getColorByName(appContext, "SoftOrange"), verPrioColor, 300, 0);
            }
        } else if (v.getId() == R.id.violet) {
            if (verseStore.setMark(verIdColor, appUtils.getMarkIndex("SoftViolet"))) {
                appUtils.animateBackground(appContext, goToVerse, verPrioColor, appUtils.getColorByName(appContext, "SoftViolet"), 300, 0);
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, goToVerse, appUtils.getColorByName(appContext, "SoftViolet"), verPrioColor, 300, 0);
            }
        } else if (v.getId() == R.id.green) {
            if (verseStore.setMark(verIdColor, appUtils.getMarkIndex("SoftGreen"))) {
                appUtils.animateBackground(appContext, goToVerse, verPrioColor, appUtils.getColorByName(appContext, "SoftGreen"), 300, 0);
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, goToVerse, appUtils.getColorByName(appContext, "SoftGreen"), verPrioColor, 300, 0);
            }
        } else if (v.getId() == R.id.brown) {
            if (verseStore.setMark(verIdColor, appUtils.getMarkIndex("SoftBrown"))) {
                appUtils.animateBackground(appContext, goToVerse, verPrioColor, appUtils.getColorByName(appContext, "SoftBrown"), 300, 0);
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.bjusquiBelier)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, goToVerse, appUtils.getColorByName(appContext, "SoftBrown"), verPrioColor, 300, 0);
            }
        } else if (v.getId() == R.id.xjomfxLecout) { // add to favorites
            // Analytics is optional; every tracking call in this class is guarded by a null check.
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Bottom menu", "Favorites");
            }
            // The result of toggleFavorite selects which of two messages is shown; the context
            // menu's fav case uses the same pair.
            if (verseStore.toggleFavorite(verIdColor)) {
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.tsuiteTourne)), "SHORT", 1);
            } else  {
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.tcdqunMelchis)), "SHORT", 1);
            }
        } else if (v.getId() == R.id.xlanimaLendem) { // add note
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Bottom menu", "Notes");
            }
            // The stored id string is parsed as an int, so a non-numeric id throws
            // NumberFormatException here. The flag makes onDestroy release NoteStore.
            NoteStore.instance.openNoteEditor(appContext,  Integer.parseInt(verIdColor), 2);
            notesChanged = true;
        } else if (v.getId() == R.id.dmeureDisent) { // copy verse
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Menu", "Copy");
            }
            // Copies only the raw verse text, unlike the context menu's copy, which copies the
            // composed share text. Nothing is copied if the clipboard service is unavailable.
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                android.content.ClipData clip = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), verseStr);
                clipboard.setPrimaryClip(clip);
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.kdemandRepand)), "SHORT", 0);
            }
        } else if (v.getId() == R.id.egrenieRentrer) { // share verse
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Menu", "Share");
            }
            // Plain-text send intent wrapped in a chooser, so the user picks the receiving app.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.gtombesCraindr));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.rdabiezePierre));
            startActivity(shareIntent);
        } else if (v.getId() == R.id.mzekfqRognon) { // share as img
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Menu", "Share as img");
            }
            // Hands the verse to TellesBreche together with a random background. The stored verse
            // number is parsed to an int, and the action string is set from the current time.
            Intent intent = new Intent(appContext, TellesBreche.class);
            intent.putExtra("ChapQuant", verseStore.getChapterCount(bookId));
            intent.putExtra("v_text", verseStr);
            intent.putExtra("b_name", bookName);
            intent.putExtra("v_number", Integer.parseInt(verseNum));
            intent.putExtra("c_number", chapNum);
            intent.putExtra("b_id", bookId);
            intent.putExtra("imgBg", appUtils.getRandomBackground(appContext));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }

        // Marks the tapped sheet view as selected. The loader is then restarted so the list
        // re-queries and redraws rows with the new mark or favorite state.
        v.setSelected(true);

        LoaderManager.getInstance(host).restartLoader(112, null, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one, so later getIntent calls see it.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        int from = extras.getInt("From");
        // Missing extras, or a "From" value of 0, leave the screen as it is. Any other value
        // reloads the list and queues a message.
        if (from == 0) return;

        // reload list
        LoaderManager.getInstance(host).restartLoader(112, null, this);

        // From 1 picks jvoileCoucha; any other non-zero value, for example 2, picks vvendrTunique.
        int message = (from == 1) ?
                R.string.jvoileCoucha : R.string.vvendrTunique;

        // UI update
        final int messageRes = message;
        // The message is posted 300 ms later rather than shown at once. Storing the runnable in
        // pendingToast lets onPause and onDestroy remove it.
        handler.postDelayed(
                pendingToast =
                        new Runnable() {
                            @Override
                            public void run() {
                                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(messageRes)), "LONG", 0);
                            }
                        }, 300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById is used below.
        setContentView(R.layout.serven_lenterr);

        host = this;

        appUtils.setupWindow(appContext, getWindow());

        // The action bar gets a custom view, and the text view inside it becomes headerText; this
        // is the only place headerText is assigned.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            View customActionBarView = LayoutInflater.from(this).inflate(R.layout.neanmoi_holoca, null);
            headerText = customActionBarView.findViewById(R.id.jfixeeGrand);

            actionBar.setCustomView(customActionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Resets the application-wide static chapterPage to 0 when this screen opens.
        BibleApplication.chapterPage = 0;

        // screen name for Analytics
        if (analytics != null) {
            analytics.trackScreen(this, "Notes");
        }

        headerText.setText(getResources().getString(R.string.fplaceeRemet));

        // font size
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.sschobaiElevere)));

        // Stores the selected version in a static field; getView passes it to formatVerseText for
        // every row.
        BibleApplication.lastVersion = prefs.getString("xperfiNatelle", "DEFAULT");

        // load cursor loader
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        // Background for unmarked rows. onCreateContextMenu compares row backgrounds with it to
        // decide the mark item's title.
        highlightColor = getResources().getColor(R.color.hceuxcSauront);

        // layout
        rootView = findViewById(android.R.id.content);

        // verse position
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing "Ver" extra gives 0, which means no initial scroll.
            startVerse = extras.getInt("Ver");
        }

        // set listview
        listView = findViewById(R.id.twobtsDallegr);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // loading
        loadingContainer = new RelativeLayout(this);
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.hceuxcSauront));
        ProgressBar loadingView = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        loadingView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView.setIndeterminate(true);
        // The same progress bar also serves as the list's empty view.
        listView.setEmptyView(loadingView);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(loadingView, params);
        rootView.addView(loadingContainer);

        // header
        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(R.string.fplaceeRemet));
        headerView.setTextSize(34);
        headerView.setTextColor(getResources().getColor(R.color.bchangeeAntique));
        headerView.setPadding(appUtils.dpToPx(appContext, 15f), appUtils.dpToPx(appContext, 15f), 0, appUtils.dpToPx(appContext, 15f));
        headerView.setGravity(Gravity.START);
        // A TextView that has not been added to a parent has no layout params yet, so the else
        // branch normally runs. A list header needs AbsListView.LayoutParams.
        AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (headerParams != null) {
            headerParams.width = AbsListView.LayoutParams.MATCH_PARENT;
            headerParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        headerView.setLayoutParams(headerParams);
        // The header is added as not selectable and occupies list position 0. Every verse row
        // therefore sits one position after its cursor row, which is why onContextItemSelected
        // subtracts 1.
        listView.addHeaderView(headerView, null, false);

        // The adapter starts with no cursor; onLoadFinished supplies one through swapCursor. The
        // override below restyles each row after the base adapter has bound the mapped columns.
        cursorAdapter = new VerseCursorAdapter(this, R.layout.sycom_chantre, null,
                fromColumns, toViewIds, 2, 2) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The "mark", "bis" and "libro" columns below are read from the adapter's cursor
                // at its current row, after super.getView has bound this row.
                cursor = getCursor();
                View v = super.getView(position, convertView, parent);
                // The row's tag holds its ViewHolder.
                currentHolder = (VerseCursorAdapter.ViewHolder) v.getTag();
                final TextView verseTxt = currentHolder.verseText;
                // Local chapNum holds holder.verseNumber and local verseNumber holds
                // holder.chapterNumber; the strings and parses below follow these local names.
                final TextView chapNum = currentHolder.verseNumber;
                final TextView verseNumber = currentHolder.chapterNumber;
                final TextView verseBookName = currentHolder.bookName;
                final TextView noteView = currentHolder.noteText;
                final TextView refView = currentHolder.referenceText;
                final ImageView more = currentHolder.menuButton;
                final ImageView share = currentHolder.shareButton;

                // verse values
                final String verseNum = verseNumber.getText().toString();
                // Both numbers are read back from the bound views and parsed below, so they must
                // be integer text.
                final String chapNumber = chapNum.getText().toString();
                // Verse text goes through formatVerseText with the current version, and is later
                // rendered as HTML.
                final String verseStr = appUtils.formatVerseText(String.valueOf(verseTxt.getText().toString()), BibleApplication.lastVersion);
                // A mark of "0" means no color. Any other value is parsed as an index and turned
                // into a color name by getMarkColorName.
                final String verseMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                final String verseBis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));

                final int verseNumInt = Integer.parseInt(verseNum);
                final int chapterNumInt = Integer.parseInt(chapNumber);
                // The "libro" column is parsed as the book id. verseStore maps it to the book
                // number used for commentary and reference lookups, and to the display name.
                final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                final int bookNameId = verseStore.getBookNumber(bookId);
                final String bookName = verseStore.getBookName(bookId);

                // set verse text
                verseTxt.setText(Html.fromHtml(verseStr));

                // set book and chapter
                verseBookName.setText(bookName);
                // A value of "16" shows as "16:"; onContextItemSelected strips the colon off
                // again.
                verseNumber.setText(String.format("%s:", verseNum));

                // Rows are recycled, so both branches set the background. Without the else, a
                // reused row that had been marked would keep its color.
                if (!verseMark.equals("0")){
                    v.setBackgroundColor(appUtils.getColorByName(appContext, appUtils.getMarkColorName(Integer.parseInt(verseMark))));
                    // is card
                    if (prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        share.setColorFilter(appContext.getResources().getColor(R.color.ndroiturEtendu));
                        more.setColorFilter(appContext.getResources().getColor(R.color.mliniquiTourner));
                        verseNumber.setTextColor(appContext.getResources().getColor(R.color.mliniquiTourner));
                        chapNum.setTextColor(appContext.getResources().getColor(R.color.mliniquiTourner));
                        verseBookName.setTextColor(appContext.getResources().getColor(R.color.mliniquiTourner));
                    }
                } else {
                    v.setBackgroundColor(highlightColor);
                    share.setColorFilter(appContext.getResources().getColor(R.color.jsoumisConsa));
                    more.setColorFilter(appContext.getResources().getColor(R.color.bchangeeAntique));
                    verseNumber.setTextColor(appContext.getResources().getColor(R.color.ndroiturEtendu));
                    chapNum.setTextColor(appContext.getResources().getColor(R.color.ndroiturEtendu));
                    verseBookName.setTextColor(appContext.getResources().getColor(R.color.ndroiturEtendu));
                }

                // verse style
                if (verseBis.equals("1")) {
                    verseTxt.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseTxt.setTypeface(null, Typeface.NORMAL);
                }

                // Commentary is shown only when this resource flag is "1" and a commentary exists.
                // Otherwise the view is hidden and cleared, so a recycled row shows no stale note
                // and onCreateContextMenu sees empty text.
                if (getResources().getString(R.string.ghiqawPsaume).equals("1")) {
                    String verseNote = verseStore.getCommentary(bookNameId, verseNumInt, chapterNumInt);
                    if (verseNote != null) {
                        noteView.setVisibility(View.VISIBLE);
                        noteView.setText(Html.fromHtml(verseNote));
                    } else {
                        noteView.setVisibility(View.GONE);
                        noteView.setText("");
                    }
                } else {
                    noteView.setVisibility(View.GONE);
                    noteView.setText("");
                }

                // Cross references are pipe-separated, and only the first is shown, in quotes:
                // "a|b" becomes "\"a\"".
                if (getResources().getString(R.string.jramassaCloaque).equals("1")) {
                    String verseRefs = verseStore.getCrossReferences(bookNameId, verseNumInt, chapterNumInt);
                    if (verseRefs != null) {
                        refView.setVisibility(View.VISIBLE);
                        String[] verseRef = verseRefs.split("\\|");
                        refView.setText(String.format("\"%s\"", verseRef[0]));
                    } else {
                        refView.setVisibility(View.GONE);
                        refView.setText("");
                    }
                } else {
                    refView.setVisibility(View.GONE);
                }

                // Listeners are set again on every bind so they capture this row's values rather
                // than those of the row the view last showed. A tap opens the reader at this book,
                // chapter and verse.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appUtils.openReader(appContext, bookName, verseNumInt,
                                bookId, chapterNumInt,
                                verseStore.getChapterCount(bookId), 0);
                    }
                });

                // "more" clicked on
                more.setOnClickListener(new View.OnClickListener() {
                    // The overflow button opens the activity's context menu.
                    @Override
                    public void onClick(View v) {
                        // show context menu
                        openContextMenu(v);
                    }
                });

                // "share" clicked on
                share.setOnClickListener(new View.OnClickListener() {
                    // Shares to Facebook through the SDK ShareDialog. The quote is the composed
                    // verse text, and the link is the store page with a referrer built from the
                    // package name.
                    @Override
                    public void onClick(View v) {
                        // share text
                        String sendTitle = appUtils.buildShareText(appContext, "FB", bookName, verseNum, chapNumber, verseStr);
                        // analytics
                        if (analytics != null) {
                            analytics.trackEvent(appContext, "Verse", "Menu", "Facebook");
                        }

                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(sendTitle)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        ShareDialog shareDialog = new ShareDialog(PoursuiLimite.this);
                        shareDialog.show(content);
                    }
                });

                return v;
            }
        };

        // Context menus on long click
        registerForContextMenu(listView);

        // set verse click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain item click only marks the row as selected; opening the reader is handled
                // by the row's own click listener.
                view.setSelected(true);
            }
        });

        // The adapter is set after addHeaderView; older platform versions require headers to be
        // added before setAdapter.
        listView.setAdapter(cursorAdapter);

        if (startVerse != 0) {
            // Posted so the selection is applied after the list has laid out. startVerse is a list
            // position, so it counts the header.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(startVerse);
                }
            });
        }
    }

    /**
     * Stores the chosen verse under fixed preference keys so aassemSeratil can read it after the
     * user taps a sheet option, then shows the sheet. The work runs through runOnUiThread, so
     * callers on any thread get the dialog built on the UI thread.
     */
    public void saveVerseAndShowSheet(final String verIdColor,
                                      final int verPosi,
                                      final int verColor,
                                      final String verseNumStr,
                                      final String verseStr,
                                      final String bookName,
                                      final int chapNum,
                                      final int bookId) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // save verse
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("ver_id_color", verIdColor);
                edit.putInt("ver_position_color", verPosi);
                edit.putInt("ver_prior_color", verColor);
                edit.putInt("ver_capitulo", chapNum);
                edit.putInt("ver_id_libro", bookId);
                edit.putString("qjaillAfvkpber", verseNumStr);
                edit.putString("ver_text", verseStr);
                edit.putString("ver_nombre_libro", bookName);
                // apply writes to disk asynchronously but updates the in-memory preferences at
                // once, so the later reads in aassemSeratil see these values.
                edit.apply();

                // Sheet layout chosen by platform level: one layout for Lollipop (API 21) and
                // above, another for older versions.
                int themeRes = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) ? R.layout.justic_donnera : R.layout.volonta_eternel;
                View view = getLayoutInflater().inflate(themeRes, null);
                sheetDialog = new BottomSheetDialog(PoursuiLimite.this);
                sheetDialog.setContentView(view);

                // Skips showing the dialog when the activity is missing or finishing, so no window
                // is added for a screen that is going away.
                if (host == null || host.isFinishing()) return;
                sheetDialog.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only calls super. The up button in onOptionsItemSelected routes here.
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Context menu info for the long-pressed list row; it supplies the list position, the
        // adapter id and the row view.
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();

        // get list item position
        final int position = info.position;

        cursor = cursorAdapter.getCursor();
        // Converts the list position to a cursor row because of the header: list position 3 is
        // cursor row 2.
        cursor.moveToPosition(position - 1);

        // With an empty cursor, handling falls back to the default.
        if (cursor.getCount() == 0) return super.onContextItemSelected(item);

        if (cursor != null) {
            LinearLayout verseText = (LinearLayout) info.targetView;

            VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) verseText.getTag();

            final TextView chapNum = holder.verseNumber;
            final TextView verseTxt = holder.verseText;
            final TextView noteTxt = holder.noteText;
            final TextView refTxt = holder.referenceText;
            final TextView verseNum = holder.chapterNumber;
            final TextView bookName = holder.bookName;

            // share and db values
            final String verIdColor = String.valueOf(info.id);
            final String chapNumStr = String.valueOf(chapNum.getText());
            // Removes the colon added in getView, so "16:" becomes "16".
            final String verseNumStr = String.valueOf(verseNum.getText()).replace(":", "");
            final String verseStr = String.valueOf(verseTxt.getText());
            final String bookNameStr = String.valueOf(bookName.getText());
            final String notesStr = String.valueOf(noteTxt.getText());
            final String referStr = String.valueOf(refTxt.getText());

            // share texts
            final String sendTitle = appUtils.buildShareText(appContext, "FB", bookNameStr, verseNumStr, chapNumStr, verseStr);
            final String sendText = appUtils.buildShareText(appContext, "Other", bookNameStr, verseNumStr, chapNumStr, verseStr);
            final String sendWa = appUtils.buildShareText(appContext, "WA", bookNameStr, verseNumStr, chapNumStr, verseStr);

            switch(item.getItemId()) {
                case R.id.fav:
                    // Toggles the favorite, shows the matching message and restarts the loader so
                    // the row reflects the change.
                    if (verseStore.toggleFavorite(verIdColor)) {
                        appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.tsuiteTourne)), "SHORT", 1);
                    } else  {
                        appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.tcdqunMelchis)), "SHORT", 1);
                    }
                    LoaderManager.getInstance(host).restartLoader(112, null, PoursuiLimite.this);
                    return true;
                case R.id.share:
                    // whole share text
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.gtombesCraindr));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, sendText);
                    sendIntent.setType("text/plain");
                    Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.rdabiezePierre));
                    startActivity(shareIntent);
                    return true;
                case R.id.whats:
                    // Sends only if WhatsApp is installed. A missing activity is caught and
                    // ignored, and the item counts as handled either way.
                    if (appUtils.isWhatsAppInstalled(appContext)) {
                        try {
                            // analytics
                            if (analytics != null) {
                                analytics.trackEvent(appContext, "Chapter", "Menu", "Whatsapp");
                            }
                            Intent sendWaIntent = new Intent();
                            sendWaIntent.setAction(Intent.ACTION_SEND);
                            sendWaIntent.setPackage("com.whatsapp");
                            sendWaIntent.putExtra(Intent.EXTRA_TEXT, sendWa);
                            sendWaIntent.setType("text/plain");
                            startActivity(sendWaIntent);
                        } catch (ActivityNotFoundException ex) {
                        }
                    }
                    return true;
                case R.id.face:
                    // analytics
                    if (analytics != null) {
                        analytics.trackEvent(appContext, "Chapter", "Menu", "Facebook");
                    }

                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setQuote(sendTitle)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                            .build();


                    ShareDialog shareDialog = new ShareDialog(PoursuiLimite.this);
                    shareDialog.show(content);
                    return true;
                case R.id.note:
                    // Same note-editor call as in the sheet handler; the flag makes onDestroy
                    // release NoteStore.
                    NoteStore.instance.openNoteEditor(appContext,  Integer.parseInt(verIdColor), 2);
                    notesChanged = true;
                    return true;
                // Copies the composed share text, not just the raw verse.
                case R.id.copy: {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard == null) return true;
                    android.content.ClipData clip = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), sendText);
                    clipboard.setPrimaryClip(clip);
                    appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.kdemandRepand)), "SHORT", 0);
                    return true;
                }
                case R.id.copycom:
                    // Copies the commentary only when the row shows one.
                    if (!notesStr.equals("")) {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard == null) return true;
                        android.content.ClipData clip = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), notesStr);
                        clipboard.setPrimaryClip(clip);

                        appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.kdemandRepand)), "SHORT", 0);
                    }
                    return true;
                // Dynamic item that onCreateContextMenu adds when the row has a cross reference;
                // it copies that reference text.
                case 7777: {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard == null) return true;
                    android.content.ClipData clip = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), referStr);
                    clipboard.setPrimaryClip(clip);
                    appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.kdemandRepand)), "SHORT", 0);
                    return true;
                }
                case R.id.mark:
                    // The background is a ColorDrawable because getView always sets it with
                    // setBackgroundColor. Its color is the starting point of the animation.
                    final int verseColor = ((ColorDrawable) verseText.getBackground()).getColor();

                    // read mark value
                    final String verseMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));

                    // book id
                    final int verseBookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

                    // save verse and show bookmark sheet
                    if (verseMark.equals("0")) {
                        saveVerseAndShowSheet(verIdColor, position, verseColor, chapNumStr, verseStr,
                                bookNameStr, Integer.parseInt(verseNumStr), verseBookId);
                    } else {
                        // remove bookmark
                        verseStore.setMark(verIdColor, 0);
                        appUtils.animateBackground(appContext, verseText, verseColor, highlightColor, 300, 0);
                        appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.gekronGpvre)), "SHORT", 3);
                    }

                    // Restarts the loader even while the sheet is open; the sheet handler restarts
                    // it again once a color is picked.
                    LoaderManager.getInstance(host).restartLoader(112, null, this);
                    return true;
                case R.id.share_as_img:
                    // analytics
                    if (analytics != null) {
                        analytics.trackEvent(appContext, "Chapter", "Menu", "Share with img");
                    }
                    // Both numbers are parsed back from the row's view text, and the book id comes
                    // from the cursor's "libro" column.
                    final int bookIdImg = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                    Intent intent = new Intent(appContext, TellesBreche.class);
                    intent.putExtra("ChapQuant", verseStore.getChapterCount(bookIdImg));
                    intent.putExtra("v_text", verseStr);
                    intent.putExtra("b_name", bookNameStr);
                    intent.putExtra("v_number", Integer.parseInt(chapNumStr));
                    intent.putExtra("c_number", Integer.parseInt(verseNumStr));
                    intent.putExtra("b_id", bookIdImg);
                    intent.putExtra("imgBg", appUtils.getRandomBackground(appContext));
                    intent.putExtra("ref", "Verses");
                    intent.putExtra("from", "verse");
                    intent.setAction(Long.toString(System.currentTimeMillis()));
                    startActivity(intent);
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the long-press menu from the row under the finger, adjusting items to the row's
        // note, reference, favorite and mark state.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.trenten_perte, menu);

        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem waItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copyItem = menu.findItem(R.id.copycom);
        MenuItem hideItem = menu.findItem(R.id.listen);

        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        LinearLayout verseText = (LinearLayout) info.targetView;
        VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) verseText.getTag();
        final TextView noteView = holder.noteText;
        final TextView refView = holder.referenceText;

        // db values
        final String verIdColor = String.valueOf(info.id);
        final String notesStr = String.valueOf(noteView.getText());
        final String referStr = String.valueOf(refView.getText());

        // The listen item is hidden in every case on this screen.
        hideItem.setVisible(false);

        // hide share note
        if (getResources().getString(R.string.ghiqawPsaume).equals("0")) {
            copyItem.setVisible(false);
        }

        // hide when no notes
        if (notesStr.equals("") || notesStr.contentEquals(appContext.getResources().getText(R.string.kdemandRepand))) {
            copyItem.setVisible(false);
        }

        // refs
        if (getResources().getString(R.string.jramassaCloaque).equals("0")) {
            noteItem.setVisible(false);
        } else {
            if (!referStr.equals("")) {
                noteItem.setTitle(getResources().getText(R.string.onaaranOffert));
                menu.add(0, 7777, 9, appContext.getResources().getText(R.string.srnqboVengean));
            }
        }

        // hide WhatsApp if unavailable
        waItem.setVisible(appUtils.isWhatsAppInstalled(appContext));

        // A favorite verse gets the alternate title for the fav item.
        if (verseStore.isFavorite(verIdColor)) {
            favItem.setTitle(getResources().getText(R.string.kquitteRamas));
        }

        // verse color
        int verseColor = ((ColorDrawable) verseText.getBackground()).getColor();
        if (verseColor == highlightColor) {
            markItem.setTitle(getResources().getText(R.string.xlherbeBalaa));
        } else {
            markItem.setTitle(getResources().getText(R.string.wviennKirjat));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Enables dividers between menu groups before the menu is inflated.
        androidx.core.view.MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.dammo_descend, menu);
        MenuItem notesItem = menu.findItem(R.id.menu_notes);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        // Store and video items stay visible only when their features are enabled.
        if (!appUtils.isFeatureEnabled(appContext, "str")) {
            storeItem.setVisible(false);
        }
        if (!appUtils.isFeatureEnabled(appContext, "vid")) {
            videoItem.setVisible(false);
        }
        // The notes item is always hidden on this screen.
        notesItem.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes a message still waiting to be shown, so it does not run against a destroyed
        // activity.
        if (handler != null && pendingToast != null) {
            handler.removeCallbacks(pendingToast);
        }

        // Detaches the cursor from the adapter, then closes the last cursor read, drops the
        // adapter and clears the held row.
        if (cursorAdapter != null) cursorAdapter.swapCursor(null);
        if (cursor != null) cursor.close();
        if (listView != null) listView.setAdapter(null);
        if (currentHolder != null) currentHolder = null;
        // Releases NoteStore only when a note editor was opened from this screen.
        if (notesChanged) NoteStore.instance.release();
        // Dismisses a sheet still open so its window does not outlive the activity.
        if (sheetDialog != null) {
            sheetDialog.dismiss();
            sheetDialog.cancel();
            sheetDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case R.id.menu_home:
                // analytics
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Note menu", "Click", "Home");
                }
                // Each navigation case logs its choice and starts the target screen, keeping this
                // one on the back stack.
                Intent toHome = new Intent(this, LumiereCoucher.class);
                startActivity(toHome);
                return true;
            case R.id.menu_fav:
                // analytics
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Note menu", "Click", "Favorites");
                }
                Intent toFav = new Intent(this, BenjamApproch.class);
                startActivity(toFav);
                return true;
            case R.id.menu_high:
                // analytics
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Note menu", "Click", "Marked");
                }
                Intent markersIntent = new Intent(this, SembrasTemoign.class);
                startActivity(markersIntent);
                return true;
            case R.id.menu_settings:
                // analytics
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Note menu", "Click", "Settings");
                }
                Intent toSettings = new Intent(this, PossessEntou.class);
                startActivity(toSettings);
                return true;
            case R.id.menu_store:
                // analytics
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Note menu", "Click", "Store");
                }
                appUtils.openFeature(appContext, "str");
                return true;
            case R.id.menu_video:
                // analytics
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Note menu", "Click", "Video");
                }
                appUtils.openFeature(appContext, "vid");
                return true;
            case R.id.menu_ads:
                // analytics
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Note menu", "Click", "Remove ads");
                }
                // show list
                if (appContext.getResources().getString(R.string.zmaigreVenant).equals("") ||
                        appContext.getResources().getString(R.string.aboucliDuquel).equals("")) return true;
                Intent removeAdsIntent = new Intent(this, SenflamSenti.class);
                startActivity(removeAdsIntent);
                return true;
            case R.id.menu_feedback:
                // analytics
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Note menu", "Click", "Feedback");
                }
                // open mail chooser
                Intent openEmail = new Intent(Intent.ACTION_SEND);
                String[] recipients = new String[] {getResources().getString(R.string.forpheRfpdg)};
                openEmail.putExtra(Intent.EXTRA_EMAIL, recipients);
                openEmail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.iecritMouri) + ": " + getPackageName());
                openEmail.setType("message/rfc822");
                Intent mailIntent = Intent.createChooser(openEmail, getResources().getString(R.string.xseptenHonore));
                startActivity(mailIntent);
                return true;
            case android.R.id.home:
                // The up button behaves like back and then also passes the item to super.
                onBackPressed();
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the pending message and closes the sheet when the screen leaves the foreground;
        // a sheet left open would have to be reopened from the context menu.
        if (handler != null && pendingToast != null) {
            handler.removeCallbacks(pendingToast);
        }
        if (sheetDialog != null) {
            sheetDialog.dismiss();
            sheetDialog.cancel();
            sheetDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // apply font scale
        String fsize = "1." + fontSize + "f";
        float fontScale =  Float.parseFloat(fsize);
        appUtils.applyFontScale(this, getResources().getConfiguration(), fontScale);
        // Clears the "ExtraData" preference on each resume.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // notes Uri
        Uri notesUri = BibleUris.getInstance().notsUri;
        // Queries the whole notes URI with no projection, selection or sort, so all columns come
        // back in the provider's default order.
        return new CursorLoader(appContext, notesUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden before the null check, so it disappears even when no usable cursor
        // arrives.
        loadingContainer.setVisibility(View.INVISIBLE);
        if (data == null || data.isClosed()) {
            return;
        }
        // The loader owns the cursors it delivers; swapCursor replaces the adapter's cursor
        // without closing the previous one.
        cursorAdapter.swapCursor(data);

        // ui update
        if (data.getCount() == 0) {
            // An empty result shows a long message while the list itself stays empty.
            appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.amagogRoyaum)), "LONG", 0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor when the loader is reset, closing the cursor the adapter was
        // holding.
        if (cursorAdapter != null) {
            final Cursor cursor = cursorAdapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
