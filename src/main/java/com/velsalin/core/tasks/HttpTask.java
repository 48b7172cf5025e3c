/*
 * Base class for the REST tasks: perform builds a client with 10-second connect and read timeouts
 * and asks the subclass for a request. It adds authorization headers, checks connectivity,
 * executes the call and hands the body and status to the subclass's processResponseBody. Request
 * creation and cancel share the instance lock, so a cancel either stops the task before any
 * request exists or aborts the stored request. Every outcome, including timeouts and exceptions,
 * becomes one int result code.
 */
package com.velsalin.core.tasks;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class HttpTask extends Task {
	
	/**
	 * Network error flag
	 */	
	public static boolean isNetError = false; 

	/**
	 * context
	 */
	public static Activity currentActivity;
	
	/**
	 * Network Connectivity Manager
	 */
	public static ConnectivityManager mConnectivityManager;
	
	/**
	 * Network information
	 */
	public static NetworkInfo mNetworkInfo;
	
	/**
	 * The HttpUriRequest used for calling a RESTful WebService
	 */
	private HttpUriRequest httpUriRequest;

	/**
	 * Public constructor
	 */
	public HttpTask() {
	}

	/**
	 * Performs the task of calling RESTful WebService on a background thread
	 */
	public int perform() {

		/**
		 * Http Parameters and connection Timeout settings
		 */
		HttpParams httpParameters = new BasicHttpParams();
		// Both values are in milliseconds: 10000 gives ten seconds to connect and ten seconds of
		// silence allowed while reading.
		int timeoutConnection = 10000;
		int timeoutSocket = 10000;
		
		// Connection and socket timeouts of 10 seconds
		HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		/**
		 * Call Fizy RESTful WebService
		 */
		synchronized (this) {
			// Checking inside the same lock that cancel() takes means a cancel that lands before
			// this point always stops the task before a request is built.
			if (isCancelled()) {
				/**
				 * isCancelled is true, stop processing and return from this
				 * method
				 */
				return TASK_RESULT_CANCELLED;
			}
			
			/**
			 * Initialize the httpUriRequest
			 */
			httpUriRequest = createHttpUriRequest();
			
			// Basic authorization uses one of two fixed client id and secret pairs, chosen by a
			// device-brand check in FizyConst. Base64.NO_WRAP keeps the encoded value on a single
			// line so the header has no line break.
			if(FizyConst.isDeviceBrandVestel()) {
				//Fizy-API Authorization with device-specific username and password
				httpUriRequest.setHeader("Authorization","Basic " + Base64.encodeToString("DEVICE_CLIENT_ID:DEVICE_CLIENT_SECRET".getBytes(), Base64.NO_WRAP));
			} else {
				//Fizy-API Authorization with Normal username and password
				httpUriRequest.setHeader("Authorization","Basic " + Base64.encodeToString("CLIENT_ID:CLIENT_SECRET".getBytes(), Base64.NO_WRAP));	
			}
			
			//Fizy-API Auth-Token
			if(FizyManager.fizyUser != null && FizyManager.fizyUser.getAuthToken() != null) {
				// The token header is added only when a user with a token exists, so login
				// requests go out without it.
				httpUriRequest.setHeader("Auth-Token",FizyManager.fizyUser.getAuthToken());
			}
			
		}

		// Only a starting value: every path through the try block and its catch blocks assigns
		// taskresult before the return.
		int taskresult = -100;
		/**
		 * Execute RESTful WebService Task
		 */
		try {

			isNetError = false;
			// getCurrentActivity reads the static field, so setCurrentActivity must have been
			// called on some HttpTask first. A null activity throws here and ends as
			// TASK_RESULT_FAILED.
			mConnectivityManager = (ConnectivityManager) getCurrentActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
			mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			
			// The request runs outside the synchronized block, so cancel() can take the lock and
			// abort it while it is in flight.
			if (mNetworkInfo != null	&& mNetworkInfo.isConnectedOrConnecting()) {
			/**
			 * Call Fizy API Url
			 */
			HttpResponse httpResponse = httpClient.execute(httpUriRequest);
			/**
			 * Get status code
			 */
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			/**
			 * Process response body inputstream
			 */
			InputStream responseBodyInputStream = httpResponse.getEntity()
					.getContent();
			/**
			 * Deserialize from InputStream to responseDataObject specified at
			 * subclass of HttpTask
			 */
			taskresult = processResponseBody(responseBodyInputStream,statusCode);

			} else {
				/** 
				 * There is no network connection
				 */
				taskresult = TASK_RESULT_CONNECTION_PROBLEM;
			}
			// Clearing the field on every exit path keeps a later cancel() from aborting a request
			// that has already finished.
			httpUriRequest = null;
		}
		/**
		 * Handle any exception thrown
		 */
		catch (SocketTimeoutException e) {
			// A read that stalls longer than the socket timeout lands here and is reported as
			// TASK_RESULT_TIMEOUT rather than a generic failure.
			taskresult = TASK_RESULT_TIMEOUT;
			httpUriRequest = null;
		}
		catch (TimeoutException e) {
			taskresult = TASK_RESULT_TIMEOUT;
			httpUriRequest = null;
		} 
		catch (Exception e) { 
			// Everything else ends here, including JSON errors thrown by subclasses and null
			// dereferences on an unparsable body.
			Log.e("Exception","" + e.toString());
			
			/**
			 * other exceptions...
			 */
			taskresult = TASK_RESULT_FAILED;
			httpUriRequest = null;
		}

		return taskresult;
		
	}

	public abstract HttpUriRequest createHttpUriRequest();

	public abstract int processResponseBody(InputStream responseBodyInputStream, int statusCode) throws Exception;

	/**
	 * Cancels the call to the webservice URI. Note that this method does not
	 * guarantee stopping the thread which is waiting for a response from the
	 * RESTful webservice invoked.
	 */
	public void cancel() {
		// abort() is attempted only while perform holds a live request; super.cancel(true) runs
		// either way.
		synchronized (this) {
			if (httpUriRequest != null) {
				httpUriRequest.abort();
			}
			super.cancel(true);
		}
	}

	/**
	 * Reads the whole stream, joins the lines without separators and parses one JSON object. Any
	 * read or parse error is swallowed and null is returned, so a non-JSON error body makes the
	 * subclasses' has or getJSONObject calls throw, and perform reports TASK_RESULT_FAILED.
	 */
	public JSONObject parseJsonFromInputStream(InputStream jsonInputStream) {
		JSONObject parsedJsonObject = null;

		InputStreamReader jsonInputStreamReader = null;
		BufferedReader jsonBufferedReader = null;
		try {

			jsonInputStreamReader = new InputStreamReader(jsonInputStream);
			jsonBufferedReader = new BufferedReader(jsonInputStreamReader);
			StringBuilder jsonStringBuilder = new StringBuilder();
			String jsonLine;
			while ((jsonLine = jsonBufferedReader.readLine()) != null) {
				jsonStringBuilder.append(jsonLine);
			}
			parsedJsonObject = new JSONObject(jsonStringBuilder.toString());

		} catch (Exception e) {
		} finally {
			// The reader and the stream are closed in finally even when parsing failed, so the
			// response connection is released on every path.
			try {
				jsonBufferedReader.close();
			} catch (IOException e) {
			}
			try {
				jsonInputStreamReader.close();
			} catch (IOException e) {
			}
			try {
				jsonInputStream.close();
			} catch (IOException e) {
			}
		}

		return parsedJsonObject;
	}
	
	/**
	 * Same reading and closing steps as parseJsonFromInputStream, but for a body whose top level
	 * is a JSON array; it also returns null on any error.
	 */
	public JSONArray parseJsonArrayFromInputStream(InputStream jsonInputStream) {
		JSONArray parsedJsonArray  = null;

		InputStreamReader jsonInputStreamReader = null;
		BufferedReader jsonBufferedReader = null;
		try {

			jsonInputStreamReader = new InputStreamReader(jsonInputStream);
			jsonBufferedReader = new BufferedReader(jsonInputStreamReader);
			StringBuilder jsonStringBuilder = new StringBuilder();
			String jsonLine;
			while ((jsonLine = jsonBufferedReader.readLine()) != null) {
				jsonStringBuilder.append(jsonLine);
			}
			parsedJsonArray = new JSONArray(jsonStringBuilder.toString());

		} catch (Exception e) {
		} finally {
			try {
				jsonBufferedReader.close();
			} catch (IOException e) {
			}
			try {
				jsonInputStreamReader.close();
			} catch (IOException e) {
			}
			try {
				jsonInputStream.close();
			} catch (IOException e) {
			}
		}

		return parsedJsonArray;
	}
	
	public String buildFizyApiUrl(String requestUri) {
		
		return System.getProperty("fizy.api.url", "https://api.velsalin.com") + requestUri; 
	}
	
	/**
	 * This sets a static field, so the activity set through any task is the one every HttpTask
	 * uses for its connectivity check.
	 */
	public void setCurrentActivity(Activity mainactivity) {
		currentActivity = mainactivity;
	}
	
	public Activity getCurrentActivity() {
		return currentActivity;
	}
	
}
