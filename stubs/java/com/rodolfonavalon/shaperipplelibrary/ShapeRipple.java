package com.rodolfonavalon.shaperipplelibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.rodolfonavalon.shaperipplelibrary.model.BaseShape;
import com.rodolfonavalon.shaperipplelibrary.model.Circle;

/**
 * Stand-in for ShapeRipple's com.rodolfonavalon.shaperipplelibrary.ShapeRipple: a view that draws
 * ripples of its shape (a circle unless setRippleShape gives another) growing from its centre to
 * its edge and fading out, several at a time, evenly spaced, for as long as it is attached.
 */
public class ShapeRipple extends View {

    private static final long DURATION = 1500;
    private static final int RIPPLE_COUNT = 3;
    private static final int RIPPLE_COLOR = 0x80FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private BaseShape shape;
    private float fraction;

    public ShapeRipple(Context context) {
        this(context, null);
    }

    public ShapeRipple(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs set is only passed on to View, so the ripple colour, duration and count stay at
     * the fixed values above, whereas the library reads them from its XML attributes and also has
     * setters for them.
     */
    public ShapeRipple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            fraction = (Float) animation.getAnimatedValue();
            invalidate();
        });
        setRippleShape(new Circle());
    }

    public void setRippleShape(BaseShape shape) {
        this.shape = shape;
        shape.onSetup(getContext());
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            float f = (fraction + (float) i / RIPPLE_COUNT) % 1f;
            paint.setColor(RIPPLE_COLOR);
            paint.setAlpha(Math.round((RIPPLE_COLOR >>> 24) * (1f - f)));
            shape.onDraw(canvas, cx, cy, f * maxRadius, paint);
        }
    }
}
