package com.fenvitor.player.library.ui.engine.layouts;

/**
 * Title of a section of the sectioned station selector.
 */
public class StationSectionHeader extends StationSectionElement {

    private final String name;

    /**
     * Text shown in the section's title row.
     */
    public StationSectionHeader(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
