/*
 * A FrameLayout that inflates a layout holding a static icon, a PlayAnimationView and a
 * ProgressBar, and shows exactly one of them for each State. setColor paints the background and
 * picks a white or black foreground, which updateForegroundColors then applies to all three
 * children. onMeasure sizes the animation and the loader from the measured width before the normal
 * measure pass. init runs in every constructor and must run first, because setState, setColor and
 * onMeasure all use the child views it looks up.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.utils.ColorUtil;

/**
 * Play/pause button with a loading state and a play animation; the foreground color follows the background color
 */
public class PlayButton extends FrameLayout {

    /**
     * PLAYING shows the running animation, LOADING shows the spinner, and PAUSED shows the static
     * image.
     */
    public enum State {PLAYING, LOADING, PAUSED}

    private ImageView imageView;
    private ProgressBar loadingView;
    private PlayAnimationView playAnimationView;
    /**
     * Stays white until setColor picks a contrasting color.
     */
    private int foregroundColor = Color.WHITE;

    public PlayButton(Context context) {
        super(context);
        init(context);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.an_play_button, this, true);
        imageView = findViewById(R.id.image);
        playAnimationView = findViewById(R.id.play_animation);
        // setState(PAUSED) in init hides the animation again, so the button starts showing only
        // the image.
        playAnimationView.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loading);

        // Applies the white default before any setColor call, so the children are tinted even if
        // no color is ever set.
        updateForegroundColors();
        setState(State.PAUSED);
    }

    public void setColor(int color) {
        setBackgroundColor(color);
        // When ColorUtil.isColorDark reports the background as dark, the icons become white;
        // otherwise they become black.
        foregroundColor = ColorUtil.isColorDark(color) ? Color.WHITE : Color.BLACK;
        updateForegroundColors();
    }

    private void updateForegroundColors() {
        // SRC_ATOP paints the color only where the icon has pixels, so its shape is kept.
        imageView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        playAnimationView.setColor(foregroundColor);
        // MULTIPLY with white leaves the spinner's colors unchanged, while black turns the whole
        // spinner black.
        loadingView.getIndeterminateDrawable().setColorFilter(foregroundColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Each case sets all three visibilities, and it stops the animation whenever that view is
     * hidden. A null state throws a NullPointerException at the switch.
     */
    public void setState(State state) {
        switch (state) {
            case LOADING:
                playAnimationView.setVisibility(View.GONE);
                playAnimationView.stop();
                loadingView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                break;
            case PLAYING:
                playAnimationView.setVisibility(View.VISIBLE);
                playAnimationView.start();
                loadingView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                break;
            case PAUSED:
                playAnimationView.setVisibility(View.GONE);
                playAnimationView.stop();
                loadingView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A measured width of 300 px gives a 100 x 100 animation and spinner. Integer division
        // truncates, so 301 px also gives 100.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        int playAnimationViewWidth = width / 3;
        int playAnimationViewHeight = width / 3;

        // The layout params are changed before super.onMeasure, so the children are measured at
        // the new size in this same pass.
        playAnimationView.getLayoutParams().width = playAnimationViewWidth;
        playAnimationView.getLayoutParams().height = playAnimationViewHeight;

        loadingView.getLayoutParams().width = playAnimationViewWidth;
        // The height also uses the width-derived value, so the spinner stays square like the
        // animation.
        loadingView.getLayoutParams().height = playAnimationViewWidth;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
