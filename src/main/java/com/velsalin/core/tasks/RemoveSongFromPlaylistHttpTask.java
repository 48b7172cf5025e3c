/*
 * Deletes one track from one of the current user's playlists with a DELETE whose path is built
 * from the user id, the playlist id and the short song id. On a 200 status it mirrors the removal
 * in the locally held playlists, saves the user through FizyManager.saveUser, wakes the
 * FizyDownloader singleton and returns the FizyConst success code. Any other status builds a
 * FizyResult with the HTTP status and message and returns the FizyConst failure code. Callers
 * therefore compare against those constants, not HTTP statuses.
 */
package com.velsalin.core.tasks;

import android.app.Activity;
import android.text.TextUtils;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyDownloader;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyPlayList;
import com.velsalin.core.FizyResult;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class RemoveSongFromPlaylistHttpTask extends HttpTask{
	
	private FizyResult fizyresult;
	private Activity currentactivity;
	private int playlistid;
	private String songshortid;
	
	public RemoveSongFromPlaylistHttpTask(int playlistId,String songshortid)
	{				
		this.playlistid = playlistId;
		this.songshortid = songshortid;
	}

	@Override
	public HttpUriRequest createHttpUriRequest() {
		// FizyManager.fizyUser must be set, since its user id is part of the path.
		HttpDelete httpDelete = new HttpDelete(buildFizyApiUrl("/v1/users/"+FizyManager.fizyUser.getUserId()+"/playlists/"+this.playlistid+"/tracks/"+this.songshortid));
		return httpDelete;
	}

	@Override
	public int processResponseBody(InputStream responseBodyInputStream,int statusCode) throws Exception {		
		String msg;
		JSONObject responseJsonObject = parseJsonFromInputStream(responseBodyInputStream);		
		if(statusCode == 200)
		{
			
			ArrayList<FizyPlayList> currentfizyplaylists = FizyManager.fizyUser.getFizyPlayLists();
            for(int i=0;i<currentfizyplaylists.size();i++)
            {
                    // Playlists are matched by numeric id, and every playlist with that id is
                    // searched.
                    if(currentfizyplaylists.get(i).getId() == this.playlistid)
                    {
                            for(int j=0;j<currentfizyplaylists.get(i).getFizySongs().size();j++)
                            {
                                    // TextUtils.equals treats two nulls as equal and does not
                                    // throw when an id is null.
                                    if(TextUtils.equals(currentfizyplaylists.get(i).getFizySongs().get(j).getFizySongShortID(), this.songshortid))
                                    {
                                    		currentfizyplaylists.get(i).getFizySongs().remove(j);
                                    		// Stepping back makes the loop recheck the element
                                    		// that shifted into slot j, so every copy of the track
                                    		// goes. With short ids a, b, b and b removed: j=1
                                    		// removes the first b, drops to 0, and the increment
                                    		// brings it back to 1 to remove the second, leaving a.
                                    		j--;
                                    }
                            }
                    }
            }
            // The edited list is written back before saving, so the persisted user matches the
            // local playlists.
            FizyManager.fizyUser.setFizyPlayLists(currentfizyplaylists);
            FizyManager.saveUser();
            
			// The downloader is woken only after the playlists have been updated and saved.
			FizyDownloader.getInstance().wake();	
			
			// The return value becomes the FizyConst success code in place of the HTTP status.
			statusCode = FizyConst.FIZY_REMOVE_SONG_FROM_PLAYLIST_SUCCESS_CODE;
		}
		else
		{	
			if(responseJsonObject.has("message")){
				msg = responseJsonObject.getString("message");
			}
			else{
				msg = getCurrentActivity().getString(R.string.error);
			}
			fizyresult = new FizyResult();
			fizyresult.setResultCode(statusCode);
			fizyresult.setResultMessage(msg);
			// The FizyResult keeps the HTTP status, while the method returns the FizyConst failure
			// code.
			statusCode = FizyConst.FIZY_REMOVE_SONG_FROM_PLAYLIST_FAILED_CODE;
		}
			return statusCode;
	}
	
	public FizyResult getFizyResult(){
		return fizyresult;
	}
}
