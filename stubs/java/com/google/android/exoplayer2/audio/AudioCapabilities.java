// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.audio.AudioCapabilities (exoplayer-core, not served in
// this shape).
package com.google.android.exoplayer2.audio;

import android.content.Context;

/**
 * What the audio output can play. The stand-in renderers do not play, so the device's
 * capabilities are the default ones: PCM, two channels.
 */
public final class AudioCapabilities {

    public static final AudioCapabilities DEFAULT_AUDIO_CAPABILITIES = new AudioCapabilities(2);

    private final int maxChannelCount;

    private AudioCapabilities(int maxChannelCount) {
        this.maxChannelCount = maxChannelCount;
    }

    public static AudioCapabilities getCapabilities(Context context) {
        // Ignores the context; ExoPlayer reads the device's HDMI audio capabilities.
        return DEFAULT_AUDIO_CAPABILITIES;
    }
}
