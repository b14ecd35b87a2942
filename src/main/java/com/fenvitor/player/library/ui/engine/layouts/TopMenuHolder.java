package com.fenvitor.player.library.ui.engine.layouts;

import com.fenvitor.player.library.ui.engine.views.utils.TopScrollable;

/**
 * Host (activity) of a menu above the content, opened by pulling the content down while it is
 * scrolled to the top.
 */
public interface TopMenuHolder extends TopScrollable {

    /**
     * Called from the content view once a downward pull passes the touch slop.
     */
    void openTopMenu();

    void closeTopMenu();
}
