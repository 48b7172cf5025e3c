/*
 * Registers and unregisters a RemoteControlClientCompat with the AudioManager by unwrapping it to
 * its platform client. Because the wrapper holds one client for its whole life, unregistering with
 * the same wrapper removes the client that was registered.
 */
package com.velsalin.core;

import android.media.AudioManager;

/**
 * Registers the lock screen remote control client with the audio manager.
 */
public class RemoteControlHelper {

	public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat remoteControlClient) {
		audioManager.registerRemoteControlClient(remoteControlClient.getActualRemoteControlClient());
	}

	public static void unregisterRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat remoteControlClient) {
		audioManager.unregisterRemoteControlClient(remoteControlClient.getActualRemoteControlClient());
	}

}
