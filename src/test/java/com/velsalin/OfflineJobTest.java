/*
 * Checks offline playlists: a premium account turns a playlist offline, confirms on a mobile
 * network, and the downloader stores each song as an id-named file in the app's external files
 * dir. Playing then copies that file into the cache dir and hands the copy to the media player.
 * The @Before clears dialogs and the static player, mounts external storage and installs a media
 * info provider that records the last data source played. goOffline and waitForDownloads build the
 * offline state, and the other tests check failure, removal, the mobile network prompt, free
 * accounts and expired packages.
 */
package com.velsalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyDownloader;
import com.velsalin.core.FizyPlayerService;
import com.velsalin.ui.MainActivity;

/** Job 15: offline playlists for premium accounts, the downloader, playing from the file. */
public class OfflineJobTest extends ServerTestBase {
	private MainActivity main;
	private DataSource played;

	@Before
	public void device() {
		// Dialogs and the static player left by an earlier test would otherwise leak into this
		// one's checks.
		ShadowDialog.reset();
		FizyConst.fizyPlayer = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Records every data source the shadow player prepares and reports a 185000 ms duration
		// with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played = source;
			return new ShadowMediaPlayer.MediaInfo(185000, 0);
		});
	}

	@Test
	public void offlineOnMobileDownloadsEachSongAndPlaysItFromItsFile() throws Exception {
		goOffline("2099-12-31 23:59:59");
		click(R.id.listviewresult, 1);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service is built and started by hand from the captured intent, so playback runs
		// inside this test.
		Robolectric.buildService(FizyPlayerService.class, start).create().startCommand(0, 1);
		// Exactly one copy named with the fizy_song prefix must be in the cache dir; the player
		// got its path, and its bytes equal what the server serves.
		File[] copies = main.getCacheDir().listFiles((dir, name) -> name.startsWith("fizy_song"));
		assertEquals(1, copies.length);
		assertEquals(DataSource.toDataSource(copies[0].getAbsolutePath()), played);
		assertArrayEquals(served(5001), Files.readAllBytes(copies[0].toPath()));
	}

	@Test
	public void aSongThatFailsToDownloadLetsTheOthersDownloadAndTheDownloaderWait() throws Exception {
		// A 503 for one song's media; the others must still download and the downloader must go
		// back to waiting.
		server.fail("/media/5001.wav", 503, null);
		server.makePremium("demo", "2099-12-31 23:59:59", false);
		openDetail();
		offlineSwitch().performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
		waitFor(() -> song(5004).exists() && song(5007).exists() && downloaderWaits());
		assertFalse(song(5001).exists());
	}

	@Test
	public void offlineOffAfterRemoveConfirmDeletesTheFiles() throws Exception {
		goOffline("2099-12-31 23:59:59");
		offlineSwitch().performClick();
		assertEquals(main.getString(R.string.areyousuretoremovedownloadedsong), message());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
		waitFor(() -> !song(5001).exists() && !song(5004).exists() && !song(5007).exists());
		assertFalse(offlineSwitch().isChecked());
	}

	@Test
	public void noAtThe3gConfirmKeepsItOnlineAndWifiNeedsNoConfirm() throws Exception {
		server.makePremium("demo", "2099-12-31 23:59:59", false);
		openDetail();
		offlineSwitch().performClick();
		// Cancel at the mobile network prompt leaves the switch off and nothing downloaded; on
		// WiFi the switch opens no second dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonCancel).performClick();
		assertFalse(offlineSwitch().isChecked());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse(song(5001).exists());

		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
		offlineSwitch().performClick();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		waitForDownloads();
	}

	@Test
	public void freeAccountGetsPremiumDialogAndNothingDownloads() throws Exception {
		openDetail();
		offlineSwitch().performClick();
		assertEquals(main.getString(R.string.forthisfeaturepleasesubscribetopremiummembership), message());
		assertFalse(offlineSwitch().isChecked());
		// Gives any download thread time to write before checking that the external files dir is
		// still empty.
		Thread.sleep(300);
		assertEquals(0, main.getExternalFilesDir(null).list().length);
	}

	@Test
	public void expiredPackageRefusesOfflinePlay() throws Exception {
		goOffline("2000-01-01 00:00:00");
		click(R.id.listviewresult, 1);
		assertEquals(main.getString(R.string.expiredategone), message());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertNull(played);
	}

	/** A premium account (until endTime) turns its first playlist offline on a mobile network. */
	private void goOffline(String endTime) throws Exception {
		server.makePremium("demo", endTime, false);
		openDetail();
		offlineSwitch().performClick();
		assertEquals(main.getString(R.string.areyousuretodownloadsongsat3g), message());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
		waitForDownloads();
	}

	/** Waits until the downloader has stored each song of the playlist whole and gone back to waiting. */
	private void waitForDownloads() throws Exception {
		// Expected sizes come from the stub server, so the wait ends only when every file has been
		// written whole.
		long[] sizes = { served(5001).length, served(5004).length, served(5007).length };
		waitFor(() -> song(5001).length() == sizes[0] && song(5004).length() == sizes[1] && song(5007).length() == sizes[2]);
		// Gives the downloader time to finish after the last file reaches full size.
		Thread.sleep(200);
	}

	private void openDetail() {
		signIn("demo", "secret1");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(R.id.drawerMenuListView, 1);
		click(R.id.listviewresult, 1);
	}

	private void click(int listId, int position) {
		// Idling before populateItems applies pending adapter work so the rows exist; idling after
		// runs the work the click posted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(listId);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private CompoundButton offlineSwitch() {
		return main.findViewById(R.id.offlinemoodToggleButton);
	}

	private static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.emailverificationdescriptionTextView)).getText().toString();
	}

	/** The downloader's thread waits for a wake, rather than running. */
	private static boolean downloaderWaits() {
		// Finds a thread whose stack includes FizyDownloader.run and reports whether it is WAITING
		// with a wait method on top; only the first such thread found is checked.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : e.getValue())
				if (frame.getClassName().equals(FizyDownloader.class.getName()) && frame.getMethodName().equals("run"))
					return e.getKey().getState() == Thread.State.WAITING && e.getValue()[0].getMethodName().startsWith("wait");
		return false;
	}

	private File song(int id) {
		return new File(main.getExternalFilesDir(null), id + ".fizy");
	}

	private static byte[] served(int id) throws Exception {
		// Fetches the media bytes from the URL given by the fizy.download.url system property.
		try (InputStream in = new URL(System.getProperty("fizy.download.url") + "/media/" + id + ".wav").openStream()) {
			return in.readAllBytes();
		}
	}

}
