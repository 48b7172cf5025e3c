/*
 * Wraps the platform AudioManager calls that register and unregister the component receiving media
 * button events, as static helpers taking the manager and the receiver's ComponentName.
 */
package com.velsalin.core;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Registers the receiver that gets the headset and lock screen media buttons.
 */
public class FizyMediaButtonHelper {

	public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
		audioManager.registerMediaButtonEventReceiver(receiver);
	}

	public static void unregisterMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
		audioManager.unregisterMediaButtonEventReceiver(receiver);
	}

}
