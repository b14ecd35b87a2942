package com.fenvitor.player.library.managers.media;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * ExoPlayer helpers shared by the players.
 */
public class ExoUtil {

    /**
     * Static helpers only; never instantiated.
     */
    private ExoUtil() {
    }

    /**
     * Data source factory for http(s), file and asset uris, with the given user agent.
     */
    public static DefaultDataSourceFactory createDataSourceFactory(Context context, String userAgent) {
        // The user agent goes on http(s) requests; file and asset uris ignore it.
        return new DefaultDataSourceFactory(context, userAgent);
    }
}
