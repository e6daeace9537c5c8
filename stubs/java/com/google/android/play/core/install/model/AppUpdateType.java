// Stand-in for Play in-app update (com.google.android.play.core.install.model.AppUpdateType): no app store is reached.
package com.google.android.play.core.install.model;

/** Update types (values as in the real library). */
public class AppUpdateType {

	/** A full-screen update the user must go through. */
	public static final int IMMEDIATE = 1;
}
