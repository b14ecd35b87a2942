package com.rodolfonavalon.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for ShapeRipple's com.rodolfonavalon.shaperipplelibrary.model.Image: a ripple drawn as
 * a drawable resource, fitted (keeping its proportions) in the ripple's circle, at the ripple's
 * alpha.
 */
public class Image extends BaseShape {

    private final int drawableRes;
    private Drawable drawable;

    public Image(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    @Override
    public void onSetup(Context context) {
        Drawable d = ContextCompat.getDrawable(context, drawableRes);
        drawable = d == null ? null : d.mutate();
    }

    @Override
    public void onDraw(Canvas canvas, int x, int y, float radius, Paint paint) {
        if (drawable == null) {
            return;
        }
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        float halfW = radius;
        float halfH = radius;
        if (w > 0 && h > 0) {
            float scale = 2 * radius / Math.max(w, h);
            halfW = w * scale / 2;
            halfH = h * scale / 2;
        }
        drawable.setBounds(Math.round(x - halfW), Math.round(y - halfH), Math.round(x + halfW), Math.round(y + halfH));
        drawable.setAlpha(paint.getAlpha());
        drawable.draw(canvas);
    }
}
