/*
 * Downloads the list of moods and publishes it. processResponseBody always starts a fresh list,
 * and on HTTP 200 it fills it with an id, title and image URL per mood. It then stores that same
 * list in FizyManager.fizyMoods. On other statuses the list stays empty and a FizyResult with the
 * status and a message is kept. Both paths return the HTTP status.
 */
package com.velsalin.core.tasks;

import android.app.Activity;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyMood;
import com.velsalin.core.FizyResult;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class MoodsHttpTask extends HttpTask {

	/**
	 * The current Activity's context
	 */
	private Activity currentactivity;
	
	/**
	 * An instance field, unlike the static song lists in the other tasks; getFizyMoods returns an
	 * empty list until a response has been processed.
	 */
	private ArrayList<FizyMood> fizyMoods;
	private FizyResult fizyresult;
	
	public MoodsHttpTask(Activity currentact) {
		fizyMoods = new ArrayList<FizyMood>();
		currentactivity = currentact;
	}
	
	@Override
	public HttpUriRequest createHttpUriRequest() {

		String newapicall = FizyManager.FIZY_REQUEST_GETMOODS;
		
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

		// Replaced before the status is checked, so a failed load leaves this task's list empty
		// instead of keeping an older one.
		fizyMoods = new ArrayList<FizyMood>();
		
		String errorMessage = "";
		
		/**
		 * Http Status code and status code related operations
		 */
		switch (statusCode) {

		// OK
		case 200:

			// Get Moods Data Json array
			JSONArray moodsJsonObject = responseJsonObject.getJSONArray("moods");

			FizyMood fizyMood;
			for (int i = 0; i < moodsJsonObject.length(); i++) {
				JSONObject moodJsonObject = moodsJsonObject.getJSONObject(i);
				fizyMood = new FizyMood();
				// Each mood needs id, title and image_url; one missing key throws, and
				// FizyManager.fizyMoods is then left as it was.
				fizyMood.setId(moodJsonObject.getInt("id"));
				fizyMood.setTitle(moodJsonObject.getString("title"));
				fizyMood.setImageUrlString(moodJsonObject.getString("image_url"));
				
				fizyMoods.add(fizyMood);
				
			}
			
			// The same list object is published, so FizyManager and getFizyMoods see one shared
			// instance.
			FizyManager.fizyMoods = fizyMoods;

			return statusCode;

		default:
			
			if(responseJsonObject.has("message")) {
				errorMessage = responseJsonObject.getString("message");
			}
			else {
			errorMessage = currentactivity.getString(R.string.error);
			}
			fizyresult = new FizyResult();
			fizyresult.setResultCode(statusCode);
			fizyresult.setResultMessage(errorMessage);
			// Failure returns the raw HTTP status just as success returns 200, so callers must
			// check the number.
			return statusCode;
		}

	}
	
	public ArrayList<FizyMood> getFizyMoods() {
		return this.fizyMoods;
	}
	
	public FizyResult getFizyResult () {
		return fizyresult;
	}

}
