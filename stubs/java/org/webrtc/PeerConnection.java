// Stand-in for the WebRTC Android SDK (org.webrtc), served only as Android native libraries that cannot load on
// the JVM.
package org.webrtc;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * A connection to one remote peer, carrying no media: it goes through the signaling of a caller.
 * createOffer makes an audio offer for the streams added; setting it as the local description
 * gathers one host candidate per local IPv4 address; once an answer is set as the remote
 * description and a remote candidate is known, ICE goes CHECKING, then CONNECTED. Observers are
 * called on the factory's signaling thread.
 */
public class PeerConnection {

    /**
     * A STUN or TURN server.
     */
    public static class IceServer {

        public final String uri;
        public final String username;
        public final String password;

        @Deprecated
        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + " [" + username + "]";
        }
    }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    /**
     * Hears the connection's events, on the signaling thread.
     */
    public interface Observer {

        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private final ExecutorService signalingThread;
    private final List<IceServer> iceServers;
    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final Random random = new Random();
    private final String iceUfrag = randomToken(4);
    private final String icePassword = randomToken(24);

    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private boolean disposed;

    PeerConnection(ExecutorService signalingThread, List<IceServer> iceServers, Observer observer) {
        this.signalingThread = signalingThread;
        this.iceServers = new ArrayList<>(iceServers);
        this.observer = observer;
    }

    /** Adds a local stream (Plan B); the offer made next announces its tracks. */
    public synchronized boolean addStream(MediaStream stream) {
        if (disposed || localStreams.contains(stream)) {
            return false;
        }
        localStreams.add(stream);
        post(observer::onRenegotiationNeeded);
        return true;
    }

    /** Makes an audio offer and hands it to observer.onCreateSuccess. */
    public synchronized void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        // This stub ignores the constraints passed to createOffer and always offers one Opus audio
        // section, whereas the WebRTC library applies the constraints it is given.
        StringBuilder sdp = new StringBuilder()
                .append("v=0\r\n")
                .append("o=- ").append(Math.abs(random.nextLong())).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n")
                .append("a=group:BUNDLE audio\r\n")
                .append("a=msid-semantic: WMS");
        for (MediaStream stream : localStreams) {
            sdp.append(' ').append(stream.getId());
        }
        sdp.append("\r\n")
                .append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n")
                .append("c=IN IP4 0.0.0.0\r\n")
                .append("a=rtcp:9 IN IP4 0.0.0.0\r\n")
                .append("a=ice-ufrag:").append(iceUfrag).append("\r\n")
                .append("a=ice-pwd:").append(icePassword).append("\r\n")
                .append("a=setup:actpass\r\n")
                .append("a=mid:audio\r\n")
                .append("a=sendrecv\r\n")
                .append("a=rtcp-mux\r\n")
                .append("a=rtpmap:111 opus/48000/2\r\n");
        for (MediaStream stream : localStreams) {
            for (AudioTrack track : stream.audioTracks) {
                sdp.append("a=ssrc:").append(random.nextInt() & 0x7FFFFFFF)
                        .append(" msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
            }
        }
        SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, sdp.toString());
        post(() -> sdpObserver.onCreateSuccess(offer));
    }

    /** Sets the local offer, then gathers the local candidates. */
    public synchronized void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        // This stub accepts only an offer as the local description, whereas the WebRTC library
        // also lets a local answer be set after a remote offer.
        if (disposed || description.type != SessionDescription.Type.OFFER) {
            post(() -> sdpObserver.onSetFailure("SetLocalDescription: only a local offer can be set"));
            return;
        }
        localDescription = description;
        signalingState = SignalingState.HAVE_LOCAL_OFFER;
        List<IceCandidate> candidates = hostCandidates();
        post(() -> {
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(SignalingState.HAVE_LOCAL_OFFER);
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            for (IceCandidate candidate : candidates) {
                observer.onIceCandidate(candidate);
            }
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        });
    }

    /** Sets the remote answer to the local offer. */
    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        // This stub accepts only an answer to a local offer, whereas the library also accepts a
        // remote offer and moves to HAVE_REMOTE_OFFER.
        if (disposed || signalingState != SignalingState.HAVE_LOCAL_OFFER
                || description.type != SessionDescription.Type.ANSWER) {
            post(() -> sdpObserver.onSetFailure("SetRemoteDescription: called in wrong state: " + signalingState));
            return;
        }
        remoteDescription = description;
        signalingState = SignalingState.STABLE;
        post(() -> {
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(SignalingState.STABLE);
        });
        maybeConnect();
    }

    public synchronized SessionDescription getLocalDescription() {
        return localDescription;
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /** Adds a remote candidate; false before the remote description is set. */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (disposed || remoteDescription == null) {
            return false;
        }
        remoteCandidates.add(candidate);
        maybeConnect();
        return true;
    }

    public synchronized boolean removeIceCandidates(IceCandidate[] candidates) {
        if (disposed) {
            return false;
        }
        for (IceCandidate candidate : candidates) {
            for (int i = remoteCandidates.size() - 1; i >= 0; i--) {
                IceCandidate known = remoteCandidates.get(i);
                if (known.sdp.equals(candidate.sdp) && known.sdpMLineIndex == candidate.sdpMLineIndex) {
                    remoteCandidates.remove(i);
                }
            }
        }
        return true;
    }

    /** Closes the connection; no observer is called after. */
    public synchronized void dispose() {
        disposed = true;
        signalingState = SignalingState.CLOSED;
        iceConnectionState = IceConnectionState.CLOSED;
        localStreams.clear();
        remoteCandidates.clear();
    }

    /**
     * ICE is reported as CHECKING and then CONNECTED as soon as one remote candidate is known,
     * with no connectivity check and no packets sent; the library reaches CONNECTED only after a
     * check succeeds.
     */
    private void maybeConnect() {
        if (iceConnectionState == IceConnectionState.NEW && remoteDescription != null
                && !remoteCandidates.isEmpty()) {
            iceConnectionState = IceConnectionState.CONNECTED;
            post(() -> {
                observer.onIceConnectionChange(IceConnectionState.CHECKING);
                observer.onIceConnectionChange(IceConnectionState.CONNECTED);
            });
        }
    }

    /** Runs task on the signaling thread unless the connection is disposed by then. */
    private void post(Runnable task) {
        try {
            signalingThread.execute(() -> {
                synchronized (PeerConnection.this) {
                    if (disposed) {
                        return;
                    }
                }
                task.run();
            });
        } catch (RejectedExecutionException e) {
            // the factory is disposed
        }
    }

    /**
     * This stub gathers only IPv4 host candidates and never contacts the stored iceServers, so no
     * server-reflexive or relay candidate appears, unlike in the library.
     */
    private List<IceCandidate> hostCandidates() {
        List<IceCandidate> candidates = new ArrayList<>();
        try {
            int foundation = 1;
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!network.isUp() || network.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        candidates.add(new IceCandidate("audio", 0, "candidate:" + foundation++
                                + " 1 udp 2122260223 " + address.getHostAddress() + " 9 typ host generation 0 ufrag "
                                + iceUfrag));
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces to list: no host candidate
        }
        return candidates;
    }

    private String randomToken(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder token = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            token.append(chars.charAt(random.nextInt(chars.length())));
        }
        return token.toString();
    }
}
