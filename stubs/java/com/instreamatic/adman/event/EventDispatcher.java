// Stand-in for the Instreamatic Adman SDK (com.instreamatic.adman), not served at all. It loads no ad: a preload or
// play answers AdmanEvent NONE (no ad for the request) on the main looper.
package com.instreamatic.adman.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the listeners of each event type and delivers events to them on the main looper.
 */
public final class EventDispatcher {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Map<EventType<?>, List<Object>> listeners = new HashMap<>();

    public synchronized <L> void addListener(EventType<L> type, L listener) {
        List<Object> typeListeners = listeners.get(type);
        if (typeListeners == null) {
            typeListeners = new ArrayList<>();
            listeners.put(type, typeListeners);
        }
        if (!typeListeners.contains(listener)) {
            typeListeners.add(listener);
        }
    }

    public synchronized <L> void removeListener(EventType<L> type, L listener) {
        List<Object> typeListeners = listeners.get(type);
        if (typeListeners != null) {
            typeListeners.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public <L> void dispatch(BaseEvent<L> event) {
        List<L> targets = new ArrayList<>();
        synchronized (this) {
            List<Object> typeListeners = listeners.get(event.getEventType());
            if (typeListeners != null) {
                for (Object listener : typeListeners) {
                    targets.add((L) listener);
                }
            }
        }
        MAIN.post(() -> {
            for (L listener : targets) {
                event.dispatchTo(listener);
            }
        });
    }
}
