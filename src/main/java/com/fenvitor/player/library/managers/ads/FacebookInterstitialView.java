/*
 * Wraps a Facebook Audience Network interstitial as an AdvertisingView, so it can be driven
 * through the same setup, load and show cycle as other ad views. setupAd must run first. It builds
 * the InterstitialAd on the activity and attaches a listener that logs each SDK callback and
 * passes it to the inherited listener, if one is set. Until setupAd has run, load and show do
 * nothing, isLoaded reports false and adHashCode returns an empty string.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

class FacebookInterstitialView extends AdvertisingView {
    /**
     * Null until setupAd runs. Each further setupAd call replaces it with a fresh ad object, and
     * the value from adHashCode changes with it.
     */
    private InterstitialAd interstitialAd;


    FacebookInterstitialView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context context, AppCompatActivity activityContext) {
        super(adConfig, stationAdConfig, context, activityContext);
    }

    @Override
    public String adHashCode() {
        // The hash of the current SDK ad object lets callers tell one ad instance from another.
        if (interstitialAd != null) {
            return String.valueOf(interstitialAd.hashCode());
        }
        return "";
    }

    @Override
    public void setupAd() {
        Log.d(TAG, "setup facebook interstitialAd");
        // Built on the activity context, with the config's ad unit as the placement id.
        interstitialAd = new InterstitialAd(activityContext, adConfig.getAdUnit());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.d(TAG, "facebook interstitialAd displayed id: " + adConfig.getId() + " adUnitId:" + adConfig.getAdUnit());

                // The listener may be unset, so every callback checks for null before passing the
                // event on.
                if (listener != null)
                    listener.onAdOpened();

                return;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.d(TAG, "facebook interstitialAd dismissed id: " + adConfig.getId() + " adUnitId:" + adConfig.getAdUnit());

                if (listener != null)
                    listener.onAdClosed();

                return;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "facebook interstitialAd failed to setupLoad " + adConfig.getClass().getSimpleName() + " : " +
                        adConfig.getAdUnit() + "code" + adError.getErrorCode() + " " + adError.getErrorMessage());

                if (listener != null)
                    listener.onAdFailedToLoad(adError.getErrorMessage());

                return;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "facebook interstitialAd loaded id:" + adConfig.getId() + " adUnitId:" + adConfig.getAdUnit());

                if (listener != null)
                    listener.onAdLoaded();

                return;
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "facebook interstitialAd clicked id:" + adConfig.getId() + " adUnitId:" + adConfig.getAdUnit());


                if (listener != null)
                    listener.onAdClicked();

                return;
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "facebook interstitialAd logging impression id:" + adConfig.getId() + " adUnitId:" + adConfig.getAdUnit());

                if (listener != null)
                    listener.onAdImpression();

                return;
            }
        });
    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd != null) {
            // Defers to the SDK, so this becomes true only after onAdLoaded has fired for this ad
            // object.
            return interstitialAd.isAdLoaded();
        }
        return false;
    }

    @Override
    public void load() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    @Override
    public void show() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    @Override
    public boolean isInterstitial() {
        // Reported as an interstitial that is not prompt-triggered; the Facebook rewarded view
        // returns the opposite pair.
        return true;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        return false;
    }
}
