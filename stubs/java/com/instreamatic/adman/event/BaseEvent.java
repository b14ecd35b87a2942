// Stand-in for the Instreamatic Adman SDK (com.instreamatic.adman), not served at all. It loads no ad: a preload or
// play answers AdmanEvent NONE (no ad for the request) on the main looper.
package com.instreamatic.adman.event;

/**
 * Base of the events an EventDispatcher delivers.
 */
public abstract class BaseEvent<L> {

    /** The kind of the event, which says which listeners hear it. */
    public abstract EventType<L> getEventType();

    /** Calls the listener's method for this event. */
    protected abstract void dispatchTo(L listener);
}
