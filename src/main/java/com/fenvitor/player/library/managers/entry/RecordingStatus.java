package com.fenvitor.player.library.managers.entry;

/**
 * Download state of a stream's file, with the download progress in percent while downloading.
 */
public class RecordingStatus {

    public enum Status {
        NOT_DOWNLOADED, DOWNLOADING, DOWNLOADED
    }

    public final Status status;
    /**
     * Read as percent only while the status is DOWNLOADING.
     */
    public final int progress;

    public RecordingStatus(Status status, int progress) {
        this.status = status;
        this.progress = progress;
    }
}
