// Stands in for the Google Analytics v3 class com.google.analytics.tracking.android.Tracker.
// Hits are kept in memory and never dispatched; nothing is kept while the app is opted out.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final GoogleAnalytics analytics;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(GoogleAnalytics analytics) {
		this.analytics = analytics;
	}

	public synchronized void send(Map<String, String> params) {
		if (!analytics.isAppOptOut()) {
			hits.add(params);
		}
	}
}
