package com.fenvitor.player.library.ui.engine.views.photos;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same spacing, a dimension resource, on every side of each item of a grid.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int offset;

    public ItemOffsetDecoration(Context context, @DimenRes int offsetId) {
        offset = context.getResources().getDimensionPixelSize(offsetId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every side gets the full offset, so two neighbouring items end up twice the offset apart
        // while the outer edges get it once.
        outRect.set(offset, offset, offset, offset);
    }
}
