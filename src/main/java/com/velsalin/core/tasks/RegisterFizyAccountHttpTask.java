/*
 * Registers a new account with a form-encoded POST to "/v1/users" that carries username, password
 * and email, plus a facebook_id field when FizyManager.FACEBOOK_ID is not the empty string. The
 * response is parsed as JSON. A FizyResult is built only when the status differs from
 * FizyConst.FIZY_REGISTER_USER_SUCCESS_CODE, so getFizyResult returns null after a successful
 * registration. The status code is passed back unchanged for the caller to compare.
 */
package com.velsalin.core.tasks;

import android.app.Activity;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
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

public class RegisterFizyAccountHttpTask extends HttpTask {

	private FizyResult fizyresult;
	private Activity currentactivity;
	private String username;
	private String password;
	private String retypedpassword;
	private String email;
	
	public RegisterFizyAccountHttpTask(Activity currentact,String username,String password,String retypedpassword,String email){
		this.username = username;
		this.password = password;
		this.retypedpassword = retypedpassword;
		this.email = email;
		this.currentactivity = currentact;
	}
	
	@Override
	public HttpUriRequest createHttpUriRequest() {		
		HttpPost httpPost = new HttpPost(buildFizyApiUrl("/v1/users"));
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The facebook_id pair is included only when FACEBOOK_ID is not the empty string.
			if(!"".equals(FizyManager.FACEBOOK_ID))
				nameValuePairs.add(new BasicNameValuePair("facebook_id", FizyManager.FACEBOOK_ID));
			nameValuePairs.add(new BasicNameValuePair("username", this.username));
			nameValuePairs.add(new BasicNameValuePair("password", this.password));
			nameValuePairs.add(new BasicNameValuePair("email", this.email));
			// The form body is encoded as UTF-8. If the charset were rejected, the exception would
			// only be printed and the POST would go out without an entity.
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
		// Any status other than the success constant counts as a failure, including other 2xx
		// codes.
		if(statusCode != FizyConst.FIZY_REGISTER_USER_SUCCESS_CODE){
			if(responseJsonObject.has("message")){
				msg = responseJsonObject.getString("message");
			}
			else
			{
				// Fallback error text when the body carries no "message".
				msg = currentactivity.getString(R.string.error);
			}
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
