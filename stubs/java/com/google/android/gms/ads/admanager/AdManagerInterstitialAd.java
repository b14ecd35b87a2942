// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served with the AdManager and
// full-screen API the app calls. It loads no ad: every load answers "no fill" on the main looper.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.LoadCallbacks;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * An Ad Manager interstitial. The stand-in never has one: load answers onAdFailedToLoad (no fill).
 */
public abstract class AdManagerInterstitialAd extends InterstitialAd {

    public static void load(Context context, String adUnitId, AdManagerAdRequest adRequest,
                            AdManagerInterstitialAdLoadCallback loadCallback) {
        LoadCallbacks.noFill(loadCallback);
    }
}
