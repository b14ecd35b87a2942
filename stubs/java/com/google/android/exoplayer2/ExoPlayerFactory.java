// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.ExoPlayerFactory (exoplayer-core, not served in this shape).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * Makes players. A player's listener callbacks arrive on the looper of the thread that made it
 * (the main looper if that thread has none).
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return newSimpleInstance(context, new DefaultTrackSelector(), new DefaultLoadControl());
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
                                                    LoadControl loadControl) {
        // Ignores the track selector and load control, which ExoPlayer's player uses.
        return new SimpleExoPlayer(context);
    }

    /**
     * A player that hands what it reads to the given renderers.
     */
    public static ExoPlayer newInstance(Renderer[] renderers, TrackSelector trackSelector) {
        return new ExoPlayerImpl(renderers);
    }
}
