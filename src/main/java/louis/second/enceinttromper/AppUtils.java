/*
 * Gathers helpers and a little process-wide state in one INSTANCE. Most methods read
 * "BiblePreferences" afresh through prefs(context), so values stored by the remote config take
 * effect on the next call. The fields hold only the application context for getDeviceKey, the
 * running flag that shouldFinish reads, and the full-screen ad pair interstitial and adScreen.
 * That pair links loadAds, showScreenAd and setActive: a screen registers as waiting, an ad loaded
 * later shows on it, and showInterstitial clears both so each ad shows once.
 */
package louis.second.enceinttromper;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import louis.second.BibleApplication;
import louis.second.LumiereCoucher;
import louis.second.R;
import louis.second.anglesferaije.AfyreJourd;
import louis.second.anglesferaije.ConsumeViviez;
import louis.second.anglesferaije.LeuphVille;

import org.json.JSONObject;

/**
 * The app's helper: device checks, window and font setup, share texts, the verse mark colours,
 * screen openers, rate prompts, shortcut, daily verse and its alarm, the remote-config values
 * stored in "BiblePreferences", and the ad helpers.
 */
public final class AppUtils {
	/**
	 * The single shared instance; its fields live as long as the process.
	 */
	public static final AppUtils INSTANCE = new AppUtils();

	/** Vendor screens that manage app auto-start; one that resolves marks a Chinese ROM. */
	public final List<Intent> chineseIntents = Arrays.asList(
			vendorIntent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
			vendorIntent("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
			vendorIntent("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
			vendorIntent("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
			vendorIntent("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
			vendorIntent("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"));

	/** Mark names by mark id - 1; mark id 0 means unmarked. */
	private static final String[] MARK_NAMES = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
			"SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
	/**
	 * Colours by mark id - 1, in the same order as MARK_NAMES, so one index serves both arrays.
	 */
	private static final int[] MARK_COLORS = {0xFFE0E0E0, 0xFFBBDEFB, 0xFFF8BBD0, 0xFFB3E5FC,
			0xFF9FA8DA, 0xFFFFF59D, 0xFFFFCC80, 0xFFD1C4E9, 0xFFC8E6C9, 0xFFD7CCC8};
	/** Top and bottom colours of the verse-picture backgrounds. */
	private static final int[][] BACKGROUNDS = {{0xFF1D2B64, 0xFF5B6BA8}, {0xFF134E5E, 0xFF3F8F6B},
			{0xFF614385, 0xFF516395}, {0xFF2C3E50, 0xFF4CA1AF}, {0xFF7B4397, 0xFFDC2430}, {0xFF3A1C71, 0xFFD76D77}};
	/**
	 * Separator of the eight daily-verse fields stored in "dailyVerse"; getDailyVerse splits with
	 * limit -1, so empty fields still count toward the eight.
	 */
	private static final String SEP = "\u001e";

	/**
	 * One generator for the process, used only for background ids.
	 */
	private final Random random = new Random();
	/**
	 * Null until initialize runs; getDeviceKey reads it.
	 */
	private Context appContext;
	/**
	 * Starts true, so shouldFinish returns false even before initialize.
	 */
	private boolean running = true;
	/**
	 * At most one loaded full-screen ad, held until showInterstitial uses it; loadAds does nothing
	 * while it is set.
	 */
	private InterstitialAd interstitial;
	/**
	 * The screen waiting for a full-screen ad, set by setActive(true) and cleared when that screen
	 * goes or an ad shows.
	 */
	private Activity adScreen;

	private AppUtils() {
	}

	private static Intent vendorIntent(String pkg, String cls) {
		// An explicit component intent; it resolves only where that vendor screen is installed.
		return new Intent().setComponent(new ComponentName(pkg, cls));
	}

	private static SharedPreferences prefs(Context context) {
		// Every call asks the platform for the file again; this class caches nothing.
		return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
	}

	// ---- start-up, running state

	/** Keeps the application context and marks the app as running (process start, splash start). */
	public void initialize(Context context) {
		// The application context is kept instead of the caller, so the singleton holds no
		// activity.
		appContext = context.getApplicationContext();
		// Resets a flag that setRunning(false) cleared, so a new start after the user closed the
		// app is not finished at once.
		running = true;
	}

	/** Writes the defaults of the settings screen, so every reader finds them from the start. */
	public void initializeData(Context context) {
		// With readAgain false the defaults are written only on the first run, so later starts
		// keep the user's values.
		PreferenceManager.setDefaultValues(context, R.xml.pref, false);
	}

	/** Applies the stored day/night mode ("modType": 1 day, 2 night). */
	public void applyStartupSettings(Context context) {
		// The stored value goes to AppCompatDelegate unchanged; its MODE_NIGHT_NO is 1 and
		// MODE_NIGHT_YES is 2, matching the stored codes, and an unset value means day.
		AppCompatDelegate.setDefaultNightMode(prefs(context).getInt("modType", AppCompatDelegate.MODE_NIGHT_NO));
	}

	/** Records whether the app runs; false marks that the user closed it. */
	public void setRunning(Context context, boolean running) {
		// Kept only in memory; a new process starts with true again.
		this.running = running;
	}

	/** True once the user closed the app: a screen that comes back then closes too. */
	public boolean shouldFinish(Activity activity) {
		return !running;
	}

	/** Records whether the after-call verse screen is open ("callState" in "BiblePreferences"). */
	public void setCallState(Context context, boolean open) {
		// Stored in the file so it outlives this process; apply writes to disk in the background.
		prefs(context).edit().putBoolean("callState", open).apply();
	}

	/** Marks a screen active or gone; a screen that is gone never gets a waiting full-screen ad. */
	public void setActive(boolean active, Activity activity) {
		// Deactivating clears adScreen only when it is this same activity, so a screen that pauses
		// after another one became active does not cancel the newer screen's waiting ad.
		if (active) adScreen = activity;
		else if (adScreen == activity) adScreen = null;
	}

	// ---- device checks

	/** Whether a network connection is up. */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing service or no active network both give false; isConnected also rules out a
		// network that is still connecting.
		return info != null && info.isConnected();
	}


	/** Whether the package is installed. */
	public boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Any installed package answers; flags 0 asks for no extra details, and a missing
			// package throws NameNotFoundException.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Whether the Facebook app (or its lite version) is installed. */
	public boolean isFacebookInstalled(Context context) {
		// Either of the two packages counts.
		return isPackageInstalled(context, "com.facebook.katana") || isPackageInstalled(context, "com.facebook.lite");
	}

	/** Whether WhatsApp is installed. */
	public boolean isWhatsAppInstalled(Context context) {
		return isPackageInstalled(context, "com.whatsapp");
	}

	/** Whether Instagram is installed. */
	public boolean isInstagramInstalled(Context context) {
		return isPackageInstalled(context, "com.instagram.android");
	}

	/** Whether the app asks for the overlay permission (in its manifest), so it needs it granted. */
	public boolean isPermissionGranted(Context context) {
		try {
			// Reads the app's own declared permissions; a manifest with none gives a null array,
			// which is checked first.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			return info.requestedPermissions != null
					&& Arrays.asList(info.requestedPermissions).contains(Manifest.permission.SYSTEM_ALERT_WINDOW);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The vendor auto-start setting cannot be read: it counts as granted once the intro offered it. */
	public boolean isChinesePermissionGranted(Context context) {
		// Any stored count above zero counts as granted, e.g. "timesPerm" 1 gives true; an absent
		// key reads 0 and gives false.
		return prefs(context).getInt("timesPerm", 0) > 0;
	}

	/** Whether the device is a Xiaomi one. */
	public boolean isXiaomiDevice() {
		// equalsIgnoreCase accepts the manufacturer string in any casing.
		return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** Xiaomi's pop-up permission: the app may draw over other apps. */
	public boolean isXiaomiPermissionGranted(Context context) {
		// Below API 23 overlay drawing is granted at install and Settings.canDrawOverlays does not
		// exist, so the version check must come first.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}

	/** Whether the install referrer is still to be read and the Play Store is there to give it. */
	public boolean isReferrerAvailable(Context context) {
		// The key being present, even with an empty value, means the referrer was already read.
		return !prefs(context).contains("installReferer") && isPackageInstalled(context, "com.android.vending");
	}

	/** Whether the media volume is off, so the reading aloud would not be heard. */
	public boolean shouldWarnAboutAudio(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// A missing audio service gives false, so no warning is shown.
		return am != null && am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
	}

	// ---- window, sizes, views

	/** Draws the status and navigation bars in the theme's dark primary colour. */
	public void setupWindow(Context context, Window window) {
		TypedValue value = new TypedValue();
		// resolveRefs true follows theme references down to the colour value placed in data.
		context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimaryDark, value, true);
		// The bar colours below take effect only with this flag set.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(value.data);
		window.setNavigationBarColor(value.data);
	}


	/** Applies the font scale (e.g. 1.3) to the resources of the context. */
	public void applyFontScale(Context context, Configuration configuration, float scale) {
		// Changes the configuration object passed in, then pushes it with the recomputed
		// scaledDensity into the resources; e.g. density 2 and scale 1.3 give scaledDensity 2.6.
		configuration.fontScale = scale;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		metrics.scaledDensity = scale * metrics.density;
		context.getResources().updateConfiguration(configuration, metrics);
	}

	/** dp to pixels. */
	public int dpToPx(Context context, float dp) {
		// e.g. 16 dp at density 2.75 gives 44 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** Pixels to dp. */
	public int pxToDp(Context context, int px) {
		// e.g. 45 px at density 2.75 is 16.36 and rounds to 16.
		return Math.round(px / context.getResources().getDisplayMetrics().density);
	}

	/** Height of the status bar in pixels. */
	public int getStatusBarHeight(Context context) {
		// The platform dimension is looked up by name; when it is missing the id is 0 and the
		// height falls back to 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Text size in sp for a verse: long texts get smaller. */
	public float fitTextSize(int sp, String text) {
		// The longest case is checked first: 500 characters at 18 sp give 14, 300 give 16, and 250
		// or fewer keep 18.
		if (text.length() > 400) return sp - 4;
		if (text.length() > 250) return sp - 2;
		return sp;
	}

	/** The row view of a list position, also when the row is off screen. */
	public View getViewByPosition(int position, ListView listView) {
		int first = listView.getFirstVisiblePosition();
		// A position outside the visible range has no child view, so the adapter builds a fresh
		// row not attached to the list; e.g. first 10 with 5 children covers positions 10 to 14.
		if (position < first || position > first + listView.getChildCount() - 1)
			return listView.getAdapter().getView(position, null, listView);
		// Child indexes count from the first visible row, so with first 10, position 12 is child
		// 2.
		return listView.getChildAt(position - first);
	}

	/** Scrolls the list smoothly back to its first row in the given time. */
	public void scrollListSmooth(ListView listView, int ms) {
		// Offset 0 places row 0 at the list's top edge.
		listView.smoothScrollToPositionFromTop(0, 0, ms);
	}

	/** Fades the view in over the given time. */
	public void animateView(View view, int ms) {
		// Alpha is set to 0 first, so the fade always starts from invisible even when the view was
		// already shown.
		view.setAlpha(0f);
		view.animate().alpha(1f).setDuration(ms);
	}

	/** Fades the background of a row from one colour to another. */
	public void animateBackground(Context context, View view, int fromColor, int toColor, int ms, int mode) {
		// ArgbEvaluator blends each colour channel, so the background passes through mixed shades
		// instead of interpolating the raw integers.
		ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
		animator.setDuration(ms);
		// The listener holds the view until the animation ends.
		animator.addUpdateListener(a -> view.setBackgroundColor((int) a.getAnimatedValue()));
		animator.start();
	}

	/** Shows a short ("SHORT") or long ("LONG") message at the bottom of the root view. */
	public void showMessage(Context context, View root, String text, String duration, int type) {
		// Any duration other than "LONG", null included, shows briefly.
		Snackbar.make(root, text, "LONG".equals(duration) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
	}


	// ---- verse texts and mark colours

	/** Verse text as HTML that shows it as it is. */
	public String formatVerseText(String text, String version) {
		// HTML-escapes first so characters such as < and & show as written, then turns line breaks
		// into <br>; e.g. "a<b\nc" becomes "a&lt;b<br>c".
		return TextUtils.htmlEncode(text).replace("\n", "<br>");
	}

	/** Share text of a verse for "FB" (quote, the link goes apart), "WA" (bold reference) or "Other". */
	public String buildShareText(Context context, String target, String book, String chapter, String verse, String text) {
		// e.g. "John", "3", "16" give "John 3:16".
		String reference = book + " " + chapter + ":" + verse;
		// The FB text stops here, with no store link.
		if ("FB".equals(target)) return "\"" + text + "\"\n" + reference;
		// Any target other than FB or WA, null included, gets the quoted form.
		String share = "WA".equals(target) ? "*" + reference + "*\n" + text : "\"" + text + "\"\n" + reference;
		// WA and all other texts end with the app name and its store web page.
		return share + "\n\n" + context.getString(R.string.app_name)
				+ ": https://play.google.com/store/apps/details?id=" + context.getPackageName();
	}


	/** Mark id (1-10) of a mark name such as "SoftGray"; 0 for none. */
	public int getMarkIndex(String name) {
		// indexOf gives -1 for an unknown name, and the +1 turns that into 0; e.g. "SoftGray"
		// gives 1 and "SoftBrown" 10.
		return Arrays.asList(MARK_NAMES).indexOf(name) + 1;
	}


	/** Mark name of a mark id; null for 0 (unmarked). */
	public String getMarkColorName(int markId) {
		// Ids outside 1 to 10 also give null, so no lookup goes past the array.
		return markId > 0 && markId <= MARK_NAMES.length ? MARK_NAMES[markId - 1] : null;
	}

	/** Colour of a mark name (darker in night mode); transparent for no mark. */
	public int getColorByName(Context context, String name) {
		// The name must match exactly, case included; null or unknown names give transparent.
		int index = Arrays.asList(MARK_NAMES).indexOf(name);
		if (index < 0) return Color.TRANSPARENT;
		int color = MARK_COLORS[index];
		// In night mode blendARGB with 0.6 keeps 40% of each colour channel, e.g. a channel of 200
		// becomes 80, while alpha stays full.
		return prefs(context).getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES ? ColorUtils.blendARGB(color, Color.BLACK, 0.6f) : color;
	}


	// ---- verse picture

	/** A background id picked at random. */
	public int getRandomBackground(Context context) {
		// Gives 0 to BACKGROUNDS.length - 1, always a valid index into the table.
		return random.nextInt(BACKGROUNDS.length);
	}


	/** The gradient of a background id. */
	public Drawable getBackgroundDrawable(Context context, int backgroundId) {
		// abs and modulo fold any id into range; with six backgrounds, 7 gives 1 and -2 gives 2.
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				BACKGROUNDS[Math.abs(backgroundId) % BACKGROUNDS.length]);
	}

	/** The view drawn into a bitmap. */
	public Bitmap captureView(View view) {
		// A view not laid out yet has width or height 0, which createBitmap rejects, so each side
		// is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		// The view draws at its current size and state, so it must be laid out for the picture to
		// show its content.
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Saves the picture to the gallery (toGallery, with title and description) or else as
	 * cacheKey.jpg in the cache folder (rewritten when overwrite), and returns its Uri or null.
	 */
	public Uri saveShareImage(Context context, Bitmap bitmap, boolean toGallery, String title, String description,
			String cacheKey, String folder, boolean overwrite) {
		if (toGallery) {
			// insertImage returns null when the gallery does not take the image, and the code then
			// falls through to the cache copy.
			String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, description);
			if (url != null) return Uri.parse(url);
		}
		File dir = new File(context.getCacheDir(), folder);
		File file = new File(dir, cacheKey + ".jpg");
		// An existing file is reused unless overwrite is set, so one cacheKey keeps giving the
		// same picture.
		if (overwrite || !file.exists()) {
			// mkdirs creates the folder and any missing parents; its result is not checked, and a
			// failure shows up as an IOException when the stream opens.
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				// try-with-resources closes the stream on both paths; a failed write returns null,
				// so no Uri is given out for it.
				return null;
			}
		}
		// The authority must match the FileProvider declared as the package name plus
		// ".fileprovider", or getUriForFile throws.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	// ---- opening screens and links

	private static void start(Context context, Intent intent) {
		// Starting an activity from a context that is not an activity needs a new task, or the
		// platform throws.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Opens the reader at a verse; daily 1 marks the daily verse. */
	public void openReader(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
		// daily travels as the "Daily" extra; every value except the book name is an int.
		start(context, new Intent(context, AfyreJourd.class).putExtra("BookName", bookName).putExtra("Chap", chapter)
				.putExtra("Book", bookId).putExtra("Ver", verse).putExtra("ChapQuant", chapterCount).putExtra("Daily", daily));
	}

	/** Opens the server's "str" (store) or "vid" (video) page. */
	public void openFeature(Context context, String key) {
		start(context, new Intent(context, ConsumeViviez.class).putExtra("whoUrl", key));
	}

	/** Opens a URL in the app that handles it. */
	public void openUrl(Context context, String url) {
		try {
			// A URL that no installed app handles is dropped without a message.
			start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException ignored) {
		}
	}

	/** Opens the app's page in the store, or on the web without a store app. */
	public void openRateApp(Context context) {
		try {
			// The market scheme opens the store app; without one, startActivity throws and the web
			// page opens instead.
			start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
		} catch (ActivityNotFoundException e) {
			openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
		}
	}

	/** Ends the intro: opens Home with the given referrer. */
	public void finishIntro(Activity activity, String ref) {
		// Home starts before the intro finishes, so the task is never left without a screen.
		activity.startActivity(new Intent(activity, LumiereCoucher.class).putExtra("Ref", ref));
		activity.finish();
	}

	/** Last chapter read in the book ("last" + book name), or null. */
	public String getLastChapter(Context context, String bookName) {
		// The key is "last" plus the book name, e.g. book "Genesis" reads "lastGenesis".
		return prefs(context).getString("last" + bookName, null);
	}

	// ---- remote config ("BiblePreferences"), rate prompts, shortcut

	/** Whether the menu item "str" (store, remote "store") or "vid" (video, remote "video") shows. */
	public boolean isFeatureEnabled(Context context, String key) {
		// Any key other than "str" reads "video"; a missing or 0 value hides the item and any
		// other value shows it.
		return prefs(context).getInt("str".equals(key) ? "store" : "video", 0) != 0;
	}

	/** Rating needs the store, so the prompt shows only online. */
	public boolean canShowRateDialog(Context context) {
		return isNetworkAvailable(context);
	}

	/** The rate prompt of the home screen; "Rate now" sets "rateMeNow". */
	public Dialog showRateDialog(Context context, Activity activity) {
		// Shows at once, with no run-count check, unlike the tag form below.
		return rateDialog(activity, "rateMeNow");
	}

	/**
	 * The "tool" or "dial" rate prompt; "Rate now" sets "rateMeTool" or "rateMeCall". It shows
	 * from the run count of the remote "tool_prompt" / "call_prompt" on, else null.
	 */
	public Dialog showRateDialog(Context context, String tag) {
		boolean tool = "tool".equals(tag);
		SharedPreferences p = prefs(context);
		// Shows once the run count reaches the threshold, e.g. "numRun" 5 with "tool_prompt" 5
		// shows it and 4 does not; a missing threshold reads 0, so then it always shows.
		if (p.getInt("numRun", 0) < p.getInt(tool ? "tool_prompt" : "call_prompt", 0)) return null;
		// Any tag other than "tool" counts as the dial prompt.
		return rateDialog(context, tool ? "rateMeTool" : "rateMeCall");
	}

	/** The reader's rate prompt: every tenth reader opening, while "rateMeNow" is unset and online. */
	public void maybeShowRateDialog(Context context, Activity activity) {
		// A count of 0 also passes the modulo, so the prompt is tried at counts 0, 10, 20 and so
		// on; once "Rate now" stores 1, it stops.
		if (BibleApplication.screenOpenCount % 10 == 0 && prefs(context).getInt("rateMeNow", 0) == 0
				&& canShowRateDialog(context))
			showRateDialog(context, activity);
	}

	private Dialog rateDialog(Context context, String flag) {
		// show() returns the dialog it built, so callers can dismiss it later.
		return new AlertDialog.Builder(context).setTitle(R.string.core_rate_title).setMessage(R.string.core_rate_message)
				.setPositiveButton(R.string.core_rate_now, (dialog, which) -> {
					// The flag is stored before the store opens, so the prompt stops even when the
					// store page fails to open.
					prefs(context).edit().putInt(flag, 1).apply();
					openRateApp(context);
				})
				.setNegativeButton(R.string.core_rate_later, null).show();
	}

	/** Version of the home-screen shortcut asked by the remote config ("shortcut"; 0 none). */
	public int getShortcutVersion(Context context) {
		// 0 when the remote config has not stored a value.
		return prefs(context).getInt("shortcut", 0);
	}

	/** Whether the launcher can pin a shortcut. */
	public boolean canCreateShortcut(Context context) {
		return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
	}

	/** Asks the launcher to pin a shortcut that starts the app; stores its version ("ShorcutInstalled"). */
	public void createShortcut(Context context) {
		int version = getShortcutVersion(context);
		// An app without a manifest icon has 0 here, and the platform's default icon is used
		// instead.
		int icon = context.getApplicationInfo().icon;
		// The id carries the version, e.g. "start2", so a newer version asks for a new shortcut
		// instead of reusing the old id.
		ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "start" + version)
				.setShortLabel(context.getString(R.string.app_name))
				.setIcon(IconCompat.createWithResource(context, icon != 0 ? icon : android.R.drawable.sym_def_app_icon))
				.setIntent(new Intent(context, LeuphVille.class).setAction(Intent.ACTION_MAIN))
				.build();
		// The launcher may still ask the user or refuse; null means no callback when the shortcut
		// is pinned.
		ShortcutManagerCompat.requestPinShortcut(context, info, null);
		// The version is stored right after asking, whether or not the user accepts the pin.
		prefs(context).edit().putInt("ShorcutInstalled", version).apply();
	}

	// ---- daily verse

	/** Default daily-verse time "H:M". */
	public String getDefaultAlarmTime() {
		// Hours without a leading zero, in the "H:M" form that setAlarm splits on ":".
		return "8:00";
	}

	/**
	 * Sets the alarm that broadcasts to the receiver class, at the "H:M" time stored in the default
	 * preferences under prefKey (else the given time); "day" repeats it daily.
	 */
	public void setAlarm(int requestCode, String time, Context context, String repeat, String receiver, int type, String prefKey) {
		// The stored preference wins and the time argument is only the fallback; e.g. "21:30"
		// gives hour 21 and minute 30.
		String[] hm = PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey, time).split(":");
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		at.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		at.set(Calendar.SECOND, 0);
		// A time already past today moves to tomorrow, e.g. 8:00 set at 9:15 fires at 8:00 the
		// next day; because of <=, the current minute moves too.
		if (at.getTimeInMillis() <= System.currentTimeMillis()) at.add(Calendar.DAY_OF_MONTH, 1);
		// The same requestCode and receiver give an equal PendingIntent, and AlarmManager replaces
		// an alarm with an equal one, so setting it again moves the alarm instead of adding a
		// second.
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, new Intent().setClassName(context, receiver),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// A repeating alarm is inexact, so the platform may shift it to batch work; type is an
		// AlarmManager clock type such as RTC_WAKEUP.
		if ("day".equals(repeat)) am.setInexactRepeating(type, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
		else am.set(type, at.getTimeInMillis(), pi);
	}

	/**
	 * The verse of the day, the same all day: [0] chapter count, [1] text, [2] book id, [3] book
	 * name, [4] verse, [5] chapter, [6] day, [7] background id. Empty when no verse is found.
	 */
	public ArrayList<String> getDailyVerse(Context context) {
		SharedPreferences p = prefs(context);
		// The day key uses the device's date and time zone, so a new verse is picked after local
		// midnight.
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		// An unset value splits into one empty field, which fails the size check below and leads
		// to a new pick.
		ArrayList<String> daily = new ArrayList<>(Arrays.asList(p.getString("dailyVerse", "").split(SEP, -1)));
		// The stored verse is reused only while all eight fields exist and field 6 is today's key.
		if (daily.size() == 8 && daily.get(6).equals(today)) return daily;
		// clear keeps the same list, so a failed pick below returns it empty.
		daily.clear();
		BibleStore store = new BibleStore(context);
		ArrayList<String> info = store.getVerseInfo();
		// Fewer than five fields means no verse was found; nothing is stored, so the next call
		// tries again.
		if (info.size() < 5) return daily;
		// Reorders getVerseInfo's fields into the stored layout: its field 1 becomes the book id,
		// 4 the text, 3 the book name, 0 the verse and 2 the chapter, and the chapter count is
		// looked up for that book id.
		Collections.addAll(daily, String.valueOf(store.getChapterCount(Integer.parseInt(info.get(1)))), info.get(4),
				info.get(1), info.get(3), info.get(0), info.get(2), today, String.valueOf(getRandomBackground(context)));
		// Saved with today's key, so later calls on the same day return this verse and background
		// unchanged.
		p.edit().putString("dailyVerse", TextUtils.join(SEP, daily)).apply();
		return daily;
	}

	// ---- remote-config request

	/** Body of the remote-config request: package, version, language, SDK and install referrer. */
	public String buildPayload(Context context) {
		// HashMap keeps no order, so the JSON keys may come out in any order.
		Map<String, Object> values = new HashMap<>();
		values.put("package", context.getPackageName());
		try {
			// Without package info the version key is left out and the rest is still sent.
			values.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		values.put("lang", Locale.getDefault().getLanguage());
		// An int, so the JSON carries it as a number rather than a string.
		values.put("sdk", Build.VERSION.SDK_INT);
		// An empty string when no referrer was stored.
		values.put("referrer", prefs(context).getString("installReferer", ""));
		return new JSONObject(values).toString();
	}

	/** The text in Base64. */
	public String encrypt(String text) {
		// NO_WRAP keeps the result on one line, and plain Base64 decoding reverses it; e.g. "ab"
		// becomes "YWI=".
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** The device's Android id. */
	public String getDeviceKey() {
		// Reads appContext, so initialize must run first; a null id from the platform becomes an
		// empty string.
		String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	// ---- ads

	/** Starts Google Mobile Ads and opens the AdMob loaders (BibleApplication.rewardEnabled). */
	public void initAds(Context context) {
		// initialize without a listener returns before the SDK has finished starting, and the flag
		// is set right away.
		MobileAds.initialize(context);
		BibleApplication.rewardEnabled = true;
	}

	/** Starts Audience Network and opens the Facebook loaders (BibleApplication.splashShown). */
	public void initBanner(Context context) {
		// Here too the flag is set without waiting for the SDK to finish starting.
		AudienceNetworkAds.initialize(context);
		BibleApplication.splashShown = true;
	}

	/** Which banner chain starts (remote "natives"): 0 none, 1 Facebook, 2 AdMob native, 3 web, 4 AdMob banner. */
	public int getAdType(Context context) {
		// A missing value gives 0, so no banner starts until the remote config has been stored.
		return prefs(context).getInt("natives", 0);
	}

	/** 1 when the AdMob native ad is used (remote "nat"), else the AdMob banner. */
	public int getNativeAdType(Context context) {
		// Any value other than 1, including an unset 0, means the AdMob banner.
		return prefs(context).getInt("nat", 0);
	}

	/** Adaptive banner size for the screen width. */
	public AdSize getBannerAdSize(Context context, Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The width in dp is the pixel width divided by density and truncated, e.g. 1080 px at
		// density 2.625 gives 411.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (metrics.widthPixels / metrics.density));
	}

	/** Fills the native ad view (headline, body, action, and the media when withMedia). */
	public void populateNativeAd(NativeAd ad, NativeAdView view, boolean withMedia) {
		TextView headline = view.findViewById(R.id.core_ad_headline);
		TextView body = view.findViewById(R.id.core_ad_body);
		Button action = view.findViewById(R.id.core_ad_action);
		MediaView media = view.findViewById(R.id.core_ad_media);
		// Each asset view is optional in the layout; only the views found are filled and
		// registered, so one method serves layouts with and without media.
		if (headline != null) {
			headline.setText(ad.getHeadline());
			view.setHeadlineView(headline);
		}
		if (body != null) {
			body.setText(ad.getBody());
			view.setBodyView(body);
		}
		if (action != null) {
			action.setText(ad.getCallToAction());
			view.setCallToActionView(action);
		}
		if (media != null) {
			// Without media the view is hidden and never registered, so the ad shows no media.
			media.setVisibility(withMedia ? View.VISIBLE : View.GONE);
			if (withMedia) view.setMediaView(media);
		}
		// Comes last so the ad is attached after every asset view above is registered.
		view.setNativeAd(ad);
	}

	/** Loads a full-screen ad when the remote "inters" allows them; it shows on a waiting screen. */
	public void loadAds(Context context) {
		// Returns early while an ad is held unused, or when "inters" is 0 or unset.
		if (interstitial != null || prefs(context).getInt("inters", 0) == 0) return;
		InterstitialAd.load(context, context.getString(R.string.core_interstitial_id), new AdRequest.Builder().build(),
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						// The loaded ad is kept even when no screen waits, for the next
						// showScreenAd.
						interstitial = ad;
						// A screen that registered through showScreenAd during loading gets the ad
						// as soon as it arrives.
						if (adScreen != null) showInterstitial(adScreen);
					}

					@Override
					public void onAdFailedToLoad(LoadAdError error) {
						// A failed load leaves interstitial null, so the next loadAds or
						// showScreenAd tries again.
						AnalyticsTracker.INSTANCE.trackEvent(context, "Admob", "Interstitial", "Error: " + error.getMessage());
					}
				});
	}

	/**
	 * Shows the full-screen ad at a place ("Splash": remote "first_inter", others "other_inter"),
	 * or loads it and lets it show on this screen when it comes.
	 */
	public void showScreenAd(Activity activity, String place) {
		// "Splash" reads "first_inter" and every other place "other_inter"; a missing or 0 value
		// shows nothing and leaves the screen unregistered.
		if (prefs(activity).getInt("Splash".equals(place) ? "first_inter" : "other_inter", 0) == 0) return;
		// Registered before loading, so the load callback knows which screen to show on;
		// setActive(false) when the screen goes keeps the ad off it.
		setActive(true, activity);
		// A held ad shows at once; otherwise loading starts with the application context, which
		// does not tie the load to this screen.
		if (interstitial != null) showInterstitial(activity);
		else loadAds(activity.getApplicationContext());
	}

	private void showInterstitial(Activity activity) {
		interstitial.show(activity);
		// Clearing both fields after show means each ad is shown once and the next place loads a
		// new one.
		interstitial = null;
		adScreen = null;
	}
}
