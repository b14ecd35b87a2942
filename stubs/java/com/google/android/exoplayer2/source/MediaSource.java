// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.source.MediaSource (exoplayer-core, not served in this shape).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;

import java.io.IOException;

/**
 * The media an ExoPlayer plays. The stand-in source reads its media through the DataSource it
 * was built with and hands it, undecoded, to an Output (the player); load and Output are the
 * stand-in's own (the real source works through media periods and sample streams).
 */
public interface MediaSource {

    /**
     * Stand-in: where a source hands what it reads. Each call blocks for as long as the player
     * holds the media back (paused, or ahead of playback), and throws InterruptedException once
     * the player no longer wants it (stopped, released, seeking elsewhere).
     */
    interface Output {

        /** The duration of the media in milliseconds, once the source knows it. */
        void duration(long durationMs);

        /** The format of the media that follows; handed before its first bytes. */
        void format(Format format) throws ExoPlaybackException, InterruptedException;

        /**
         * The next bytes, data[offset .. offset + length), which start timeUs into the media and
         * last durationUs.
         */
        void data(byte[] data, int offset, int length, long timeUs, long durationUs)
                throws ExoPlaybackException, InterruptedException;
    }

    /**
     * Stand-in: reads the media from startPositionMs on, on the calling (loading) thread, handing
     * it to output; returns at its end.
     */
    void load(long startPositionMs, Output output)
            throws IOException, InterruptedException, ExoPlaybackException;
}
