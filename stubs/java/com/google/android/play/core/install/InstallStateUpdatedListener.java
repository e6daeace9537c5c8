// Stand-in for Play in-app update (com.google.android.play.core.install.InstallStateUpdatedListener): no app store is reached.
package com.google.android.play.core.install;

/** Receives the states of an update install. */
public interface InstallStateUpdatedListener {

	/** The install moved to a new state. */
	void onStateUpdate(InstallState state);
}
