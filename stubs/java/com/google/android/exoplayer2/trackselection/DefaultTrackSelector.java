// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.trackselection.DefaultTrackSelector (exoplayer-core, not
// served in this shape).
package com.google.android.exoplayer2.trackselection;

/**
 * The default track selector.
 */
public class DefaultTrackSelector extends TrackSelector {

    /**
     * Selects no tracks in this stub, unlike ExoPlayer's selector.
     */
    public DefaultTrackSelector() {
    }
}
