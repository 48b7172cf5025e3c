/*
 * Creates a playlist on the server for the signed-in user. On HTTP 201 it appends an empty local
 * copy with the returned name and id, saves the user and wakes the downloader. The constructor
 * normalizes the name once, so the request sends the lowercased, converted form. Both outcomes
 * fill a FizyResult: success carries the new playlist id as its message, and failure carries the
 * server or fallback text. The method returns only the two FizyConst playlist codes, never the raw
 * status.
 */
package com.velsalin.core.tasks;

import android.app.Activity;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyDownloader;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyPlayList;
import com.velsalin.core.FizyResult;
import com.velsalin.core.FizySong;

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

public class CreateNewPlaylistHttpTask extends HttpTask 
{
	
	private Activity currentactivity;
	private String newplaylistname;
	private FizyResult fizyresult;
	
	public CreateNewPlaylistHttpTask(Activity currentact, String newplaylistname)
	{
		// A null name skips normalization and is stored as null, since toLowerCase would throw on
		// it.
		if(newplaylistname!=null)
		{
			// The name is lowercased first, then passed to FizyConst.turkishCharToUtf8 with false;
			// the converted text is what the request sends.
			this.newplaylistname=FizyConst.turkishCharToUtf8(newplaylistname.toLowerCase(),false);
		}
		else
		{
			this.newplaylistname=newplaylistname;
		}
		currentactivity=currentact;
	}

	@Override
	public HttpUriRequest createHttpUriRequest() 
	{
			
		HttpPost httpPost = new HttpPost(buildFizyApiUrl("/v1/users/" + FizyManager.fizyUser.getUserId() + "/playlists"));
		try 
		{
	        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
	        pairs.add(new BasicNameValuePair("name", newplaylistname));
	        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
	        httpPost.setEntity(entity);
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
		
		return httpPost;
	}

	@Override
	public int processResponseBody(InputStream responseBodyInputStream, int returnStatusCode) throws Exception 
	{
		int code=returnStatusCode;
		
		JSONObject responseJsonObject = parseJsonFromInputStream(responseBodyInputStream);
		
		if (code == 201) 
		{
			code=FizyConst.FIZY_ADD_OR_UPDATE_PLAYLIST_SUCCESS_CODE;
			
			// Title and id come from the response rather than the local name, so the local entry
			// matches what the server stored.
			String playlistTitle=responseJsonObject.getString("name");
			int playlistId=responseJsonObject.getInt("id");
			
			ArrayList<FizySong> relatedfizysong=new ArrayList<FizySong>();
			
			ArrayList<FizyPlayList> currentfizyplaylists=FizyManager.fizyUser.getFizyPlayLists();
			
	        FizyPlayList newfizyplaylist=new FizyPlayList();
	        newfizyplaylist.setTitle(playlistTitle);
	        newfizyplaylist.setId(playlistId);
	        newfizyplaylist.setFizySongs(relatedfizysong);
	        
	        currentfizyplaylists.add(newfizyplaylist);
	        FizyManager.fizyUser.setFizyPlayLists(currentfizyplaylists);
	        FizyManager.saveUser();
	        
	        FizyDownloader.getInstance().wake();
	        
	        fizyresult=new FizyResult();
			fizyresult.setResultCode(code);
	        // The id becomes the message text; for example id 42 is stored as "42".
	        fizyresult.setResultMessage(""+playlistId);
		} 
		else 
		{
			// Every non-201 status maps to the same failed code, and fizyresult records this code
			// rather than the raw status.
			code=FizyConst.FIZY_ADD_OR_UPDATE_PLAYLIST_FAILED_CODE;
			
			String message = null;
            if (responseJsonObject.has("message")) 
            {
                message = responseJsonObject.getString("message");
            } else 
            {
                message = currentactivity.getString(R.string.error);
            }
            
            fizyresult=new FizyResult();
            fizyresult.setResultCode(code);
            fizyresult.setResultMessage(message);
		}
		
		return code;
	}
	
	public FizyResult getFizyResult()
	{
		return this.fizyresult;
	}
}
