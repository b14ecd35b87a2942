// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.audio.AudioRendererEventListener (exoplayer-core, not
// served in this shape): only the type, which the app passes as null.
package com.google.android.exoplayer2.audio;

/**
 * Hears an audio renderer's events. The stand-in renderers report none.
 */
public interface AudioRendererEventListener {
}
