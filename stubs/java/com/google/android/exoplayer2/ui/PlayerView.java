// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.ui.PlayerView (exoplayer-ui, not served in this shape).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/**
 * The view a player shows its video and controls in. The stand-in player renders no video, so
 * this is a plain view that keeps its player and its controller settings.
 */
public class PlayerView extends FrameLayout {

    private Player player;
    private boolean useController = true;
    private PlayerControlView.VisibilityListener controllerVisibilityListener;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Attaches a player, or detaches it with null. */
    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Only stored; this stub has no controls to show or hide.
     */
    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public boolean getUseController() {
        return useController;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        // Never called in this stub, unlike ExoPlayer's view.
        this.controllerVisibilityListener = listener;
    }
}
