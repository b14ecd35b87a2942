// Stand-in for the Instreamatic Adman SDK (com.instreamatic.adman), not served at all. It loads no ad: a preload or
// play answers AdmanEvent NONE (no ad for the request) on the main looper.
package com.instreamatic.adman.voice;

import com.instreamatic.adman.event.BaseEvent;
import com.instreamatic.adman.event.EventType;

/**
 * An event of a voice ad's listening: the transcript so far (UPDATE) or the ad's answer (RESPONSE).
 * The stand-in plays no ad, so it never sends one.
 */
public class VoiceEvent extends BaseEvent<VoiceEvent.Listener> {

    public enum Type { UPDATE, RESPONSE }

    /**
     * Hears VoiceEvents.
     */
    public interface Listener {

        void onVoiceEvent(VoiceEvent event);
    }

    public static final EventType<Listener> TYPE = new EventType<>("voice");

    private final Type type;
    private final VoiceResponse response;
    private final String transcript;

    public VoiceEvent(Type type, VoiceResponse response, String transcript) {
        this.type = type;
        this.response = response;
        this.transcript = transcript;
    }

    public Type getType() {
        return type;
    }

    public VoiceResponse getResponse() {
        return response;
    }

    public String getTranscript() {
        return transcript;
    }

    @Override
    public EventType<Listener> getEventType() {
        return TYPE;
    }

    @Override
    protected void dispatchTo(Listener listener) {
        listener.onVoiceEvent(this);
    }
}
