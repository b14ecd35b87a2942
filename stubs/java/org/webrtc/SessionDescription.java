// Stand-in for the WebRTC Android SDK (org.webrtc), served only as Android native libraries that cannot load on
// the JVM.
package org.webrtc;

/**
 * An SDP offer or answer.
 */
public class SessionDescription {

    /**
     * The kind of description.
     */
    public enum Type {
        OFFER, PRANSWER, ANSWER;

        public String canonicalForm() {
            return name().toLowerCase();
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
