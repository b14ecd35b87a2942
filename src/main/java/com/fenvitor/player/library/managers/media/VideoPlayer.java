/*
 * Plays a Stream's video through ExoPlayer in the shared view held by VideoUtils and reports its
 * lifecycle through the base class's onPlay hooks. The constructor only sets playWhenReady. The
 * state callback for IDLE with playWhenReady then calls preparePlayer, and the same path
 * re-prepares after stopStream has left the player idle. Non-live entries first try a progressive
 * extractor source and retry once as HLS after an error; a second error, or any error on a live
 * entry, stops playback and reports onPlayError. The stopped flag makes play and state callbacks
 * return early once stop or a final error has happened.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class VideoPlayer extends EntryPlayer implements ExoPlayer.EventListener {
    private SimpleExoPlayer player;
    /**
     * Set by stop() or by a final error, and never reset.
     */
    private boolean stopped = false;
    /**
     * Set on STATE_ENDED so that the next play rewinds to 0.
     */
    private boolean ended = false;
    /**
     * True until the progressive attempt fails; after that preparePlayer builds an HLS source.
     */
    private boolean firstTry = true;

    public VideoPlayer(Context context, Stream stream) {
        super(context, stream);
        player = ExoPlayerFactory.newSimpleInstance(context);
        player.addListener(this);
        VideoUtils.getInstance().getExoPlayerView().setPlayer(player);
        player.setPlayWhenReady(true);
    }

    private void preparePlayer() {
        onPlayPrepare();
        DefaultDataSourceFactory dataSourceFactory = ExoUtil.createDataSourceFactory(context,
                Util.getUserAgent(context, Util.getUserAgent(context, context.getString(R.string.cfg_application_name))));
        BaseMediaSource mediaSource;
        // live streams and the retry after a failed progressive attempt use HLS
        if (entry.getLive() || !firstTry) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(getUrl()));
        } else {
            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(getUrl()));
        }
        player.prepare(mediaSource);
        // Non-live entries resume from the base class's last position when it is non-zero. The HLS
        // retry seeks there again.
        if (!entry.getLive() && getLastPosition() != 0) {
            player.seekTo(getLastPosition());
        }
    }

    @Override
    public void play() {
        // After stop, the player has been released and set to null, so play must not touch it.
        if (stopped) {
            return;
        }
        // After the clip ends, play starts again from 0 instead of from the end.
        if (ended) {
            ended = false;
            player.seekTo(0);
        }
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void stop() {
        // Setting stopped first makes later state callbacks and play calls return early.
        stopped = true;
        onPlayStop();
        cleanPlayer();
        // Detaches the released player from the shared view; the view may be null, so it is
        // checked here.
        if (VideoUtils.getInstance().getExoPlayerView() != null) {
            VideoUtils.getInstance().getExoPlayerView().setPlayer(null);
        }
    }


    @Override
    protected long getProgress() {
        // Returns 0 once stop has released the player.
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    protected void seekToPosition(int positionInSeconds) {
        // Converts seconds to the milliseconds ExoPlayer expects; for example, 90 becomes 90000.
        player.seekTo(positionInSeconds * 1000);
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
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d(TAG, "onPlayerError", error);
        // Only the first error of a non-live entry leads to a retry; the retry's own error then
        // takes the else branch.
        if (!entry.getLive() && firstTry) {
            firstTry = false;
            preparePlayer();
        } else {
            stopped = true;
            onPlayError();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "onPlayerStateChanged " + playWhenReady + " " + playbackState);
        if (stopped) {
            return;
        }
        // READY with playWhenReady reports a start, and READY without it reports a pause.
        // BUFFERING triggers no hook.
        if (playbackState == Player.STATE_READY) {
            if (playWhenReady) {
                onPlayStart();
            } else {
                onPlayPause();
            }
        } else if (playbackState == Player.STATE_ENDED) {
            ended = true;
            onPlayEnd();
        } else if (playbackState == Player.STATE_IDLE && playWhenReady) {
            Log.d(TAG, "need stream reinitialization (initial play or resume live)");
            preparePlayer();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParamethers) {

    }

    /**
     * Stops but keeps the player. A later play sets playWhenReady on an idle player, and the IDLE
     * branch above then prepares the source again.
     */
    @Override
    public synchronized void stopStream() {
        player.setPlayWhenReady(false);
        player.stop();
    }

    /**
     * Null-guarded, so a second stop does nothing here.
     */
    private synchronized void cleanPlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }
}
