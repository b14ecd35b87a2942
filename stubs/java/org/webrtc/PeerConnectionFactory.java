// Stand-in for the WebRTC Android SDK (org.webrtc), served only as Android native libraries that cannot load on
// the JVM.
package org.webrtc;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes the audio sources, tracks, streams and peer connections, and owns the signaling thread
 * their observers are called on. initialize must be called before a factory is built.
 */
public class PeerConnectionFactory {

    private static volatile boolean initialized;

    /**
     * The options of initialize.
     */
    public static class InitializationOptions {

        final Context applicationContext;

        private InitializationOptions(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        /**
         * Builds InitializationOptions.
         */
        public static class Builder {

            private final Context applicationContext;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext);
            }
        }
    }

    /**
     * Builds a PeerConnectionFactory.
     */
    public static class Builder {

        Builder() {
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException(
                        "PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            }
            return new PeerConnectionFactory();
        }
    }

    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "signaling_thread");
        thread.setDaemon(true);
        return thread;
    });

    private PeerConnectionFactory() {
    }

    /**
     * The options are ignored here, while the SDK loads its native library at this point.
     */
    public static void initialize(InitializationOptions options) {
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    /**
     * The source is ignored here, while in the SDK the track carries that source's audio.
     */
    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    @Deprecated
    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
                                               MediaConstraints constraints, PeerConnection.Observer observer) {
        return new PeerConnection(signalingThread, iceServers, observer);
    }

    /** Stops the signaling thread; the factory's connections must be disposed first. */
    public void dispose() {
        signalingThread.shutdown();
    }

    /** Stops the internal trace capture (the stand-in keeps no trace). */
    public static void stopInternalTracingCapture() {
    }

    /** Shuts the internal tracer down (the stand-in has none). */
    public static void shutdownInternalTracer() {
    }
}
