/*
 * Wraps a Facebook Audience Network rewarded video as an AdvertisingView, with the same setup,
 * load and show order as the interstitial wrapper. setupAd creates the RewardedVideoAd on the
 * application context. It attaches an extended listener that passes SDK callbacks to the inherited
 * listener when one is set. When a video completes, an ad view is recorded in AnalyticsManager
 * before the reward is signalled. Before setupAd has run, load and show do nothing and isLoaded is
 * false.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;

class FacebookRewardedView extends AdvertisingView {
    private RewardedVideoAd rewardedVideoAd;

    FacebookRewardedView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context context, AppCompatActivity activityContext) {
        super(adConfig, stationAdConfig, context, activityContext);
    }

    @Override
    public String adHashCode() {
        if (rewardedVideoAd != null) {
            return String.valueOf(rewardedVideoAd.hashCode());
        }
        return "";
    }

    @Override
    public void setupAd() {
        Log.d(TAG, "setupFacebookRewardedAd: " + adConfig.getAdUnit());

        // Uses the application context rather than the activity, unlike the interstitial; the
        // config's ad unit is the placement id.
        rewardedVideoAd = new RewardedVideoAd(appContext, adConfig.getAdUnit());


        rewardedVideoAd.setAdListener(new RewardedVideoAdExtendedListener() {
            @Override
            public void onRewardedVideoCompleted() {
                Log.d(TAG, "facebook reward completed: " + adConfig.getId());

                // The view is tracked against whichever station ApplicationManager last recorded,
                // and before onAdRewarded, so analytics records the completion even when no
                // listener is set.
                AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());

                if (listener != null)
                    listener.onAdRewarded();

                return;
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (listener != null)
                    listener.onAdImpression();

                return;
            }

            @Override
            public void onRewardedVideoClosed() {
                Log.d(TAG, "facebook reward closed " + adConfig.getId());

                if (listener != null)
                    listener.onAdClosed();

                return;
            }

            // Load errors reach the listener as onAdFailedToLoad with the SDK message text only.
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "facebook reward error " + adError.getErrorCode() + ":" + adError.getErrorMessage());

                if (listener != null)
                    listener.onAdFailedToLoad(adError.getErrorMessage());

                return;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "facebook reward loaded");

                if (listener != null)
                    listener.onAdLoaded();

                return;
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null)
                    listener.onAdClicked();

                return;
            }

            @Override
            public void onRewardedVideoActivityDestroyed() {
            }
        });
    }

    @Override
    public boolean isLoaded() {
        if (rewardedVideoAd != null) {
            return rewardedVideoAd.isAdLoaded();
        }
        return false;
    }

    @Override
    public void load() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.loadAd();
        }
    }

    @Override
    public void show() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public boolean isInterstitial() {
        return false;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        // A rewarded video counts as prompt-triggered and not as an interstitial, the reverse of
        // the Facebook interstitial view.
        return true;
    }
}
