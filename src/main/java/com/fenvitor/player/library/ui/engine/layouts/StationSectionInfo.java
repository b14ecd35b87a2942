/*
 * Holds a station row of the sectioned selector: its id and name, fixed at construction, and an
 * optional logo URL.
 */
package com.fenvitor.player.library.ui.engine.layouts;

/**
 * Station row of the sectioned station selector.
 */
public class StationSectionInfo extends StationSectionElement {

    private final String id;
    private final String name;
    /**
     * Set after construction; when it stays null, bindStation clears the logo view.
     */
    private String image;

    public StationSectionInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
