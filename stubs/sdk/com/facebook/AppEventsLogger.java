// Stands in for the Facebook Android SDK 3.x class com.facebook.AppEventsLogger: app activation is not reported anywhere.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
	}
}
