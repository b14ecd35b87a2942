package com.fenvitor.player.library.ui.engine.views.station;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.sothree.slidinguppanel.ScrollableViewHelper;

/**
 * Lets the sliding panel see the scroll position of a NestedScrollView, so the panel is dragged
 * only when the scroll view is at its edge.
 */
public class NestedScrollableViewHelper extends ScrollableViewHelper {

    @Override
    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
        if (scrollableView instanceof NestedScrollView) {
            NestedScrollView scrollView = (NestedScrollView) scrollableView;
            if (isSlidingUp) {
                // Distance scrolled from the top; 0 lets the panel take the drag.
                return scrollView.getScrollY();
            }
            View child = scrollView.getChildAt(0);
            // Distance left to the bottom. Example: child bottom 2000, height 800, scrollY 1200
            // gives 0. The scroll view must have a child.
            return child.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
        }
        return super.getScrollableViewScrollPosition(scrollableView, isSlidingUp);
    }
}
