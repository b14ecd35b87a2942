/*
 * An animated one-colour drawable: a linear animator repeats from 0 to 1 without end and stores
 * each value as the frame fraction, and draw sets the paint's colour, with its alpha scaled by
 * setAlpha's value, before the subclass's drawFrame paints that frame.
 */
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Stand-in for SpinKit's com.github.ybq.android.spinkit.sprite.Sprite: an animated drawable in
 * one colour. A repeating animator runs the animation fraction from 0 to 1 over getDuration();
 * subclasses draw the frame for that fraction in drawFrame.
 */
public abstract class Sprite extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator;
    private int color;
    private int alpha = 255;
    private float fraction;

    protected Sprite(long duration) {
        paint.setStyle(Paint.Style.FILL);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    /** draws the frame at the animation fraction (0..1) inside bounds, with paint set to the colour */
    protected abstract void drawFrame(Canvas canvas, Rect bounds, float fraction);

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(color);
        paint.setAlpha(Math.round(alpha * (color >>> 24) / 255f));
        drawFrame(canvas, getBounds(), fraction);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        fraction = (Float) animation.getAnimatedValue();
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
        fraction = 0f;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
