package com.fenvitor.player.library.managers.media;

/**
 * A tick of the sleep timer: the time left (PlayerManager sends seconds) while in progress, and a
 * last event with status done when the timer ran out.
 */
public class SleepTimerDataEvent {

    public enum Status {
        progress, done
    }

    private final long remainingMinutes;
    private final Status status;

    /**
     * status should be progress or done; a null status reads as not done.
     */
    public SleepTimerDataEvent(long remainingMinutes, Status status) {
        this.remainingMinutes = remainingMinutes;
        this.status = status;
    }

    public long getRemainingMinutes() {
        return remainingMinutes;
    }

    /**
     * True only for the last event, sent when the timer ran out. Progress ticks return false.
     */
    public boolean isDone() {
        return status == Status.done;
    }
}
