package com.fenvitor.player.library.ui.engine.layouts;

/**
 * Host (activity) that can show the station selector of the application.
 */
public interface StationSelector {

    /**
     * Called to show the selector; how it looks is up to the host.
     */
    void showStationSelector();
}
