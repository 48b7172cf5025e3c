/*
 * Refreshes the signed-in user's data from the server. The request path takes the current user id,
 * and a 200 response passes the user JSON, a verification flag and the existing auth token to
 * FizyManager.initWithUserDictionary. Both success and failure return the HTTP status unchanged.
 */
package com.velsalin.core.tasks;

import android.app.Activity;

import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyResult;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class GetUserDataHttpTask extends HttpTask {

	/**
	 * The current Activity's context
	 */
	private Activity currentactivity;
	
	private FizyResult fizyresult;
	
	public GetUserDataHttpTask(Activity currentact) {
		currentactivity = currentact;
	}
	
	@Override
	public HttpUriRequest createHttpUriRequest() {
		
		String newapicall = FizyManager.FIZY_REQUEST_GETUSERINFO.replace("[:USERID]", FizyManager.fizyUser.getUserId());
		
		HttpUriRequest httpUriRequest = new HttpGet(
				buildFizyApiUrl(newapicall));

		return httpUriRequest;
	}
	
	@Override
	public int processResponseBody(InputStream responseBodyInputStream,int statusCode) throws Exception {
		

		/**
		 * Get JSON object from input stream
		 */
		JSONObject responseJsonObject = super.parseJsonFromInputStream(responseBodyInputStream);
		
		/**
		 * Http Status code and status code related operations
		 */
		switch (statusCode) {

		// OK
		case 200:
			JSONObject user = responseJsonObject.getJSONObject("user");
			int responseIsVerificated = 1;
			// The flag defaults to 1; only an is_verified value that is a Boolean false makes it
			// 0. A missing key or a non-Boolean value counts as verified.
			if (user.has("is_verified")) {
				Object o = user.get("is_verified");
				if (o instanceof Boolean) {
					if ((Boolean)o) {
						responseIsVerificated = 1;
					}
					else {
						responseIsVerificated = 0;
					}
				}
			}
			
			// Passing the current token back keeps the session token that the re-initialised user
			// would otherwise not get from this response. This needs FizyManager.fizyUser to be
			// non-null, as createHttpUriRequest already did.
			FizyManager.initWithUserDictionary(user, responseIsVerificated,FizyManager.fizyUser.getAuthToken());
			
			return statusCode;
		
		default:
			
			// No message is read and no FizyResult is built on failure; the caller only gets the
			// status code.
			return statusCode;
			
		}
		
	}
	
	public FizyResult getFizyResult () {
		return fizyresult;
	}

}
