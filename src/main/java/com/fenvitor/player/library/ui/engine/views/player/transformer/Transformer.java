package com.fenvitor.player.library.ui.engine.views.player.transformer;

import android.view.View;
import android.view.ViewGroup;

/**
 * Shrinks or grows a view with the slide of the player panel. For a scale factor f of an axis,
 * updateScale(s) gives that axis (1 - s / f) of its original size: s = 0 keeps the original size
 * and s = 1 gives the end size. A factor of 0 leaves that axis alone. A resizing transformer
 * changes the view's layout size, the other one its drawing scale.
 */
public class Transformer {

    private final View view;
    private final boolean resize;
    /**
     * Both factors start at 0, so an axis that is never set keeps its size.
     */
    private float xScaleFactor = 0;
    private float yScaleFactor = 0;
    /**
     * A value of -1 means the original size is not captured yet. It is captured on the first
     * resizing update and kept afterwards.
     */
    private int originalWidth = -1;
    private int originalHeight = -1;

    Transformer(View view, boolean resize) {
        this.view = view;
        this.resize = resize;
    }

    public void setXScaleFactor(float xScaleFactor) {
        this.xScaleFactor = xScaleFactor;
    }

    public void setYScaleFactor(float yScaleFactor) {
        this.yScaleFactor = yScaleFactor;
    }

    public void updateScale(float scale) {
        float x = axisScale(xScaleFactor, scale);
        float y = axisScale(yScaleFactor, scale);
        if (!resize) {
            view.setScaleX(x);
            view.setScaleY(y);
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (originalWidth < 0) {
            // the size the view had before any change, as laid out
            originalWidth = layoutParams.width > 0 ? layoutParams.width : view.getWidth();
            originalHeight = layoutParams.height > 0 ? layoutParams.height : view.getHeight();
        }
        if (xScaleFactor != 0) {
            // For example, width 300, factor 2 and scale 1 give 300 * 0.5 = 150. A scale above the
            // factor would go negative, so it is held at 0.
            layoutParams.width = Math.max(0, (int) (originalWidth * x));
        }
        if (yScaleFactor != 0) {
            layoutParams.height = Math.max(0, (int) (originalHeight * y));
        }
        view.setLayoutParams(layoutParams);
    }

    private static float axisScale(float factor, float scale) {
        // For example, factor 0.5 and scale 0.25 give 1 - 0.5 = 0.5.
        return factor == 0 ? 1 : 1 - scale / factor;
    }
}
