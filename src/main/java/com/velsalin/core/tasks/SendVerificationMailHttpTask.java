/*
 * Requests a verification mail for the current user with a GET whose path is
 * FizyManager.FIZY_REQUEST_SENDVERIFICATIONMAIL, with the Uri-encoded user email placed at
 * [:EMAIL]. A 200 status becomes FizyConst.FIZY_VERIFICATION_MAIL_SENT_SUCCESS_CODE with a
 * localized message. Any other status becomes the failure code with the server's message. Both
 * paths store a FizyResult holding the mapped code, not the HTTP status.
 */
package com.velsalin.core.tasks;

import android.app.Activity;
import android.net.Uri;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyResult;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class SendVerificationMailHttpTask extends HttpTask{

	
	private FizyResult fizyresult;
	private Activity currentactivity;
	
	public SendVerificationMailHttpTask(Activity act){
		this.currentactivity = act;
	}

	@Override
	public HttpUriRequest createHttpUriRequest() {
		String newapicall="";
		// Appending "" turns a null email into the text "null" instead of throwing.
		newapicall = FizyManager.FIZY_REQUEST_SENDVERIFICATIONMAIL.replace("[:EMAIL]",Uri.encode(FizyManager.fizyUser.getUserEmail()+""));
		HttpGet httpGet = new HttpGet(buildFizyApiUrl(newapicall));
		return httpGet;
	}

	@Override
	public int processResponseBody(InputStream responseBodyInputStream,int statusCode) throws Exception {
		String msg;
		JSONObject responseJsonObject = parseJsonFromInputStream(responseBodyInputStream);	
		if(statusCode == 200){
			statusCode = FizyConst.FIZY_VERIFICATION_MAIL_SENT_SUCCESS_CODE;
			msg = this.currentactivity.getString(R.string.emailsent);
						
			fizyresult = new FizyResult();
			fizyresult.setResultCode(statusCode);
			fizyresult.setResultMessage(msg);
		}
		else{
			statusCode = FizyConst.FIZY_VERIFICATION_MAIL_SENT_FAILED_CODE;	
			// There is no fallback here: a body without a "message" key makes getString throw out
			// of this method.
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
