// Stand-in for Play in-app update (com.google.android.play.core.install.InstallState): no app store is reached.
package com.google.android.play.core.install;

/** The state of an update install; none is ever reported. */
public abstract class InstallState {
}
