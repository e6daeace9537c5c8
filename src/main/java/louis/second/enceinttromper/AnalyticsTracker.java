/*
 * Turns every tracking call into one info line of the Android log under a single tag, with the
 * values joined into text. Nothing is sent or stored, and of the context arguments only initialize
 * reads its own.
 */
package louis.second.enceinttromper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Usage tracking of the app: no analytics service is named, so every screen and event is written
 * to the Android log under the tag "AnalyticsTracker".
 */
public final class AnalyticsTracker {
	public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
	private static final String TAG = "AnalyticsTracker";

	private AnalyticsTracker() {
	}

	/** Logs that tracking starts for the app of this context. */
	public void initialize(Context context) {
		Log.i(TAG, "initialize " + context.getPackageName());
	}

	/** Logs the start of a usage session. */
	public void startSession(Context context) {
		Log.i(TAG, "session start");
	}

	/** Logs one event, e.g. ("Chapter menu", "Click", "Home"). */
	public void trackEvent(Context context, String category, String action, String label) {
		// Concatenation writes a null value as "null", e.g. ("Admob", "Interstitial", null) logs
		// "event Admob / Interstitial / null".
		Log.i(TAG, "event " + category + " / " + action + " / " + label);
	}

	/** Same as trackEvent. */
	public void logEvent(Context context, String category, String action, String label) {
		// Delegates, so both names log the same line format.
		trackEvent(context, category, action, label);
	}

	/** Logs that a screen is shown, with the screen's name and activity class. */
	public void trackScreen(Activity activity, String screenName) {
		Log.i(TAG, "screen " + screenName + " (" + activity.getClass().getSimpleName() + ")");
	}

}
