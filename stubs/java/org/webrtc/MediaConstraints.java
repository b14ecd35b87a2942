// Stand-in for the WebRTC Android SDK (org.webrtc), served only as Android native libraries that cannot load on
// the JVM: the constraints passed when creating sources, connections and offers.
package org.webrtc;

/**
 * Constraints for a media source, a peer connection or an offer. The stand-in sends no media, so
 * constraints only need to exist.
 */
public class MediaConstraints {

    public MediaConstraints() {
    }
}
