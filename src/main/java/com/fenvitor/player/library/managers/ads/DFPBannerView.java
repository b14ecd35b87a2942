/*
 * Creates an Ad Manager banner view inside the parent container and starts loading it; the base
 * class's displayAdBanner calls it after the container has been cleared and made visible. The
 * config's size picks both the requested ad sizes and the width dimension that the base class then
 * uses to pad the label and close button. Load, failure, click and impression callbacks from the
 * SDK are forwarded to the listener and to the base tracking methods. A successful load makes the
 * container, label and close button visible.
 */
package com.fenvitor.player.library.managers.ads;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.DFPBannerConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * DFP (Ad Manager) banner
 */
class DFPBannerView extends AdvertisingBannerView {

    DFPBannerView(AppCompatActivity activityContext, AdvertisingConfig adConfig, ViewGroup parentContainer,
                  TextView adLabel, ImageView adClose, AdsManager.AdsListener listener,
                  List<WeakReference<Object>> banners) {
        super(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
    }

    /**
     * Runs between showAdContainer and setupText in displayAdBanner, so the container is already
     * empty here, and bannerWidthDimension must be set here before setupText reads it.
     */
    @Override
    public void displayBanner() {
        // Create an ad.
        AdManagerAdView adView = new AdManagerAdView(parentContainer.getContext());
        adView.setAdUnitId(adConfig.getAdUnit());

        // Add the AdView to the view hierarchy.
        if (parentContainer instanceof RelativeLayout) {
            // In a RelativeLayout the banner wraps its content and is centred horizontally; any
            // other container gets full width with wrapped height.
            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            adView.setLayoutParams(relParams);
            parentContainer.addView(adView);
        } else {
            parentContainer.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Set the adSize.
        DFPBannerConfig c = (DFPBannerConfig) adConfig;
        // Each size requests a fixed size with SMART_BANNER as fallback: SMALL gives BANNER with
        // the small width, MEDIUM gives LARGE_BANNER with the large width, and LARGE gives
        // MEDIUM_RECTANGLE with the medium width. A null size requests BANNER and keeps the small
        // width set by the constructor.
        if (c.getSize() != null) {
            switch (c.getSize()) {
                case SMALL:
                    adView.setAdSizes(AdSize.BANNER, AdSize.SMART_BANNER);
                    bannerWidthDimension = R.dimen.an_banner_small_width;
                    break;
                case MEDIUM:
                    adView.setAdSizes(AdSize.LARGE_BANNER, AdSize.SMART_BANNER);
                    bannerWidthDimension = R.dimen.an_banner_large_width;
                    break;
                case LARGE:
                    adView.setAdSizes(AdSize.MEDIUM_RECTANGLE, AdSize.SMART_BANNER);
                    bannerWidthDimension = R.dimen.an_banner_medium_width;
                    break;
            }
        } else {
            adView.setAdSizes(AdSize.BANNER, AdSize.SMART_BANNER);
        }

        // Stored so that the base tracking methods and onAdLoaded use this view's hash code as the
        // banner instance id.
        adBanner = adView;

        // Set an AdListener.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // The listener receives the error's text form, while the tracking call sends a
                // null reason.
                if (listener != null) {
                    listener.onAdFailedToLoad(adError.toString());
                }

                // tracking
                trackBannerFailed(null);
            }

            @Override
            public void onAdLoaded() {
                // this will open adcontainer so it's visible nicely
                markBannerVisible();

                // Falls back to -1 when adBanner is null, matching the id that the base tracking
                // methods use.
                int h = adBanner != null ? adBanner.hashCode() : -1;
                // add events for displaying add tracking
                AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, String.valueOf(h));

                // trigger event listener
                if (listener != null) {
                    listener.onAdLoaded();
                }

                // tracking
                trackBannerLoad();
            }

            @Override
            public void onAdClicked() {
                // tracking
                trackBannerClick();
            }

            @Override
            public void onAdImpression() {
                // tracking
                trackBannerImpression();
            }
        });

        // Create an ad request.
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        // Start loading the ad.
        try {
            // Any exception from starting the load is only logged at debug level, so displayBanner
            // does not throw from here.
            adView.loadAd(adRequest);
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage());
        }
    }
}
