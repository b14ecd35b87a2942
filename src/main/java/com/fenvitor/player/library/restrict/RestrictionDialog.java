/*
 * Builds the dialog shown for a listening restriction. onCreateDialog turns the user actions of
 * the ApplicationRestriction into buttons through addOption, stacks them in a vertical
 * LinearLayout used as the alert's custom view, and adds the restriction's description (or a
 * default text) and a cancel button. A button dismisses the dialog and then starts its flow in
 * PlayBillingManager or AdsManager; the buy-time and rewarded-ad flows get the stream passed to
 * the constructor.
 */
package com.fenvitor.player.library.restrict;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.ApplicationRestriction;
import com.fenvitor.playerlibrary.model.ApplicationRestrictionUserAction;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Tells the user that listening time is used up (or running out) and offers the ways out the
 * restriction allows: subscribe to premium, buy time, or watch a rewarded ad for more minutes.
 * The restricted stream, if any, is played again once time was bought or rewarded.
 */
public class RestrictionDialog extends DialogFragment {

    /**
     * Both fields are set only by the two-argument constructor; with them null the dialog shows
     * just the default message and cancel.
     */
    private ApplicationRestriction restriction;
    private Stream stream;

    public RestrictionDialog() {
    }

    public RestrictionDialog(ApplicationRestriction restriction, Stream stream) {
        this.restriction = restriction;
        this.stream = stream;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout options = new LinearLayout(getActivity());
        options.setOrientation(LinearLayout.VERTICAL);

        if (restriction != null && restriction.getUserActions() != null) {
            for (ApplicationRestrictionUserAction action : restriction.getUserActions()) {
                // Action types not listed add no button. Subscription is hidden for premium users,
                // and the ad option appears only when a rewarded ad is ready.
                switch (action.getType()) {
                    case SUBSCRIPTION:
                        if (!PlayBillingManager.getInstance().isPremiumUser()) {
                            addOption(options, StringsManager.getInstance().getString(R.string.an_subscribe_now), () -> {
                                AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_PREMIUM);
                                PlayBillingManager.getInstance().initSubscriptionFlow();
                            });
                        }
                        break;
                    case BUYTIME:
                        // The "%@" placeholder of the localized text is replaced by the price
                        // string that PlayBillingManager reports.
                        addOption(options, StringsManager.getInstance().getString(R.string.an_restriction_buy_time)
                                .replace("%@", PlayBillingManager.getInstance().getBuyTimePrice()),
                                () -> PlayBillingManager.getInstance().initBuyTimeFlow(stream));
                        break;
                    case REWARDEDAD:
                        if (AdsManager.getInstance().rewardedAdReady()) {
                            // Copied into a final local for the lambda; a rewarded time of 30 puts
                            // "30" in place of "%@".
                            final int rewardedTime = action.getRewardedTime();
                            addOption(options, StringsManager.getInstance().getString(R.string.an_restriction_watch_ad)
                                    .replace("%@", String.valueOf(rewardedTime)),
                                    () -> AdsManager.getInstance().triggerRestrictedAd(stream, rewardedTime));
                        }
                        break;
                }
            }
        }

        // The restriction's own description wins; a null restriction or a null description falls
        // back to the default text.
        String message = restriction != null && restriction.getDescription() != null
                ? restriction.getDescription()
                : StringsManager.getInstance().getString(R.string.an_restriction_message);
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setView(options)
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null)
                .create();
    }

    private void addOption(LinearLayout options, String text, Runnable onClick) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(v -> {
            // The dialog is dismissed first, then the chosen purchase or ad flow runs.
            dismiss();
            onClick.run();
        });
        // Each option spans the full width, with height wrapped to its text.
        options.addView(button, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
