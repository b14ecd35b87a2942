package com.naman14.androidlame;

/**
 * Stand-in for AndroidLame's com.naman14.androidlame.LameBuilder: the encoder settings (only the
 * input sample rate is set by the app; the stand-in encoder ignores it).
 */
public class LameBuilder {

    public int inSampleRate = 44100;

    public AndroidLame build() {
        return new AndroidLame();
    }
}
