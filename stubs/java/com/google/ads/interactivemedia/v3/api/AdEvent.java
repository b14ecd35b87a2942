// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3:interactivemedia), in the older shape the app
// calls (ImaSdkSettings a class, AdsRequest.setAdDisplayContainer), not served in a usable form. It loads no ad:
// every ads request answers with an AdErrorEvent (no ads) on the main looper.
package com.google.ads.interactivemedia.v3.api;

/**
 * An event of an ad being played.
 */
public interface AdEvent {

    /**
     * The kinds of ad events the app handles.
     */
    enum AdEventType { LOADED, CLICKED, SKIPPED, COMPLETED, CONTENT_RESUME_REQUESTED }

    /**
     * Hears ad events.
     */
    interface AdEventListener {

        void onAdEvent(AdEvent adEvent);
    }

    AdEventType getType();

    Ad getAd();
}
