/*
 * Drives the player service from its home-screen widgets, its notification and broadcast
 * media-button key events, then checks the playing state and the song each surface shows. Each
 * test first starts a song through PlayerTestBase.openPlaylistSong. After every click or
 * broadcast, handOnServices passes each start intent to the one FizyPlayerService controller, so
 * the service acts before the assertions run. The WidgetHost shadow makes provider-wide widget
 * updates reach every created widget id, and the widget checks depend on that. Notification views
 * are rebuilt from the posted RemoteViews on every read, so each read shows the service's latest
 * update.
 */
package com.velsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import com.squareup.picasso.Picasso;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyBigWidget;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyWidget;

/** Jobs 17 (widgets and notification) and 18 (media buttons, headset unplugged) act on the player service. */
@Config(shadows = PlayerControlsJobsTest.WidgetHost.class)
public class PlayerControlsJobsTest extends PlayerTestBase {

	@Test
	public void widgetsAndNotificationShowTheSongAndControlTheService() {
		Application app = RuntimeEnvironment.getApplication();
		// The shadow creates widget ids and inflates their layouts, and getViewFor returns a view
		// with the RemoteViews updates applied to it.
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int small = widgets.createWidget(FizyWidget.class, R.layout.widget_layout);
		int big = widgets.createWidget(FizyBigWidget.class, R.layout.widget_big_layout);
		// The widgets exist before the song starts, so the service's provider-wide updates find
		// their ids through WidgetHost.
		openPlaylistSong(0, 1);
		// Every cover image request that Picasso holds is delivered to its widget, or cancelled.
		waitFor(() -> {
			idle(250);
			// Picasso's private target map is read by reflection, and an empty map means no cover
			// load is still pending. Each poll first lets 250 ms of main-looper time pass.
			return ReflectionHelpers.<Map<?, ?>>getField(Picasso.with(app), "targetToAction").isEmpty();
		});
		View smallView = widgets.getViewFor(small), bigView = widgets.getViewFor(big);
		assertEquals("paper boats|bora kaya", text(smallView, R.id.songtitleTextView) + "|" + text(smallView, R.id.artistNameTextView));
		assertEquals(R.drawable.zzz_ph_bt_pause, toggleIcon(smallView));
		// In the big layout the view with the duration id carries the artist, so the joined text
		// is title and artist.
		assertEquals("paper boats|bora kaya", text(bigView, R.id.songtitleTextView) + "|" + text(bigView, R.id.songdurationTextView));
		assertEquals(R.drawable.widget_ph_bt_pause, toggleIcon(bigView));
		View notification = notificationView(app);
		// The notification shows the title capitalised, unlike the lowercase widget titles.
		assertEquals("Paper Boats|bora kaya", text(notification, R.id.songtitleTextView) + "|" + text(notification, R.id.artistNameTextView));
		assertEquals(R.drawable.zzz_ph_bt_pause, toggleIcon(notification));

		// The click starts the service with an intent that handOnServices delivers. Without that
		// hand-on the player would not pause before the assertion.
		smallView.findViewById(R.id.toggleSongImageView).performClick();
		handOnServices();
		assertFalse(FizyConst.fizyPlayer.isPlaying());
		// The big widget's view is fetched again because a pause from the small widget is only
		// seen in the freshly updated views.
		assertEquals(R.drawable.widget_ph_bt_play, toggleIcon(widgets.getViewFor(big)));
		notificationView(app).findViewById(R.id.toggleSongImageView).performClick();
		handOnServices();
		assertTrue(FizyConst.fizyPlayer.isPlaying());

		// The next song is offset 2, and its title reaches the small widget as well.
		bigView.findViewById(R.id.nextSongImageView).performClick();
		waitPlaying();
		assertEquals("blue hour", text(widgets.getViewFor(small), R.id.songtitleTextView));
		notificationView(app).findViewById(R.id.previousSongImageView).performClick();
		waitPlaying();
		// Previous from the notification returns to offset 1, the song first opened.
		assertEquals(1, FizyManager.fizyplayer.getFizyPlayListOffset());
		assertEquals("Paper Boats", text(notificationView(app), R.id.songtitleTextView));
	}

	@Test
	public void mediaKeysAndHeadsetUnplugControlTheService() {
		openPlaylistSong(0, 1);
		key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(FizyConst.fizyPlayer.isPlaying());
		// HEADSETHOOK toggles like play/pause, so it resumes the song the previous key paused.
		key(KeyEvent.KEYCODE_HEADSETHOOK);
		assertTrue(FizyConst.fizyPlayer.isPlaying());
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		waitPlaying();
		assertEquals(2, FizyManager.fizyplayer.getFizyPlayListOffset());
		key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		waitPlaying();
		assertEquals(1, FizyManager.fizyplayer.getFizyPlayListOffset());
		// Twenty seconds of playback leave a position that can be told apart from a restart.
		idle(20000);
		key(KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertFalse(FizyConst.fizyPlayer.isPlaying());
		long position = FizyConst.fizyPlayer.getCurrentPosition();
		assertTrue(position >= 20000);
		key(KeyEvent.KEYCODE_MEDIA_PLAY);
		assertTrue(FizyConst.fizyPlayer.isPlaying());
		// Play resumes at the exact paused position instead of starting the song again.
		assertEquals(position, FizyConst.fizyPlayer.getCurrentPosition());

		// The platform sends this broadcast when audio output is about to become loud, for example
		// when headphones are unplugged, and the service pauses on it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		handOnServices();
		assertFalse(FizyConst.fizyPlayer.isPlaying());

		key(KeyEvent.KEYCODE_MEDIA_STOP);
		// The stop key makes the service stop itself, which the application shadow records as the
		// next stopped service.
		assertEquals(service.get().getClass().getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// Destroying the service clears the static player.
		service.destroy();
		assertNull(FizyConst.fizyPlayer);
	}

	/** The home screen: an update for a provider reaches each of its widgets, which the host's shadow leaves out. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Every widget id of the provider gets the same views. A provider with no widgets gets
			// no update.
			for (int id : getAppWidgetIds(provider))
				updateAppWidget(id, views);
		}
	}

	private void key(int code) {
		// Only an ACTION_DOWN event is sent. handOnServices then lets the receiver's service start
		// reach the player.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
		handOnServices();
	}

	private static View notificationView(Application app) {
		// The notification is looked up by the id it is posted under. If none is posted, this line
		// fails.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1453);
		// Applying the content view into a new parent builds a new view on each call, so clicks go
		// to the current controls.
		return notification.contentView.apply(app, new FrameLayout(app));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int toggleIcon(View view) {
		// The icon is compared by the resource id its drawable was created from, not by image
		// content.
		return shadowOf(((ImageView) view.findViewById(R.id.toggleSongImageView)).getDrawable()).getCreatedFromResId();
	}
}
