// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.SimpleExoPlayer (exoplayer-core, not served in this shape).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

/**
 * The ready-made player of ExoPlayerFactory.newSimpleInstance, with the default (audio) renderer.
 */
public class SimpleExoPlayer extends ExoPlayerImpl {

    protected SimpleExoPlayer(Context context) {
        // Audio renderer only; ExoPlayer also adds video, text and metadata renderers.
        super(new Renderer[]{new MediaCodecAudioRenderer(context, MediaCodecSelector.DEFAULT)});
    }
}
