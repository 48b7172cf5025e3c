/*
 * Renames one of the signed-in user's playlists by sending a PUT with a UTF-8 form body holding
 * the new name. On a 200 reply it copies the name the server returned into the matching local
 * playlist objects, saves the user and wakes the downloader. Otherwise it keeps the status code
 * and the server's message, or a generic error text, in a FizyResult that callers read through
 * getFizyResult. The returned int tells the observer which of the two outcomes happened.
 */
package com.velsalin.core.tasks;

import android.app.Activity;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyDownloader;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyPlayList;
import com.velsalin.core.FizyResult;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdatePlaylistHttpTask extends HttpTask {

	private FizyResult fizyresult;
	private String newplaylistname;
	private int playlistid;
	private Activity currentactivity;
	
	public UpdatePlaylistHttpTask(Activity currentact, int playlistId, String newplaylistname){
		// The name is lowercased and passed through FizyConst.turkishCharToUtf8 before use; a null
		// name skips that conversion and is stored as null.
		if(newplaylistname != null){
			this.newplaylistname = FizyConst.turkishCharToUtf8(newplaylistname.toLowerCase(), false);
		}
		else{
			this.newplaylistname = newplaylistname;
		}
		this.playlistid = playlistId;
		this.currentactivity = currentact;
	}
	
	@Override
	public HttpUriRequest createHttpUriRequest() {
		// The path is built from FizyManager.fizyUser's id, so a user must already be set when the
		// request is created.
		HttpPut httpPut = new HttpPut(this.buildFizyApiUrl("/v1/users/"+
				FizyManager.fizyUser.getUserId() + "/playlists/" + this.playlistid));

		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();

			pairs.add(new BasicNameValuePair("name", this.newplaylistname));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
			httpPut.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return httpPut;
	}


	@Override
	public int processResponseBody(InputStream responseBodyInputStream,
			int statusCode) throws Exception {

		// The body is parsed before the status is checked so both branches can read its fields;
		// invalid JSON throws out of this method.
		JSONObject responseJsonObject = parseJsonFromInputStream(responseBodyInputStream);

		if(statusCode == 200) {
			//update current fizyuser playlist objects after correct response
			ArrayList<FizyPlayList> currentfizyplaylists = com.velsalin.core.FizyManager.fizyUser.getFizyPlayLists();

			// Every local playlist whose id equals the reply's "id" gets the reply's "name", so
			// the local title is the server's version, not the text that was sent.
			for(int i=0;i<currentfizyplaylists.size();i++){
				if(currentfizyplaylists.get(i).getId() == responseJsonObject.getInt("id")){
					currentfizyplaylists.get(i).setTitle(responseJsonObject.getString("name"));
				}
			}

			// The list is written back and persisted before the downloader is woken, so it sees
			// the saved titles.
			com.velsalin.core.FizyManager.fizyUser.setFizyPlayLists(currentfizyplaylists);
			com.velsalin.core.FizyManager.saveUser();

			FizyDownloader.getInstance().wake();

			return FizyConst.FIZY_ADD_OR_UPDATE_PLAYLIST_SUCCESS_CODE;
		}
		else {

			String responseErrorMessage;
			// A reply without "message" falls back to the app's localized generic error string.
			if (responseJsonObject.has("message")) {
				responseErrorMessage = responseJsonObject.getString("message");
			} else {
				responseErrorMessage = this.currentactivity.getString(R.string.error);
			}

			this.fizyresult = new FizyResult();
			this.fizyresult.setResultCode(statusCode);
			this.fizyresult.setResultMessage(responseErrorMessage);

			return FizyConst.FIZY_UPDATE_PLAYLIST_FAILED_CODE;

		}
	}

	/**
	 * Null until a non-200 reply has been processed.
	 */
	public FizyResult getFizyResult() {
		return this.fizyresult;
	}
}
