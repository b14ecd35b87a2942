package com.fenvitor.player.library.auto;

import android.os.Bundle;

/**
 * Android Auto settings that go into the media session's extras.
 */
public class CarHelper {

    private static final String SLOT_RESERVATION_QUEUE =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_QUEUE";
    private static final String SLOT_RESERVATION_SKIP_TO_NEXT =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT";
    private static final String SLOT_RESERVATION_SKIP_TO_PREV =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS";

    private CarHelper() {
    }

    /**
     * Asks Android Auto to keep the places of the queue, next and previous buttons, even while
     * those actions are not available, so the other buttons don't move around.
     */
    public static void setSlotReservationFlags(Bundle extras, boolean reservePlayingQueueSlot,
                                               boolean reserveSkipToNextSlot, boolean reserveSkipToPrevSlot) {
        extras.putBoolean(SLOT_RESERVATION_QUEUE, reservePlayingQueueSlot);
        extras.putBoolean(SLOT_RESERVATION_SKIP_TO_NEXT, reserveSkipToNextSlot);
        extras.putBoolean(SLOT_RESERVATION_SKIP_TO_PREV, reserveSkipToPrevSlot);
    }
}
