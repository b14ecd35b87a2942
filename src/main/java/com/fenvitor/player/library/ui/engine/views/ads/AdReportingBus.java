package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Process-wide singleton bus for ad report requests (the ad's close button); SingleScreenActivity opens the report sheet.
 */
public class AdReportingBus extends EventBus<AdReportingEvent> {

    /**
     * Eager single instance; posting and subscribing go through getInstance.
     */
    private static final AdReportingBus instance = new AdReportingBus();

    public static AdReportingBus getInstance() {
        return instance;
    }
}
