/*
 * Immutable value pairing a stream with the TrackData it just sent; the constructor stores both
 * references as given, null included, and the getters return them unchanged.
 */
package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * New track metadata received for a stream.
 */
public class TrackDataEvent {

    private final Stream stream;
    private final TrackData trackData;

    public TrackDataEvent(Stream stream, TrackData trackData) {
        this.stream = stream;
        this.trackData = trackData;
    }

    public Stream getStream() {
        return stream;
    }

    public TrackData getTrackData() {
        return trackData;
    }
}
