/*
 * Loads an artist-based radio track list. The artist id is put into the request path. On HTTP 200
 * the radio's tracks become FizySong objects holding only their short ids, in a static list, and
 * the radio name is stored in FizyConst.currentArtistRadioName. On any other status a FizyResult
 * with the fixed failure code and a message is kept for getFizyResult.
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

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetRecommendationHttpTask extends HttpTask {

	/**
	 * The current Activity's context
	 */
	private Activity currentactivity;
	
	/**
	 * The artistid to get recommendation list of artist
	 */
	private int artistid;
	private FizyResult fizyresult;
	
	/**
	 * Shared by all instances and replaced both by the constructor and by each successful
	 * response, so the static getter reflects the latest task that was built or succeeded.
	 */
	private static ArrayList<FizySong> fizySongs;
	
	public GetRecommendationHttpTask(Activity currentact,int artistId) {
		fizySongs = new ArrayList<FizySong>();
		artistid = artistId;
		currentactivity = currentact;
	}
	
	@Override
	public HttpUriRequest createHttpUriRequest() {

		String newapicall = FizyManager.FIZY_REQUEST_RECOMMENDATION.replace("[:ARTIST_ID]", ""+artistid);
		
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
			
			// Replacing the list rather than clearing it leaves any list a caller already holds
			// untouched; on failure the list stays as the constructor left it, empty.
			fizySongs = new ArrayList<FizySong>();
			
			// Get Radio Data Json object
			JSONObject radiodata = responseJsonObject.getJSONObject("radio");
			String artistname = radiodata.getString("name");
			JSONArray songlist = radiodata.getJSONArray("tracks");

			for (int i = 0; i < songlist.length(); i++) {
				JSONObject fizysongdata = (JSONObject) songlist.get(i);
				FizySong fizysong = new FizySong();
				fizysong.setFizySongShortID(fizysongdata.getString("id"));
				fizySongs.add(fizysong);
			}
			
			// Set only after every track has parsed; a track without an id throws first, so the
			// name is not changed on a partial response.
			FizyConst.currentArtistRadioName = artistname;
			
			return FizyConst.FIZY_START_ARTIST_RADIO_AT_PLAYER_SUCCESS_CODE;

		default:

			if(responseJsonObject.has("message")) {
				errorMessage = responseJsonObject.getString("message");
			}
			else {
			errorMessage = currentactivity.getString(R.string.error);
			}
			fizyresult = new FizyResult();
			// Here the result code is the failure constant, not the HTTP status as in the other
			// tasks.
			fizyresult.setResultCode(FizyConst.FIZY_START_ARTIST_RADIO_AT_PLAYER_FAILED_CODE);
			fizyresult.setResultMessage(errorMessage);
			return FizyConst.FIZY_START_ARTIST_RADIO_AT_PLAYER_FAILED_CODE;

		}
	}
	
	public static ArrayList<FizySong> getFizySongs() {
		return fizySongs;
	}
	
	public FizyResult getFizyResult () {
		return fizyresult;
	}

}
