package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Common lifecycle for entry players. A main-looper Handler runs a self-rescheduling progress tick
 * and a delayed retry of play(). Subclasses call onPlayPrepare, onPlayStart, onPlayPause,
 * onPlayStop, onPlayEnd and onPlayError, which publish EntryEvents to PlayerManager, start or stop
 * the progress tick, end recording, and track listening duration and a retry window. The last
 * playback position is saved per entry in SharedPreferences so subclasses can resume from it.
 */
public abstract class EntryPlayer {

    protected String TAG = this.getClass().getSimpleName();

    /**
     * Handler message codes. PROGRESS runs the progress tick, and PLAY runs a delayed retry of
     * play().
     */
    private static int WHAT_PROGRESS = 0;
    private static int WHAT_PLAY = 1;

    /**
     * Milliseconds after the first unsuccessful prepare during which errors still trigger a retry.
     */
    private static long MAX_RETRY_TIME = 20000;

    /**
     * playStartTime is -1 or the elapsed-realtime ms when playback last started. lastInit is -1 or
     * the start of the current retry window.
     */
    private long playStartTime = -1;
    private long lastInit = -1;
    private long lastPlayPosition = 0;

    //SharedPreferences
    private SharedPreferences sharedPreferences;
    private String KEY_LAST_POSITION;

    private Handler handler;

    protected Stream entry;
    protected Context context;

    EntryPlayer(Context context, Stream entry) {
        this.entry = entry;
        this.context = context;

        sharedPreferences = context.getSharedPreferences("EntryPlayer", Context.MODE_PRIVATE);

        // Live entries and entries without a creation time use only the id. Non-live entries with
        // a creation time also get its timestamp, so same-id entries with different creation times
        // keep separate positions.
        KEY_LAST_POSITION = "last_position_" + entry.getId();

        if (!entry.getLive() && entry.getCreationTime() != null) {
            KEY_LAST_POSITION = KEY_LAST_POSITION + "_" + entry.getCreationTime().getTime();
        }

        TAG = TAG + "-" + this.entry.getId();

        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == WHAT_PROGRESS) {
                    long realPosition = getProgress();
                    // getProgress returns ms. Events and lastPlayPosition use whole seconds (65300
                    // gives 65), while the stored value stays in ms for seeking.
                    long position = realPosition / 1000;
                    lastPlayPosition = position;

                    updateLastPosition(realPosition);

                    PlayerManager.getInstance().updateProgress(new ProgressEvent(entry, (int) position));

                    // Reschedules itself every 500 ms until a pause, stop, end or error removes
                    // pending WHAT_PROGRESS messages.
                    sendEmptyMessageDelayed(WHAT_PROGRESS, 500);

                } else if (msg.what == WHAT_PLAY) {
                    // A retry posted by onPlayError. The subclass's play() decides how to recover.
                    play();
                }
            }
        };
    }

    public void startRecording() {

    }

    public void stopRecording() {

    }

    public abstract void play();

    public abstract void pause();

    public void stopStream() {
        // Subclasses without a separate stream stop just pause.
        pause();
    }

    public abstract void stop();

    public Stream getEntry() {
        return entry;
    }

    synchronized void onPlayPrepare() {
        // remember when the current (re)initialization started
        if (lastInit == -1) {
            lastInit = SystemClock.elapsedRealtime();
        }
        // don't generate prepare event if already preparing this entry
        EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
        // A retry while the same entry is already PREPARING sends no new event.
        if (lastEvent != null && lastEvent.getEntry() != null && lastEvent.getEntry().getId() != null && lastEvent.getEntry().getId().equals(entry.getId())
                && lastEvent.getState() == EntryEvent.State.PREPARING) {
            Log.d(TAG, "onRestart");
        } else {
            Log.d(TAG, "onPlayPrepare");
            PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.PREPARING, 0));
        }
    }

    synchronized void onPlayStart() {
        Log.d(TAG, "onPlayStart");
        // reset last error
        lastInit = -1;

        // first start time
        if (playStartTime < 0) {
            playStartTime = SystemClock.elapsedRealtime();
        }

        // start progress from now
        handler.sendEmptyMessage(WHAT_PROGRESS);
        // clear retry message
        handler.removeMessages(WHAT_PLAY);
        // notify
        PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.STARTED, 0));
    }

    synchronized void onPlayStop() {
        // stop progress updates
        stopRecording();
        handler.removeMessages(WHAT_PROGRESS);
        // clear retry message
        handler.removeMessages(WHAT_PLAY);
        // notify
        long duration = getDuration();
        PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.STOPPED, duration));
        // reset date so duration is not counted
        playStartTime = -1;
    }

    synchronized void onPlayPause() {
        Log.d(TAG, "onPlayPause");
        // stop progress updates
        stopRecording();
        handler.removeMessages(WHAT_PROGRESS);
        // clear retry message
        handler.removeMessages(WHAT_PLAY);
        // notify
        long duration = getDuration();
        PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.PAUSED, duration));
        // reset date so duration is not counted
        playStartTime = -1;
    }

    synchronized void onPlayEnd() {
        Log.d(TAG, "onPlayEnd");
        // stop progress updates
        stopRecording();
        handler.removeMessages(WHAT_PROGRESS);
        // clear retry message
        handler.removeMessages(WHAT_PLAY);
        // notify
        long duration = getDuration();
        PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.END, duration));
        // reset date so duration is not counted
        playStartTime = -1;
        //update last position to 0 for podcast since it was finished
        updateLastPosition(0);
    }

    synchronized void onPlayError() {
        Log.d(TAG, "onPlayError " + lastInit);
        // stop progress updates
        stopRecording();
        handler.removeMessages(WHAT_PROGRESS);
        // clear retry message
        handler.removeMessages(WHAT_PLAY);
        // Retries if the player allows them and either no window is open or less than 20000 ms
        // have passed. If lastInit is 1000 and the error comes at 15000, 14000 < 20000 gives a
        // retry. At 22000 the error is final.
        if (shouldRetryOnError() && (lastInit == -1 || SystemClock.elapsedRealtime() - lastInit < MAX_RETRY_TIME)) {
            // retry if needed
            onPlayPrepare();
            // retry in 1sec to allow natural update to prevail
            handler.sendEmptyMessageDelayed(WHAT_PLAY, 1000);
        } else {
            Log.d(TAG, "final error");
            // tell app that error occurred
            long duration = getDuration();
            PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.ERROR, duration));
            // reset date so duration is not counted
            playStartTime = -1;
        }
    }

    //save the current playback position
    private void updateLastPosition(long currentPosition) {
        sharedPreferences.edit().putLong(KEY_LAST_POSITION, currentPosition).apply();
    }

    //get the last saved playback position
    protected long getLastPosition() {
        return sharedPreferences.getLong(KEY_LAST_POSITION, 0);
    }

    /**
     * Priority order: live entries use the encoded URL, personal-recording channels use the URL as
     * is, downloaded entries use the local file path, and all others use the encoded URL.
     */
    protected String getUrl() {
        if (entry.getLive()) {
            return Util.getEncodedUrl(entry.getUrl());
        }

        if (entry.getChannel() != null && entry.getChannel().getId().startsWith("personal_recordings_")) {
            return entry.getUrl();
        }

        if (RecordingsManager.getInstance().isDownloaded(entry)) {
            return RecordingsManager.getInstance().getStreamFile(entry).getAbsolutePath();
        }

        return Util.getEncodedUrl(entry.getUrl());
    }

    public long getLastPlayPosition() {
        return lastPlayPosition;
    }

    private long getDuration() {
        long now = SystemClock.elapsedRealtime();
        // Returns 0 if playback has not started. A negative value is reported to analytics but
        // still returned.
        long duration = playStartTime > 0 ? (now - playStartTime) : 0;
        if (duration < 0) {
            AnalyticsManager.getInstance().trackExtraErrorPlayerEvent(now, playStartTime, new EntryEvent(entry, EntryEvent.State.ERROR, duration));
        }

        return duration;
    }

    protected abstract long getProgress();

    protected abstract void seekToPosition(int position);

    /**
     * Defaults to no retry, so onPlayError reports a final ERROR at once unless a subclass
     * overrides this.
     */
    protected boolean shouldRetryOnError() {
        return false;
    }

}
