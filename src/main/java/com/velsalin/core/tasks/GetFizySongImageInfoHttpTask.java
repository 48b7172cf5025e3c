/*
 * Looks up a song's cover image, and for mix songs its stream url as well, writing the results
 * into static fields on FizyConst rather than into the task. The constructor's isfizymix flag
 * picks both the request template and the response object that is parsed. On HTTP 200 the task
 * returns the image success code. Otherwise it clears the album picture url and returns the
 * failure code. Because the outputs are shared static state, a later lookup overwrites an earlier
 * one.
 */
package com.velsalin.core.tasks;

import android.app.Activity;

import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyResult;
import com.velsalin.core.FizySong;
import com.velsalin.core.ScreenSizeType;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class GetFizySongImageInfoHttpTask extends HttpTask 
{
	
	private Activity currentactivity;
	private boolean isfizymix;
	private FizyResult fizyresult;
	private FizySong currentfizysong;
	
	public GetFizySongImageInfoHttpTask(Activity currentact, boolean isfizymix, FizySong currentfizysong)
	{
		this.isfizymix=isfizymix;
		this.currentfizysong=currentfizysong;
		currentactivity=currentact;
	}
	
	@Override
	public HttpUriRequest createHttpUriRequest() 
	{
			String newapicall="";
			if(isfizymix==true)
			{
				// Both templates get the song's short id and the current user id put into their
				// placeholders.
				newapicall=FizyManager.FIZY_REQUEST_GETRADIOSONGINFO.replace("[:SONGID]",currentfizysong.getFizySongShortID()).replace("[:USERID]", FizyManager.fizyUser.getUserId());
			}
			else
			{
				newapicall=FizyManager.FIZY_REQUEST_GETSONGINFO.replace("[:SONGID]",currentfizysong.getFizySongShortID()).replace("[:USERID]", FizyManager.fizyUser.getUserId());
			}
			
			HttpGet httpGet = new HttpGet(buildFizyApiUrl(newapicall));
			return httpGet;
	}

	@Override
	public int processResponseBody(InputStream responseBodyInputStream, int returnStatusCode) throws Exception 
	{
		int code=returnStatusCode;
		
		JSONObject responseJsonObject = parseJsonFromInputStream(responseBodyInputStream);
		
		if (code == 200) 
		{
			if(isfizymix==true)
			{
				JSONObject resultJsonObject = responseJsonObject.getJSONObject("fizymix");
	            
	            // Only the mix path sets the stream url; a regular song leaves fizycurrentSongUrl
	            // as it was.
	            FizyConst.fizycurrentSongUrl= resultJsonObject.getString("secure_url");
	            
	            FizyConst.fizycurrentSongAlbumPicUrl=resultJsonObject.getString("cover_url");
			}
			else
			{
				JSONObject resultJsonObject = responseJsonObject.getJSONObject("track");
				JSONObject albumJsonObject = resultJsonObject.getJSONObject("album");
				// Large and medium screens both take cover_large; every other size takes
				// cover_small.
				if(FizyConst.checkScreenSize(currentactivity)==ScreenSizeType.screensizeTypeLarge)
				{
					FizyConst.fizycurrentSongAlbumPicUrl=albumJsonObject.getString("cover_large");
				}
				else if(FizyConst.checkScreenSize(currentactivity)==ScreenSizeType.screensizeTypeMedium)
				{
					FizyConst.fizycurrentSongAlbumPicUrl=albumJsonObject.getString("cover_large");
				}
				else
				{
					//es small
					FizyConst.fizycurrentSongAlbumPicUrl=albumJsonObject.getString("cover_small");
				}
				
			}
			code=FizyConst.FIZY_GET_SONG_IMAGE_SUCCESS_CODE;
		} 
		else 
		{
			// Cleared on failure so no earlier song's cover url stays in the shared field.
			FizyConst.fizycurrentSongAlbumPicUrl=null;
			code=FizyConst.FIZY_GET_SONG_IMAGE_FAILED_CODE;    
		}
		return code;
	}
	
	public FizyResult getFizyResult()
	{
		return this.fizyresult;
	}
}
