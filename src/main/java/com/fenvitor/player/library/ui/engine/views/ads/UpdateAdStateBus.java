package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Process-wide singleton bus for ad state changes pushed by the backend (pause / play banners).
 */
public class UpdateAdStateBus extends EventBus<UpdateAdStateEvent> {

    /**
     * Eager single instance shared by everyone posting or listening for state changes.
     */
    private static final UpdateAdStateBus instance = new UpdateAdStateBus();

    public static UpdateAdStateBus getInstance() {
        return instance;
    }
}
