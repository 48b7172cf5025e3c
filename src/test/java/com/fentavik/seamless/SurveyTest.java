/*
 * Posts a JSON survey body through InstreamAdsManager.postOnSurvey. It checks that the stub server
 * received exactly that body, and that the callback reports status 1 with the server's reply text.
 */
package com.fentavik.seamless;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdsManager;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

public class SurveyTest extends SeamlessTestBase {

	private Object answer;
	/**
	 * -1 means no callback has come yet. waitFor polls until the callback overwrites it.
	 */
	private int status = -1;

	@Test
	public void surveyReachesTheServerAndItsAnswerComesBack() {
		String survey = "{\"question\":\"q1\",\"answer\":\"yes\"}";
		InstreamAdsManager.postOnSurvey(new OnJobDoneListener<Object>() {
			@Override
			public void onJobDone(int jobStatus, Object result) {
				status = jobStatus;
				answer = result;
			}
		}, activity, RequestBody.create(MediaType.parse("application/json"), survey));
		waitFor(() -> status != -1);

		assertEquals(List.of(survey), server.surveys());
		assertEquals(1, status);
		assertEquals("{\"received\":true}", answer);
	}
}
