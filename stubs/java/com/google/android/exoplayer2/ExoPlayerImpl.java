// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.ExoPlayerImpl (exoplayer-core, not served in this shape):
// the player behind ExoPlayerFactory.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The player. prepare starts a loading thread that reads the media source through its data
 * source and hands the format, then the bytes in whole frames, to every renderer, each buffer when
 * the playback clock reaches its time (so the clock stops while paused, and reading waits with
 * it). The playback position is the time of the last buffer handed on.
 *
 * States: prepare and seekTo go to STATE_BUFFERING; the first bytes read make it STATE_READY;
 * the end of the media, once played, STATE_ENDED; stop, and an error (reported first through
 * onPlayerError), STATE_IDLE. Calls are made on the application thread (the one whose looper made
 * the player, else the main one); what the player itself changes reaches the listeners through
 * that looper, and changes the application makes are reported at once, as ExoPlayer does.
 */
class ExoPlayerImpl implements ExoPlayer {

    /** The bytes of one frame of 16-bit stereo samples. */
    private static final int FRAME_SIZE = 4;

    private final Renderer[] renderers;
    private final Handler handler;
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    /** Guards playWhenReady and the position against the loading thread. */
    private final Object lock = new Object();

    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private MediaSource mediaSource;
    private Loader loader;
    private long positionUs;
    private volatile long durationMs = C.TIME_UNSET;
    private boolean released;

    ExoPlayerImpl(Renderer[] renderers) {
        // ExoPlayer's constructor rejects an empty renderer array; this stub accepts it and still
        // reads the source.
        this.renderers = renderers.clone();
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        // Unlike ExoPlayer, which reports the prepared timeline through onTimelineChanged, this
        // stub never calls onTimelineChanged or onTracksChanged.
        this.mediaSource = mediaSource;
        durationMs = C.TIME_UNSET;
        startLoading(0);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        synchronized (lock) {
            if (this.playWhenReady == playWhenReady) {
                return;
            }
            this.playWhenReady = playWhenReady;
            lock.notifyAll();
        }
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        synchronized (lock) {
            return playWhenReady;
        }
    }

    @Override
    public void seekTo(long positionMs) {
        if (mediaSource == null || released) {
            synchronized (lock) {
                positionUs = positionMs * 1000;
            }
            return;
        }
        startLoading(positionMs);
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        final Loader seekLoader = loader;
        handler.post(() -> {
            if (loader == seekLoader) {
                for (Player.EventListener listener : listeners) {
                    listener.onSeekProcessed();
                }
            }
        });
    }

    @Override
    public void stop() {
        cancelLoading();
        mediaSource = null;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        cancelLoading();
        mediaSource = null;
        released = true;
        listeners.clear();
    }

    @Override
    public long getCurrentPosition() {
        synchronized (lock) {
            return positionUs / 1000;
        }
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    private void startLoading(long positionMs) {
        cancelLoading();
        synchronized (lock) {
            positionUs = positionMs * 1000;
        }
        loader = new Loader(mediaSource, positionMs);
        setState(STATE_BUFFERING);
        loader.thread.start();
    }

    private void cancelLoading() {
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
    }

    private void setState(int state) {
        if (playbackState == state || released) {
            return;
        }
        playbackState = state;
        boolean playWhenReady = getPlayWhenReady();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /**
     * Reads one media source from one position on its own thread; what it reports is dropped once
     * the player has moved on to another loader.
     */
    private final class Loader implements Runnable, MediaSource.Output {

        final Thread thread = new Thread(this, "ExoPlayer:Loader");
        private final MediaSource source;
        private final long startPositionMs;
        /** Makes every later output call throw InterruptedException. */
        private volatile boolean canceled;
        private boolean ready;
        private long endUs;
        /** The clock: the real time (System.nanoTime, in ms) at which media time clockBaseUs plays; -1 while stopped. */
        private long clockBaseRealtimeMs = -1;
        private long clockBaseUs;
        /** The bytes read past the last whole frame handed on; they go before the next bytes. */
        private byte[] rest = new byte[0];

        Loader(MediaSource source, long startPositionMs) {
            this.source = source;
            this.startPositionMs = startPositionMs;
            this.endUs = startPositionMs * 1000;
            thread.setDaemon(true);
        }

        void cancel() {
            synchronized (lock) {
                canceled = true;
                lock.notifyAll();
            }
            thread.interrupt();
        }

        @Override
        public void run() {
            post(() -> loadingChanged(true));
            try {
                source.load(startPositionMs, this);
                if (rest.length > 0) {
                    render(rest, rest.length, endUs);
                }
                awaitPlayback(endUs);
                post(() -> {
                    loadingChanged(false);
                    setState(STATE_ENDED);
                });
            } catch (InterruptedException e) {
                // canceled
            } catch (ExoPlaybackException e) {
                fail(e);
            } catch (IOException e) {
                fail(ExoPlaybackException.createForSource(e));
            } catch (RuntimeException e) {
                fail(ExoPlaybackException.createForUnexpected(e));
            }
        }

        private void fail(ExoPlaybackException error) {
            if (canceled) {
                return;
            }
            post(() -> {
                loader = null;
                mediaSource = null;
                loadingChanged(false);
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
                // a listener may have prepared again from onPlayerError
                if (loader == null) {
                    setState(STATE_IDLE);
                }
            });
        }

        /** Runs task on the application thread if this is still the player's loader. */
        private void post(Runnable task) {
            handler.post(() -> {
                if (loader == this && !released) {
                    task.run();
                }
            });
        }

        private void loadingChanged(boolean isLoading) {
            for (Player.EventListener listener : listeners) {
                listener.onLoadingChanged(isLoading);
            }
        }

        @Override
        public void duration(long durationMs) {
            if (!canceled) {
                ExoPlayerImpl.this.durationMs = durationMs;
            }
        }

        @Override
        public void format(Format format) throws ExoPlaybackException, InterruptedException {
            for (int i = 0; i < renderers.length; i++) {
                checkCanceled();
                try {
                    renderers[i].onStreamFormat(format);
                } catch (RuntimeException e) {
                    throw ExoPlaybackException.createForRenderer(e, i);
                }
            }
        }

        @Override
        public void data(byte[] data, int offset, int length, long timeUs, long durationUs)
                throws ExoPlaybackException, InterruptedException {
            checkCanceled();
            if (!ready) {
                ready = true;
                post(() -> setState(STATE_READY));
            }
            awaitPlayback(timeUs);
            endUs = timeUs + durationUs;
            // renderers take whole frames, as a decoder's output buffers hold them
            byte[] bytes = Arrays.copyOf(rest, rest.length + length);
            System.arraycopy(data, offset, bytes, rest.length, length);
            int whole = bytes.length - bytes.length % FRAME_SIZE;
            rest = Arrays.copyOfRange(bytes, whole, bytes.length);
            render(bytes, whole, timeUs);
        }

        private void render(byte[] data, int length, long timeUs) throws ExoPlaybackException, InterruptedException {
            long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
            for (int i = 0; i < renderers.length; i++) {
                checkCanceled();
                try {
                    renderers[i].render(ByteBuffer.wrap(data, 0, length).slice(), timeUs, timeUs,
                            elapsedRealtimeUs);
                } catch (RuntimeException e) {
                    throw ExoPlaybackException.createForRenderer(e, i);
                }
            }
        }

        private void checkCanceled() throws InterruptedException {
            if (canceled) {
                throw new InterruptedException();
            }
        }

        /**
         * Waits until the clock reaches timeUs (the clock runs only while playWhenReady is set),
         * then makes timeUs the position. A buffer that comes more than a second late (slow
         * media) restarts the clock from it rather than rushing to catch up.
         */
        private void awaitPlayback(long timeUs) throws InterruptedException {
            synchronized (lock) {
                while (true) {
                    if (canceled) {
                        throw new InterruptedException();
                    }
                    if (!playWhenReady) {
                        clockBaseRealtimeMs = -1;
                        lock.wait();
                        continue;
                    }
                    long now = System.nanoTime() / 1000000;
                    if (clockBaseRealtimeMs < 0) {
                        clockBaseRealtimeMs = now;
                        clockBaseUs = timeUs;
                    }
                    // ExoPlayer takes its position from the audio renderer's clock; this stub
                    // times buffers by System.nanoTime alone.
                    long waitMs = clockBaseRealtimeMs + (timeUs - clockBaseUs) / 1000 - now;
                    if (waitMs > 0) {
                        lock.wait(waitMs);
                        continue;
                    }
                    if (waitMs < -1000) {
                        clockBaseRealtimeMs = now;
                        clockBaseUs = timeUs;
                    }
                    // ExoPlayer's position advances smoothly; here it jumps a buffer at a time,
                    // e.g. 4096 bytes at 16000 bytes/s is 256 ms.
                    positionUs = timeUs;
                    return;
                }
            }
        }
    }
}
