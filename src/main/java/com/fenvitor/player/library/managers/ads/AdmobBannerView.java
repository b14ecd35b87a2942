/*
 * Builds a Google Mobile Ads AdView for a banner config, adds it to the parent container and
 * starts loading it. The configured size picks both the ad size and a width dimension resource.
 * The AdListener relays load, failure, click and impression events to the tracking and visibility
 * helpers and the optional listener from the base class. The request builder adds the configured
 * keywords and, when a GDPR consent answer exists, the non-personalized-ads flag.
 */
package com.fenvitor.player.library.managers.ads;

import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.AdmobBannerConfig;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.lang.ref.WeakReference;
import java.util.List;

class AdmobBannerView extends AdvertisingBannerView {

    AdmobBannerView(AppCompatActivity activityContext, AdvertisingConfig bc, ViewGroup viewParent,
                    TextView offlineText, ImageView offlineImage,
                    AdsManager.AdsListener listener, List<WeakReference<Object>> banners){
        super(activityContext, bc, viewParent, offlineText, offlineImage, listener, banners);
    }

    @Override
    public void displayBanner() {
        final String bannerInfo = "id: " + adConfig.getId() + "/unitId:" + adConfig.getAdUnit();

        Log.d(TAG, "Start building admob banner with " +bannerInfo);

        AdView mAdView = new AdView(parentContainer.getContext());
        mAdView.setAdUnitId(adConfig.getAdUnit());
        // Default used when the config has no size; bannerWidthDimension then keeps its inherited
        // value.
        AdSize size = AdSize.BANNER;

        // The config must be an AdmobBannerConfig; any other type throws ClassCastException here
        // before a view is added.
        AdmobBannerConfig adBannerConfig = (AdmobBannerConfig)adConfig;

        if (adBannerConfig.getSize() != null){
            // SMALL maps to BANNER (320x50), MEDIUM to LARGE_BANNER (320x100) and LARGE to
            // MEDIUM_RECTANGLE (300x250).
            switch (adBannerConfig.getSize()){
                case SMALL:
                    size=AdSize.BANNER;
                    bannerWidthDimension = R.dimen.an_banner_small_width;
                    break;
                case MEDIUM:
                    size=AdSize.LARGE_BANNER;
                    bannerWidthDimension =  R.dimen.an_banner_large_width;
                    break;
                case LARGE:
                    size=AdSize.MEDIUM_RECTANGLE;
                    bannerWidthDimension = R.dimen.an_banner_medium_width;
                    break;
            }
        }

        mAdView.setAdSize(size);
        // Stored before the listener is attached so onAdLoaded can read its hash code.
        adBanner = mAdView;

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d(TAG, "Banner Admob-CLOSED->" + bannerInfo);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError i) {
                Log.e(TAG, "Banner Admob ->" + bannerInfo+ " FAILED TO LOAD with reason" + i);
                if(listener != null) {
                    listener.onAdFailedToLoad(i.toString());
                }
                // Hides the banner and records the failure using the error's text form.
                markBannerInvisible();
                trackBannerFailed(i.toString());
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.d(TAG, "Banner Admob-ADD CLICK->" + bannerInfo);
                trackBannerClick();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.d(TAG, "Banner Admob-IMPRESSION->" + bannerInfo);
                trackBannerImpression();
            }


            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "Banner Admob-LOADED->" + bannerInfo);
                // The hash code identifies this view instance in the AdsManager tag call; -1 is
                // passed only if adBanner has been cleared.
                int hashCode = adBanner != null ? adBanner.hashCode() : -1;
                AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(),adConfig.getId(), false,String.valueOf(hashCode));
                markBannerVisible();

                if(listener != null){
                    listener.onAdLoaded();
                }

                trackBannerLoad();
            }
        });

        AdRequest.Builder admobBuilder = getAdmobBuilder(adConfig);
        AdRequest adRequest = admobBuilder.build();

        // A failing loadAd() is only logged; the view is still added and tracked below.
        try {
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            Log.e(TAG,"Could not setupLoad admob banner->"+bannerInfo);
        }

        parentContainer.addView(mAdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The weak reference keeps the shared list from holding the view alive on its own.
        this.banners.add(new WeakReference<>(mAdView));
    }

    private AdRequest.Builder getAdmobBuilder(AdvertisingConfig bc) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        boolean isOnStore = parentContainer.getContext().getResources().getBoolean(R.bool.cfg_is_on_store);

        String md5AndroidId = Util.md5(Settings.Secure.getString(parentContainer.getContext().getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();

        // Keywords are added only when the list is non-null and non-empty.
        if (bc.getKeywords() != null && bc.getKeywords().size() > 0)
            for (String keyword : bc.getKeywords())
                adRequestBuilder.addKeyword(keyword);

        // Null means no consent answer was recorded, so no extras are sent. Consent true sends npa
        // "0" (personalized ads allowed); false sends "1" (non-personalized).
        if(ApplicationManager.getInstance().isGdprUserConsent() != null ){
                Bundle extras = new Bundle();
            String npaValue = ApplicationManager.getInstance().isGdprUserConsent() ? "0" : "1";
            extras.putString("npa",  npaValue);
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        return adRequestBuilder;
    }
}
