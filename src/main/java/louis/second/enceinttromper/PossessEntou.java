/*
 * Hosts one preference fragment as the activity's content. The fragment fills the voice list
 * asynchronously once the text-to-speech engine has started, encoding each voice as a
 * semicolon-separated spec. It also checks a new daily time before storing it itself and re-arming
 * the alarm. The engine is shut down together with the fragment.
 */
package louis.second.enceinttromper;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import louis.second.BaseActivity;
import louis.second.R;

/** Settings screen: shows res/xml/pref.xml in the default preferences. */
public class PossessEntou extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.screens_settings);
		// Only on first creation; after a rotation the fragment manager restores the existing
		// fragment, and adding another would put two on screen.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsFragment()).commit();
	}

	/** The preferences; lists the speech engine's voices and re-arms the daily alarm on a new time. */
	public static class SettingsFragment extends PreferenceFragmentCompat {

		private TextToSpeech tts;

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			setPreferencesFromResource(R.xml.pref, rootKey);
			// The cast and the call rely on pref.xml declaring "verTime" as an EditTextPreference;
			// findPreference returns null for an absent key.
			findPreference("verTime").setOnPreferenceChangeListener((preference, value) ->
					setTime((EditTextPreference) preference, (String) value));
			ListPreference voices = findPreference("pref_audio_voices");
			// the reader uses this engine and splits the value into
			// "name;lang_CC;quality;latency;network;[feature,...]"
			tts = new TextToSpeech(requireContext().getApplicationContext(), status -> {
				// The listener runs after the constructor has returned, so tts is assigned by
				// then; on failure or with no voices, the list keeps the entries from the XML.
				if (status != TextToSpeech.SUCCESS || tts.getVoices() == null)
					return;
				List<String> names = new ArrayList<>();
				List<String> specs = new ArrayList<>();
				for (Voice v : tts.getVoices()) {
					Locale locale = v.getLocale();
					// Voices whose locale has no country are skipped, so every spec carries a full
					// lang_CC pair such as "en_US".
					if (locale.getCountry().isEmpty())
						continue;
					names.add(v.getName());
					specs.add(v.getName() + ";" + locale.getLanguage() + "_" + locale.getCountry() + ";"
							+ v.getQuality() + ";" + v.getLatency() + ";" + v.isNetworkConnectionRequired()
							+ ";[" + TextUtils.join(",", v.getFeatures()) + "]");
				}
				voices.setEntries(names.toArray(new CharSequence[0]));
				voices.setEntryValues(specs.toArray(new CharSequence[0]));
				// The list is disabled when no voice qualifies, so an empty list can't be opened.
				voices.setEnabled(!names.isEmpty());
			}, "com.google.android.tts");
		}

		/**
		 * Stores a new "H:M" time and re-arms the daily-verse alarm as home does; a value home cannot
		 * read is refused. setAlarm reads "verTime" from the preferences, so the time is stored here
		 * first and false tells the preference not to store it again.
		 */
		private boolean setTime(EditTextPreference preference, String value) {
			// For example, "7:05" gives hour 7 and minute 5; "7" has no second part and is refused
			// through the caught exception, and "25:00" fails the range check.
			String[] parts = value.split(":");
			int hour, minute;
			try {
				hour = Integer.parseInt(parts[0]);
				minute = Integer.parseInt(parts[1]);
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				return false;
			}
			if (hour < 0 || hour > 23 || minute < 0 || minute > 59)
				return false;
			preference.setText(value);
			// The alarm is re-armed only when this resource reads "1"; the time is rebuilt without
			// padding, so "7:05" is passed as "7:5".
			if (getString(R.string.xallionsEschth).equals("1"))
				AppUtils.INSTANCE.setAlarm(1, hour + ":" + minute, requireContext(), "day",
						"renfletourn.ServituLeter", 1, "verTime");
			return false;
		}

		@Override
		public void onDestroy() {
			// Releases the engine when the fragment goes away, whether or not initialisation
			// finished.
			tts.shutdown();
			super.onDestroy();
		}
	}
}

