package com.fenvitor.player.library.ui.engine.views.utils;

/**
 * Something that tells whether its content is scrolled to the top, so a pull down may act on
 * what is above it.
 */
public interface TopScrollable {

    /**
     * True when the content is at its top, so a pull down may go to what is above.
     */
    boolean isTopScrollable();
}
