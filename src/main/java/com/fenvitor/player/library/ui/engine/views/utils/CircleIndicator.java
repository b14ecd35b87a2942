/*
 * Draws a dot per page of the attached ViewPager, with the count taken from its adapter and the
 * highlighted dot from its current item. Sizes are fixed dp values turned into pixels once in the
 * constructor. With no pager or adapter the count is zero, so it measures zero wide and draws
 * nothing. A page change or a colour change only triggers a redraw, while attaching a pager also
 * asks for a new layout, since the width depends on the count.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots, one per page of a ViewPager: the current page's dot is drawn in full colour, the
 * others faded.
 */
public class CircleIndicator extends View {

    private static final int DOT_DIAMETER_DP = 8;
    private static final int DOT_GAP_DP = 6;
    private static final int FADED_ALPHA = 90;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int diameter;
    private final int gap;
    private int color = Color.WHITE;
    private ViewPager viewPager;

    public CircleIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // The pixel sizes are truncated to whole pixels. At density 2 this gives 16 for the
        // diameter and 12 for the gap.
        diameter = (int) (DOT_DIAMETER_DP * density);
        gap = (int) (DOT_GAP_DP * density);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Each call adds a listener to the given pager so a newly selected page is redrawn.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        // The page count sets the measured width, so a new layout is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    private int getCount() {
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // A gap before each dot and one after the last. With 3 dots, a 16 px diameter and a 12 px
        // gap the width is 48 + 48 = 96 px and the height is 16 + 24 = 40 px.
        int width = count > 0 ? count * diameter + (count + 1) * gap : 0;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(diameter + 2 * gap, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        int current = viewPager != null ? viewPager.getCurrentItem() : 0;
        float radius = diameter / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // setColor also resets the alpha to the colour's own, so a dot that follows a faded
            // one is drawn at full strength again.
            paint.setColor(color);
            if (i != current) {
                paint.setAlpha(FADED_ALPHA);
            }
            // Example with a 12 px gap and a 16 px diameter: centres at 20, 48 and 76, one
            // diameter plus one gap apart.
            float cx = gap + radius + i * (diameter + gap);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
