package com.fenvitor.player.library.ui.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the items of a horizontal list: delimiterSize between two items, spacing before the
 * first and after the last (pixels).
 */
public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int delimiterSize;
    private final int spacing;

    public HorizontalSpaceItemDecoration(int delimiterSize, int spacing) {
        this.delimiterSize = delimiterSize;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position (-1) counts as neither end, so it gets only
        // delimiterSize on its right.
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // Example: 3 items, delimiter 8, spacing 16: left 16 on the first only; right 8, 8 and 16.
        outRect.left = position == 0 ? spacing : 0;
        outRect.right = position == count - 1 ? spacing : delimiterSize;
    }
}
