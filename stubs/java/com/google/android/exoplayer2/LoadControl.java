// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.LoadControl (exoplayer-core, not served in this shape).
package com.google.android.exoplayer2;

/**
 * Decides how much media the player buffers. The stand-in player reads as playback goes, so a
 * load control only needs to exist.
 */
public interface LoadControl {
}
