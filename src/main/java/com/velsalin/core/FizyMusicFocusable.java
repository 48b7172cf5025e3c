/*
 * Callback contract for objects told when audio focus is gained or lost.
 */
package com.velsalin.core;

public interface FizyMusicFocusable {
    /** Signals that audio focus was gained. */
    public void onGainedAudioFocus();
    /** Signals that audio focus was lost. */
    public void onLostAudioFocus(boolean canDuck);
}
