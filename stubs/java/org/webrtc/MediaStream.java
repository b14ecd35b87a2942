// Stand-in for the WebRTC Android SDK (org.webrtc), served only as Android native libraries that cannot load on
// the JVM.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled group of tracks, added to a peer connection as a whole (Plan B).
 */
public class MediaStream {

    public final List<AudioTrack> audioTracks = new ArrayList<>();
    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public String getId() {
        return id;
    }
}
