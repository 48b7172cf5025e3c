/*
 * Runs a paged search with a GET whose path is FizyManager.FIZY_REQUEST_SEARCH with the offset and
 * the URL-encoded query put in its [:START] and [:SEARCHTEXT] placeholders. Results go into a
 * static list shared by all instances, which starts afresh only when the offset is zero, so later
 * pages accumulate after the first. A 200 status maps to FizyConst.FIZY_RESULT_CODE_SEARCH_DONE,
 * or to FizyConst.FIZY_RESULT_CODE_EMPTY_SEARCH_RESULT when the "results" array is empty. Other
 * statuses produce a FizyResult with the server or fallback message.
 */
package com.velsalin.core.tasks;

import android.app.Activity;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyResult;
import com.velsalin.core.FizySong;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultsHttpTask extends HttpTask {
	
	private FizyResult fizyresult;
	private Activity currentactivity;
	private int limit = 50;
	private String searchtext;
	private int offset;
	/**
	 * Static and shared; callers read it through getFizySongs after the task finishes.
	 */
	private static ArrayList<FizySong> fizySongs = new ArrayList<FizySong>();
	
	public SearchResultsHttpTask(Activity currentact,String searchtext,int offset)
	{
		this.searchtext = searchtext;
		this.offset = offset;
		this.currentactivity = currentact;
	}

	@Override
	public HttpUriRequest createHttpUriRequest() {
		String newapicall="";
		// The query is URL-encoded so spaces and reserved characters survive in the path. The
		// offset becomes text by concatenation, for example 50 becomes "50".
		newapicall = FizyManager.FIZY_REQUEST_SEARCH.replace("[:START]", this.offset+"").replace("[:SEARCHTEXT]", URLEncoder.encode(this.searchtext));
		HttpGet httpGet = new HttpGet(buildFizyApiUrl(newapicall));	
		return httpGet;
	}
	

	@Override
	public int processResponseBody(InputStream responseBodyInputStream, int statusCode) throws Exception {
		String msg;
		JSONObject responseJsonObject = parseJsonFromInputStream(responseBodyInputStream);		
		// The reset comes before the status check, so a failed first page still empties the list.
		// A call with offset 0 fills the list, and a later call with offset 50 adds its songs
		// after those.
		if(offset ==0){
			fizySongs = new ArrayList<FizySong>();
		}
		if(statusCode == 200)
		{
			JSONArray searchresults = responseJsonObject.getJSONArray("results");
			
			if(searchresults.length()!=0)
			{
			
					for(int i=0;i<searchresults.length();i++){
						JSONObject result = searchresults.getJSONObject(i);
						// Each result needs an "artist" object with a "name" and an integer "id";
						// a missing key makes these getters throw out of this method.
						JSONObject artistdata = result.getJSONObject("artist");
						FizySong fizySong = new FizySong();
						fizySong.setTitle(result.getString("name"));
						fizySong.setFizySongShortID(result.getString("id"));
						fizySong.setDuration(result.getInt("duration"));
						fizySong.setArtistName(artistdata.getString("name"));
						fizySong.setArtistId(artistdata.getInt("id"));
						fizySongs.add(fizySong);
					}
					statusCode = FizyConst.FIZY_RESULT_CODE_SEARCH_DONE;
			}
			else{
				statusCode = FizyConst.FIZY_RESULT_CODE_EMPTY_SEARCH_RESULT;
			}
		}
		else if(statusCode == FizyConst.FIZY_RESULT_CODE_EMPTY_SEARCH_RESULT)
		{	
			statusCode = FizyConst.FIZY_RESULT_CODE_EMPTY_SEARCH_RESULT;
		}
		else
		{			
			if(responseJsonObject.has("message")){
				msg = responseJsonObject.getString("message");
			}
			else{
				msg = this.currentactivity.getString(R.string.error);
			}
			// A new FizyResult is built only on this error path, so it reflects the latest
			// failure.
			fizyresult = new FizyResult();
			fizyresult.setResultCode(statusCode);
			fizyresult.setResultMessage(msg);
		}
		return statusCode;
	}

	public static ArrayList<FizySong> getFizySongs()
	{
		return fizySongs;
	}
	
	public FizyResult getFizyResult(){
		return fizyresult;
	}

}
