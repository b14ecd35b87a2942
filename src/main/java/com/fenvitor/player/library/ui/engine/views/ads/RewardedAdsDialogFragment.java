/*
 * Dialog that offers, before playback, three choices: watch a rewarded ad, subscribe to premium,
 * or decline. Callers set the station before the view is created, since onViewCreated reads its id
 * for analytics; they also pass the stream and an optional rewarded ad view through the setters.
 * Choosing to play pauses the player and shows the ad when it has loaded, and otherwise plays the
 * stream directly. Declining plays an ad-supported full stream when the stream has an ad URL. A
 * price subscription fills in the premium price text and is released in onDestroyView.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.auto.BitmapHelper;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdvertisingView;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.Objects;

import rx.Subscription;

public class RewardedAdsDialogFragment extends DialogFragment {
    private static final String TAG = "RewardedAdsDialogFragment";

    /**
     * These are set through setters rather than fragment arguments and are not saved, so an
     * instance the system recreates starts with all three null.
     */
    private Station station;
    private Stream stream;
    private AdvertisingView advertisingRewardedView;
    private Subscription skuDetailsSubscription;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rewarded_ad_warning_dialog, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Applied after super.onStart so the window spans the full width and fits its
            // content's height.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout( width, height );
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // station must already be set at this point, because only its id is read for tracking.
        AnalyticsManager.getInstance().trackRewardPopupView(station.getId());

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(StringsManager.getInstance().getString(R.string.an_watch_rewad));

        ImageView playButton = view.findViewById(R.id.play);
        playButton.setImageBitmap(BitmapHelper.optimizeMemoryBitmap(getResources(), R.drawable.play_reward));

        playButton.setOnClickListener(v -> {
            // Dismissal comes first in every branch. A rewarded view that has not loaded falls
            // back to plain playback, the same as having no rewarded view at all.
            dismiss();
            if (advertisingRewardedView != null) {
                if (!advertisingRewardedView.isLoaded()) {
                    playStream();
                } else {
                    // Pausing before show keeps the current playback stopped while the rewarded ad
                    // runs.
                    PlayerManager.getInstance().pause();
                    advertisingRewardedView.show();
                }
            } else {
                playStream();
            }
        });

        // Both the no-thanks button and the close icon use this listener. With a null stream the
        // dialog stays open and only logs. Otherwise the dialog closes, and it plays the
        // ad-supported full stream only if getUrlAdFull is non-null; if not, nothing plays.
        View.OnClickListener closeListener = v -> {
            if (stream != null) {
                dismiss();
                if (stream.getUrlAdFull() != null) {
                    PlayerManager.getInstance().play(PlayerManager.getInstance().createAdFullStream(stream));
                }
            } else {
                Log.e(TAG, "Couldn't play! Stream is null!");
            }
        };

        // Premium is offered only to users who are not already premium, and only when the
        // application has a premium package id.
        boolean initPremium = !PlayBillingManager.getInstance().isPremiumUser() && ApplicationManager.getInstance().getApplication().getPremiumPackageId() != null;

        if (initPremium) {
            View subscribeView = view.findViewById(R.id.subscribe_include);
            setupActionButton(subscribeView, R.string.an_subscribe_now, R.color.subscribe_bg, R.drawable.an_ic_premium_star);
            subscribeView.setOnClickListener(v -> {
                AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_PREMIUM);
                PlayBillingManager.getInstance().initSubscriptionFlow();
                dismiss();
            });

            // Each emitted SKU detail reveals the price line, with its price replacing the %@
            // placeholder; errors are only printed.
            skuDetailsSubscription = PlayBillingManager.getInstance().getSubscriptionDetails()
                    .subscribe(skuDetails -> {
                        TextView textView = view.findViewById(R.id.get_unlimited_live_streaming);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(
                                StringsManager.getInstance().getString(R.string.an_unlimited_live_streaming).replace("%@", skuDetails.getPrice())
                        );
                    }, throwable -> throwable.printStackTrace());
        }

        View noThanksButton = view.findViewById(R.id.no_thanks_layout);
        Button button = noThanksButton.findViewById(R.id.no_thanks_button);
        button.setText(StringsManager.getInstance().getString(R.string.an_watch_rewad_exit));
        button.setOnClickListener(closeListener);

        String noThanksDescription = StringsManager.getInstance().getString(R.string.an_watch_rewad_exit_desc);
        // The description shows only when declining would actually play something, meaning the
        // stream has an ad URL, and only when the text is non-empty.
        if (stream != null && stream.getUrlAdFull() != null && !StringUtil.isStringEmpty(noThanksDescription)) {
            TextView textView = noThanksButton.findViewById(R.id.no_thanks_description);
            textView.setVisibility(View.VISIBLE);
            textView.setText(StringsManager.getInstance().getString(R.string.an_watch_rewad_exit_desc));
        }

        TextView orLabel = view.findViewById(R.id.or_label);
        orLabel.setText(StringsManager.getInstance().getString(R.string.an_or));

        ImageView closeView = view.findViewById(R.id.close);
        closeView.setColorFilter(view.getResources().getColor(R.color.an_notifications_text_color));
        closeView.setOnClickListener(closeListener);
    }

    public void setAdvertisingRewardedView(AdvertisingView advertisingRewardedView) {
        this.advertisingRewardedView = advertisingRewardedView;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // state is deliberately not saved
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released along with the view because its callback writes into a view of this layout.
        if (skuDetailsSubscription != null) {
            skuDetailsSubscription.unsubscribe();
            skuDetailsSubscription = null;
        }
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }

    /**
     * Plays the stream as given, without an ad; with a null stream it only logs.
     */
    private void playStream() {
        if (stream != null) {
            PlayerManager.getInstance().play(stream);
        } else {
            Log.e(TAG, "Couldn't play! Stream is null!");
        }
    }

    /**
     * Reveals an included action layout and tints its background with SRC_ATOP, so the colour
     * replaces the drawable's own colours while keeping its shape. The icon and title come from
     * the given resource ids.
     */
    private void setupActionButton(View view, int textResId, int colorResId, int iconResId) {
        ImageView blendView = view.findViewById(R.id.blend);
        blendView.setImageBitmap(BitmapHelper.optimizeMemoryBitmap(getResources(), R.drawable.an_ic_ctl_blenders));
        view.setVisibility(View.VISIBLE);

        Drawable background = view.getBackground();
        if (background != null) {
            Context context = getContext();
            // Throws NullPointerException right away if the fragment has no context, instead of
            // failing inside getResources.
            Objects.requireNonNull(context);
            background.setColorFilter(context.getResources().getColor(colorResId), PorterDuff.Mode.SRC_ATOP);
        }

        ImageView iconView = view.findViewById(R.id.icon);
        iconView.setImageBitmap(BitmapHelper.optimizeMemoryBitmap(getResources(), iconResId));

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(StringsManager.getInstance().getString(textResId));
    }
}
