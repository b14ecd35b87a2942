/*
 * Draws a row of vertical bars rising from the bottom edge, resized at random on each frame to
 * look like a level meter. start posts a Handler loop that invalidates the view every FRAME_DELAY
 * ms while running is true. onDraw picks new random heights and limits big jumps, or draws short
 * flat bars once stopped. The loop is cancelled on detach and restarted on attach if it was
 * running.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.fenvitor.player.library.R;

import java.util.Random;

/**
 * Simple view with few lines that move up and down. Can also be made static.
 */
public class PlayAnimationView extends View {

    private int LINES_COUNT = 3;
    private float lineWidth;
    private float lineGap;
    private int FRAME_DELAY = 60; // ms
    private Paint linePaint = new Paint();
    private Handler handler = new Handler();
    private boolean running;
    private Random rand = new Random();
    private float[] lineHeights = new float[LINES_COUNT];

    public PlayAnimationView(Context context) {
        super(context);
        init();
    }

    public PlayAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // split the width evenly between the lines
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Integer division happens before the 0.1 factor: a width of 90 gives a gap of 3.0 and,
        // below, bars of (90 − 6) / 3 = 28 px.
        lineGap = width / LINES_COUNT * 0.1f;

        lineWidth = (width - lineGap * (LINES_COUNT -1)) / LINES_COUNT;
        // Bars are drawn as lines, so the stroke width equals the bar width.
        linePaint.setStrokeWidth(lineWidth);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init() {
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.an_social_preview_text_color));
    }

    public void start() {
        if (!running) {
            running = true;
            // The runnable reposts itself; stop only clears the flag, so the loop ends after its
            // next frame.
            handler.postDelayed(new Runnable() {
                public void run() {
                    invalidate();
                    if (running) {
                        handler.postDelayed(this, FRAME_DELAY);
                    }
                }
            }, FRAME_DELAY);
        }
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            // Detaching removed the posted frames but left running true, so the flag is reset
            // first; otherwise start would return without posting.
            handler.removeCallbacksAndMessages(null);
            running = false;
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < LINES_COUNT; i++) {
            float newHeight = rand.nextFloat() * getHeight();
            float oldHeight = lineHeights[i];
            float delta = getHeight() * 0.34f;

            // detect large changes and clamp them to 25% of the height
            if (Math.abs(newHeight - oldHeight) > delta) {
                // Jumps of more than 34% of the height become a 25% step: with height 100, old 10
                // and new 80, the bar moves to 35.
                if (newHeight > oldHeight) {
                    newHeight = oldHeight + 0.25f * getHeight();
                } else {
                    newHeight = oldHeight - 0.25f * getHeight();
                }
            }
            lineHeights[i] = newHeight;

            // Once stopped, each bar is drawn at 5% of the height, though the stored heights still
            // change.
            float pcView = running ? newHeight : 0.05f * getHeight();
            // Bar centre: for a width of 90, x is 14, 45 and 76.
            float x =  (i * lineWidth) + (lineWidth / 2) + (lineGap * i);

            canvas.drawLine(x, getHeight(), x, getHeight() - pcView, linePaint);
        }
    }

    public void setColor(int color) {
        this.linePaint.setColor(color);
    }
}
