// Stand-in for Play in-app update (com.google.android.play.core.install.model.UpdateAvailability): no app store is reached.
package com.google.android.play.core.install.model;

/** Update availabilities (values as in the real library). */
public class UpdateAvailability {

	/** No update. */
	public static final int UPDATE_NOT_AVAILABLE = 1;

	/** An update is available. */
	public static final int UPDATE_AVAILABLE = 2;
}
