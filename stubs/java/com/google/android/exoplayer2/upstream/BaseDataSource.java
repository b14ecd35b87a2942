// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.upstream.BaseDataSource (exoplayer-core, not served in this shape).
package com.google.android.exoplayer2.upstream;

import java.util.ArrayList;

/**
 * Base of the data sources: keeps the transfer listeners and tells them about each transfer.
 */
public abstract class BaseDataSource implements DataSource {

    private final boolean isNetwork;
    private final ArrayList<TransferListener> listeners = new ArrayList<>(1);
    private DataSpec dataSpec;

    protected BaseDataSource(boolean isNetwork) {
        this.isNetwork = isNetwork;
    }

    @Override
    public final void addTransferListener(TransferListener transferListener) {
        if (!listeners.contains(transferListener)) {
            listeners.add(transferListener);
        }
    }

    /** Call before opening the resource. */
    protected final void transferInitializing(DataSpec dataSpec) {
        for (TransferListener listener : listeners) {
            listener.onTransferInitializing(this, dataSpec, isNetwork);
        }
    }

    /** Call once the resource is open. */
    protected final void transferStarted(DataSpec dataSpec) {
        this.dataSpec = dataSpec;
        for (TransferListener listener : listeners) {
            listener.onTransferStart(this, dataSpec, isNetwork);
        }
    }

    /** Call after each read. */
    protected final void bytesTransferred(int bytesTransferred) {
        for (TransferListener listener : listeners) {
            listener.onBytesTransferred(this, dataSpec, isNetwork, bytesTransferred);
        }
    }

    /** Call when closing a resource that was open. */
    protected final void transferEnded() {
        for (TransferListener listener : listeners) {
            listener.onTransferEnd(this, dataSpec, isNetwork);
        }
        dataSpec = null;
    }
}
