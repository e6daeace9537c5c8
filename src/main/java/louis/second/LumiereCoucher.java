/*
 * Shows a grid of book names loaded by a CursorLoader from one of three content URIs, switched by
 * three tabs or by swiping, and opens ChaptersActivity for the tapped book. onCreate reads stored
 * preferences, counts launches that arrive from the listed referrers, schedules the notification
 * alarm once and may show a rate dialog. selectTab writes dataUri, and the loader callbacks read
 * it, so each tab change must run selectTab before restartLoader. onResume opens the screen named
 * by the stored extraData once and then clears it. The options menu and the back-key exit dialog
 * route to the other screens or close the app.
 */
package louis.second;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import adapter.BookCursorAdapter;

import helpers.SwipeListener;

import java.util.ArrayList;

import louis.second.activities.ChaptersActivity;
import louis.second.anglesferaije.BenjamApproch;
import louis.second.anglesferaije.PoursuiLimite;
import louis.second.anglesferaije.SembrasTemoign;
import louis.second.anglesferaije.SenflamSenti;
import louis.second.anglesferaije.TellesBreche;
import louis.second.enceinttromper.BibleUris;
import louis.second.enceinttromper.PossessEntou;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * LoaderManager calls the three callbacks at the end of this class for loader id 112, the only id
 * used here.
 */
public class LumiereCoucher extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private GridView gridView;
    private TextView bookNameView;
    private TextView titleView;

    private Dialog exitDialog;
    private Dialog promptDialog;
    private Dialog toolDialog;

    /**
     * Created with a null cursor; rows appear only once onLoadFinished swaps in a loaded cursor.
     */
    private BookCursorAdapter cursorAdapter;
    private BookCursorAdapter.CursorListener cursorListener;
    /**
     * Holds this activity so the anonymous listeners and loader calls can reach it without a
     * qualified this.
     */
    private AppCompatActivity activity;

    private TextView tabOne;
    private TextView tabTwo;
    private TextView tabThree;
    /**
     * Written by selectTab and by the fallback in onCreateLoader, and always taken from one of the
     * BibleUris fields, which moveTab relies on when it compares by reference.
     */
    private Uri dataUri;
    /**
     * Stays "nulo" unless the launching intent carries a non-empty "Ref" extra; the launch-count
     * block runs only for "Splash" or "IntroActivity".
     */
    private String referrer = "nulo";
    /**
     * Read once in onCreate from "ExtraData"; onResume opens the matching screen and then nulls it
     * so the same request is not handled again.
     */
    private String extraData;
    /**
     * Read once in onCreate, so a font change saved while this activity lives takes effect only
     * after it is recreated.
     */
    private int fontSize;
    /**
     * Row id of the last tapped book, cast to int; selectTab uses it as the scroll target, offset
     * by chapterCount on the "inoireReussi" tab.
     */
    private int lastBook;
    /**
     * Holds an AppCompatDelegate night-mode constant; onCreate applies it and the menu_night item
     * toggles it and saves it.
     */
    private int modType;
    /**
     * One editor made in onCreate and reused by the tab and grid listeners, each of which follows
     * its put with apply.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Keeps only the most recently posted scroll runnable, so onPause and onDestroy can remove
     * that one from the grid's queue.
     */
    private Runnable scrollRunnable;

    /**
     * Static, so every instance and any other class sees the value parsed in the latest onCreate;
     * selectTab uses it as the dividing index between the two tab ranges.
     */
    public static int chapterCount;

    /**
     * Paired by index with toViewIds: the "nombre" column fills the blalimenCoins view in each
     * cell, and onItemClick reads the name back from that same view.
     */
    private final String[] fromColumns = { "nombre" };
    private final int[] toViewIds = { R.id.blalimenCoins };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premi_colline);

        activity = this;

        appUtils.setupWindow(context, getWindow());

        tabOne = findViewById(R.id.dsontActio);
        tabTwo = findViewById(R.id.vtempleDesert);
        tabThree = findViewById(R.id.inoireReussi);

        // Integer.parseInt throws NumberFormatException unless the resource holds an integer
        // string; the value must be set before the visibility check below and before selectTab
        // runs.
        chapterCount = Integer.parseInt(context.getString(R.string.bpeninnaTromp));

        // Nasconde il layout se ci sono meno di 30 capitoli
        LinearLayout ll = findViewById(R.id.llholocaConsid);
        // For example, 27 hides the layout, while 30 or more leaves it visible.
        if (chapterCount < 30) {
            ll.setVisibility(View.GONE);
        }

        // Per le Preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // Ottiene versione precedente da Preferences
        BibleApplication.lastVersion = prefs.getString("xperfiNatelle", "DEFAULT");

        // Ottiene numero dimensione font da impostazioni
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.sschobaiElevere)));

        // Ottiene ultimo libro usato
        lastBook = prefs.getInt("lastBook", 0);

        // Ottiene scheda selezionata
        String lastTab = prefs.getString("lastTab", "dsontActio");

        // Ottiene numero totale di avvii dell'app
        int numRun = prefs.getInt("numRun", 0);

        // Ottiene il valore per controllare se l'allarme é in esecuzione o no
        int isAlarm = prefs.getInt("isAlarm", 0);

        // Ottiene numero tipo di modalita (Default, Scuro)
        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);

        // Ottiene orario da preferenze
        String tmpAlarm = settings.getString("verTime", appUtils.getDefaultAlarmTime());

        // Ottiene extra data
        extraData = prefs.getString("ExtraData", "");

        // Ottiene valori per controllo rate me now
        int rate_me_now = prefs.getInt("rateMeNow", 0);

        // Ottiene valori per controllo rate me tool
        int rate_me_tool = prefs.getInt("rateMeTool", 0);

        // Controllo existenza permessi
        boolean location = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        // hasPermissions reports the current grant state, so the stored flags are refreshed on
        // every create.
        boolean state = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        // The && short-circuits, so Settings.canDrawOverlays, added in API 23, is called only on M
        // or later; older devices store false.
        boolean overlay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);
        // Each flag uses its own editor and apply, so the three writes are queued separately to
        // the default preferences.
        settings.edit().putBoolean("pref_perm_location", location).apply();
        settings.edit().putBoolean("pref_perm_state", state).apply();
        settings.edit().putBoolean("pref_perm_overlay", overlay).apply();

        // Inizializzo preference
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);

        // Per modificare i preference settings
        prefsEditor = prefs.edit();

        // Imposta modalita giorno/notte
        AppCompatDelegate.setDefaultNightMode(modType);

        // Ottiene intent
        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras, hence the null check before
        // reading "Ref".
        Bundle extras = intent.getExtras();

        // getString returns null when "Ref" is absent, which the check below turns back into
        // "nulo" so the equals calls that follow cannot hit a null.
        if (extras != null && !extras.isEmpty()) {
            // Ottiene referer da altri activities
            referrer = extras.getString("Ref");
        }

        if (referrer == null || referrer.isEmpty()) {
            referrer = "nulo";
        }

        // Inizializza gli ads
        appUtils.initAds(context.getApplicationContext());

        appUtils.initBanner(context.getApplicationContext());

        // use this to track screen names: Home
        if (analytics != null) {
            analytics.trackScreen(this, "Home");
        }


        // Launch counting, the one-time alarm and the rate prompts run only on launches that name
        // one of these referrers.
        if (referrer.equals("Splash") || referrer.equals("IntroActivity")) {

            // Aumenta numRun dopo ogni avvio corretto dell' app
            numRun++;

            // Save the new value in SharedPreferences
            prefs.edit().putInt("numRun", numRun).apply();

            //----------------Allarme per Notifiche-----------------

            if (isAlarm == 0) {

                // Per attivare alarma solo se il valore é valido (1)
                if (getResources().getString(R.string.xallionsEschth).equals("1")) {

                    // tmpAlarm must look like "hour:minute": "07:30" gives hour 7 and minute 30,
                    // passed on as "7:30". A value without a colon throws
                    // ArrayIndexOutOfBoundsException and a non-number throws
                    // NumberFormatException.
                    String[] time = tmpAlarm.split(":");

                    int minute = Integer.parseInt(time[1]);
                    int hour = Integer.parseInt(time[0]);

                    // Per attivar alarma per notifiche
                    appUtils.setAlarm(1, hour + ":" + minute,
                            context, "day",
                            "renfletourn.ServituLeter", 1, "verTime");

                    // Salvar nelle shared preferences per evitar ulteriori riesecuzioni con gli ulteriori riavvii
                    prefs.edit().putInt("isAlarm", 1).apply();
                }

            }


            //----------------------------------------------------------------
            // Mostra il rate me tool ogni due avvii
            if (rate_me_tool == 0 && (numRun >= 2 && (numRun % 2 == 0))) {
                // The tool dialog needs rateMeTool still 0 and an even count of at least 2: run 4
                // shows it, run 5 does not. Every run in the list below is odd, so at most one of
                // the two rate dialogs is created per launch.
                toolDialog = appUtils.showRateDialog(context, "tool");
            }
            //----------------------------------------------------------------
            // PRIMA VOLTA QUANDO RUN 3 POI A 5,7,11,15,19,23,27,33,39,45
            if (rate_me_now == 0 && (numRun == 3 || numRun == 5 || numRun == 7 ||
                    numRun == 11 || numRun == 15 || numRun == 19 || numRun == 23 ||
                    numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45)) {
                // Needs rateMeNow still 0, a run count from the fixed list, canShowRateDialog
                // returning true and a non-null analytics.
                if (appUtils.canShowRateDialog(context)) {
                    // The rate dialog also requires the analytics tracker, like the title tap below.
                    if (referrer != null && analytics != null) {
                        promptDialog = appUtils.showRateDialog(context, this);
                    }
                }
            }

        }
        //----------------------------------------------------------------


        // Toolbar con title custom
        ActionBar actionBar = getSupportActionBar();

        // titleView is assigned only inside this branch, and the click listener attached to it
        // further down relies on this branch having run.
        if (actionBar != null) {
            // Inflate the custom layout into the Toolbar view
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflating with a null root drops the root's layout parameters; the action bar then
            // takes the view through setCustomView.
            View customView = inflater.inflate(R.layout.neanmoi_holoca, null);

            // Find your TextView in the custom layout
            titleView = customView.findViewById(R.id.jfixeeGrand);

            // The built-in title is hidden before the custom view is set and shown, so only the
            // custom title text appears.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);
            titleView.setText(getResources().getString(R.string.eparlonsRecherc));
        }

        // Inizializzazione di GridView
        gridView = findViewById(R.id.frefusaCedame);
        gridView.setTextFilterEnabled(true);
        // Single choice mode lets the grid keep the selection that scrollToPosition sets with
        // setSelection.
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        // Seleziona scheda salvata da preferenze
        selectTab(lastTab, gridView);


        // Inizializza cursor loader
        LoaderManager.getInstance(activity).initLoader(112, null, this);

        // Init list adapterCursor
        cursorAdapter = new BookCursorAdapter(context,
                R.layout.gueri_pieds,
                null,
                fromColumns,
                toViewIds, 2
        ) {};

        // The adapter is attached once; later tab changes replace only its cursor through the
        // loader callbacks.
        gridView.setAdapter(cursorAdapter);

        // Every tab listener runs the same steps: animate, save lastTab, let selectTab point
        // dataUri at the new URI, then restartLoader, which calls onCreateLoader again. If
        // restartLoader ran before selectTab, the previous URI would be queried.
        tabOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                appUtils.animateView(gridView, 1000);

                prefsEditor.putString("lastTab", "dsontActio").apply();

                selectTab("dsontActio", gridView);

                // restartLoader discards the running loader for id 112 and builds a new one, so
                // the grid refills from the dataUri just set.
                LoaderManager.getInstance(activity).restartLoader(112, null, LumiereCoucher.this);

            }
        });


        // Same sequence as tabOne, for "vtempleDesert".
        tabTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                appUtils.animateView(gridView, 1000);

                prefsEditor.putString("lastTab", "vtempleDesert").apply();

                selectTab("vtempleDesert", gridView);

                LoaderManager.getInstance(activity).restartLoader(112, null, LumiereCoucher.this);

            }
        });

        // Same sequence, for "inoireReussi".
        tabThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                appUtils.animateView(gridView, 1000);

                prefsEditor.putString("lastTab", "inoireReussi").apply();

                selectTab("inoireReussi", gridView);

                LoaderManager.getInstance(activity).restartLoader(112, null, LumiereCoucher.this);

            }
        });

        // id is the adapter's row id for the tapped cell; it becomes the "Book" extra and the
        // saved lastBook.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, final View view,
                                    int position, final long id) {

                // The name is taken from the text shown in the cell, not from the cursor.
                bookNameView = view.findViewById(R.id.blalimenCoins);
                String nameBook = bookNameView.getText().toString();

                // Setta l'ultimo libro cliccato nelle preferenze
                prefsEditor.putInt("lastBook", (int)id);
                prefsEditor.apply();
                // Updating the field as well keeps a later selectTab scrolling to this book
                // without rereading preferences.
                lastBook = (int)id;


                view.setSelected(true);

                // Mostra il libro cliccato
                Intent intent = new Intent(LumiereCoucher.this, ChaptersActivity.class);
                // ChaptersActivity receives the int id under "Book" and the displayed text under
                // "BookName".
                intent.putExtra("Book", (int)id);
                intent.putExtra("BookName", nameBook);
                startActivity(intent);

            }
        });

        // Set on click Play
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // use this to track on click
                if (analytics != null) {
                    // Both the tracking event and the rate dialog depend on analytics being
                    // non-null, so without it a title tap does nothing.
                    analytics.trackEvent(context, "Home title", "Click", "Play");

                    // Rate Me now cliccando sul title
                    promptDialog = appUtils.showRateDialog(context, LumiereCoucher.this);
                }

            }
        });

        // Cambia scheda con lo swipe sul gridView
        gridView.setOnTouchListener(new SwipeListener(LumiereCoucher.this) {

            @Override
            public void onSwipeNext() {
                // moveTab ends in performClick, so a swipe runs the same listener as a tap,
                // including saving lastTab and restarting the loader.
                moveTab("next");
            }

            @Override
            public void onSwipePrevious() {
                moveTab("prev");
            }
        });

        // Caricare gli ads
        appUtils.loadAds(BibleApplication.getAppContext());

    }

    /**
     * Highlights one tab, clears the other two, points dataUri at that tab's URI and schedules a
     * scroll. It does not reload data itself, so callers restart the loader afterwards.
     */
    public void selectTab(final String tab, final GridView view) {

        switch (tab) {

            // With chapterCount 39, lastBook 45 lies past the boundary and passes 0, which
            // scrollToPosition ignores; lastBook 39 is not greater, so it passes 39 unchanged.
            case "vtempleDesert":

                tabTwo.setBackgroundResource(R.drawable.devore_egypti);
                tabThree.setBackgroundResource(0);
                tabOne.setBackgroundResource(0);

                tabOne.setTextColor(Color.WHITE);
                tabThree.setTextColor(Color.WHITE);
                tabTwo.setTextColor(getResources().getColor(R.color.mliniquiTourner));

                dataUri = BibleUris.getInstance().booksOldUri;

                if (lastBook > LumiereCoucher.chapterCount) {
                    scrollToPosition(view, 0);
                } else {
                    scrollToPosition(view, lastBook);
                }


                break;
            // Positions on this tab are counted from chapterCount: with chapterCount 39, lastBook
            // 45 passes 6, while 10 or 39 itself passes 0 and leaves the grid where it is.
            case "inoireReussi":

                tabThree.setBackgroundResource(R.drawable.devore_egypti);
                tabOne.setBackgroundResource(0);
                tabTwo.setBackgroundResource(0);

                tabOne.setTextColor(Color.WHITE);
                tabThree.setTextColor(getResources().getColor(R.color.mliniquiTourner));
                tabTwo.setTextColor(Color.WHITE);

                dataUri = BibleUris.getInstance().booksNewUri;

                if (lastBook < LumiereCoucher.chapterCount) {
                    scrollToPosition(view, 0);
                } else {
                    scrollToPosition(view, (lastBook - LumiereCoucher.chapterCount));
                }


                break;
            // Default è uguale a "dsontActio"
            default:

                // The default branch handles "dsontActio", the stored default, and any other
                // string alike, scrolling to lastBook without an offset.
                tabOne.setBackgroundResource(R.drawable.devore_egypti);
                tabThree.setBackgroundResource(0);
                tabTwo.setBackgroundResource(0);

                tabOne.setTextColor(getResources().getColor(R.color.mliniquiTourner));
                tabThree.setTextColor(Color.WHITE);
                tabTwo.setTextColor(Color.WHITE);

                dataUri = BibleUris.getInstance().booksUri;

                scrollToPosition(view, lastBook);

                break;

        }

    }

    /**
     * If dataUri matches none of the three fields, as when it is still null, no branch runs and a
     * swipe does nothing.
     */
    public void moveTab(final String tab) {
        switch (tab) {
            case "next":
                // The comparison is by reference, which works because dataUri is only ever
                // assigned from these same BibleUris fields. Swiping left cycles all, old,
                // new, all; swiping right runs the reverse.
                if (dataUri == BibleUris.getInstance().booksUri) {
                    // Questo è tutti i libri, se sei a questo muovi se tabTwo (old testament)
                    tabTwo.performClick();
                } else if (dataUri == BibleUris.getInstance().booksOldUri) {
                    // Questo è vecchio testamento, se sei a questo muovi se tabThree (new testament)
                    tabThree.performClick();
                } else if (dataUri == BibleUris.getInstance().booksNewUri) {
                    // Questo è nuovo testamento, se sei a questo muovi se tabOne (all books)
                    tabOne.performClick();
                }
                break;
            case "prev":
                if (dataUri == BibleUris.getInstance().booksUri) {
                    // Questo è tutti i libri, se sei a questo muovi se tabThree (new testament)
                    tabThree.performClick();
                } else if (dataUri == BibleUris.getInstance().booksOldUri) {
                    // Questo è vecchio testamento, se sei a questo muovi se tabOne (all books)
                    tabOne.performClick();
                } else if (dataUri == BibleUris.getInstance().booksNewUri) {
                    // Questo è nuovo testamento, se sei a questo muovi se tabTwo (old testament)
                    tabTwo.performClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * position counts from 1: position 6 selects index 5 and then smoothly scrolls so index 4 sits
     * at the top, taking 120 ms. Zero or a negative value does nothing, which selectTab uses to
     * leave the grid unscrolled.
     */
    public void scrollToPosition(final GridView grid, final int position) {

        // The runnable runs 500 ms later on the grid's message queue; a null grid means nothing is
        // posted and scrollRunnable keeps its old value.
        if (grid != null) grid.postDelayed(scrollRunnable = new Runnable() {
            @Override
            public void run() {

                if (position > 0) {
                    grid.setSelection(position - 1);
                    grid.smoothScrollToPositionFromTop(position - 2, 0, 120);
                }

            }
        }, 500);

    }

    /**
     * Hides store and video when their features are disabled and relabels the night item while
     * night mode is on; returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Abilita i divisori tra i gruppi del menu
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.couch_infamie, menu);

        // Recupero oggetto item
        MenuItem speak = menu.findItem(R.id.menu_night);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        // Per renderlo invisibile con un boolean per valore
        if (!appUtils.isFeatureEnabled(context,"str")) {
            store.setVisible(false);
        }
        // Per renderlo invisibile con un boolean per valore
        if (!appUtils.isFeatureEnabled(context,"vid")) {
            video.setVisible(false);
        }
        // Only MODE_NIGHT_YES relabels the item, while the toggle in onOptionsItemSelected treats
        // every value other than MODE_NIGHT_NO as night.
        if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
            // Per cambiare l'etichetta
            speak.setTitle(getResources().getString(R.string.getaienInfami));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Marks the app inactive through the shared helper before the views and dialogs are
        // released below.
        appUtils.setActive(false, this);

        // Per resettare a null, per impedire al valore vecchio di essere processato un'altra volta da parte del onResume()
        extraData = null;

        // Detaching the adapter and swapping in a null cursor releases the grid's hold on the
        // loaded data.
        if (gridView != null) gridView.setAdapter(null);
        // Close the cursor
        if (cursorAdapter != null) cursorAdapter.swapCursor(null);
        if (cursorListener != null) cursorListener = null;

        // Chiude i dialog aperti
        if (exitDialog != null) {
            // cancel also dismisses the dialog and fires any cancel listener; calling it after
            // dismiss has no further visible effect.
            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog.cancel();
        }

        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }

        // Rimuovi callback pendienti
        if (gridView != null && scrollRunnable != null) {
            // Removes a scroll that selectTab may still have pending so it cannot run on a
            // destroyed grid.
            gridView.removeCallbacks(scrollRunnable);
        }

        // Per resettare a null, per impedire al valore vecchio di essere processato un'altra volta da parte del onResume()
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();

    }


    /**
     * Drops a pending scroll so it does not fire while the activity is in the background; onResume
     * posts no new one.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (gridView != null && scrollRunnable != null) {
            gridView.removeCallbacks(scrollRunnable);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (appUtils.shouldFinish(this)) {finish();}

        //---------------------------------------------------------------------------------------------------------
        // Applica la dimensione del font salvata nelle Preferences
        float tmpFont = fontSize;
        // The digits of fontSize go after "1.": 2 gives "1.2f", parsed as 1.2, and 10 gives 1.1;
        // Float.parseFloat accepts the trailing f suffix.
        String fontS = "1." + (int)tmpFont + "f";
        float fontScale = Float.parseFloat(fontS);
        appUtils.applyFontScale(this, getResources().getConfiguration(), fontScale);
        //---------------------------------------------------------------------------------------------------------

        // Se extraData é valido mostra la dovuta activity
        if (extraData != null && !extraData.equals("")) {

            Intent intent;

            // An unmatched value leaves intent null, so nothing starts and extraData is kept and
            // checked again on the next resume.
            switch (extraData) {

                case "Favorites":
                    intent = new Intent(context, BenjamApproch.class);
                    break;
                case "Notes":
                    intent = new Intent(context, PoursuiLimite.class);
                    break;
                case "Settings":
                    intent = new Intent(context, PossessEntou.class);
                    break;
                // getDailyVerse returns a list of strings whose positions 0 to 5 and 7 are read
                // here; an empty list starts the screen without verse extras, and a non-numeric
                // entry at a parsed position throws NumberFormatException.
                case "Daily":

                    intent = new Intent(context, TellesBreche.class);

                    // Ottiene i parametri del versetto del giorno
                    ArrayList<String> arr = appUtils.getDailyVerse(context);

                    if (arr.size() > 0) {

                        int chap_quant = Integer.parseInt(arr.get(0));
                        String v_text = arr.get(1);
                        int b_id = Integer.parseInt(arr.get(2));
                        String b_name = arr.get(3);
                        int v_number = Integer.parseInt(arr.get(4));
                        int c_number = Integer.parseInt(arr.get(5));
                        int imgBg = Integer.parseInt(arr.get(7));

                        intent.putExtra("ChapQuant", chap_quant);
                        intent.putExtra("v_text", v_text);
                        intent.putExtra("b_name", b_name);
                        intent.putExtra("v_number", v_number);
                        intent.putExtra("c_number", c_number);
                        intent.putExtra("b_id", b_id);
                        intent.putExtra("imgBg", imgBg);
                        intent.putExtra("from", "daily");
                    }

                    break;
                case "Random":
                    intent = new Intent(context, TellesBreche.class);
                    break;
                default:
                    intent = null;
                    break;
            }

            // Both the field and the stored "ExtraData" are cleared before starting, so the
            // request runs once even if the activity is resumed or recreated.
            if (intent != null) {

                // Pulisce l'extra data per evitare di aprire la dovuta activity ad ogni ripresa
                extraData = null;
                prefs.edit().putString("ExtraData", "").apply();

                // FLAG_ACTIVITY_NEW_TASK lets the target start as a new task; the intent is built
                // with the context field rather than this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Checking in both onStart and onResume closes the screen whenever the helper reports it
        // should finish.
        if (appUtils.shouldFinish(this)) {finish();}
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Branches that act directly (night, rate us, store, video, missing IDs, unknown item) return
     * true early; the others build an intent and fall through to the single startActivity at the
     * end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        String action = "Home menu";

        Intent intent;

        if (id == R.id.menu_fav) {
            if (analytics != null) analytics.trackEvent(context, action, "Click", "Favorites");
            intent = new Intent(LumiereCoucher.this, BenjamApproch.class);
        }
        // Note personali
        else if (id == R.id.menu_notes) {
            if (analytics != null) analytics.trackEvent(context, action, "Click", "Notes");
            intent = new Intent(LumiereCoucher.this, PoursuiLimite.class);
        }

        // Evidenziati
        else if (id == R.id.menu_high) {
            if (analytics != null) analytics.trackEvent(context, action, "Click", "Marked");
            intent = new Intent(LumiereCoucher.this, SembrasTemoign.class);
        }

        // Versetto giornaliero
        else if (id == R.id.menu_daily) {
            // Daily and random verse are tracked under "Chapter menu", while every other item uses
            // "Home menu".
            if (analytics != null) analytics.trackEvent(context, "Chapter menu", "Click", "Daily");
            intent = new Intent(LumiereCoucher.this, TellesBreche.class);

            // Ottiene i parametri del versetto del giorno
            ArrayList<String> arr = appUtils.getDailyVerse(context);

            if (arr.size() > 0) {

                int chap_quant = Integer.parseInt(arr.get(0));
                String v_text = arr.get(1);
                int b_id = Integer.parseInt(arr.get(2));
                String b_name = arr.get(3);
                int v_number = Integer.parseInt(arr.get(4));
                int c_number = Integer.parseInt(arr.get(5));
                int imgBg = Integer.parseInt(arr.get(7));

                intent.putExtra("ChapQuant", chap_quant);
                intent.putExtra("v_text", v_text);
                intent.putExtra("b_name", b_name);
                intent.putExtra("v_number", v_number);
                intent.putExtra("c_number", c_number);
                intent.putExtra("b_id", b_id);
                intent.putExtra("imgBg", imgBg);
                intent.putExtra("from", "daily");
            }

        }

        // Random verse
        else if (id == R.id.menu_random) {
            if (analytics != null) analytics.trackEvent(context, "Chapter menu", "Click", "Random");
            intent = new Intent(LumiereCoucher.this, TellesBreche.class);
        }

        // Modalita notturna
        else if (id == R.id.menu_night) {
            if (analytics != null) analytics.trackEvent(context, action, "Click", "Night");
            // This amounts to modType != MODE_NIGHT_NO, so any stored value other than MODE_NIGHT_NO
            // switches to it.
            if (modType == AppCompatDelegate.MODE_NIGHT_YES || modType != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = AppCompatDelegate.MODE_NIGHT_YES;
            }

            // Salva la modalita nelle preferenze
            prefs.edit().putInt("modType", modType).apply();

            // Ricrea l'activity se non sta terminando
            if (activity != null && !activity.isFinishing()) {
                // The mode is saved before recreate, so the new onCreate reads the toggled value
                // back from prefs and applies it again.
                activity.recreate();
            }

            return true;
        }

        // Rate us
        else if (id == R.id.menu_rateus) {
            if (analytics != null) analytics.trackEvent(context, action, "Click", "Rate Us");
            // Handled by the helper without an intent, so this branch returns before
            // startActivity.
            appUtils.openRateApp(context);
            return true;
        }

        // Altre applicazioni sviluppatori
        else if (id == R.id.menu_more) {
            if (analytics != null) analytics.trackEvent(context, action, "Click", "More apps");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.usadressResolu)));
        }

        // Richieste di feedback
        else if (id == R.id.menu_feedback) {
            if (analytics != null) analytics.trackEvent(context, action, "Click", "Feedback");
            intent = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL takes an array of addresses; the subject joins a string resource with
            // the package name.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.forpheRfpdg)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.iecritMouri) + ": " + getPackageName());
            intent.setType("message/rfc822");
            // Wrapping in a chooser makes the user pick an app; the "message/rfc822" type limits
            // the list to apps that accept mail messages.
            intent = Intent.createChooser(intent, getResources().getString(R.string.xseptenHonore));
        }

        // Settings
        else if (id == R.id.menu_settings) {
            if (analytics != null) analytics.trackEvent(context, action, "Click", "Settings");
            intent = new Intent(LumiereCoucher.this, PossessEntou.class);
        }

        // Rimuovi ads
        else if (id == R.id.menu_ads) {

            if (analytics != null) analytics.trackEvent(context, action, "Click", "Remove ads");

            // Non apre la schermata se mancano gli IDs
            if (getResources().getString(R.string.zmaigreVenant).equals("") || getResources().getString(R.string.aboucliDuquel).equals("")) {
                return true;
            } else {
                intent = new Intent(LumiereCoucher.this, SenflamSenti.class);
            }

        }

        // Store
        else if (id == R.id.menu_store) {
            if (analytics != null) analytics.trackEvent(context, action, "Click", "Store");
            appUtils.openFeature(context, "str");
            return true;
        }

        // Video
        else if (id == R.id.menu_video) {
            if (analytics != null) analytics.trackEvent(context, action, "Click", "Video");
            appUtils.openFeature(context, "vid");
            return true;
        }

        // Condividi app
        else if (id == R.id.menu_share) {
            if (analytics != null) analytics.trackEvent(context, action, "Click", "Share app");
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.laudessVivan));
            // The text ends with a Play Store link built from the runtime package name, so it
            // follows whatever package the app is installed as.
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.hchefBetes)
                    +"\n https://play.google.com/store/apps/details?id="
                    + getApplicationContext().getPackageName());
            intent.setType("text/plain");
            // The chooser replaces the send intent, so the startActivity below launches the
            // picker.
            intent = Intent.createChooser(intent, getResources().getString(R.string.itaureaFabriqu));
        }

        else {
            // Unknown items are still reported as handled, so they go no further.
            return true;
        }

        // Start activity
        startActivity(intent);

        return true;
    }

    /**
     * Called when initLoader first creates loader 112 and on every restartLoader. It falls back to
     * booksUri if dataUri is unset and queries every column with no selection or sort order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if (dataUri == null) {
            dataUri = BibleUris.getInstance().booksUri;
        }

        return new CursorLoader(activity,
                dataUri,
                null,
                null,
                null, null);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or already closed cursor is skipped, so the adapter keeps showing its previous
        // rows.
        if (data != null && !data.isClosed()) {
            cursorAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        if (cursorAdapter != null) {
            // swapCursor hands back the cursor it replaced without closing it, so it is closed
            // here.
            Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }

    }


    /**
     * Each back press builds a new dialog and overwrites exitDialog, so onDestroy closes only the
     * latest one.
     */
    @Override
    public void onBackPressed() {

        // custom dialog
        exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);

        LayoutInflater li = LayoutInflater.from(LumiereCoucher.this);
        LinearLayout mailNode = (LinearLayout) li.inflate(R.layout.disci_ensuite, null);

        Button yesButton = mailNode.findViewById(R.id.yes);
        Button moreButton = mailNode.findViewById(R.id.more);
        Button noButton = mailNode.findViewById(R.id.no);
        ImageView close = mailNode.findViewById(R.id.vumcorSilvain);

        exitDialog.setContentView(mailNode);

        // Showing is skipped while the activity is finishing, though the button listeners are
        // still attached.
        if (activity != null && !activity.isFinishing()) {
            exitDialog.show();
        }


        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Close app
                exitDialog.dismiss();
                exitDialog.cancel();
                // The running flag is cleared before finishAffinity closes this activity and those
                // below it in the same task.
                appUtils.setRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });
        // Opens the URL from the string resource with ACTION_VIEW and then closes the app the same
        // way as the yes button.
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                // use this to track button interaction
                if (analytics != null) {
                    analytics.trackEvent(context, "Exit menu", "Button", "More");
                }
                // Altre applicazioni sviluppatori
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.usadressResolu)));
                startActivity(intent);

                // Close app
                appUtils.setRunning(getApplicationContext(), false);
                finishAffinity();

            }
        });
        // The no button and the close icon only dismiss the dialog, leaving the activity running.
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                exitDialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (exitDialog != null) {exitDialog.dismiss();}
            }
        });

    }

}
