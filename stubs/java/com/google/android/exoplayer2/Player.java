// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.Player (exoplayer-core, not served in this shape).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * A media player: its states, its listener, and the calls that drive it. Listener callbacks
 * arrive on the thread whose looper created the player (the application thread).
 */
public interface Player {

    /** Nothing to play: not prepared, stopped, or failed. */
    int STATE_IDLE = 1;
    /** Prepared, but waiting for media before it can play from the current position. */
    int STATE_BUFFERING = 2;
    /** Can play at once: plays if playWhenReady is set, else is paused. */
    int STATE_READY = 3;
    /** Has played the media to its end. */
    int STATE_ENDED = 4;

    /** The position jumped because of a seek. */
    int DISCONTINUITY_REASON_SEEK = 1;

    /**
     * Hears the player's events; every method has an empty default.
     */
    interface EventListener {

        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        /** The player started or stopped reading its media. */
        default void onLoadingChanged(boolean isLoading) {
        }

        /** playWhenReady or the playback state changed. */
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        /** Playback failed; the player then goes to STATE_IDLE. */
        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        /** A seek asked for with seekTo has been carried out. */
        default void onSeekProcessed() {
        }
    }

    /**
     * Unlike ExoPlayer's Player, there is no removeListener here; a listener stays until release.
     */
    void addListener(EventListener listener);

    int getPlaybackState();

    /** Plays once ready if true, pauses if false. */
    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    /** Seeks to a position in milliseconds. */
    void seekTo(long positionMs);

    /** Stops reading and playing and goes to STATE_IDLE; prepare again to play. */
    void stop();

    /** Frees the player; it must not be used after. */
    void release();

    /** The playback position in milliseconds. */
    long getCurrentPosition();

    /** The duration of the media in milliseconds, or C.TIME_UNSET if not known (e.g. live). */
    long getDuration();
}
