package com.fenvitor.player.library.ui.engine.views.player.broadcast;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Logs the results of the session description calls under a tag; subclasses act on the ones they
 * need.
 */
public class CustomSdpObserver implements SdpObserver {

    private final String tag;

    public CustomSdpObserver(String logTag) {
        // The tag is the class name, a space, then logTag, so observers of different calls log
        // apart.
        this.tag = CustomSdpObserver.class.getSimpleName() + " " + logTag;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        Log.d(tag, "onCreateSuccess");
    }

    @Override
    public void onSetSuccess() {
        Log.d(tag, "onSetSuccess");
    }

    @Override
    public void onCreateFailure(String error) {
        // Failures log at error level, successes at debug.
        Log.e(tag, "onCreateFailure " + error);
    }

    @Override
    public void onSetFailure(String error) {
        Log.e(tag, "onSetFailure " + error);
    }
}
