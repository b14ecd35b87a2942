package com.rodolfonavalon.shaperipplelibrary.model;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stand-in for ShapeRipple's com.rodolfonavalon.shaperipplelibrary.model.Circle: a filled circle,
 * the default ripple shape.
 */
public class Circle extends BaseShape {

    @Override
    public void onDraw(Canvas canvas, int x, int y, float radius, Paint paint) {
        canvas.drawCircle(x, y, radius, paint);
    }
}
