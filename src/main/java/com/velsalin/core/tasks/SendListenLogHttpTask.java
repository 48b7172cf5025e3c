/*
 * Reports one playback to "/v1/reports/listenlog" as a form POST. The form carries the track id,
 * the current user's id, a fresh random UUID, the duration, the played-from value and the offline
 * flag. When the server answers 201, the first stored listen log is dropped through
 * FizyConst.removefirstlistenlog, so each successful send removes one entry. Whatever the status,
 * the task returns FizyConst.FIZY_SEND_LISTEN_LOG_CODE and builds no FizyResult, so getFizyResult
 * returns null.
 */
package com.velsalin.core.tasks;

import android.app.Activity;

import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SendListenLogHttpTask extends HttpTask{
	
	private FizyResult fizyresult;
	private Activity currentactivity;
	private String songId;
	private int duration;
	private String playedfrom;
	private boolean isoffline;
	
	public SendListenLogHttpTask(Activity currentact,String songId,int duration,String playedfrom,boolean isoffline)
	{
		this.currentactivity = currentact;
		this.songId = songId;
		this.duration= duration;
		this.playedfrom = playedfrom;
		this.isoffline = isoffline;
	}

	@Override
	public HttpUriRequest createHttpUriRequest() {
		HttpPost httpPost = new HttpPost(buildFizyApiUrl("/v1/reports/listenlog"));
		try {
			// A new UUID is drawn each time the request is built, so building it twice gives two
			// different ids.
			UUID uuid = UUID.randomUUID();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("track_id", this.songId));
			// FizyManager.fizyUser must be set before the request is built.
			nameValuePairs.add(new BasicNameValuePair("user_id", FizyManager.fizyUser.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("uuid", uuid.toString()));
			nameValuePairs.add(new BasicNameValuePair("duration", this.duration+""));
			nameValuePairs.add(new BasicNameValuePair("played_from", this.playedfrom));
			// Numbers and booleans become form text by concatenation: a duration of 180 is sent as
			// "180", and the flag as "true" or "false".
			nameValuePairs.add(new BasicNameValuePair("offline",this.isoffline+""));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			try {
				EntityUtils.toString(entity);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			httpPost.setEntity(entity);			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpPost;
	}

	@Override
	public int processResponseBody(InputStream responseBodyInputStream,int statusCode) throws Exception {
		// The body is read, but its content does not affect the outcome.
		parseJsonFromInputStream(responseBodyInputStream);
		// Only 201 removes the first log; a 200 or any error status leaves it in place.
		if(statusCode == 201){
			FizyConst.removefirstlistenlog();
		}
		return FizyConst.FIZY_SEND_LISTEN_LOG_CODE;
	}
	
	public FizyResult getFizyResult(){
		return fizyresult;
	}
}
