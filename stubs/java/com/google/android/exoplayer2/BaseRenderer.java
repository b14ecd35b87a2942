// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.BaseRenderer (exoplayer-core, not served in this shape).
package com.google.android.exoplayer2;

/**
 * Base of the renderers: keeps the track type.
 */
public abstract class BaseRenderer implements Renderer {

    private final int trackType;

    public BaseRenderer(int trackType) {
        this.trackType = trackType;
    }

    @Override
    public final int getTrackType() {
        return trackType;
    }
}
