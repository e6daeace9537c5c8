// Stand-in for Play in-app update (com.google.android.play.core.appupdate.AppUpdateInfo): no app store is reached.
package com.google.android.play.core.appupdate;

/** What the store says about an update of the app. */
public class AppUpdateInfo {

	private final int availability;

	AppUpdateInfo(int availability) {
		this.availability = availability;
	}

	/** One of UpdateAvailability's values. */
	public int updateAvailability() {
		return availability;
	}

	/** Whether an update of that type may start: only with an update available. */
	public boolean isUpdateTypeAllowed(int updateType) {
		// Always false in this stub, even for UPDATE_AVAILABLE, unlike the real check.
		return false;
	}
}
