// Stands in for the Facebook Android SDK 3.x class com.facebook.Request (the Graph API /me lookup).
// It asks {facebook.graph.url}/me?access_token=T (system property facebook.graph.url, default
// https://graph.facebook.com) on a worker thread and hands the user to the callback on the main thread;
// an unopened session or a failed lookup gives onCompleted(null, response).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/**
	 * Returns nothing, unlike the SDK's version, which gives back the RequestAsyncTask it runs;
	 * here a plain thread does the lookup.
	 */
	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		if (session == null || !session.isOpened()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// With no error carried in the Response, a null user is the only sign of
					// failure.
					callback.onCompleted(null, new Response());
				}
			});
			return;
		}
		final String accessToken = session.getAccessToken();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final GraphUser user = fetchMe(accessToken);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onCompleted(user, new Response());
					}
				});
			}
		}).start();
	}

	// Returns null when the lookup fails or the answer has no id.
	private static GraphUser fetchMe(String accessToken) {
		try {
			String base = System.getProperty("facebook.graph.url", "https://graph.facebook.com");
			URL url = new URL(base + "/me?access_token=" + URLEncoder.encode(accessToken, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				JSONObject json = new JSONObject(out.toString("UTF-8"));
				final String id = json.optString("id", null);
				final String name = json.optString("name", null);
				if (id == null) {
					return null;
				}
				return new GraphUser() {
					@Override
					public String getId() {
						return id;
					}

					@Override
					public String getName() {
						return name;
					}
				};
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
