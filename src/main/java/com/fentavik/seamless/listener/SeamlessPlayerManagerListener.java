/*
 * Callback pair for video ads from the LiveRail library: success passes the AdView with a map of
 * request parameters, failure only a message.
 */
package com.fentavik.seamless.listener;

import com.liverail.library.AdView;

import java.util.Map;

/**
 * Receives the video ad view with its request parameters, or the reason it could not be prepared.
 */
public interface SeamlessPlayerManagerListener {

	void onAdPrepared(AdView adView, Map<String, Object> parameters);

	void onAdFailed(String message);
}
