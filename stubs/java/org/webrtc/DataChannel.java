// Stand-in for the WebRTC Android SDK (org.webrtc), served only as Android native libraries that cannot load on
// the JVM: only the type, which PeerConnection.Observer takes.
package org.webrtc;

/**
 * A data channel opened by the remote peer. The stand-in connection opens none.
 */
public class DataChannel {

    private DataChannel() {
    }
}
