// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2:exoplayer-core), which no registry serves in the
// shape this app calls: the constants the app and its data sources use.
package com.google.android.exoplayer2;

/**
 * Constants shared by the player, the sources and the data sources.
 */
public final class C {

    /** An unknown or unset time, e.g. the duration of a live stream. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** An unknown length of data. */
    public static final int LENGTH_UNSET = -1;

    /** What a read returns at the end of the data. */
    public static final int RESULT_END_OF_INPUT = -1;

    /** The track type of an audio renderer. */
    public static final int TRACK_TYPE_AUDIO = 1;

    private C() {
    }
}
