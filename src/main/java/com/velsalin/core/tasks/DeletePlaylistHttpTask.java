/*
 * Deletes one playlist on the server. On HTTP 200 it removes local playlists whose id equals the
 * id echoed in the response, saves the user and wakes the downloader. Success returns the shared
 * add-or-update success code and creates no FizyResult. Any other status builds a FizyResult
 * holding the raw status and message, and returns the delete-failed code.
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
import java.util.ArrayList;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class DeletePlaylistHttpTask extends HttpTask
{
	private Activity currentactivity;
	private FizyResult fizyresult;
	private int playlistId;
	
	public DeletePlaylistHttpTask(Activity currentact,int playlistid)
	{
		playlistId=playlistid;
		currentactivity=currentact;
	}
	

	@Override
	public HttpUriRequest createHttpUriRequest() 
	{
		// The playlist id comes from the constructor and the user id from FizyManager.fizyUser, so
		// a user must be loaded before the request is built.
		HttpDelete httpDelete = new HttpDelete(buildFizyApiUrl("/v1/users/" + FizyManager.fizyUser.getUserId() + "/playlists/" +this.playlistId));
		return httpDelete;
	}

	@Override
	public int processResponseBody(InputStream responseBodyInputStream, int returnStatusCode) throws Exception 
	{
		int code=returnStatusCode;
		
		JSONObject responseJsonObject = parseJsonFromInputStream(responseBodyInputStream);
		
		if (code == 200) 
		{
			// Local removal is keyed on the id in the response body, not on this.playlistId.
			int deletedplaylistid=responseJsonObject.getInt("id");
			
			 ArrayList<FizyPlayList> currentfizyplaylists=FizyManager.fizyUser.getFizyPlayLists();
             for(int i=0;i<currentfizyplaylists.size();i++)
             {
            	 if(currentfizyplaylists.get(i).getId()==deletedplaylistid)
            	 {
            		 currentfizyplaylists.remove(i);
            	 }
             }
             FizyManager.fizyUser.setFizyPlayLists(currentfizyplaylists);
             FizyManager.saveUser();
             
             FizyDownloader.getInstance().wake();
             
             code=FizyConst.FIZY_ADD_OR_UPDATE_PLAYLIST_SUCCESS_CODE;
             
		} 
		else 
		{
			String message = null;
            if (responseJsonObject.has("message")) 
            {
                message = responseJsonObject.getString("message");
            } else 
            {
                message = currentactivity.getString(R.string.error);
            }
            // The raw status is recorded before code is overwritten, so fizyresult keeps a value
            // such as 404 while the method returns the failure code.
            fizyresult=new FizyResult();
            fizyresult.setResultCode(code);
            fizyresult.setResultMessage(message);
            code=FizyConst.FIZY_DELETE_PLAYLIST_FAILED_CODE;   
		}
		
		return code;
	}
	
	public FizyResult getFizyResult()
	{
		return this.fizyresult;
	}
}
