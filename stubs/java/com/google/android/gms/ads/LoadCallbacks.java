// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served with the AdManager and
// full-screen API the app calls. It loads no ad: every load answers "no fill" on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in helper (not in the real SDK): answers a full-screen ad load with "no fill" on the main
 * looper.
 */
public final class LoadCallbacks {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LoadCallbacks() {
    }

    public static void noFill(AdLoadCallback<?> callback) {
        MAIN.post(() -> callback.onAdFailedToLoad(LoadAdError.noFill()));
    }
}
