// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.DefaultLoadControl (exoplayer-core, not served in this shape).
package com.google.android.exoplayer2;

/**
 * The default load control.
 */
public class DefaultLoadControl implements LoadControl {

    public DefaultLoadControl() {
    }
}
