// Stands in for the Curio analytics client com.turkcell.curio.CurioClient. Local recording only: sessions,
// screens and events are kept in memory; nothing is sent and no push registration is made.
package com.turkcell.curio;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class CurioClient {

	private static CurioClient instance;

	private final List<String> records = new ArrayList<String>();

	public static synchronized CurioClient getInstance(Context context) {
		if (instance == null) {
			instance = new CurioClient();
		}
		return instance;
	}

	public synchronized void startSession() {
		records.add("session");
	}

	// Push messages are not received here, so an intent never carries push data to take.
	public void getPushData(Intent intent) {
	}

	public synchronized void startScreen(Context context, String title, String path) {
		records.add("screen start " + title + " " + path);
	}

	public synchronized void endScreen(Context context) {
		records.add("screen end");
	}

	public synchronized void sendEvent(String eventKey, String eventValue) {
		records.add("event " + eventKey + " " + eventValue);
	}
}
