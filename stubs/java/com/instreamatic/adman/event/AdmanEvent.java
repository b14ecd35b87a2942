// Stand-in for the Instreamatic Adman SDK (com.instreamatic.adman), not served at all. It loads no ad: a preload or
// play answers AdmanEvent NONE (no ad for the request) on the main looper.
package com.instreamatic.adman.event;

/**
 * An event of the ad's life: ready, none (no ad), failed, started, completed, skipped.
 */
public class AdmanEvent extends BaseEvent<AdmanEvent.Listener> {

    public enum Type { READY, NONE, FAILED, STARTED, COMPLETED, SKIPPED }

    /**
     * Hears AdmanEvents.
     */
    public interface Listener {

        void onAdmanEvent(AdmanEvent event);
    }

    public static final EventType<Listener> TYPE = new EventType<>("adman");

    private final Type type;

    public AdmanEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public EventType<Listener> getEventType() {
        return TYPE;
    }

    @Override
    protected void dispatchTo(Listener listener) {
        listener.onAdmanEvent(this);
    }
}
