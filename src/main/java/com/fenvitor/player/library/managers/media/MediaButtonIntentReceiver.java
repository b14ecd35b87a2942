/*
 * Turns media button broadcasts into PlayerManager calls. The intent's KeyEvent is matched by key
 * code to PLAY, PAUSE or STOP; the matching PlayerManager method is called and a player action is
 * tracked for the micro player screen. STOP also dismisses the media notification and then ends
 * the app process.
 */
package com.fenvitor.player.library.managers.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;

/**
 * Used to listen for Media Button events from the OS's MediaSession framework.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "MediaButtonIntentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w(TAG, "Received action:" + intent.getAction());

        // retrieve the KeyEvent and translate it to an action if necessary
        MediaKeyEvent event = retrieveKeyEvent(intent);
        // Intents without a key event, or with a key outside the three known codes, are ignored.
        if (event == null){
            return; // do nothing, no action to take
        }

        // Nothing happens when PlayerManager has no instance, not even the process exit for STOP.
        if (PlayerManager.getInstance() != null){
            switch (event){
                case PLAY:
                    PlayerManager.getInstance().play();
                    sendEvent(AnalyticsManager.PlayerAction.PLAY);
                    break;
                case PAUSE:
                    PlayerManager.getInstance().pause();
                    sendEvent(AnalyticsManager.PlayerAction.PAUSE);
                    break;
                case STOP:
                    // Errors while stopping or dismissing are logged so that the process is ended
                    // either way.
                    try {
                        PlayerManager.getInstance().stopLive();
                        sendEvent(AnalyticsManager.PlayerAction.STOP);
                        if(MediaPlayerNotificationManager.instance != null){
                            MediaPlayerNotificationManager.instance.dismissNotification();
                        }

                    } catch (Throwable e){
                        Log.e(TAG, "error stopping", e);
                    }
                    Process.killProcess(Process.myPid());
                    break;
            }
        }

    }

    private MediaKeyEvent retrieveKeyEvent(Intent intent){
        // Reads the KeyEvent that media button broadcasts carry in EXTRA_KEY_EVENT.
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        Log.d(TAG, "Received key event:" + keyEvent);
        if (keyEvent != null){
            // Returns the first enum constant whose key code equals the event's key code, or null.
            for (MediaKeyEvent event : MediaKeyEvent.values()){
                if (event.getKeyCode() == keyEvent.getKeyCode()){
                    return event;
                }
            }
        }
        return null;
    }

    private enum MediaKeyEvent {
        /**
         * Each key code is derived from its PlaybackStateCompat action, so matching follows the
         * session framework's action-to-key mapping.
         */
        PLAY(PlaybackStateCompat.toKeyCode(PlaybackStateCompat.ACTION_PLAY)),
        PAUSE(PlaybackStateCompat.toKeyCode(PlaybackStateCompat.ACTION_PAUSE)),
        STOP(PlaybackStateCompat.toKeyCode(PlaybackStateCompat.ACTION_STOP));

        private int keyCode;

        MediaKeyEvent(int keyCode) {
            this.keyCode = keyCode;
        }

        public int getKeyCode() {
            return keyCode;
        }
    }

    private void sendEvent(AnalyticsManager.PlayerAction action){
        if (AnalyticsManager.getInstance() != null){
        	// Tracking is skipped when AnalyticsManager or ApplicationManager has no instance;
        	// otherwise the last station is sent with the action.
        	if (ApplicationManager.getInstance() == null) {
		        return;
	        }
            AnalyticsManager.getInstance().trackPlayerAction(ApplicationManager.getInstance().getLastStation(), action, AnalyticsManager.PlayerScreen.micro_player);
        }
    }
}
