// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.extractor.DefaultExtractorsFactory (exoplayer-core, not
// served in this shape).
package com.google.android.exoplayer2.extractor;

/**
 * The default extractors. The stand-in ExtractorMediaSource does not demux; it always seeks as in
 * a constant-bitrate stream (byte offset = time x byte rate), so the flag is only kept.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {

    private boolean constantBitrateSeekingEnabled;

    public DefaultExtractorsFactory setConstantBitrateSeekingEnabled(boolean enabled) {
        this.constantBitrateSeekingEnabled = enabled;
        return this;
    }
}
