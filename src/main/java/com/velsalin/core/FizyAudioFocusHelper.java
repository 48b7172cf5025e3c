/*
 * Wraps AudioManager focus requests for music playback and forwards focus changes to a
 * FizyMusicFocusable.
 */
package com.velsalin.core;

import android.content.Context;
import android.media.AudioManager;

public class FizyAudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	AudioManager mAM;
	FizyMusicFocusable mFocusable;

	/** Constructs an instance of this class. Call this when you create your Service. */
	public FizyAudioFocusHelper(Context ctx, FizyMusicFocusable focusable) {
		mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
	}

	/** Requests audio focus. Returns whether request was successful or not. */
	public boolean requestFocus() {
		// Asks for permanent focus on the music stream and registers this object to receive later
		// focus changes.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
				mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);
	}

	/** Abandons audio focus. Returns whether request was successful or not. */
	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
	}

	/** Called by AudioManager on audio focus changes. We implement this by calling our
	 *  FizyMusicFocusable appropriately to relay the message.*/
	public void onAudioFocusChange(int focusChange) {
		// Changes are relayed only while FizyConst.fizyPlayer is set; with no focusable or no
		// player they are dropped.
		if (null == mFocusable) return;

		// Permanent and transient loss both call onLostAudioFocus(false), only a duckable
		// transient loss passes true, and any other code is ignored.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				if (FizyConst.fizyPlayer != null) mFocusable.onGainedAudioFocus();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (FizyConst.fizyPlayer != null) mFocusable.onLostAudioFocus(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				if (FizyConst.fizyPlayer != null) mFocusable.onLostAudioFocus(true);
				break;
			default:
		}
	}
}
