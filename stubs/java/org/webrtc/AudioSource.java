// Stand-in for the WebRTC Android SDK (org.webrtc), served only as Android native libraries that cannot load on
// the JVM.
package org.webrtc;

/**
 * The microphone as a media source. The stand-in captures nothing.
 */
public class AudioSource {

    AudioSource() {
    }
}
