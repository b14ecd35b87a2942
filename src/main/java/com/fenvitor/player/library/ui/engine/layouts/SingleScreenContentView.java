package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holder of the station's content. With a top menu (position 1 closed, 0 open; -1 means there is
 * no top menu) a pull down on content scrolled to the top opens the menu, and a touch on the
 * content while the menu is open closes it. The host activity is the TopMenuHolder.
 */
public class SingleScreenContentView extends FrameLayout {

    private float position = -1;
    private final int touchSlop;
    private float downY;

    public SingleScreenContentView(Context context) {
        this(context, null);
    }

    public SingleScreenContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPosition(float position) {
        this.position = position;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no top menu, or a host that isn't a TopMenuHolder, children get touches as usual.
        if (position < 0 || !(getContext() instanceof TopMenuHolder)) {
            return super.onInterceptTouchEvent(ev);
        }
        TopMenuHolder holder = (TopMenuHolder) getContext();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // the open menu is closed by any touch on the content
                if (position == 0) {
                    holder.closeTopMenu();
                    // Returning true keeps this touch from the children.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Opens only when the menu is closed, the finger has moved down more than the
                // touch slop and the content is at its top; positions between 0 and 1 match
                // neither branch.
                if (position >= 1 && ev.getY() - downY > touchSlop && holder.isTopScrollable()) {
                    holder.openTopMenu();
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
