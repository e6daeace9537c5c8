/*
 * Shows a list of verse rows queried from the highlighted-verses content URI, and lets the user
 * act on each row through a context menu. A CursorLoader with id 112 feeds a VerseCursorAdapter
 * subclass. Its getView reformats every bound row: it colors the row by its mark column,
 * italicizes it by its bis column, and adds commentary and cross-references looked up in
 * verseStore. The context menu is built from the texts that getView left in the row's ViewHolder.
 * Favorite and mark actions restart loader 112, so the list reloads with the new state. The cursor
 * field is shared by getView and onContextItemSelected, and holds whichever row was last
 * positioned.
 */
package louis.second.anglesferaije;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import adapters.VerseCursorAdapter;
import louis.second.BaseActivity;
import louis.second.BibleApplication;
import louis.second.LumiereCoucher;
import louis.second.R;
import louis.second.enceinttromper.BibleUris;
import louis.second.enceinttromper.PossessEntou;
import sheets.NoteStore;

public class SembrasTemoign extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Same URI is queried in onCreateLoader and notified after marking, so observers of the list's
     * data see the change.
     */
    private final Uri dataUri = BibleUris.getInstance().highUri;
    /**
     * Reassigned from the adapter in getView and onContextItemSelected, so its position is
     * whatever the last of them moved it to; closed in onDestroy.
     */
    private Cursor cursor;
    private SimpleCursorAdapter cursorAdapter;

    private int fontSize;
    /**
     * Set to the activity in onCreate so anonymous listeners can reach the LoaderManager without
     * an outer-class reference.
     */
    private AppCompatActivity loaderOwner;
    private ViewGroup mRootView;
    /**
     * Becomes true once a note editor is opened; onDestroy releases NoteStore only in that case.
     */
    private boolean notesChanged;
    /**
     * Taken from the "Ver" extra and left at 0 when absent, which skips the initial scroll.
     */
    private int startVerse;
    /**
     * Color of unmarked rows; onCreateContextMenu compares a row's background against it to tell
     * marked from unmarked rows.
     */
    private int backgroundColor;

    private ListView verseListViews;
    private RelativeLayout loadingLayout;
    private TextView titleTextView;


    /**
     * Bound by index to the view ids on the next line, so both arrays must keep the same order and
     * length.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    int[] toViewIds = {R.id.jdhammedOcciden, R.id.qjaillAfvkp, R.id.omezahLouvrag};
    /**
     * Holder of the row most recently bound by getView; cleared in onDestroy.
     */
    private VerseCursorAdapter.ViewHolder holder;

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

        loadingLayout.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            cursorAdapter.swapCursor(cursor);
            if (cursor.getCount() == 0) {
                appUtils.showMessage(context, mRootView, String.valueOf(getResources().getText(R.string.wprochaiRedout)), "LONG", 0);
            }
        }

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

        if (cursorAdapter != null) {
            Cursor old = cursorAdapter.swapCursor(null);
            if (old != null) {
                old.close();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // With the header at list position 0, a press on list position 3 selects cursor row 2.
        int listPosition = info.position;

        // Refreshed from the adapter so that later column reads, such as libro for image sharing,
        // come from the pressed row.
        cursor = cursorAdapter.getCursor();
        // The list has a header view, so list positions are shifted by one
        cursor.moveToPosition(listPosition - 1);

        if ((cursor.getCount() == 0 || cursor == null)) {
            return super.onContextItemSelected(item);
        }

        LinearLayout linearLayout = (LinearLayout) info.targetView;

        VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) linearLayout.getTag();
        TextView ntextView = holder.verseNumber;
        TextView verseView = holder.verseText;
        TextView comm = holder.commentary;
        TextView crossRefView = holder.crossReferences;
        TextView cnum = holder.chapterNumber;
        TextView bname = holder.bookName;

        // Row id of the pressed item, as supplied by the CursorAdapter; it keys favorites, marks
        // and notes.
        String scID = String.valueOf(info.id);
        String vnumStr = String.valueOf(ntextView.getText());
        // getView wrote the chapter as "N:", so the colon is removed before it is parsed.
        String cnumStr = String.valueOf(cnum.getText()).replace(":", "");
        String vtextStr = String.valueOf(verseView.getText());
        String vbnameStr = String.valueOf(bname.getText());
        String commStr = String.valueOf(comm.getText());
        String numberCommStr = String.valueOf(crossRefView.getText());

        // The three texts differ only in the target tag passed to buildShareText; all are built
        // whichever item was chosen.
        String shareText = appUtils.buildShareText(context, "FB", vbnameStr, cnumStr, vnumStr, vtextStr);
        String otherShareText = appUtils.buildShareText(context, "Other", vbnameStr, cnumStr, vnumStr, vtextStr);
        String waText = appUtils.buildShareText(context, "WA", vbnameStr, cnumStr, vnumStr, vtextStr);

        int id = item.getItemId();

        if (id == R.id.fav) {

            // toggleFavorite's boolean result picks which of the two messages is shown. Restarting
            // loader 112 then reloads the list so the change appears.
            if (verseStore.toggleFavorite(scID)) {
                appUtils.showMessage(context, mRootView, String.valueOf(getResources().getText(R.string.tsuiteTourne)), "SHORT", 1);
            } else {
                appUtils.showMessage(context, mRootView, String.valueOf(getResources().getText(R.string.tcdqunMelchis)), "SHORT", 1);
            }
            LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);

            return true;
        } else if (id == R.id.share) {
            // Generic plain-text send through a chooser, using the "Other" variant of the share
            // text.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.gtombesCraindr));
            shareIntent.putExtra(Intent.EXTRA_TEXT, otherShareText);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.rdabiezePierre)));
            return true;
        } else if (id == R.id.whats) {
            // Sends only when the app is installed. A missing handler is swallowed, so the item
            // still reports as handled.
            if (appUtils.isWhatsAppInstalled(context)) {
                try {
                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                    }
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, waText);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ignored) {
                    // WhatsApp cannot handle the intent; nothing to do
                }
            }
            return true;
        } else if (id == R.id.face) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Facebook");
            }

            // Opens the SDK share dialog with the verse quote and a store-listing URL. Both the id
            // and the referrer term of that URL are the package name.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setQuote(shareText)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();
            new ShareDialog(this).show(linkContent);
            return true;

        } else if (id == R.id.note) {
            // Row id parsed to int for the editor; the flag makes onDestroy release NoteStore.
            NoteStore.instance.openNoteEditor(context, Integer.parseInt(scID), 3);
            notesChanged = true;
            return true;
        } else if (id == R.id.copy) {
            // Copies the "Other" share text; when no clipboard service is returned, nothing is
            // copied and no message shows.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip;
                String textToShare = otherShareText;
                clip = ClipData.newPlainText(getResources().getText(R.string.app_name), textToShare);
                clipboard.setPrimaryClip(clip);
                appUtils.showMessage(context, mRootView, String.valueOf(getResources().getText(R.string.kdemandRepand)), "SHORT", 0);
            }
            return true;

        } else if (id == R.id.copycom) {

            // Copies only when the commentary view shows text, so rows without commentary leave
            // the clipboard untouched.
            if (!commStr.equals("")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip;
                    String textToShare = commStr;
                    clip = ClipData.newPlainText(getResources().getText(R.string.app_name), textToShare);
                    clipboard.setPrimaryClip(clip);
                    appUtils.showMessage(context, mRootView, String.valueOf(getResources().getText(R.string.kdemandRepand)), "SHORT", 0);
                }
            }
            return true;
        } else if (id == 7777) {

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip;
                String textToShare = numberCommStr;
                clip = ClipData.newPlainText(getResources().getText(R.string.app_name), textToShare);
                clipboard.setPrimaryClip(clip);
                appUtils.showMessage(context, mRootView, String.valueOf(getResources().getText(R.string.kdemandRepand)), "SHORT", 0);
            }
            return true;

        } else if (id == R.id.mark) {
            // After setMark, notifyChange on dataUri reaches observers of that URI, and the
            // explicit restart reloads loader 112 as well.
            verseStore.setMark(scID, 0);
            appUtils.showMessage(context, mRootView, String.valueOf(getResources().getText(R.string.gekronGpvre)), "SHORT", 0);
            context.getContentResolver().notifyChange(dataUri, null);
            LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
            return true;
        } else if (id == R.id.share_as_img) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share with img");
            }

            // Read from the cursor positioned on the pressed row; the book number also yields the
            // chapter count passed along.
            int columnIndex = cursor.getColumnIndexOrThrow("libro");
            int bookNumberText = Integer.parseInt(cursor.getString(columnIndex));

            Intent intent = new Intent(context, TellesBreche.class);
            intent.putExtra("ChapQuant", verseStore.getChapterCount(bookNumberText));
            intent.putExtra("v_text", vtextStr);
            intent.putExtra("b_name", vbnameStr);
            intent.putExtra("v_number", Integer.parseInt(vnumStr));
            // Uses the chapter text with its colon already stripped, so "3:" becomes "3" and
            // parses to 3.
            intent.putExtra("c_number", Integer.parseInt(cnumStr));
            intent.putExtra("b_id", bookNumberText);
            intent.putExtra("imgBg", appUtils.getRandomBackground(context));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            // Setting the action to the current time in milliseconds gives each launch a distinct
            // action string.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.discip_action);

        // Must be set before any listener below restarts the loader through it.
        loaderOwner = this;

        appUtils.setupWindow(context, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // Inflated without a parent, which is what the SuppressLint covers. titleTextView is
            // assigned only inside this branch, and setting the title below relies on it.
            View view = LayoutInflater.from(this).inflate(R.layout.neanmoi_holoca, null);
            titleTextView = view.findViewById(R.id.jfixeeGrand);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }


        // Resets the application-wide chapterPage to 0 each time the screen is created.
        BibleApplication.chapterPage = 0;

        if (analytics != null) {
            analytics.trackScreen(this, "Highlighted");
        }

        titleTextView.setText(getResources().getString(R.string.bsassireQuava));

        // Default size comes from an integer string resource; the value is turned into a font
        // scale in onResume.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.sschobaiElevere)));

        // Stored in the static field that getView passes to formatVerseText for every row.
        BibleApplication.lastVersion = prefs.getString("xperfiNatelle", "DEFAULT");

        LoaderManager loaderManager = LoaderManager.getInstance(this);

        // forceLoad starts the query at once. Every later restartLoader uses the same id 112, so
        // each one replaces this loader.
        loaderManager.initLoader(112, null, this).forceLoad();

        backgroundColor = getResources().getColor(R.color.hceuxcSauront);

        mRootView = findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            startVerse = extras.getInt("Ver");
        }


        verseListViews = findViewById(R.id.twobtsDallegr);
        verseListViews.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Full-screen overlay in the list color, with a 100x100 indeterminate progress bar
        // centered on it and added over the content root. onLoadFinished hides it with INVISIBLE
        // rather than removing it.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.hceuxcSauront));
        final ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pb.setIndeterminate(true);

        verseListViews.setEmptyView(pb);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingLayout.addView(pb, params);
        mRootView.addView(loadingLayout);

        // Added as a non-selectable header. It shifts every data row down by one list position,
        // which is why menu and scroll positions are offset by one.
        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(R.string.bsassireQuava));
        headerView.setTextSize(34);
        headerView.setTextColor(getResources().getColor(R.color.bchangeeAntique));
        headerView.setPadding(appUtils.dpToPx(context, 15), appUtils.dpToPx(context, 15), 0, appUtils.dpToPx(context, 15));
        headerView.setGravity(Gravity.START);

        // A newly constructed view has no layout params, so the else branch builds the AbsListView
        // params that a ListView header needs.
        AbsListView.LayoutParams newlp = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (newlp != null) {
            newlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            newlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            newlp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        headerView.setLayoutParams(newlp);

        verseListViews.addHeaderView(headerView, null, false);

        // Starts with no cursor, which arrives in onLoadFinished. The observer flag lets the
        // adapter react to changes in its cursor's data.
        cursorAdapter = new VerseCursorAdapter(this, R.layout.servit_transpo, null,


                fromColumns, toViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1) {
            @Override
            public View getView(final int position, final View view, ViewGroup parent) {

                View v = super.getView(position, view, parent);
                holder = (VerseCursorAdapter.ViewHolder) v.getTag();
                // super.getView has already moved the adapter's cursor to this position, so the
                // column reads below belong to this row.
                cursor = getCursor();

                TextView verseView = holder.verseText;
                TextView go = holder.verseNumber;
                TextView cnum = holder.chapterNumber;
                TextView bname = holder.bookName;
                TextView comm = holder.commentary;
                TextView crossRefView = holder.crossReferences;
                ImageView menuBtn = holder.menuButton;
                ImageView shareCircularBtnY = holder.shareButton;

                String bnum = cnum.getText().toString();
                String vnumStr = go.getText().toString();
                String verseText = verseView.getText().toString();
                // Formatting depends on the version stored in BibleApplication.lastVersion during
                // onCreate.
                String formattedText = appUtils.formatVerseText(verseText, BibleApplication.lastVersion);
                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                // Parsed while the views still hold bare numbers, for example "12" gives 12.
                int bchap = Integer.parseInt(bnum);
                int bvers = Integer.parseInt(vnumStr);

                int columnIndex = cursor.getColumnIndexOrThrow("libro");


                // libro is stored as a string and parsed. bookId drives the name and the chapter
                // count, while bnInBible keys the commentary and cross-reference lookups.
                int bookId = Integer.parseInt(cursor.getString(columnIndex));
                int bnInBible = verseStore.getBookNumber(bookId);

                final String sbname = verseStore.getBookName(bookId);

                verseView.setText(Html.fromHtml(formattedText));
                bname.setText(sbname);
                // The chapter view gets a trailing colon here, so the number must be read before
                // this line for parseInt to succeed, and readers such as
                // onContextItemSelected strip the ":" again.
                String ss = String.format("%s:", bnum);
                cnum.setText(ss);


                // Any mark other than "0" paints the row with the color named for that mark
                // number, for example mark "2" uses getMarkColorName(2). In night mode the buttons
                // and labels are also recolored.
                if (!mark.equals("0")) {
                    v.setBackgroundColor(appUtils.getColorByName(context, appUtils.getMarkColorName(Integer.parseInt(mark))));
                    if (prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        shareCircularBtnY.setColorFilter(context.getResources().getColor(R.color.ndroiturEtendu));
                        menuBtn.setColorFilter(context.getResources().getColor(R.color.mliniquiTourner));

                        cnum.setTextColor(context.getResources().getColor(R.color.mliniquiTourner));
                        go.setTextColor(context.getResources().getColor(R.color.mliniquiTourner));
                        bname.setTextColor(context.getResources().getColor(R.color.mliniquiTourner));
                    }
                } else {
                    // Unmarked rows get exactly backgroundColor, which is the value
                    // onCreateContextMenu tests for.
                    v.setBackgroundColor(backgroundColor);
                    shareCircularBtnY.setColorFilter(context.getResources().getColor(R.color.jsoumisConsa));
                    menuBtn.setColorFilter(context.getResources().getColor(R.color.bchangeeAntique));

                    cnum.setTextColor(context.getResources().getColor(R.color.ndroiturEtendu));
                    go.setTextColor(context.getResources().getColor(R.color.ndroiturEtendu));
                    bname.setTextColor(context.getResources().getColor(R.color.ndroiturEtendu));
                }

                // Both branches set the typeface because a recycled row may still carry the
                // previous row's style.
                if (bis.equals("1")) {
                    verseView.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseView.setTypeface(null, Typeface.NORMAL);
                }

                // Commentary is shown only when the ghiqawPsaume string is "1" and the lookup
                // returns text. Otherwise it is hidden and emptied, and the context menu relies on
                // that empty text.
                if (getResources().getString(R.string.ghiqawPsaume).equals("1")) {


                    String commentary = verseStore.getCommentary(bnInBible, bchap, bvers);

                    if (commentary != null) {

                        comm.setVisibility(View.VISIBLE);
                        comm.setText(Html.fromHtml(commentary));

                    } else {
                        comm.setVisibility(View.GONE);
                        comm.setText("");
                    }
                } else {
                    comm.setVisibility(View.GONE);
                    comm.setText("");
                }
                if (getResources().getString(R.string.jramassaCloaque).equals("1")) {

                    String crossRefText = verseStore.getCrossReferences(bnInBible, bchap, bvers);
                    if (crossRefText != null) {
                        crossRefView.setVisibility(View.VISIBLE);
                        // The pipe is escaped because split takes a regex. Only the first segment
                        // is shown: "a|b" shows "a", and text without a pipe shows whole.
                        String[] commSp = crossRefText.split("\\|");

                        crossRefView.setText(commSp[0]);
                    } else {
                        crossRefView.setVisibility(View.GONE);
                        crossRefView.setText("");
                    }
                } else {
                    crossRefView.setVisibility(View.GONE);
                }

                // Row click opens the reader at this row's book, chapter and verse, using values
                // captured at bind time.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appUtils.openReader(context, sbname, bchap, bookId, bvers, verseStore.getChapterCount(bookId), 0);

                    }

                });

                menuBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the same row menu that a long press does, built by
                        // onCreateContextMenu.
                        openContextMenu(v);

                    }
                });

                shareCircularBtnY.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Built from values captured at bind time, using the formatted verse text
                        // rather than the HTML-rendered view.
                        final String shareText = appUtils.buildShareText(context, "FB", sbname, bnum, vnumStr, formattedText);

                        if (analytics != null) {
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        }

                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setQuote(shareText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        new ShareDialog(SembrasTemoign.this).show(linkContent);


                    }
                });

                return v;
            }
        };


        // Registering the list makes long presses call onCreateContextMenu with the row's
        // AdapterContextMenuInfo.
        verseListViews.setAdapter(cursorAdapter);
        registerForContextMenu(verseListViews);
        verseListViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,

                                    long id) {


                // Marks the row selected in single-choice mode and reloads the list through loader
                // 112.
                view.setSelected(true);
                LoaderManager loaderManager = LoaderManager.getInstance(loaderOwner);

                loaderManager.restartLoader(112, null, SembrasTemoign.this);


            }
        });

        // Posted so that the selection runs after the list has laid out. The position counts the
        // header, so "Ver" 5 lands on the fifth data row.
        if (startVerse != 0) {
            verseListViews.post(new Runnable() {
                @Override
                public void run() {
                    verseListViews.setSelection(startVerse);
                }
            });
        }


    }


    @Override
    public void onCreateContextMenu(ContextMenu menuap, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menuap, v, menuInfo);

        getMenuInflater().inflate(R.menu.trenten_perte, menuap);

        MenuItem favItem = menuap.findItem(R.id.fav);
        MenuItem markItem = menuap.findItem(R.id.mark);
        MenuItem whatsItem = menuap.findItem(R.id.whats);
        MenuItem noteMItem = menuap.findItem(R.id.note);
        MenuItem copyComMItem = menuap.findItem(R.id.copycom);
        MenuItem ttsItem = menuap.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        LinearLayout linearLayout = (LinearLayout) info.targetView;

        VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) linearLayout.getTag();

        TextView commSmsCommentaryView = holder.commentary;
        TextView commSmsCrossrefView = holder.crossReferences;

        String scID = String.valueOf(info.id);
        String commentaryStr = String.valueOf(commSmsCommentaryView.getText());
        String crossrefStr = String.valueOf(commSmsCrossrefView.getText());

        //set Text speech to hidden
        ttsItem.setVisible(false);

        // Copy-commentary is hidden when the ghiqawPsaume string is "0", when the row shows no
        // commentary, or when the commentary equals the kdemandRepand string.
        if (getResources().getString(R.string.ghiqawPsaume).equals("0")) {
            copyComMItem.setVisible(false);
        }

        if (commentaryStr.equals("")) {
            copyComMItem.setVisible(false);
        } else if (commentaryStr.contentEquals(context.getResources().getText(R.string.kdemandRepand))) {
            copyComMItem.setVisible(false);
        }

        // When the jramassaCloaque string is not "0" and the row has cross-reference text other
        // than the delkanaSureme string, the note item is retitled. An extra item with id 7777 and
        // order 9 is also added.
        if (getResources().getString(R.string.jramassaCloaque).equals("0")) {
            noteMItem.setVisible(false);
        } else {
            if (!crossrefStr.equals("") && !crossrefStr.contentEquals(context.getResources().getText(R.string.delkanaSureme))) {
                noteMItem.setTitle(getResources().getText(R.string.onaaranOffert));
                menuap.add(0, 7777, 9, context.getResources().getText(R.string.srnqboVengean));
            }

        }


        if (appUtils.isWhatsAppInstalled(context)) {
            whatsItem.setVisible(true);
        } else {
            whatsItem.setVisible(false);
        }

        // Retitles the favorite item when the row id is already a favorite, so it reads as the
        // opposite action.
        if (verseStore.isFavorite(scID)) {
            favItem.setTitle(getResources().getText(R.string.kquitteRamas));
        }

        // The cast holds because getView sets every row background with setBackgroundColor, which
        // installs a ColorDrawable. Equality with backgroundColor means the row is unmarked.
        int paintBg = ((ColorDrawable) linearLayout.getBackground()).getColor();
        if (paintBg == backgroundColor) {
            markItem.setTitle(getResources().getText(R.string.xlherbeBalaa));

        } else {
            markItem.setTitle(getResources().getText(R.string.wviennKirjat));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuCompat.setGroupDividerEnabled(menu, true);

        getMenuInflater().inflate(R.menu.dammo_descend, menu);

        MenuItem menuItemHigh = menu.findItem(R.id.menu_high);
        MenuItem menuStore = menu.findItem(R.id.menu_store);
        MenuItem menuVideo = menu.findItem(R.id.menu_video);
        if (!appUtils.isFeatureEnabled(context, "str")) {
            menuStore.setVisible(false);
        }
        if (!appUtils.isFeatureEnabled(context, "vid")) {
            menuVideo.setVisible(false);
        }
        menuItemHigh.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);

        }
        if (cursor != null) {
            cursor.close();
        }
        if (verseListViews != null) {
            verseListViews.setAdapter(null);
        }
        if (holder != null) {
            holder = null;
        }
        if (notesChanged) {
            NoteStore.instance.release();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        Intent intent = null;

        int id = mi.getItemId();

        if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Favorites");
            }
            intent = new Intent(this, BenjamApproch.class);
        } else if (id == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Notes");
            }
            intent = new Intent(this, PoursuiLimite.class);
        } else if (id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Feedback");
            }
            // Feedback goes through an email chooser whose subject is a string resource followed
            // by the package name.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.forpheRfpdg)});
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.iecritMouri) + ": " + getPackageName());
            i.setType("message/rfc822");
            intent = Intent.createChooser(i, getResources().getString(R.string.xseptenHonore));
        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Settings");
            }

            intent = new Intent(this, PossessEntou.class);
        } else if (id == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Store");
            }
            appUtils.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Video");
            }
            appUtils.openFeature(context, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Remove ads");
            }

            // The ads screen is opened only when both of these string resources are non-empty.
            if (context.getResources().getString(R.string.zmaigreVenant).equals("") || context.getResources().getString(R.string.aboucliDuquel).equals("")) {
                return true;
            }
            intent = new Intent(this, SenflamSenti.class);

        } else if (id == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Home");
            }
            intent = new Intent(this, LumiereCoucher.class);
        } else if (id == android.R.id.home) {
            onBackPressed();

            return super.onOptionsItemSelected(mi);
        }


        if (intent == null) {
            return super.onOptionsItemSelected(mi);
        }

        startActivity(intent);

        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        String normalizedFontSize = "1." + fontSize + "f";

        Float result = Float.parseFloat(normalizedFontSize);

        appUtils.applyFontScale(this, getResources().getConfiguration(), result);

        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context, dataUri, null,
                null, null, null);
    }

}
