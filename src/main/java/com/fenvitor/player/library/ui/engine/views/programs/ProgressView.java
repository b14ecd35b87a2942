/*
 * Draws a progress bar by filling a rectangle from the left edge, proportional to a percentage,
 * using a paint color from a resource that setDownloadProgressColor can override.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenvitor.player.library.R;

public class ProgressView extends View {

    private Paint paint;
    /**
     * Meant as a percentage from 0 to 100; values outside that range are not clamped.
     */
    private int progress = 0;

    public ProgressView(Context context) {
        super(context);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setColor(context.getResources().getColor( R.color.an_programs_download_progress ));
    }

    public void setDownloadProgressColor(int downloadProgressColor) {
        paint.setColor(downloadProgressColor);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer math: a width of 300 with progress 45 fills 300*45/100 = 135 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100, getHeight(), paint);

    }

    public void setProgress(int progress) {
        // Redraws only when the value actually changes.
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }

    }
}
