/*
 * Asks a fixed endpoint for the latest app version and compares it with
 * FizyConst.CurrentAppVersion. On HTTP 200 the version.latest object supplies a version name and
 * an update message. When compareVersion returns -1, the task returns FIZY_REQUIRE_UPDATE_VERSION
 * and stores the message in a FizyResult. Every other outcome returns the HTTP status and leaves
 * getFizyResult null.
 */
package com.velsalin.core.tasks;

import android.app.Activity;

import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyResult;

import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class CheckVersionHttpTask extends HttpTask
{
	private Activity currentactivity;
	private FizyResult fizyresult;
	
	public CheckVersionHttpTask(Activity currentact)
	{
		currentactivity=currentact;
	}
	
	@Override
	public HttpUriRequest createHttpUriRequest() 
	{
		HttpPost httpPost = new HttpPost(FizyManager.FIZY_CHECK_VERSION);
	
		return httpPost;
	}

	@Override
	public int processResponseBody(InputStream responseBodyInputStream, int returnStatusCode) throws Exception 
	{
		int code=returnStatusCode;
		
		JSONObject responseJsonObject = parseJsonFromInputStream(responseBodyInputStream);
		
		if (code == 200) 
		{ 
				JSONObject resultJsonObject = responseJsonObject.getJSONObject("version");
                JSONObject latestJsonObject = resultJsonObject.getJSONObject("latest");
                String serverVersion= latestJsonObject.getString("name");
                String usermessage=latestJsonObject.getString("update_message");
                // Only a result of exactly -1 takes the update path; 0 or 1 leaves code at 200 and
                // creates no result.
                if(FizyConst.compareVersion(FizyConst.CurrentAppVersion,serverVersion)==-1)
                {
                		code=FizyConst.FIZY_REQUIRE_UPDATE_VERSION;
                	
                		fizyresult=new FizyResult();
                		fizyresult.setResultCode(code);
                		fizyresult.setResultMessage(usermessage);
                }
				
		} 
		
		return code;
	}
	
	public FizyResult getFizyResult()
	{
		return this.fizyresult;
	}

}
