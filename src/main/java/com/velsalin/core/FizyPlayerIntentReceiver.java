/*
 * Turns system audio broadcasts into commands for FizyPlayerService. When output is about to
 * become noisy, such as on a headset unplug, it asks the service to pause, but only if
 * FizyConst.fizyPlayer exists and is playing. Media button presses are mapped by key code to a
 * service extra: play/pause and headset hook toggle, next and previous skip, play restarts, pause
 * pauses, and stop stops the service. Every button action is ignored while FizyConst.fizyPlayer is
 * null.
 */
package com.velsalin.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class FizyPlayerIntentReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        //if headset gets unplugged, pause music.
        if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        {
            if (FizyConst.fizyPlayer != null && FizyConst.fizyPlayer.isPlaying())
            {
                Intent myIntent = new Intent(context, FizyPlayerService.class);
                myIntent.putExtra(FizyPlayerService.PAUSE_PLAY, true);
                context.startService(myIntent);
            }
        }
        //if media key pressed
        else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON))
        {
            // Expects the media button broadcast to carry EXTRA_KEY_EVENT in its extras.
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            Intent myIntent = new Intent(context, FizyPlayerService.class);
            // Only the key-down half of a press is acted on, so one press, which delivers a down
            // event and an up event, sends one command instead of two.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
            {
                return;
            }
            switch (keyEvent.getKeyCode())
            {
                // The headset hook falls through to play/pause, so a single-button headset toggles
                // playback.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (FizyConst.fizyPlayer != null)
                    {
                        myIntent.putExtra(FizyPlayerService.TOGGLE_PLAYBACK, true);
                        context.startService(myIntent);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    if (FizyConst.fizyPlayer != null)
                    {
                    	// Stop sends no extra; it stops the service with the same explicit intent
                    	// the other cases start it with.
                    	context.stopService(myIntent);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    if (FizyConst.fizyPlayer != null)
                    {
                    	myIntent.putExtra(FizyPlayerService.NEXT_PLAY, true);
                        context.startService(myIntent);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    if (FizyConst.fizyPlayer != null)
                    {
                    	myIntent.putExtra(FizyPlayerService.PREVIOUS_PLAY, true);
                        context.startService(myIntent);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (FizyConst.fizyPlayer != null)
                    {
                    	myIntent.putExtra(FizyPlayerService.RESTART_PLAY, true);
                        context.startService(myIntent);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (FizyConst.fizyPlayer != null)
                    {
                    	myIntent.putExtra(FizyPlayerService.PAUSE_PLAY, true);
                        context.startService(myIntent);
                    }
                    break;
            }
        }
    }
}
