// Stands in for the BugSense crash-reporting class com.bugsense.trace.BugSenseHandler. Local and in
// memory: nothing is sent. initAndStartSession installs an uncaught-exception handler that counts the
// crash, calls the callback registered with setExceptionCallback and then hands the exception on to
// the handler that was there before.
package com.bugsense.trace;

import android.content.Context;

import java.util.UUID;

public class BugSenseHandler {

	private static volatile ExceptionCallback exceptionCallback;
	private static boolean handlerInstalled;
	private static int totalCrashes;
	private static String lastCrashId;

	public static synchronized void initAndStartSession(Context context, String apiKey) {
		if (handlerInstalled) {
			return;
		}
		handlerInstalled = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				synchronized (BugSenseHandler.class) {
					totalCrashes++;
					lastCrashId = UUID.randomUUID().toString();
				}
				if (exceptionCallback != null) {
					exceptionCallback.lastBreath(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
				}
				if (previous != null) {
					previous.uncaughtException(thread, throwable);
				}
			}
		});
	}

	public static void setExceptionCallback(ExceptionCallback callback) {
		exceptionCallback = callback;
	}

	public static void setLogging(int lines) {
	}

	/**
	 * Here this and closeSession do nothing, while BugSense uses the pair to track sessions.
	 */
	public static void startSession(Context context) {
	}

	public static void closeSession(Context context) {
	}

	public static synchronized int getTotalCrashesNum() {
		return totalCrashes;
	}

	public static synchronized String getLastCrashID() {
		return lastCrashId;
	}

	public static synchronized void clearTotalCrashesNum() {
		totalCrashes = 0;
	}
}
