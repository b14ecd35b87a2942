// Stand-in for the WebRTC Android SDK (org.webrtc), served only as Android native libraries that cannot load on
// the JVM.
package org.webrtc;

/**
 * An audio track fed by an AudioSource. The stand-in carries no audio.
 */
public class AudioTrack {

    private final String id;

    AudioTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
