package com.rodolfonavalon.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stand-in for ShapeRipple's com.rodolfonavalon.shaperipplelibrary.model.BaseShape: the shape of
 * one ripple, drawn centred on (x, y) with the given radius and the paint's colour and alpha.
 */
public abstract class BaseShape {

    /** called once the shape is given to a ShapeRipple */
    public void onSetup(Context context) {
    }

    public abstract void onDraw(Canvas canvas, int x, int y, float radius, Paint paint);
}
