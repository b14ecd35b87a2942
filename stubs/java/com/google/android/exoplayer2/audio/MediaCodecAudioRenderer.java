// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.audio.MediaCodecAudioRenderer (exoplayer-core, not
// served in this shape).
package com.google.android.exoplayer2.audio;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.nio.ByteBuffer;

/**
 * The audio renderer. The stand-in does not decode or play: it takes every output buffer it is
 * given whole, so a subclass sees the media's format and bytes as they are read.
 */
public class MediaCodecAudioRenderer extends MediaCodecRenderer {

    public MediaCodecAudioRenderer(Context context, MediaCodecSelector mediaCodecSelector) {
        this(context, mediaCodecSelector, null, false, null, null, null);
    }

    public MediaCodecAudioRenderer(Context context, MediaCodecSelector mediaCodecSelector,
                                   DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                   boolean playClearSamplesWithoutKeys, Handler eventHandler,
                                   AudioRendererEventListener eventListener,
                                   AudioCapabilities audioCapabilities) {
        // Ignores these arguments, unlike ExoPlayer.
        super(C.TRACK_TYPE_AUDIO, mediaCodecSelector);
    }

    @Override
    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec,
                                          ByteBuffer buffer, int bufferIndex, int bufferFlags,
                                          long bufferPresentationTimeUs, boolean shouldSkip,
                                          Format format) throws ExoPlaybackException {
        // Discards the bytes; ExoPlayer writes them to an audio sink.
        buffer.position(buffer.limit());
        return true;
    }
}
