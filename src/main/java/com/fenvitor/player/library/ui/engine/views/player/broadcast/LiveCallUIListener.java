package com.fenvitor.player.library.ui.engine.views.player.broadcast;

/**
 * Told by ZenoBroadcastManager when the listener's call goes on air and when it ends.
 */
public interface LiveCallUIListener {

    /**
     * Both callbacks take no arguments; they only signal a change.
     */
    void onJoined();

    void onCallEnded();
}
