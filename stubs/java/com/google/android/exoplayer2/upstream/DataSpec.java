// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.upstream.DataSpec (exoplayer-core, not served in this shape).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

/**
 * Which part of which resource a data source should open.
 */
public final class DataSpec {

    public final Uri uri;
    /** Where the requested data starts in the whole resource. */
    public final long absoluteStreamPosition;
    /** Where the requested data starts in the resource (the same as absoluteStreamPosition here). */
    public final long position;
    /** How many bytes to read, or C.LENGTH_UNSET for all that follow. */
    public final long length;
    /** A key for caching, or null. */
    public final String key;

    public DataSpec(Uri uri) {
        this(uri, 0, C.LENGTH_UNSET, null);
    }

    public DataSpec(Uri uri, long absoluteStreamPosition, long length, String key) {
        this.uri = uri;
        this.absoluteStreamPosition = absoluteStreamPosition;
        this.position = absoluteStreamPosition;
        this.length = length;
        this.key = key;
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + ", " + position + ", " + length + ", " + key + "]";
    }
}
