// Stand-in for the WebRTC Android SDK (org.webrtc), served only as Android native libraries that cannot load on
// the JVM.
package org.webrtc;

/**
 * One ICE candidate: a way to reach a peer, as an SDP "candidate:" line for one media section.
 */
public class IceCandidate {

    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    @Override
    public String toString() {
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
    }
}
