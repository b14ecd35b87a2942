// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3:interactivemedia), in the older shape the app
// calls (ImaSdkSettings a class, AdsRequest.setAdDisplayContainer), not served in a usable form. It loads no ad:
// every ads request answers with an AdErrorEvent (no ads) on the main looper.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

/**
 * The view group ads are shown in.
 */
public interface AdDisplayContainer {

    void setAdContainer(ViewGroup container);

    ViewGroup getAdContainer();
}
