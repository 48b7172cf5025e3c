// Stands in for the Google Analytics v3 logger com.google.analytics.tracking.android.Logger and its LogLevel.
package com.google.analytics.tracking.android;

public class Logger {

	public enum LogLevel {
		VERBOSE,
		INFO,
		WARNING,
		ERROR
	}

	private LogLevel logLevel = LogLevel.WARNING;

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}
}
