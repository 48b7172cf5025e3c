/*
 * Fetches details for one song and fills them into the FizySong passed to the constructor.
 * createHttpUriRequest picks one of two endpoints by the isfizymix flag and substitutes the song
 * and user ids into it. processResponseBody parses the JSON body. On HTTP 200 it writes the stream
 * URL and cover URL into static FizyConst fields and sets title, duration and prelisten on the
 * song object. Any other status produces a FizyResult that getFizyResult exposes afterwards.
 */
package com.velsalin.core.tasks;

import android.app.Activity;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyResult;
import com.velsalin.core.FizySong;
import com.velsalin.core.ScreenSizeType;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class GetFizySongInfoHttpTask extends HttpTask {

	/**
	 * The current Activity's context
	 */
	private Activity currentactivity;
	private boolean isfizymix;
	private FizyResult fizyresult;
	private FizySong currentfizysong;
	
	/**
	 * The song object is held by reference and changed in place by processResponseBody, so the
	 * caller sees the new fields on its own instance after the task runs. isfizymix picks both the
	 * request endpoint and the JSON shape that is parsed.
	 */
	public GetFizySongInfoHttpTask(Activity currentact,boolean isfizymix,FizySong currentfizysong) {
		this.isfizymix = isfizymix;
		this.currentfizysong = currentfizysong;
		currentactivity = currentact;
	}
	
	@Override
	public HttpUriRequest createHttpUriRequest() {

		String newapicall = "";
		if(isfizymix) {
			// Both templates need a song short id and FizyManager.fizyUser, so a missing user
			// makes this throw inside perform, which reports it as TASK_RESULT_FAILED.
			newapicall = FizyManager.FIZY_REQUEST_GETRADIOSONGINFO.replace("[:SONGID]", currentfizysong.getFizySongShortID())
							.replace("[:USERID]", FizyManager.fizyUser.getUserId());	
		} else {
			newapicall = FizyManager.FIZY_REQUEST_GETSONGINFO.replace("[:SONGID]", currentfizysong.getFizySongShortID())
							.replace("[:USERID]", FizyManager.fizyUser.getUserId());
		}
		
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

			// Current SoundInfo
			if(isfizymix) {
				// Get Radio Data Json object
				JSONObject fizymixJsonObject = responseJsonObject.getJSONObject("fizymix");
				
				// These are static fields, so every caller reads the most recent successful song
				// info, whichever task produced it.
				FizyConst.fizycurrentSongUrl = fizymixJsonObject.getString("secure_url");
				FizyConst.fizycurrentSongAlbumPicUrl = fizymixJsonObject.getString("cover_url");
				currentfizysong.setTitle(fizymixJsonObject.getString("title"));
				currentfizysong.setDuration(fizymixJsonObject.getInt("duration"));
				// Mix items are always marked as not prelisten, and no artist id or name is set on
				// this path.
				currentfizysong.setPrelisten(false);
				
			} else {

				// Get Track Data Json object
				JSONObject trackJsonObject = responseJsonObject
						.getJSONObject("track");
				// Get Artist Json Object
				JSONObject artistJsonObject = trackJsonObject
						.getJSONObject("artist");
				// Get Album data
				FizyConst.fizycurrentSongUrl = trackJsonObject.getString("secure_url");
				Boolean isprelisten = trackJsonObject.getBoolean("prelisten");
				JSONObject trackAlbumJsonObject = trackJsonObject.getJSONObject("album");
				// Large and medium screens both get cover_large; only other sizes fall back to
				// cover_small. checkScreenSize can run twice here, once per comparison.
				if( FizyConst.checkScreenSize(currentactivity) == ScreenSizeType.screensizeTypeLarge) {
					// Get Track ALbum Url with large cover
					FizyConst.fizycurrentSongAlbumPicUrl = trackAlbumJsonObject.getString("cover_large");
				} else if(FizyConst.checkScreenSize(currentactivity) == ScreenSizeType.screensizeTypeMedium) {
					// Get Track ALbum Url with large cover
					FizyConst.fizycurrentSongAlbumPicUrl = trackAlbumJsonObject.getString("cover_large");
				}
				else {
					// Get Track Album Url with small cover
					FizyConst.fizycurrentSongAlbumPicUrl = trackAlbumJsonObject.getString("cover_small");
				}
				
				// Any missing key (id, name, duration, prelisten, album, covers) throws
				// JSONException, so the task fails without setting the remaining song fields;
				// fields set before the throw stay set.
				currentfizysong.setArtistId(artistJsonObject.getInt("id"));
				currentfizysong.setArtistName(artistJsonObject.getString("name"));
				currentfizysong.setTitle(trackJsonObject.getString("name"));
				currentfizysong.setDuration(trackJsonObject.getInt("duration"));
				currentfizysong.setPrelisten(isprelisten);
			}
			
			return FizyConst.FIZY_GET_SONG_INFO_SUCCESS_CODE;

		// Every non-200 status, including other 2xx codes, is handled as a failure here.
		default:
			
			if(responseJsonObject.has("message")) {
				errorMessage = responseJsonObject.getString("message");
			}
			else {
			errorMessage = currentactivity.getString(R.string.error);
			}

			fizyresult = new FizyResult();
			// The stored code is the raw HTTP status, while the return value is the fixed failure
			// constant.
			fizyresult.setResultCode(statusCode);
			fizyresult.setResultMessage(errorMessage);
			return FizyConst.FIZY_GET_SONG_INFO_FAILED_CODE;
		}
	}
	
	public FizyResult getFizyResult () {
		return fizyresult;
	}

}
