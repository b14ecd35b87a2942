// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served with the AdManager and
// full-screen API the app calls. It loads no ad: every load answers "no fill" on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;

/**
 * The SDK's entry point. Initializing starts nothing: the stand-in has no adapter to set up.
 */
public final class MobileAds {

    /** The domain of the SDK's own errors. */
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private static final InitializationStatus NO_ADAPTERS = new InitializationStatus() {
        @Override
        public String toString() {
            return "{}";
        }
    };

    private static volatile boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    /** null until initialize is called, then the (empty) adapter status. */
    public static InitializationStatus getInitializationStatus() {
        return initialized ? NO_ADAPTERS : null;
    }

    public static VersionInfo getVersion() {
        // Always 0.0.0 in this stub; the SDK reports its own version.
        return new VersionInfo(0, 0, 0);
    }
}
