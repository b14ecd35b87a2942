package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Process-wide bus of admin actions for the settings list.
 */
public class AdminBus extends EventBus<AdminBus.Action> {

    /**
     * Eager single instance shared by every poster and subscriber in the process.
     */
    private static final AdminBus instance = new AdminBus();

    public static AdminBus getInstance() {
        return instance;
    }

    public enum Action {
        ACTIVATE_ADMIN
    }
}
