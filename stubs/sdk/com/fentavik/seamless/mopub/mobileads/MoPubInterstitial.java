// Stands in for the ad network's interstitial com.fentavik.seamless.mopub.mobileads.MoPubInterstitial.
// A load answers on the main looper, never synchronously: with a non-empty ad unit id it is ready, with
// an empty one it fails. show() opens nothing; it only records that the ad was shown.
package com.fentavik.seamless.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MoPubInterstitial {

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String adUnitId;
	private InterstitialAdListener interstitialAdListener;
	private boolean ready;
	private boolean showing;
	private boolean destroyed;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	// The stand-in has no targeting, so keywords change nothing.
	public void setKeywords(String keywords) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.interstitialAdListener = listener;
	}

	public void load() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed || interstitialAdListener == null) {
					return;
				}
				if (TextUtils.isEmpty(adUnitId)) {
					interstitialAdListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
				} else {
					ready = true;
					interstitialAdListener.onInterstitialLoaded(MoPubInterstitial.this);
				}
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public boolean show() {
		if (!ready || destroyed) {
			return false;
		}
		// The listener is never told: onInterstitialShown, onInterstitialClicked and
		// onInterstitialDismissed are never called here, while MoPub reports showing and dismissal
		// to it.
		showing = true;
		return true;
	}

	public boolean isShowing() {
		return showing;
	}

	public void destroy() {
		destroyed = true;
		ready = false;
		showing = false;
		interstitialAdListener = null;
	}
}
