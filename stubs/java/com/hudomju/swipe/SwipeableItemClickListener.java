package com.hudomju.swipe;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for swipe-to-dismiss-undo's com.hudomju.swipe.SwipeableItemClickListener: reports
 * single taps on RecyclerView rows, swipes aside. The view handed over is the innermost visible
 * view under the tap that has a tag or is clickable; failing that the innermost one with an id
 * (e.g. the delete / undo views of a pending row); failing that the row itself.
 */
public class SwipeableItemClickListener implements RecyclerView.OnItemTouchListener {

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public SwipeableItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        if (gestureDetector.onTouchEvent(e)) {
            View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
            int position = row == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(row);
            if (position != RecyclerView.NO_POSITION) {
                float x = e.getX() - row.getX();
                float y = e.getY() - row.getY();
                View view = find(row, x, y, true);
                if (view == null) {
                    view = find(row, x, y, false);
                }
                listener.onItemClick(view == null ? row : view, position);
            }
        }
        return false;
    }

    /** the innermost view under (x, y) (in view's coordinates) that is tagged/clickable, or has an id */
    private static View find(View view, float x, float y, boolean taggedOrClickable) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && x >= child.getX() && x < child.getX() + child.getWidth()
                        && y >= child.getY() && y < child.getY() + child.getHeight()) {
                    View found = find(child, x - child.getX(), y - child.getY(), taggedOrClickable);
                    if (found != null) {
                        return found;
                    }
                    break;
                }
            }
        }
        boolean match = taggedOrClickable ? view.getTag() != null || view.isClickable() : view.getId() != View.NO_ID;
        return match ? view : null;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
