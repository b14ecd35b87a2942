/*
 * Implements every callback of WebRTC's PeerConnection.Observer as a single debug log line with no
 * other action. Overriding code therefore replaces only the callbacks it needs.
 */
package com.fenvitor.player.library.ui.engine.views.player.broadcast;

import android.util.Log;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/**
 * Logs the events of a peer connection under a tag; subclasses act on the ones they need.
 */
public class CustomPeerConnectionObserver implements PeerConnection.Observer {

    private final String tag;

    public CustomPeerConnectionObserver(String logTag) {
        // The tag joins the class name and the given label. For example, the label "local" gives
        // "CustomPeerConnectionObserver local", which tells several connections apart in the log.
        this.tag = CustomPeerConnectionObserver.class.getSimpleName() + " " + logTag;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Log.d(tag, "onSignalingChange " + signalingState);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Log.d(tag, "onIceConnectionChange " + iceConnectionState);
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        Log.d(tag, "onIceConnectionReceivingChange " + receiving);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        Log.d(tag, "onIceGatheringChange " + iceGatheringState);
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        // Candidates are only logged here; sending them to the remote peer is left to overriding
        // code.
        Log.d(tag, "onIceCandidate " + iceCandidate);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        // Logs only how many candidates were removed, not the candidates themselves.
        Log.d(tag, "onIceCandidatesRemoved " + iceCandidates.length);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        Log.d(tag, "onAddStream " + mediaStream);
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        Log.d(tag, "onRemoveStream " + mediaStream);
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        Log.d(tag, "onDataChannel " + dataChannel);
    }

    @Override
    public void onRenegotiationNeeded() {
        Log.d(tag, "onRenegotiationNeeded");
    }
}
