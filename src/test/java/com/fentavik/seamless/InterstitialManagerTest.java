/*
 * Drives InterstitialManager for one entity along three paths. A loaded interstitial reports ready
 * and shows. Destroying the manager right after build keeps the listener from ever getting an
 * interstitial. A manager built with no listener still loads and, once destroyed, refuses to show.
 * The failure callback throws, so any reported failure fails the test.
 */
package com.fentavik.seamless;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;

import com.fentavik.seamless.listener.InterstitialManagerListener;
import com.fentavik.seamless.mopub.mobileads.MoPubInterstitial;
import com.fentavik.seamless.util.AdCategory;

public class InterstitialManagerTest extends SeamlessTestBase {

	private MoPubInterstitial loaded;
	private boolean ready;

	private InterstitialManager interstitial() {
		return new InterstitialManager.Builder(activity).entity("Home-fullpagelayer")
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
	}

	@Test
	public void readyInterstitialShows() {
		interstitial();
		waitFor(() -> loaded != null);

		assertTrue(ready);
		assertTrue(loaded.isReady());
		assertTrue(loaded.show());
		assertTrue(loaded.isShowing());
	}

	@Test
	public void destroyBeforeTheAdsArriveLoadsNothing() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// destroy runs straight after build, before the background work can finish.
		interstitial().destroy();
		// the manifest request was answered and its worker is done
		waitFor(() -> server.adRequests().size() == 1 && pool.getActiveCount() == 0);
		// Runs any result the finished worker posted back, so a load callback would already have
		// run if destroy had not stopped it.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(loaded);
	}

	@Test
	public void interstitialWithoutListenerLoadsAndIsDestroyed() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		InterstitialManager manager = new InterstitialManager.Builder(activity).entity("Home-fullpagelayer")
				.category(AdCategory.AdCategories.Uncategorised).build();
		// With no listener, the load can be seen only through the worker's interstitial field,
		// read directly. The wait also requires the interstitial to be ready, so the false from
		// show below comes from destroy and not from an unfinished load.
		waitFor(() -> manager.interWorker.mInterstitial != null && manager.interWorker.mInterstitial.isReady());

		manager.destroy();
		assertFalse(manager.interWorker.mInterstitial.show());
	}
}
