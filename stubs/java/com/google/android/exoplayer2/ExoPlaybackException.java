// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.ExoPlaybackException (exoplayer-core, not served in this shape).
package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * An error that stops playback; the player reports it to Player.EventListener.onPlayerError and
 * goes to STATE_IDLE.
 */
public final class ExoPlaybackException extends Exception {

    /** The error came from the media source (reading or parsing the media). */
    public static final int TYPE_SOURCE = 0;
    /** The error came from a renderer. */
    public static final int TYPE_RENDERER = 1;
    /** An unexpected runtime error. */
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;
    /** The index of the renderer that failed, or -1. */
    public final int rendererIndex;

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause, -1);
    }

    public static ExoPlaybackException createForRenderer(Exception cause, int rendererIndex) {
        return new ExoPlaybackException(TYPE_RENDERER, cause, rendererIndex);
    }

    public static ExoPlaybackException createForUnexpected(RuntimeException cause) {
        return new ExoPlaybackException(TYPE_UNEXPECTED, cause, -1);
    }

    private ExoPlaybackException(int type, Throwable cause, int rendererIndex) {
        super(cause);
        this.type = type;
        this.rendererIndex = rendererIndex;
    }
}
