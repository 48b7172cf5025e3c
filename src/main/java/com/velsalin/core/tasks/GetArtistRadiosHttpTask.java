/*
 * Downloads the artist radio list and turns each entry of its artists array into a FizyArtistRadio
 * with id, name and square image url. The list is shuffled before it is exposed through
 * getFizyArtistRadios.
 */
package com.velsalin.core.tasks;

import com.velsalin.core.FizyArtistRadio;
import com.velsalin.core.FizyManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetArtistRadiosHttpTask extends HttpTask
{
	private ArrayList<FizyArtistRadio> fizyArtistRadios = new ArrayList<FizyArtistRadio>();
	
	public GetArtistRadiosHttpTask()
	{
	}
	
	@Override
	public HttpUriRequest createHttpUriRequest() 
	{
			String newapicall=FizyManager.FIZY_REQUEST_GETARTISTRADIOS;

			HttpGet httpGet = new HttpGet(buildFizyApiUrl(newapicall));
			return httpGet;
	}

	@Override
	public int processResponseBody(InputStream responseBodyInputStream, int returnStatusCode) throws Exception 
	{
		// Runs the same way for every status: the body is parsed and must contain an artists
		// array, or this method throws.
		JSONObject responseJsonObject = parseJsonFromInputStream(responseBodyInputStream);
		
		JSONArray artistsArray = responseJsonObject.getJSONArray("artists");
		
		// A new list replaces the previous one, so a reused task does not pile up entries; before
		// any response the getter returns an empty list.
		fizyArtistRadios = new ArrayList<FizyArtistRadio>();
		
		for (int i = 0; i < artistsArray.length(); i++)
		{
			JSONObject artist = artistsArray.getJSONObject(i);
			FizyArtistRadio fizyArtistRadio = new FizyArtistRadio();
			fizyArtistRadio.setArtistId(artist.getInt("id"));
			fizyArtistRadio.setArtistName(artist.getString("name"));
			fizyArtistRadio.setImageUrlString(artist.getString("square_image"));
			fizyArtistRadios.add(fizyArtistRadio);
		}
		
		// The order is randomized on each load, so callers cannot rely on the server's order.
		Collections.shuffle(fizyArtistRadios);
		
		return TASK_RESULT_SUCCEED;
	}
	
	public ArrayList<FizyArtistRadio> getFizyArtistRadios()
	{
		return this.fizyArtistRadios;
	}

}
