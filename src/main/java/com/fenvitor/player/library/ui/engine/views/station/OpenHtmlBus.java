package com.fenvitor.player.library.ui.engine.views.station;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Process-wide bus of URLs to open in a web view of the main component.
 */
public class OpenHtmlBus extends EventBus<String> {

    /**
     * Single shared instance; a posted URL reaches only subscribers of this same instance.
     */
    private static final OpenHtmlBus instance = new OpenHtmlBus();

    public static OpenHtmlBus getInstance() {
        return instance;
    }
}
