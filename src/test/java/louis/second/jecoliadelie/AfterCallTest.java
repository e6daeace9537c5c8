/*
 * Checks CallWatcher through the shadow telephony manager. Once READ_PHONE_STATE is granted and
 * watching starts, a call state that leaves idle and then returns to idle opens TellesBreche with
 * from=call, as long as overlays are allowed. The call helper plays one such round trip and
 * returns the activity it started, or null. The callState flag in BiblePreferences is set while
 * that screen is open and cleared when it is left.
 */
package louis.second.jecoliadelie;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import louis.second.R;
import louis.second.anglesferaije.AfyreJourd;
import louis.second.anglesferaije.LeuphVille;
import louis.second.anglesferaije.TellesBreche;
import louis.second.enceinttromper.BibleStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The after-call watcher started at the splash opens the verse picture in call mode. */
@RunWith(RobolectricTestRunner.class)
public class AfterCallTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the private preferences file where callState is set at a call's end and cleared by
	 * TellesBreche on back.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
	private ShadowTelephonyManager phone;

	/** The phone of the test; the app may draw over others unless a test says otherwise. */
	@Before
	public void setUp() {
		phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// Each test starts with overlays allowed; the second test turns them off for one call.
		ShadowSettings.setCanDrawOverlays(true);
	}

	/** Moves the call state from idle through the given state back to idle; returns what opened. */
	private Intent call(int during) {
		// Starting from idle gives the listener a clean transition to watch, and clearing the
		// started activities makes the returned value belong to this call alone.
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(app).clearNextStartedActivities();
		phone.setCallState(during);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Gives null when the watcher started nothing.
		return shadowOf(app).getNextStartedActivity();
	}

	/** The splash starts the watcher; a call's end opens a stored verse in call mode; back closes it. */
	@Test
	public void callEndOpensVersePicture() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Building LeuphVille with ACTION_MAIN is enough to start the watching.
		Robolectric.buildActivity(LeuphVille.class, new Intent(Intent.ACTION_MAIN)).setup();
		Intent opened = call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertNotNull("nothing opened after the call", opened);
		assertEquals(TellesBreche.class.getName(), opened.getComponent().getClassName());
		assertEquals("call", opened.getStringExtra("from"));
		assertTrue(prefs.getBoolean("callState", false));

		ActivityController<TellesBreche> controller = Robolectric.buildActivity(TellesBreche.class, opened).setup();
		TellesBreche screen = controller.get();
		shadowOf(getMainLooper()).idle();
		screen.findViewById(R.id.cpigeonsQuatri).performClick();
		Intent reader = shadowOf(app).getNextStartedActivity();
		assertEquals(AfyreJourd.class.getName(), reader.getComponent().getClassName());
		int book = reader.getIntExtra("Book", 0);
		// The label shows the reference as "BookName Chap:Ver", built from the same extras the
		// reader receives.
		assertEquals(reader.getStringExtra("BookName") + " " + reader.getIntExtra("Chap", 0) + ":"
				+ reader.getIntExtra("Ver", 0), ((TextView) screen.findViewById(R.id.cpigeonsQuatri)).getText());
		// ChapQuant is the chapter count BibleStore holds for that book.
		assertEquals(new BibleStore(app).getChapterCount(book), reader.getIntExtra("ChapQuant", -1));

		screen.onBackPressed();
		assertFalse(prefs.getBoolean("callState", true));
		assertTrue(screen.isFinishing());
	}

	/**
	 * No watching without the phone-state permission; nothing opens without the overlay
	 * permission or without a call; a missed call (ringing, then idle) opens the verse too.
	 */
	@Test
	public void opensOnlyAfterCallWithPermissions() {
		CallWatcher.getInstance().start(app);
		// Without the permission, start registers no listener; a later start after the grant still
		// registers one.
		assertNull(phone.getListener());

		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		CallWatcher.getInstance().start(app);
		assertNotNull(phone.getListener());
		ShadowSettings.setCanDrawOverlays(false);
		// With overlays refused, the call ends without opening anything.
		assertNull(call(TelephonyManager.CALL_STATE_OFFHOOK));
		ShadowSettings.setCanDrawOverlays(true);
		// Idle to idle is no call at all, so nothing opens.
		assertNull(call(TelephonyManager.CALL_STATE_IDLE));
		// Ringing then idle, a missed call, also counts as a call's end.
		Intent opened = call(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(TellesBreche.class.getName(), opened.getComponent().getClassName());
		assertEquals("call", opened.getStringExtra("from"));
	}
}
