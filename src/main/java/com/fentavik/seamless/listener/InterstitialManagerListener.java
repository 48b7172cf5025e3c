/*
 * A successful load passes the MoPub interstitial with its isReady flag; a failure passes only a
 * message and no interstitial.
 */
package com.fentavik.seamless.listener;

import com.fentavik.seamless.mopub.mobileads.MoPubInterstitial;

/**
 * Receives the outcome of an InterstitialManager request on the UI thread.
 */
public interface InterstitialManagerListener {

	void onInterstitialLoad(MoPubInterstitial interstitial, boolean isReady);

	void onInterstitialFailed(String message);
}
