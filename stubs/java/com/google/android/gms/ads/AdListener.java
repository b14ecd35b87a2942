// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served with the AdManager and
// full-screen API the app calls. It loads no ad: every load answers "no fill" on the main looper.
package com.google.android.gms.ads;

/**
 * Hears a banner's events; every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
