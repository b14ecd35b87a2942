package com.fenvitor.player.library.ui.engine.views;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Process-wide bus of plain text commands between components and screens, e.g. "show_player",
 * "hide_player", "purchase_premium", "open_left_menu", "stream:&lt;id&gt;".
 */
public class GeneralActionBus extends EventBus<String> {

    /**
     * Created eagerly, so every getInstance caller shares this one bus.
     */
    private static final GeneralActionBus instance = new GeneralActionBus();

    public static GeneralActionBus getInstance() {
        return instance;
    }
}
