package com.fenvitor.player.library.ui;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Process-wide bus of the full-screen state the activity is in.
 */
public class FullScreenStatusBus extends EventBus<Boolean> {

    /**
     * Created once, when the class loads; every caller shares this instance.
     */
    private static final FullScreenStatusBus instance = new FullScreenStatusBus();

    public static FullScreenStatusBus getInstance() {
        return instance;
    }
}
