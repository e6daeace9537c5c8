// Stand-in for Play in-app update (com.google.android.play.core.appupdate.AppUpdateManager): no app store is reached.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

/** Looks for an update of the app: there is never one. */
public class AppUpdateManager {

	AppUpdateManager() {
	}

	/** A task that reports "no update available". */
	public Task<AppUpdateInfo> getAppUpdateInfo() {
		return new Task<>(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE));
	}

	/** Starts an update flow; with no update there is none to start. */
	public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		// Returns false without launching anything; the real call opens the store's update screen
		// when the info allows it.
		return false;
	}

	/** No update runs, so no install state is ever reported. */
	public void unregisterListener(InstallStateUpdatedListener listener) {
	}
}
