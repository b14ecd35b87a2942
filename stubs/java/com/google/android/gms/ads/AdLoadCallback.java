// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served with the AdManager and
// full-screen API the app calls. It loads no ad: every load answers "no fill" on the main looper.
package com.google.android.gms.ads;

/**
 * Hears the result of loading a full-screen ad.
 */
public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
