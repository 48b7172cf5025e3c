/*
 * Covers the player screen's controls, repeat and shuffle, the artist radio, premium-only
 * previews, an expired package, audio-focus ducking and listen-log queuing, all against the test
 * server and Robolectric's media player. PlayerTestBase is also shared by the widget and media-key
 * tests. It clears static player state before every test, registers 40-second media for tracks
 * 5001 to 5012 so the shadow player can prepare them, and sends every started service intent into
 * one FizyPlayerService controller. Time moves only when idle advances the main-looper clock. Each
 * advance also hands on new service starts, so progress updates and song ends happen in step with
 * the test.
 */
package com.velsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyPlayerService;
import com.velsalin.ui.MainActivity;
import com.velsalin.ui.fragments.PlayerFragment;
import com.squareup.picasso.Picasso;

/** Jobs 13 (player) and 14 (listen log), from a song chosen in the app's own lists. */
public class PlayerJobsTest extends PlayerTestBase {

	@Test
	public void playerScreenControlsTheService() {
		openPlaylistSong(0, 1);
		assertEquals("Bora Kaya - Paper Boats", text(R.id.singernameTextView));
		// The end time comes from the 40000 ms media info registered in player().
		assertEquals("00:40", text(R.id.endtimeTextView));
		assertNull(ShadowToast.getTextOfLatestToast());
		idle(3000);
		String position = text(R.id.starttimeTextView);
		// Three seconds of main-looper time move the elapsed-time label away from zero.
		assertNotEquals("00:00", position);

		press(R.id.playerMainImageButton);
		assertFalse(FizyConst.fizyPlayer.isPlaying());
		idle(2000);
		// While paused, two idle seconds leave the elapsed-time label unchanged.
		assertEquals(position, text(R.id.starttimeTextView));
		press(R.id.playerNextImageButton);
		waitPlaying();
		assertEquals("Cem Deniz - Blue Hour", text(R.id.singernameTextView));
		// The next song plays, so the first tap pauses it.
		press(R.id.playerMainImageButton);
		assertFalse(FizyConst.fizyPlayer.isPlaying());
		press(R.id.playerMainImageButton);
		assertTrue(FizyConst.fizyPlayer.isPlaying());

		// A touch halfway across the seek bar seeks to about 20 of the 40 seconds, which is more
		// than 15000 ms.
		touch(main.findViewById(R.id.playerseekBar), 0.5f);
		assertTrue(FizyConst.fizyPlayer.getCurrentPosition() > 15000);
		// Well past the start, previous restarts the current song. A second tap, now near the
		// start, moves back to the earlier song.
		press(R.id.playerPreviousImageButton);
		assertTrue(FizyConst.fizyPlayer.getCurrentPosition() < 1000);
		assertEquals("Cem Deniz - Blue Hour", text(R.id.singernameTextView));
		press(R.id.playerPreviousImageButton);
		waitPlaying();
		assertEquals("Bora Kaya - Paper Boats", text(R.id.singernameTextView));

		press(R.id.playervolumeImageButton);
		((SeekBar) main.findViewById(R.id.currentvolumeSeekBar)).setProgress(40);
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// The bar's 40 percent becomes max × 40 / 100 in integer arithmetic. For example, a
		// maximum of 15 gives 600 / 100 = 6.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 40 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// A volume key makes the bar re-read the volume, which must leave the volume as it is.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The label is 100 × 7 / max, also truncated. With a maximum of 15 it reads 46.
		assertEquals("" + 100 * 7 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), text(R.id.currentvolumeTextView));
	}

	@Test
	public void repeatAndShuffleDecideTheSongAfterTheEnd() {
		// Song index 2 is the last of the first playlist's three songs. With repeat-one on, once
		// its 40 s end passes, offset 2 plays again.
		openPlaylistSong(0, 2);
		more(R.id.repeatoneLinearLayout);
		idle(40500);
		waitPlaying();
		assertEquals(2, FizyManager.fizyplayer.getFizyPlayListOffset());
		assertEquals("Cem Deniz - Blue Hour", text(R.id.singernameTextView));

		// Choosing list repeat turns repeat-one off, so the end of the last song wraps to the
		// first song.
		more(R.id.repeatlistLinearLayout);
		assertFalse(FizyManager.fizyplayer.getRepeatOne());
		idle(40500);
		waitPlaying();
		assertEquals("Ada Lune - Morning Light", text(R.id.singernameTextView));

		more(R.id.shuffleLinearLayout);
		assertTrue(FizyManager.fizyplayer.getIsShuffleOn());
		// Turning shuffle on keeps the offset on the song that is playing, track 5001.
		assertEquals("5001", FizyManager.fizyplayer.getFizyPlayList().get(FizyManager.fizyplayer.getFizyPlayListOffset()).getFizySongShortID());
	}

	@Test
	public void artistRadioButtonStartsTheRadioAndNowPlayingReturnsToIt() {
		openPlaylistSong(1, 0);
		press(R.id.startartistradioImageButton);
		// The dialog's confirm button responds to touch events, so it is touched rather than
		// clicked.
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonResend), 0);
		// The song playing before keeps playing until the radio's first song has started.
		waitFor(() -> {
			handOnServices();
			return FizyManager.fizyplayer.getArtistRadioON() && FizyConst.fizyPlayer.isPlaying()
					&& !text(R.id.singernameTextView).endsWith("Open Road");
		});
		// The radio's playlist holds the three songs the server returns for the artist.
		assertEquals(3, FizyManager.fizyplayer.getFizyPlayList().size());
		assertEquals("Ada Lune - Morning Light", text(R.id.singernameTextView));
		assertEquals("Playing ada lune radio", text(R.id.playingartistradioTextView));

		// Drawer item 0 replaces the player screen, so its views are gone until the now-playing
		// button restores it with the radio still playing.
		click(R.id.drawerMenuListView, 0);
		assertNull(main.findViewById(R.id.singernameTextView));
		press(R.id.nowplayingbutton);
		assertEquals("Ada Lune - Morning Light", text(R.id.singernameTextView));
		assertTrue(FizyConst.fizyPlayer.isPlaying());
	}

	@Test
	public void previewStreamShowsPremiumOnlyToast() {
		signIn("demo", "secret1");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The search field is waited for because the activity may add its content only after
		// setup.
		waitFor(() -> main.findViewById(R.id.searchEditText) != null);
		EditText search = main.findViewById(R.id.searchEditText);
		search.setText("gold");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> main.findViewById(R.id.listviewresult) != null);
		// Result position 1 is the premium-only track, whose preview stream was registered as 30 s
		// long.
		click(R.id.listviewresult, 1);
		waitPlaying();
		assertEquals("Eylul Sen - Gold Coast", text(R.id.singernameTextView));
		assertEquals(main.getString(R.string.currentlythissongcanbeplayedpremiumuser), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expiredPackageShowsSubscriptionEndedInsteadOfNextSong() {
		// The demo user's package is given an end in the past. At the end of the first song the
		// player therefore stays at offset 0, stops, and shows the subscription-ended dialog.
		server.makePremium("demo", "2020-01-01 00:00:00", false);
		openPlaylistSong(0, 0);
		idle(40500);
		assertEquals(0, FizyManager.fizyplayer.getFizyPlayListOffset());
		assertFalse(FizyConst.fizyPlayer.isPlaying());
		assertEquals(main.getString(R.string.yoursubscriptionended),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.emailverificationdescriptionTextView)).getText().toString());
	}

	@Test
	public void fullVolumeReturnsWhenFocusIsRegainedAfterDucking() {
		openPlaylistSong(0, 0);
		// The listener comes from the last audio-focus request, the one the player made.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) main.getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		// A ducking focus loss lowers the left-channel volume to 0.1. Regaining focus restores 1.0
		// and leaves the song playing.
		assertEquals(0.1f, media.getLeftVolume(), 0.001f);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1f, media.getLeftVolume(), 0.001f);
		assertTrue(FizyConst.fizyPlayer.isPlaying());
	}

	@Test
	public void listenLogIsQueuedAfter30SecondsAndSentByTheTimerAfterARestart() {
		openPlaylistSong(0, 0);
		// Thirty-two seconds pass the 30-second mark, so moving to the next song queues a log
		// locally without sending it.
		idle(32000);
		press(R.id.playerNextImageButton);
		assertNotNull(FizyConst.getfirstlog());
		assertTrue(server.listenLogs().isEmpty());

		// A newly started activity runs the timer that sends the queued log and then empties the
		// queue.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> server.listenLogs().size() == 1 && FizyConst.getfirstlog() == null);
		Map<String, String> log = server.listenLogs().get(0);
		assertEquals("5001", log.get("track_id"));
		assertEquals("playlist", log.get("played_from"));
		// The duration is in whole seconds and covers at least the 30 s played.
		assertTrue(Integer.parseInt(log.get("duration")) >= 30);
	}

	private void more(int item) {
		// The more button opens an options dialog, and the given item is clicked in it.
		press(R.id.playermoreImageButton);
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
	}

	private static void touch(View view, float at) {
		long t = SystemClock.uptimeMillis();
		// The x coordinate is the view's width × at, and y is 1. Down and up share one timestamp,
		// so the gesture is a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * at, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth() * at, 1, 0));
		// Only the main looper is idled here, so a service start this causes is handed on later by
		// waitPlaying or handOnServices.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/** Plays a song of the user's playlist as a user would, handing each started service on to one player service. */
abstract class PlayerTestBase extends ServerTestBase {
	MainActivity main;
	/**
	 * Null until the first start intent arrives, then reused for every later start.
	 */
	ServiceController<FizyPlayerService> service;
	/**
	 * Set by the create listener to the shadow of the most recently created MediaPlayer.
	 */
	ShadowMediaPlayer media;

	@Before
	public void player() {
		// As in a new process: no player, no one-second chain (the last test's looper queue is gone),
		// and no Picasso singleton holding the last test's application.
		FizyConst.fizyPlayer = null;
		PlayerFragment.isRunning = false;
		ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
		// Songs last 40 s on the host's player; the premium-only song's preview stream lasts 30 s.
		String base = System.getProperty("fizy.api.url") + "/media/";
		for (int id = 5001; id <= 5012; id++)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + id + ".wav"), new ShadowMediaPlayer.MediaInfo(40000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "5012.wav?preview=1"), new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	/** Signs in as demo, opens the playlists tab, the playlist and the song, and waits until it plays. */
	void openPlaylistSong(int playlist, int song) {
		signIn("demo", "secret1");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drawer item 1 is the playlists tab. The +1 on list positions skips each list's header
		// row.
		click(R.id.drawerMenuListView, 1);
		click(R.id.listviewresult, playlist + 1);
		click(R.id.listviewresult, song + 1);
		waitPlaying();
	}

	void click(int listId, int position) {
		// Idling first lets the list appear. populateItems then builds the child rows that
		// performItemClick needs.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(listId);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void press(int id) {
		main.findViewById(id).performClick();
		handOnServices();
	}

	void handOnServices() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		// The loop runs until no start intent is pending, because a start the service handles can
		// trigger more starts.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (service == null)
				service = Robolectric.buildService(FizyPlayerService.class, intent).create();
			// Every start command uses flags 0 and start id 1.
			service.withIntent(intent).startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void waitPlaying() {
		// Each poll hands on starts first, because the player is created and started only inside
		// the service.
		waitFor(() -> {
			handOnServices();
			return FizyConst.fizyPlayer != null && FizyConst.fizyPlayer.isPlaying();
		});
	}

	void idle(long millis) {
		// The clock advances by millis and runs every task that falls due, including song ends,
		// before starts are handed on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		handOnServices();
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
