// Stand-in for the Instreamatic Adman SDK (com.instreamatic.adman), not served at all. It loads no ad: a preload or
// play answers AdmanEvent NONE (no ad for the request) on the main looper.
package com.instreamatic.adman.voice;

import android.content.Context;

import com.instreamatic.adman.Adman;
import com.instreamatic.adman.module.IAdmanModule;

/**
 * The module that listens to the user's spoken answers to a voice ad. The stand-in plays no ad,
 * so it never listens.
 */
public class AdmanVoice implements IAdmanModule {

    public static final String ID = "voice";

    private final Context context;
    private Adman adman;

    public AdmanVoice(Context context) {
        this.context = context;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void bind(Adman adman) {
        this.adman = adman;
    }

    @Override
    public void unbind() {
        this.adman = null;
    }
}
