// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.upstream.DefaultDataSourceFactory (exoplayer-core, not
// served in this shape).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Makes DefaultDataSources that send the given user agent.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    @Override
    public DefaultDataSource createDataSource() {
        return new DefaultDataSource(context, userAgent);
    }
}
