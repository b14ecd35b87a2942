package com.fenvitor.player.library.ui.engine.views.social;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.playerlibrary.model.SocialItem;

/**
 * Process-wide bus for clicks on the social list's items; the SocialList screen runs their action.
 */
public class SocialItemListBus extends EventBus<SocialItem> {

    /**
     * Single shared instance; anything that posts or subscribes reaches the same bus only through
     * getInstance.
     */
    private static final SocialItemListBus instance = new SocialItemListBus();

    public static SocialItemListBus getInstance() {
        return instance;
    }
}
