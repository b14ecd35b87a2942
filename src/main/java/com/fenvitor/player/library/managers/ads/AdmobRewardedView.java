/*
 * Wraps an AdMob rewarded ad with the same load-then-show cycle. load() requests an ad only when
 * none is held and none is pending, and the load callback stores it. show() attaches the
 * full-screen callback and a reward listener. Earning the reward calls onAdRewarded. Dismissal
 * tags the showing with AdsManager, clears the ad and calls onAdClosed. The ad is marked
 * prompt-triggered and not interstitial.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class AdmobRewardedView extends AdvertisingView {

    private RewardedAd mRewardedAd;
    /**
     * Set while a request is pending so that load() sends only one at a time; every load outcome
     * and every end of a showing resets it.
     */
    private boolean isLoading = false;

    AdmobRewardedView(AdvertisingConfig bc, StationAdConfig scc, Context appContext, AppCompatActivity activityContext){
        super(bc, scc, appContext, activityContext);
    }

    @Override
    public void setupAd() {
        Log.d(TAG,"setupAdmobRewardedAd:" + adConfig.getAdUnit());
    }

    @Override
    public boolean isLoaded() {
        return mRewardedAd != null;
    }

    @Override
    public void load() {
        if (mRewardedAd == null && !isLoading) {
            isLoading = true;
            RewardedAd.load(appContext,adConfig.getAdUnit(),  getAdmobBuilder(adConfig).build(), rewardedAdLoadCallback);
        }
    }



    @Override
    public void show() {
        if (mRewardedAd != null) {
            // fullScreenContentCallback is attached to mRewardedAd, so the open, close and
            // show-failure handlers below are invoked by this call.
            mRewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
            // The reward notice comes through this listener, separate from the close notice in the
            // full-screen callback, so a listener may get both calls.
            mRewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Log.d(TAG , "rewarded success->"+adConfig.getId());
                    if(listener != null) {
                        listener.onAdRewarded();
                    }
                }
            });
        }
    }


    private final FullScreenContentCallback fullScreenContentCallback =
            new FullScreenContentCallback() {

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(TAG , "rewarded opened->"+adConfig.getId());
                    if(listener != null) {
                        listener.onAdOpened();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // Called when ad fails to show.
                    mRewardedAd = null;
                    // Clears the ad so load() can request a new one; the listener gets no call for
                    // this case.
                    isLoading = false;
                }


                @Override
                public void onAdDismissedFullScreenContent() {
                    // Set the ad reference to null so you don't show the ad a second time.
                    AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(),adConfig.getId(), false, String.valueOf(adConfig.hashCode()));
                    mRewardedAd = null;
                    isLoading = false;
                    Log.d(TAG , "rewarded closed->"+adConfig.getId());
                    if(listener != null) {
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onAdImpression() {

                }

                @Override
                public void onAdClicked() {

                }
            };

    private final RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            mRewardedAd = rewardedAd;
            isLoading = false;
            Log.d(TAG , "rewarded loaded->"+adConfig.getId());
            if(listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Clearing both fields lets the next load() try again.
            mRewardedAd = null;
            isLoading = false;
            Log.d(TAG , "rewarded failed->"+adConfig.getId());
            if(listener != null) {
                listener.onAdFailedToLoad(loadAdError.toString());
            }
        }
    };

    @Override
    public String adHashCode() {
        // Empty string when no ad is held.
        return mRewardedAd != null ? String.valueOf(mRewardedAd.hashCode()) : "";
    }


    @Override
    public boolean isInterstitial() {
        return false;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        // Rewarded ads are flagged as prompt-triggered, while interstitials return false.
        return true;
    }
}
