// Stand-in for the Instreamatic Adman SDK (com.instreamatic.adman), not served at all. It loads no ad: a preload or
// play answers AdmanEvent NONE (no ad for the request) on the main looper.
package com.instreamatic.adman.voice;

/**
 * The ad's answer to what the listener said.
 */
public final class VoiceResponse {

    /** What the ad does in answer, e.g. "positive", "negative", "repeat". */
    public final String action;

    public VoiceResponse(String action) {
        this.action = action;
    }
}
