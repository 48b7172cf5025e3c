/*
 * A scrollbar-free FrameLayout that tells its BannerManagerListener when an ad has loaded or
 * failed.
 */
package com.fentavik.seamless.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fentavik.seamless.listener.BannerManagerListener;

/**
 * A SeamlessMMAView displays mobile advertisements and reports load and
 * failure to its BannerManagerListener.
 */

public class SeamlessMMAView extends FrameLayout {

	private BannerManagerListener mListener;

	/**
	 * Keeps the context given to the constructor.
	 */
	Context context;

	public SeamlessMMAView(Context context) {
		this(context, null);
	}

	public SeamlessMMAView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	/**
	 * With no listener, a load is printed to standard output.
	 */
	public void adLoaded() {	    
		if (mListener != null) {
			mListener.onBannerLoad(this);
		} else{
			System.out.println("SeamlessMMAView.adLoaded");
		}
	}

	public void adFailed() {
		// With no listener, a failure is dropped silently; otherwise the listener gets this view
		// and a fixed message string.
		if (mListener != null) {
			mListener.onBannerFailed(this, "Bozuldu...");
		}
	}

	public BannerManagerListener getBannerManagerListener() {
		return mListener;
	}

	public void setBannerManagerListener(BannerManagerListener listener) {
		mListener = listener;
	}

}
