/*
 * Keeps one PhoneStateListener that remembers the last call state. When the state returns to idle
 * from ringing or off-hook, it records the call state through AppUtils and opens the picture
 * activity as a new task with "from" set to "call". start must run first because it sets the
 * context used later, and without the permission no listener is registered.
 */
package louis.second.jecoliadelie;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import louis.second.anglesferaije.TellesBreche;
import louis.second.enceinttromper.AppUtils;

/** After-call watcher: when a call ends, opens the verse picture in call mode. */
public class CallWatcher extends PhoneStateListener {

	private static CallWatcher instance;
	private Context context;
	/**
	 * Starts idle, so an idle report with no call before it does not count as a call end.
	 */
	private int lastState = TelephonyManager.CALL_STATE_IDLE;

	/** The one watcher (created on the main thread, whose looper delivers the call states). */
	public static CallWatcher getInstance() {
		if (instance == null)
			instance = new CallWatcher();
		return instance;
	}

	/** Starts watching the call state, when READ_PHONE_STATE is granted. */
	public void start(Context context) {
		// Set before the permission check, so the context exists even when listening is skipped.
		this.context = context.getApplicationContext();
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED)
			return;
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephony.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onCallStateChanged(int state, String phoneNumber) {
		// an app may open a screen from the background only when it may draw over other apps
		if (state == TelephonyManager.CALL_STATE_IDLE && lastState != TelephonyManager.CALL_STATE_IDLE
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context))) {
			AppUtils.INSTANCE.setCallState(context, true);
			context.startActivity(new Intent(context, TellesBreche.class).putExtra("from", "call")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		// Updated for every state, even when the launch was skipped.
		lastState = state;
	}
}
