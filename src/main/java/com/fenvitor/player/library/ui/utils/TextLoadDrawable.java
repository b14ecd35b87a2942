package com.fenvitor.player.library.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Loading placeholder of text: rounded lines (the last one shorter) that fill the bounds, with
 * the same sweeping band as ImageLoadDrawable.
 */
public class TextLoadDrawable extends ImageLoadDrawable {

    public TextLoadDrawable(Context context) {
        super(context);
    }

    @Override
    protected void drawShape(Canvas canvas, Rect bounds) {
        float lineHeight = 12 * density;
        float gap = 8 * density;
        float radius = 3 * density;
        // n lines fill n * lineHeight + (n - 1) * gap, so n = (height + gap) / (lineHeight + gap).
        // At density 1 and height 50, (50 + 8) / 20 gives 2. The floor of 1 keeps a line even in
        // bounds shorter than one.
        int lines = Math.max(1, (int) ((bounds.height() + gap) / (lineHeight + gap)));
        for (int i = 0; i < lines; i++) {
            float top = bounds.top + i * (lineHeight + gap);
            // A single line spans the full width. Only the last of several lines is cut to 60%.
            float right = i == lines - 1 && lines > 1 ? bounds.left + bounds.width() * 0.6f : bounds.right;
            // The bottom is clipped to the bounds when one line is taller than they are.
            canvas.drawRoundRect(new RectF(bounds.left, top, right, Math.min(bounds.bottom, top + lineHeight)), radius, radius, paint);
        }
    }
}
