/*
 * Wraps the platform RemoteControlClient: one client is made in the constructor and every call
 * forwards to it. Metadata goes through MetadataEditorCompat, obtained from editMetadata, filled
 * with chained puts and committed with apply. RemoteControlHelper registers the wrapped client
 * with the AudioManager.
 */
package com.velsalin.core;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * The lock screen remote control client: playback state, transport buttons and metadata.
 */
public class RemoteControlClientCompat {

	/**
	 * The single platform client for this wrapper's whole life, so registering and unregistering
	 * through the same wrapper always refer to the same client.
	 */
	private final RemoteControlClient mActualRemoteControlClient;

	public RemoteControlClientCompat(PendingIntent pendingIntent) {
		// The PendingIntent is what the platform fires when a transport button on the remote
		// control is pressed.
		mActualRemoteControlClient = new RemoteControlClient(pendingIntent);
	}

	/**
	 * An inner class with a private constructor, so it is obtained only through editMetadata. Each
	 * put returns this so calls chain, and the platform editor applies the values when apply is
	 * called.
	 */
	public class MetadataEditorCompat {

		private final RemoteControlClient.MetadataEditor mActualMetadataEditor;

		private MetadataEditorCompat(RemoteControlClient.MetadataEditor actualMetadataEditor) {
			mActualMetadataEditor = actualMetadataEditor;
		}

		public MetadataEditorCompat putString(int key, String value) {
			mActualMetadataEditor.putString(key, value);
			return this;
		}

		public MetadataEditorCompat putLong(int key, long value) {
			mActualMetadataEditor.putLong(key, value);
			return this;
		}

		public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
			mActualMetadataEditor.putBitmap(key, bitmap);
			return this;
		}

		public void apply() {
			mActualMetadataEditor.apply();
		}
	}

	public MetadataEditorCompat editMetadata(boolean startEmpty) {
		// Passing startEmpty as true drops the metadata set earlier, and false starts from it.
		// Each call wraps a fresh platform editor in a new MetadataEditorCompat.
		return new MetadataEditorCompat(mActualRemoteControlClient.editMetadata(startEmpty));
	}

	public void setPlaybackState(int state) {
		mActualRemoteControlClient.setPlaybackState(state);
	}

	public void setTransportControlFlags(int transportControlFlags) {
		mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
	}

	/**
	 * Exposes the wrapped client so RemoteControlHelper can register and unregister it with the
	 * AudioManager.
	 */
	public RemoteControlClient getActualRemoteControlClient() {
		return mActualRemoteControlClient;
	}

}
