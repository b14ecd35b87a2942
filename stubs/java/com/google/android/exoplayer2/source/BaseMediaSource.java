// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.source.BaseMediaSource (exoplayer-core, not served in
// this shape).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base of the media sources: reads through a DataSource made by the factory the source was built
 * with.
 */
public abstract class BaseMediaSource implements MediaSource {

    /** How many bytes a source hands on at a time. */
    protected static final int CHUNK_SIZE = 4096;

    protected final Uri uri;
    protected final DataSource.Factory dataSourceFactory;

    /**
     * ExoPlayer's BaseMediaSource holds no URI or data source factory; this constructor is the
     * stub's own.
     */
    protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Reads a whole resource into memory through a new data source.
     */
    protected byte[] readFully(Uri resource) throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            dataSource.open(new DataSpec(resource));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK_SIZE];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            dataSource.close();
        }
    }
}
