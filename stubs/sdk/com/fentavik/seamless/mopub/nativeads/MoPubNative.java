// Stands in for the ad network's native-ad loader com.fentavik.seamless.mopub.nativeads.MoPubNative. A
// request answers on the main looper, never synchronously, with a NativeResponse titled with the ad unit id.
package com.fentavik.seamless.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {

	public interface MoPubNativeNetworkListener {
		void onNativeLoad(NativeResponse nativeResponse);

		void onNativeFail(NativeErrorCode errorCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String adUnitId;
	private final MoPubNativeNetworkListener listener;

	public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
		this.adUnitId = adUnitId;
		this.listener = listener;
	}

	public void makeRequest() {
		makeRequest(null);
	}

	/**
	 * The parameters are ignored and onNativeFail is never called; MoPub uses them for targeting
	 * and reports failures.
	 */
	public void makeRequest(RequestParameters requestParameters) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onNativeLoad(new NativeResponse(adUnitId));
			}
		});
	}
}
