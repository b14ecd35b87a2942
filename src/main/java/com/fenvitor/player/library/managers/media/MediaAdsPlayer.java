/*
 * Wraps one ExoPlayer for ads, built at construction with default track selection and load
 * control, with this object registered as its event listener. Callers can only stop it; the
 * player's state changes are logged, and every other ExoPlayer and PlayerCallback callback is
 * empty.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.managers.media.icyokhttp.PlayerCallback;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Class used to play media ads
 */
public class MediaAdsPlayer implements ExoPlayer.EventListener, PlayerCallback {

    private static final String TAG = "MediaAdsPlayer";

    private Context context;

    private ExoPlayer player;

    /**
     * The player is created right away, so stop can be called at any point after construction.
     */
    public MediaAdsPlayer(Context context) {
        this.context = context;
        initPlayer();
    }

    private void initPlayer() {
        // Define the player params
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        DefaultLoadControl loadControl = new DefaultLoadControl();

        // Create the player
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl );
        player.addListener(this);
    }

    /**
     * Stops playback but keeps the player instance and its listener.
     */
    public void stop(){
        if (player != null){
            player.stop();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only logs playWhenReady and the ExoPlayer playback state code; nothing reacts to them.
        Log.d(TAG, "onPlayerStateChanged " + playWhenReady + " " + playbackState);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void playerMetadata(String metadata, String itemAsked) {

    }
}
