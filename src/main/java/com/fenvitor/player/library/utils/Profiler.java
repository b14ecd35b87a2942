package com.fenvitor.player.library.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named timers for load-time measurements. start begins a timer, end finishes it and returns its
 * time, stop drops it without a result (e.g. when the app left the foreground or was served from
 * the offline cache, so the time would be meaningless).
 */
public class Profiler {

    private static final String TAG = "Profiler";

    /**
     * Created eagerly, so every caller shares one map of timers.
     */
    private static final Profiler instance = new Profiler();

    /**
     * Timers may be started and ended on different threads. ConcurrentHashMap rejects null keys,
     * so a null name throws.
     */
    private final Map<String, Long> timers = new ConcurrentHashMap<>();

    public static Profiler getInstance() {
        return instance;
    }

    /**
     * (Re)starts the named timer.
     */
    public void start(String name) {
        // elapsedRealtime is monotonic and counts deep sleep, so changes to the wall clock do not
        // skew results.
        timers.put(name, SystemClock.elapsedRealtime());
    }

    /**
     * Milliseconds since start, or 0 when the timer is not running (never started, ended or
     * stopped).
     */
    public long end(String name) {
        // remove makes end one-shot: a second end on the same name returns 0.
        Long started = timers.remove(name);
        if (started == null) {
            return 0;
        }
        long time = SystemClock.elapsedRealtime() - started;
        Log.d(TAG, name + " " + time + " ms");
        return time;
    }

    /**
     * Drops the named timer, so a later end returns 0.
     */
    public void stop(String name) {
        timers.remove(name);
    }
}
