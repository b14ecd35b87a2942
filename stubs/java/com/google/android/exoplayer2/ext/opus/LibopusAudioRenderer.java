// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.ext.opus.LibopusAudioRenderer (extension-opus, not
// served in this shape).
package com.google.android.exoplayer2.ext.opus;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import java.nio.ByteBuffer;

/**
 * The Opus audio renderer. The stand-in does not decode or play: it takes the bytes it is given.
 */
public class LibopusAudioRenderer extends BaseRenderer {

    public LibopusAudioRenderer() {
        super(C.TRACK_TYPE_AUDIO);
    }

    @Override
    public void onStreamFormat(Format format) {
    }

    @Override
    public void render(ByteBuffer buffer, long presentationTimeUs, long positionUs, long elapsedRealtimeUs) {
        // Discards the bytes; ExoPlayer decodes them with libopus.
        buffer.position(buffer.limit());
    }
}
