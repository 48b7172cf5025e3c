/*
 * Fetches the list of mixes with a GET on the FizyManager.FIZY_REQUEST_LISTFIZYMIX path and turns
 * each entry of the response's "fizymixes" array into a FizyRadio. On a 200 status the new list
 * becomes both the class-wide static list and FizyManager.fizyRadios. On any other status a
 * FizyResult is built instead, holding the status and a server or fallback message. The static
 * getFizySongs converts whatever list the latest task left into FizySong entries, so it follows
 * the most recent instance rather than a particular one.
 */
package com.velsalin.core.tasks;

import android.app.Activity;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyRadio;
import com.velsalin.core.FizyResult;
import com.velsalin.core.FizySong;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class RadiosHttpTask extends HttpTask{
	
	private FizyResult fizyresult;
	private Activity currentactivity;
	/**
	 * Static, so every instance shares it.
	 */
	private static ArrayList<FizyRadio> fizyRadios;
	
	public RadiosHttpTask(Activity currentact){
		// Each new task resets the shared list, so getFizySongs returns an empty list until this
		// task processes a response.
		fizyRadios = new ArrayList<FizyRadio>();
		this.currentactivity = currentact;
	}

	@Override
	public HttpUriRequest createHttpUriRequest() {
		String newapicall="";
		newapicall = FizyManager.FIZY_REQUEST_LISTFIZYMIX;
		HttpGet httpGet = new HttpGet(buildFizyApiUrl(newapicall));	
		return httpGet;
	}
	

	@Override
	public int processResponseBody(InputStream responseBodyInputStream, int statusCode) throws Exception {
		String msg;
		JSONObject responseJsonObject = parseJsonFromInputStream(responseBodyInputStream);		
		// Looked up before the status check, so the array is read for every response.
		JSONArray fizyradios = responseJsonObject.getJSONArray("fizymixes");
		
		// Replaced before the status check, so a non-200 response leaves this list empty while
		// FizyManager.fizyRadios keeps its previous value.
		fizyRadios = new ArrayList<FizyRadio>();
		if(statusCode == 200)
		{
			for(int i=0;i<fizyradios.length();i++)
			{				
				JSONObject radio = (JSONObject) fizyradios.get(i);
				FizyRadio fizyRadio = new FizyRadio();
				fizyRadio.setId(radio.getString("id"));
				fizyRadio.setTitle(radio.getString("title"));
				fizyRadio.setDuration(radio.getInt("duration"));
				fizyRadio.setCover(radio.getString("cover_url"));
				fizyRadio.setDescription(radio.getString("description"));
				
				// The mix id also serves as the short song id that getFizySongs copies into each
				// FizySong.
				fizyRadio.setFizySongShortID(radio.getString("id"));
				fizyRadios.add(fizyRadio);
			
			}
			FizyManager.fizyRadios = fizyRadios;
		}
		else
		{		
			if(responseJsonObject.has("message")){
				msg = responseJsonObject.getString("message");
			}
			else{
				// Fallback text when the error body has no "message" field.
				msg = this.currentactivity.getString(R.string.error);
			}
			fizyresult = new FizyResult();
			fizyresult.setResultCode(statusCode);
			fizyresult.setResultMessage(msg);
		}
		// The raw HTTP status is returned unchanged in both branches.
		return statusCode;
	}

	public ArrayList<FizyRadio> getFizyRadios()
	{
		return fizyRadios;
	}
	
	/**
	 * Builds a new list on each call, one song per radio and in the same order. Every song gets
	 * type "audio" and the mix flag, and takes its short id, title and duration from its radio.
	 * Three loaded radios give three songs.
	 */
	public static ArrayList<FizySong> getFizySongs()
	{
		ArrayList<FizySong> fizySongs = new ArrayList<FizySong>();
		for(int i=0;i<fizyRadios.size();i++)
		{
			FizyRadio currentfizyradio = fizyRadios.get(i);
			FizySong fizySong = new FizySong();
			fizySong.setFizySongShortID(currentfizyradio.getFizySongShortID());
			fizySong.setTitle(currentfizyradio.getTitle());
			fizySong.setType("audio");
			fizySong.setDuration(currentfizyradio.getDuration());
			fizySong.setIsFizyMix(true);
			fizySongs.add(fizySong);
		}
		return fizySongs;
	}
	
	public FizyResult getFizyResult(){
		return fizyresult;
	}

}
