// Stands in for the ad network's banner view com.fentavik.seamless.mopub.mobileads.MoPubView. A load
// answers on the main looper, never synchronously: with a non-empty ad unit id the (empty) banner
// loads, with an empty one it fails. There is no automatic refresh; a destroyed view answers nothing.
package com.fentavik.seamless.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private boolean destroyed;
	private BannerAdListener bannerAdListener;

	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	// The stand-in has no targeting and no automatic refresh, so these settings change nothing.
	public void setKeywords(String keywords) {
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.bannerAdListener = listener;
	}

	public void setAutorefreshEnabled(boolean enabled) {
	}

	public void loadAd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed || bannerAdListener == null) {
					return;
				}
				if (TextUtils.isEmpty(adUnitId)) {
					bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
				} else {
					// The view stays empty and the click, expand and collapse callbacks never
					// fire, unlike MoPub, which fills the view with the ad.
					bannerAdListener.onBannerLoaded(MoPubView.this);
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
		bannerAdListener = null;
	}
}
