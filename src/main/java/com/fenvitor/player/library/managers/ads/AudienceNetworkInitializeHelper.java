/*
 * Starts the Audience Network SDK for Facebook ads. It does nothing for a null context. The
 * listener only logs the message of the init result.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Starts the Facebook Audience Network SDK once, before the first Facebook ad is built.
 */
class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {

    private static final String TAG = AudienceNetworkInitializeHelper.class.getSimpleName();

    static void initialize(Context context) {
        // Because of the isInitialized check, calling this before every Facebook ad starts the SDK
        // only the first time.
        if (context != null && !AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.buildInitSettings(context)
                    .withInitListener(new AudienceNetworkInitializeHelper())
                    .initialize();
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        Log.d(TAG, "Audience Network initialized: " + result.getMessage());
    }
}
