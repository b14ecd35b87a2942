// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3:interactivemedia), in the older shape the app
// calls (ImaSdkSettings a class, AdsRequest.setAdDisplayContainer), not served in a usable form. It loads no ad:
// every ads request answers with an AdErrorEvent (no ads) on the main looper.
package com.google.ads.interactivemedia.v3.api;

/**
 * A request for the ads of a VAST tag, to be shown in a display container.
 */
public interface AdsRequest {

    void setAdTagUrl(String adTagUrl);

    String getAdTagUrl();

    void setAdDisplayContainer(AdDisplayContainer container);

    AdDisplayContainer getAdDisplayContainer();
}
