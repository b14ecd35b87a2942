/*
 * Gates both touch handling and touch interception on one flag. While the flag is off, the view
 * neither scrolls by touch nor takes gestures away from its children.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView whose scrolling by touch can be turned off, e.g. while the player panel is
 * collapsed.
 */
public class LockableNestedScrollView extends NestedScrollView {

    private boolean scrollingEnabled = true;

    public LockableNestedScrollView(Context context) {
        super(context);
    }

    public LockableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scrolling off, the event never reaches the parent class and is reported as not
        // handled.
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves touches with the child views. Scrolling from code is not
        // affected, since only touch paths are gated.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }
}
