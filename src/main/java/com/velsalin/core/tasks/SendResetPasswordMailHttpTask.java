/*
 * Asks the server to send password reset instructions through a form POST to "/v1/me/recover". The
 * single input decides the form field: text containing "@" is sent as "email", and anything else
 * as "username". Every response yields a FizyResult, with a localized confirmation on 200 and the
 * server's "message" otherwise. The HTTP status is returned unchanged.
 */
package com.velsalin.core.tasks;

import android.app.Activity;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyResult;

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

public class SendResetPasswordMailHttpTask extends HttpTask{
	
	private FizyResult fizyresult;
	private Activity currentactivity;
	private String username;
	
	public SendResetPasswordMailHttpTask(Activity act,String username){
		this.currentactivity = act;
		this.username = username;
	}
	
	@Override
	public HttpUriRequest createHttpUriRequest() {
		HttpPost httpPost = new HttpPost(buildFizyApiUrl("/v1/me/recover"));
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Any text containing "@" anywhere, even "a@b", goes as email; "abc" goes as username.
			if(this.username.contains("@")){
				nameValuePairs.add(new BasicNameValuePair("email",this.username));				
			}
			else{
				nameValuePairs.add(new BasicNameValuePair("username", this.username));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			httpPost.setEntity(entity);			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpPost;
	}

	@Override
	public int processResponseBody(InputStream responseBodyInputStream,int statusCode) throws Exception {
		String msg;
		JSONObject responseJsonObject = parseJsonFromInputStream(responseBodyInputStream);	
		if(statusCode == 200){
			
			// The success text comes from the app's string resources, not from the response.
			msg = this.currentactivity.getString(R.string.wesentyouemailwithresetinstructions);
						
			fizyresult = new FizyResult();
			fizyresult.setResultCode(statusCode);
			fizyresult.setResultMessage(msg);
		}
		else{
				
			// There is no fallback here: a body without a "message" key makes getString throw a
			// JSONException out of this method.
			msg = responseJsonObject.getString("message");
						
			fizyresult = new FizyResult();
			fizyresult.setResultCode(statusCode);
			fizyresult.setResultMessage(msg);
		}

		return statusCode;
	}
	
	public FizyResult getFizyResult(){
		return fizyresult;
	}
}
