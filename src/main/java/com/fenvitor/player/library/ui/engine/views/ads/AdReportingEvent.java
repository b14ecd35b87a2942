package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.playerlibrary.model.Event;

/**
 * A user's request to report an ad: the ad config and the screen it was shown on.
 */
public class AdReportingEvent {
    private final String adConfigId;
    private final Event.ScreenEnum screen;

    /**
     * Both values are fixed at creation; the screen records where the reported ad appeared.
     */
    public AdReportingEvent(String adConfigId, Event.ScreenEnum screen) {
        this.adConfigId = adConfigId;
        this.screen = screen;
    }

    public String getAdConfigId() {
        return adConfigId;
    }

    public Event.ScreenEnum getScreen() {
        return screen;
    }
}
