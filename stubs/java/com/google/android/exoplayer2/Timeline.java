// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.Timeline (exoplayer-core, not served in this shape):
// only the type, which the app's listeners take and never read.
package com.google.android.exoplayer2;

/**
 * The structure of the media being played. The stand-in player keeps the duration itself
 * (Player.getDuration) and reports no timeline.
 */
public abstract class Timeline {
}
