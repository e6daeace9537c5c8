// Stand-in for Play Core tasks (com.google.android.play.core.tasks.OnSuccessListener): no app store is reached.
package com.google.android.play.core.tasks;

/** Receives the result of a successful task. */
public interface OnSuccessListener<T> {

	/** The task succeeded with this result. */
	void onSuccess(T result);
}
