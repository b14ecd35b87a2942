// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.upstream.FileDataSourceFactory (exoplayer-core, not served in this shape).
package com.google.android.exoplayer2.upstream;

/**
 * Makes FileDataSources.
 */
public final class FileDataSourceFactory implements DataSource.Factory {

    @Override
    public DataSource createDataSource() {
        return new FileDataSource();
    }
}
