// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.mediacodec.MediaCodecRenderer (exoplayer-core, not
// served in this shape).
package com.google.android.exoplayer2.mediacodec;

import android.media.MediaCodec;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;

import java.nio.ByteBuffer;

/**
 * A renderer that would decode through a MediaCodec. The stand-in does not decode: each format
 * the player hands goes to onInputFormatChanged, and each buffer of bytes it hands goes to
 * processOutputBuffer as if it were the codec's output (with no codec), offered again while
 * processOutputBuffer returns false and takes some of it.
 */
public abstract class MediaCodecRenderer extends BaseRenderer {

    private Format format;
    private int bufferIndex;

    public MediaCodecRenderer(int trackType, MediaCodecSelector mediaCodecSelector) {
        super(trackType);
    }

    @Override
    public final void onStreamFormat(Format format) throws ExoPlaybackException {
        onInputFormatChanged(format);
    }

    @Override
    public final void render(ByteBuffer buffer, long presentationTimeUs, long positionUs, long elapsedRealtimeUs)
            throws ExoPlaybackException {
        // A running count of buffers, not a codec buffer index as in ExoPlayer.
        int index = bufferIndex++;
        while (true) {
            int position = buffer.position();
            // codec is null here, unlike ExoPlayer, which passes the decoder in use.
            if (processOutputBuffer(positionUs, elapsedRealtimeUs, null, buffer, index, 0,
                    presentationTimeUs, false, format)
                    || !buffer.hasRemaining() || buffer.position() == position) {
                return;
            }
        }
    }

    /**
     * Called with each new format of the input; keeps it for processOutputBuffer.
     */
    protected void onInputFormatChanged(Format newFormat) throws ExoPlaybackException {
        format = newFormat;
    }

    /**
     * Takes one output buffer; returns true once the whole buffer is processed.
     *
     * @param codec null: the stand-in has no codec
     * @param shouldSkip whether the buffer should be dropped (never, here)
     * @param format the format of the buffer
     */
    protected abstract boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec,
                                                   ByteBuffer buffer, int bufferIndex, int bufferFlags,
                                                   long bufferPresentationTimeUs, boolean shouldSkip,
                                                   Format format) throws ExoPlaybackException;
}
