package com.fenvitor.player.library.managers.scheduler;

import rx.functions.Action0;

/**
 * A periodic action of the ActionScheduler: what to run, every how many milliseconds, and when it
 * last ran (0 = never, so it is due at once).
 */
class Action {

    private final String id;
    private final int interval;
    private final Runnable runnable;
    private long lastExecuted;

    Action(String id, int interval, Action0 action) {
        this.id = id;
        this.interval = interval;
        // The Action0 is wrapped once, so getRunnable returns the same Runnable on every call and
        // each run invokes action.call().
        this.runnable = action::call;
    }

    String getId() {
        return id;
    }

    int getInterval() {
        return interval;
    }

    Runnable getRunnable() {
        return runnable;
    }

    long getLastExecuted() {
        return lastExecuted;
    }

    void setLastExecuted(long lastExecuted) {
        this.lastExecuted = lastExecuted;
    }
}
