package com.fenvitor.player.library.ui.engine.views.reporter;

import android.net.Uri;

/**
 * A picture of the device gallery (a MediaStore image), with its thumbnail when there is one.
 */
public class Image {

    /**
     * Equality of Image objects is by reference, since equals and hashCode are not overridden.
     */
    private int id;
    private Uri uri;
    private int thumbId;
    private Uri thumbUri;
    private Album album;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Uri of the full picture; unlike getThumbUri, it does not depend on a thumbnail existing.
     */
    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getThumbId() {
        return thumbId;
    }

    public void setThumbId(int thumbId) {
        this.thumbId = thumbId;
    }

    /**
     * The thumbnail, or null when the gallery has none for this picture.
     */
    public Uri getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(Uri thumbUri) {
        this.thumbUri = thumbUri;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }
}
