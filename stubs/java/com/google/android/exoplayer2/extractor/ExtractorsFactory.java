// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.extractor.ExtractorsFactory (exoplayer-core, not served
// in this shape).
package com.google.android.exoplayer2.extractor;

/**
 * Sets how an ExtractorMediaSource reads its media.
 */
public interface ExtractorsFactory {
}
