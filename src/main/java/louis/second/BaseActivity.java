package louis.second;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import louis.second.enceinttromper.AnalyticsTracker;
import louis.second.enceinttromper.AppUtils;
import louis.second.enceinttromper.BibleStore;

/**
 * Base of every screen. The shared helpers are fields, each under the names the screens use, and
 * they are set in attachBaseContext, so they exist before any subclass code runs.
 */
public class BaseActivity extends AppCompatActivity {
	/** This activity, as a context. */
	protected Context context, appContext;
	/** This activity. */
	protected Activity activity;
	/** The "BiblePreferences" file. */
	protected SharedPreferences prefs, sharedPreferences, preferences;
	protected AppUtils appUtils, utils, helper;
	protected AnalyticsTracker analytics, tracker;
	/** The data store of the Bible database. */
	protected BibleStore verseStore, bibleStore, dbHelper;

	/** Sets the shared fields once the base context is attached. */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		context = appContext = activity = this;
		prefs = sharedPreferences = preferences = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
		appUtils = utils = helper = AppUtils.INSTANCE;
		analytics = tracker = AnalyticsTracker.INSTANCE;
		verseStore = bibleStore = dbHelper = new BibleStore(this);
	}
}
