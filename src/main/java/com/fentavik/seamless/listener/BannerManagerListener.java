/*
 * Both methods pass the same kind of container view, so a caller can add it to or remove it from
 * its layout in either case.
 */
package com.fentavik.seamless.listener;

import android.widget.FrameLayout;

/**
 * Receives the outcome of a BannerManager request. Both calls arrive on the UI thread with the
 * banner's container view.
 */
public interface BannerManagerListener {

	void onBannerLoad(FrameLayout bannerView);

	void onBannerFailed(FrameLayout bannerView, String message);
}
