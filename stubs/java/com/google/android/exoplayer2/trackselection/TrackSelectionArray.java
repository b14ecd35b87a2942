// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.trackselection.TrackSelectionArray (exoplayer-core, not
// served in this shape): only the type, which the app's listeners take and never read.
package com.google.android.exoplayer2.trackselection;

/**
 * The selected tracks, one per renderer. The stand-in player reports no tracks.
 */
public final class TrackSelectionArray {
}
