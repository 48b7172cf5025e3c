/*
 * Runs the signed-in main screen end to end against the stub server: drawer tabs with their own
 * back stacks, logout, fetching the user again after the app was in the background, the listen log
 * timer's end, home radios and search paging, settings preferences, the track deep link and the
 * crash report prompt. Every test signs in first and resets two static flags. Main screens are
 * built through main, which sets up the activity and then calls waitFor once. Helpers find the
 * fragment in the content frame, send raw taps, and check that the player opened with a given
 * queue.
 */
package com.velsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyArtistRadio;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyPlayList;
import com.velsalin.core.FizyPlayerService;
import com.velsalin.core.FizySong;
import com.velsalin.ui.MainActivity;
import com.velsalin.ui.WelcomeFizyActivity;
import com.velsalin.ui.fragments.HomeFragment;
import com.velsalin.ui.fragments.MoodsFragment;
import com.velsalin.ui.fragments.PlayerFragment;
import com.velsalin.ui.fragments.PlaylistDetailFragment;
import com.velsalin.ui.fragments.PlaylistsFragment;
import com.velsalin.ui.fragments.RadiosFragment;
import com.velsalin.ui.fragments.SearchResultsFragment;
import com.velsalin.ui.fragments.SettingsFragment;

/** Jobs 8, 9, 16, 19 and 20: the main screen, home and search, settings, the track link, the crash report. */
public class MainScreenJobsTest extends ServerTestBase {

	@Before
	public void signedIn() {
		// These fields are static, so they are reset here; otherwise a value set by an earlier
		// test would carry over into this one.
		FizyConst.playeractivated = false;
		MainActivity.isAppWentToBg = false;
		assertEquals(200, signIn("demo", "secret1"));
	}

	private static ActivityController<MainActivity> main(Intent intent) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// The condition is true at once, so this call adds only whatever waitFor does before its
		// first check.
		waitFor(() -> true);
		return controller;
	}

	private static Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout);
	}

	@Test
	public void drawerOpensEachTabBackPopsTheTabAndLogoutReturnsToWelcome() {
		MainActivity activity = main(null).get();
		assertEquals(HomeFragment.class, shown(activity).getClass());
		ListView drawer = (ListView) activity.findViewById(R.id.drawerMenuListView);
		assertEquals(5, drawer.getCount());
		assertEquals(activity.getString(R.string.settings), drawer.getItemAtPosition(4));
		Class<?>[] tabs = { PlaylistsFragment.class, RadiosFragment.class, MoodsFragment.class, SettingsFragment.class, HomeFragment.class };
		for (int i = 0; i < 5; i++) {
			// (i + 1) % 5 visits positions 1, 2, 3, 4 and then 0, so the loop ends back on home,
			// and tabs is ordered to match.
			openTab(drawer, (i + 1) % 5);
			assertEquals(tabs[i], shown(activity).getClass());
		}
		openTab(drawer, 1);
		ListView playlists = (ListView) activity.findViewById(R.id.listviewresult);
		playlists.performItemClick(null, 1, 0);
		waitFor(() -> true);
		assertEquals(PlaylistDetailFragment.class, shown(activity).getClass());
		// Going to home and back to the playlists tab brings back the detail screen, so each tab
		// keeps its own stack, and back then pops only within that tab.
		openTab(drawer, 0);
		openTab(drawer, 1);
		assertEquals(PlaylistDetailFragment.class, shown(activity).getClass());
		activity.onBackPressed();
		waitFor(() -> true);
		assertEquals(PlaylistsFragment.class, shown(activity).getClass());

		activity.findViewById(R.id.logoutButton).performClick();
		// The user is loaded again from storage, so null proves logout cleared the stored user as
		// well as the one in memory.
		FizyManager.loadUser();
		assertNull(FizyManager.fizyUser);
		assertEquals(WelcomeFizyActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void returnFromBackgroundFetchesTheUserAgain() {
		ActivityController<MainActivity> controller = main(null);
		// The stored playlists are emptied, so only a new fetch after the pause, stop, restart and
		// resume cycle can bring the count back to two.
		FizyManager.fizyUser.setFizyPlayLists(new ArrayList<FizyPlayList>());
		FizyManager.saveUser();
		controller.pause().windowFocusChanged(false).stop().restart().resume();
		waitFor(() -> FizyManager.fizyUser.getFizyPlayLists().size() == 2);
		assertEquals(server.playlistNames("demo"), Arrays.asList(FizyManager.fizyUser.getFizyPlayLists().get(0).getTitle(),
				FizyManager.fizyUser.getFizyPlayLists().get(1).getTitle()));
	}

	@Test
	public void destroyedMainScreenStopsItsListenLogTimer() {
		ActivityController<MainActivity> controller = main(null);
		// Kept in a local so the check runs on the same Timer object the live activity used.
		Timer timer = MainActivity.listenlogTimer;
		controller.pause().stop().destroy();
		// Timer.schedule throws IllegalStateException once the timer is cancelled, so this proves
		// destroy cancelled it.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 60000));
	}

	@Test
	public void homeShowsFeaturedRadiosSearchesAndStartsAnArtistRadio() {
		MainActivity activity = main(null).get();
		waitFor(() -> activity.findViewById(R.id.gridView) != null && ((GridView) activity.findViewById(R.id.gridView)).getCount() == 3);
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
			names.add(((FizyArtistRadio) grid.getItemAtPosition(i)).getArtistName());
		// The grid order is not assumed; the cell index is found by artist name and used for the
		// clicks below.
		int bora = names.indexOf("Bora Kaya");
		assertTrue(names.containsAll(Arrays.asList("Ada Lune", "Bora Kaya", "Cem Deniz")));

		EditText search = (EditText) activity.findViewById(R.id.searchEditText);
		search.setText("zzz");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.emptysearchresult), ShadowToast.getTextOfLatestToast());

		search.setText("echo");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> shown(activity) instanceof SearchResultsFragment);
		// 52 is the first page's row count; each touch of the load-more view asks for one more
		// page. The first adds one row, 52 to 53, and the second finds no more rows and shows the
		// second toast.
		assertEquals(52, ((ListView) activity.findViewById(R.id.listviewresult)).getCount());
		View loadMore = activity.findViewById(R.id.loadmoreTextView);
		touch(loadMore);
		waitFor(() -> ((ListView) activity.findViewById(R.id.listviewresult)).getCount() == 53);
		touch(loadMore);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(activity.getString(R.string.endofsearchresult), ShadowToast.getTextOfLatestToast());

		activity.onBackPressed();
		waitFor(() -> true);
		GridView home = (GridView) activity.findViewById(R.id.gridView);
		home.performItemClick(null, bora, 0);
		waitFor(() -> true);
		// getChildAt counts from the first visible cell, so it matches the adapter position only
		// while the grid shows from its first item, which holds with three cells.
		home.getChildAt(bora).findViewById(R.id.playImageButton).performClick();
		assertPlayerStarted(activity, "5004", "5005", "5006");
		assertTrue(FizyManager.fizyplayer.getArtistRadioON());
	}

	@Test
	public void homeCellsNameStripOpensThatCell() {
		MainActivity activity = main(null).get();
		waitFor(() -> activity.findViewById(R.id.gridView) != null && ((GridView) activity.findViewById(R.id.gridView)).getChildCount() == 3);
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		assertStripOfClosedCellOpensIt(grid);
	}

	@Test
	public void settingsSwitchesStoreThePreferencesAndShowTheAccount() {
		// The @Before already signed in, so the test signs in again after changing the package so
		// the new end date is loaded.
		server.makePremium("demo", "2030-01-31 00:00:00", false);
		assertEquals(200, signIn("demo", "secret1"));
		MainActivity activity = main(null).get();
		openTab((ListView) activity.findViewById(R.id.drawerMenuListView), 4);
		assertEquals(activity.getString(R.string.fizyandroidversion), text(activity, R.id.fizyandroidversionTextView));
		assertEquals("demo", text(activity, R.id.logouttextview));
		assertTrue(text(activity, R.id.yoursubscriptionendsTextView).endsWith("2030-01-31"));
		assertTrue(activity.findViewById(R.id.yoursubscriptionendsTextView).isShown());

		SharedPreferences prefs = activity.getSharedPreferences(FizyManager.FIZY_PREFS, 0);
		// Each toggle flips its default. The reads below default to the opposite of the expected
		// value, so a missing key fails as surely as a wrong one, and both the preferences and the
		// user in memory must change.
		activity.findViewById(R.id.quickplayToggleButton).performClick();
		activity.findViewById(R.id.showalbumcoversToggleButton).performClick();
		activity.findViewById(R.id.showalbumcoverson3gToggleButton).performClick();
		assertTrue(prefs.getBoolean(FizyManager.UDKEY_PREFS_AUTOCROSSTOPLAYER, false));
		assertFalse(prefs.getBoolean(FizyManager.UDKEY_PREFS_SHOWCOVERART, true));
		assertFalse(prefs.getBoolean(FizyManager.UDKEY_PREFS_SHOWCOVERARTON3G, true));
		assertTrue(FizyManager.fizyUser.getPrefsAutoCrossToPlayer());
		assertFalse(FizyManager.fizyUser.getPrefsShowCoverArt());
		assertFalse(FizyManager.fizyUser.getPrefsShowCoverArtOn3G());

		// Touching the account row in settings logs out the same way the drawer's logout button
		// does.
		touch(activity.findViewById(R.id.logoutlinearlayout));
		assertNull(FizyManager.fizyUser);
		assertEquals(WelcomeFizyActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void trackLinkOpensThePlayerWithThatTrack() {
		MainActivity activity = main(new Intent(Intent.ACTION_VIEW, Uri.parse("fizy://track?trackID=5007"))).get();
		assertPlayerStarted(activity, "5007");
	}

	@Test
	public void crashMarksTheNextStartToOfferABugReportByMail() throws Exception {
		main(null);
		// An uncaught exception on a separate thread; the join makes sure the thread has ended
		// before the next main screen is built.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash");
		});
		crashing.start();
		crashing.join();

		MainActivity activity = main(null).get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		touch(dialog.findViewById(R.id.dialogButtonResend));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The default of true means the flag must exist and be false after Resend.
		assertFalse(activity.getSharedPreferences(FizyManager.FIZY_PREFS, 0).getBoolean("crashed", true));
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertPlayerStarted(MainActivity activity, String... trackIds) {
		// Waits for both the player fragment and a started service; peek does not consume the
		// intent, so the next line can still take it.
		waitFor(() -> shown(activity) instanceof PlayerFragment && shadowOf(activity).peekNextStartedService() != null);
		assertTrue(shadowOf(activity).getNextStartedService().getBooleanExtra(FizyPlayerService.START_PLAY, false));
		List<String> ids = new ArrayList<String>();
		// Compares short song IDs in queue order with the expected IDs.
		for (FizySong song : FizyManager.fizyplayer.getFizyPlayList())
			ids.add(song.getFizySongShortID());
		assertEquals(Arrays.asList(trackIds), ids);
	}

	private static void touch(View view) {
		// A down followed by an up at the same point and time makes one tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static void openTab(ListView drawer, int position) {
		drawer.performItemClick(null, position, 0);
		waitFor(() -> true);
	}
}
