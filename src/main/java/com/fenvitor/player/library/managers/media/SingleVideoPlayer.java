/*
 * Plays one progressive video URL with an ExoPlayer instance bound to a given PlayerView. The
 * constructor creates the player and attaches it to the view. playStream prepares a source and
 * starts playback, stop only pauses, and release must come last to free the player. The listener
 * reacts only to the end of playback, rewinding so that the next play replays from the start.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.net.Uri;

import com.fenvitor.player.library.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class SingleVideoPlayer {
    private SimpleExoPlayer player;
    private Context context;

    /**
     * The view shows this player from construction on, even before any stream is prepared.
     */
    public SingleVideoPlayer(Context context, PlayerView exoPlayerView) {
        this.context = context;
        player = ExoPlayerFactory.newSimpleInstance(context);
        exoPlayerView.setPlayer(player);
        player.addListener(new Player.EventListener() {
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
            public void onPlayerStateChanged(boolean playWhenReady,
                                             int playbackState) {
                // At the end, auto-play is turned off and the position goes back to 0, so the view
                // rests on the first frame and play starts over.
                if (playbackState == Player.STATE_ENDED) {
                    player.setPlayWhenReady(false);
                    player.seekTo(0);
                }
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
        });

    }


    /**
     * Each call builds a new extractor source and prepares it, replacing whatever was loaded
     * before. The user agent comes from the application name.
     */
    public void playStream(Uri url) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getString(R.string.cfg_application_name)));

        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(url);
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Only pauses; release frees the player's resources.
     */
    public void stop() {
        player.setPlayWhenReady(false);
    }

    /**
     * Once released, the player must not be used again; this object has no way to recreate it.
     */
    public void release() {
        player.release();
    }
}
