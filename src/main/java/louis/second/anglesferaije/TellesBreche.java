/*
 * Shows one verse over a background image with share buttons and an ad slot. The verse comes from
 * intent extras, from saved state, or from the verse store in call mode. onCreate picks a layout
 * by platform level and starts the ad loader chosen by appUtils.getAdType. It then fills the verse
 * fields and posts a runnable that sizes the verse text and the ad layouts once the ad container
 * has been measured. The Facebook and AdMob loaders call each other on failure, sharing the
 * adAttempts count, until the web banner takes over. Sharing sends a chooser intent that carries a
 * captured image when an app can receive one, and the lifecycle methods pause, resume and release
 * whichever ad views exist.
 */
package louis.second.anglesferaije;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.List;

import louis.second.BaseActivity;
import louis.second.BibleApplication;
import louis.second.LumiereCoucher;
import louis.second.R;
import louis.second.enceinttromper.PerfePause;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * appUtils, analytics, prefs, verseStore and appContext are used throughout but declared in the
 * superclass. Implementing PermissionCallbacks lets EasyPermissions report results through
 * onPermissionsGranted and onPermissionsDenied.
 */
public class TellesBreche extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Root of the verse card: it receives the background and entry animation, and it is the view
     * captured into the share image.
     */
    private RelativeLayout rootLayout;
    /**
     * Kept so the anonymous click listeners can pass this activity to appUtils.openReader.
     */
    private AppCompatActivity hostActivity;

    private PerfePause verseTextView;
    private TextView titleView;
    /**
     * Record from verseStore.getVerseInfo: index 0 is the verse number, 1 the book id, 2 the
     * chapter number, 3 the book name and 4 the verse text. The numeric entries go through
     * Integer.parseInt, so they must be plain integers; an empty list leaves the verse fields as
     * they were.
     */
    private ArrayList<String> verseInfo;
    private int chapterTotal;
    private int verseNumber;
    private int chapterNumber;
    private int bookId;
    private String bookName;
    /**
     * Value of the "from" extra; "call" turns on call mode and makes back navigation close the
     * whole task.
     */
    private String origin;
    private String referrer;
    private int backgroundId;
    private String verseText;
    private String citation;
    /**
     * True when the verse comes from the store rather than from extras. The background button then
     * also draws a new verse, and on recreation saved state wins over a new store read.
     */
    private boolean callMode;
    /**
     * Read from prefs in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;
    /**
     * Key handed to saveShareImage when a share image is written.
     */
    private String cacheKey;
    /**
     * Set by the web banner client when a load reports an error and cleared when the next page
     * starts; onPageFinished hides the banner while it is set.
     */
    private boolean bannerFailed;

    private com.google.android.gms.ads.nativead.NativeAd googleNativeAd;
    private NativeAdView googleNativeView;
    private AdView bannerAdView;
    private WebView bannerWebView;
    private LinearLayout adContainer;
    private NativeAdLayout facebookAdLayout;
    private NativeAd facebookNativeAd;
    private MediaView facebookAdMedia;
    private MediaView facebookMediaView;
    private LinearLayout inflatedNativeAd;
    /**
     * Runnable posted on the ad container. onPause removes it and onResume posts it again while it
     * is non-null; the verse runnable nulls it after running. loadAdmobBanner reuses this field
     * for its own runnable, so it holds only the last one assigned.
     */
    private Runnable layoutRunnable;
    /**
     * True when the pre-Lollipop layout is in use; it selects the low image for the call button.
     */
    private boolean legacyLayout;
    /**
     * Layout inflated for the AdMob native ad; it starts at the medium size and the measuring
     * runnable replaces it.
     */
    private int nativeAdLayoutId;
    /**
     * Layout inflated for the Facebook native ad, chosen alongside nativeAdLayoutId by the
     * measuring runnable.
     */
    private int adViewLayoutId;
    /**
     * Base verse size in sp before appUtils.fitTextSize adjusts it for the verse length.
     */
    private int textSizeSp;
    /**
     * Kept only so onDestroy can drop the reference.
     */
    private NativeAdListener facebookAdListener;

    /**
     * Failure count shared by the ad chain, starting at 1. recordFailure adds one per failure, and
     * each loader falls through to the web banner once the count exceeds 6, so six recorded
     * failures end the chain.
     */
    private int adAttempts = 1;

    /**
     * Up navigation goes through onBackPressed, so the call-mode exit also applies to the toolbar
     * arrow; returning true marks the event handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Shares the verse text through a chooser, adding a captured image of v when some app accepts
     * images. shareTo "fb", "wp" or "ig" pins the intent to that app when it is installed; any
     * other value, or an app that is not installed, leaves the intent open to every receiver.
     * toGallery is passed on to the image saver.
     */
    private void shareVerse(View v, boolean toGallery, String shareTo) {
        String shareMessage = appUtils.buildShareText(appContext, "Other", bookName,
                String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
        // The intent starts as image/jpeg so the receiver lookup below searches for apps that
        // accept images.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appContext.getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        shareIntent.setType("image/jpeg");
        switch (shareTo) {
            case "fb":
                if (appUtils.isFacebookInstalled(appContext)) {
                    if (analytics != null) {
                        analytics.trackEvent(appContext, "After", "Share image", "Facebook");
                    }
                    // The four client packages are checked in this order and the first one
                    // installed is pinned. When none is found, break skips setPackage and the
                    // intent stays open.
                    if (appUtils.isPackageInstalled(appContext, "com.facebook.katana"))
                        shareTo = "com.facebook.katana";
                    else if (appUtils.isPackageInstalled(appContext, "com.facebook.orca"))
                        shareTo = "com.facebook.orca";
                    else if (appUtils.isPackageInstalled(appContext, "com.facebook.android"))
                        shareTo = "com.facebook.android";
                    else if (appUtils.isPackageInstalled(appContext, "com.facebook.lite"))
                        shareTo = "com.facebook.lite";
                    else
                        break;
                    shareIntent.setPackage(shareTo);
                }
                break;
            case "wp":
                if (appUtils.isWhatsAppInstalled(appContext)) {
                    if (analytics != null) {
                        analytics.trackEvent(appContext, "After", "Share image", "Whatsapp");
                    }
                    shareTo = "com.whatsapp";
                    shareIntent.setPackage(shareTo);
                }
                break;
            case "ig":
                if (appUtils.isInstagramInstalled(appContext)) {
                    if (analytics != null) {
                        analytics.trackEvent(appContext, "After", "Share image", "Instagram");
                    }
                    shareTo = "com.instagram.android";
                    shareIntent.setPackage(shareTo);
                }
                break;
            default:
                break;
        }
        String chooserTitle = appContext.getResources().getString(R.string.rdabiezePierre);
        // Receivers are resolved for the intent as it now stands, type and package included; with
        // a package pinned, only that app counts.
        List<ResolveInfo> activitiesList = getPackageManager().queryIntentActivities(shareIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // With a receiver, the saved image is attached as EXTRA_STREAM. If saving returns null,
        // the intent is still sent under the image type with text only.
        if (activitiesList.size() > 0) {
            Uri shareImage;
            shareImage = createShareImage(v, toGallery);
            if (shareImage != null) {
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareImage);
            }
        } else {
            // With no image receiver the type drops to text/plain, so the chooser can still offer
            // text receivers; any package pin stays in place.
            shareIntent.setType("text/plain");
        }
        // If no activity can take the chooser, the exception is swallowed and the tap does nothing
        // instead of crashing.
        try {
            startActivity(Intent.createChooser(shareIntent, chooserTitle));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * The permission outcome does not change the action: denied and granted both rerun the same
     * share with toGallery false. Request codes 12, 13, 14 and 15 map to all, fb, wp and ig, and
     * any other code does nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        analytics.trackEvent(appContext, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 14:
                shareVerse(rootLayout, false, "wp");
                break;
            case 15:
                shareVerse(rootLayout, false, "ig");
                break;
            case 13:
                shareVerse(rootLayout, false, "fb");
                break;
            case 12:
                shareVerse(rootLayout, false, "all");
                break;
        }
    }

    /**
     * Same code-to-target mapping as onPermissionsDenied; only the tracked event label differs.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        analytics.trackEvent(appContext, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 14:
                shareVerse(rootLayout, false, "wp");
                break;
            case 15:
                shareVerse(rootLayout, false, "ig");
                break;
            case 13:
                shareVerse(rootLayout, false, "fb");
                break;
            case 12:
                shareVerse(rootLayout, false, "all");
                break;
        }
    }

    /**
     * Click handler shared by pairs of views, each pair bound to one action. The actions are a new
     * background, a share to all receivers, Facebook, WhatsApp or Instagram with toGallery true,
     * or opening LumiereCoucher. Ids outside these pairs are ignored.
     */
    public void fcourantRevenai(View v) {
        int id = v.getId();
        if (id == R.id.ichantCaptifs || id == R.id.lbenjamiSecours) {
            // Picks a random background from appUtils and replays the entry animation on the root.
            rootLayout.setBackground(appUtils.
                    getBackgroundDrawable(appContext, appUtils.getRandomBackground(appContext)));
            Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.mourie_hommes);
            rootLayout.startAnimation(animation);
            // in call mode, load another verse
            if (callMode) {
                // Draws a new verse from the store, keeping the current one if the list is empty,
                // and rebuilds the citation from the new fields.
                verseInfo = verseStore.getVerseInfo();
                if (verseInfo.size() > 0) {
                    verseText = verseInfo.get(4);
                    bookName = verseInfo.get(3);
                    verseNumber = Integer.parseInt(verseInfo.get(0));
                    chapterNumber = Integer.parseInt(verseInfo.get(2));
                    bookId = Integer.parseInt(verseInfo.get(1));
                    chapterTotal = verseStore.getChapterCount(bookId);
                    citation = bookName + " " + chapterNumber + ":" + verseNumber;
                    titleView.setText(citation);
                    verseTextView.setText(verseText);
                }
            }
        } else if (id == R.id.ebagageJugemen || id == R.id.egrenieRentrer) {
            shareVerse(rootLayout, true, "all");
        } else if (id == R.id.osentierTueron || id == R.id.premplieRendu) {
            shareVerse(rootLayout, true, "fb");
        } else if (id == R.id.jtumulteProphe || id == R.id.dprecepKubvm) {
            shareVerse(rootLayout, true, "wp");
        } else if (id == R.id.qfonctMoimeme || id == R.id.kharpesBiens) {
            shareVerse(rootLayout, true, "ig");
        } else if (id == R.id.jabischAdore || id == R.id.qvarienSenivre) {
            Intent intent = new Intent(this, LumiereCoucher.class);
            startActivity(intent);
        }
    }

    /**
     * super.onBackPressed runs first. In call mode the call state is then cleared and
     * finishAffinity also closes the activities below this one in the task; otherwise only this
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (origin != null) {
            if (origin.equals("call")) {
                appUtils.setCallState(getApplicationContext(), false);
                finishAffinity();
            } else
                finish();
        } else
            finish();
    }

    /**
     * Order matters here: the window feature comes before setContentView, and the layout before
     * any findViewById. The verse fields are filled before the citation, cache key and posted
     * runnable read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hostActivity = this;
        int layoutRes;
        // Lollipop and later get the main layout; older levels get the legacy one and set
        // legacyLayout for the image choice below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            layoutRes = R.layout.crime_fumier;
        else {
            layoutRes = R.layout.surveil_lieuci;
            legacyLayout = true;
        }
        setContentView(layoutRes);
        appUtils.setupWindow(appContext, getWindow());
        rootLayout = findViewById(R.id.ztoujoLapide);
        adContainer = findViewById(R.id.lallatDeriv);
        verseTextView = findViewById(R.id.ssepulPater);
        titleView = findViewById(R.id.cpigeonsQuatri);
        TextView siteView = findViewById(R.id.hbuissoInvolon);
        // The verse and title stay blank until the posted runnable fills them after measuring.
        verseTextView.setText("");
        titleView.setText("");
        siteView.setText("");
        // The site label shows the app's package name.
        siteView.setText(appContext.getPackageName());
        nativeAdLayoutId = R.layout.comma_moise;
        adViewLayoutId = R.layout.letern_quaujou;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();
        if (analytics != null) {
            analytics.trackScreen(this, "After");
        }
        // Ads load only when the device is online, nothing is purchased and the banner is not
        // switched off in prefs.
        boolean noAd = prefs.getBoolean("isPurchased", false);
        boolean disableBanner = prefs.getBoolean("noBanner", false);
        // The default font size comes from a string resource parsed as an int.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext
                .getString(R.string.sschobaiElevere)));
        // Resets the shared chapterPage value on BibleApplication.
        BibleApplication.chapterPage = 0;
        if (appUtils.isNetworkAvailable(appContext) && !disableBanner && !noAd) {
            // The ad type picks the first loader. Types 0 and 1 both start with Facebook, and 0
            // first clears the container; any other value loads nothing.
            switch (appUtils.getAdType(appContext)) {
                case 0:
                    if (adContainer != null)
                        adContainer.removeAllViews();
                    loadFacebookAd();
                    break;
                case 1:
                    loadFacebookAd();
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
            }
        }
        // Loading verse
        verseInfo = verseStore.getVerseInfo();
        Bundle bd = getIntent().getExtras();
        // Intent extras take priority over saved state, so an activity recreated with its original
        // extras rereads them, except in call mode, where the verse on screen comes back from
        // savedInstanceState instead of a new one from the store. Its keys match those written in
        // onSaveInstanceState.
        if (bd != null) {
            origin = bd.getString("from");
            referrer = bd.getString("ref");
            if (origin != null && origin.equals("call")) {
                callMode = true;
                if (savedInstanceState == null && verseInfo.size() > 0) {
                    verseText = verseInfo.get(4);
                    bookName = verseInfo.get(3);
                    verseNumber = Integer.parseInt(verseInfo.get(0));
                    chapterNumber = Integer.parseInt(verseInfo.get(2));
                    bookId = Integer.parseInt(verseInfo.get(1));
                    chapterTotal = verseStore.getChapterCount(bookId);
                    backgroundId = appUtils.getRandomBackground(appContext);
                }
            } else {
                // Outside call mode the call button is relabelled and its image chosen by layout.
                // Every verse field, including chapterTotal and backgroundId, comes from the
                // extras, where getInt gives 0 for a missing key.
                ImageView callImage = findViewById(R.id.ichantCaptifs);
                TextView callText = findViewById(R.id.lbenjamiSecours);
                if (legacyLayout)
                    callImage.setImageResource(R.drawable.ic_low_image);
                else
                    callImage.setImageResource(R.drawable.troisi_audessu);
                callText.setText(R.string.dmepriseGuitthi);
                verseText = bd.getString("v_text");
                bookName = bd.getString("b_name");
                verseNumber = bd.getInt("v_number");
                chapterNumber = bd.getInt("c_number");
                bookId = bd.getInt("b_id");
                chapterTotal = bd.getInt("ChapQuant");
                backgroundId = bd.getInt("imgBg");
            }
        }
        if (savedInstanceState != null && (bd == null || callMode)) {
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterTotal = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            referrer = savedInstanceState.getString("ref");
        } else if (bd == null) {
            // With neither extras nor saved state the activity runs in call mode and takes a verse
            // from the store, reading it once more if the first list was empty; a list still empty
            // leaves the verse unset, as in call mode. chapterTotal is looked up from the store, as
            // in call mode.
            callMode = true;
            if (verseInfo.size() == 0)
                verseInfo = verseStore.getVerseInfo();
            if (verseInfo.size() > 0) {
                verseText = verseInfo.get(4);
                bookName = verseInfo.get(3);
                verseNumber = Integer.parseInt(verseInfo.get(0));
                chapterNumber = Integer.parseInt(verseInfo.get(2));
                bookId = Integer.parseInt(verseInfo.get(1));
            }
            backgroundId = appUtils.getRandomBackground(appContext);
            chapterTotal = verseStore.getChapterCount(bookId);
        }
        // Package name, an underscore, then the book, chapter and verse numbers with no separator,
        // e.g. book 5, chapter 3, verse 16 gives package_5316.
        cacheKey = getPackageName() + "_" + bookId +
                chapterNumber + verseNumber;
        rootLayout.setBackground(appUtils.getBackgroundDrawable(appContext, backgroundId));
        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.mourie_hommes);
        rootLayout.startAnimation(animation);
        // The quoted form is what the posted runnable shows and sizes; it is final so the
        // anonymous runnable can capture it.
        final String quotedVerse = "\"" + verseText + "\"";
        citation = bookName + " " + chapterNumber + ":" + verseNumber;
        // 15 sp is only a starting value; the runnable always replaces it.
        textSizeSp = 15;
        // pick ad layouts and verse text size from the height of the ad container
        adContainer.post(layoutRunnable = new Runnable() {
            public void run() {
                // Despite its name the value is in dp, converted from the container's pixel
                // height.
                int pxHeight = appUtils.pxToDp(appContext, adContainer.getHeight());
                // Each band includes its upper bound: 150 falls in the smallest band and 151 in
                // the next. Above 350 dp the bands share the largest layouts and differ only in
                // text size.
                if (pxHeight <= 150) {
                    textSizeSp = 10;
                    nativeAdLayoutId = R.layout.legisla_levain;
                    adViewLayoutId = R.layout.armee_oeuvr;
                } else if (pxHeight > 150 && pxHeight <= 190) {
                    textSizeSp = 14;
                    nativeAdLayoutId = R.layout.comma_moise;
                    adViewLayoutId = R.layout.letern_quaujou;
                } else if (pxHeight > 190 && pxHeight <= 250) {
                    textSizeSp = 16;
                    nativeAdLayoutId = R.layout.souven_succo;
                    adViewLayoutId = R.layout.qgdib_engag;
                } else if (pxHeight > 250 && pxHeight <= 350) {
                    textSizeSp = 18;
                    nativeAdLayoutId = R.layout.kinnere_laisset;
                    adViewLayoutId = R.layout.ditesvo_lecla;
                } else if (pxHeight > 350 && pxHeight <= 450) {
                    textSizeSp = 22;
                    nativeAdLayoutId = R.layout.oiseaux_barres;
                    adViewLayoutId = R.layout.savent_faucil;
                } else if (pxHeight > 450 && pxHeight <= 550) {
                    textSizeSp = 24;
                    nativeAdLayoutId = R.layout.oiseaux_barres;
                    adViewLayoutId = R.layout.savent_faucil;
                } else {
                    textSizeSp = 26;
                    nativeAdLayoutId = R.layout.oiseaux_barres;
                    adViewLayoutId = R.layout.savent_faucil;
                }
                // fitTextSize receives both the band size and the quoted verse, so the final size
                // depends on the verse length too.
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        appUtils.fitTextSize(textSizeSp, quotedVerse));
                Animation verseAnim = AnimationUtils.loadAnimation(appContext, R.anim.mourie_hommes);
                verseTextView.startAnimation(verseAnim);
                verseTextView.setText(quotedVerse);
                titleView.setText(citation);
                // Done: onResume has nothing left to post again.
                layoutRunnable = null;
            }
        });
        // Both listeners read the fields at tap time, so the reader opens at whatever book,
        // chapter and verse are current, including a verse drawn later by the background button.
        verseTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appUtils.openReader(hostActivity, bookName, chapterNumber, bookId, verseNumber,
                        chapterTotal, 1);
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appUtils.openReader(hostActivity, bookName, chapterNumber, bookId, verseNumber,
                        chapterTotal, 1);
            }
        });
    }

    /**
     * Releases each ad object that may exist and drops the pending runnable, so nothing runs
     * against a destroyed activity. Facebook references are nulled after release; the AdMob and
     * web views are only destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (googleNativeAd != null) {
            googleNativeAd.destroy();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (bannerWebView != null) {
            bannerWebView.destroy();
        }
        // Only the runnable currently held in the field can be removed here.
        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }
        if (facebookAdLayout != null) {
            facebookAdLayout.removeAllViews();
            facebookAdLayout = null;
        }
        if (facebookAdListener != null) {
            facebookAdListener = null;
        }
        if (facebookMediaView != null) {
            facebookMediaView.destroy();
        }
        if (facebookAdMedia != null) {
            facebookAdMedia.destroy();
        }
    }

    @Override
    public void onPause() {
        // The web banner is paused only while online; onResume always resumes it, which leaves a
        // banner that was not paused as it is.
        if (appUtils.isNetworkAvailable(appContext)) {
            if (bannerWebView != null) {
                bannerWebView.onPause();
            }
        }
        // The AdMob banner is paused whether or not the device is online.
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        // A pending layout runnable is removed so it does not run while paused; onResume posts it
        // again.
        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }
        super.onPause();
    }

    /**
     * Forwards the result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Applies the font scale and resumes the ad views before super.onResume.
     */
    @Override
    public void onResume() {
        // The scale is built as text: fontSize 2 gives "1.2f", parsed as 1.2, and 15 gives
        // "1.15f", parsed as 1.15. Float.parseFloat accepts the trailing f, but a negative
        // fontSize yields an unparseable string and parsing throws.
        String fontSizeFl = "1." + fontSize + "f";
        appUtils.applyFontScale(this, getResources().getConfiguration(),
                Float.parseFloat(fontSizeFl));
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
        if (bannerWebView != null) {
            bannerWebView.onResume();
        }
        // Posts the layout step again if onPause removed it before it ran.
        if (adContainer != null && layoutRunnable != null) {
            // Removing first keeps the runnable from being queued twice.
            adContainer.removeCallbacks(layoutRunnable);
            adContainer.post(layoutRunnable);
        }
        super.onResume();
    }

    /**
     * Writes the keys that onCreate reads back on the saved-state path; referrer is restored only
     * on that path.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ChapQuant", chapterTotal);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", backgroundId);
        outState.putString("ref", referrer);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * AdMob native step of the chain. Past six failures it loads the web banner. Otherwise, with
     * rewards enabled and a container, native type 1 requests a native ad and any other type goes
     * to the banner without recording a failure; without those, a failure is recorded and Facebook
     * is tried.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adAttempts <= 6) {
            if (BibleApplication.rewardEnabled && adContainer != null) {
                if (appUtils.getNativeAdType(appContext) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(appContext,
                            getString(R.string.wammonitIzgwq));
                    builder.forNativeAd(
                            new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                                @Override
                                public void onNativeAdLoaded(
                                        @NonNull final com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                                    // An ad that arrives after the activity is destroyed,
                                    // finishing or being recreated is destroyed at once instead of
                                    // attached; isDestroyed needs API 17.
                                    boolean isDestroyed = false;
                                    if (Build.VERSION.SDK_INT >= 17) {
                                        isDestroyed = isDestroyed();
                                    }
                                    if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                                        nativeAd.destroy();
                                        return;
                                    }
                                    // The previous native ad is destroyed before the new one
                                    // replaces it, so only one is held.
                                    if (googleNativeAd != null) {
                                        googleNativeAd.destroy();
                                    }
                                    googleNativeAd = nativeAd;
                                    // Inflated with a null parent, which the InflateParams
                                    // suppression covers; the container is cleared first so only
                                    // one ad shows.
                                    googleNativeView = (NativeAdView) getLayoutInflater()
                                            .inflate(nativeAdLayoutId, null);
                                    appUtils.populateNativeAd(nativeAd, googleNativeView, true);
                                    adContainer.removeAllViews();
                                    adContainer.addView(googleNativeView);
                                }
                            });
                    // Video inside the native ad starts muted.
                    NativeAdOptions adOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(new VideoOptions.Builder()
                                    .setStartMuted(true).build())
                            .build();
                    builder.withNativeAdOptions(adOptions);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // On a load failure the native view is removed, the failure is recorded and
                    // the AdMob banner is tried next.
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            adContainer.removeView(googleNativeView);
                            analytics.trackEvent(appContext, "Admob", "Native",
                                    "Error: " + loadAdError);
                            recordFailure();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.
                            analytics.trackEvent(appContext, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdClicked() {
                            // Code to be executed when the user clicks on an ad.
                            analytics.trackEvent(appContext, "Admob", "Native", "Click");
                        }
                    }).build().loadAd(adRequest);
                } else
                    loadAdmobBanner();
            } else {
                recordFailure();
                loadFacebookAd();
            }
        } else
            loadWebBanner();
    }

    // after six failed attempts the web banner is shown instead
    private void loadFacebookAd() {
        // Facebook native step. It runs only when the Facebook client is installed,
        // BibleApplication.splashShown is set and the container exists; otherwise a failure is
        // recorded and AdMob native is tried. Example: with adAttempts at 6, one more failure
        // makes it 7, and the next loader call goes to the web banner.
        if (adAttempts <= 6) {
            if (appUtils.isFacebookInstalled(appContext) && BibleApplication.splashShown &&
                    adContainer != null) {
                // Stored in a field so onAdLoaded and onDestroy can reach it.
                facebookNativeAd = new NativeAd(appContext, getString(R.string.hherodFeuilla));
                facebookAdListener = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // An error counts as a failure and hands over to AdMob native; any
                        // inflated view is removed from the container first.
                        recordFailure();
                        analytics.trackEvent(appContext, "Facebook", "Native",
                                "Error: " + adError.getErrorMessage());
                        adContainer.removeView(inflatedNativeAd);
                        loadAdmobNative();
                    }

                    // unregisterView first clears any earlier registration on this ad. The layout
                    // is then filled with the ad's texts and registered for interaction.
                    public void onAdLoaded(Ad ad) {
                        if (facebookNativeAd != null) {
                            facebookNativeAd.unregisterView();
                            facebookAdLayout = findViewById(R.id.sameneEcouten);
                            if (facebookAdLayout != null) {
                                facebookAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(TellesBreche.this);
                                // Inflated without attaching to the parent, then added explicitly
                                // below.
                                inflatedNativeAd = (LinearLayout) inflater.inflate(adViewLayoutId,
                                        facebookAdLayout, false);
                            }
                            if (inflatedNativeAd != null && facebookAdLayout != null) {
                                facebookAdLayout.addView(inflatedNativeAd);
                                facebookMediaView = inflatedNativeAd.findViewById(R.id.ovingtciLevite);
                                TextView nativeAdTitle = inflatedNativeAd.findViewById(R.id.jdechireJqhtm);
                                TextView nativeAdBody = inflatedNativeAd.findViewById(R.id.smaacathConsent);
                                facebookAdMedia = inflatedNativeAd.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = inflatedNativeAd.findViewById(R.id.jgtfdrSenfu);
                                nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                                nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
                                // Add adchoices icon
                                LinearLayout adChoicesContainer = findViewById(R.id.aupdemTembras);
                                // The options icon is built for this ad and layout as a single 15
                                // dp icon, and placed first in its container after clearing it.
                                AdOptionsView adOptionsView = new AdOptionsView(TellesBreche.this,
                                        facebookNativeAd, facebookAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(appContext,
                                        R.color.bchangeeAntique));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                // Only the media, title, body and call-to-action views respond to
                                // clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(facebookMediaView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                facebookNativeAd.registerViewForInteraction(inflatedNativeAd,
                                        facebookAdMedia, facebookMediaView, clickableViews);
                            }
                        } else {
                            // A load callback with no ad object is logged and falls back to AdMob
                            // native, but it is not counted as a failure.
                            analytics.trackEvent(appContext, "Facebook",
                                    "Native", "Error: null onAdLoaded");
                            adContainer.removeView(inflatedNativeAd);
                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.trackEvent(appContext, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                // Loading starts here; results arrive through the listener above.
                facebookNativeAd.loadAd(facebookNativeAd
                        .buildLoadAdConfig()
                        .withAdListener(facebookAdListener)
                        .build());
            } else {
                recordFailure();
                loadAdmobNative();
            }
        } else
            loadWebBanner();
    }

    /**
     * AdMob banner step. Within six failures, with rewards enabled and a container, it posts a
     * runnable that sizes the banner from the measured container and loads it. Otherwise it moves
     * to Facebook without recording a failure. The posted runnable is also stored in
     * layoutRunnable.
     */
    private void loadAdmobBanner() {
        if (adAttempts <= 6) {
            if (BibleApplication.rewardEnabled && adContainer != null) {
                adContainer.post(layoutRunnable = new Runnable() {
                    public void run() {
                        int orientation = getResources().getConfiguration().orientation;
                        int adHeight = appUtils.pxToDp(appContext, adContainer.getHeight());
                        int adWidth = appUtils.pxToDp(appContext, adContainer.getWidth());
                        int statusBar = appUtils.pxToDp(appContext,
                                appUtils.getStatusBarHeight(appContext));
                        // Sizes are in dp. Portrait, 300 tall by 400 wide with a 24 dp status bar:
                        // height 300-24-10 = 266, width 400-70 = 330. Landscape takes the status
                        // bar from the width instead: height 300-70 = 230, width 400-24-30 = 346.
                        int bannerHeight = adHeight - statusBar;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            bannerHeight = adHeight - 70;
                            adWidth = adWidth - statusBar - 30;
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            bannerHeight = bannerHeight - 10;
                            adWidth = adWidth - 70;
                        }
                        // A non-positive width or height falls back to AdSize(-1, -2), the
                        // library's full-width, automatic-height values.
                        AdSize adSize;
                        if (adWidth > 0 && bannerHeight > 0)
                            adSize = new AdSize(adWidth, bannerHeight);
                        else
                            adSize = new AdSize(-1, -2);
                        // Each run creates a new AdView that replaces the field; the container is
                        // centred before the view is added.
                        bannerAdView = new AdView(appContext);
                        bannerAdView.setAdSize(adSize);
                        bannerAdView.setAdUnitId(appContext.getString(R.string.vdistriPossed));
                        adContainer.setGravity(Gravity.CENTER);
                        AdRequest.Builder builder = new AdRequest.Builder();
                        adContainer.addView(bannerAdView);
                        bannerAdView.loadAd(builder.build());
                        bannerAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // On failure the banner view is removed and destroyed, the
                                // failure counted and the chain moves to Facebook.
                                adContainer.removeView(bannerAdView);
                                bannerAdView.destroy();
                                analytics.trackEvent(appContext, "Admob", "Banner",
                                        "Error: " + loadAdError);
                                recordFailure();
                                loadFacebookAd();
                            }

                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdClicked() {
                                analytics.trackEvent(appContext, "Admob", "Banner", "Click");
                            }

                            @Override
                            public void onAdClosed() {
                                analytics.trackEvent(appContext, "Admob", "Banner", "Closed");
                            }
                        });
                    }
                });
            } else {
                loadFacebookAd();
            }
        } else
            loadWebBanner();
    }

    /**
     * Counts one ad failure; this class only ever increments the count and never resets it.
     */
    private void recordFailure() {
        adAttempts++;
    }

    /**
     * Captures v as a bitmap and saves it through appUtils with the citation, verse text and
     * cacheKey. Returns the saved image's Uri, which may be null; shareVerse handles that case.
     */
    private Uri createShareImage(View v, boolean toGallery) {
        // Get bitmap from view
        Bitmap shareImage = appUtils.captureView(v);
        Uri imgUri = appUtils.saveShareImage(appContext, shareImage, toGallery, citation,
                verseText, cacheKey, "", true);
        return imgUri;
    }

    /**
     * Last step of the ad chain, loading a banner page into the layout's WebView. It does nothing
     * when offline or when the layout has no such view, and it has no further fallback.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (appUtils.isNetworkAvailable(appContext)) {
            bannerWebView = findViewById(R.id.crshymCapital);
            if (bannerWebView != null) {
                bannerWebView.setVisibility(View.VISIBLE);
                // Hardware layer from KitKat on, software layer on older levels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                else
                    bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                WebSettings webSettings = bannerWebView.getSettings();
                // setAcceptThirdPartyCookies exists only from Lollipop on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(bannerWebView, true);
                }
                // Scripts, script-opened windows, DOM storage and multiple windows are all enabled
                // for the banner page.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                bannerWebView.setWebViewClient(new WebViewClient() {
                    // Clearing the flag at each start means each load is judged only on its own
                    // errors.
                    @Override
                    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                        bannerFailed = false;
                    }

                    public void onReceivedError(WebView view, int errorCode, String
                            description, String failingUrl) {
                        bannerFailed = true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView web, String url) {
                        if (url != null) {
                            if ((url.startsWith("http://") ||
                                    url.startsWith("https://") ||
                                    url.startsWith("market://")) &&
                                    !url.endsWith(".banner.html")) {
                                appUtils.openUrl(appContext, url);
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        // A page that reported an error is hidden but keeps its space, since
                        // INVISIBLE is used rather than GONE.
                        if (bannerFailed)
                            bannerWebView.setVisibility(View.INVISIBLE);
                    }
                });
                // The page address is the string resource base, then "a/", the package name and
                // ".banner.html".
                bannerWebView.loadUrl(getResources().getString(R.string.jsubitExteri) +
                        "a/" + getPackageName() + ".banner.html");
            }
        }
    }
}
