package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * The state of the player's entry, as published by PlayerManager: the entry, its state, a time in
 * milliseconds (how long it played for PAUSED, STOPPED, END and ERROR) and an optional value (the
 * seek position for SEEK).
 */
public class EntryEvent {

    public enum State {
        NONE, PREPARING, STARTED, PAUSED, STOPPED, END, ERROR, SEEK, WAIT_FOR_DFP
    }

    private final Stream entry;
    private final State state;
    private final long time;
    private final String value;

    /**
     * For events without a value: value stays null, and toString then leaves it out.
     */
    public EntryEvent(Stream entry, State state, long time) {
        this(entry, state, time, null);
    }

    public EntryEvent(Stream entry, State state, long time, String value) {
        this.entry = entry;
        this.state = state;
        this.time = time;
        this.value = value;
    }

    public Stream getEntry() {
        return entry;
    }

    public State getState() {
        return state;
    }

    public long getTime() {
        return time;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // A null entry prints as null. The value is appended only when set, so an event without
        // one ends with the time.
        return "EntryEvent{" + (entry != null ? entry.getId() : null) + ", " + state + ", " + time
                + (value != null ? ", " + value : "") + "}";
    }
}
