/*
 * Builds ad-server request URLs, sends them through the inherited asynchronous fetch, and turns
 * the JSON replies into models that are handed to the caller's listener. There are three requests:
 * an instream ad list, a single video player source, and a survey post. The ad list and the player
 * source are kept in instance fields, so a later call on the same instance can reuse the earlier
 * result instead of fetching again. Each ad URL carries an app token read from the shared
 * configuration, along with the caller's token.
 */
package com.fentavik.seamless.instream.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fentavik.seamless.SeamlessConfig;
import com.fentavik.seamless.instream.backbone.BaseNetworkUtility;
import com.fentavik.seamless.instream.backbone.JSONUtilities;
import com.fentavik.seamless.instream.backbone.OnJobDoneAsyncListener;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.model.Device;
import com.fentavik.seamless.model.PlayerSource;
import com.fentavik.seamless.util.DeviceUtilities;
import com.squareup.okhttp.RequestBody;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstreamAdUtils extends BaseNetworkUtility {

	private static final String KEY_SOURCE = "source";
	private static final String KEY_LIVERAIL_TARGET = "targeting";
	private static final String KEY_DATA = "data";
	private static final String KEY_ADS = "ads";
	private static final String KEY_TARGET = "target";

	private static final String KEY_APP_TOKEN = "app_token";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_CATEGORY = "category";

	/**
	 * A JVM system property can override each base URL; when the property is unset, the default
	 * shown is used.
	 */
	private static final String BASE_URL_LIVERAIL = System.getProperty("seamless.video.url", "https://video.ads.example/manifest");

	private static final String BASE_URL_NEWUI = System.getProperty("seamless.ads.url", "https://beta.ads.example/manifest");
	private static final String BASE_URL_COLLECT = System.getProperty("seamless.collect.url", "https://intelligence.ads.example");
	/**
	 * These hold the last parsed ad list and player source. They act as caches for this instance
	 * only, so a fresh instance starts with both null.
	 */
	private List<InstreamAdModel> dataSet = null;
	private PlayerSource data = null;

	public static InstreamAdUtils newInstance() {
		return new InstreamAdUtils();
	}

	/**
	 * Application server'ından reklam verilerini getiren thread'i çalıştırır
	 * 
	 * @param asyncGetter
	 *            thread tamamlandığında çalıştırılacak process
	 * @param token
	 *            istekte gönderilecek token
	 * @param category
	 *            veri çekilecek kategori
	 * @param ignoreCache
	 *            false ise daha önceden çekilmiş bir veri varsa tekrar
	 *            çekilmez.
	 * @param context
	 *            Activity context
	 * @param type
	 *            istek tipi (feed, banner, interstitial)
	 */
	public void fetchInstreamAdsAsynch(
			final OnJobDoneListener<List<InstreamAdModel>> asyncGetter,
			String token, String category, boolean ignoreCache,
			Context context, String type) {
		// With a null listener nothing is fetched or returned.
		if (asyncGetter != null) {
			// The cached list is reused only when caching is allowed and the list holds at least
			// one ad, and then status 1 is reported. An empty or null list triggers a new request.
			if (!ignoreCache && dataSet != null && dataSet.size() != 0) {
				asyncGetter.completeJob(1,
						dataSet);
			} else {
				Device device = DeviceUtilities.getCurrentDevice();
				fetchDataAsynch(
						generateRequestUrl(token, category, type),
						null,
						null,
						new OnJobDoneAsyncListener<Object>() {

							@Override
							public void onJobDone(int success, Object object) {
								InstreamAdUtils utility = InstreamAdUtils.this;
								if (utility != null) {
									// The reply is parsed and stored before the listener runs, so
									// later calls on this instance see the new list. The status
									// from the fetch is passed through unchanged.
									dataSet = InstreamAdUtils.this
											.harvestAdModelList((String) object);
									asyncGetter.completeJob(success, dataSet);
								}
							}
						}, context, device);
			}
		}
	}

	public void fetchLiveRailAdsAsynch(
			final OnJobDoneListener<PlayerSource> asynchGetter, String token,
			Context context) {
		// This fetches only while no player source is stored. Once one is cached, the method
		// returns without calling the listener.
		if (asynchGetter != null && data == null) {
			Device device = DeviceUtilities.getCurrentDevice();
			fetchDataAsynch(generateRequestURLLiveRail(token), null, null,
					new OnJobDoneListener<Object>() {

						@Override
						public void onJobDone(int success, Object object) {
							InstreamAdUtils utility = InstreamAdUtils.this;
							if (utility != null) {
								data = InstreamAdUtils.this
										.harvestPlayerSource((String) object);
								asynchGetter.completeJob(success, data);
							}
						}
					}, context, device);
		}
	}

	public void postSurveyData(final OnJobDoneListener<Object> asyncGetter,
			Context context, RequestBody postBody) {
		if (asyncGetter != null) {
			Device device = DeviceUtilities.getCurrentDevice();
			// Posts the given body to the collection URL. The raw reply object goes to the
			// listener without being parsed.
			fetchDataAsynch(generateSurveyUrl(), null, postBody,
					new OnJobDoneListener<Object>() {

						@Override
						public void onJobDone(int success, Object object) {
							InstreamAdUtils utility = InstreamAdUtils.this;
							if (utility != null) {
								asyncGetter.completeJob(success, object);
							}
						}
					}, context, device);
		}
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

	@Override
	protected String getLogTag() {
		return "Instream ad utilities";
	}

	/**
	 * serverdan gelen json değerlerini PlayerSource modeline dönüştürür
	 * 
	 * @param jsonString
	 *            sunucu yanıtı
	 * @return PlayerSource modeli
	 */
	private PlayerSource harvestPlayerSource(String jsonString) {
		// Reads the reply's data object, then its source object and its targeting array. Both are
		// given to PlayerSource.fromJson together.
		JSONObject jsonObject = JSONUtilities.parseObject(jsonString, null);
		jsonObject = JSONUtilities.getObjectObject(
				jsonObject, KEY_DATA, null);
		JSONObject adJsonObject = JSONUtilities
				.getObjectObject(jsonObject, KEY_SOURCE, null);
		JSONArray targetJsonArray = JSONUtilities.getObjectArray(
				jsonObject, KEY_LIVERAIL_TARGET, null);

		return PlayerSource.fromJson(adJsonObject,
				targetJsonArray);
	}

	/**
	 * serverdan gelen json değerlerini InstreamAdModel listesine dönüştürür
	 * 
	 * @param response
	 *            sunucu yanıtı
	 * @return InstreamAdModel listesi
	 */
	private List<InstreamAdModel> harvestAdModelList(String response) {
		// Reads the ads and target arrays under the reply's data object.
		// InstreamAdModel.fromJsonArray combines the two into the returned list.
		JSONObject responseJSON = JSONUtilities.parseObject(response, null);
		responseJSON = JSONUtilities.getObjectObject(
				responseJSON, KEY_DATA, null);
		JSONArray adJsonArray = JSONUtilities.getObjectArray(
				responseJSON, KEY_ADS, null);
		JSONArray targetJsonArray = JSONUtilities.getObjectArray(
				responseJSON, KEY_TARGET, null);

		return InstreamAdModel.fromJsonArray(
				adJsonArray, targetJsonArray);
	}

	private static String generateRequestURLLiveRail(String token) {
		String appToken = SeamlessConfig.sharedInstance().getAppTokenVideo();
		// A missing video app token is only logged. The URL is still built with that value.
		if (appToken == null || TextUtils.isEmpty(appToken)) {
			Log.e("Seamless", "App token cannot be null or empty");
		}
		// The query is built in this order: position=ante, app_token, token. Uri.Builder
		// percent-encodes each value.
		return Uri.parse(BASE_URL_LIVERAIL).buildUpon()
				.appendQueryParameter("position", "ante")
				.appendQueryParameter(KEY_APP_TOKEN, appToken)
				.appendQueryParameter(KEY_TOKEN, token).build().toString();
	}

	private static String generateSurveyUrl() {
		// No query parameters are added here; all data travels in the POST body.
		return Uri.parse(BASE_URL_COLLECT).buildUpon().build().toString();
	}

	private static String generateRequestUrl(String tokenValue,
			String category, String type) {
		// Maps the caller's request type to the server's name. "feed" becomes TableView, "banner"
		// becomes MMA, "interstitial" becomes Interstitial, and anything else, including null, is
		// sent as Unknown. For example, type "banner" with category "news" gives
		// category=news&type=MMA at the end of the query.
		String newType = "Unknown";
		if ("feed".equals(type)) {
			newType = "TableView";
		} else if ("banner".equals(type)) {
			newType = "MMA";
		} else if ("interstitial".equals(type)) {
			newType = "Interstitial";
		}
		String appTokenValue = SeamlessConfig.sharedInstance().getAppToken();
		// As with the video URL, a missing app token is only logged, and the request is still
		// built.
		if (appTokenValue == null || TextUtils.isEmpty(appTokenValue)) {
			Log.e("Seamless", "App token cannot be null or empty");
		}

		return Uri.parse(BASE_URL_NEWUI).buildUpon()
				.appendQueryParameter(KEY_APP_TOKEN, appTokenValue)
				.appendQueryParameter(KEY_TOKEN, tokenValue)
				.appendQueryParameter(KEY_CATEGORY, category)
				.appendQueryParameter("type", newType).build().toString();
	}
}
