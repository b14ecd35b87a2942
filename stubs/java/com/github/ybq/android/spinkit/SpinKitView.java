package com.github.ybq.android.spinkit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.CubeGrid;

/**
 * Stand-in for SpinKit's com.github.ybq.android.spinkit.SpinKitView: an indeterminate ProgressBar
 * whose drawable is an animated Sprite (CubeGrid, the only style here). XML: app:SpinKit_Style
 * ("CubeGrid") and app:SpinKit_Color (white by default), declared in res/values/attrs_stubs.xml.
 * The ProgressBar starts and stops the sprite's animation with the view's visibility.
 */
public class SpinKitView extends ProgressBar {

    private Sprite sprite;
    private int color;

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpinKitView, defStyleAttr, 0);
        color = a.getColor(R.styleable.SpinKitView_SpinKit_Color, Color.WHITE);
        a.recycle();
        setIndeterminate(true);
        // SpinKit_Style is never read, so every view gets CubeGrid, unlike SpinKit, which builds
        // the sprite the style names.
        setIndeterminateDrawable(new CubeGrid());
    }

    /**
     * Only a Sprite is taken; another drawable (the theme's, set while the ProgressBar is built)
     * is ignored. A sprite without a colour gets the view's colour.
     */
    @Override
    public void setIndeterminateDrawable(Drawable d) {
        if (!(d instanceof Sprite)) {
            if (sprite == null) {
                return;
            }
            throw new IllegalArgumentException("this d must be instanceof Sprite");
        }
        sprite = (Sprite) d;
        if (sprite.getColor() == 0) {
            sprite.setColor(color);
        }
        super.setIndeterminateDrawable(d);
        if (getWidth() > 0) {
            // set after layout: ProgressBar sizes its drawables only when its own size changes
            sprite.setBounds(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                    getHeight() - getPaddingTop() - getPaddingBottom());
        }
    }

    @Override
    public Sprite getIndeterminateDrawable() {
        return sprite;
    }
}
