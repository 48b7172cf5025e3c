// Stands in for the Vitamio player io.vov.vitamio.MediaPlayer. It hands every call on to the host's
// android.media.MediaPlayer, which posts its callbacks to the looper of the thread that built it.
package io.vov.vitamio;

import android.content.Context;

import java.io.IOException;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	private final android.media.MediaPlayer player = new android.media.MediaPlayer();

	public MediaPlayer(Context ctx, boolean preferHWDecoder) {
	}

	public void setWakeMode(Context context, int mode) {
		player.setWakeMode(context, mode);
	}

	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		player.setDataSource(path);
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				listener.onPrepared(MediaPlayer.this);
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return listener.onError(MediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				listener.onCompletion(MediaPlayer.this);
			}
		});
	}

	public void prepareAsync() throws IllegalStateException {
		player.prepareAsync();
	}

	public void start() throws IllegalStateException {
		player.start();
	}

	public void pause() throws IllegalStateException {
		player.pause();
	}

	public void reset() {
		player.reset();
	}

	public void release() {
		player.release();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public long getDuration() {
		return player.getDuration();
	}

	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public void seekTo(long msec) throws IllegalStateException {
		player.seekTo((int) msec);
	}

	public void setVolume(float leftVolume, float rightVolume) {
		player.setVolume(leftVolume, rightVolume);
	}
}
