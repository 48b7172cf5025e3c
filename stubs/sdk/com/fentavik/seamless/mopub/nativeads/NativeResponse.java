// Stands in for the ad network's native ad com.fentavik.seamless.mopub.nativeads.NativeResponse. Its
// title is the ad unit id it was requested for; the texts are empty and there are no images, extras or
// click-through link.
package com.fentavik.seamless.mopub.nativeads;

import android.view.View;

public class NativeResponse {

	private final String title;

	NativeResponse(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return "";
	}

	public String getCallToAction() {
		return "";
	}

	public String getIconImageUrl() {
		return null;
	}

	public String getMainImageUrl() {
		return null;
	}

	public Object getExtra(String key) {
		return null;
	}

	/**
	 * Does nothing, where MoPub records the click and opens the ad's destination.
	 */
	public void handleClick(View view) {
	}

	public void destroy() {
	}
}
