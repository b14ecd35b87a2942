package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Process-wide bus of settings items clicked in a settings list.
 */
public class SettingsEventBus extends EventBus<SettingsItem> {

    /**
     * Eager single instance; clicks from every settings list arrive on this one bus.
     */
    private static final SettingsEventBus instance = new SettingsEventBus();

    public static SettingsEventBus getInstance() {
        return instance;
    }
}
