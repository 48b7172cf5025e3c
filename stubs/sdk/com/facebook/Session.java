// Stands in for the Facebook Android SDK 3.x class com.facebook.Session. A session opens only with the
// access token that the system property facebook.access.token holds (the device's signed-in account);
// without one, opening fails. State callbacks are posted to the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public final OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static Session activeSession;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public static final Session getActiveSession() {
		return activeSession;
	}

	/**
	 * allowLoginUI is ignored and a session is always made, set active and opened. The SDK instead
	 * returns null without opening when the login UI is not allowed and no token is cached.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		activeSession = session;
		session.open(callback);
		return session;
	}

	public final void openForRead(OpenRequest openRequest) {
		open(openRequest.callback);
	}

	// No login activity is started, so there is no result to take.
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public final boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public final boolean isClosed() {
		return state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public final String getAccessToken() {
		return accessToken;
	}

	// OPENING is reported first, then OPENED or CLOSED_LOGIN_FAILED, each posted to the main looper.
	private void open(final StatusCallback callback) {
		state = SessionState.OPENING;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.call(Session.this, SessionState.OPENING, null);
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				String token = System.getProperty("facebook.access.token");
				if (token != null && token.length() > 0) {
					accessToken = token;
					state = SessionState.OPENED;
					callback.call(Session.this, state, null);
				} else {
					state = SessionState.CLOSED_LOGIN_FAILED;
					callback.call(Session.this, state, new Exception("Log in attempt failed."));
				}
			}
		});
	}
}
