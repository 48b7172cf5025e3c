// Stands in for the Google Analytics v3 class com.google.analytics.tracking.android.GAServiceManager.
// There is no dispatching: the period is only kept.
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static GAServiceManager instance;

	private int dispatchPeriodInSeconds;

	public static synchronized GAServiceManager getInstance() {
		if (instance == null) {
			instance = new GAServiceManager();
		}
		return instance;
	}

	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
		this.dispatchPeriodInSeconds = dispatchPeriodInSeconds;
	}
}
