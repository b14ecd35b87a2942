package com.fenvitor.player.library.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Loading placeholder of an image: its bounds in the placeholder colour with a lighter band
 * sweeping across, moved by LoadDrawableManager (0-100 percent).
 */
public class ImageLoadDrawable extends Drawable implements LoadDrawableManager.LoadDrawable {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    /**
     * 0 to 100, set by LoadDrawableManager.
     */
    private int percent;

    public ImageLoadDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void updatePercent(int percent) {
        this.percent = percent;
        // Redraws with the band in its new place.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The colours are read on every draw, so a change in the manager shows on the next frame.
        int background = LoadDrawableManager.getInstance().getBackgroundColor();
        int gradient = LoadDrawableManager.getInstance().getGradientColor();
        // Half the bounds width, at least 1 px so the gradient always has length; 200 px wide
        // gives 100.
        float band = Math.max(1, bounds.width() / 2f);
        // the band travels from fully left of the bounds to fully right of them
        float x = bounds.left - band + (bounds.width() + band) * percent / 100f;
        // CLAMP fills both sides of the band with the background colour; the gradient colour peaks
        // mid-band.
        paint.setShader(new LinearGradient(x, 0, x + band, 0,
                new int[]{background, gradient, background}, null, Shader.TileMode.CLAMP));
        drawShape(canvas, bounds);
    }

    /**
     * Draws the placeholder shape with the paint.
     */
    protected void drawShape(Canvas canvas, Rect bounds) {
        canvas.drawRect(bounds, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the paint's alpha and the gradient colours may let what is behind
        // show through.
        return PixelFormat.TRANSLUCENT;
    }
}
