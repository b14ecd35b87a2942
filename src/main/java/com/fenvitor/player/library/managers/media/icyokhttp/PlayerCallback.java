package com.fenvitor.player.library.managers.media.icyokhttp;

/**
 * Receives the metadata a stream sends along with its audio (the ICY "key='value';" pairs, such
 * as StreamTitle), one call per pair, on the thread that reads the stream.
 */
public interface PlayerCallback {

    /**
     * Called once per key='value' pair, in order. The value may be empty: StreamTitle='' gives "".
     */
    void playerMetadata(String key, String value);
}
