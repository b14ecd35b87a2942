/*
 * Carries a rewarded ad ready to be offered, together with the restricted stream that watching it
 * unlocks, through RewardedAdBus to the screen that shows the offer.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.managers.ads.AdvertisingView;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * A rewarded ad ready to be offered, with the restricted stream it unlocks.
 */
public class RewardedAdEvent {
    /**
     * Both fields are fixed at construction, so one event always pairs the same ad with the same
     * stream.
     */
    private final AdvertisingView advertisingRewardedView;
    private final Stream restrictedStream;

    public RewardedAdEvent(AdvertisingView advertisingRewardedView, Stream restrictedStream) {
        this.advertisingRewardedView = advertisingRewardedView;
        this.restrictedStream = restrictedStream;
    }

    public AdvertisingView getAdvertisingRewardedView() {
        return advertisingRewardedView;
    }

    public Stream getRestrictedStream() {
        return restrictedStream;
    }
}
