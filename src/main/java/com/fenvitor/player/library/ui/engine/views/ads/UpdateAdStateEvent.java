package com.fenvitor.player.library.ui.engine.views.ads;

/**
 * Ad state change pushed by the backend: the action is "pause" or "play".
 */
public class UpdateAdStateEvent {
    private static final String ACTION_PAUSE = "pause";
    private static final String ACTION_PLAY = "play";

    private final String action;

    public UpdateAdStateEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * Case is ignored, so "PAUSE" also counts. A null or any other action is neither pause nor
     * play.
     */
    public boolean isActionPause() {
        return ACTION_PAUSE.equalsIgnoreCase(action);
    }

    public boolean isActionPlay() {
        return ACTION_PLAY.equalsIgnoreCase(action);
    }
}
