package com.fenvitor.player.library.ui.engine.views.station;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Process-wide bus of the position of the tab just selected in the tabs view.
 */
public class TabChangedBus extends EventBus<Integer> {

    /**
     * Single shared instance; a selected tab position reaches only subscribers of this instance.
     */
    private static final TabChangedBus instance = new TabChangedBus();

    public static TabChangedBus getInstance() {
        return instance;
    }
}
