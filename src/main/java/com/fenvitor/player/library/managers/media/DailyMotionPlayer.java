/*
 * Drives a Dailymotion web player through the EntryPlayer callbacks. The constructor reports
 * preparing and, on the main thread, takes the shared PlayerWebView, hooks its events and loads
 * the entry's url. Web player events map to start, pause, prepare, end and error, while time
 * updates feed the progress. Every view call is posted to the main looper. stop sets a flag that
 * silences later events and play calls before the view is released.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dailymotion.android.player.sdk.PlayerWebView;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.HashMap;

/**
 * Plays a Dailymotion entry (its url is the video id) in the player screen's PlayerWebView, which
 * VideoUtils holds, and turns the web player's events into entry events.
 */
public class DailyMotionPlayer extends EntryPlayer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayerWebView playerWebView;
    /**
     * Set once by stop and never cleared, so an instance can not be restarted.
     */
    private boolean stopped = false;
    /**
     * Position in seconds, from the player's time updates.
     */
    private double currentTime = 0;

    public DailyMotionPlayer(Context context, Stream entry) {
        super(context, entry);
        onPlayPrepare();
        mainHandler.post(() -> {
            playerWebView = VideoUtils.getInstance().getDMPlayer();
            // With no view available, the entry reports an error at once.
            if (playerWebView == null) {
                Log.e(TAG, "no Dailymotion view to play in");
                onPlayError();
                return;
            }
            playerWebView.setEventListener(this::onEvent);
            playerWebView.load(entry.getUrl());
        });
    }

    private void onEvent(String event, HashMap<String, String> data) {
        if (stopped) {
            return;
        }
        switch (event) {
            case "apiready":
                // resume on-demand videos where they were left; the saved position is in ms
                if (!entry.getLive() && getLastPosition() != 0) {
                    // A saved position of 90500 ms, for example, seeks to 90.5 s. Live entries are
                    // not sought.
                    playerWebView.seek(getLastPosition() / 1000.0);
                }
                playerWebView.play();
                break;
            case "playing":
                onPlayStart();
                break;
            case "pause":
                onPlayPause();
                break;
            case "waiting":
                onPlayPrepare();
                break;
            case "video_end":
                onPlayEnd();
                break;
            case "error":
                onPlayError();
                break;
            case "timeupdate":
                if (data != null && data.get("time") != null) {
                    try {
                        // The time arrives as a string of seconds, e.g. "12.5", which getProgress
                        // later reports as 12500 ms. An unparsable value keeps the last good time.
                        currentTime = Double.parseDouble(data.get("time"));
                    } catch (NumberFormatException e) {
                        Log.d(TAG, "bad time " + data.get("time"));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void play() {
        // A stopped player ignores play, while pause is still posted. Both do nothing once the
        // view is gone.
        if (stopped) {
            return;
        }
        mainHandler.post(() -> {
            if (playerWebView != null) {
                playerWebView.play();
            }
        });
    }

    @Override
    public void pause() {
        mainHandler.post(() -> {
            if (playerWebView != null) {
                playerWebView.pause();
            }
        });
    }

    @Override
    public void stop() {
        // The flag is set right away, so events that arrive before the posted release runs are
        // already ignored.
        stopped = true;
        onPlayStop();
        mainHandler.post(() -> {
            if (playerWebView != null) {
                // the view is shared with the next entry: stop it and let go of it
                playerWebView.pause();
                playerWebView.setEventListener(null);
                playerWebView = null;
            }
        });
    }

    @Override
    protected long getProgress() {
        return (long) (currentTime * 1000);
    }

    @Override
    protected void seekToPosition(int position) {
        // Posted like the other controls; it does nothing once stop has released the view or when
        // no view was found.
        mainHandler.post(() -> {
            if (playerWebView != null) {
                playerWebView.seek(position);
            }
        });
    }
}
