// Stand-in for Play Core tasks (com.google.android.play.core.tasks.Task): no app store is reached.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

/** A task that has already succeeded with its result. */
public class Task<T> {

	/**
	 * Always a success in this stub; a real task can also fail.
	 */
	private final T result;

	/** A task succeeded with the given result. */
	public Task(T result) {
		this.result = result;
	}

	/** Posts the result to the listener on the main looper. */
	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
		return this;
	}
}
