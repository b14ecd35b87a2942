package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps the first visible item of a horizontal list to the start, the given spacing away from the
 * list's edge.
 */
public class StartSnapHelper extends LinearSnapHelper {

    private final int spacing;
    private OrientationHelper helper;

    public StartSnapHelper(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        // Only horizontal scrolling snaps; the vertical distance stays 0.
        if (layoutManager.canScrollHorizontally()) {
            // Example: item left at 40, padding 16, spacing 8: scrolls 16, so the item ends 24
            // from the edge.
            out[0] = targetView.getLeft() - getHelper(layoutManager).getStartAfterPadding() - spacing;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            // Other layout managers get LinearSnapHelper's centre snapping.
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        // at the end of the list nothing snaps, so the last item can be fully shown
        if (first == RecyclerView.NO_POSITION
                || linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            return null;
        }
        View firstView = layoutManager.findViewByPosition(first);
        OrientationHelper orientationHelper = getHelper(layoutManager);
        // the first item snaps if at least half of it is visible, otherwise the next one does
        if (orientationHelper.getDecoratedEnd(firstView) >= orientationHelper.getDecoratedMeasurement(firstView) / 2) {
            return firstView;
        }
        // Null when the next item is not laid out, and then nothing snaps.
        return layoutManager.findViewByPosition(first + 1);
    }

    private OrientationHelper getHelper(RecyclerView.LayoutManager layoutManager) {
        // Rebuilt when another layout manager is passed, so one list's helper is never used for
        // another.
        if (helper == null || helper.getLayoutManager() != layoutManager) {
            helper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return helper;
    }
}
