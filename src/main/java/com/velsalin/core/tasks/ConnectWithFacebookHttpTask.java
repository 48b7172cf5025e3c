/*
 * Exchanges an access token for a user account on the server. On HTTP 200 the returned user object
 * initializes the session through FizyManager.initWithUserDictionary. A 404 maps to a code telling
 * the caller to register a new account. Any other status produces a FizyResult with the server or
 * fallback message and returns that status unchanged.
 */
package com.velsalin.core.tasks;

import android.app.Activity;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyResult;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class ConnectWithFacebookHttpTask extends HttpTask
{
	private Activity currentactivity;
	private FizyResult fizyresult;
	private String accessToken;
	
	public ConnectWithFacebookHttpTask(Activity currentact, String accessToken)
	{
		this.accessToken=accessToken;
		currentactivity=currentact;
	}
	
	@Override
	public HttpUriRequest createHttpUriRequest() 
	{
			// Puts the token into the template's placeholder. Concatenating with an empty string
			// turns a null token into the text null instead of throwing inside replace.
			String newapicall=FizyManager.FIZY_REQUEST_CONNECTWITHFACE.replace("[:ACCESSTOKEN]", ""+this.accessToken);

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
				JSONObject resultJsonObject = responseJsonObject.getJSONObject("user");
				FizyManager.initWithUserDictionary(resultJsonObject,1,null);
			
		} 
		else if(code==404)
		{
			code=FizyConst.FIZY_LOGIN_USER_WITH_FACEBOOK_REGISTER_NEW_ACCOUNT_CODE;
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
            
			fizyresult=new FizyResult();
			fizyresult.setResultCode(code);
            fizyresult.setResultMessage(message);
            
		}
		
		// fizyresult stays null on the 200 and 404 paths.
		return code;
	}
	
	public FizyResult getFizyResult()
	{
		return this.fizyresult;
	}

}
