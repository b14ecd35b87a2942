/*
 * Builds a native ad block for the UI engine. generateView inflates a labelled container, picks an
 * ad by view id or, failing that, by unit id, and asks AdsManager to load it. It also opens two
 * bus subscriptions: a purchase_premium action collapses the block, and tab changes resume or
 * pause the banner depending on whether this component's tab_position matches the new tab. clean
 * releases both subscriptions and removes the banner for the resolved unit id, so it belongs after
 * generateView.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.station.TabChangedBus;
import com.fenvitor.playerlibrary.model.Event;

import rx.Subscription;

/**
 * Ad preview native ad
 *
 */
public class ANAdsPreview extends UIComponent {
    public static final String TYPENAME = "ads_preview";
    private Subscription actionSubscription;
    private Subscription tabChangedSubscription;
    /**
     * These three are resolved in generateView and read later by the close listener, the tab
     * handler and clean, so they stay null until generateView runs.
     */
    private Event.ScreenEnum adScreen;
    private String adUnitId;
    private String adViewId;

    public ANAdsPreview(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params,
            UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        ViewGroup baseLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.an_ad_native_master_detail, null);
        ViewGroup adsContainer = baseLayout.findViewById(R.id.ads_container);
        TextView labelView = baseLayout.findViewById(R.id.ads_label);
        ImageView closeView = baseLayout.findViewById(R.id.ads_close);

        int viewTextColor = getColorUIAttribute("text_color", Color.BLACK);
        // Defaults to PREVIEW when no ad_screen attribute is set, and is used only when the close
        // icon reports the ad.
        adScreen = getScreen("ad_screen", Event.ScreenEnum.PREVIEW);

        labelView.setText(StringsManager.getInstance().getString(R.string.an_advertisement));
        labelView.setTextColor(viewTextColor);
        labelView.setAlpha(0.5f);

        try {
            // The view id takes priority: when ad_unit is present, getAdUnit maps it through
            // AdsManager and never reads ad_unit_id.
            adViewId = getUIAttribute("ad_unit") != null ? getUIAttribute("ad_unit").getStringValue() : null;
            adUnitId = getAdUnit(adViewId);

            // An empty but non-null view id still goes through getAdUnit, yet loading then falls
            // to the unit id branch. If both ids are empty, only an error is logged.
            if (!TextUtils.isEmpty(adViewId)) {
                Log.d(TAG, "load ad adViewId: " + adViewId);
                AdsManager.getInstance().loadLayoutAd(adsContainer, labelView, closeView, adViewId, null, true);
            } else if (!TextUtils.isEmpty(adUnitId)) {
                Log.d(TAG, "load ad unitId: " + adUnitId);
                AdsManager.getInstance().loadAdForAdUnitId(adsContainer, labelView, closeView, null, true, adUnitId);
            } else {
                Log.e(TAG, "Could not load ad preview");
            }
        } catch (Exception ex) {
            // Any failure while loading is only logged, and the close listener and both
            // subscriptions below are still set up.
            Log.e(TAG, "failed to load ad preview: ", ex);
        }

        // The close icon reports the ad with whichever ids were resolved, even if they are null.
        closeView.setOnClickListener(view -> AdsManager.getInstance().triggerAdReport(adViewId, adUnitId, adScreen));

        actionSubscription = GeneralActionBus.getInstance().observe()
                .subscribe(action -> {
                    switch (action) {
                        case "purchase_premium":
                            // Removing the children, zeroing the height and hiding the layout
                            // together collapse the slot so it takes no space.
                            baseLayout.removeAllViews();
                            baseLayout.getLayoutParams().height = 0;
                            baseLayout.setVisibility(View.GONE);
                            break;

                        default:
                            break;
                    }
                }, throwable -> Log.e(TAG, "Could not handle general action bus", throwable));

        tabChangedSubscription = TabChangedBus.getInstance().observe().
                subscribe(tabPosition -> {
                    // Tab 0 is assumed when tab_position is missing. For example, a component
                    // without the attribute resumes on position 0 and pauses on any other
                    // position.
                    if (getUIAttributeIntValue("tab_position", 0) == tabPosition) {
                        Log.d(TAG, "on tab changed - resume adView->" + adUnitId);
                        AdsManager.getInstance().resumeBannerForAdUnit(adUnitId);
                    } else {
                        Log.d(TAG, "on tab changed - pause adView->" + adUnitId);
                        AdsManager.getInstance().pauseBannerForAdUnit(adUnitId);
                    }
                });

        return baseLayout;
    }


    /**
     * Returns the unit id mapped from a non-null view id, otherwise the ad_unit_id attribute,
     * otherwise null.
     */
    private String getAdUnit(final String adViewId) {
        if (adViewId != null) {
            return AdsManager.getInstance().getAdUnitIdForViewId(adViewId);
        } else {
            return getUIAttribute("ad_unit_id") != null ? getUIAttribute("ad_unit_id").getStringValue() : null;
        }
    }

    @Override
    public void clean() {
        if (actionSubscription != null) {
            actionSubscription.unsubscribe();
            actionSubscription = null;
        }

        if (tabChangedSubscription != null) {
            tabChangedSubscription.unsubscribe();
            tabChangedSubscription = null;
        }

        // Runs even if no id was resolved, so adUnitId may be null here.
        AdsManager.getInstance().removeMainBannerForAdUnitId(adUnitId);

        super.clean();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
