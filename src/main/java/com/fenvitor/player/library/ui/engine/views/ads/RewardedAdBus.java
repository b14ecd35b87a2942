package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Process-wide singleton bus for rewarded ad offers; SingleScreenActivity shows the rewarded ad dialog.
 */
public class RewardedAdBus extends EventBus<RewardedAdEvent> {

    /**
     * Eager single instance shared by everyone posting or listening for offers.
     */
    private static final RewardedAdBus instance = new RewardedAdBus();

    public static RewardedAdBus getInstance() {
        return instance;
    }
}
