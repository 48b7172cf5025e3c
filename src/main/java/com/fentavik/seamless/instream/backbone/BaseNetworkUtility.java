/*
 * Holds one OkHttp client shared by all subclasses, with connect, read and write timeouts of 15
 * seconds each set once when the class loads. fetchDataAsynch hands each request to AsyncTask's
 * shared pool, where it is built, run as a blocking call and reported through the listener. The
 * listener's completeJob then decides on which thread onJobDone runs.
 */
package com.fentavik.seamless.instream.backbone;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fentavik.seamless.model.Device;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs the library's HTTP requests on a worker thread.
 */
public abstract class BaseNetworkUtility extends BaseObject {

	private static final int TIMEOUT_SECONDS = 15;

	/**
	 * Static, so every request shares this client's connection pool and the timeouts below.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	static {
		client.setConnectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		client.setReadTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		client.setWriteTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
	}

	/**
	 * Sends the request off the main thread and completes the listener exactly once: status 1 with
	 * the response body as a String on a 2xx answer, otherwise status 0 with null. Nothing is thrown
	 * to the caller.
	 *
	 * @param url		complete URL, sent as is
	 * @param headers	extra request headers, may be null
	 * @param body		null for GET, otherwise the body to POST
	 * @param listener	receiver of the result
	 * @param context	caller's context; no device descriptor is sent with the request
	 * @param device	device taken on the caller's thread; likewise not sent
	 */
	protected void fetchDataAsynch(final String url, final Map<String, String> headers,
			final RequestBody body, final OnJobDoneListener<Object> listener,
			Context context, Device device) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				// Starts as a failure; only a 2xx answer whose body was read in full moves these
				// to 1 and the text.
				int status = 0;
				String result = null;
				try {
					Request.Builder builder = new Request.Builder().url(url);
					if (headers != null) {
						for (Map.Entry<String, String> header : headers.entrySet()) {
							builder.header(header.getKey(), header.getValue());
						}
					}
					if (body != null) {
						// Without a body the builder stays a GET.
						builder.post(body);
					}
					Response response = client.newCall(builder.build()).execute();
					try {
						if (response.isSuccessful()) {
							result = response.body().string();
							status = 1;
						}
					} finally {
						// Once a response exists, its body is closed on every path, so a non-2xx
						// answer or a failed read still releases its connection.
						response.body().close();
					}
				} catch (Exception e) {
					// Also reached when closing fails after a successful read, so a reported 1
					// always comes from a finished exchange.
					status = 0;
					result = null;
					if (isLogEnabled()) {
						Log.w(getLogTag(), "Request failed: " + url, e);
					}
				}
				// Called once on every path and outside the try, so an exception thrown by the
				// listener is not caught here and reported as a failed request.
				listener.completeJob(status, result);
			}
		});
	}
}
