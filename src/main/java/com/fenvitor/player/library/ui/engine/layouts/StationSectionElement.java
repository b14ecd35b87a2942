package com.fenvitor.player.library.ui.engine.layouts;

/**
 * Entry of the sectioned station selector: a section header or a station.
 */
public abstract class StationSectionElement {
}
