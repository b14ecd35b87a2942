/*
 * A stream variant of the play button that uses the same three children and the same visibility
 * switching as PlayButton. It is tinted white once in init and has no automatic contrast. setColor
 * tints every child with the caller's color, and setBgColor and setGradientBgColor recolor the
 * GradientDrawable background of the view with id layout. onMeasure sets margins that scale with
 * the measured height, and the image gets an extra left inset.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;

/**
 * Play button for streams, with a recolorable background drawable
 */
public class PlayButtonStream extends FrameLayout {

    /**
     * A separate enum from PlayButton.State, so values of one cannot be passed to the other.
     */
    public enum State {PLAYING, LOADING, PAUSED}

    private ImageView imageView;
    private ProgressBar loadingView;
    private PlayAnimationView playAnimationView;

    public PlayButtonStream(Context context) {
        super(context);
        init(context);
    }

    public PlayButtonStream(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayButtonStream(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PlayButtonStream(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.an_play_button_stream, this, true);
        imageView = findViewById(R.id.image);
        playAnimationView = findViewById(R.id.play_animation);
        playAnimationView.setVisibility(View.GONE);
        // White is the default tint until setColor is called.
        playAnimationView.setColor(Color.WHITE);

        loadingView = findViewById(R.id.loading);
        loadingView.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // Starting in PAUSED leaves only the static image visible.
        setState(State.PAUSED);
    }


    /**
     * Every case sets all three children, so only one is visible after any call. The animation is
     * stopped whenever it is hidden.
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

        // Margins come from the height, not the width. With a half padding of 8 px and a button
        // size of 64 px, a height of 128 px gives a margin of 16 px. Multiplying before dividing
        // keeps that result from truncating to 0.
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // margin = height * paddingHalf / buttonSize, so the margins scale with the measured height
        int margin = height * getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half) /
                getContext().getResources().getDimensionPixelSize(R.dimen.an_play_button_stream_size);

        // These casts need each child's parent in the inflated layout to give it
        // FrameLayout.LayoutParams; otherwise they throw ClassCastException.
        FrameLayout.LayoutParams playAnimationLayoutParams = (FrameLayout.LayoutParams) playAnimationView.getLayoutParams();
        playAnimationLayoutParams.setMargins(margin, margin, margin, margin);
        FrameLayout.LayoutParams loaderLayoutParams = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
        loaderLayoutParams.setMargins(margin, margin, margin, margin);
        FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        // setMargins takes left, top, right, bottom, so only the image's left margin gets the
        // extra an_padding_short.
        imageLayoutParams.setMargins(margin + getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_short), margin, margin, margin);

        // The margins are set before super.onMeasure, so they apply in this same measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setColor(int color) {
        // ImageView.setColorFilter(int) uses SRC_ATOP, while the spinner below uses MULTIPLY, so
        // the two can look different for the same color.
        imageView.setColorFilter(color);
        playAnimationView.setColor(color);
        loadingView.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public void setBgColor(int color) {
        // Needs the background of the view with id layout to be a GradientDrawable; otherwise the
        // cast throws ClassCastException.
        final GradientDrawable drawable = (GradientDrawable) findViewById(R.id.layout).getBackground();
        drawable.setColor(color);
    }

    public void setGradientBgColor(int[] color) {
        final GradientDrawable drawable = (GradientDrawable) findViewById(R.id.layout).getBackground();
        // Replaces the background's single fill with a gradient through the given colors, in array
        // order.
        drawable.setColors(color);
    }

}
