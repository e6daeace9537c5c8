/*
 * Drives the preference fragment hosted by PossessEntou the way a user would and checks that the
 * values land where other screens read them. The audio test changes choices on that screen, then
 * opens AfyreJourd and inspects the speech engine it creates. The time test feeds strings to the
 * verTime preference's change listener and reads the alarm that gets scheduled. Robolectric
 * shadows stand in for the speech engine and the alarm service, and the main looper is idled after
 * each step that posts work.
 */
package louis.second.enceinttromper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import louis.second.R;
import louis.second.anglesferaije.AfyreJourd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** The settings of res/xml/pref.xml, stored as the reader and home read them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * These are the default shared preferences, the same store the screen's preferences write to.
	 */
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

	/** Opens the settings screen as the menus do and returns its preferences. */
	private PreferenceFragmentCompat open() {
		PossessEntou screen = Robolectric.buildActivity(PossessEntou.class, new Intent(app, PossessEntou.class))
				.setup().get();
		// Idling lets the fragment transaction commit, so findFragmentById can find the fragment
		// under android.R.id.content.
		shadowOf(getMainLooper()).idle();
		return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** A choice as the preference's dialog makes it: stored only when the listener accepts it. */
	private static boolean choose(ListPreference list, String value) {
		// When the listener returns false, the choice is vetoed and the value stays as it was, as
		// the dialog would leave it.
		if (!list.callChangeListener(value))
			return false;
		list.setValue(value);
		return true;
	}

	/** The speech engine made last reports it is ready. */
	private static TextToSpeech ready() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Calling the recorded init listener with SUCCESS plays the engine becoming ready; the
		// idle then runs whatever that callback posted.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(getMainLooper()).idle();
		return tts;
	}

	/** Language, engine voice, speed and pitch chosen here are what the reader's speech uses. */
	@Test
	public void audioSettingsReachTheReader() {
		Voice voice = new Voice("es-es-x-eed-local", new Locale("es", "ES"), Voice.QUALITY_HIGH,
				Voice.LATENCY_NORMAL, false, Collections.singleton("networkTimeoutMs"));
		// The voice is added before the screen opens, so it is the first of the engine's voices
		// the list shows.
		ShadowTextToSpeech.addVoice(voice);
		assertEquals(11, settings.getInt("pref_audio_speed", 0));
		assertEquals(8, settings.getInt("pref_audio_voice", 0));
		assertEquals("en", settings.getString("pref_audio_lang", null));

		PreferenceFragmentCompat prefs = open();
		ready();
		ListPreference voices = prefs.findPreference("pref_audio_voices");
		assertTrue("no engine voices listed", voices.isEnabled());
		assertEquals("es-es-x-eed-local", voices.getEntries()[0].toString());
		assertTrue(choose(voices, voices.getEntryValues()[0].toString()));
		assertTrue(choose((ListPreference) prefs.findPreference("pref_audio_lang"), "es"));
		((SeekBarPreference) prefs.findPreference("pref_audio_speed")).setValue(15);
		((SeekBarPreference) prefs.findPreference("pref_audio_voice")).setValue(12);

		AfyreJourd reader = Robolectric.buildActivity(AfyreJourd.class, new Intent(app, AfyreJourd.class)
				.putExtra("Book", 19).putExtra("Chap", 23).putExtra("Ver", 1).putExtra("ChapQuant", 150)
				.putExtra("BookName", "Psalms")).setup().get();
		shadowOf(getMainLooper()).idle();
		// The sound button makes a new engine, so the ready() below reports readiness for the
		// reader's engine, not the settings screen's.
		reader.findViewById(R.id.sound).performClick();
		TextToSpeech tts = ready();
		ShadowTextToSpeech speech = shadowOf(tts);
		// Choosing "es" yields Locale("es"), with no country.
		assertEquals(new Locale("es"), speech.getCurrentLanguage());
		assertEquals(voice, speech.getCurrentVoice());
		// Rate and pitch sit in TextToSpeech's private mParams bundle, so they are read by
		// reflection.
		Bundle params = ReflectionHelpers.getField(tts, "mParams");
		// Both are the slider value times ten: speed 15 gives rate 150, and voice 12 gives pitch
		// 120.
		assertEquals(150, params.getInt("rate"));
		assertEquals(120, params.getInt("pitch"));
	}

	/** A new daily-verse time "H:M" is stored and re-arms the alarm; other values are refused. */
	@Test
	public void dailyTimeRearmsAlarm() {
		EditTextPreference time = open().findPreference("verTime");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Only the listener is called, never setValue, so the stored 7:30 shows that the listener
		// saves the time itself.
		time.callChangeListener("7:30");
		assertEquals("7:30", settings.getString("verTime", null));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull("no alarm set", alarm);
		assertEquals("renfletourn.ServituLeter", shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));

		// Hour 24, minute 60, a word and a value with no colon are each refused, and 7:30 stays
		// stored.
		for (String bad : new String[]{"24:00", "7:60", "seven", "7"}) {
			assertFalse(bad, time.callChangeListener(bad));
			assertEquals("7:30", settings.getString("verTime", null));
		}
		// The refused values scheduled nothing, which leaves the single alarm set for 7:30.
		assertEquals(1, alarms.getScheduledAlarms().size());
	}
}
