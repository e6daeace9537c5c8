/*
 * Gives every screen the same helpers as protected fields: the activity under three names, the
 * "BiblePreferences" file, the shared AppUtils and AnalyticsTracker instances and a BibleStore.
 * attachBaseContext runs before onCreate, so subclasses can use them from their first line.
 */
package louis.second;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import louis.second.enceinttromper.AnalyticsTracker;
import louis.second.enceinttromper.AppUtils;
import louis.second.enceinttromper.BibleStore;

/**
 * Base of every screen. The shared helpers are fields, set in attachBaseContext, so they exist
 * before any subclass code runs.
 */
public class BaseActivity extends AppCompatActivity {
	/** This activity, as a context. */
	protected Context context, appContext;
	/** This activity. */
	protected Activity activity;
	/** The "BiblePreferences" file. */
	protected SharedPreferences prefs;
	protected AppUtils appUtils;
	protected AnalyticsTracker analytics;
	/** The data store of the Bible database. */
	protected BibleStore verseStore;

	/** Sets the shared fields once the base context is attached. */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// appContext is this activity as well, not the application context, so anything that keeps
		// it keeps the screen.
		context = appContext = activity = this;
		// getSharedPreferences needs the base context, so these lines must stay after
		// super.attachBaseContext.
		prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
		appUtils = AppUtils.INSTANCE;
		analytics = AnalyticsTracker.INSTANCE;
		verseStore = new BibleStore(this);
	}
}
