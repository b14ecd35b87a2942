package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * A command from PlayerManager to the player service: what to do, on which entry (null means the
 * current one) and a value (seconds for SEEK, FORWARD and BACKWARD).
 */
public class EntryAction {

    /**
     * Only SEEK, FORWARD and BACKWARD give the value a meaning, in seconds.
     */
    public enum Action {
        PLAY, PAUSE, SEEK, FORWARD, BACKWARD, START_RECORDING, STOP_RECORDING, STOP, STOP_STREAM_STATION
    }

    /**
     * All fields are final, so an action never changes after it is built.
     */
    private final Action action;
    private final Stream entry;
    private final int value;

    public EntryAction(Action action, Stream entry, int value) {
        this.action = action;
        this.entry = entry;
        this.value = value;
    }

    public Action getAction() {
        return action;
    }

    public Stream getEntry() {
        return entry;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints only the entry's id, so a null entry (the current one) prints as null and does
        // not throw.
        return "EntryAction{" + action + ", " + (entry != null ? entry.getId() : null) + ", " + value + "}";
    }
}
