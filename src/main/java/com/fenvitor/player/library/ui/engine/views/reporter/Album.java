package com.fenvitor.player.library.ui.engine.views.reporter;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder (MediaStore bucket) of the device gallery with its pictures; the cover is the id of
 * its first picture. An album is created for its first picture, so the count starts at one.
 */
public class Album {

    private String id;
    private String name;
    /**
     * This is a MediaStore image id. It is appended to the external images URI to load the cover.
     */
    private long coverId;
    /**
     * Callers add one for each further picture in the same bucket.
     */
    private int count = 1;
    /**
     * The list itself is returned, so callers fill it in place.
     */
    private final List<Image> images = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCoverId() {
        return coverId;
    }

    public void setCoverId(long coverId) {
        this.coverId = coverId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Image> getImages() {
        return images;
    }
}
