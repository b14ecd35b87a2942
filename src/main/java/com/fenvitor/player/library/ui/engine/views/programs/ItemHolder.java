/*
 * Base for program list row holders that share two behaviours. It moves the image above the text
 * when the view params ask for it, and it covers premium content with an overlay until the user
 * buys premium. bind applies both, taking the bottom-left icon from the subclass. The overlay
 * subscribes to GeneralActionBus, and clean hides it and releases that subscription, so clean has
 * to run when a row is recycled. createStreamInfoView gives subclasses a styled info label.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.playerlibrary.model.Channel;

import rx.Subscription;

/**
 * Abstract holder class for RecyclerView.ViewHolder.
 * It handles the image position and the premium overlay of an item.
 */
abstract class ItemHolder extends RecyclerView.ViewHolder {
    /**
     * Shared display settings, read for the image position and the info text color.
     */
    private ProgramChannelViewParams programChannelViewParams;

    private View premiumView;
    /**
     * Only set while a premium overlay is shown; the field keeps just the latest subscription.
     */
    private Subscription actionSubscription;

    private LinearLayout row;
    private View imgLayout;
    ImageView imgLeft;

    ItemHolder(ProgramChannelViewParams programChannelViewParams, View itemView) {
        super(itemView);
        this.programChannelViewParams = programChannelViewParams;

        row = (LinearLayout) itemView.findViewById(R.id.row);
        imgLayout = itemView.findViewById(R.id.image_container);
        imgLeft = (ImageView) itemView.findViewById(R.id.image_left);
        premiumView = itemView.findViewById(R.id.premium_view);
    }

    /**
     * Returns the row to the non-premium state; bind shows the overlay again when it is needed.
     */
    void clean() {
        premiumView.setVisibility(View.GONE);
        if(actionSubscription != null) {
            actionSubscription.unsubscribe();
            actionSubscription = null;
        }
    }

    void bind(ExpandableItem program) {
        View bottomLeftIcon = getBottomLeftIcon();
        setupImagePosition(bottomLeftIcon);
        checkForPremium(program.getChannel());
    }

    /**
     * Only the top position changes anything; otherwise the sizes from the item layout stay as
     * they are.
     */
    private void setupImagePosition(View bottomLeftIcon) {
        // check our preference
        if (programChannelViewParams.isImagePositionTop()) {
            row.setOrientation(LinearLayout.VERTICAL);
            // requestLayout only schedules a layout pass, so the size changes made right after it
            // still apply on the next layout.
            imgLayout.requestLayout();
            imgLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            imgLayout.getLayoutParams().height = itemView.getResources().getDimensionPixelSize(R.dimen.an_channel_image_height);
            // When the image sits on top, the subclass's bottom-left icon shrinks to the small
            // image size in both directions.
            bottomLeftIcon.getLayoutParams().width = itemView.getResources().getDimensionPixelSize(R.dimen.an_channel_small_image_size);
            bottomLeftIcon.getLayoutParams().height = itemView.getResources().getDimensionPixelSize(R.dimen.an_channel_small_image_size);
        }
    }

    TextView createStreamInfoView(boolean isLiveText, String text) {
        TextView view = new TextView(itemView.getContext());
        view.setTextAppearance(itemView.getContext(), isLiveText ? R.style.an_stream_info_highlight : R.style.an_stream_info);
        view.setText(text);
        // Live text is always red, whatever card text color is configured.
        view.setTextColor(isLiveText ? Color.RED
            : programChannelViewParams.getChannelCardTextColor());

        return view;
    }

    /**
     * Common method to check if the channel is premium and the current user is not subscribed to premium content
     * Used by show/subscribe for premium.
     * @param channel The current channel to check
     */
    private void checkForPremium(final Channel channel) {
        if (channelIsPremiumAndUserNotSubscribed(channel)) {
            onPremiumNotPurchased();
            subscribeToPremiumPurchase();
        }
    }

    boolean channelIsPremiumAndUserNotSubscribed(Channel channel) {
        // A null channel counts as not premium, so no overlay is shown.
        return (channel != null && channel.getPremiumContent() && !PlayBillingManager.getInstance().isPremiumUser());
    }

    private void subscribeToPremiumPurchase() {
        actionSubscription = GeneralActionBus.getInstance().observe()
                .subscribe(actionMessage -> {
                    // The match ignores case, e.g. "Purchase_Premium" also hides the overlay.
                    if (actionMessage.equalsIgnoreCase("purchase_premium")) {
                        onPremiumPurchase();
                    }
                }, Throwable::printStackTrace);
    }

    abstract View getBottomLeftIcon();

    /**
     * Package-private hooks; subclasses can override them to react beyond toggling the overlay.
     */
    void onPremiumPurchase() {
        premiumView.setVisibility(View.GONE);
    }

    void onPremiumNotPurchased() {
        premiumView.setVisibility(View.VISIBLE);
    }
}
