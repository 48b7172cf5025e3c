/*
 * Fetches a termination flag and link from a fixed endpoint and, on HTTP 200, stores both through
 * FizyManager.setTerminationData. The link gets the current user name and an in-app marker
 * appended as query parameters, so a user must be loaded first. Any other status is returned
 * unchanged and nothing is stored.
 */
package com.velsalin.core.tasks;

import android.app.Activity;

import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyResult;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class CheckTerminationHttpTask extends HttpTask
{
	private Activity currentactivity;
	private FizyResult fizyresult;
	
	public CheckTerminationHttpTask(Activity currentact)
	{
		currentactivity=currentact;
	}
	
	@Override
	public HttpUriRequest createHttpUriRequest() 
	{
		HttpGet httpGet = new HttpGet(FizyManager.FIZY_CHECK_TERMINATION);
	
		return httpGet;
	}

	@Override
	public int processResponseBody(InputStream responseBodyInputStream, int returnStatusCode) throws Exception 
	{
		int code=returnStatusCode;
		
		JSONObject responseJsonObject = parseJsonFromInputStream(responseBodyInputStream);
		
		if (code == 200) 
		{ 
				boolean terminationState = responseJsonObject.getBoolean("on");
				String terminationLink = responseJsonObject.getString("url");
				// For example, user name ali gives the server url followed by
				// ?username=ali&inApp=true.
				terminationLink += "?username="+FizyManager.fizyUser.getUserName()+"&inApp=true";
				FizyManager.setTerminationData(terminationState, terminationLink);
		} 
		
		return code;
	}
	
	public FizyResult getFizyResult()
	{
		return this.fizyresult;
	}

}
