/*
 * Signs a user in with a name or email and a password. createHttpUriRequest posts a UTF-8 form to
 * the email or username login endpoint, depending on whether the name contains "@". On HTTP 200
 * the user JSON and a verification flag go to FizyManager.initWithUserDictionary, and an
 * unverified account returns a distinct code. Other statuses keep the server message or a
 * localized fallback in a FizyResult for getFizyResult.
 */
package com.velsalin.core.tasks;

import android.app.Activity;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyResult;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginFizyAccountHttpTask extends HttpTask {

	/**
	 * The current Activity's context
	 */
	private Activity currentactivity;

	/**
	 * Username or email address to log in with
	 */
	private String username;

	/**
	 * Password to log in with
	 */
	private String password;
	
	private FizyResult fizyresult;
	
	public LoginFizyAccountHttpTask(Activity currentact, String username,
			String password) {
		this.username = username;
		this.password = password;
		currentactivity = currentact;
	}

	@Override
	public HttpUriRequest createHttpUriRequest() {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		String newapicall = "";
		if (this.username.contains("@")) {
			/**
			 * Username or email contains @ so it is an email address
			 */
			newapicall = FizyManager.FIZY_REQUEST_LOGIN_WITH_EMAIL;
			nameValuePairs.add(new BasicNameValuePair("email", this.username));
		} else {
			
			/**
			 * Username or email address does not contain @, so it is an username
			 */
			newapicall = FizyManager.FIZY_REQUEST_LOGIN_WITH_USERNAME;
			nameValuePairs.add(new BasicNameValuePair("username", this.username));
		}
		// The password goes in the form body, never in the URL
		nameValuePairs.add(new BasicNameValuePair("password", this.password));
		
		HttpPost httpUriRequest = new HttpPost(
				buildFizyApiUrl(newapicall));
		try {
			// If the encoding were rejected the exception is only printed, and the POST would be
			// sent with no form body.
			httpUriRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return httpUriRequest;
	}

	@Override
	public int processResponseBody(InputStream responseBodyInputStream,
			int statusCode) throws Exception {

		/**
		 * Get JSON object from input stream
		 */
		JSONObject responseJsonObject = super
				.parseJsonFromInputStream(responseBodyInputStream);
		String errorMessage="";
		/**
		 * Http Status code and status code related operations
		 */
		switch (statusCode) {

		// OK
		case 200: {

			JSONObject user = responseJsonObject.getJSONObject("user");
			// Defaults to verified; only an is_verified value that is a Boolean false sets 0, so a
			// missing key or a non-Boolean value lets the login through.
			int isverificated = 1;
			if (user.has("is_verified")) {
				Object o = user.get("is_verified");
				if (o instanceof Boolean) {
					if ((Boolean)o) {
						isverificated = 1;
					}
					else {
						isverificated = 0;
					}
				}
			}

			// The user is stored with a null token before the verification check, so an unverified
			// user is still initialised in FizyManager.
			FizyManager.initWithUserDictionary(user, isverificated,null);
			
			/**
			 * User do not verificated his account
			 */
			if(isverificated==0) {
				// This code replaces the 200 status only when is_verified was explicitly false; a
				// verified login returns the raw status 200.
				return FizyConst.FIZY_LOGIN_USER_VERIFICATION_REQUIRED_CODE;
			}

			return statusCode;
			}
		default:

			if(responseJsonObject.has("message")) {
				errorMessage = responseJsonObject.getString("message");
			}
			else {
			errorMessage = currentactivity.getString(R.string.error);
			}

			fizyresult = new FizyResult();
			// The raw HTTP status is both stored here and returned, so callers compare it against
			// the status numbers directly.
			fizyresult.setResultCode(statusCode);
			fizyresult.setResultMessage(errorMessage);
			
			return statusCode;
		}
	}
	
	public FizyResult getFizyResult () {
		return fizyresult;
	}

}
