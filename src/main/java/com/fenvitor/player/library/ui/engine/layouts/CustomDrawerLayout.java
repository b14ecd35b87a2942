package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvitor.playerlibrary.model.Application;

/**
 * Drawer of the station selector. The directory selector fills the screen, so while it is open its
 * own views (search field, lists) get every touch and only its back button closes it.
 */
public class CustomDrawerLayout extends DrawerLayout {

    private Application.StationSelectorEnum selectorEnum;

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSelectorEnum(Application.StationSelectorEnum selectorEnum) {
        this.selectorEnum = selectorEnum;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets the selector's own views get every touch, and disables the drawer's
        // swipe to close while the directory selector is open.
        if (selectorEnum == Application.StationSelectorEnum.DIRECTORY && isDrawerOpen(GravityCompat.START)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
