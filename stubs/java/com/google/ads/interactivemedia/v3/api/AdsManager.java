// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3:interactivemedia), in the older shape the app
// calls (ImaSdkSettings a class, AdsRequest.setAdDisplayContainer), not served in a usable form. It loads no ad:
// every ads request answers with an AdErrorEvent (no ads) on the main looper.
package com.google.ads.interactivemedia.v3.api;

/**
 * Plays the ads a request loaded. The stand-in loads none, so it never hands out an AdsManager.
 */
public interface AdsManager {

    void addAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener);

    void addAdEventListener(AdEvent.AdEventListener adEventListener);

    void init();

    void start();

    void pause();

    void resume();

    void destroy();
}
