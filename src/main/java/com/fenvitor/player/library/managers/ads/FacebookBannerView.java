/*
 * Builds one Audience Network banner for a config. The config's size picks the ad size and the
 * banner width resource. An AdView for the ad unit is added to the parent container, registered in
 * the shared banner list, then loaded. From then on the SDK callbacks drive everything: an error
 * notifies the listener, hides the banner and tracks the failure; a load fetches the advertising
 * tag, shows the banner, notifies the listener and tracks the load; clicks and impressions are
 * only tracked.
 */
package com.fenvitor.player.library.managers.ads;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.FacebookBannerConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Facebook Audience Network banner inserted into the parent container; load, failure, click and
 * impression events drive visibility, the listener and tracking like the Admob banner.
 */
class FacebookBannerView extends AdvertisingBannerView {

    FacebookBannerView(AppCompatActivity activityContext, AdvertisingConfig bc, ViewGroup viewParent,
                       TextView adLabel, ImageView adClose,
                       AdsManager.AdsListener listener, List<WeakReference<Object>> banners) {
        super(activityContext, bc, viewParent, adLabel, adClose, listener, banners);
    }

    @Override
    void displayBanner() {
        final String bannerInfo = "id: " + adConfig.getId() + "/unitId:" + adConfig.getAdUnit();
        Log.d(TAG, "Start building facebook banner with " + bannerInfo);

        // Default ad size when the config has no size. A null size also leaves
        // bannerWidthDimension untouched.
        AdSize size = AdSize.BANNER_HEIGHT_50;
        // The cast assumes only Facebook banner configs reach this view; any other config type
        // throws ClassCastException here.
        FacebookBannerConfig bannerConfig = (FacebookBannerConfig) adConfig;
        if (bannerConfig.getSize() != null) {
            switch (bannerConfig.getSize()) {
                case SMALL:
                    size = AdSize.BANNER_HEIGHT_50;
                    bannerWidthDimension = R.dimen.an_banner_small_width;
                    break;
                case MEDIUM:
                    size = AdSize.BANNER_HEIGHT_90;
                    bannerWidthDimension = R.dimen.an_banner_large_width;
                    break;
                case LARGE:
                    size = AdSize.RECTANGLE_HEIGHT_250;
                    bannerWidthDimension = R.dimen.an_banner_medium_width;
                    break;
            }
        }

        AdView adView = new AdView(parentContainer.getContext(), adConfig.getAdUnit(), size);
        adBanner = adView;
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The same reason string, the error code followed by its message, goes to the
                // listener, the log and the failure tracking.
                String reason = adError.getErrorCode() + " " + adError.getErrorMessage();
                Log.e(TAG, "Banner Facebook ->" + bannerInfo + " FAILED TO LOAD with reason " + reason);
                if (listener != null) {
                    listener.onAdFailedToLoad(reason);
                }
                markBannerInvisible();
                trackBannerFailed(reason);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Banner Facebook-LOADED->" + bannerInfo);
                // The AdView's hash code is passed as a key for this particular view, so two
                // banners of one config are told apart.
                AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false,
                        String.valueOf(adView.hashCode()));
                markBannerVisible();
                if (listener != null) {
                    listener.onAdLoaded();
                }
                trackBannerLoad();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Banner Facebook-CLICK->" + bannerInfo);
                trackBannerClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Banner Facebook-IMPRESSION->" + bannerInfo);
                trackBannerImpression();
            }
        });

        // The view goes into the container and the shared list before loading. The list holds it
        // only weakly, so the list alone does not keep a discarded view alive.
        parentContainer.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.banners.add(new WeakReference<>(adView));

        // A throwing loadAd is only logged. No failure callback, listener call or tracking
        // follows, so the banner keeps whatever visibility it had.
        try {
            adView.loadAd();
        } catch (Exception e) {
            Log.e(TAG, "Could not load facebook banner->" + bannerInfo, e);
        }
    }
}
