/*
 * Skips the main-thread hand-off of OnJobDoneListener. When BaseNetworkUtility completes the job,
 * onJobDone runs on its pool thread, so it must not touch views.
 */
package com.fentavik.seamless.instream.backbone;

/**
 * A listener whose result is delivered on the thread that completes the job, so heavy work such as
 * parsing can stay off the main thread.
 *
 * @param <T> result type
 */
public abstract class OnJobDoneAsyncListener<T> extends OnJobDoneListener<T> {

	@Override
	public void completeJob(int status, T result) {
		onJobDone(status, result);
	}
}
