/*
 * Handles the daily alarm broadcast by posting a notification. It makes sure the channel exists on
 * Android 8 and later, and builds a tap intent to LeuphVille. It takes the title and text from the
 * daily verse when one is available, and otherwise falls back to fixed strings.
 */
package renfletourn;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import louis.second.R;
import louis.second.anglesferaije.LeuphVille;
import louis.second.enceinttromper.AppUtils;

/** Daily-verse alarm: posts notification 3010, whose tap opens the splash with Action "Daily". */
public class ServituLeter extends BroadcastReceiver {

	private static final String CHANNEL = "daily_verse";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating an existing channel again keeps the user's settings for it, so this can run on
		// every alarm.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.screens_daily_channel), NotificationManager.IMPORTANCE_DEFAULT));
		Intent open = new Intent(context, LeuphVille.class).putExtra("Action", "Daily")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 3010 with FLAG_UPDATE_CURRENT makes each alarm reuse one PendingIntent and
		// refresh its extras; the immutable flag is required on recent Android versions.
		PendingIntent tap = PendingIntent.getActivity(context, 3010, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// the same verse home opens for "Daily": [1] text, [3] book, [4] verse, [5] chapter
		ArrayList<String> verse = AppUtils.INSTANCE.getDailyVerse(context);
		String title = context.getString(R.string.screens_daily_channel);
		String text = context.getString(R.string.screens_daily_text);
		// Index 5 is read, so at least six entries are needed; for example, book "X", chapter 3
		// and verse 16 give the title "X 3:16".
		if (verse.size() > 5) {
			title = verse.get(3) + " " + verse.get(5) + ":" + verse.get(4);
			text = verse.get(1);
		}
		// The fixed id 3010 replaces the previous day's notification rather than stacking a new
		// one, and auto-cancel removes it when tapped.
		manager.notify(3010, new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(title)
				.setContentText(text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setContentIntent(tap)
				.setAutoCancel(true)
				.build());
	}
}
