// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.upstream.TransferListener (exoplayer-core, not served in this shape).
package com.google.android.exoplayer2.upstream;

/**
 * Hears the transfers of a data source.
 */
public interface TransferListener {

    void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork);

    void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork);

    void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred);

    void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork);
}
