/*
 * Holds app-wide static state and, when the "splash" preference is on, shows an app-open ad each
 * time the whole process comes back to the foreground. onCreate sets the shared context, gives
 * WebView a separate data directory in secondary processes, and runs helper setup in the main
 * process. It then reads the splash flag and, if set, registers this class as a process-lifecycle
 * observer and creates the ad manager. onActivityStarted records the activity that most recently
 * started; onMoveToForeground shows the ad on it. The inner manager keeps at most one loaded ad,
 * treats it as usable for four hours, and loads a new one after each show or failure.
 */
package louis.second;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import louis.second.enceinttromper.AnalyticsTracker;
import louis.second.enceinttromper.AppUtils;

public class BibleApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    public static int rewardCount;
    public static int interstitialCount;
    /**
     * App-wide flags read and written as statics; within this class splashEnabled is set in
     * onCreate, adsInitialized when the ad manager is built, and adShown when an app-open ad
     * appears on screen.
     */
    public static boolean bannerEnabled, nativeEnabled, rewardEnabled, splashShown, privacyAccepted, rateDialogShown, darkModeEnabled, premiumUser, ratingPending, shareEnabled, globalAdsEnabled, splashEnabled, adsInitialized, adShown;
    public static String lastVersion;
    /**
     * Set in onCreate and null before it; the ad manager's constructor reads resources through it.
     */
    private static Context appContext;
    public static int launchCount, bookIndex, chapterIndex, verseIndex, historyCount, clickCount, chapterPage;
    /** Reader openings, back presses in the reader (exit dialog at 10), last screen orientation. */
    public static int screenOpenCount, backPressCount, lastOrientation;
    /** Whether the reader is in the foreground. */
    public static boolean inForeground;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppUtils appUtils = AppUtils.INSTANCE;
    public AppOpenAdManager adManager;
    /**
     * Activity that last started while no ad was on screen; it is cleared after each foreground
     * show attempt, so the next show waits for a fresh start.
     */
    private Activity currentActivity;
    private int state;

    public static Context getAppContext() {
        return BibleApplication.appContext;
    }

    /**
     * Looks up this process's name through ActivityManager; onCreate uses it both for the WebView
     * suffix and to limit helper setup to the main process.
     */
    private String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        } else {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
            if (processes != null) {
                // Finds this process by matching its pid; returns null when nothing matches or no
                // ActivityManager or process list is available.
                for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                    if (processInfo.pid == android.os.Process.myPid()) {
                        return processInfo.processName;
                    }
                }
            }
        }

        return null;
    }

    public int getState() {
        return state;
    }

    /**
     * Delegates to the ad manager, which onCreate creates only when splashEnabled is true.
     */
    public void showAppOpenAd(Activity activity, OnAdDismissedListener listener) {
        adManager.showIfAvailable(activity, listener);
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (splashEnabled) {
            // Skipped while an ad is showing, so an activity started during the ad does not
            // replace the recorded one.
            if (!adManager.isShowing) currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        this.registerActivityLifecycleCallbacks(this);
        // Must run before the ad manager is built, because its constructor reads resources through
        // appContext.
        appContext = getApplicationContext();

        // From Android P, processes of one app may not share a WebView data directory, so any
        // process whose name differs from the package name gets its own suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getCurrentProcessName(this);
            if (processName != null && !getPackageName().equals(processName)) WebView.setDataDirectorySuffix(processName);
        }

        // Helper setup runs in the main process, also when this process's name can't be found;
        // other processes of the app skip it.
        String currentProcess = getCurrentProcessName(this);
        if (currentProcess == null || currentProcess.equals(appContext.getPackageName())) {
            //initialize helper class
            appUtils.initialize(appContext.getApplicationContext());
            appUtils.initializeData(appContext.getApplicationContext());
        }

        // A missing "splash" key falls back to the integer parsed from a string resource, and any
        // nonzero value turns the feature on; the parse throws if that resource is not numeric.
        splashEnabled = appContext.getSharedPreferences("BiblePreferences", MODE_PRIVATE).getInt("splash", Integer.parseInt(getString(R.string.pnajothOuvertu))) != 0;
        appUtils.applyStartupSettings(getAppContext());

        // The observer and the ad manager are set up together because onMoveToForeground and
        // onActivityStarted check only splashEnabled before they use adManager.
        if (splashEnabled) {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            adManager = new AppOpenAdManager();
        }

        //build-specific code
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Below Android 12, reflection clears ViewConfiguration's hidden sHasPermanentMenuKey
            // flag so the overflow menu button appears even on devices with a hardware menu key;
            // any failure is ignored.
            try {
                ViewConfiguration config = ViewConfiguration.get(this);
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            } catch (Exception excep) {

            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Runs when the process as a whole reaches ON_START; the recorded activity is used for one
     * show attempt and then forgotten.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        if (splashEnabled) {
            adManager.showAd(currentActivity);
            currentActivity = null;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public interface OnAdDismissedListener {
        void onDismissed();
    }

    /**
     * Keeps one app-open ad with its load time and two flags, isLoading to block overlapping loads
     * and isShowing to block overlapping shows; every path that ends a show clears the ad and
     * starts the next load.
     */
    private class AppOpenAdManager {
        private final String adUnitId;
        private AppOpenAd appOpenAd;
        private boolean isLoading, isShowing;
        private long loadTimeMillis;

        public AppOpenAdManager() {
            appOpenAd = null;
            loadTimeMillis = 0;
            adUnitId = BibleApplication.appContext.getResources().getString(R.string.app_open_ad_unit_id);
            isLoading = false;
            isShowing = false;
            adsInitialized = true;
        }

        /**
         * Compares elapsed milliseconds with hours × 3,600,000; an ad loaded 3 hours ago gives
         * 10,800,000 < 14,400,000 for 4 hours, so it is still fresh.
         */
        private boolean isWithinHours(long hours) {
            long dateDifference = (new Date()).getTime() - this.loadTimeMillis;
            return dateDifference < (3600000L * hours);
        }

        private void loadAd(Context context) {
            // Does nothing while a load is running or while a fresh ad is already held.
            if (!isLoading && !isAdAvailable()) {
                isLoading = true;
                AdRequest.Builder request = new AdRequest.Builder();
                request.setHttpTimeoutMillis(10000);
                AdRequest adRequest = request.build();
                AppOpenAd.load(context, adUnitId, adRequest, 1, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The failure is sent to analytics and isLoading is cleared so a later
                        // show attempt can retry.
                        analytics.trackEvent(context, "Admob", "Splash", "Error: " + loadAdError.getMessage());
                        isLoading = false;
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoading = false;
                        // The load time stamp starts the four-hour freshness window that
                        // isAdAvailable checks.
                        loadTimeMillis = (new Date()).getTime();
                    }
                });
            }
        }

        /**
         * Foreground shows need no follow-up, so the listener does nothing.
         */
        private void showAd(Activity activity) {
            showIfAvailable(activity, new OnAdDismissedListener() {
                @Override
                public void onDismissed() {

                }
            });
        }

        private void showIfAvailable(final Activity activity, final OnAdDismissedListener listener) {
            // Returns without calling the listener while an ad is on screen.
            if (isShowing) {
                return;
            }

            // With no fresh ad, the caller is released at once and a load starts for the next
            // foreground entry.
            if (!isAdAvailable()) {
                listener.onDismissed();
                loadAd(activity);
                return;
            }

            this.appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // An ad can be shown only once, so dismissal and failure both drop it, reset
                    // isShowing, release the caller and load a replacement.
                    appOpenAd = null;
                    isShowing = false;
                    listener.onDismissed();
                    loadAd(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    appOpenAd = null;
                    isShowing = false;
                    listener.onDismissed();
                    loadAd(activity);

                    analytics.trackEvent(appContext, "Admob", "FullScreen", "Error: " + adError.getMessage());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    adShown = true;
                }
            });
            // Set before show so onActivityStarted and repeated calls ignore the ad's own screen.
            isShowing = true;
            appOpenAd.show(activity);
        }

        private boolean isAdAvailable() {
            // Usable only when an ad is held and it was loaded less than 4 hours ago.
            return appOpenAd != null && isWithinHours(4);
        }
    }
}
