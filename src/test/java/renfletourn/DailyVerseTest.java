/*
 * Follows the daily verse from alarm to reader. LumiereCoucher, opened with Ref set to Splash or
 * IntroActivity, arms a daily alarm aimed at ServituLeter, and firing that alarm posts
 * notification 3010. The tap's intent goes back through LeuphVille to LumiereCoucher, which opens
 * TellesBreche with from=daily; its verse tap leads to AfyreJourd, after which 3010 is gone. Other
 * tests pin the once-only arming and check AppUtils.getDailyVerse against BibleStore and its
 * day-long cache.
 */
package renfletourn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import androidx.preference.PreferenceManager;

import louis.second.LumiereCoucher;
import louis.second.R;
import louis.second.anglesferaije.AfyreJourd;
import louis.second.anglesferaije.LeuphVille;
import louis.second.anglesferaije.SplashTest;
import louis.second.anglesferaije.TellesBreche;
import louis.second.enceinttromper.AppUtils;
import louis.second.enceinttromper.BibleStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The daily-verse alarm, its notification 3010 and the way from its tap to the verse screen. */
@RunWith(RobolectricTestRunner.class)
public class DailyVerseTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * These are the app's private preferences, holding isAlarm, ExtraData and the cached
	 * dailyVerse.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

	/** Home as the splash opens it on a first run. */
	private static Intent fromSplash(Context context) {
		// Ref decides whether a LumiereCoucher run arms the alarm: a plain intent arms nothing.
		return new Intent(context, LumiereCoucher.class).putExtra("Ref", "Splash");
	}

	/** Lets the splash run (server answer and start-up work on other threads) until it opens a screen. */
	private Intent runSplash(Intent launch) throws InterruptedException {
		Robolectric.buildActivity(LeuphVille.class, launch).setup();
		return SplashTest.nextScreen();
	}

	/** The first run arms a daily alarm at 8:00; it posts 3010, whose tap ends on the daily verse. */
	@Test
	public void alarmNotificationOpensDailyVerse() throws Exception {
		Robolectric.buildActivity(LumiereCoucher.class, fromSplash(app)).setup();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull("no alarm set", alarm);
		assertEquals(ServituLeter.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		// The trigger is the coming 8:00, later than now, so a first run after 8:00 sets it for
		// the next day.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

		alarms.fireAlarm(alarm);
		// Firing delivers the alarm's saved intent; idling lets the resulting work post 3010.
		shadowOf(getMainLooper()).idle();
		Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(3010);
		assertNotNull("no notification 3010", posted);
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals("Daily", tap.getStringExtra("Action"));
		// The list is cleared so that the activities started from here on come from this tap
		// alone.
		shadowOf(app).clearNextStartedActivities();

		Intent home = runSplash(tap);
		assertEquals(LumiereCoucher.class.getName(), home.getComponent().getClassName());
		// Home, opened with the intent the splash forwarded, goes straight on to TellesBreche and
		// leaves ExtraData as an empty string.
		Robolectric.buildActivity(LumiereCoucher.class, home).setup();
		Intent verse = shadowOf(app).getNextStartedActivity();
		assertEquals(TellesBreche.class.getName(), verse.getComponent().getClassName());
		assertEquals("daily", verse.getStringExtra("from"));
		assertEquals("", prefs.getString("ExtraData", null));

		TellesBreche screen = Robolectric.buildActivity(TellesBreche.class, verse).setup().get();
		shadowOf(getMainLooper()).idle();
		String title = posted.extras.getString(Notification.EXTRA_TITLE);
		assertEquals(title, ((TextView) screen.findViewById(R.id.cpigeonsQuatri)).getText().toString());
		// The screen shows the notification's title as the reference and the notification's text
		// inside quotes.
		assertEquals("\"" + posted.extras.getString(Notification.EXTRA_TEXT) + "\"",
				((TextView) screen.findViewById(R.id.ssepulPater)).getText().toString());

		// reading the daily verse takes the notification away
		screen.findViewById(R.id.ssepulPater).performClick();
		Intent reader = shadowOf(app).getNextStartedActivity();
		// Daily=1 marks the reader as opened from the daily verse; once the reader is built with
		// it, 3010 is gone.
		assertEquals(1, reader.getIntExtra("Daily", 0));
		Robolectric.buildActivity(AfyreJourd.class, reader).setup();
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(3010));
	}

	/** Only a run from the splash or the intro arms the alarm, and only the first such run. */
	@Test
	public void alarmArmedOnceOnFirstRun() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Robolectric.buildActivity(LumiereCoucher.class, new Intent(app, LumiereCoucher.class)).setup();
		assertNull(alarms.peekNextScheduledAlarm());
		Robolectric.buildActivity(LumiereCoucher.class, fromSplash(app).putExtra("Ref", "IntroActivity")).setup();
		assertEquals(1, prefs.getInt("isAlarm", 0));
		long first = alarms.peekNextScheduledAlarm().getTriggerAtMs();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "21:15").apply();
		Robolectric.buildActivity(LumiereCoucher.class, fromSplash(app)).setup();
		// The trigger time stays the first one even though verTime now says 21:15: after isAlarm
		// is 1, a second run from the splash does not re-arm.
		assertEquals(first, alarms.peekNextScheduledAlarm().getTriggerAtMs());
	}

	/** The daily verse is a stored verse with its book and chapter count, kept all day, drawn anew the next. */
	@Test
	public void dailyVerseKeptForTheDay() {
		ArrayList<String> daily = AppUtils.INSTANCE.getDailyVerse(app);
		// Of the eight fields the test reads seven: 0 chapter count, 1 text, 2 book id, 3 book
		// name, 4 verse number, 5 chapter, 6 the day of the draw.
		assertEquals(8, daily.size());
		BibleStore store = new BibleStore(app);
		int book = Integer.parseInt(daily.get(2));
		assertEquals(store.getBookName(book), daily.get(3));
		assertEquals(String.valueOf(store.getChapterCount(book)), daily.get(0));
		try (Cursor c = store.getChapterVerses(book, Integer.parseInt(daily.get(5)))) {
			boolean found = false;
			while (c.moveToNext())
				found |= c.getString(c.getColumnIndexOrThrow("numero")).equals(daily.get(4))
						&& c.getString(c.getColumnIndexOrThrow("texto")).equals(daily.get(1));
			assertTrue("not the stored verse: " + daily, found);
		}
		for (int i = 0; i < 5; i++)
			assertEquals(daily, AppUtils.INSTANCE.getDailyVerse(app));

		// Rewrites the cached entry as if it had been drawn on an earlier day: the text becomes
		// old and the day becomes 20000101.
		String yesterday = prefs.getString("dailyVerse", "").replace(daily.get(1), "old").replace(daily.get(6), "20000101");
		prefs.edit().putString("dailyVerse", yesterday).apply();
		ArrayList<String> next = AppUtils.INSTANCE.getDailyVerse(app);
		// The new draw carries today's day again and a text other than old, so a stale day forces
		// a fresh draw.
		assertEquals(daily.get(6), next.get(6));
		assertNotEquals("old", next.get(1));
	}
}
