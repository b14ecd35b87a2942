package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Process-wide bus of settings items long-clicked in a settings list.
 */
public class SettingsLongClickEventBus extends EventBus<SettingsItem> {

    /**
     * Eager single instance; long clicks from every settings list arrive on this one bus.
     */
    private static final SettingsLongClickEventBus instance = new SettingsLongClickEventBus();

    public static SettingsLongClickEventBus getInstance() {
        return instance;
    }
}
