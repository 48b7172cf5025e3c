/*
 * Drives the playlists tab and playlist detail of MainActivity against the test server, checking
 * what the lists show and what the server then holds. Each test signs in, builds a new activity
 * and opens the drawer's playlists entry, sometimes also the first playlist. It then works through
 * long presses, the custom context-menu dialog and the add-to-playlist dialog. Rows are read from
 * the adapter below the header. Server state is read back with playlistNames and playlistTrackIds.
 * Dialog buttons get touch events, list items get performItemClick, and the main looper is idled
 * after each so posted work runs.
 */
package com.velsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyConst;
import com.velsalin.core.tasks.RemoveSongFromPlaylistHttpTask;
import com.velsalin.ui.MainActivity;

/** Job 10: playlists tab, its detail, and adding, removing and sharing songs. */
public class PlaylistJobsTest extends ServerTestBase {
	private MainActivity main;

	@Test
	public void tabListsPlaylistsWithTrackCounts() {
		openPlaylists("demo", "secret1");
		// Each row reads name, two spaces, then the track count, and names are shown in lowercase.
		assertEquals(Arrays.asList("favoriler  3 tracks", "road  2 tracks"), rows(list()));
	}

	@Test
	public void createAddsPlaylistOnServerAndInList() {
		openPlaylists("demo", "secret1");
		main.findViewById(R.id.addtoplaylistbutton).performClick();
		((EditText) dialog().findViewById(R.id.addnewplaylistnameEditText)).setText("gym");
		touch(dialog().findViewById(R.id.dialogButtonOK));
		waitFor(() -> rows(list()).size() == 3);
		assertEquals(Arrays.asList("favoriler", "road", "gym"), server.playlistNames("demo"));
		assertEquals("gym  0 tracks", rows(list()).get(2));
	}

	@Test
	public void renameFromContextMenuChangesServerAndList() {
		openPlaylists("demo", "secret1");
		// Position 2 is the second playlist after the header, "road", and menu item 0 renames it.
		longPress(list(), 2);
		menuItem(0);
		EditText name = (EditText) dialog().findViewById(R.id.addnewplaylistnameEditText);
		assertEquals("road", name.getText().toString());
		name.setText("Trip");
		touch(dialog().findViewById(R.id.dialogButtonOK));
		// A name typed as "Trip" is stored and shown as "trip".
		waitFor(() -> rows(list()).contains("trip  2 tracks"));
		assertEquals(Arrays.asList("favoriler", "trip"), server.playlistNames("demo"));
	}

	@Test
	public void emptyNameRefusalsShowServerMessage() {
		openPlaylists("demo", "secret1");
		main.findViewById(R.id.addtoplaylistbutton).performClick();
		touch(dialog().findViewById(R.id.dialogButtonOK));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The playlist needs a name.", ShadowToast.getTextOfLatestToast());
		// The toast is reset so the second wait sees a new toast rather than the first one.
		ShadowToast.reset();
		longPress(list(), 2);
		menuItem(0);
		((EditText) dialog().findViewById(R.id.addnewplaylistnameEditText)).setText("");
		touch(dialog().findViewById(R.id.dialogButtonOK));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The playlist needs a name.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletingLastPlaylistShowsCreateButton() {
		// This user has a single playlist. Deleting it through menu item 1 and confirming leaves
		// none, and the list gives way to the create button.
		openPlaylists("fbuser", "secret3");
		longPress(list(), 1);
		menuItem(1);
		touch(dialog().findViewById(R.id.dialogButtonOK));
		waitFor(() -> main.findViewById(R.id.createplaylistButton) != null);
		assertTrue(server.playlistNames("fbuser").isEmpty());
		assertTrue(main.findViewById(R.id.createplaylistButton).isShown());
	}

	@Test
	public void playlistOpensDetailWithItsSongs() {
		openFavoriler();
		// Detail rows read title, two spaces, then artist.
		assertEquals(Arrays.asList("morning light  ada lune", "paper boats  bora kaya", "blue hour  cem deniz"), rows(list()));
	}

	@Test
	public void removeSongChangesServerAndList() {
		openFavoriler();
		// Position 1 is track 5001, so removing it leaves 5004 and 5007 on the server and moves
		// the second song to the top.
		longPress(list(), 1);
		menuItem(0);
		waitFor(() -> rows(list()).size() == 2);
		assertEquals(Arrays.asList("5004", "5007"), server.playlistTrackIds("demo", "favoriler"));
		assertEquals("paper boats  bora kaya", rows(list()).get(0));
	}

	@Test
	public void failedRemovalShowsError() throws Exception {
		openFavoriler();
		// The track is first deleted directly through the server's API. The app's own removal then
		// finds the track already gone and shows the error toast.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("fizy.api.url")
				+ "/v1/users/1001/playlists/7/tracks/5001").openConnection();
		c.setRequestMethod("DELETE");
		c.setRequestProperty("Authorization", "Basic x");
		assertEquals(200, c.getResponseCode());
		longPress(list(), 1);
		menuItem(0);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void removalFailingWithoutMessageReportsTheFailure() {
		openFavoriler();
		// Requests under this path fail with status 500 and no message. The task runs
		// synchronously through perform, returns the failure code, and falls back to the generic
		// error text.
		server.fail("/v1/users/1001/playlists/7/tracks/", 500, null);
		RemoveSongFromPlaylistHttpTask task = new RemoveSongFromPlaylistHttpTask(7, "5001");
		task.setCurrentActivity(main);
		assertEquals(FizyConst.FIZY_REMOVE_SONG_FROM_PLAYLIST_FAILED_CODE, task.perform());
		assertEquals(main.getString(R.string.error), task.getFizyResult().getResultMessage());
	}

	@Test
	public void shareOffersSendIntentWithTrackLink() {
		openFavoriler();
		// Position 2 is track 5004. Menu item 1 shares it through a chooser that wraps an
		// ACTION_SEND intent.
		longPress(list(), 2);
		menuItem(1);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("trackID=5004"));
	}

	@Test
	public void addFromDetailAddsSongToChosenPlaylist() {
		openFavoriler();
		longPress(list(), 1);
		menuItem(2);
		// Dialog position 1 is "road", which gets track 5001 appended after its two tracks.
		chooseInDialog(1);
		waitFor(() -> server.playlistTrackIds("demo", "road").size() == 3);
		assertEquals(Arrays.asList("5002", "5010", "5001"), server.playlistTrackIds("demo", "road"));
	}

	@Test
	public void addRefusedByServerShowsItsMessage() {
		openFavoriler();
		longPress(list(), 1);
		menuItem(2);
		// Dialog position 0 is the playlist the song is already in, so the server refuses and its
		// message is shown.
		chooseInDialog(0);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("This song is already in the playlist.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void createAndAddMakesPlaylistHoldingTheSong() {
		openFavoriler();
		// Position 3 is track 5007. The new playlist created from the dialog holds just that
		// track.
		longPress(list(), 3);
		menuItem(2);
		dialog().findViewById(R.id.createnewplaylistTextView).performClick();
		((EditText) dialog().findViewById(R.id.addnewplaylistnameEditText)).setText("mix");
		dialog().findViewById(R.id.dialogButtonOK).performClick();
		waitFor(() -> server.playlistTrackIds("demo", "mix").size() == 1);
		assertEquals(Arrays.asList("5007"), server.playlistTrackIds("demo", "mix"));
	}

	@Test
	public void addFromSearchAddsSongToChosenPlaylist() {
		signIn("demo", "secret1");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText search = main.findViewById(R.id.searchEditText);
		search.setText("Quiet");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Search results build the list with the same id. Row 1 is track 5011, which is added to
		// "road".
		waitFor(() -> list() != null);
		longPress(list(), 1);
		menuItem(2);
		chooseInDialog(1);
		waitFor(() -> server.playlistTrackIds("demo", "road").size() == 3);
		assertEquals("5011", server.playlistTrackIds("demo", "road").get(2));
	}

	@Test
	public void addFromPlayerAddsPlayingSong() {
		openFavoriler();
		// This starts track 5004 playing. The player's add button then adds the playing song
		// rather than a list row.
		list().performItemClick(list().getChildAt(2), 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.addplaylistImageButton).performClick();
		chooseInDialog(1);
		waitFor(() -> server.playlistTrackIds("demo", "road").size() == 3);
		assertEquals("5004", server.playlistTrackIds("demo", "road").get(2));
	}

	private void openFavoriler() {
		openPlaylists("demo", "secret1");
		// Position 1 is the first playlist below the header.
		list().performItemClick(list().getChildAt(1), 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void openPlaylists(String username, String password) {
		signIn(username, password);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = main.findViewById(R.id.drawerMenuListView);
		drawer.performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list() {
		return main.findViewById(R.id.listviewresult);
	}

	/** The song or playlist rows of a list below its header: "name  second line". */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		if (list == null)
			return rows;
		// Headers and footers are skipped. Each row is built fresh by getView with no recycled
		// view.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.songName)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.songDuration)).getText());
		}
		return rows;
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps an item of the context menu dialog that is showing. */
	private void menuItem(int position) {
		ListView menu = dialog().findViewById(R.id.customcontextmenuListview);
		shadowOf(menu).populateItems();
		menu.performItemClick(menu.getChildAt(position), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a playlist in the add-to-playlist dialog that is showing. */
	private static void chooseInDialog(int position) {
		ListView playlists = dialog().findViewById(R.id.listviewresult);
		shadowOf(playlists).populateItems();
		playlists.performItemClick(playlists.getChildAt(position), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A long press on a row, then the click that follows it when the listener returns false. */
	private static void longPress(ListView list, int position) {
		if (!list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0))
			list.performItemClick(list.getChildAt(position), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialogs' buttons act on touch, not click. */
	private static void touch(View button) {
		long now = SystemClock.uptimeMillis();
		// Both events land at 0,0 with the same timestamp.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
