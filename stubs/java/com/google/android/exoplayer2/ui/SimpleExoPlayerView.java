// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.ui.SimpleExoPlayerView (exoplayer-ui, not served in this
// shape).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The old name of PlayerView, used in layouts.
 */
@Deprecated
public final class SimpleExoPlayerView extends PlayerView {

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
