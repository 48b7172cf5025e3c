// Stands in for the Google Analytics v3 class com.google.analytics.tracking.android.GoogleAnalytics.
// Local and in memory: one instance per process, one Tracker per property id, no network.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	private final Logger logger = new Logger();
	private volatile boolean appOptOut;
	private boolean dryRun;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(this);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * Only stored; hits are never sent either way, whereas in Google Analytics dry run stops hits
	 * from being sent.
	 */
	public void setDryRun(boolean dryRun) {
		this.dryRun = dryRun;
	}

	public void setAppOptOut(boolean optOut) {
		this.appOptOut = optOut;
	}

	boolean isAppOptOut() {
		return appOptOut;
	}
}
