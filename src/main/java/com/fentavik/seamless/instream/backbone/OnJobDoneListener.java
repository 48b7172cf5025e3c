/*
 * Base of every callback the network code completes; subclasses implement only onJobDone, and
 * BaseNetworkUtility passes status 1 for success and 0 for failure.
 */
package com.fentavik.seamless.instream.backbone;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the result of an asynchronous job. completeJob delivers it to onJobDone on the main
 * thread: at once when already there, otherwise posted to the main looper.
 *
 * @param <T> result type
 */
public abstract class OnJobDoneListener<T> {

	public abstract void onJobDone(int status, T result);

	public void completeJob(final int status, final T result) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			onJobDone(status, result);
		} else {
			// A new Handler is bound to the main looper each time, so this works from any calling
			// thread, including one with no looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					onJobDone(status, result);
				}
			});
		}
	}
}
