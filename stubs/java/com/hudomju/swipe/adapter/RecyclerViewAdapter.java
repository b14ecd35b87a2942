package com.hudomju.swipe.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hudomju.swipe.SwipeToDismissTouchListener;

/**
 * Stand-in for swipe-to-dismiss-undo's com.hudomju.swipe.adapter.RecyclerViewAdapter: the
 * ViewAdapter of a RecyclerView. Its scroll listener (a RecyclerView.OnScrollListener) dismisses a
 * pending row when the user starts dragging the list and pauses swiping while the list scrolls.
 */
public class RecyclerViewAdapter implements ViewAdapter {

    private final RecyclerView recyclerView;

    public RecyclerViewAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public Context getContext() {
        return recyclerView.getContext();
    }

    @Override
    public int getWidth() {
        return recyclerView.getWidth();
    }

    @Override
    public int getChildCount() {
        return recyclerView.getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        return recyclerView.getChildAt(index);
    }

    @Override
    public int getChildPosition(View child) {
        return recyclerView.getChildAdapterPosition(child);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        recyclerView.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public Object makeScrollListener(SwipeToDismissTouchListener<?> listener) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    listener.processPendingDismisses();
                }
                listener.setEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }
        };
    }
}
