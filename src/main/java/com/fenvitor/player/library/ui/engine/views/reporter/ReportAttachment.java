package com.fenvitor.player.library.ui.engine.views.reporter;

import android.net.Uri;

/**
 * The one item attached to a report: a picture, a video or an audio clip, by its Uri.
 */
public class ReportAttachment {

    public enum Type {Image, Video, Audio}

    private final Type type;
    private final Uri uri;

    /**
     * Type and uri are fixed at construction, and neither is checked for null here.
     */
    public ReportAttachment(Type type, Uri uri) {
        this.type = type;
        this.uri = uri;
    }

    public Type getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }
}
