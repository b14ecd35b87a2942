package com.fenvitor.player.library.ui.engine.views.player.broadcast;

/**
 * Told by ZenoBroadcastManager how its connection to the station's call-in server goes, so the
 * player can enable the call-in button.
 */
public interface ConnectionUIListener {

    void zenoLiveDidConnect();

    void zenoLiveDidDisconnect();

    /**
     * A call ending is reported apart from the connection dropping.
     */
    void zenoLiveCallEnded();
}
