/*
 * Loads the track ids of one mood and keeps them in random order. The mood id is placed in the
 * request path. On success each track becomes a FizySong carrying only its short id, and the songs
 * go into a static list that the static getFizySongs returns. On failure the server message, or a
 * localized fallback, goes into a FizyResult.
 */
package com.velsalin.core.tasks;

import android.app.Activity;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyResult;
import com.velsalin.core.FizySong;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetMoodSongsHttpTask extends HttpTask {

	/**
	 * The current Activity's context
	 */
	private Activity currentactivity;
	
	/**
	 * The moodid to get songs of
	 */
	private int moodId;
	private FizyResult fizyresult;
	
	/**
	 * Static, so all instances share one list. Each constructor call replaces it with an empty
	 * list, and getFizySongs returns whatever the most recently constructed task has filled.
	 */
	private static ArrayList<FizySong> fizySongs;
	
	public GetMoodSongsHttpTask(Activity currentact, int moodId) {
		fizySongs = new ArrayList<FizySong>();
		this.moodId = moodId;
		currentactivity = currentact;
	}
	
	@Override
	public HttpUriRequest createHttpUriRequest() {

		// The int is turned into text by concatenation, so mood 7 becomes the segment "7" in place
		// of [:MOOD_ID].
		String newapicall = FizyManager.FIZY_REQUEST_GETMOODSONGS.replace("[:MOOD_ID]", "" + moodId);
		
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
		
		String errorMessage = "";
		
		/**
		 * Http Status code and status code related operations
		 */
		switch (statusCode) {

		// OK
		case 200:

			// Get the mood's tracks
			JSONArray tracks = responseJsonObject.getJSONObject("mood").getJSONArray("tracks");

			FizySong fizySong;
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject result = tracks.getJSONObject(i);
				fizySong = new FizySong();
				// Only the id is read from each track, so songs carry no title or duration yet.
				fizySong.setFizySongShortID(result.getString("id"));
				fizySongs.add(fizySong);
			}
            
			// Shuffling the shared list means two loads of the same mood give different play
			// orders.
			Collections.shuffle(fizySongs);
            
			return FizyConst.FIZY_LOAD_MOOD_SONGS_SUCCESS_CODE;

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
			// Unlike the success path, failure returns the raw HTTP status, so callers must tell
			// it apart from the success constant.
			return statusCode;

		}
	}
	
	public static ArrayList<FizySong> getFizySongs() {
		return fizySongs;
	}
	
	public FizyResult getFizyResult () {
		return fizyresult;
	}

}
