/*
 * Immutable value carrying one entry and its position; both are set once in the constructor and
 * read back unchanged, a null entry included.
 */
package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * Playback position of an entry, in whole seconds.
 */
public class ProgressEvent {

    private final Stream entry;
    private final int progress;

    public ProgressEvent(Stream entry, int progress) {
        this.entry = entry;
        this.progress = progress;
    }

    public Stream getEntry() {
        return entry;
    }

    public int getProgress() {
        return progress;
    }
}
