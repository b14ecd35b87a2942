package com.fenvitor.player.library.ui.engine.views.settings;

/**
 * Row of the application settings (about, privacy, terms, rate, version).
 */
public class ApplicationSettingsItem extends SettingsItem {

    /**
     * Adds no state; listeners tell these rows apart by their class.
     */
    public ApplicationSettingsItem(Type type, String primaryText) {
        super(type, primaryText);
    }
}
