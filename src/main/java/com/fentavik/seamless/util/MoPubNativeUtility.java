/*
 * Caches one native ad response per ad model identifier and hands it to callers through
 * OnJobDoneListener callbacks. shareInstance returns the instance for an identifier.
 * fetchNativeResponseAsych answers at once from the cached response, or it queues the listener and
 * starts one MoPubNative request when none is running. The network listener resets the status to
 * idle, stores or clears the response, then completes every queued listener: status 1 and the
 * response on success, 0 and null on failure.
 */
package com.fentavik.seamless.util;

import android.content.Context;
import android.util.Log;

import com.fentavik.seamless.instream.backbone.BaseNetworkUtility;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.model.Target;
import com.fentavik.seamless.mopub.nativeads.MoPubNative;
import com.fentavik.seamless.mopub.nativeads.NativeErrorCode;
import com.fentavik.seamless.mopub.nativeads.NativeResponse;
import com.fentavik.seamless.mopub.nativeads.RequestParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoPubNativeUtility extends BaseNetworkUtility {
	
	
	/**
	 * Static, so instances are shared by every caller in the process, keyed by
	 * InstreamAdModel.getIdentifier().
	 */
	private static HashMap<String, MoPubNativeUtility> sharedInstanceMap = 
		new HashMap<String, MoPubNativeUtility>();

	/**
	 * BUSY while a request is in flight, so concurrent fetches queue up instead of starting a
	 * second request.
	 */
	private int requestStatus = Status.IDLE;
	private final List<OnJobDoneListener<Object>> asynchGetterStack = 
		new ArrayList<OnJobDoneListener<Object>>();

	private InstreamAdModel adModel = null;
	private NativeResponse nativeResponse = null;
	
	public static MoPubNativeUtility shareInstance(InstreamAdModel adModel) {
		if (adModel == null)
			throw new NullPointerException("adModel == null");
		// The model is stored only when the instance is first created, so a later call with
		// another model of the same identifier gets the instance that holds the first model.
		String key = adModel.getIdentifier();
		MoPubNativeUtility returnObj = sharedInstanceMap.get(key);
		if (returnObj == null) {
			returnObj = new MoPubNativeUtility();
			returnObj.setAdModel(adModel);
			sharedInstanceMap.put(key, returnObj);
		}
		return returnObj;
	}
	

	/**
	 * Hands the cached response to the asynchGetter if there is one; otherwise
	 * queues the asynchGetter and starts the fetch asynchronously if none is running.
	 * Callee will get its response in the asynchGetter block.  
	 * 
	 * @param context		context used for the request
	 * @param asynchGetter	receiver of the response, may be null
	 */
	public void fetchNativeResponseAsych(Context context, OnJobDoneListener<Object> asynchGetter) {
		synchronized (this) {
			// A response that has loaded once is reused by every later call; only a failed request
			// clears it.
			if (this.nativeResponse != null) {
				if (asynchGetter != null) {
					asynchGetter.completeJob(1, nativeResponse);
					Log.i("Foo", "Using cached response");
				} else {
					Log.i("Foo", "There exist a cached response but no audience");
				}
			} else {
				switch (getRequestStatus()) {
					case Status.BUSY:
						addAsynchGetter(asynchGetter);
						break;
					// IDLE case: status becomes BUSY before the request starts, so a call arriving
					// before the callback queues instead of requesting again. A null listener
					// still triggers the request, and the result then only fills the cache.
					default:
						// start loading
						setStatus(Status.BUSY);
						addAsynchGetter(asynchGetter);
						requestMoPubNative(context, this.adModel);
						break;
				}
			} 
		}
	}
	
	private void addAsynchGetter(OnJobDoneListener<Object> asynchGetter) {
		synchronized (this) { 
			if (asynchGetter != null) {
				asynchGetterStack.add(asynchGetter);
			}
		}
	}
	
	private synchronized void drainAsynchGetterStack(int jobStatus, Object data) {
		// Removes from the end, so listeners are served last in, first out: with A then B queued,
		// B completes before A.
		while (asynchGetterStack.size() > 0) {
			Log.i("Foo", "Using fresh response");
			OnJobDoneListener<Object> asynchGetter = asynchGetterStack.remove(asynchGetterStack.size() - 1);
			asynchGetter.completeJob(jobStatus, data);
		}
	}

	private int getRequestStatus() {
		return requestStatus;
	}

	private void setStatus(int status) {
		this.requestStatus = status;
	}
	
	static class Status {
		public static final int IDLE = 0; 
		public static final int BUSY = 1; 
	}

	

	public InstreamAdModel getAdModel() {
		return adModel;
	}

	public void setAdModel(InstreamAdModel adModel) {
		this.adModel = adModel;
	}


	@Override
	protected boolean isLogEnabled() {
		return false;
	}


	@Override
	protected String getLogTag() {
		return null;
	}
	
	
	private void requestMoPubNative(final Context context, final InstreamAdModel adModel) {
		MoPubNative.MoPubNativeNetworkListener nativeListener = 
				new MoPubNative.MoPubNativeNetworkListener() {
			
			@Override
			public void onNativeLoad(NativeResponse response) {
				MoPubNativeUtility utility = MoPubNativeUtility.this; 
				if (utility != null) {
					// Status returns to IDLE before listeners run, so a listener that fetches
					// again gets the cache on success, or starts a fresh request on failure.
					utility.setStatus(Status.IDLE);
					utility.nativeResponse = response;
					utility.drainAsynchGetterStack(1, response);
				}
			}
			
			@Override
			public void onNativeFail(NativeErrorCode errorCode) {
				MoPubNativeUtility utility = MoPubNativeUtility.this;
				if (utility != null) {
					utility.setStatus(Status.IDLE);
					utility.nativeResponse = null;
					utility.drainAsynchGetterStack(0, null);
				}
			}

		};
		
		MoPubNative moPubNative = new MoPubNative(context, adModel.getAdUnitId(), 
				nativeListener);

		RequestParameters requestParams = null;
		// Keywords from every target are concatenated; with no target list or an empty result the
		// request goes out without parameters.
		if (adModel.getTargetList() != null) {
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < adModel.getTargetList().size(); i++) {
				Target targetModel = adModel.getTargetList().get(i);
				stringBuilder.append(
						InstreamAdModel.getTargetKeywords(context, targetModel, 
								DeviceUtilities.getCurrentDevice())); 
			}
			if (stringBuilder.length() > 0) {
				// drop the trailing separator
				stringBuilder.setLength(stringBuilder.length() - 1);
				requestParams = new RequestParameters.Builder().
						keywords(stringBuilder.toString()).build();
			}
		}
		if (requestParams != null) {
			moPubNative.makeRequest(requestParams);
		} else {
			moPubNative.makeRequest();
		}
	}
	

}
