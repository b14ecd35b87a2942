// Stand-in for the Instreamatic Adman SDK (com.instreamatic.adman), not served at all. It loads no ad: a preload or
// play answers AdmanEvent NONE (no ad for the request) on the main looper.
package com.instreamatic.adman.event;

/**
 * A kind of event, with the type of listener that hears it.
 */
public final class EventType<L> {

    private final String name;

    public EventType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
