// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.Format (exoplayer-core, not served in this shape).
package com.google.android.exoplayer2;

/**
 * The format of the media a renderer is handed. Values that are not known are NO_VALUE.
 */
public final class Format {

    /** A value that is not known or does not apply. */
    public static final int NO_VALUE = -1;

    public final String id;
    /** The mime type of the samples, e.g. "audio/mpeg", or null. */
    public final String sampleMimeType;
    /** The bitrate in bits per second. */
    public final int bitrate;
    public final int channelCount;
    public final int sampleRate;
    /** The stereo layout of video; NO_VALUE for audio. */
    public final int stereoMode;

    /**
     * Stand-in constructor (the real class builds formats through static factories), used by the
     * player's sources.
     */
    public Format(String id, String sampleMimeType, int bitrate, int channelCount, int sampleRate) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.stereoMode = NO_VALUE;
    }

    @Override
    public String toString() {
        // ExoPlayer's toString also lists the container mime type and language; this one omits
        // them.
        return "Format(" + id + ", " + sampleMimeType + ", " + bitrate + ", [" + channelCount + ", "
                + sampleRate + "])";
    }
}
