// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.ui.PlayerControlView (exoplayer-ui, not served in this
// shape): only its visibility listener, which PlayerView takes.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The playback controls of a PlayerView. The stand-in view shows no controls.
 */
public class PlayerControlView extends FrameLayout {

    /**
     * Hears the controls being shown or hidden.
     */
    public interface VisibilityListener {

        void onVisibilityChange(int visibility);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
