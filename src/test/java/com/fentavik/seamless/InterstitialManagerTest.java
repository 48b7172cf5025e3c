package com.fentavik.seamless;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fentavik.seamless.listener.InterstitialManagerListener;
import com.fentavik.seamless.mopub.mobileads.MoPubInterstitial;
import com.fentavik.seamless.util.AdCategory;

public class InterstitialManagerTest extends SeamlessTestBase {

	private MoPubInterstitial loaded;
	private boolean ready;

	@Test
	public void readyInterstitialShows() {
		new InterstitialManager.Builder(activity).entity("Home-fullpagelayer")
				.category(AdCategory.AdCategories.Uncategorised)
				.listener(new InterstitialManagerListener() {
					@Override
					public void onInterstitialLoad(MoPubInterstitial interstitial, boolean isReady) {
						loaded = interstitial;
						ready = isReady;
					}

					@Override
					public void onInterstitialFailed(String message) {
						throw new AssertionError(message);
					}
				}).build();
		waitFor(() -> loaded != null);

		assertTrue(ready);
		assertTrue(loaded.isReady());
		assertTrue(loaded.show());
		assertTrue(loaded.isShowing());
	}
}
