/*
 * Builds banners through BannerManager.Builder for named entities and records into two fields what
 * the listener reports. One test checks that a served banner arrives as a frame holding one ad
 * view. The other checks that an entity with no ad loads nothing and reports no failure. The stub
 * server and waitFor come from the base class.
 */
package com.fentavik.seamless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;

import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.mopub.mobileads.MoPubView;
import com.fentavik.seamless.util.AdCategory;

public class BannerManagerTest extends SeamlessTestBase {

	private FrameLayout loaded;
	private String failed;

	private BannerManager banner(String entity) {
		return new BannerManager.Builder(activity).entity(entity)
				.category(AdCategory.AdCategories.Uncategorised)
				.listener(new BannerManagerListener() {
					@Override
					public void onBannerLoad(FrameLayout bannerView) {
						loaded = bannerView;
					}

					@Override
					public void onBannerFailed(FrameLayout bannerView, String message) {
						failed = message;
					}
				}).build();
	}

	@Test
	public void bannerArrivesInItsView() {
		banner("Home Banner");
		waitFor(() -> loaded != null);

		assertEquals(1, loaded.getChildCount());
		assertTrue(loaded.getChildAt(0) instanceof MoPubView);
		assertNull(failed);
	}

	@Test
	public void noAdInTheManifestGivesNoBanner() {
		// The count of finished background tasks is taken before building, so the wait below ends
		// once the manifest request has run. Idling the main looper then runs any result posted
		// back, and only after that does the absence of both callbacks mean something.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long done = requests.getCompletedTaskCount();
		banner("No Ads Banner");
		waitFor(() -> requests.getCompletedTaskCount() > done);
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(loaded);
		assertNull(failed);
	}
}
