/*
 * Loads and shows an Ad Manager interstitial, keeping the loaded ad in interstitialAd and a flag
 * that blocks overlapping load requests. load() issues a request only when no ad is held and none
 * is in flight. The load callback then either stores the ad or clears both fields, so a later
 * load() can retry. show() attaches the full-screen callback and displays the held ad in the
 * activity, and dismissal or a show failure clears the ad, which makes isLoaded() false again.
 * Each SDK event is logged and passed to the listener when one is set, and the shown ad's hash is
 * reported to AdsManager when it opens.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

class DFPInterstitialView extends AdvertisingView {

    /**
     * Non-null only between a successful load and the ad being dismissed or failing to show;
     * isLoaded and show both depend on it.
     */
    private AdManagerInterstitialAd interstitialAd;

    // don't trigger loads on already loading ad
    private boolean isLoading = false;

    DFPInterstitialView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context appContext, AppCompatActivity activityContext) {
        super(adConfig, stationAdConfig, appContext, activityContext);
    }

    @Override
    public String adHashCode() {
        // Empty string when no ad is held, otherwise the held ad's hash code.
        return interstitialAd != null ? String.valueOf(interstitialAd.hashCode()) : "";
    }

    @Override
    public void setupAd() {
        // Nothing beyond logging happens here, because all request setup takes place in load().
        Log.d(TAG, "setupDpfInterstitialView:" + adConfig.getAdUnit());
        // nothing to do
    }

    @Override
    public boolean isLoaded() {
        Log.d(TAG, "DFPInterstitialView: isLoaded: " +
                (interstitialAd != null));

        return interstitialAd != null;
    }

    @Override
    public void load() {
        Log.d(TAG, "DFPInterstitialView: load:" + (interstitialAd != null) + ", " + (isLoading == false));
        // if ad is already loaded / loading don't issue a new request
        if (interstitialAd == null && !isLoading) {
            // Set before the request so that a second load() during the request is ignored; both
            // load callbacks reset it.
            isLoading = true;

            // The request carries the config's keywords and the station's custom targeting from
            // getDFPBuilder.
            AdManagerInterstitialAd.load(appContext, adConfig.getAdUnit(), getDFPBuilder(adConfig).build(), interstitialAdLoadCallback);
        }
    }

    @Override
    public void show() {
        Log.d(TAG, "DFPInterstitialView: load:" + (interstitialAd != null));

        if (interstitialAd != null) {
            // Attached just before showing so that dismissal, show failure, click, impression and
            // open events reach this class.
            interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
            interstitialAd.show(activityContext);
        }
    }

    private final AdManagerInterstitialAdLoadCallback interstitialAdLoadCallback = new AdManagerInterstitialAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.d(TAG, "Adbmob onAdFailedToLoad " + loadAdError + "->" + adConfig.getId());

            if (listener != null) {
                // Only the numeric error code is passed on, as a string.
                listener.onAdFailedToLoad(String.valueOf(loadAdError.getCode()));
            }

            // Clearing both fields returns to the idle state, so the next load() sends a fresh
            // request.
            isLoading = false;
            interstitialAd = null;
        }

        @Override
        public void onAdLoaded(@androidx.annotation.NonNull AdManagerInterstitialAd ad) {
            Log.d(TAG, "Admob On ad loaded->" + adConfig.getId());

            interstitialAd = ad;
            isLoading = false;

            if (listener != null) {
                listener.onAdLoaded();
            }
        }
    };

    private final FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {

        @Override
        public void onAdClicked() {

            Log.d(TAG, "Admob On ad clicked->" + adConfig.getId());

            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {

            Log.d(TAG, "Admob On ad closed->" + adConfig.getId());

            if (listener != null) {
                listener.onAdClosed();
            }
            // The dismissed ad is dropped so that isLoaded() turns false and the next load()
            // fetches a new one.
            interstitialAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError loadAdError) {
            Log.d(TAG, "Adbmob onAdFailedToLoad " + loadAdError + "->" + adConfig.getId());

            // Show failures go through the same onAdFailedToLoad listener method as load failures,
            // carrying the error code.
            if (listener != null) {
                listener.onAdFailedToLoad(String.valueOf(loadAdError.getCode()));
            }

            isLoading = false;
            interstitialAd = null;
        }

        @Override
        public void onAdImpression() {

            Log.d(TAG, "Admob On ad impression->" + adConfig.getId());

            if (listener != null) {
                listener.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {

            Log.d(TAG, "Admob On ad opened->" + adConfig.getId());

            // Reports the shown ad to AdsManager using the same hash that adHashCode returns while
            // the ad is held.
            AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(),
                    adConfig.getId(), false, String.valueOf(interstitialAd.hashCode()));

            if (listener != null) {
                listener.onAdOpened();
            }
        }
    };

    @Override
    public boolean isInterstitial() {
        return false;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        return false;
    }
}
