package com.fenvitor.player.library.managers.ads;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Process-wide bus asking the MGID banners on screen to reload (posted on screen navigation).
 */
public class MGIDRefreshBus extends EventBus<Boolean> {

    /**
     * Built eagerly, so MGIDManager can subscribe before anything posts.
     */
    private static final MGIDRefreshBus instance = new MGIDRefreshBus();

    public static MGIDRefreshBus getInstance() {
        return instance;
    }
}
