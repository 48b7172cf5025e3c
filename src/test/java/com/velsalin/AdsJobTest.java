/*
 * Checks that a free account gets a banner on every main screen it visits plus exactly one
 * first-run interstitial, and that an account whose package has no ads gets neither. The first
 * test follows the launch chain by building each activity from the intent the previous one
 * started, then drives search, the drawer and list rows. After each step it calls banner with the
 * last ad view it saw, so every wait needs a new screen's banner. At the end it reads the ad
 * requests the stub server recorded and checks their token set and the interstitial count.
 */
package com.velsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.fentavik.seamless.mopub.mobileads.MoPubInterstitial;
import com.velsalin.android.main.R;
import com.velsalin.ui.MainActivity;
import com.velsalin.ui.SplashActivity;
import com.velsalin.ui.TerminationActivity;
import com.velsalin.ui.fragments.HomeFragment;

/** Job 21: banners on the app's screens and the first-run interstitial, for free accounts only. */
public class AdsJobTest extends ServerTestBase {

	@Test
	public void freeAccountSeesBannersAndFirstRunInterstitial() throws Exception {
		signIn("demo", "secret1");
		Robolectric.buildActivity(SplashActivity.class).setup();
		// nextStarted blocks until the splash has started its next activity, so the termination
		// screen is built from the intent the splash really sent, and the main screen from the
		// termination screen's intent.
		Robolectric.buildActivity(TerminationActivity.class, nextStarted()).setup();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
		View ad = banner(main, null);
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
		// Reaches through three private fields by reflection, so renaming any of them breaks this
		// line when it runs, not when it compiles.
		assertTrue(((MoPubInterstitial) field(field(field(home, "interstitialManager"), "interWorker"), "mInterstitial")).isShowing());

		EditText search = (EditText) main.findViewById(R.id.searchEditText);
		search.setText("open");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Passing the home banner makes banner wait for the search results screen's own ad view;
		// with null, the home banner would end the wait at once.
		ad = banner(main, ad);
		ListView drawer = (ListView) main.findViewById(R.id.drawerMenuListView);
		// As MainScreenJobsTest shows, drawer positions 1, 2, 3 and 0 open the playlists, radios,
		// moods and home tabs.
		drawer.performItemClick(null, 1, 1);
		ad = banner(main, ad);
		tapRow(main, R.id.listviewresult, 1);
		ad = banner(main, ad);
		drawer.performItemClick(null, 2, 2);
		ad = banner(main, ad);
		tapRow(main, R.id.listviewresult, 1);
		ad = banner(main, ad);
		drawer.performItemClick(null, 3, 3);
		ad = banner(main, ad);
		drawer.performItemClick(null, 0, 0);
		banner(main, ad);

		// The TreeSet drops tokens repeated by revisited screens and sorts the rest, so the
		// comparison below does not depend on request order.
		TreeSet<String> entities = new TreeSet<>();
		int interstitials = 0;
		for (Map<String, String> request : server.adRequests()) {
			assertEquals("YOUR_SEAMLESS_APP_TOKEN", request.get("app_token"));
			entities.add(request.get("token"));
			// Only interstitial requests are counted; the number of banner requests is not
			// checked.
			interstitials += "Interstitial".equals(request.get("type")) ? 1 : 0;
		}
		assertEquals("[Home Banner, Home-fullpagelayer, Moods Banner, Player Cover Banner, Playlist Tracks Banner, "
				+ "Playlists Banner, Radios Banner, Search Results Banner]", entities.toString());
		assertEquals(1, interstitials);
	}

	@Test
	public void packageWithoutAdsShowsNone() {
		// The package is set before signIn, so the main screen opens with that package.
		server.makePremium("demo", "2099-12-31 23:59:59", false);
		signIn("demo", "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits until the home grid has items and the AsyncTask pool is idle, so any ad loading
		// would have had its chance before the absence is asserted.
		waitFor(() -> ((AbsListView) main.findViewById(R.id.gridView)).getCount() > 0 && pool.getActiveCount() == 0);

		assertEquals(0, ((ViewGroup) main.findViewById(R.id.adView)).getChildCount());
		assertTrue(server.adRequests().isEmpty());
	}

	/** Waits until the current screen's ad view (another than the previous screen's) holds a banner. */
	private static View banner(MainActivity main, View previous) {
		// A one-element array lets the lambda hand back the view it found, because a lambda can
		// only capture effectively final locals.
		View[] ad = new View[1];
		// The view must differ by identity from the previous screen's view, must be shown rather
		// than only present in the tree, and must hold a child, meaning a banner has been put into
		// it.
		waitFor(() -> (ad[0] = main.findViewById(R.id.adView)) != previous && ad[0] != null && ad[0].isShown()
				&& ((ViewGroup) ad[0]).getChildCount() > 0);
		return ad[0];
	}

	private static void tapRow(MainActivity main, int listId, int position) {
		// Rows arrive asynchronously, so this waits until the list exists and has more than
		// position rows before clicking with no row view.
		waitFor(() -> main.findViewById(listId) != null && ((AbsListView) main.findViewById(listId)).getCount() > position);
		((AbsListView) main.findViewById(listId)).performItemClick(null, position, position);
	}

	private static Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			// Each poll advances the main looper by 50 ms of simulated time so the previous
			// screen's posted and delayed work runs; without this, no next activity would ever be
			// started.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// getNextStartedActivity removes the intent it returns, so a later call only sees
			// activities started after it.
			return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		});
		return next[0];
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the object's own runtime class, so a field declared in a
		// superclass throws NoSuchFieldException here.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
