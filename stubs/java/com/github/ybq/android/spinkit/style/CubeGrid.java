package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/**
 * Stand-in for SpinKit's com.github.ybq.android.spinkit.style.CubeGrid: a 3x3 grid of squares in
 * the largest centred square of the bounds. Each square shrinks to nothing and grows back in turn,
 * in a wave running from the bottom-left corner to the top-right one.
 */
public class CubeGrid extends Sprite {

    private static final long DURATION = 1300;
    /** start delay of each square in seconds (of the 1.3 s cycle), row by row from the top */
    private static final float[] DELAYS = {0.2f, 0.3f, 0.4f, 0.1f, 0.2f, 0.3f, 0f, 0.1f, 0.2f};

    public CubeGrid() {
        super(DURATION);
    }

    @Override
    protected void drawFrame(Canvas canvas, Rect bounds, float fraction) {
        int size = Math.min(bounds.width(), bounds.height());
        float cell = size / 3f;
        float left = bounds.centerX() - size / 2f;
        float top = bounds.centerY() - size / 2f;
        for (int i = 0; i < 9; i++) {
            float scale = scale((fraction - DELAYS[i] / (DURATION / 1000f) + 1f) % 1f);
            float cx = left + (i % 3 + 0.5f) * cell;
            float cy = top + (i / 3 + 0.5f) * cell;
            float half = cell * scale / 2f;
            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
        }
    }

    /** 1 at the start, 0 at 35 % of the cycle, 1 again from 70 % */
    private static float scale(float t) {
        if (t < 0.35f) {
            return 1f - t / 0.35f;
        }
        if (t < 0.7f) {
            return (t - 0.35f) / 0.35f;
        }
        return 1f;
    }
}
