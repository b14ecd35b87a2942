package com.fenvitor.player.library.managers.media.icyokhttp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;

/**
 * Creates {@link OkHttpDataSource}s that ask the server for ICY metadata and hand the parsed
 * metadata to the given callback.
 */
public class OkHttpDataSourceFactory implements DataSource.Factory {

    /**
     * All final and shared by every source this factory creates.
     */
    private final Call.Factory callFactory;
    private final String userAgent;
    private final TransferListener listener;
    private final PlayerCallback playerCallback;

    /**
     * @param callFactory    the OkHttp client the requests go through
     * @param userAgent      User-Agent header, or null for OkHttp's own
     * @param listener       optional listener of the transfers, may be null
     * @param playerCallback receives the stream metadata, may be null
     */
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener,
                                   PlayerCallback playerCallback) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
        this.playerCallback = playerCallback;
    }

    @Override
    public DataSource createDataSource() {
        // Each call gives a new source. All of them share the client, user agent and callback, so
        // one callback may hear several streams.
        OkHttpDataSource dataSource = new OkHttpDataSource(callFactory, userAgent, playerCallback);
        // Without a listener, sources report their transfers to nobody.
        if (listener != null) {
            dataSource.addTransferListener(listener);
        }
        return dataSource;
    }
}
