// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.trackselection.TrackSelector (exoplayer-core, not
// served in this shape).
package com.google.android.exoplayer2.trackselection;

/**
 * Chooses which tracks the renderers play. The stand-in player hands the media it reads to every
 * renderer, so a selector only needs to exist.
 */
public abstract class TrackSelector {
}
