// Stand-in for the Instreamatic Adman SDK (com.instreamatic.adman), not served at all. It loads no ad: a preload or
// play answers AdmanEvent NONE (no ad for the request) on the main looper.
package com.instreamatic.adman;

import android.content.Context;

import com.instreamatic.adman.event.AdmanEvent;
import com.instreamatic.adman.event.EventDispatcher;
import com.instreamatic.adman.module.IAdmanModule;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads and plays the ads of one request, reporting through its dispatcher. The stand-in's ad
 * server has no ad: preload and play answer AdmanEvent NONE, and nothing ever plays.
 */
public class Adman {

    private final Context context;
    private final AdmanRequest request;
    private final EventDispatcher dispatcher = new EventDispatcher();
    private final Map<String, IAdmanModule> modules = new LinkedHashMap<>();

    public Adman(Context context, AdmanRequest request) {
        this.context = context;
        this.request = request;
    }

    /** Binds a module, replacing (and unbinding) one with the same id. */
    public void bindModule(IAdmanModule module) {
        IAdmanModule previous = modules.put(module.getId(), module);
        if (previous != null && previous != module) {
            previous.unbind();
        }
        module.bind(this);
    }

    public EventDispatcher getDispatcher() {
        return dispatcher;
    }

    /** Asks for an ad: there is none (NONE). */
    public void preload() {
        dispatcher.dispatch(new AdmanEvent(AdmanEvent.Type.NONE));
    }

    /**
     * Always false in this stub, unlike the SDK, which reports whether an ad is playing.
     */
    public boolean isPlaying() {
        return false;
    }

    /** Tells the ad server the ad may be shown now; with no ad there is nothing to tell. */
    public void sendCanShow() {
    }

    /** Plays the loaded ad: none is loaded, so it asks again and finds none (NONE). */
    public void play() {
        preload();
    }
}
