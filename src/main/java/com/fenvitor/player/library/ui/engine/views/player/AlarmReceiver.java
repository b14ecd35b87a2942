/*
 * Broadcast receiver that starts alarm playback. It acts only when the intent carries the
 * "StreamToPlay" extra. The URL is only logged, and PlayerManager.playAlarmStream() is called
 * without it. Any Throwable raised while handling is caught.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvitor.player.library.managers.media.PlayerManager;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    /**
     * A public no-argument constructor lets the system instantiate the receiver.
     */
    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");

        // play the stream set
        try {
            String streamUrl = intent.getStringExtra("StreamToPlay");

            // Without the extra, the broadcast does nothing.
            if (streamUrl != null) {
                Log.i(TAG, "Alarm is triggered for streamUrl:" + streamUrl);
                PlayerManager.getInstance().playAlarmStream();
            }
        } catch (Throwable t) {
        }
    }
}
