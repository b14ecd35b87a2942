// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.Renderer (exoplayer-core, not served in this shape).
package com.google.android.exoplayer2;

import java.nio.ByteBuffer;

/**
 * Takes the media the player reads. The stand-in player does not decode: it hands each renderer
 * the format of the media, then its bytes as read, each buffer when playback reaches it. These
 * two hand-over methods are the stand-in's own (the real renderer pulls samples from a stream).
 */
public interface Renderer {

    /** One of the C.TRACK_TYPE_* constants. */
    int getTrackType();

    /** Stand-in: the format of the media that follows, handed before its first bytes. */
    void onStreamFormat(Format format) throws ExoPlaybackException;

    /**
     * Stand-in: the next bytes of the media, undecoded, between the buffer's position and limit.
     *
     * @param presentationTimeUs where in the media the bytes start
     * @param positionUs the playback position
     * @param elapsedRealtimeUs SystemClock.elapsedRealtime() in microseconds
     */
    void render(ByteBuffer buffer, long presentationTimeUs, long positionUs, long elapsedRealtimeUs)
            throws ExoPlaybackException;
}
