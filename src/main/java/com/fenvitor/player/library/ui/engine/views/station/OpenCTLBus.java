package com.fenvitor.player.library.ui.engine.views.station;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Process-wide bus of phone numbers (CTL streams) to call from the main component.
 */
public class OpenCTLBus extends EventBus<String> {

    /**
     * Single shared instance; a post and its subscribers meet only through getInstance.
     */
    private static final OpenCTLBus instance = new OpenCTLBus();

    public static OpenCTLBus getInstance() {
        return instance;
    }
}
