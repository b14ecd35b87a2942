// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.PlaybackParameters (exoplayer-core, not served in this
// shape): only the type, which the app's listeners take and never read.
package com.google.android.exoplayer2;

/**
 * Playback speed and pitch. The stand-in player always plays at normal speed and pitch and reports
 * no change.
 */
public final class PlaybackParameters {
}
