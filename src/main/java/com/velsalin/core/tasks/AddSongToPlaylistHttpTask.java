/*
 * Posts one track to a user's server playlist and, on HTTP 201, mirrors the addition in the
 * locally stored playlists. createHttpUriRequest builds a form-encoded POST under
 * FizyManager.fizyUser's id, so a user must be loaded before it runs. processResponseBody reads
 * the first track in the returned playlist, appends it to each local playlist with the same id,
 * saves the user and wakes the downloader. Any other status builds a FizyResult holding the raw
 * status and the server or fallback message, readable afterwards through getFizyResult.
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

public class AddSongToPlaylistHttpTask extends HttpTask 
{
	
	private Activity currentactivity;
	private int playlistid;
	private String songshortid;
	private FizyResult fizyresult;
	/**
	 * Duration and both artist fields are copied onto the locally added song as given; the
	 * response supplies only the song's id and name.
	 */
	private int duration;
	private String artistName;
	private int artistId;
	
	public AddSongToPlaylistHttpTask(Activity currentact,int playlistid, String songshortid, int duration,String artistName,int artistId)
	{
		this.playlistid=playlistid;
		this.songshortid=songshortid;
		currentactivity=currentact;
		this.duration = duration;
		this.artistName = artistName;
		this.artistId = artistId;
	}

	@Override
	public HttpUriRequest createHttpUriRequest() 
	{
			
		HttpPost httpPost = new HttpPost(buildFizyApiUrl("/v1/users/" + FizyManager.fizyUser.getUserId() + "/playlists/" + playlistid + "/tracks" ));
		try 
		{
	        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
	        pairs.add(new BasicNameValuePair("track_id", songshortid));
	        // Sends track_id as a form-encoded body in UTF-8.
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
		// Starts as the HTTP status, but both branches replace it with a FizyConst code, so the
		// raw status never comes back as the return value.
		int code=returnStatusCode;
		
		JSONObject responseJsonObject = parseJsonFromInputStream(responseBodyInputStream);
		
		if (code == 201) 
		{  
                JSONObject resultJsonObject = responseJsonObject.getJSONObject("playlist");
                // Only the first entry of the returned tracks array supplies the new song's id and
                // name.
                JSONObject trackJsonObject = resultJsonObject.getJSONArray("tracks").getJSONObject(0);
                //añadiendo la cancion a la playlist  local.
                ArrayList<FizyPlayList> currentfizyplaylists=FizyManager.fizyUser.getFizyPlayLists();
                
                
            	// The loop does not stop at the first match, so every local playlist whose id
            	// equals playlistid gets its own copy; if none matches, nothing is added but the
            	// user is still saved.
            	for(int i=0;i<currentfizyplaylists.size();i++)
                {
            		
            		if(currentfizyplaylists.get(i).getId()==this.playlistid)
            		{
            			FizySong fizysong=new FizySong();
            			//we want to add here the song that we must to add to the current playlist
            			fizysong.setFizySongShortID(trackJsonObject.getString("id"));
                        fizysong.setTitle(trackJsonObject.getString("name"));
                        fizysong.setDuration(duration);
                        fizysong.setArtistName(artistName);
                        fizysong.setArtistId(artistId);
                        currentfizyplaylists.get(i).getFizySongs().add(fizysong);
            		}
             	} 
                
                // The list is changed in place, then set back on the user and saved through
                // FizyManager.saveUser before the downloader is woken.
                FizyManager.fizyUser.setFizyPlayLists(currentfizyplaylists);
                FizyManager.saveUser();
                
                FizyDownloader.getInstance().wake();
                
                code=FizyConst.FIZY_ADD_SONG_TO_PLAYLIST_SUCCESS_CODE;
                
		} else 
		{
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
            // Any non-201 status returns the already-in-list error code, whatever the cause; for
            // example a 500 still returns that code, with 500 kept in fizyresult.
            code=FizyConst.FIZY_ADD_SONG_TO_PLAYLIST_SONG_ALREADY_AT_LIST_ERROR_CODE;
		}
		
		return code;
	}
	
	/**
	 * Null after a 201 response, since only the failure path creates a result.
	 */
	public FizyResult getFizyResult()
	{
		return this.fizyresult;
	}
}
