// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3:interactivemedia), in the older shape the app
// calls (ImaSdkSettings a class, AdsRequest.setAdDisplayContainer), not served in a usable form. It loads no ad:
// every ads request answers with an AdErrorEvent (no ads) on the main looper.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Makes the loaders, display containers and requests. A loader's requestAds finds no ad: its error
 * listeners get an AdErrorEvent (LOAD, VAST_EMPTY_RESPONSE) on the main looper.
 */
public final class ImaSdkFactory {

    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The context and settings are ignored in this stub; the real IMA SDK builds a loader from
     * them that fetches ads.
     */
    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings) {
        return new NoFillAdsLoader();
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer() {
            private ViewGroup container;

            @Override
            public void setAdContainer(ViewGroup container) {
                this.container = container;
            }

            @Override
            public ViewGroup getAdContainer() {
                return container;
            }
        };
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest() {
            private String adTagUrl;
            private AdDisplayContainer container;

            @Override
            public void setAdTagUrl(String adTagUrl) {
                this.adTagUrl = adTagUrl;
            }

            @Override
            public String getAdTagUrl() {
                return adTagUrl;
            }

            @Override
            public void setAdDisplayContainer(AdDisplayContainer container) {
                this.container = container;
            }

            @Override
            public AdDisplayContainer getAdDisplayContainer() {
                return container;
            }
        };
    }

    private static final class NoFillAdsLoader implements AdsLoader {

        private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
        private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();

        @Override
        public void addAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
            errorListeners.add(adErrorListener);
        }

        @Override
        public void removeAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
            errorListeners.remove(adErrorListener);
        }

        @Override
        public void addAdsLoadedListener(AdsLoadedListener adsLoadedListener) {
            loadedListeners.add(adsLoadedListener);
        }

        @Override
        public void removeAdsLoadedListener(AdsLoadedListener adsLoadedListener) {
            loadedListeners.remove(adsLoadedListener);
        }

        /**
         * Unlike the real loader, which fetches the VAST tag and hands its loaded listeners an
         * AdsManager, this stub never fetches anything and never calls the loaded listeners: each
         * request ends in this error, posted to the main looper.
         */
        @Override
        public void requestAds(AdsRequest adsRequest) {
            AdError error = new AdError(AdError.AdErrorType.LOAD, AdError.VAST_EMPTY_RESPONSE,
                    "No ads for " + adsRequest.getAdTagUrl());
            AdErrorEvent event = () -> error;
            MAIN.post(() -> {
                for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                    listener.onAdError(event);
                }
            });
        }
    }
}
