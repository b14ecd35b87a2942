package com.fenvitor.player.library.ui;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Process-wide bus of full-screen requests (true = enter, false = leave).
 */
public class FullScreenRequestBus extends EventBus<Boolean> {

    /**
     * Created once, when the class loads; every caller shares this instance.
     */
    private static final FullScreenRequestBus instance = new FullScreenRequestBus();

    public static FullScreenRequestBus getInstance() {
        return instance;
    }
}
