// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.source.TrackGroupArray (exoplayer-core, not served in
// this shape): only the type, which the app's listeners take and never read.
package com.google.android.exoplayer2.source;

/**
 * The track groups of the media. The stand-in player reports no tracks.
 */
public final class TrackGroupArray {
}
