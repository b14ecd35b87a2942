// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3:interactivemedia), in the older shape the app
// calls (ImaSdkSettings a class, AdsRequest.setAdDisplayContainer), not served in a usable form. It loads no ad:
// every ads request answers with an AdErrorEvent (no ads) on the main looper.
package com.google.ads.interactivemedia.v3.api;

/**
 * Loads ads for requests, telling its listeners of the AdsManager or the error.
 */
public interface AdsLoader {

    /**
     * Hears ads being loaded.
     */
    interface AdsLoadedListener {

        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    void addAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener);

    void removeAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener);

    void addAdsLoadedListener(AdsLoadedListener adsLoadedListener);

    void removeAdsLoadedListener(AdsLoadedListener adsLoadedListener);

    void requestAds(AdsRequest adsRequest);
}
