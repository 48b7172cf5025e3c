/*
 * Checks the radio and mood tabs. They list what the server returns, show a retry page when opened
 * without a network, and start FizyPlayerService when a mix or mood is tapped. Before each test
 * the demo user signs in and the static playing flags are cleared, so a later start comes from the
 * tap itself. No service is run here. waitForService only finds the start intent, and the test
 * reads the statics the tap set: the current song URL, the playlist and the selected mood.
 */
package com.velsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizySong;
import com.velsalin.core.FizyPlayerService;
import com.velsalin.ui.MainActivity;

/** Jobs 11 and 12: the radios and moods tabs list the server's mixes and moods and start the player. */
public class RadioMoodJobsTest extends ServerTestBase {

	@Before
	public void signedIn() {
		assertEquals(200, signIn("demo", "secret1"));
		FizyConst.playeractivated = false;
		FizyConst.fizycurrentSongUrl = null;
	}

	@Test
	public void radioTabListsMixesAfterRetryAndPlaysTappedMix() {
		// Drawer position 2 opens the radio tab.
		View tab = retryTabAfterNoNetwork(2);
		ListView list = (ListView) tab.findViewById(R.id.listviewresult);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertTrue(list.isShown());
		assertEquals(View.GONE, tab.findViewById(R.id.retryLinearLayout).getVisibility());
		// Any progress dialog shown while loading must have been dismissed by the end.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertTrue(!(dialog instanceof ProgressDialog) || shadowOf(dialog).hasBeenDismissed());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Drive Mix", ((TextView) row.findViewById(R.id.songName)).getText().toString());
		assertEquals("15:00", ((TextView) row.findViewById(R.id.songDuration)).getText().toString());

		// Tapping the mix row sets the current song URL to its media and starts the service with
		// START_PLAY.
		list.performItemClick(row, 2, 0);
		Intent service = waitForService();
		assertTrue(service.getBooleanExtra(FizyPlayerService.START_PLAY, false));
		assertTrue(FizyConst.fizycurrentSongUrl.endsWith("/media/900002.wav"));
	}

	@Test
	public void moodTabPlaysTappedMoodsTracks() {
		// Drawer position 3 opens the mood tab, whose grid holds three tiles.
		GridView grid = (GridView) openTab(3).findViewById(R.id.gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
		assertEquals("Calm", ((TextView) grid.getChildAt(1).findViewById(R.id.moodnameTextView)).getText().toString());

		// The first tap opens the tile and shows its play button, and the second tap plays the
		// mood.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		waitFor(() -> grid.getChildAt(1).findViewById(R.id.playImageButton).isShown());
		grid.getChildAt(1).findViewById(R.id.playImageButton).performClick();
		waitForService();
		List<String> ids = new ArrayList<String>();
		for (FizySong song : FizyManager.fizyplayer.getFizyPlayList())
			ids.add(song.getFizySongShortID());
		// The ids are sorted so the check does not depend on playlist order.
		ids.sort(null);
		assertEquals(Arrays.asList("5003", "5007", "5011"), ids);
		assertEquals(2, FizyConst.selectedmoodId);
	}

	@Test
	public void closedMoodTilesTitleStripOpensThatTile() {
		GridView grid = (GridView) openTab(3).findViewById(R.id.gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
		assertStripOfClosedCellOpensIt(grid);
	}

	@Test
	public void failedMoodLoadShowsRetryAndRetryLoadsAgain() {
		View tab = retryTabAfterNoNetwork(3);
		GridView grid = (GridView) tab.findViewById(R.id.gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		assertTrue(grid.isShown());
		assertEquals(View.GONE, tab.findViewById(R.id.retryLinearLayout).getVisibility());
	}

	/** Opens the tab with no network, waits for its retry page, then taps retry with the network back. */
	private View retryTabAfterNoNetwork(int position) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept for restoring later. Setting it to null makes the tab see no
		// connection.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		View tab = openTab(position);
		waitFor(tab.findViewById(R.id.retryLinearLayout)::isShown);
		shadowOf(cm).setActiveNetworkInfo(network);
		tab.findViewById(R.id.retryImageView).performClick();
		return tab;
	}

	/** Opens the main screen and taps the drawer item; returns the tab's view. */
	private View openTab(int position) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) main.findViewById(R.id.drawerMenuListView);
		drawer.performItemClick(null, position, 0);
		// The retry layout's presence shows that the tab's view has been inflated into the content
		// frame.
		waitFor(() -> main.findViewById(R.id.contentFrameLayout).findViewById(R.id.retryLinearLayout) != null);
		return main.findViewById(R.id.contentFrameLayout);
	}

	private Intent waitForService() {
		// The array lets the lambda hand back the intent it found. Starts of other services are
		// consumed and passed over.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& started[0].getComponent().getClassName().equals(FizyPlayerService.class.getName()));
		return started[0];
	}
}
