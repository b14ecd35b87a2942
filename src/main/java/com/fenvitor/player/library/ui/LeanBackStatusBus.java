package com.fenvitor.player.library.ui;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Process-wide bus of the lean-back (immersive, controls hidden) state of the activity.
 */
public class LeanBackStatusBus extends EventBus<Boolean> {

    /**
     * Created once, when the class loads; every caller shares this instance.
     */
    private static final LeanBackStatusBus instance = new LeanBackStatusBus();

    public static LeanBackStatusBus getInstance() {
        return instance;
    }
}
