/*
 * getItemOffsets reserves room below every item except the last, and onDraw paints the divider in
 * that room across the width between the list's horizontal paddings. Both use height() and the
 * same rule on adapter positions, so the drawn band fills the reserved gap. If the drawable
 * resource resolves to null, nothing is reserved or drawn.
 */
package com.fenvitor.player.library.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable, at its intrinsic height, between the items of a vertical list (not
 * after the last).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerItemDecoration(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Positions are compared with the state's item count: with 5 items, positions 0 to 3 get
        // the gap and 4 does not. A view being removed reports NO_POSITION and gets no gap.
        if (divider != null && position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.bottom = height();
        }
    }

    /**
     * At least one pixel (a colour has no height of its own).
     */
    private int height() {
        return Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) return;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Uses the same skip rule as getItemOffsets; only attached children are visited, so
            // dividers are drawn only for items on screen.
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin, which is where the gap from
            // getItemOffsets begins.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + height());
            divider.draw(canvas);
        }
    }
}
