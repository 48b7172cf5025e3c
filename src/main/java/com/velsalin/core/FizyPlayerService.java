/*
 * Runs music playback as an Android service driven by intents: onStartCommand reads one boolean
 * extra, runs the matching action, then rebuilds both home-screen widgets. Playback state is
 * shared through static fields: the player object lives in FizyConst.fizyPlayer, while the play
 * list, offset and repeat and shuffle flags sit on FizyManager.fizyplayer, and the player screen
 * is told of changes through static PlayerFragment calls. Starting a song releases any old player,
 * builds a new one, sets its source to an offline file or the current song url and prepares it
 * asynchronously; onPrepared then starts it, posts the notification, sets the remote control state
 * and refreshes the widgets. Audio focus changes come back through the FizyMusicFocusable
 * callbacks and are applied by configAndStartMediaPlayer. Cover art for the notification, the
 * widgets and the remote control client is loaded with Picasso.
 */
package com.velsalin.core;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.velsalin.android.main.R;
import com.velsalin.ui.MainActivity;
import com.velsalin.ui.fragments.PlayerFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

/**
 * Service that handles media playback. It reacts to the Intents sent to it (from the player
 * screen, the widgets and the notification) and performs the requested operation: Play, Pause,
 * Restart, Next, Previous, Toggle, repeat and shuffle settings, etc.
 */
public class FizyPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		FizyMusicFocusable {

	private static final String TAG = "FizyPlayerService"; // logging Tag
	/**
	 * One id serves for notify, startForeground, cancel and Picasso's notification updates, so all
	 * of them address the same notification.
	 */
	private static int notificationID = 1453;

	/**
	 * Each key below is used as a boolean extra name for intents sent to this service, and the
	 * previous, toggle and next keys are also the actions of the widget button broadcasts sent to
	 * FizyWidget.
	 */
	public static String START_PLAY		 = "START_PLAY";	// start play	
	public static String PAUSE_PLAY      = "PAUSE_PLAY"; 	// pause	
	public static String RESTART_PLAY	 = "RESTART_PLAY";	// restart	
	public static String NEXT_PLAY   	 = "NEXT_PLAY";		// play next		
	public static String PREVIOUS_PLAY	 = "PREVIOUS_PLAY";	// play previous
	public static String TOGGLE_PLAYBACK = "TOGGLE_PLAY";	// toggle (pause/resume) playback
	public static String REPEATSONG_SET  = "REPEATSONG_SET";	// sets/unsets repeat song 		
	public static String REPEATLIST_SET  = "REPEATLIST_SET";	// sets/unsets repeat list	
	public static String SHUFFLELIST_SET = "SHUFFLELIST_SET";		// sets/unsets shuffle
	/**
	 * Has no action of its own in onStartCommand; an intent carrying it only reaches the widget
	 * refresh that follows every handled intent.
	 */
	public static String UPDATE_WIDGET_IMAGE = "UPDATE_WIDGET_IMAGE"; 	// update widget image	
	public static String STOP_SERVICE 	 = "STOP_SERVICE";	// stop service

	/**
	 * Set in onCreate; used to mute and unmute streams, to register the media button receiver and
	 * to register the remote control client.
	 */
	public static AudioManager mAudioManager;	
	NotificationManager mNotificationManager;
	/**
	 * Points media button events at FizyPlayerIntentReceiver; it is registered on each play, is
	 * the target of the remote control client's pending intent, and is unregistered in onDestroy.
	 */
	ComponentName mMediaButtonReceiverComponent;	
	/**
	 * Null until the first setalbumcoverart call and replaced on each later one, so every playback
	 * state update checks it first.
	 */
	RemoteControlClientCompat mRemoteControlClientCompat;	

	// notification object
	private Notification mNotification; 

	/**
	 * Created in onCreate, so stop can call isHeld on it before any song has played; play creates
	 * and acquires a lock, and stop releases it only when held.
	 */
	private WifiManager.WifiLock wifiLock;

	// is playback being started or running?
	private boolean isPlaying = false;

	// audio focus helper
	FizyAudioFocusHelper mAudioFocusHelper = null;

	// audio focus enum
	enum AudioFocus {
		/**
		 * configAndStartMediaPlayer maps these states to behaviour: NoFocusNoDuck pauses,
		 * NoFocusCanDuck plays at DUCK_VOLUME, and Focused plays at full volume.
		 */
		NoFocusNoDuck, NoFocusCanDuck, Focused
	}

	// is audio has focus ?
	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

	// audio volume
	private static final float DUCK_VOLUME = 0.1f;

	// artist name 
	private String songArtistName;
	// song title
	private String songtitle, puresongtitle;	

	// for notification
	public RemoteViews mRemoteViews = null;
	/**
	 * Both notification view sets are created once and then reused; setUpAsForeground rebinds
	 * their texts, icons and click handlers on every call.
	 */
	public RemoteViews mSmallRemoteViews = null;

	// big widget
	public RemoteViews bigwidgetremoteViews = null;

	// small widget
	public RemoteViews smallwidgetremoteViews = null;

	// app widget manager
	public AppWidgetManager manager = null;

	/**
	 * Set on each triggerwidgets call; preparewidgetimage reads them to find the widget ids to
	 * update, so it has to run after they are assigned.
	 */
	public ComponentName thisBigWidget = null;
	public ComponentName thisWidget = null;

	/**
	 * Wall clock time in milliseconds at which the last START_PLAY intent was handled.
	 */
	public long startTime;

	/**
	 * Written by the worker thread in returnplayablefilepath; the join there makes the write
	 * visible before the value is returned.
	 */
	public String playablefilepathdata = "";

	/**
	 * Picasso target for the remote control artwork, held in a field so that onDestroy can cancel
	 * the same request.
	 */
	private final Target artworkTarget = new Target() {
		@SuppressLint("NewApi")
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// The text metadata is read from the song at the play list offset at the moment the
			// bitmap arrives, then put again together with the image.
			RemoteControlClientCompat.MetadataEditorCompat mMetadataEditorCompat = mRemoteControlClientCompat.editMetadata(true);

			FizySong currentsong = FizyManager.fizyplayer.getFizyPlayList().get(FizyManager.fizyplayer.getFizyPlayListOffset());	
			mMetadataEditorCompat.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentsong.getTitle())
			.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, currentsong.getDuration());
			if(currentsong.getArtistName() != null){
				mMetadataEditorCompat.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentsong.getArtistName());
				// The artist name also fills the album key, since the song object is not asked for
				// an album.
				mMetadataEditorCompat.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentsong.getArtistName());
			}
			// apply commits the title, duration, artist and artwork in one edit.
			mMetadataEditorCompat.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap).apply();
		}

		@Override
		public void onBitmapFailed(Drawable drawable) {
			// With the error drawable set in updateremotecontrol, Picasso reports the failure
			// here; the drawable is not used and the failure is only logged.
			Log.e("fizy","Artwork loading failed");
		}

		@Override
		public void onPrepareLoad(Drawable drawable) {
			// Do nothing...
		}
	};

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onRebind(Intent intent) {
		Log.e("onRebind","why");
		super.onRebind(intent);
	}

	@Override
	public void onTrimMemory(int level) {
		// Only logs the trim level before the default handling.
		Log.e("onTrimMemory","why : " + level);
		super.onTrimMemory(level);
	}

	/**
	 * Sets up the wifi lock, the system services, the audio focus helper and the media button
	 * receiver component.
	 */
	@Override
	public void onCreate() {
		Log.i(TAG, "debug: Creating fizy player service");

		// Initiating wifi lock
		wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL, "fizylock");

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE); 
		// Below Froyo no focus helper is made and focus counts as held from the start, so
		// tryToGetAudioFocus and giveUpAudioFocus do nothing and configAndStartMediaPlayer takes
		// its full volume branch.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){ 
			mAudioFocusHelper = new FizyAudioFocusHelper(getApplicationContext(), this);
		}else{
			mAudioFocus = AudioFocus.Focused;
		}
		mMediaButtonReceiverComponent = new ComponentName(this, FizyPlayerIntentReceiver.class);
	}

	//Mutes all notification and other system sound
	private void interruptNotificationAndSystemSound(boolean interrupt) {
		// true mutes the system, notification and alarm streams and false unmutes the same three;
		// play and restart mute them, while pause and stop unmute them.
		if (interrupt) {
			if (mAudioManager != null) {
				mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
				mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
				mAudioManager.setStreamMute(AudioManager.STREAM_ALARM, true);
			}
		} else {
			if (mAudioManager != null) {
				mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
				mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
				mAudioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; callers drive the service only with startService intents.
		return null;
	}

	/**
	 * Called when we receive an Intent via startService(). We react depending on which
	 * extra of the Intent is set, then refresh the widgets.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		// A null intent is only logged and leaves the widgets untouched.
		if (intent != null) {
			// START_PLAY first runs stop(true), which releases the current player and clears
			// isPlaying; without that, play would return at once through its guard.
			if (intent.hasExtra(START_PLAY) && intent.getBooleanExtra(START_PLAY, false)) {
				startTime = System.currentTimeMillis();
				stop(true);
				play();
			} else if (intent.hasExtra(NEXT_PLAY) && intent.getBooleanExtra(NEXT_PLAY, false)) {
				next();
			} else if (intent.hasExtra(PREVIOUS_PLAY) && intent.getBooleanExtra(PREVIOUS_PLAY, false)) {
				previous();
			} else if (intent.hasExtra(PAUSE_PLAY) && intent.getBooleanExtra(PAUSE_PLAY, false)) {
				pause();
			} else if (intent.hasExtra(RESTART_PLAY) && intent.getBooleanExtra(RESTART_PLAY, false)) {
				restart();
			} else if (intent.hasExtra(TOGGLE_PLAYBACK) && intent.getBooleanExtra(TOGGLE_PLAYBACK, false)) {
				toggle();
			} else if (intent.hasExtra(REPEATSONG_SET) && intent.getBooleanExtra(REPEATSONG_SET, false)) {
				repeatsong();
			} else if (intent.hasExtra(REPEATLIST_SET) && intent.getBooleanExtra(REPEATLIST_SET, false)) {
				repeatlist();								
			} else if (intent.hasExtra(SHUFFLELIST_SET) && intent.getBooleanExtra(SHUFFLELIST_SET, false)) {
				shuffle();								
			} else if (intent.hasExtra(UPDATE_WIDGET_IMAGE) && intent.getBooleanExtra(UPDATE_WIDGET_IMAGE, false)) {				
			} else if (intent.hasExtra(STOP_SERVICE) && intent.getBooleanExtra(STOP_SERVICE, false)) {
				// pause reposts the notification with the paused text, so the cancel has to come
				// after it or the notification would show again; the service itself is not stopped
				// here.
				pause();
				removenotificationdrawable();				
			}
			// The widgets are rebuilt after every non-null intent, including one with no matching
			// extra.
			triggerwidgets();
		}
		else{
			Log.e(TAG, "intent null");
		}
		// If the process is killed, the system is not asked to recreate the service with a null
		// intent.
		return Service.START_NOT_STICKY;
	}

	private void removenotificationdrawable() {
		if(mNotificationManager != null){
			mNotificationManager.cancel(notificationID);
		}
	}

	private void shuffle() {		
		// Flips the shuffle flag on the shared player state.
		boolean toggle = !FizyManager.fizyplayer.getIsShuffleOn();
		FizyManager.fizyplayer.setIsShuffleOn(toggle);
	}

	/**
	 * Toggling repeat list also clears repeat one, so after this call at most one repeat mode is
	 * on; for example repeatOne true and repeatList false become repeatOne false and repeatList
	 * true.
	 */
	private void repeatlist() {		
		boolean toggle = !FizyManager.fizyplayer.getRepeatList();
		if(FizyManager.fizyplayer.getRepeatOne()){
			FizyManager.fizyplayer.setRepeatOne(false);	
		}
		FizyManager.fizyplayer.setRepeatList(toggle);
	}

	private void repeatsong() {		
		// Mirror of repeatlist: repeat list is cleared and repeat one flipped, again leaving at
		// most one mode on.
		boolean toggle = !FizyManager.fizyplayer.getRepeatOne();
		if(FizyManager.fizyplayer.getRepeatList()){
			FizyManager.fizyplayer.setRepeatList(false);	
		}
		FizyManager.fizyplayer.setRepeatOne(toggle);		
	}

	// for triggering widgets changes
	private void triggerwidgets() {
		// A cover image still on its way would push the views it was asked for back onto the
		// widget, so the requests for the views replaced here are cancelled first.
		if (smallwidgetremoteViews != null) Picasso.with(getApplicationContext()).cancelRequest(smallwidgetremoteViews, R.id.artistImageview);
		if (bigwidgetremoteViews != null) Picasso.with(getApplicationContext()).cancelRequest(bigwidgetremoteViews, R.id.albumcoverImageView);
		// Get the layout for the widget and attach an on-click listener to
		// the button.
		RemoteViews updateViews = buildSmallWidgetUpdate(this);

		// Get the FizyWidget component.
		thisWidget = new ComponentName(this, FizyWidget.class); 

		// Get the App Widget Manager.
		manager = AppWidgetManager.getInstance(this);

		// Update the widget via the service.
		manager.updateAppWidget(thisWidget, updateViews);

		// Get the layout for the widget and attach an on-click listener to
		// the button.
		RemoteViews updateBigViews = buildBigWidgetUpdate(this);	

		// Both widget classes are updated through the one manager, and each gets a full new view
		// set, so every text, icon and click handler is rebuilt on each refresh.
		thisBigWidget = new ComponentName(this, FizyBigWidget.class);
		// Update the widget via the service.
		manager.updateAppWidget(thisBigWidget, updateBigViews);

		// Prepare widget remote view image
		preparewidgetimage();	
	}

	/*******************************************************************
	 * Prepare widget image with picasso
	 ******************************************************************/
	private void preparewidgetimage() {
		// Cover art is loaded only when a user exists, either cover art preference is on and the
		// current album url is not blank; Picasso then pushes the image into the same view set
		// just sent, for every placed widget id of that class.
		if(FizyManager.fizyUser != null && smallwidgetremoteViews != null && (FizyManager.fizyUser.getPrefsShowCoverArt() || FizyManager.fizyUser.getPrefsShowCoverArtOn3G()) && FizyConst.fizycurrentSongAlbumPicUrl != null && FizyConst.fizycurrentSongAlbumPicUrl.trim().length() != 0){
			// handling small widget
			int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);	
			// The small widget gets a 128x128 centre crop and falls back to the library's launcher
			// icon if the load fails.
			Picasso.with(getApplicationContext()).load(FizyConst.fizycurrentSongAlbumPicUrl).resize(128, 128).centerCrop().error(io.vov.vitamio.R.drawable.ic_launcher).into(smallwidgetremoteViews, R.id.artistImageview, appWidgetIds);	
		}	
		if(FizyManager.fizyUser != null && bigwidgetremoteViews != null && (FizyManager.fizyUser.getPrefsShowCoverArt() || FizyManager.fizyUser.getPrefsShowCoverArtOn3G()) && FizyConst.fizycurrentSongAlbumPicUrl != null && FizyConst.fizycurrentSongAlbumPicUrl.trim().length() != 0){
			// handling big widget
			int[] appWidgetIds = manager.getAppWidgetIds(thisBigWidget);	
			// The big widget uses a 300x300 centre crop and its own widget image on failure.
			Picasso.with(getApplicationContext()).load(FizyConst.fizycurrentSongAlbumPicUrl).resize(300, 300).centerCrop().error(R.drawable.fizy_widget_image).into(bigwidgetremoteViews, R.id.albumcoverImageView, appWidgetIds);
		}	
	}

	/**
	 * Makes a fresh view set on each call and stores it in smallwidgetremoteViews, which
	 * preparewidgetimage then targets.
	 */
	private RemoteViews buildSmallWidgetUpdate(Context context) {
		smallwidgetremoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

		if (FizyManager.fizyplayer != null && FizyManager.fizyplayer.getFizyPlayList() != null) {
			// Requires the stored offset to be a valid index into the play list.
			FizySong currentsong = FizyManager.fizyplayer.getFizyPlayList().get(FizyManager.fizyplayer.getFizyPlayListOffset());	
			smallwidgetremoteViews.setViewVisibility(R.id.songtitleTextView, View.VISIBLE);
			smallwidgetremoteViews.setTextViewText(R.id.songtitleTextView, FizyConst.lowertext(currentsong.getTitle()));			
			smallwidgetremoteViews.setViewVisibility(R.id.artistNameTextView, View.VISIBLE);
			smallwidgetremoteViews.setTextViewText(R.id.artistNameTextView, FizyConst.lowertext(currentsong.getArtistName()));

			// The toggle icon follows the shared player's live state; after START_PLAY the refresh
			// runs right after prepareAsync and shows play, and the refresh from onPrepared then
			// shows pause.
			if (FizyConst.fizyPlayer != null && FizyConst.fizyPlayer.isPlaying()) {
				smallwidgetremoteViews.setImageViewResource(R.id.toggleSongImageView, R.drawable.zzz_ph_bt_pause);				
			} else {
				smallwidgetremoteViews.setImageViewResource(R.id.toggleSongImageView, R.drawable.zzz_ph_bt_play);
			}			
		} else {
			// Without a play list only the prompt text is set; the buttons below are still wired.
			smallwidgetremoteViews.setTextViewText(R.id.songtitleTextView, context.getString(R.string.touchtoopenfizy));
		}
		setwidgetbuttonscallforclick(context,smallwidgetremoteViews,PREVIOUS_PLAY,R.id.previousSongImageView);		
		setwidgetbuttonscallforclick(context,smallwidgetremoteViews,TOGGLE_PLAYBACK,R.id.toggleSongImageView);		
		setwidgetbuttonscallforclick(context,smallwidgetremoteViews,NEXT_PLAY,R.id.nextSongImageView);

		Intent openplayerintent = new Intent(this, MainActivity.class);
		openplayerintent.putExtra("openplayer", true);
		openplayerintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);	
		// Tapping the artwork or title opens MainActivity with the openplayer extra; CLEAR_TOP
		// with SINGLE_TOP brings an existing instance forward instead of stacking a new one.
		PendingIntent pi=PendingIntent.getActivity(getApplicationContext(), 0,openplayerintent, 0);	
		smallwidgetremoteViews.setOnClickPendingIntent(R.id.artistImageview,pi);
		smallwidgetremoteViews.setOnClickPendingIntent(R.id.songtitleTextView,pi);

		return smallwidgetremoteViews;

	}

	private RemoteViews buildBigWidgetUpdate(Context context) {
		bigwidgetremoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_big_layout);

		if (FizyManager.fizyplayer != null && FizyManager.fizyplayer.getFizyPlayList() != null) {
			FizySong currentsong = FizyManager.fizyplayer.getFizyPlayList().get(FizyManager.fizyplayer.getFizyPlayListOffset());	
			bigwidgetremoteViews.setViewVisibility(R.id.songtitleTextView, View.VISIBLE);
			bigwidgetremoteViews.setTextViewText(R.id.songtitleTextView, FizyConst.lowertext(currentsong.getTitle()));			
			bigwidgetremoteViews.setViewVisibility(R.id.songdurationTextView, View.VISIBLE);
			// The view named for the duration shows the artist name in this layout.
			bigwidgetremoteViews.setTextViewText(R.id.songdurationTextView, FizyConst.lowertext(currentsong.getArtistName()));

			if (FizyConst.fizyPlayer != null && FizyConst.fizyPlayer.isPlaying()) {
				bigwidgetremoteViews.setImageViewResource(R.id.toggleSongImageView, R.drawable.widget_ph_bt_pause);			
			} else {
				bigwidgetremoteViews.setImageViewResource(R.id.toggleSongImageView, R.drawable.widget_ph_bt_play);
			}			
		} else {
			bigwidgetremoteViews.setTextViewText(R.id.songtitleTextView, context.getString(R.string.touchtoopenfizy));
		}

		setwidgetbuttonscallforclick(context,bigwidgetremoteViews,PREVIOUS_PLAY,R.id.previousSongImageView);		
		setwidgetbuttonscallforclick(context,bigwidgetremoteViews,TOGGLE_PLAYBACK,R.id.toggleSongImageView);		
		setwidgetbuttonscallforclick(context,bigwidgetremoteViews,NEXT_PLAY,R.id.nextSongImageView);

		Intent openplayerintent = new Intent(this, MainActivity.class);
		openplayerintent.putExtra("openplayer", true);
		openplayerintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);	
		PendingIntent pi=PendingIntent.getActivity(getApplicationContext(), 0,openplayerintent, 0);	
		// The big layout opens the player from the cover and from the whole song detail block.
		bigwidgetremoteViews.setOnClickPendingIntent(R.id.albumcoverImageView,pi);	
		bigwidgetremoteViews.setOnClickPendingIntent(R.id.songDetailLinearLayout,pi);
		return bigwidgetremoteViews;

	}



	/**
	 * Widget buttons broadcast to FizyWidget, not to this service; the three calls share request
	 * code 0, but their differing actions keep the pending intents distinct.
	 */
	private void setwidgetbuttonscallforclick(Context context,
			RemoteViews remoteviews, String action, int remoteviewid) {
		Intent intent = new Intent(context, FizyWidget.class);
		intent.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		remoteviews.setOnClickPendingIntent(remoteviewid, pendingIntent);
	}

	/**
	 * Starts playing the current song of the play list, from the offline file if there is one,
	 * otherwise from the current song url.
	 */	

	@SuppressLint("NewApi")
	private void play() {
		// The guard turns a second play call into a no-op; the flag is set before any setup work,
		// and only stop clears it.
		if (isPlaying) {
			return;
		}else{
			isPlaying = true;
		}

		if (FizyManager.fizyplayer != null && FizyManager.fizyplayer.getFizyPlayList() != null) {
			// The titles and artist are kept in fields because pause, restart and onPrepared later
			// rebuild the notification from them.
			FizySong currentsong = FizyManager.fizyplayer.getFizyPlayList().get(FizyManager.fizyplayer.getFizyPlayListOffset());
			puresongtitle = currentsong.getTitle();
			songArtistName = currentsong.getArtistName();
			songtitle = FizyConst.songtitlewithartistname(songArtistName,puresongtitle);			

				// Without a registered activity no player is built, but audio focus and the media
				// button receiver below are still requested.
				if (FizyManager.fizyactivity != null) {
					try {
						// The old player is reset and released before the shared field gets a new
						// object.
						releaseMediaPlayer();

						// Mutes sound
						interruptNotificationAndSystemSound(true);

						// The player is created with the activity as its context and asks for a
						// partial wake lock during playback.
						FizyConst.fizyPlayer = new MediaPlayer(FizyManager.fizyactivity,true); 							
						FizyConst.fizyPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
						// An offline song plays from its downloaded file, and a null path falls
						// back to the current song url; a short id that is not a number throws
						// NumberFormatException, a subclass of IllegalArgumentException, so it
						// lands in the first catch and the song is left unprepared.
						if(FizyDownloader.getInstance().isFizySongOffline(Integer.parseInt(currentsong.getFizySongShortID()))){
							String playablefilepath = returnplayablefilepath(Integer.parseInt(currentsong.getFizySongShortID()));
							if(playablefilepath != null){
								FizyConst.fizyPlayer.setDataSource(playablefilepath);
							}else{
								FizyConst.fizyPlayer.setDataSource(FizyConst.fizycurrentSongUrl);
							}
						}else{
							FizyConst.fizyPlayer.setDataSource(FizyConst.fizycurrentSongUrl);
						}
						// With the service as listener, onPrepared and onError below run for this
						// player.
						FizyConst.fizyPlayer.setOnPreparedListener(this);
						FizyConst.fizyPlayer.setOnErrorListener(this);

						// The wifi lock is held from here until stop, so the wifi radio stays on
						// while the song streams.
						wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
								.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
						wifiLock.acquire();					

						FizyConst.fizyPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer arg0) {								
								// At the end of a song FizyConst decides whether the subscription
								// alert is shown; in that case the list does not advance, and
								// otherwise next moves on.
								if(FizyConst.shouldShowPackageMessage()){
									FizyConst.showsubscriptionendalertwindow(FizyManager.fizyactivity);	
								}else{
									next();
								}
							}
						});

						// Points the activity's hardware volume keys at the music stream.
						FizyManager.fizyactivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

						// set album cover art for android
						setalbumcoverart(currentsong);

						// prepareAsync returns at once and playback begins in onPrepared, so
						// nothing after this call may assume the player is running.
						FizyConst.fizyPlayer.prepareAsync();

					} catch (IllegalArgumentException e) {
						Log.e("IllegalArgumentException ",""+e.getMessage());
						e.printStackTrace();
					} catch (SecurityException e) {
						Log.e("SecurityException ",""+e.getMessage());
						e.printStackTrace();
					} catch (IllegalStateException e) {
						Log.e("IllegalStateException ",""+e.getMessage());
						e.printStackTrace();
					} catch (IOException e) {
						Log.e("IOException ",""+e.getMessage());
						e.printStackTrace();
					}
				}			

			// Request audio focus for playback
			tryToGetAudioFocus();

			// For lock screen control
			FizyMediaButtonHelper.registerMediaButtonEventReceiverCompat(
					mAudioManager, mMediaButtonReceiverComponent);			
		}
	}

	/**
	 * Runs the downloader lookup on a new thread and joins it at once, so the caller blocks until
	 * the path is known; if the join is interrupted, the field is returned as it stood.
	 */
	private String returnplayablefilepath(final int currentfizysongId) {
		try {
			Thread t = new Thread() {
				public void run() {
					playablefilepathdata = FizyDownloader.getInstance().getFizySongPlayableFilePath(currentfizysongId);     
				}
			};
			t.start();
			t.join();
		} catch (InterruptedException e)  {                            
			e.printStackTrace();
		}
		return playablefilepathdata;
	}

	@SuppressLint("NewApi")
	private void setalbumcoverart(FizySong currentsong) {
		// The previous client is unregistered before the field is replaced, then a new one is
		// built around a broadcast to the media button receiver, registered, marked as playing and
		// given play, pause, next, previous and stop keys.
		if(mRemoteControlClientCompat != null){
			RemoteControlHelper.unregisterRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
		}
		Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);

		mRemoteControlClientCompat = new RemoteControlClientCompat(
				PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0));
		RemoteControlHelper.registerRemoteControlClient(mAudioManager,mRemoteControlClientCompat);

		mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		mRemoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
				RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
				RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
				RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
				RemoteControlClient.FLAG_KEY_MEDIA_STOP);

		updateremotecontrol(currentsong);	
	}

	private void updateremotecontrol(FizySong currentsong) {	
		if(currentsong != null){
			// Title, duration and, when present, the artist are put here; the artwork load below
			// goes through artworkTarget, which puts the text again with the bitmap and applies
			// the edit.
			RemoteControlClientCompat.MetadataEditorCompat mMetadataEditorCompat = mRemoteControlClientCompat.editMetadata(true);
			mMetadataEditorCompat.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentsong.getTitle())
			.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, currentsong.getDuration());				
			if(currentsong.getArtistName() != null){
				mMetadataEditorCompat.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentsong.getArtistName());
			}				
			// Unlike the widget and notification loads, this one ignores the cover art preferences
			// and needs only a user and a non-blank url; it uses a 250x250 centre crop with a
			// fallback image on error.
			if(FizyManager.fizyUser != null && FizyConst.fizycurrentSongAlbumPicUrl != null && FizyConst.fizycurrentSongAlbumPicUrl.trim().length() != 0){
				Picasso.with(getApplicationContext()).load(FizyConst.fizycurrentSongAlbumPicUrl).resize(250,250).centerCrop().error(R.drawable.splash_background_image).into(artworkTarget);
			}
		}
	}


	/**
	 * Called when the service is destroyed; stops the music and releases what the service holds.
	 */
	@Override
	public void onDestroy() {

		// Cancel the pending artwork load
		Picasso.with(this).cancelRequest(artworkTarget);
		// The artwork request is cancelled first because its callback reads
		// mRemoteControlClientCompat and the play list.
		FizyMediaButtonHelper.unregisterMediaButtonEventReceiverCompat(
				mAudioManager, mMediaButtonReceiverComponent);
		if(mRemoteControlClientCompat != null){
			RemoteControlHelper.unregisterRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
		}
		// Remove the drawable for FizyPlayer
		removenotificationdrawable();

		// stop(true) releases the shared player and the wifi lock and unmutes the streams; focus
		// is abandoned last, and only if it was held.
		stop(true);
		giveUpAudioFocus();
	}

	@Override
	public void onLowMemory() {
		Log.e("onLowMemory","why");
		super.onLowMemory();
	}

	/**
	 * Posts the ongoing playback notification. On Jelly Bean and newer it fills custom collapsed
	 * and expanded views, loads cover art into both with Picasso and posts with notify; below that
	 * it builds a plain notification and promotes the service with startForeground. text only
	 * reaches the older branch's ticker.
	 */
	void setUpAsForeground(String songtitle,String text,String songArtistName,String puresongtitle) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){						
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && mRemoteViews == null) {				 			
				mRemoteViews = new RemoteViews(getPackageName(),R.layout.fizy_jb_notification);
			}
			if (mSmallRemoteViews == null) {
				mSmallRemoteViews = new RemoteViews(getPackageName(),R.layout.fizy_hc_notification);
			}			

			setremoteviewnotifications(mRemoteViews,songArtistName);
			setremoteviewnotifications(mSmallRemoteViews,songArtistName);

			mNotification = new Notification.Builder(getApplicationContext())
			.setSmallIcon(io.vov.vitamio.R.drawable.ic_launcher)
			.setOngoing(true)
			.setContent(mSmallRemoteViews).setWhen(System.currentTimeMillis()).build();

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				// bigContentView supplies the expanded layout, while the small view set is the
				// collapsed content.
				mNotification.bigContentView = mRemoteViews;
			}

			// Both cover loads need a user, the view set, a notification manager, either cover art
			// preference and a non-blank album url.
			if(FizyManager.fizyUser != null && mNotificationManager != null && mRemoteViews != null && (FizyManager.fizyUser.getPrefsShowCoverArt() || FizyManager.fizyUser.getPrefsShowCoverArtOn3G()) && FizyConst.fizycurrentSongAlbumPicUrl != null && FizyConst.fizycurrentSongAlbumPicUrl.trim().length() != 0){
				// Once loaded, Picasso updates the notification with the image. The expanded
				// view gets 128x128 and the small view 64x64.
				Picasso.with(getApplicationContext()).load(FizyConst.fizycurrentSongAlbumPicUrl).resize(128, 128).centerCrop().error(io.vov.vitamio.R.drawable.ic_launcher).into(mRemoteViews, R.id.artistImageview, FizyPlayerService.notificationID, mNotification);
			}
			if(FizyManager.fizyUser != null && mNotificationManager != null && mSmallRemoteViews != null && (FizyManager.fizyUser.getPrefsShowCoverArt() || FizyManager.fizyUser.getPrefsShowCoverArtOn3G()) && FizyConst.fizycurrentSongAlbumPicUrl != null && FizyConst.fizycurrentSongAlbumPicUrl.trim().length() != 0){
				Picasso.with(getApplicationContext()).load(FizyConst.fizycurrentSongAlbumPicUrl).resize(64, 64).centerCrop().error(io.vov.vitamio.R.drawable.ic_launcher).into(mSmallRemoteViews, R.id.artistImageview, FizyPlayerService.notificationID, mNotification);
			}
			// The notification is posted before Picasso finishes; each load that completes posts
			// it again under the same id with the image set.
			mNotificationManager.notify(notificationID, mNotification);
		}
		// For sdk below jelly bean	
		else {

			// Tapping the older notification opens the player screen in the same way the widgets
			// do.
			Intent notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.putExtra("openplayer", true);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);	
			PendingIntent contentIntent=PendingIntent.getActivity(getApplicationContext(), 0,notificationIntent, 0);

			mNotification = new Notification();
			// With text T and song title S the ticker reads T : "S".
			mNotification.tickerText = text + " : \"" + songtitle + "\"";
			mNotification.icon = io.vov.vitamio.R.drawable.ic_launcher;
			mNotification.flags |= Notification.FLAG_ONGOING_EVENT;

			// Set the info for the views that show in the notification panel.
			mNotification.setLatestEventInfo(getApplicationContext(), getString(R.string.fizyplayer), songtitle, contentIntent);
			// Only this branch calls startForeground; stop's stopForeground(true) ends the
			// foreground state again.
			startForeground(notificationID, mNotification);
		}
	}

	/**
	 * Each button gets its own request code from 0 to 3 because the four service intents differ
	 * only in extras, which do not make pending intents distinct; with one shared code,
	 * FLAG_UPDATE_CURRENT would leave every button with the last extra.
	 */
	private void setremoteviewnotifications(RemoteViews remoteviews, String songArtistName) {
		setnotificationbuttonscallforclick(getApplicationContext(),remoteviews,0,TOGGLE_PLAYBACK,R.id.toggleSongImageView);		
		setnotificationbuttonscallforclick(getApplicationContext(),remoteviews,1,NEXT_PLAY,R.id.nextSongImageView);		
		setnotificationbuttonscallforclick(getApplicationContext(),remoteviews,2,PREVIOUS_PLAY,R.id.previousSongImageView);		
		setnotificationbuttonscallforclick(getApplicationContext(),remoteviews,3,STOP_SERVICE,R.id.closenotificationImageView);	

		// The title comes from the puresongtitle field set in play, while the artist comes from
		// the argument.
		remoteviews.setTextViewText(R.id.songtitleTextView, puresongtitle);			
		remoteviews.setTextViewText(R.id.artistNameTextView, FizyConst.lowertext(songArtistName));	

		Intent openplayerintent = new Intent(this, MainActivity.class);
		openplayerintent.putExtra("openplayer", true);
		openplayerintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);	
		PendingIntent pi=PendingIntent.getActivity(getApplicationContext(), 0,openplayerintent, 0);			
		remoteviews.setOnClickPendingIntent(R.id.artistImageview,pi);
		remoteviews.setOnClickPendingIntent(R.id.songtitleTextView,pi);
		remoteviews.setOnClickPendingIntent(R.id.songdurationTextView,pi);

		// onPrepared and restart start the player before calling setUpAsForeground, and pause
		// pauses it first, so the icon matches the new state.
		if (FizyConst.fizyPlayer != null && FizyConst.fizyPlayer.isPlaying()) {
			remoteviews.setImageViewResource(R.id.toggleSongImageView,R.drawable.zzz_ph_bt_pause);
		} else {
			remoteviews.setImageViewResource(R.id.toggleSongImageView,R.drawable.zzz_ph_bt_play);
		}
	}

	/**
	 * Targets this service directly with the key as a true boolean extra, the form that
	 * onStartCommand checks.
	 */
	private void setnotificationbuttonscallforclick(Context context,
			RemoteViews remoteviews, int requestcode, String extrakey, int remoteviewid) {
		Intent service = new Intent(context, FizyPlayerService.class);
		service.putExtra(extrakey, true);
		PendingIntent pendingIntent = PendingIntent.getService(context, requestcode, service,PendingIntent.FLAG_UPDATE_CURRENT);
		remoteviews.setOnClickPendingIntent(remoteviewid, pendingIntent);			
	}

	// Does the player release
	private void releaseMediaPlayer() {
		// The shared field is set to null after release so that the null checks across this class
		// see no player.
		if (FizyConst.fizyPlayer != null) {
			FizyConst.fizyPlayer.reset();
			FizyConst.fizyPlayer.release();
			FizyConst.fizyPlayer = null;
		}
	}

	/**
	 * Advances one song unless repeat one is set, in which case the same offset plays again. At
	 * the last song it wraps to 0 with repeat list, replays with repeat one, and otherwise does
	 * nothing; for example, with 5 songs at offset 4 and repeat list on, the offset becomes 0.
	 * getsonginfo gets the offset from before the move.
	 */
	private void next() {
		if (FizyManager.fizyplayer.getFizyPlayList() != null) {
			// Called while the offset still points at the song being left.
			PlayerFragment.checklisteninglog();
			int fizyPlayListOffset = FizyManager.fizyplayer.getFizyPlayListOffset();
			int currentplaylistoffset = fizyPlayListOffset;	
			if (fizyPlayListOffset + 1 < FizyManager.fizyplayer.getFizyPlayList().size()) {
				if (!FizyManager.fizyplayer.getRepeatOne()) {	
					fizyPlayListOffset = fizyPlayListOffset + 1;
					FizyManager.fizyplayer.setFizyPlayListOffset(fizyPlayListOffset);
				}
				// stop(true) releases the player and clears isPlaying, so the next play call can
				// pass its guard.
				stop(true);
				PlayerFragment.getsonginfo(currentplaylistoffset);
			} else if (FizyManager.fizyplayer.getRepeatList() == true&& fizyPlayListOffset + 1 == FizyManager.fizyplayer.getFizyPlayList().size()) {
				fizyPlayListOffset = 0;
				FizyManager.fizyplayer.setFizyPlayListOffset(fizyPlayListOffset);
				stop(true);
				PlayerFragment.getsonginfo(currentplaylistoffset);
			} else if (FizyManager.fizyplayer.getRepeatOne() == true&& fizyPlayListOffset + 1 == FizyManager.fizyplayer.getFizyPlayList().size()) {
				stop(true);
				PlayerFragment.getsonginfo(currentplaylistoffset);
			}
		}
	}

	/**
	 * Steps back one song, so offset 3 becomes 2; at offset 0 nothing happens, with no wrap to the
	 * end and no repeat mode consulted.
	 */
	private void previous() {
		if (FizyManager.fizyplayer.getFizyPlayList() != null) {
			PlayerFragment.checklisteninglog();
			int fizyPlayListOffset = FizyManager.fizyplayer.getFizyPlayListOffset();
			int currentplaylistoffset = fizyPlayListOffset;
			if (fizyPlayListOffset - 1 >= 0) {
				fizyPlayListOffset = fizyPlayListOffset - 1;
				FizyManager.fizyplayer.setFizyPlayListOffset(fizyPlayListOffset);
				stop(true);
				PlayerFragment.getsonginfo(currentplaylistoffset);
			}
		}
	}

	/**
	 * Runs even without a player: the player screen is still told and the notification is posted
	 * again with the paused text. The streams are unmuted because no music plays.
	 */
	private void pause() {
		if (FizyConst.fizyPlayer != null) {
			FizyConst.fizyPlayer.pause();
		}
		PlayerFragment.pausedata();
		setUpAsForeground(songtitle,getString(R.string.paused),songArtistName,puresongtitle);
		if(mRemoteControlClientCompat != null){
			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
		}
		// Unmutes sound 
		interruptNotificationAndSystemSound(false);
	}

	/**
	 * A missing player counts as not playing, so toggle then calls restart, which does nothing
	 * without a player.
	 */
	private void toggle() {
		if (FizyConst.fizyPlayer != null && FizyConst.fizyPlayer.isPlaying()) {
			pause();
		} else {
			restart();
		}
	}

	/**
	 * Resumes the existing player rather than building a new one, and asks for focus before
	 * starting; needs both a player and a play list.
	 */
	private void restart() {
		if (FizyConst.fizyPlayer != null&& FizyManager.fizyplayer.getFizyPlayList() != null) {

			tryToGetAudioFocus();

			FizyConst.fizyPlayer.start();
			PlayerFragment.restartdata();

			setUpAsForeground(songtitle,getString(R.string.nowplaying),songArtistName,puresongtitle);

			if(mRemoteControlClientCompat != null){
				mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			}

			// Mutes sound 
			interruptNotificationAndSystemSound(true);
		}
	}

	/**
	 * Stops playing the current song. If releaseplayer is set to true the media player is also released.
	 */
	void stop(boolean releaseplayer) {
		stopForeground(true);
		// Clearing the flag lets the next play call proceed.
		isPlaying = false;
		// When releaseplayer is true, the shared player is reset, released and cleared. When false, the
		// player object stays in place, as onError uses it.
		if (releaseplayer && FizyConst.fizyPlayer != null) {
			FizyConst.fizyPlayer.reset();
			FizyConst.fizyPlayer.release();
			FizyConst.fizyPlayer = null;
		}
		// The remote control state becomes stopped whether or not the player was released.
		if(mRemoteControlClientCompat != null){
			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
		}

		// UnMutes sound 
		interruptNotificationAndSystemSound(false);

		// Give up the wifi lock
		if (wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

	/** Called when media player is done preparing. */
	@Override
	public void onPrepared(MediaPlayer play) {
		// The player is started first, so the notification icon and the widget toggle refreshed
		// below see it playing.
		play.start(); 
		// A new song plays, so the player screen's button must not take it for paused.
		PlayerFragment.restartdata();

		// Checking for free limitation
		if(FizyConst.checkcurrentsongdurationforsecond(FizyConst.safeLongToInt(FizyConst.fizyPlayer.getDuration()))){
			FizyConst.displaytoastmessage(FizyManager.fizyactivity, getString(R.string.currentlythissongcanbeplayedpremiumuser), true);
		}	

		// Set up playing notification
		setUpAsForeground(songtitle,getString(R.string.nowplaying),songArtistName,puresongtitle);

		if(mRemoteControlClientCompat != null){
			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		}

		// Applies the current focus state: without focus it pauses at once, and with ducking it
		// lowers the volume.
		configAndStartMediaPlayer();			
		
		triggerwidgets(); 
		
		// Broadcasts a refresh so that receivers registered for this action can update their
		// displays.
		sendBroadcast(new Intent(FizyConst.PLAYER_REFRESH_DATA_INTENT));
	}

	/**
	 * Called when there's an error playing media. We warn the user about the error, move on to
	 * the next song and stop the current playback.
	 */
	@Override
	public boolean onError(MediaPlayer play, int what, int extra) {
		// Logs the two error codes; the toast that follows needs the registered activity.
		Log.e(TAG, "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));
		// Generate toast message for non availability of song
		Toast.makeText(FizyManager.fizyactivity, FizyManager.fizyactivity.getString(R.string.thissongnotplay), Toast.LENGTH_LONG).show();	
		next();

		PlayerFragment.isRunning = false;
		stop(false);

		// Give up audio focus
		giveUpAudioFocus();
		return true; // true indicates we handled the error
	}	

	/**
	 * Called on audio focus changes. We implement this by calling our
	 * MusicFocusable appropriately to respond to the system's focus notifications.
	 */
	@Override
	public void onGainedAudioFocus() {
		// Only a player that is already playing is reconfigured, which restores full volume;
		// regaining focus does not resume a paused player.
		mAudioFocus = AudioFocus.Focused;

		if (FizyConst.fizyPlayer != null && FizyConst.fizyPlayer.isPlaying()) {
			configAndStartMediaPlayer();
		}
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		// Losing focus without duck leads to a pause through configAndStartMediaPlayer, while
		// canDuck true drops both channels to 0.1.
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;						
		if (FizyConst.fizyPlayer != null && FizyConst.fizyPlayer.isPlaying()){
			configAndStartMediaPlayer();
		}
	}

	/* Set up the players volume and pause/start states depending on the current audio 
	 * Focus settings: pause without focus, lower the volume when ducking is allowed,
	 * and start the player if it is not playing.
	 */
	void configAndStartMediaPlayer() {
		// Without focus it pauses and returns, so the start at the end never runs in this state.
		if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
			// Pause the playing song
			if (FizyConst.fizyPlayer != null && FizyConst.fizyPlayer.isPlaying()) {
				pause();
			}
			return;
		} else if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
			if (FizyConst.fizyPlayer != null) {
				FizyConst.fizyPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
			}
		} else {
			// Focus regained: back to full volume.
			if (FizyConst.fizyPlayer != null) {
				FizyConst.fizyPlayer.setVolume(1.0f, 1.0f);
			}
		}

		// Starts only a player that is not yet playing; when called from onPrepared the player is
		// already started, so only the volume changes there.
		if (FizyConst.fizyPlayer != null && !FizyConst.fizyPlayer.isPlaying()) {
			FizyConst.fizyPlayer.start();
		}
	}

	void tryToGetAudioFocus() {
		// Asks the helper only when focus is not already held; a refused request leaves the state
		// unchanged, and callers start playback without checking the result.
		if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus()) {
			mAudioFocus = AudioFocus.Focused;
		}
	}

	void giveUpAudioFocus() {
		// The state drops to NoFocusNoDuck only when focus was held and the helper confirms the
		// abandon; with no helper it stays Focused.
		if (mAudioFocus == AudioFocus.Focused
				&& mAudioFocusHelper != null
				&& mAudioFocusHelper.abandonFocus()) {
			mAudioFocus = AudioFocus.NoFocusNoDuck;
		}
	}	
}
