/*
 * Drives a YouTube player that lives in a shared view. The constructor reports preparing, then on
 * the main thread looks up the view, waits for its player, attaches the listener and loads or cues
 * the entry's video. The listener maps YouTube states to the EntryPlayer callbacks and records the
 * current second for getProgress. Commands from any thread set the flags at once and post the
 * player call to the main looper, where it is dropped if no player is attached yet or any more.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenvitor.playerlibrary.model.Stream;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

/**
 * Plays a YouTube entry (its url is the video id) in the player screen's YouTubePlayerView, which
 * VideoUtils holds, and turns the YouTube player's states into entry events.
 */
public class YoutubePlayer extends EntryPlayer {

    /**
     * Every call into the YouTube player and view is posted here, so it runs on the main thread
     * whatever thread the command came from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private YouTubePlayer youTubePlayer;
    /**
     * Set once by stop and never cleared; it makes play a no-op and keeps a player that becomes
     * ready later from being attached.
     */
    private boolean stopped = false;
    /**
     * Read only when the player becomes ready: true loads and starts the video, false only cues
     * it, so a pause before that point keeps it from starting.
     */
    private boolean playWhenReady = true;
    private float currentSecond = 0;

    private final AbstractYouTubePlayerListener listener = new AbstractYouTubePlayerListener() {
        @Override
        public void onStateChange(@NonNull YouTubePlayer player, @NonNull PlayerConstants.PlayerState state) {
            Log.d(TAG, "onStateChange " + state);
            // Buffering, playing, paused and ended map to prepare, start, pause and end; other
            // states, such as a cued video, raise no event.
            switch (state) {
                case BUFFERING:
                    onPlayPrepare();
                    break;
                case PLAYING:
                    onPlayStart();
                    break;
                case PAUSED:
                    onPlayPause();
                    break;
                case ENDED:
                    onPlayEnd();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(@NonNull YouTubePlayer player, @NonNull PlayerConstants.PlayerError error) {
            Log.d(TAG, "onError " + error);
            onPlayError();
        }

        @Override
        public void onCurrentSecond(@NonNull YouTubePlayer player, float second) {
            currentSecond = second;
        }
    };

    public YoutubePlayer(Context context, Stream entry) {
        super(context, entry);
        onPlayPrepare();
        mainHandler.post(() -> {
            YouTubePlayerView view = VideoUtils.getInstance().getYoutubeFragment();
            if (view == null) {
                Log.e(TAG, "no YouTube view to play in");
                onPlayError();
                return;
            }
            view.getYouTubePlayerWhenReady(player -> {
                if (stopped) {
                    return;
                }
                youTubePlayer = player;
                VideoUtils.getInstance().setYouTubePlayer(player);
                player.addListener(listener);
                // resume on-demand videos where they were left; the saved position is in ms
                float start = entry.getLive() ? 0 : getLastPosition() / 1000f;
                if (playWhenReady) {
                    player.loadVideo(entry.getUrl(), start);
                } else {
                    player.cueVideo(entry.getUrl(), start);
                }
            });
        });
    }

    @Override
    public void play() {
        if (stopped) {
            return;
        }
        playWhenReady = true;
        mainHandler.post(() -> {
            if (youTubePlayer != null) {
                youTubePlayer.play();
            }
        });
    }

    @Override
    public void pause() {
        playWhenReady = false;
        mainHandler.post(() -> {
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            }
        });
    }

    @Override
    public void stop() {
        stopped = true;
        onPlayStop();
        mainHandler.post(() -> {
            if (youTubePlayer != null) {
                // the view and its player are shared: detach, so this entry hears no more events
                youTubePlayer.removeListener(listener);
                youTubePlayer.pause();
                youTubePlayer = null;
            }
        });
    }

    @Override
    protected long getProgress() {
        // For example a current second of 12.5 gives 12500 ms; it stays 0 until the player first
        // reports a second.
        return (long) (currentSecond * 1000);
    }

    @Override
    protected void seekToPosition(int position) {
        mainHandler.post(() -> {
            if (youTubePlayer != null) {
                youTubePlayer.seekTo(position);
            }
        });
    }
}
