// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.ExoPlayer (exoplayer-core, not served in this shape).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * A player that plays a MediaSource through its renderers. Made by ExoPlayerFactory.
 */
public interface ExoPlayer extends Player {

    /**
     * The old name of Player.EventListener.
     */
    @Deprecated
    interface EventListener extends Player.EventListener {
    }

    /**
     * Starts reading the media source from its start; the player goes to STATE_BUFFERING, then to
     * STATE_READY once media arrives.
     */
    void prepare(MediaSource mediaSource);
}
