package com.fenvitor.player.library.managers.media;

/**
 * The metadata text a stream sends for the playing track (the ICY StreamTitle, usually
 * "Artist - Title").
 */
public class TrackData {

    private final String title;

    public TrackData(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // Returns the title as is, so it is null when built with a null title.
        return title;
    }
}
