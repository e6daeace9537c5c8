/*
 * Exercises text-to-speech in the AfyreJourd reader through Robolectric's ShadowTextToSpeech. A
 * test opens a chapter with ReaderTest.open and taps the sound button or a verse's Listen item. It
 * then uses started to fire the engine's init callback and reads back what was spoken, with which
 * language and voice. The engine is created when reading is asked for, so started must come after
 * the tap. Utterance progress is driven by calling the engine's progress listener by hand. Readers
 * opened here go into ReaderTest's shared list, which is emptied after each test.
 */
package louis.second.anglesferaije;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import adapters.VerseCursorAdapter;
import louis.second.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader reads the chapter or one verse aloud.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {

	@After
	public void tearDown() {
		// Destroys the readers opened through ReaderTest.open, so their activities and engines do
		// not carry over into the next test.
		ReaderTest.closeOpened();
	}

	/** The engine the reader made last, after it reported its start-up status. */
	private static ShadowTextToSpeech started(int status) {
		// getLastTextToSpeechInstance returns the most recently created engine, so this must run
		// after the tap that makes the reader build one.
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		engine.getOnInitListener().onInit(status);
		// Idling the main looper lets any work posted in response to the init report run before
		// the caller checks.
		shadowOf(getMainLooper()).idle();
		return engine;
	}

	/** The sound button reads the header, each verse with its footnote before it; leaving stops and frees the engine. */
	@Test
	public void readsTheChapter() throws Exception {
		ActivityController<AfyreJourd> controller = ReaderTest.open(ReaderTest.reader(19, 23, 150, "Psalms"));
		controller.get().findViewById(R.id.sound).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("Reading the chapter", shadowOf(progress).getTitle().toString());

		ShadowTextToSpeech engine = started(TextToSpeech.SUCCESS);
		List<String> spoken = engine.getSpokenTextList();
		// The header, the six verses of Psalm 23 and its one footnote, spoken just before verse 2,
		// make eight utterances.
		assertEquals(8, spoken.size());
		assertEquals(Arrays.asList("Psalms 23", "The LORD is my shepherd; I shall not want.", "Heb. pastures of tender grass."),
				spoken.subList(0, 3));
		assertTrue(spoken.get(3).startsWith("He maketh me"));
		// With no audio language stored, the engine is set to English.
		assertEquals(new Locale("en"), engine.getCurrentLanguage());
		assertFalse(progress.isShowing());

		// Pausing alone stops the speech; the engine is shut down only once the activity is
		// destroyed.
		controller.pause();
		assertTrue(engine.isStopped());
		controller.stop().destroy();
		assertTrue(engine.isShutdown());
	}

	/** Stopped after the first verse and started again, the reading goes on at the second verse. */
	@Test
	public void startedAgainGoesOnAtTheNextVerse() throws Exception {
		ActivityController<AfyreJourd> controller = ReaderTest.open(ReaderTest.reader(19, 23, 150, "Psalms"));
		controller.get().findViewById(R.id.sound).performClick();
		// The engine is taken without going through started, because started would idle the
		// looper.
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The looper is not run, so only these reports of the engine arrive: header and verse 1 read.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		UtteranceProgressListener progress = engine.getUtteranceProgressListener();
		// onDone is called straight on the listener, in the order the utterances were queued, with
		// the ids the reader gives them.
		for (String id : new String[]{"Header", "Silence", "Chapter", "Silence"})
			progress.onDone(id);
		// The position reached in the first read has to survive a pause and resume.
		controller.pause().resume();
		// Everything spoken from this index on belongs to the second read.
		int before = engine.getSpokenTextList().size();
		try {
			controller.get().findViewById(R.id.sound).performClick();
		} catch (NullPointerException e) {
			// The test engine refuses the empty speak that closes each read; a real engine ignores it.
		}
		List<String> spoken = engine.getSpokenTextList();
		// The second read starts at verse 2, with its footnote first, and does not repeat the
		// header.
		assertEquals("Heb. pastures of tender grass.", spoken.get(before));
		assertTrue(spoken.get(before + 1).startsWith("He maketh me"));
	}

	/** An error reported on the engine's own thread shows the message. */
	@Test
	public void engineErrorShowsMessage() throws Exception {
		ReaderTest.open(ReaderTest.reader(43, 3, 21, "John")).get().findViewById(R.id.sound).performClick();
		UtteranceProgressListener progress = started(TextToSpeech.SUCCESS).getUtteranceProgressListener();
		ShadowToast.reset();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		// The engine reports progress on its own thread, so the error is raised off the main
		// thread here.
		Thread engineThread = new Thread(() -> progress.onError("Chapter"));
		// Anything the listener throws on that thread is captured, so the null check below proves
		// the callback did not throw.
		engineThread.setUncaughtExceptionHandler((t, e) -> failure.set(e));
		engineThread.start();
		engineThread.join();
		assertNull(failure.get());
		// The message appears only after the main looper runs, which shows the listener hands the
		// toast over to the main thread.
		shadowOf(getMainLooper()).idle();
		assertEquals("Text to speech is not available.", ShadowToast.getTextOfLatestToast());
	}

	/** A verse's menu item "Listen" reads that verse with the language and voice of the settings. */
	@Test
	public void readsOneVerseWithStoredVoice() throws Exception {
		// The audio language and a voice are stored before the reader opens. The assertions below
		// show the first three semicolon fields becoming the voice's name, locale and quality, and
		// the bracketed list becoming its features.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_audio_lang", "es")
				.putString("pref_audio_voices", "es-es-x-eea-local;es_ES;400;200;false;[networkTimeoutMs,legacySetLanguageVoice]")
				.apply();
		// Child 2 of the list is verse 3, and its menu button opens the verse menu.
		ListView list = ReaderTest.open(ReaderTest.reader(43, 3, 21, "John")).get().findViewById(android.R.id.list);
		((VerseCursorAdapter.ViewHolder) list.getChildAt(2).getTag()).menuButton.performClick();
		// Item 3 of the verse menu is Listen.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		assertEquals("Reading the verse", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());

		ShadowTextToSpeech engine = started(TextToSpeech.SUCCESS);
		// A single verse reads its reference, then its footnote, then the verse text, and nothing
		// else.
		assertEquals(Arrays.asList("John 3 3", "Or, from above.",
				"Jesus answered and said unto him, Verily, verily, I say unto thee, Except a man be born again, he cannot see the kingdom of God."),
				engine.getSpokenTextList());
		assertEquals(new Locale("es"), engine.getCurrentLanguage());
		Voice voice = engine.getCurrentVoice();
		assertEquals("es-es-x-eea-local", voice.getName());
		assertEquals(new Locale("es", "ES"), voice.getLocale());
		assertEquals(400, voice.getQuality());
		assertTrue(voice.getFeatures().contains("networkTimeoutMs"));
	}

	/** Nothing is read while the list shows search results, nor when the engine fails to start: a message says so. */
	@Test
	public void refusedDuringSearchOrWithoutEngine() throws Exception {
		AfyreJourd activity = ReaderTest.open(ReaderTest.reader(43, 3, 21, "John")).get();
		// Opens the in-chapter search; the query then filters the chapter to verses containing
		// "loved".
		activity.findViewById(R.id.pcompassCharne).performClick();
		ReaderTest.find(activity.getWindow().getDecorView(), SearchView.class).setQuery("loved", false);
		activity.findViewById(R.id.sound).performClick();
		ShadowTextToSpeech engine = started(TextToSpeech.SUCCESS);
		// Even after a successful start, nothing is spoken while search results are shown.
		assertTrue(engine.getSpokenTextList().isEmpty());
		assertEquals("Text to speech is not available.", ShadowToast.getTextOfLatestToast());

		// Clears the toast from the first case, so the check below sees only the second.
		ShadowToast.reset();
		ReaderTest.open(ReaderTest.reader(43, 3, 21, "John")).get().findViewById(R.id.sound).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// An ERROR init status on a fresh reader stops reading and dismisses the progress dialog.
		engine = started(TextToSpeech.ERROR);
		assertTrue(engine.getSpokenTextList().isEmpty());
		assertFalse(progress.isShowing());
		assertEquals("Text to speech is not available.", ShadowToast.getTextOfLatestToast());
	}
}
