/*
 * Wraps an AdMob interstitial as an AdvertisingView with a load-then-show cycle. load() requests
 * an ad only when none is held and none is pending, and the load callback stores it. show()
 * displays the ad with a full-screen callback that clears it again on dismissal or on a failure to
 * show, so the next load() fetches a fresh one. Events are passed to the optional listener
 * inherited from the base class.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class AdmobInterstitialView extends AdvertisingView {

    private InterstitialAd interstitialAd;
    /**
     * Guards against parallel requests; both load callbacks and a failure to show reset it.
     */
    private boolean isLoading = false;

    AdmobInterstitialView(AdvertisingConfig bc, StationAdConfig scc, Context appContext, AppCompatActivity activityContext){
        super(bc, scc, appContext, activityContext);
    }

    @Override
    public String adHashCode() {
        // Empty string when no ad is held.
        return interstitialAd != null ? String.valueOf(interstitialAd.hashCode()) : "";
    }

    @Override
    public void setupAd() {
        Log.d(TAG, "setupAdmobInterstitialAd:" + adConfig.getAdUnit());

    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null;
    }

    @Override
    public void load() {
        // Two calls before a callback arrives send a single request, and a call while an ad is
        // held does nothing.
        if (interstitialAd == null && !isLoading) {
            isLoading = true;
            InterstitialAd.load(appContext, adConfig.getAdUnit(), getAdmobBuilder(adConfig).build(), interstitialAdLoadCallback);
        }
    }

    @Override
    public void show() {
        // show() is a no-op until an ad has loaded.
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
            interstitialAd.show(activityContext);
        }
    }


    private final InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            Log.d(TAG, "Admob On ad loaded->" + adConfig.getId());
            interstitialAd = ad;
            isLoading = false;
            if(listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError e) {
            Log.d(TAG, "Adbmob onAdFailedToLoad "+e+"->" + adConfig.getId());

            if(listener != null) {
                // Only the numeric error code is passed on.
                listener.onAdFailedToLoad(String.valueOf(e.getCode()));
            }

            isLoading = false;
            interstitialAd = null;
        }
    };


    private final FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            Log.d(TAG, "Admob On ad closed->" + adConfig.getId());
            if(listener != null) {
                listener.onAdClosed();
            }
            // Clearing makes isLoaded() false so that load() can fetch a new ad.
            interstitialAd = null;
        }

        @Override
        public void onAdShowedFullScreenContent() {
            Log.d(TAG, "Admob On ad opened->" + adConfig.getId());
            // Reads the hash code of the held ad to tag this showing with AdsManager.
            AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(),adConfig.getId(), false, String.valueOf(interstitialAd.hashCode()));
            if(listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            Log.d(TAG, "Adbmob onAdFailedToLoad "+adError+"->" + adConfig.getId());

            if(listener != null) {
                // A failure to show is reported through the load-failure method with the error
                // code. The ad is then dropped so that a new one can be loaded.
                listener.onAdFailedToLoad(String.valueOf(adError.getCode()));
            }

            isLoading = false;
            interstitialAd = null;
        }

        @Override
        public void onAdImpression() {
            Log.d(TAG, "Admob On ad impression->" + adConfig.getId());
            if(listener != null) {
                listener.onAdImpression();
            }
        }


        @Override
        public void onAdClicked() {
            Log.d(TAG, "Admob On ad clicked->" + adConfig.getId());
            if(listener != null) {
                listener.onAdClicked();
            }
        }
    };

    @Override
    public boolean isInterstitial() {
        return true;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        // Interstitials are marked as not prompt-triggered; the rewarded view returns true.
        return false;
    }
}
