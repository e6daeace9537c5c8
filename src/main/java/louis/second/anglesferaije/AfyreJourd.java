/*
 * Shows one chapter of a book as a list of verses and lets the reader mark, favourite, annotate,
 * copy, share and listen to them. Loader 112 queries the verse provider for the current book and
 * chapter, and onLoadFinished swaps each result into the adapter built by createVerseAdapter.
 * Every change to marks, favourites or display options restarts that loader. Speech uses one
 * static text-to-speech engine that startSpeech creates and speakChapter or speakVerse feed, with
 * speakIndex and speakCount tracking chapter progress. Chapter navigation starts a new instance of
 * this same activity, ads pass through a fallback chain of networks that ends in a web banner, and
 * colour marking hands the chosen row from showColorSheet to the sheet's click handler through
 * shared preferences.
 */
package louis.second.anglesferaije;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseCursorAdapter;
import helpers.LinkMovementFactory;
import helpers.SwipeListener;
import sheets.ChapterSheet;
import sheets.FontSheet;
import sheets.NoteStore;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import louis.second.BaseActivity;
import louis.second.BibleApplication;
import louis.second.LumiereCoucher;
import louis.second.R;
import louis.second.enceinttromper.BibleUris;
import louis.second.enceinttromper.PossessEntou;

/**
 * Acts as its own SearchView listener and loader callback, so the search box in the options menu
 * and loader 112 both report back to methods of this class.
 */
public class AfyreJourd extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Book and chapter state comes from the launching intent in onCreate. bookRow is the book's
     * row in the verse store and keys the footnote, commentary and note lookups, while bookId is
     * what the loader, the search and navigation use. The colour fields are resolved once in
     * onCreate and read by the adapter on every row bind.
     */
    private int chapterNumber, nightMode, dailyMode, bookRow, bookId, verseNumber, bookTotal, chapterCount, fontSizeSetting, backgroundColor, primaryTextColor, highlightColor,
            secondaryTextColor, noteTextColor, imageBackground;
    // Written on the speech engine's thread and read on the UI thread.
    private volatile int speakCount, speakIndex;
    /**
     * ttsReady means an engine finished onInit successfully; while it is true, play requests speak
     * at once instead of building a new engine. searchActive blocks speech while a filter is on.
     * The three display flags are saved under the keys showComments, showNotes and showNumbers and
     * read back in onCreate.
     */
    private boolean chapterFlag, showNotes, showComments, showNumbers, purchased, textSizeFlag, ttsReady, pageError, bookmarkFlag, needsRefresh, searchActive;
    private String bookName, audioLanguage, audioVoices, referer;
    /**
     * Static, so every instance of this activity, including the one started for the next or
     * previous chapter, shares one engine. A soft reference lets the engine be reclaimed, which is
     * why every use checks get() for null before calling it.
     */
    private static SoftReference<TextToSpeech> ttsReference;
    private double speechRate, speechPitch;
    /**
     * Shared by the adapter's getView, which points it at the adapter cursor, and by the click and
     * context-menu handlers, which take the cursor for the row they act on; onDestroy closes
     * whatever it still holds.
     */
    private Cursor cursor;
    /**
     * Message posted by onNewIntent; kept in a field so onPause and onDestroy can remove it before
     * it fires on a screen that is no longer shown.
     */
    private Runnable pendingRunnable;
    private VerseCursorAdapter.ViewHolder viewHolder;
    private AppCompatActivity activity;
    private Dialog exitDialog;
    private ViewGroup rootView;
    private ListView listView;
    private ProgressDialog progressDialog;
    private VerseCursorAdapter adapter;
    private BottomSheetDialog bottomSheetDialog;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adContainer, nativeAdContainer;
    private AdView adView;
    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    private NativeBannerAd nativeBannerAd;
    private WebView webView;
    private LinearLayout bottomBar;
    private RelativeLayout loadingLayout;
    /**
     * Posts the delayed message from onNewIntent on the main thread.
     */
    private final WeakHandler weakHandler = new WeakHandler(this);

    private Menu optionsMenu;
    private TextView headerText, emptyText;
    private ImageView soundButton, commentsButton, notesButton, numbersButton;

    /**
     * Counts ad load attempts across all networks; each loader gives up on networks and shows the
     * web banner once the count passes 6.
     */
    private int adAttempts = 1;

    /**
     * Cursor columns bound by the base adapter, in the same order as toViewIds: numero fills the
     * verse number view and texto the verse text view.
     */
    private final String[] fromColumns = new String[]{"numero", "texto"};
    private final int[] toViewIds = new int[]{R.id.glampeForment,
            R.id.jdhammedOcciden};

    private static class WeakHandler extends Handler {
        WeakHandler(AfyreJourd activity) { new WeakReference<>(activity); }
    }
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    /**
     * Stops the queued speech but keeps the engine, so ttsReady stays true and the next play
     * request speaks without re-initialising; speakIndex is left as it was.
     */
    private void stopSpeaking() {
        if (ttsReference != null && ttsReference.get() != null) {
            ttsReference.get()
                    .stop();
        }
    }

    /**
     * Builds the older parameter map whose utteranceId entry is handed back to the progress
     * listener; onDone tells Chapter, Verse, Header and Silence utterances apart by this value.
     */
    private HashMap<String, String> speechParams(String key) {
        HashMap<String, String> params = new HashMap<>();
        params.put("utteranceId", key);
        return params;
    }

    /**
     * Toggles one display flag: 1 for commentary, 2 for notes, 3 for verse numbers; any other
     * value only rebuilds the list. The flag, the bottom-bar icon tint and the matching
     * options-menu title change together and the flag is saved to preferences. The adapter must
     * then be rebuilt, because createVerseAdapter captures the flags as final parameters when it
     * is created.
     */
    private void toggleDisplayOption(int option) {
        // Hides the search empty-state text, since the rebuilt list starts again from the full
        // chapter once the loader returns.
        emptyText.setVisibility(View.GONE);
        MenuItem commOpt = null, notesOpt = null, numbersOpt = null;
        // The options menu exists only after onCreateOptionsMenu has run, so the titles are
        // changed only when it has.
        if (optionsMenu != null) {
            commOpt = optionsMenu.findItem(R.id.comen);
            notesOpt = optionsMenu.findItem(R.id.note);
            numbersOpt = optionsMenu.findItem(R.id.numbers);
        }
        switch (option) {
            // Show comments
            case 1:
                if (showComments) {
                    showComments = false;
                    commentsButton.setColorFilter(getResources().getColor(R.color.rtheatreVapeur));
                    if (commOpt != null)
                        commOpt.setTitle(getResources().getString(R.string.vretrouvRamene));
                } else {
                    showComments = true;
                    commentsButton.setColorFilter(getResources().getColor(R.color.bchangeeAntique));
                    if (commOpt != null)
                        commOpt.setTitle(getResources().getString(R.string.gveritabPrends));
                }
                prefs.edit().putBoolean("showComments", showComments).apply();
            break;
            // Show notes
            case 2:
                // Notes can be turned on only if at least one exists; with none a message is shown
                // and showNotes is left unchanged. The count cursor is closed right after it is
                // read.
                Cursor notesCursor = verseStore.getNotesCursor();
                int notesCount = notesCursor.getCount();
                notesCursor.close();
                if (notesCount == 0) {
                    appUtils.showMessage(appContext, rootView,
                            String.valueOf(getResources().getText(R.string.amagogRoyaum)),
                            "LONG", 2);
                } else {
                    if (showNotes) {
                        showNotes = false;
                        notesButton.setColorFilter(getResources().getColor(R.color.rtheatreVapeur));
                        if (notesOpt != null)
                            notesOpt.setTitle(getResources().getString(R.string.bempiraHgfri));
                    } else {
                        showNotes = true;
                        notesButton.setColorFilter(getResources().getColor(R.color.bchangeeAntique));
                        if (notesOpt != null)
                            notesOpt.setTitle(getResources().getString(R.string.hpetitPartir));
                    }
                    prefs.edit().putBoolean("showNotes", showNotes).apply();
                }
            break;
            // Show numbers
            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersButton.setColorFilter(getResources().getColor(R.color.rtheatreVapeur));
                    if (numbersOpt != null)
                        numbersOpt.setTitle(getResources().getString(R.string.sexalteBassins));
                } else {
                    showNumbers = true;
                    numbersButton.setColorFilter(getResources().getColor(R.color.bchangeeAntique));
                    if (numbersOpt != null)
                        numbersOpt.setTitle(getResources().getString(R.string.uscienJathni));
                }
                prefs.edit().putBoolean("showNumbers", showNumbers).apply();
            break;
            default:
            break;
        }
        // Keeps the current filter provider so the new adapter searches with the same query rules
        // set up in onCreate.
        FilterQueryProvider search = adapter.getFilterQueryProvider();
        // A new adapter starts with no cursor; the loader restart below fills it through
        // onLoadFinished.
        listView.setAdapter(adapter = createVerseAdapter(showComments, showNotes, showNumbers));
        adapter.setFilterQueryProvider(search);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        appUtils.scrollListSmooth(listView, 650);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a hosted HTML banner in a WebView, the last step of the ad fallback chain. Without a
     * network nothing is loaded and the view is left as the layout defines it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (!appUtils.isNetworkAvailable(this))
            return;
        // The assignment also keeps the view in the field, so onPause, onResume and onDestroy can
        // forward lifecycle calls to it.
        if (null != (webView = findViewById(R.id.pstjiOrnemen))) {
            webView.setVisibility(View.VISIBLE);
            // Hardware layers from KitKat on, software layers below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            WebSettings webSettings = webView.getSettings();
            // From Lollipop on, WebView blocks third-party cookies unless they are allowed
            // explicitly; earlier releases have no such per-view switch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setDomStorageEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setSupportMultipleWindows(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links leaving the banner page open outside the WebView through
                    // appUtils.openUrl: any http, https or market link except one ending in
                    // .banner.html, which stays inside so the banner page itself can load.
                    // Returning false lets the WebView load everything else in place.
                    if ((url != null)
                            && (url.startsWith("http://") || url
                            .startsWith("https://") || url
                            .startsWith("market://"))
                            && !url.endsWith(".banner.html")) {
                        appUtils.openUrl(appContext, url);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // Set on any load error; onPageStarted clears it, so the flag always refers to
                    // the current load.
                    pageError = true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    pageError = false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // A failed load hides the view but keeps its space in the layout, since
                    // INVISIBLE is used instead of GONE.
                    if (pageError)
                        webView.setVisibility(View.INVISIBLE);
                }
            });
            // The URL is a base address from resources, then a/, the package name and the
            // .banner.html suffix, which is the suffix the link filter above keeps inside the
            // WebView.
            webView.loadUrl(getResources().getString(R.string.jsubitExteri) + "a/" + getPackageName() + ".banner.html");

        }

    }

    /**
     * Builds the spinner dialog and reads the voice settings, then creates a fresh engine whose
     * onInit applies them and starts speaking. The first onStart, onRangeStart or onDone of the
     * new engine dismisses the spinner.
     */
    private void startSpeech(final int mode, final String soundText, final String number) {
        progressDialog = new ProgressDialog(appContext);
        // A non-empty verse number means a single verse is being prepared and picks the first
        // title; an empty or null number picks the chapter title.
        progressDialog.setTitle(number != null && !number.equals("") ? getResources().getString(R.string.gdabrahaIsaac)
                : (getResources().getString(R.string.hsalutPrison)));
        progressDialog.setMessage(getResources().getString(R.string.waccomDevor));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        if (activity != null && !activity.isFinishing())
            progressDialog.show();
        // Settings are read afresh on each call, so changes made in the settings screen apply to
        // the next engine that is created.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        audioLanguage = settings.getString("pref_audio_lang",
                getString(R.string.ydassyriParve));
        audioVoices = settings.getString("pref_audio_voices", null);
        speechRate = settings.getInt("pref_audio_speed", 0);
        speechPitch = settings.getInt("pref_audio_voice", 0);
        // Stored values are in tenths, and zero means unset, giving a rate of 1.1 and a pitch of
        // 0.8. Example: a stored speed of 15 gives a rate of 1.5, and a stored voice value of 8
        // gives a pitch of 0.8.
        speechRate = (speechRate == 0) ? 1.1 : (float) speechRate / 10;
        speechPitch = (speechPitch == 0) ? 0.8 : (float) speechPitch / 10;
        // The progress listener is attached right after construction, before onInit runs. Speaking
        // starts only inside onInit, once language, pitch, rate and voice are set. Mode 1 reads
        // the chapter and mode 2 reads one verse. Any other mode only closes the progress dialog.
        // An engine made before is shut down first.
        if (ttsReference != null && ttsReference.get() != null)
            ttsReference.get().shutdown();
        // The engine is requested by package name. onInit runs later, after this method has
        // returned and the progress listener below has been attached.
        ttsReference = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        if (ttsReference != null && ttsReference.get() != null) {
                            ttsReference.get().setLanguage(new Locale(audioLanguage));
                            ttsReference.get().setPitch((float) speechPitch);
                            ttsReference.get().setSpeechRate((float) speechRate);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // A saved voice is a record of six semicolon-separated fields: name,
                            // locale as language_country, quality, latency, a network flag and a
                            // bracketed comma list of features, passed to the Voice constructor in
                            // that order. Example: a locale field en_US becomes new Locale("en",
                            // "US").
                            if (audioVoices != null && audioVoices.contains(";") && audioVoices.length() > 1) {
                                String[] tmpVoiceProp = audioVoices.split(";");
                                if (tmpVoiceProp.length > 1) {
                                    String[] normLang = tmpVoiceProp[1].split("_");
                                    // The first and last characters of the sixth field are the
                                    // brackets around the feature list, so they are cut off before
                                    // splitting on commas; a field [a,b] yields the set {a, b}.
                                    String[] deletedFirstLastChar = tmpVoiceProp[5].substring(1, tmpVoiceProp[5].length() - 1).split(",");
                                    Set<String> stringSet = new HashSet<>(Arrays.asList(deletedFirstLastChar));
                                    if (tmpVoiceProp[0].contains("male"))
                                        stringSet.add("male");
                                    else if (tmpVoiceProp[0].contains("female"))
                                        stringSet.add("female");
                                    Voice v = new Voice(tmpVoiceProp[0], new Locale(normLang[0], normLang[1]),
                                            Integer.parseInt(tmpVoiceProp[2]),
                                            Integer.parseInt(tmpVoiceProp[3]),
                                            Boolean.parseBoolean(tmpVoiceProp[4]),
                                            stringSet);
                                    if (ttsReference != null && ttsReference.get() != null)
                                        ttsReference.get().setVoice(v);
                                }
                            }
                        }
                        // Set before speaking starts, so later play requests skip engine creation
                        // and call speakChapter or speakVerse directly.
                        ttsReady = true;
                        if (mode == 1)
                            speakChapter(adapter.getCursor());
                        else if (mode == 2)
                            speakVerse(soundText, number);
                        else
                            progressDialog.dismiss();
                    } catch (NullPointerException ignored) {}
                } else if (status == TextToSpeech.ERROR) {
                    // A failed init closes the spinner and shows a message; ttsReady stays false,
                    // so the next play request calls startSpeech again.
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity, getResources().getStringArray(R.array.yveillRywju)[0], Toast.LENGTH_LONG).show();
                }
            }
        }, "com.google.android.tts"));
        if (ttsReference.get() != null) {
            // Each new engine gets a new listener, held in the field so it stays reachable;
            // releaseSpeech, onPause and onStop clear the field.
            utteranceListener = new UtteranceProgressListener() {
                @Override
                public void onDone(String utteranceId) {
                    progressDialog.dismiss();
                    // A single verse ends on its own Verse utterance. For a chapter, speakIndex
                    // reaches speakCount only after the last Chapter utterance, so the reset
                    // happens on the next completion of any utterance. Example: with 20 rows the
                    // twentieth verse raises speakIndex from 19 to 20, and the next completed
                    // utterance sees 20 == 20, restores the idle tint and sets the index back to
                    // 0.
                    if (speakIndex == speakCount || utteranceId.equals("Verse")) {
                        // Listener callbacks arrive on the engine's thread, so the icon change is
                        // posted to the list view, which runs it on the UI thread.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    soundButton.setColorFilter(getResources().getColor(R.color.bchangeeAntique));
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        speakIndex = 0;
                    } else if (utteranceId.equals("Chapter")) {
                        // speakIndex counts the verses read, not the header and silences.
                        // speakChapter starts the cursor at speakIndex. A nonzero value therefore
                        // skips the spoken header and all earlier rows.
                        speakIndex++;
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    // An error clears ttsReady and the reading position, so the next play request
                    // builds a fresh engine and starts from the chapter header.
                    speakIndex = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    // Like onDone, this runs on the engine's thread, so the toast goes to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, getResources().getStringArray(R.array.yveillRywju)[0], Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onStart(String utteranceId) {
                    // The spinner stays up until speech actually begins.
                    progressDialog.dismiss();
                }

                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {
                    progressDialog.dismiss();
                }
            };
            ttsReference.get().setOnUtteranceProgressListener(utteranceListener);
        }
    }

    /**
     * Kept so the listener stays reachable after startSpeech returns; cleared when the screen
     * pauses, stops or releases speech.
     */
    private UtteranceProgressListener utteranceListener;

    /**
     * One step of the ad fallback chain. The Audience Network banner is tried only when appUtils
     * finds its app, the splash has been shown and the ad container exists; otherwise, or on a
     * load error, one more attempt is counted and control moves to loadAdmobNative. Example with
     * neither network usable, starting at adAttempts 1: this method raises it to 2,
     * loadAdmobNative to 3, and so on until loadAdmobNative raises it to 7, after which this
     * method loads the web banner.
     */
    private void loadFacebookNativeAd() {
        if (adAttempts > 6) {
            loadWebBanner();
            return;
        }
        if (!appUtils.isFacebookInstalled(this) || !BibleApplication.splashShown || adContainer == null) {
            incrementAdAttempts();
            loadAdmobNative();
            return;
        }
        nativeBannerAd = new NativeBannerAd(appContext, getString(R.string.hherodFeuilla));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Logs the failure and hands over to the next network with the attempt count
                // raised.
                analytics.logEvent(appContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                adContainer.removeView(nativeAdContainer);
                incrementAdAttempts();
                loadAdmobNative();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeBannerAd != null) {
                    // Unregistering first drops any views bound by an earlier load before the new
                    // ones are registered.
                    nativeBannerAd.unregisterView();
                    nativeAdLayout = findViewById(R.id.sameneEcouten);
                    if (nativeAdLayout != null) {
                        nativeAdLayout.setVisibility(View.VISIBLE);
                        LayoutInflater inflater = LayoutInflater.from(AfyreJourd.this);
                        // The ad layout is inflated without attaching it; it is added below only
                        // if both it and the host layout were found.
                        nativeAdContainer = (LinearLayout) inflater.inflate(R.layout.toime_priso, nativeAdLayout, false);
                    }
                    if (nativeAdContainer != null && nativeAdLayout != null) {
                        nativeAdLayout.addView(nativeAdContainer);
                        MediaView nativeAdMedia = nativeAdContainer.findViewById(R.id.ovingtciLevite);
                        TextView nativeAdTitle = nativeAdContainer.findViewById(R.id.jdechireJqhtm);
                        TextView nativeAdBody = nativeAdContainer.findViewById(R.id.smaacathConsent);
                        Button nativeAdCallToAction = nativeAdContainer.findViewById(R.id.jgtfdrSenfu);
                        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                        nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                        LinearLayout adChoicesContainer = findViewById(R.id.aupdemTembras);
                        // The ad choices icon is rebuilt in its own container on each load,
                        // replacing any icon from an earlier one.
                        AdOptionsView adOptionsView = new AdOptionsView(AfyreJourd.this, nativeBannerAd, nativeAdLayout);
                        adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.bchangeeAntique));
                        adOptionsView.setSingleIcon(true);
                        adOptionsView.setIconSizeDp(14);
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);
                        // Only these four views forward clicks to the ad; the rest of the
                        // container does not.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdMedia);
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdBody);
                        clickableViews.add(nativeAdCallToAction);
                        nativeBannerAd.registerViewForInteraction(nativeAdContainer, nativeAdMedia, clickableViews);
                    }
                } else {
                    // Falls back without counting an attempt, unlike onError.
                    analytics.logEvent(appContext, "Facebook", "Native", "Error: null onAdLoaded");
                    adContainer.removeView(nativeAdContainer);
                    loadAdmobNative();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                analytics.logEvent(appContext, "Facebook", "Native", "Click");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        // Loading goes through the NativeAdBase type so the listener can be attached through the
        // load config builder.
        NativeAdBase adBase = nativeBannerAd;
        adBase.loadAd(adBase.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    /**
     * Fully tears the engine down, unlike stopSpeaking: afterwards the static reference is null,
     * so later speech calls find no engine until startSpeech builds one. The sound icon returns to
     * its idle tint.
     */
    private void releaseSpeech() {
        if (ttsReference != null && ttsReference.get() != null) {
            ttsReference.get()
                    .stop();
            ttsReference.get()
                    .shutdown();
            ttsReference = null;
        }
        if (utteranceListener != null)
            utteranceListener = null;
        if (soundButton != null)
            soundButton.setColorFilter(getResources().getColor(R.color.bchangeeAntique));
    }

    private void incrementAdAttempts() {
        adAttempts++;
    }

    /**
     * Adaptive banner step of the fallback chain. It runs only when the reward flag is on and a
     * container exists; otherwise it passes to loadFacebookNativeAd without counting an attempt,
     * leaving the count to the next step. A failed load removes the view, counts an attempt and
     * moves to the Audience Network step.
     */
    private void loadAdmobBanner() {
        if (adAttempts > 6) {
            loadWebBanner();
            return;
        }
        if ((!BibleApplication.rewardEnabled) || (adContainer == null)) {
            loadFacebookNativeAd();
            return;
        }
        adView = new AdView(appContext);
        // appUtils works out the banner size from the activity's window.
        adView.setAdSize(appUtils.getBannerAdSize(appContext, activity));
        adView.setAdUnitId(getString(R.string.vdistriPossed));
        adContainer.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // The view is added before loading, so a loaded banner appears in place; onAdFailedToLoad
        // removes it again.
        adContainer.addView(adView);
        adView.loadAd(adRequestBuilder.build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                analytics.logEvent(appContext, "Admob", "Banner", "Closed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                adContainer.removeView(adView);
                analytics.logEvent(appContext, "Admob", "Banner", "Error: " + errorCode);
                incrementAdAttempts();
                loadFacebookNativeAd();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClicked() {
                analytics.logEvent(appContext, "Admob", "Banner", "Click");
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Queues a whole chapter with QUEUE_ADD: the book and chapter header with a one-second pause
     * when starting from the first row, then for each row its footnote with a 0.9 s pause and its
     * text with a 0.8 s pause. Only verse texts carry the Chapter id, so footnotes, header and
     * pauses never advance speakIndex.
     */
    private void speakChapter(Cursor speakCursor) {
        if (analytics != null)
            analytics.logEvent(appContext, "Chapter", "TTS", bookName + " " + chapterNumber);
        // Reading is refused while searching or before an engine has initialised, and the same
        // message is shown in both cases.
        if (!ttsReady || searchActive) {
            Toast.makeText(activity, getResources().getStringArray(R.array.yveillRywju)[0], Toast.LENGTH_LONG).show();
            return;
        }
        if (ttsReference == null || ttsReference.get() == null)
            return;
        String textVerse;
        HashMap<String, String> textToSpeechParameters = speechParams("Chapter"),
                textToSpeechHeader = speechParams("Header"),
                textToSpeechSilence = speechParams("Silence");
        // appUtils decides whether the audio hint is due.
        if (appUtils.shouldWarnAboutAudio(appContext))
            appUtils.showMessage(appContext, rootView,
                    String.valueOf(getResources().getText(R.string.kpetitsSouvie)),
                    "SHORT", 4);
        // The sound icon takes the playing tint here; onDone or a stop restores the idle tint.
        soundButton.setColorFilter(getResources().getColor(R.color.ndroiturEtendu));
        if (speakIndex == 0) {
            ttsReference.get()
                    .speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, textToSpeechHeader);
            ttsReference.get()
                    .playSilence(1000, TextToSpeech.QUEUE_ADD, textToSpeechSilence);
        }
        if (speakCursor == null || speakCursor.isClosed())
            return;
        // speakCount is the row count that onDone compares with speakIndex to detect the end of
        // the chapter.
        speakCount = speakCursor.getCount();
        // moveToPosition fails when speakIndex is at or past the row count, and then no verse is
        // queued. Example: speakIndex 3 on a 10-row cursor starts from the fourth verse.
        if (speakCursor.moveToPosition(speakIndex)) {
            do {
                // The numero column holds the verse number as text; it keys the footnote lookup
                // together with bookRow and the chapter.
                int verseNumInt = Integer.parseInt(speakCursor.getString(speakCursor.getColumnIndexOrThrow("numero")));
                String tmpFnote = verseStore.getFootnote(bookRow, chapterNumber, verseNumInt);
                // Footnotes carry no utterance id, so they never advance speakIndex.
                if (tmpFnote != null && !tmpFnote.equals("")) {
                    ttsReference.get()
                            .speak(tmpFnote, TextToSpeech.QUEUE_ADD, null);
                    ttsReference.get()
                            .playSilence(900, TextToSpeech.QUEUE_ADD, textToSpeechSilence);
                }
                textVerse = speakCursor.getString(speakCursor.getColumnIndexOrThrow("texto"));
                // A row with empty text gets neither speech nor a pause.
                if (textVerse != null && !textVerse.equals("")) {
                    ttsReference.get()
                            .speak(textVerse, TextToSpeech.QUEUE_ADD, textToSpeechParameters);
                    ttsReference.get()
                            .playSilence(800, TextToSpeech.QUEUE_ADD, textToSpeechSilence);
                }
            } while (speakCursor.moveToNext());
        }
        ttsReference.get()
                .speak(null, TextToSpeech.QUEUE_FLUSH, textToSpeechParameters);
    }

    /**
     * AdMob native step of the chain. Like the banner step it needs the reward flag and a
     * container, but here a miss counts an attempt before passing to the Audience Network step.
     * When appUtils reports native type 1 a native ad is requested; any other type goes straight
     * to loadAdmobBanner. A failed native load counts an attempt and moves to the banner.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adAttempts > 6) {
            loadWebBanner();
            return;
        }
        if (!BibleApplication.rewardEnabled || adContainer == null) {
            incrementAdAttempts();
            loadFacebookNativeAd();
            return;
        }
        if (appUtils.getNativeAdType(appContext) == 1) {
            AdLoader.Builder builder = new AdLoader.Builder(appContext,
                    getString(R.string.zsichemDasriel));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                    // An ad that arrives after the activity is finishing, destroyed or being
                    // recreated is destroyed at once instead of shown; isDestroyed exists only
                    // from API 17.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) || isFinishing() || isChangingConfigurations()) {
                        unifiedNativeAd.destroy();
                        return;
                    }
                    // Only one native ad is kept: the previous one is destroyed before the new one
                    // replaces it, and its view then fills the whole container.
                    if (nativeAd != null) nativeAd.destroy();
                    AfyreJourd.this.nativeAd = unifiedNativeAd;
                    nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.suivent_concubi, null);
                    appUtils.populateNativeAd(unifiedNativeAd, nativeAdView, false);
                    adContainer.removeAllViews();
                    adContainer.addView(nativeAdView);
                }
            });
            // Video ads start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder().setVideoOptions(videoOptions);
            builder.withNativeAdOptions(adOptionsBuilder.build());
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    adContainer.removeView(nativeAdView);
                    analytics.logEvent(appContext, "Admob", "Native", "Error: " + errorCode);
                    incrementAdAttempts();
                    loadAdmobBanner();
                }

                @Override
                public void onAdClicked() {
                    analytics.logEvent(appContext, "Admob", "Native", "Click");
                }

                @Override
                public void onAdClosed() {
                    analytics.logEvent(appContext, "Admob", "Native", "Closed");
                }
            }).build().loadAd(adRequestBuilder.build());
        } else {
            loadAdmobBanner();
        }
    }

    /**
     * The action bar's up arrow behaves exactly like the back key, including the speech release
     * and the exit-dialog count.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // Handles clicks on the colour sheet buttons
    public void aassemSeratil(View view) {
        // Any open colour sheet is closed first, since a click on it ends its job.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog.cancel();
            bottomSheetDialog = null;
        }
        // These keys were written by showColorSheet for the row that opened the sheet; the
        // defaults apply only if it never ran. ver_prior_color is the row's colour before the
        // click, used as one end of the animation.
        String idColor = prefs.getString("ver_id_color", "1");
        String verseNumb = prefs.getString("qjaillAfvkpber", "1");
        String verseText = prefs.getString("ver_text", "");
        int position = prefs.getInt("ver_position_color", 0);
        int color = prefs.getInt("ver_prior_color", backgroundColor);
        // getViewByPosition finds the row view at the stored list position so its background can
        // be animated in place.
        View colorListView = appUtils.getViewByPosition(position, listView);
        String shareText = appUtils.buildShareText(appContext, "Other", bookName,
                String.valueOf(chapterNumber), verseNumb, verseText);
        int id = view.getId();
        String colorName = null;
        // Each colour button maps to a colour name, which appUtils turns into both a mark index
        // for the store and a colour for the animation; the action buttons leave colorName null
        // and reach the checks below.
        if (id == R.id.gray)
            colorName = "SoftGray";
        else if (id == R.id.blue)
            colorName = "SoftBlue";
        else if (id == R.id.pink)
            colorName = "SoftPink";
        else if (id == R.id.skyblue)
            colorName = "SoftSkyblue";
        else if (id == R.id.marineblue)
            colorName = "SoftMarineblue";
        else if (id == R.id.yellow)
            colorName = "SoftYellow";
        else if (id == R.id.orange)
            colorName = "SoftOrange";
        else if (id == R.id.violet)
            colorName = "SoftViolet";
        else if (id == R.id.green)
            colorName = "SoftGreen";
        else if (id == R.id.brown)
            colorName = "SoftBrown";
        if (colorName != null) {
            // When setMark reports success the row animates from its old colour to the new one
            // over 300 ms; otherwise the animation runs the other way, back to the old colour.
            if (verseStore.setMark(idColor, appUtils.getMarkIndex(colorName))) {
                appUtils.animateBackground(appContext, colorListView, color, appUtils.getColorByName(appContext, colorName), 300, dailyMode);
                appUtils.showMessage(appContext, rootView,
                        String.valueOf(getResources().getText(R.string.bjusquiBelier)),
                        "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, colorListView, appUtils.getColorByName(appContext, colorName), color, 300, dailyMode);
            }
        } else if (id == R.id.xjomfxLecout || id == R.id.txt_favorites) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");
            // toggleFavorite returns true when the verse became a favourite, which picks the first
            // message; false picks the second.
            if (verseStore.toggleFavorite(idColor)) {
                appUtils.showMessage(appContext, rootView,
                        String.valueOf(getResources().getText(R.string.tsuiteTourne)),
                        "SHORT", 1);
            } else {
                appUtils.showMessage(appContext, rootView,
                        String.valueOf(getResources().getText(R.string.tcdqunMelchis)),
                        "SHORT", 1);
            }
        } else if (id == R.id.xlanimaLendem || id == R.id.txt_note) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Bottom menu", "Notes");
            // The row id stored as text is parsed for the note editor; bookmarkFlag makes
            // onDestroy release the editor.
            NoteStore.instance.openNoteEditor(appContext, Integer.parseInt(idColor), 0);
            bookmarkFlag = true;
        } else if (id == R.id.dmeureDisent || id == R.id.txt_copy) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Copy");

            // Only the verse text is copied here, while the context-menu copy uses the full share
            // text with its reference.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources()
                        .getText(R.string.app_name), verseText);
                clipboard.setPrimaryClip(clip);
                appUtils.showMessage(appContext, rootView,
                        String.valueOf(getResources().getText(R.string.kdemandRepand)),
                        "SHORT", 0);
            }
        } else if (id == R.id.egrenieRentrer || id == R.id.ebagageJugemen) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Share");
            Intent sendIntent;
            sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.gtombesCraindr));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.rdabiezePierre)));
        } else if (id == R.id.mzekfqRognon || id == R.id.txt_img) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Share as img");
            // The image screen gets everything it needs as extras; the current time as action
            // string gives each launch an intent distinct from earlier ones.
            Intent pictureIntent = new Intent(appContext, TellesBreche.class);
            pictureIntent.putExtra("ChapQuant", chapterCount);
            pictureIntent.putExtra("v_text", verseText);
            pictureIntent.putExtra("b_name", bookName);
            pictureIntent.putExtra("v_number", Integer.parseInt(verseNumb));
            pictureIntent.putExtra("c_number", chapterNumber);
            pictureIntent.putExtra("b_id", bookId);
            pictureIntent.putExtra("imgBg", imageBackground);
            pictureIntent.putExtra("ref", "Verses");
            pictureIntent.putExtra("from", "verse");
            pictureIntent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(pictureIntent);
        }
        // The loader restart reloads the chapter so the new mark or favourite state shows in the
        // list.
        view.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    /**
     * On reset the adapter is left with no cursor and the cursor it held is closed.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Non-empty text shows the empty-state view in case nothing matches, and searchActive stays
     * true to keep speech off. Cleared text resets the filter, turns search off and reloads the
     * full chapter through the loader.
     */
    @Override
    public synchronized boolean onQueryTextChange(String newText) {
        if (newText != null && !newText.equals(""))
            emptyText.setVisibility(View.VISIBLE);
        searchActive = true;
        if (newText != null && newText.equals("")) {
            adapter.getFilter()
                    .filter("");
            searchActive = false;
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
        } else {
            adapter.getFilter()
                    .filter(newText);
        }
        return true;
    }

    /**
     * Reads one verse: a header with book, chapter and verse number, a one-second pause, the
     * footnote if any with a 0.9 s pause, then the text under the Verse id, whose completion
     * resets the icon and speakIndex in onDone. Unlike speakChapter it also shows the message when
     * no engine is present.
     */
    public void speakVerse(String verseBody, String verseNum) {
        String textVerse;
        if (!ttsReady || searchActive || ttsReference == null || ttsReference.get() == null) {
            Toast.makeText(activity, getResources().getStringArray(R.array.yveillRywju)[0], Toast.LENGTH_LONG).show();
            return;
        }
        HashMap<String, String> textToSpeechParameters = speechParams("Verse"),
                textToSpeechHeader = speechParams("Header"),
                textToSpeechSilence = speechParams("Silence");
        if (appUtils.shouldWarnAboutAudio(appContext))
            appUtils.showMessage(appContext, rootView,
                    String.valueOf(getResources().getText(R.string.kpetitsSouvie)),
                    "SHORT", 4);
        soundButton.setColorFilter(getResources().getColor(R.color.ndroiturEtendu));
        ttsReference.get()
                .speak(bookName + " " + chapterNumber + " " + verseNum, TextToSpeech.QUEUE_ADD, textToSpeechHeader);
        ttsReference.get()
                .playSilence(1000, TextToSpeech.QUEUE_ADD, textToSpeechSilence);
        // verseNum must be a plain integer string, since it is parsed for the footnote lookup.
        String tmpFnote = verseStore.getFootnote(bookRow, chapterNumber, Integer.parseInt(verseNum));
        if (tmpFnote != null && !tmpFnote.equals("")) {
            ttsReference.get()
                    .speak(tmpFnote, TextToSpeech.QUEUE_ADD, null);
            ttsReference.get()
                    .playSilence(900, TextToSpeech.QUEUE_ADD, textToSpeechSilence);
        }
        textVerse = verseBody;
        ttsReference.get()
                .speak(textVerse, TextToSpeech.QUEUE_ADD, textToSpeechParameters);
        ttsReference.get()
                .speak(null, TextToSpeech.QUEUE_FLUSH, textToSpeechParameters);
    }

    /**
     * Every back press, even one that just leaves this screen, releases speech and raises an
     * app-wide counter. From the tenth press on, an exit dialog replaces the normal back action
     * until one of its buttons sets the counter back to 0.
     */
    @Override
    public void onBackPressed() {
        releaseSpeech();
        BibleApplication.backPressCount++;
        if (BibleApplication.backPressCount >= 10) {
            exitDialog = new Dialog(this, R.style.popupRationaleStyle);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.disci_ensuite, null);
            Button ok = linearLayout.findViewById(R.id.yes);
            Button cancel = linearLayout.findViewById(R.id.more);
            Button cancelNot = linearLayout.findViewById(R.id.no);
            exitDialog.setContentView(linearLayout);
            if (activity != null && !activity.isFinishing())
                exitDialog.show();
            // The first button quits every activity in the task and marks the app as not running.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    BibleApplication.backPressCount = 0;
                    BibleApplication.inForeground = false;
                    appUtils.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            // The second button opens the address from resources in a viewer app, then quits like
            // the first.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    BibleApplication.backPressCount = 0;
                    if (analytics != null) analytics.logEvent(appContext, "Exit menu", "Button", "More");
                    Intent browse = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.usadressResolu)));
                    startActivity(browse);
                    appUtils.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            // The third button only performs the normal back action.
            cancelNot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BibleApplication.backPressCount = 0;
                    exitDialog.dismiss();
                    AfyreJourd.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs the verse context menu. info.position is the list position and info.id the row id,
     * which the store methods take as text. The row's texts come from the pressed view's holder
     * rather than from the cursor, so they match what is on screen, also in a filtered list.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int indexListItem = info.position;
        cursor = adapter.getCursor();
        if (cursor.getCount() == 0 || cursor == null)
            return super.onContextItemSelected(item);
        // The cursor is on whichever row was bound last; move it to the pressed row.
        cursor.moveToPosition(indexListItem);
        LinearLayout listItem = (LinearLayout) info.targetView;
        VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) listItem.getTag();
        TextView verseNumTV = holder.numberView, verseTV = holder.verseView, commTV = holder.commentView, noteTV = holder.noteView;
        int resourceId = item.getItemId();
        String idColor = String.valueOf(info.id), verseNum = String.valueOf(verseNumTV.getText()),
                verseText = String.valueOf(verseTV.getText()), verseCommentary = String.valueOf(commTV.getText()),
                noteText = String.valueOf(noteTV.getText());
        // Three share texts are built because appUtils formats each channel differently: FB for
        // the share dialog, WA for the messaging package and Other for the chooser and clipboard.
        String shareTextFb = appUtils.buildShareText(appContext, "FB", bookName,
                String.valueOf(chapterNumber), verseNum, verseText);
        String shareOther = appUtils.buildShareText(appContext, "Other", bookName,
                String.valueOf(chapterNumber), verseNum, verseText);
        String shareTextWa = appUtils.buildShareText(appContext, "WA", bookName,
                String.valueOf(chapterNumber), verseNum, verseText);
        Intent sendIntent;
        ClipboardManager clipboard;
        ColorDrawable colorVerse;

        if (resourceId == R.id.fav) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Favorites");
            if (verseStore.toggleFavorite(idColor)) {
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.tsuiteTourne)), "SHORT", 1);
            } else {
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.tcdqunMelchis)), "SHORT", 1);
            }
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
        } else if (resourceId == R.id.mark) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Mark");
            colorVerse = (ColorDrawable) listItem.getBackground();
            int colorId = colorVerse.getColor();
            // A mark value of 0 means the verse has no colour, so the colour sheet opens; any
            // other value clears the mark and animates the row back to the plain background.
            if (cursor.getString(cursor.getColumnIndexOrThrow("mark")).equals("0"))
                showColorSheet(idColor, indexListItem, colorId, verseNum, verseText);
            else {
                verseStore.setMark(idColor, 0);
                appUtils.animateBackground(appContext, listItem, colorId, backgroundColor, 300, 0);
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.gekronGpvre)), "SHORT", 3);
            }
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
        } else if (resourceId == R.id.listen) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Listen");
            // The Listen item toggles: it stops speech in progress, speaks with a ready engine, or
            // builds one in mode 2, which speaks the verse once initialised.
            if (ttsReference != null && ttsReference.get() != null && ttsReference.get().isSpeaking()) {
                ttsReference.get().stop();
                soundButton.setColorFilter(getResources().getColor(R.color.bchangeeAntique));
            } else if (ttsReady) {
                speakVerse(verseText, verseNum);
            } else {
                startSpeech(2, verseText, verseNum);
            }
        } else if (resourceId == R.id.note) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Notes");
            NoteStore.instance.openNoteEditor(appContext, Integer.parseInt(idColor), 0);
            bookmarkFlag = true;
        } else if (resourceId == 7777) {
            clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), noteText);
                clipboard.setPrimaryClip(clip);
                appUtils.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.kdemandRepand)), "SHORT", 0);
            }
        } else if (resourceId == R.id.whats) {
            // The share intent targets one package and runs only if appUtils finds it installed; a
            // missing handler is ignored.
            if (appUtils.isWhatsAppInstalled(appContext)) {
                try {
                    if (analytics != null)
                        analytics.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                    sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareTextWa);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        } else if (resourceId == R.id.share) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Share");
            sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.gtombesCraindr));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareOther);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.rdabiezePierre)));

        } else if (resourceId == R.id.face) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Facebook");
            // The share dialog posts the verse as a quote with a store link whose referrer names
            // this package.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(shareTextFb)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();

            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.show(content);

        } else if (resourceId == R.id.copy) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Copy");
            clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources()
                        .getText(R.string.app_name), shareOther);
                clipboard.setPrimaryClip(clip);
                appUtils.showMessage(appContext, rootView,
                        String.valueOf(getResources().getText(R.string.kdemandRepand)),
                        "SHORT", 0);
            }
        } else if (resourceId == R.id.copycom) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Copy commentary");
            // An empty commentary copies nothing and shows no message.
            if (!verseCommentary.equals("")) {
                clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources()
                            .getText(R.string.app_name), verseCommentary);
                    clipboard.setPrimaryClip(clip);
                    appUtils.showMessage(appContext, rootView,
                            String.valueOf(getResources().getText(R.string.kdemandRepand)),
                            "SHORT", 0);
                }
            }
        } else if (resourceId == R.id.share_as_img) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Share with img");
            Intent pictureIntent = new Intent(appContext, TellesBreche.class);
            pictureIntent.putExtra("ChapQuant", chapterCount);
            pictureIntent.putExtra("v_text", verseText);
            pictureIntent.putExtra("b_name", bookName);
            pictureIntent.putExtra("v_number", Integer.parseInt(verseNum));
            pictureIntent.putExtra("c_number", chapterNumber);
            pictureIntent.putExtra("b_id", bookId);
            pictureIntent.putExtra("imgBg", imageBackground);
            pictureIntent.putExtra("ref", "Verses");
            pictureIntent.putExtra("from", "verse");
            pictureIntent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(pictureIntent);
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Builds the screen in this order: action bar, saved settings, ads, colours, intent extras,
     * list and loader, bottom buttons, then list listeners. The item click handler and the filter
     * provider both use adapter, so they are set only after createVerseAdapter has run.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enfant_haisse);
        int orientation = getResources()
                .getConfiguration().orientation;
        // The last orientation is kept app-wide; a change since the previous creation sets
        // needsRefresh, which keeps onResume from offering the rate dialog after a rotation. The
        // first creation only records it.
        if (BibleApplication.lastOrientation != 0) {
            if (BibleApplication.lastOrientation != orientation) {
                needsRefresh = true;
                BibleApplication.lastOrientation = orientation;
            }
        } else {
            BibleApplication.lastOrientation = orientation;
        }
        activity = this;
        ActionBar ab = getSupportActionBar();
        appUtils.setupWindow(appContext, getWindow());
        appUtils.initBanner(appContext.getApplicationContext());
        appUtils.initAds(appContext.getApplicationContext());
        rootView = findViewById(android.R.id.content);
        bottomBar = findViewById(R.id.zcrierenLoffic);
        adContainer = findViewById(R.id.cteloignNestu);
        emptyText = findViewById(android.R.id.empty);
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            View v = LayoutInflater.from(this)
                    .inflate(R.layout.neanmoi_holoca, null);
            headerText = v.findViewById(R.id.jfixeeGrand);
            ab.setCustomView(v);
            ab.setDisplayShowCustomEnabled(true);
        }
        // The default font size comes from an integer string resource.
        fontSizeSetting = prefs.getInt("fontSize",
                Integer.parseInt(appContext.getString(R.string.sschobaiElevere)));
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        nightMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        purchased = prefs.getBoolean("isPurchased", false);
        BibleApplication.screenOpenCount++;
        BibleApplication.lastVersion = prefs.getString("xperfiNatelle", "DEFAULT");
        if (analytics != null) analytics.trackScreen(this, "Verses");
        LinearLayout mainContainer = findViewById(R.id.contenido);
        // Ads load only with a network and when neither the no-banner setting nor a purchase
        // applies. appUtils.getAdType picks the first step: 0 hides the container and its padding,
        // 1 to 4 enter the chain at a given network or go straight to the web banner, and other
        // values do nothing.
        if (appUtils.isNetworkAvailable(appContext) && !noBanner && !purchased) {
            switch (appUtils.getAdType(this)) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        mainContainer.setPadding(0, 0, 0, 0);
                    }
                    break;
                case 1:
                    loadFacebookNativeAd();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 4:
                    loadAdmobBanner();
                    break;
                default:
                    break;
            }
        }
        // With no-banner or a purchase the container is hidden and its padding removed, even
        // without a network.
        if (noBanner || purchased) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                mainContainer.setPadding(0, 0, 0, 0);
            }
        }
        backgroundColor = getResources().getColor(R.color.hceuxcSauront);
        primaryTextColor = getResources().getColor(R.color.ndroiturEtendu);
        highlightColor = getResources().getColor(R.color.bchangeeAntique);
        secondaryTextColor = getResources().getColor(R.color.mliniquiTourner);
        noteTextColor = getResources().getColor(R.color.minscritPilla);
        AppCompatDelegate.setDefaultNightMode(nightMode);
        Bundle extras = getIntent().getExtras();
        // The extras give the book id, chapter, the verse to scroll to (0 for none), chapter
        // count, book name, daily mode and the screen that opened this one.
        if (extras != null) {
            bookId = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            verseNumber = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyMode = extras.getInt("Daily");
            referer = extras.getString("Referer");
            // In daily mode 1 this chapter and book are saved as the last ones read, and the
            // notification with id 3010 is cancelled.
            if (dailyMode == 1) {
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putString("last" + bookName, String.valueOf(chapterNumber));
                prefsEdit.putInt("lastBook", bookId);
                prefsEdit.apply();
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (nm != null)
                    nm.cancel(3010);
            }
        }
        listView = findViewById(android.R.id.list);
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(scrollListener);
        // Single choice mode keeps the tapped row selected, which the click handlers set with
        // setSelected.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.color.wcouchanSappui);
        // A full-screen layout with a spinner covers the content until the first load finishes;
        // onLoadFinished hides it.
        loadingLayout = new RelativeLayout(appContext);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.hceuxcSauront));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        ProgressBar progressBar = new ProgressBar(appContext, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        listView.setEmptyView(progressBar);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, layoutParams);
        rootView.addView(loadingLayout);
        // forceLoad makes the loader query at once instead of waiting for a content change.
        LoaderManager.getInstance(activity).initLoader(112, null, this).forceLoad();
        headerText.setText(MessageFormat.format(
                "{0} {1}", bookName, chapterNumber));
        bookRow = verseStore.getBookNumber(bookId);
        listView.setAdapter(adapter = createVerseAdapter(showComments, showNotes,
                showNumbers));
        // Verse numbers are 1-based and list positions 0-based, so verse 5 scrolls to position 4.
        // Posting waits until the list is laid out; any failure is ignored and the list stays at
        // the top.
        if (verseNumber != 0)
            listView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listView.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
                        listView.setSelection(verseNumber - 1);
                    } catch (Exception ignored) {}
                }
            });
        ImageView btn_home = findViewById(R.id.home);
        ImageView btn_prev = findViewById(R.id.prev);
        ImageView btn_next = findViewById(R.id.next);
        ImageView font = findViewById(R.id.text);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homePage = new Intent(AfyreJourd.this, LumiereCoucher.class);
                startActivity(homePage);
            }
        });
        // Previous is tinted as unavailable only on book 1 chapter 1, next only on the last
        // chapter of the last book; both stay clickable, and navigateChapter does nothing at those
        // ends.
        btn_prev.setColorFilter((bookId == 1) && (chapterNumber == 1) ? getResources()
                .getColor(R.color.hpeutePaque) : getResources()
                .getColor(R.color.bchangeeAntique));
        btn_next.setColorFilter((bookId == bookTotal) && (chapterNumber == chapterCount) ? getResources()
                .getColor(R.color.hpeutePaque) : getResources()
                .getColor(R.color.bchangeeAntique));
        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("prev");
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("next");
            }
        });
        soundButton = findViewById(R.id.sound);
        soundButton.setColorFilter(getResources().getColor(R.color.bchangeeAntique));
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the Listen menu item: stop if speaking, else read the chapter,
                // building the engine first in mode 1 if needed.
                if (ttsReference != null && ttsReference.get() != null && ttsReference.get()
                        .isSpeaking()) {
                    ttsReference.get()
                            .stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.bchangeeAntique));
                } else {
                    if (ttsReady)
                        speakChapter(adapter.getCursor());
                    else
                        startSpeech(1, "", "");
                }
            }
        });
        commentsButton = findViewById(R.id.comments);
        // A string resource equal to 0 removes commentary from this build and hides its toggle;
        // the adapter and the context menu check the same resource.
        if (getResources().getString(R.string.ghiqawPsaume).equals("0"))
            commentsButton.setVisibility(View.GONE);
        else {
            commentsButton.setColorFilter(showComments ? getResources().getColor(R.color.bchangeeAntique)
                    : getResources().getColor(R.color.rtheatreVapeur));
            commentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDisplayOption(1);
                }
            });
        }
        notesButton = findViewById(R.id.notes);
        // The notes toggle follows its own resource flag in the same way.
        if (getResources().getString(R.string.jramassaCloaque).equals("0"))
            notesButton.setVisibility(View.GONE);
        else {
            notesButton.setColorFilter(showNotes ? getResources().getColor(R.color.bchangeeAntique)
                    : getResources().getColor(R.color.rtheatreVapeur));
            notesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDisplayOption(2);
                }
            });
        }
        numbersButton = findViewById(R.id.numbers);
        numbersButton.setColorFilter(showNumbers ? getResources().getColor(R.color.bchangeeAntique)
                : getResources().getColor(R.color.rtheatreVapeur));
        numbersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDisplayOption(3);
            }
        });
        font.setColorFilter(getResources().getColor(R.color.bchangeeAntique));
        font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analytics != null) analytics.logEvent(appContext, "Chapter", "Click", "Font");
                // textSizeFlag makes onStop and onDestroy hide the font sheet.
                FontSheet.instance.show(appContext, verseNumber, bookId, chapterNumber, chapterCount, bookName, dailyMode);
                textSizeFlag = true;
            }
        });
        // Long presses and each row's menu icon both open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // adapter.getItem moves the adapter cursor to the tapped position and returns it,
                // so the mark column read below belongs to this row.
                cursor = (Cursor) adapter.getItem(position);
                if (cursor == null) {
                    return;
                }
                VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) v.getTag();
                String verseText = String.valueOf(holder.verseView.getText());
                String verseNum = String.valueOf(holder.numberView.getText());
                String idColor = String.valueOf(id);
                String check = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                ColorDrawable background = (ColorDrawable) v.getBackground();
                int colorId = background.getColor();
                // Same mark toggle as the context menu: an unmarked verse opens the colour sheet,
                // a marked one is cleared and animated back.
                if (check.equals("0")) {
                    showColorSheet(idColor, position, colorId, verseNum, verseText);
                } else {
                    verseStore.setMark(idColor, 0);
                    appUtils.animateBackground(appContext, v, colorId, backgroundColor, 300, dailyMode);
                    appUtils.showMessage(appContext, rootView,
                            String.valueOf(getResources().getText(R.string.gekronGpvre)),
                            "SHORT", 3);
                }
                v.setSelected(true);
                LoaderManager.getInstance(activity).restartLoader(112, null, AfyreJourd.this);
            }
        });
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // Empty text keeps the current cursor, one character returns the whole chapter
                // unfiltered, and two or more search within this book and chapter. Example: typing
                // a shows every verse, ab shows only matches.
                if (constraint == null || constraint.length() == 0)
                    return adapter.getCursor();
                else if (constraint.length() > 1)
                    return verseStore.searchVerses(bookId, chapterNumber,
                            constraint.toString());
                return verseStore.getChapterVerses(bookId,
                        chapterNumber);
            }
        });
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterSheet.instance.show(appContext, bookId,
                        chapterCount, bookName);
                chapterFlag = true;
            }
        });
        // Horizontal swipes change chapter, and the control callbacks hide or show the bottom bar.
        listView.setOnTouchListener(new SwipeListener(appContext) {
            @Override
            public void onSwipePrevious() {
                navigateChapter("prev");
            }

            @Override
            public void onSwipeNext() {
                navigateChapter("next");
            }

            @Override
            public void onHideControls() {
                bottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onShowControls() {
                bottomBar.setVisibility(View.VISIBLE);
            }
        });
        // A background picked at random once per screen and passed on to the image-sharing screen.
        imageBackground = appUtils.getRandomBackground(appContext);
    }

    /**
     * Adapts the inflated verse menu to the pressed row. Commentary copy is hidden when commentary
     * is off in resources, empty, or equal to a resource text. When notes are on and a note other
     * than the placeholder text exists, the note item is retitled and a copy-note item with id
     * 7777 at order 9 is added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.trenten_perte, menu);

        MenuItem favItem = menu.findItem(R.id.fav), markItem = menu.findItem(R.id.mark),
                whatsItem = menu.findItem(R.id.whats), noteItem = menu.findItem(R.id.note),
                copyCommItem = menu.findItem(R.id.copycom);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout listItem = (LinearLayout) info.targetView;
        VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) listItem.getTag();
        TextView verseCommTV = holder.commentView, verseNoteTV = holder.noteView;
        String verseComm = String.valueOf(verseCommTV.getText()), idColor = String.valueOf(info.id),
                verseNote = String.valueOf(verseNoteTV.getText());
        if (getResources().getString(R.string.ghiqawPsaume).equals("0"))
            copyCommItem.setVisible(false);
        if (verseComm.equals("") || verseComm.contentEquals(appContext.getResources()
                .getText(R.string.kdemandRepand))) {
            copyCommItem.setVisible(false);
        }
        if (getResources().getString(R.string.jramassaCloaque).equals("0"))
            noteItem.setVisible(false);
        else if (!verseNote.equals("") && !verseNote.contentEquals(appContext.getResources()
                .getText(R.string.delkanaSureme))) {
            noteItem.setTitle(getResources().getText(R.string.onaaranOffert));
            menu.add(0, 7777, 9,
                    appContext.getResources().getText(R.string.srnqboVengean));
        }
        whatsItem.setVisible(appUtils.isWhatsAppInstalled(appContext));
        if (verseStore.isFavorite(idColor))
            favItem.setTitle(getResources().getText(R.string.kquitteRamas));
        // A row whose background equals the plain background gets the first title; any other
        // colour gets the second.
        markItem.setTitle(((ColorDrawable) listItem.getBackground())
                .getColor() == backgroundColor ? getResources()
                .getText(R.string.xlherbeBalaa) : getResources()
                .getText(R.string.wviennKirjat));
    }

    /**
     * Builds the top menu from two menu resources and wires the SearchView to this activity.
     * Titles for the three display options and night mode follow the current state, and the menu
     * is kept in optionsMenu so toggleDisplayOption can update those titles later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.lesqu_letra, menu);
        inflater.inflate(R.menu.vivant_entrera, menu);
        SearchManager searchManager = (SearchManager)
                getSystemService(SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.pcompassCharne);
        SearchView searchView = (SearchView)
                searchMenuItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.eaffermJosaph) + " " + bookName
                + " " + chapterNumber + "...");
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }
        MenuItem comments = menu.findItem(R.id.comen);
        MenuItem notes = menu.findItem(R.id.note);
        MenuItem numbers = menu.findItem(R.id.numbers);
        MenuItem night = menu.findItem(R.id.menu_night);
        if (showComments)
            comments.setTitle(getResources().getString(R.string.gveritabPrends));
        if (showNotes)
            notes.setTitle(getResources().getString(R.string.hpetitPartir));
        if (showNumbers)
            numbers.setTitle(getResources().getString(R.string.uscienJathni));
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES)
            night.setTitle(getResources().getString(R.string.getaienInfami));
        // Opening search turns searchActive on and greys the sound icon, since speech refuses
        // while searching; closing it reverses both and hides the empty-state text.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics != null) analytics.logEvent(appContext, "Chapter", "Click", "Search");
                searchActive = true;
                soundButton.setColorFilter(getResources().getColor(R.color.rtheatreVapeur));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                emptyText.setVisibility(View.INVISIBLE);
                soundButton.setColorFilter(getResources().getColor(R.color.bchangeeAntique));
                return true;
            }
        });
        optionsMenu = menu;
        return true;
    }

    /**
     * Releases what the screen holds: speech engine, ad objects, WebView, adapter and cursors,
     * dialogs and the pending message. The sheets and the note editor are released only if this
     * screen opened them, as their flags show.
     */
    @Override
    public void onDestroy() {
        releaseSpeech();
        if (nativeBannerAd != null)
            nativeBannerAd.destroy();
        if (nativeAd != null)
            nativeAd.destroy();
        if (adView != null)
            adView.destroy();
        if (webView != null)
            webView.destroy();
        if (adContainer != null)
            adContainer.removeAllViews();
        if (viewHolder != null)
            viewHolder = null;
        if (listView != null)
            listView.setAdapter(null);
        if (weakHandler != null && pendingRunnable != null)
            weakHandler.removeCallbacks(pendingRunnable);
        if (adapter != null)
            adapter.swapCursor(null);
        if (cursor != null)
            cursor.close();
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog.cancel();
            bottomSheetDialog = null;
        }
        if (bookmarkFlag)
            NoteStore.instance.release();
        if (chapterFlag)
            ChapterSheet.instance.hide();
        if (textSizeFlag)
            FontSheet.instance.hide();
        BibleApplication.inForeground = false;
        super.onDestroy();
    }

    /**
     * A reused instance receives the new intent here. A non-zero From extra reloads the list and,
     * 300 ms later, shows one message for value 1 and another for any other value; needsRefresh
     * keeps onResume from offering the rate dialog.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        needsRefresh = true;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int from = extras.getInt("From");
            if (from != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                final int msg = from == 1 ? R.string.jvoileCoucha : R.string.vvendrTunique;
                pendingRunnable = new Runnable() {
                    public void run() {
                        appUtils.showMessage(appContext, rootView,
                                String.valueOf(getResources().getText(msg)),
                                "LONG", 2);
                    }
                };
                weakHandler.postDelayed(pendingRunnable, 300);
            }
        }
    }

    /**
     * Items that open another screen set intent and fall through to the shared startActivity at
     * the end; items handled here return early.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int resourceId = item.getItemId();
        Intent intent;
        if (resourceId == R.id.init) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Home");
            intent = new Intent(this, LumiereCoucher.class);
        } else if (resourceId == R.id.favorites) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Favorites");
            intent = new Intent(this, BenjamApproch.class);
        } else if (resourceId == R.id.notes) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Notes");
            intent = new Intent(this, PoursuiLimite.class);
        } else if (resourceId == R.id.highlighted) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Highlighted");
            intent = new Intent(this, SembrasTemoign.class);
        } else if (resourceId == R.id.chapters) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Chap modal");
            ChapterSheet.instance.show(appContext, bookId, chapterCount, bookName);
            chapterFlag = true;
            return true;
        } else if (resourceId == R.id.listen) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Listen");
            if (ttsReference != null && ttsReference.get() != null && ttsReference.get()
                    .isSpeaking()) {
                ttsReference.get()
                        .stop();
                soundButton.setColorFilter(getResources().getColor(R.color.bchangeeAntique));
            } else {
                if (ttsReady)
                    speakChapter(adapter.getCursor());
                else
                    startSpeech(1, "", "");
            }
            return true;
        } else if (resourceId == R.id.comen) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Show comments");
            toggleDisplayOption(1);
            return true;
        } else if (resourceId == R.id.note) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Show notes");
            toggleDisplayOption(2);
            return true;
        } else if (resourceId == R.id.numbers) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Show numbers");
            toggleDisplayOption(3);
            return true;
        } else if (resourceId == R.id.menu_daily) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Daily");
            intent = new Intent(this, TellesBreche.class);
            // The daily verse list is read by position: 0 chapter count, 1 text, 2 book id, 3 book
            // name, 4 verse number, 5 chapter number and 7 background. An empty list starts the
            // image screen with no extras.
            ArrayList<String> dailyArr = appUtils.getDailyVerse(appContext);
            if (dailyArr.size() > 0) {
                int verseQuan = Integer.parseInt(dailyArr.get(0));
                String verseText = dailyArr.get(1);
                int verseBookId = Integer.parseInt(dailyArr.get(2));
                String verseBookName = dailyArr.get(3);
                int verseNum = Integer.parseInt(dailyArr.get(4));
                int verseChapNum = Integer.parseInt(dailyArr.get(5));
                int imageBackgroundDaily = Integer.parseInt(dailyArr.get(7));
                intent.putExtra("ChapQuant", verseQuan);
                intent.putExtra("v_text", verseText);
                intent.putExtra("b_name", verseBookName);
                intent.putExtra("v_number", verseNum);
                intent.putExtra("c_number", verseChapNum);
                intent.putExtra("b_id", verseBookId);
                intent.putExtra("imgBg", imageBackgroundDaily);
                intent.putExtra("from", "daily");
            }
        } else if (resourceId == R.id.menu_random) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Random");
            intent = new Intent(this, TellesBreche.class);
        } else if (resourceId == R.id.text_size) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Text size");
            FontSheet.instance.show(appContext, verseNumber, bookId, chapterNumber, chapterCount, bookName, dailyMode);
            textSizeFlag = true;
            return true;
        } else if (resourceId == R.id.menu_ads) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Remove ads");
            intent = new Intent(this, SenflamSenti.class);
        } else if (resourceId == R.id.menu_settings) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Settings");
            intent = new Intent(this, PossessEntou.class);
        } else if (resourceId == R.id.menu_night) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Night");
            // Any mode other than MODE_NIGHT_NO, such as following the system, switches to day;
            // only MODE_NIGHT_NO switches to night. The choice is saved and speech released before
            // the activity is recreated.
            if (nightMode == AppCompatDelegate.MODE_NIGHT_YES || nightMode != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
            }
            prefs.edit().putInt("modType", nightMode).apply();
            if (activity != null && !activity.isFinishing()) {
                releaseSpeech();
                activity.recreate();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    /**
     * Leaving the foreground stops speech but keeps the engine, restores the idle icon tint,
     * pauses the WebView and banner, removes the pending message and closes any colour sheet.
     */
    @Override
    public void onPause() {
        super.onPause();
        BibleApplication.inForeground = false;
        stopSpeaking();
        if (utteranceListener != null)
            utteranceListener = null;
        if (soundButton != null)
            soundButton.setColorFilter(getResources().getColor(R.color.bchangeeAntique));
        if (appUtils.isNetworkAvailable(this) && webView != null)
            webView.onPause();
        if (chapterFlag)
            ChapterSheet.instance.hide();
        if (adView != null)
            adView.pause();
        if (weakHandler != null && pendingRunnable != null)
            weakHandler.removeCallbacks(pendingRunnable);
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog.cancel();
            bottomSheetDialog = null;
        }
    }

    /**
     * Returning from the stopped state counts as a refresh, which keeps onResume from offering the
     * rate dialog.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        needsRefresh = true;
    }

    /**
     * Reapplies the saved font size, resumes the banner and WebView and closes any colour sheet
     * left open.
     */
    @Override
    public void onResume() {
        super.onResume();
        BibleApplication.inForeground = true;
        // The scale is built as text from the saved size: a size of 3 gives 1.3f, which
        // Float.parseFloat reads as 1.3.
        String fontScaleText = "1." + fontSizeSetting + "f";
        Configuration config = getResources().getConfiguration();
        float fontSizeScale = Float.parseFloat(fontScaleText);
        appUtils.applyFontScale(this, config, fontSizeScale);
        if (adView != null)
            adView.resume();
        if (webView != null)
            webView.onResume();
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog.cancel();
            bottomSheetDialog = null;
        }
        // The rate dialog can appear only when this screen was reached by chapter navigation
        // (Referer Ver), was not refreshed by a restart, rotation or new intent, and nothing was
        // purchased.
        if (referer != null && (referer.equals("Ver") && !needsRefresh && !purchased)) {
            appUtils.maybeShowRateDialog(appContext, activity);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Repeats the speech stop of onPause and also destroys the native ad.
     */
    @Override
    protected void onStop() {
        stopSpeaking();
        BibleApplication.inForeground = false;
        if (utteranceListener != null)
            utteranceListener = null;
        if (soundButton != null)
            soundButton.setColorFilter(getResources().getColor(R.color.bchangeeAntique));
        if (nativeAd != null)
            nativeAd.destroy();
        super.onStop();
        if (textSizeFlag)
            FontSheet.instance.hide();
    }

    /**
     * The chapter number goes in the selection argument and the book id in the sort-order argument
     * of the query.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loader, Bundle argument) {
        Uri baseUri = BibleUris.getInstance().versUri;
        return new CursorLoader(appContext,
                baseUri, null, String.valueOf(chapterNumber), null,
                String.valueOf(bookId));
    }

    /**
     * Returning false leaves submit to the SearchView; filtering already happens as the text
     * changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Opens a neighbouring chapter as a new instance of this activity. prev goes to chapter minus
     * one, or from chapter 1 to the last chapter of the previous book; next goes to chapter plus
     * one, or from the last chapter to chapter 1 of the next book. Example: prev from book 3
     * chapter 1 opens book 2 at its chapter count.
     */
    public void navigateChapter(String direction) {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog.cancel();
            bottomSheetDialog = null;
        }
        int chapNumTemp;
        SharedPreferences.Editor prefsEdit;
        Intent backOrNextActivity;
        switch (direction) {
            case "prev":
                stopSpeaking();
                if (chapterNumber != 1) {
                    prefsEdit = prefs.edit();
                    // The target chapter is saved under last plus the book name before leaving, so
                    // that book resumes there.
                    prefsEdit.putString("last" + bookName,
                            String.valueOf(chapterNumber - 1));
                    prefsEdit.apply();
                    backOrNextActivity = new Intent(this, AfyreJourd.class);
                    backOrNextActivity.putExtra("Book", bookId);
                    backOrNextActivity.putExtra("Chap", chapterNumber - 1);
                    backOrNextActivity.putExtra("ChapQuant", chapterCount);
                    backOrNextActivity.putExtra("BookName", bookName);
                    backOrNextActivity.putExtra("Referer", "Ver");
                    // In daily mode this instance finishes, so it does not stay in the back stack.
                    if (dailyMode != 0)
                        finish();
                    startActivity(backOrNextActivity);
                } else {
                    chapNumTemp = bookId - 1;
                    // Book 1 has no previous book, so the method returns without starting anything
                    // or playing a transition.
                    if (chapNumTemp == 0)
                        return;
                    String backBookName = verseStore.getBookName(chapNumTemp),
                            backChapCount = String.valueOf(verseStore.getChapterCount(chapNumTemp));
                    prefsEdit = prefs.edit();
                    prefsEdit.putString("last" + backBookName, backChapCount);
                    prefsEdit.apply();
                    backOrNextActivity = new Intent(this, AfyreJourd.class);
                    backOrNextActivity.putExtra("Book", chapNumTemp);
                    backOrNextActivity.putExtra("Chap", Integer.parseInt(backChapCount));
                    backOrNextActivity.putExtra("ChapQuant", Integer.parseInt(backChapCount));
                    backOrNextActivity.putExtra("BookName", backBookName);
                    backOrNextActivity.putExtra("Referer", "Ver");
                    if (dailyMode != 0)
                        finish();
                    startActivity(backOrNextActivity);

                }
                overridePendingTransition(R.anim.contr_vecusse,
                        R.anim.sembl_assura);
                break;
            case "next":
                stopSpeaking();
                if (chapterNumber != chapterCount) {
                    prefsEdit = prefs.edit();
                    prefsEdit.putString("last" + bookName,
                            String.valueOf(chapterNumber + 1));
                    prefsEdit.apply();
                    backOrNextActivity = new Intent(this, AfyreJourd.class);
                    backOrNextActivity.putExtra("Book", bookId);
                    backOrNextActivity.putExtra("Chap", chapterNumber + 1);
                    backOrNextActivity.putExtra("ChapQuant", chapterCount);
                    backOrNextActivity.putExtra("BookName", bookName);
                    backOrNextActivity.putExtra("Referer", "Ver");
                    if (dailyMode != 0)
                        finish();
                    startActivity(backOrNextActivity);
                    overridePendingTransition(
                            R.anim.accue_lemmen, R.anim.oppres_silenc);
                } else {
                    chapNumTemp = bookId + 1;
                    // Past the last book nothing happens.
                    if (chapNumTemp <= bookTotal) {
                        String nextBookName = verseStore.getBookName(chapNumTemp),
                                nextChapCount = String.valueOf(verseStore.getChapterCount(chapNumTemp));
                        prefsEdit = prefs.edit();
                        prefsEdit.putString("last" + nextBookName,
                                String.valueOf(1));
                        prefsEdit.apply();
                        backOrNextActivity = new Intent(this, AfyreJourd.class);
                        backOrNextActivity.putExtra("Book", chapNumTemp);
                        backOrNextActivity.putExtra("Chap", 1);
                        backOrNextActivity.putExtra("ChapQuant", Integer.parseInt(nextChapCount));
                        backOrNextActivity.putExtra("BookName", nextBookName);
                        backOrNextActivity.putExtra("Referer", "Ver");
                        if (dailyMode != 0)
                            finish();
                        startActivity(backOrNextActivity);
                        overridePendingTransition(
                                R.anim.accue_lemmen, R.anim.oppres_silenc);
                    }
                }
            break;
            default:
            break;
        }
    }

    /**
     * Creates the verse list adapter. The three flags are captured at creation, which is why
     * toggleDisplayOption replaces the adapter instead of changing them. getView lets the base
     * class bind number and text, then adds footnote, commentary and note from the verse store and
     * colours the row by its mark, the daily verse and the requested verse.
     */
    public VerseCursorAdapter createVerseAdapter(final boolean showComments, final boolean showNotes, final boolean showNumbers) {
        return new VerseCursorAdapter(appContext, R.layout.lhabite_relati, null,
                fromColumns, toViewIds, 2) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The shared cursor field is pointed at the adapter cursor, which the base getView
                // moves to this row, so the mark and bis columns read below belong to it.
                cursor = getCursor();
                View view = super.getView(position, convertView, parent);
                viewHolder = (VerseCursorAdapter.ViewHolder) view.getTag();
                TextView verse = viewHolder.verseView, numiv = viewHolder.numberView, comiv = viewHolder.commentView, noteiv = viewHolder.noteView, fnote = viewHolder.footnoteView;
                ImageView menuiv = viewHolder.menuButton, sharev = viewHolder.shareButton;
                String verseBody = String.valueOf(verse.getText());
                // Verse text is stored with HTML markup and rendered here.
                verse.setText(Html.fromHtml(verseBody));
                menuiv.setColorFilter(appContext.getResources().getColor(R.color.bchangeeAntique));
                sharev.setColorFilter(appContext.getResources().getColor(R.color.jsoumisConsa));
                String colorPreparedId = cursor.getString(cursor.getColumnIndexOrThrow("mark")),
                        bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                // The verse number is parsed from the view the base class bound, and the row id
                // becomes the note editor's id.
                int verseNumInt = Integer.parseInt(numiv.getText().toString()), idColor = (int) adapter.getItemId(position);
                // Footnotes show only when a resource flag is 1 and the store has one for this
                // verse.
                if (appContext.getResources().getString(R.string.fdispeQuelqu)
                        .equals("1")) {
                    String tmpFnote = verseStore.getFootnote(bookRow, chapterNumber, verseNumInt);
                    if (tmpFnote != null) {
                        fnote.setVisibility(View.VISIBLE);
                        fnote.setText(tmpFnote);
                    } else
                        fnote.setVisibility(View.GONE);
                } else
                    fnote.setVisibility(View.GONE);
                if (appContext.getResources().getString(R.string.ghiqawPsaume)
                        .equals("1") && showComments) {
                    comiv.setMovementMethod(LinkMovementFactory.create());
                    String tmpComm = verseStore.getCommentary(bookRow, chapterNumber, verseNumInt);
                    // Both the captured flag and the live field must be on for commentary to show.
                    if (tmpComm != null && AfyreJourd.this.showComments) {
                        comiv.setVisibility(View.VISIBLE);
                        comiv.setText(Html.fromHtml(tmpComm));
                    } else
                        comiv.setVisibility(View.GONE);
                } else
                    comiv.setVisibility(View.GONE);
                if (appContext.getResources().getString(R.string.jramassaCloaque)
                        .equals("1") && showNotes) {
                    String tmpNotes = verseStore.getNote(bookRow, chapterNumber, verseNumInt);
                    if (tmpNotes != null && AfyreJourd.this.showNotes) {
                        noteiv.setVisibility(View.VISIBLE);
                        // Only the part of a note before the first | is shown. Example: a stored
                        // note text|extra shows text.
                        noteiv.setText(tmpNotes.split("\\|")[0]);
                    } else {
                        noteiv.setVisibility(View.GONE);
                    }
                } else {
                    noteiv.setVisibility(View.GONE);
                }
                // The daily highlight applies only in daily mode 1, to the requested verse, and
                // only if it has no mark: accent background with contrasting text colours.
                if ((dailyMode == 1 && verseNumInt == verseNumber) && colorPreparedId.equals("0")) {
                    view.setBackgroundColor(highlightColor);
                    verse.setTextColor(backgroundColor);
                    numiv.setTextColor(secondaryTextColor);
                    menuiv.setColorFilter(secondaryTextColor);
                    fnote.setTextColor(secondaryTextColor);
                    sharev.setColorFilter(appContext.getResources().getColor(R.color.sinvolEgard));
                } else {
                    view.setBackgroundColor(backgroundColor);
                    verse.setTextColor(primaryTextColor);
                    numiv.setTextColor(highlightColor);
                    menuiv.setColorFilter(highlightColor);
                    fnote.setTextColor(noteTextColor);
                    sharev.setColorFilter(appContext.getResources().getColor(R.color.jsoumisConsa));
                    int colorPrepared = Integer.parseInt(colorPreparedId);
                    // A marked verse takes the colour named by its mark index, and in night mode
                    // its secondary views switch to colours readable on it. An unmarked verse gets
                    // its own background if it is the requested verse, else the plain one.
                    if (!colorPreparedId.equals("0")) {
                        view.setBackgroundColor(appUtils.getColorByName(appContext, appUtils.getMarkColorName(colorPrepared)));
                        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                            fnote.setTextColor(appContext.getResources().getColor(R.color.mliniquiTourner));
                            sharev.setColorFilter(appContext.getResources().getColor(R.color.ndroiturEtendu));
                            menuiv.setColorFilter(appContext.getResources().getColor(R.color.mliniquiTourner));
                            numiv.setTextColor(appContext.getResources().getColor(R.color.mliniquiTourner));
                        }
                    } else {
                        view.setBackgroundColor(verseNumInt == verseNumber ? getResources()
                                .getColor(R.color.bmembreDepende) : backgroundColor);
                    }
                }
                // A bis value of 1 sets the verse in italic; the else branch resets recycled
                // views.
                if (bis.equals("1"))
                    verse.setTypeface(null, Typeface.ITALIC);
                else
                    verse.setTypeface(null, Typeface.NORMAL);
                // Numbers hide only when both the captured flag and the field are off; the view
                // keeps a 10 dp width, so the text keeps a small indent.
                if (!AfyreJourd.this.showNumbers && !showNumbers) {
                    numiv.setWidth(appUtils.dpToPx(appContext, 10.0F));
                    numiv.setVisibility(View.INVISIBLE);
                }
                // Listeners are set on every bind because views are recycled between rows.
                noteiv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoteStore.instance.openNoteEditor(appContext, idColor, 0);
                        bookmarkFlag = true;
                    }
                });
                menuiv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's menu icon opens the same context menu as a long press.
                        openContextMenu(v);
                    }
                });
                sharev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String shareText = appUtils.buildShareText(appContext, "FB", bookName, String.valueOf(chapterNumber),
                                String.valueOf(verseNumInt), verseBody);
                        if (analytics != null) analytics.logEvent(appContext, "Verse", "Menu", "Facebook");

                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(shareText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        ShareDialog shareDialog = new ShareDialog(AfyreJourd.this);
                        shareDialog.show(content);

                    }
                });
                return view;
            }
        };
    }

    /**
     * Hides the spinner and swaps the new cursor in; a null or closed cursor leaves the list as it
     * was.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            // The cursor swapped out is closed, also a search's filter cursor, which no loader
            // closes.
            Cursor oldCursor = adapter.swapCursor(cursor);
            if (oldCursor != null)
                oldCursor.close();
        }
    }

    /**
     * Opens the colour sheet for a row. The row's id, list position, current colour, verse number
     * and text are saved in preferences first, because the sheet's buttons call aassemSeratil,
     * which reads them back from there. The sheet is kept in bottomSheetDialog so later clicks,
     * pauses and navigation can close it.
     */
    public void showColorSheet(final String idColor, final int position, final int color,
                               final String verseNum, final String verseText) {
        // Runs on the UI thread whichever thread calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putString("ver_id_color", idColor);
                prefsEdit.putInt("ver_position_color", position);
                prefsEdit.putInt("ver_prior_color", color);
                prefsEdit.putString("qjaillAfvkpber", verseNum);
                prefsEdit.putString("ver_text", verseText);
                prefsEdit.apply();

                // The sheet layout depends on the API level.
                @SuppressLint("InflateParams") View view = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? getLayoutInflater().inflate(R.layout.justic_donnera, null)
                        : getLayoutInflater().inflate(R.layout.volonta_eternel, null);
                bottomSheetDialog = new BottomSheetDialog(AfyreJourd.this);
                bottomSheetDialog.setContentView(view);
                if (activity != null && !activity.isFinishing()) {
                    bottomSheetDialog.show();
                }
            }
        });
    }
}
