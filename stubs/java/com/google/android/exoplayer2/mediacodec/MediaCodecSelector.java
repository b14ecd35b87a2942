// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.mediacodec.MediaCodecSelector (exoplayer-core, not
// served in this shape).
package com.google.android.exoplayer2.mediacodec;

/**
 * Chooses the decoder of a MediaCodecRenderer. The stand-in renderers do not decode, so a
 * selector only needs to exist.
 */
public interface MediaCodecSelector {

    /** The default selector. */
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
