// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.upstream.DataSource (exoplayer-core, not served in this shape).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads the bytes of one resource: open, read until C.RESULT_END_OF_INPUT, close.
 */
public interface DataSource {

    /**
     * Makes data sources; the player's sources ask it for one each time they open a resource.
     */
    interface Factory {

        DataSource createDataSource();
    }

    void addTransferListener(TransferListener transferListener);

    /**
     * Opens the resource; returns the number of bytes that can be read, or C.LENGTH_UNSET.
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * Reads up to readLength bytes into buffer at offset; returns the count read, or
     * C.RESULT_END_OF_INPUT.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    default Map<String, List<String>> getResponseHeaders() {
        return Collections.emptyMap();
    }

    void close() throws IOException;
}
