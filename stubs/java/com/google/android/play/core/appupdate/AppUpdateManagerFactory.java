// Stand-in for Play in-app update (com.google.android.play.core.appupdate.AppUpdateManagerFactory): no app store is reached.
package com.google.android.play.core.appupdate;

import android.content.Context;

/** Makes the update manager. */
public class AppUpdateManagerFactory {

	/** A manager that never finds an update. */
	public static AppUpdateManager create(Context context) {
		return new AppUpdateManager();
	}
}
