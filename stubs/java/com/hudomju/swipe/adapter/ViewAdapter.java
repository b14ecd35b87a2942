package com.hudomju.swipe.adapter;

import android.content.Context;
import android.view.View;

import com.hudomju.swipe.SwipeToDismissTouchListener;

/**
 * Stand-in for swipe-to-dismiss-undo's com.hudomju.swipe.adapter.ViewAdapter: what
 * SwipeToDismissTouchListener needs from the list view it works on.
 */
public interface ViewAdapter {

    Context getContext();

    int getWidth();

    int getChildCount();

    View getChildAt(int index);

    /** the adapter position of a row view, or a negative number */
    int getChildPosition(View child);

    void requestDisallowInterceptTouchEvent(boolean disallow);

    /** the list's own scroll listener that pauses swiping and settles pending dismisses */
    Object makeScrollListener(SwipeToDismissTouchListener<?> listener);
}
