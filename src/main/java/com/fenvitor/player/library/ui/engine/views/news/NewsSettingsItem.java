package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;

/**
 * A row of the news settings screen; its clicks arrive typed on the settings bus.
 */
public class NewsSettingsItem extends SettingsItem {

    /**
     * Adds nothing to SettingsItem. The type only marks a row as a news row.
     */
    public NewsSettingsItem(SettingsItem.Type type, String primaryText) {
        super(type, primaryText);
    }
}
