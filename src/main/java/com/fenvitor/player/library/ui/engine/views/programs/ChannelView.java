/*
 * Renders one Channel as a flat list row with an icon, the name and an optional description. Below
 * them sits a strip of info texts: a stream count, a time-ago label when nothing is live, and
 * bullets between them, plus a premium overlay. getView builds the layout lazily through
 * generateView, which styles the card and binds the stored channel if there is one.
 * ViewHolder.setChannel fills the row, and bind then adds the separators. The premium overlay
 * listens on GeneralActionBus, and its subscription is kept on the outer view so that clean can
 * release it and reset the row for reuse.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;

import rx.Subscription;

/**
 * A component displaying a channel entry as a card.
 * e.g.:
 * -----------------
 * |  Avatar       |
 * |   Channel     |
 * |   Name        |
 * |  x streams |  |
 */
public class ChannelView extends UIComponent {

    /**
     * Type key returned by getTYPENAME.
     */
    public static final String TYPENAME = "channel_view";

    private ViewHolder viewHolder;

    /**
     * Set by ViewHolder.setChannel only for premium channels shown to non-premium users; released
     * and nulled in ViewHolder.clean.
     */
    private Subscription actionSubscription;

    /*
     * params section
     */

    private Channel channel;

    private int textColor;
    private int backgroundColor;
    private int accentColor;
    /**
     * When true, generateView hides the bottom divider, e.g. for the final row.
     */
    private boolean last;
    private int imageCornerRadius;
    /**
     * Falls back to textColor when the separator_color attribute is missing.
     */
    private int separatorColor;

    public ChannelView(AppCompatActivity context, UIComponent parent, FragmentManager childFragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, childFragmentManager, params, privateParams);

        this.textColor = context.getResources().getColor(R.color.an_stream_name_color);
        this.backgroundColor = context.getResources().getColor(R.color.an_stream_bg_color);
        this.last = false;
        this.accentColor = context.getResources().getColor(R.color.an_accent_background);
        // Attribute value in pixels, defaulting to the an_programs_image_round_radius dimension;
        // it is applied to the icon and also passed to StreamListUtility.
        imageCornerRadius = getUIAttributeIntValue("image_corner_radius", context.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius));
        this.separatorColor = getColorUIAttribute("separator_color", textColor);
    }

    @Override
    protected View generateView() {

        // Inflated without a parent, so the card's layout parameters come from its place inside
        // an_channel_view, which the cast below expects to be a RelativeLayout.
        View view = getLayoutInflater().inflate(R.layout.an_channel_view, null);

        this.viewHolder = new ViewHolder(view, this);

        viewHolder.title.setTextColor(textColor);
        viewHolder.cardView.setCardBackgroundColor(backgroundColor);
        viewHolder.divider.setBackgroundColor(separatorColor);
        viewHolder.divider.setVisibility(View.VISIBLE);
        // Zero elevation, radius and margins turn the card into a flat full-width row, separated
        // from the next one only by the divider.
        viewHolder.cardView.setCardElevation(0);
        viewHolder.cardView.setRadius(0);
        ((RelativeLayout.LayoutParams) viewHolder.cardView.getLayoutParams()).setMargins(0, 0, 0, 0);
        if(last) {
            viewHolder.divider.setVisibility(View.GONE);
        }

        // The channel field is filled by setChannel, so a row only shows content here if a channel
        // was already stored; otherwise it stays empty until bind is called.
        if (channel != null) {
            viewHolder.bind(channel);
        }

        return view;
    }

    @Override
    public View getView() {
        // The first call builds the layout; generateView stores viewHolder, so later calls return
        // the same itemView instead of inflating again.
        if (viewHolder == null) {
            return generateView();
        }
        return viewHolder.itemView;
    }

    /**
     * Cleans the view holder so the row can be reused.
     */
    @Override
    public void clean() {
        super.clean();

        // Needs a built view: viewHolder is null until getView or generateView has run.
        viewHolder.clean();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }


    /**
     * Holds the row's child views and reaches back into the owning ChannelView for colors,
     * context, the corner radius and the premium subscription.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ChannelView channelView;

        private CardView cardView;
        private ImageView icon;

        private TextView title;
        private LinearLayout streamInfo;
        private View divider;
        private TextView description;
        private View premiumView;


        public ViewHolder(View view, ChannelView channelView) {
            super(view);
            this.channelView = channelView;

            cardView = (CardView) view.findViewById(R.id.card_view);
            cardView = (CardView) view.findViewById(R.id.card_view);

            icon = (ImageView) view.findViewById(R.id.stream_icon);
            title = (TextView) view.findViewById(R.id.stream_title);

            streamInfo = (LinearLayout) view.findViewById(R.id.stream_info);
            divider = view.findViewById(R.id.divider);
            description = (TextView) view.findViewById(R.id.description);
            premiumView = view.findViewById(R.id.premium_view);

        }

        /**
         * Arguments that are not a Channel are ignored. The strip is emptied first because
         * setChannel only appends to it.
         */
        public void bind(Object object) {
            if (object instanceof Channel) {
                streamInfo.removeAllViews();
                setChannel((Channel) object);

                if (streamInfo.getChildCount() == 0) {
                    streamInfo.setVisibility(View.GONE);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                }
                else if (streamInfo.getChildCount() > 1) {
                    // insert a bullet separator after each info text
                    for (int i = 0; i < streamInfo.getChildCount() - 1; i++) {
                        // getChildCount is read again on each pass, so inserting a bullet extends
                        // the loop, and the extra i++ skips the bullet just added. With [count,
                        // ago], a bullet goes in at index 1, i becomes 2, and 2 is not below 3 −
                        // 1, giving [count, •, ago].
                        if (streamInfo.getChildAt(i) instanceof TextView) {
                            TextView bullet = new TextView(channelView.getContext());
                            bullet.setText("\u2022");
                            bullet.setTextSize(26);
                            bullet.setGravity(Gravity.CENTER_HORIZONTAL);
                            bullet.setTextAppearance(channelView.getContext(), R.style.an_stream_info);
                            bullet.setTextColor(channelView.textColor);
                            // Fixed width of 36 pixels; the height wraps the bullet glyph.
                            streamInfo.addView(bullet, i + 1, new LinearLayout.LayoutParams(36, ViewGroup.LayoutParams.WRAP_CONTENT));
                            i++;
                        }
                    }
                }
            }
        }

        /**
         * Stores the channel on the outer view, so generateView can rebind it, and appends the
         * info texts that bind separates afterwards.
         */
        public void setChannel(final Channel channel) {
            channelView.channel = channel;
            title.setText(channel.getName());

            if (!TextUtils.isEmpty(channel.getDescription())) {
                description.setVisibility(View.VISIBLE);
                description.setText(channel.getDescription());
            } else {
                description.setVisibility(View.GONE);
            }

            // get channel text width
            int descriptionWidth =
                    Resources.getSystem().getDisplayMetrics().widthPixels
                            - channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_channel_icon)
                            - channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_standard) * 4
                            - channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_admin_margin_double);

            // this is very implicit, please look for an alternative to force MEASURE_SPEC_UNSPECIFIED mode
            StaticLayout tmpLayout = new StaticLayout(title.getText().toString(), title.getPaint(),
                    descriptionWidth, Layout.Alignment.ALIGN_NORMAL, title.getLineSpacingMultiplier(), title.getLineSpacingExtra(), true);


            // The title is wrapped at the estimated width: screen width minus the an_channel_icon
            // size, four an_margin_standard margins and one an_admin_margin_double. clean restores
            // the description's limit to two lines.
            if (tmpLayout.getLineCount() > 1) {
                // we reached the max length, show only one line from the description
                description.setMaxLines(1);
            }

            // The cast needs stream_icon in the layout to be a carbon ImageView, which provides
            // setCornerRadius.
            carbon.widget.ImageView ci = (carbon.widget.ImageView) icon;
            ci.setCornerRadius(channelView.imageCornerRadius);
            icon.setVisibility(View.VISIBLE);

            // set the icon ( enable audio )
            StreamListUtility.setImageLogicWithDefaults(icon, channel, channelView.imageCornerRadius);

            // Decides both the count text and whether a time-ago label follows it.
            boolean hasLiveStream = Util.channelHasLiveStream(channel);

            // show the counter in both cases
            TextView countInfo = new TextView(channelView.getContext());
            countInfo.setTextAppearance(channelView.getContext(), R.style.an_stream_info);
            countInfo.setCompoundDrawablePadding(10);

            countInfo.setTextColor(channelView.textColor);
            countInfo.setText(Util.getStreamsCountText(channel, hasLiveStream));
            // The icon follows the first stream only, so the channel needs at least one stream:
            // headphones for audio, video otherwise.
            Drawable rightDrawable = channelView.getContext().getResources().getDrawable(
                    Util.isAudio(channel.getStreams().get(0)) ? R.drawable.an_ic_stream_headphones : R.drawable.an_ic_stream_video);
            countInfo.setCompoundDrawablesWithIntrinsicBounds(rightDrawable, null, null, null);

            // create transparent color for items
            Drawable[] countInfoDrawables = countInfo.getCompoundDrawables();
            // Tints each compound drawable with the text color passed through
            // Util.getColorWithOpacity; SRC_ATOP keeps each drawable's shape while replacing its
            // colors.
            int transparentColor = Util.getColorWithOpacity(channelView.textColor, 80);
            for (Drawable idrawable : countInfoDrawables) {
                if (idrawable != null) {
                    idrawable.setColorFilter(transparentColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
            // Puts the tinted drawables back onto the text view.
            countInfo.setCompoundDrawables(countInfoDrawables[0], countInfoDrawables[1], countInfoDrawables[2], countInfoDrawables[3]);

            streamInfo.addView(countInfo);

            // Without a live stream, the count is followed by how long ago the first stream was
            // created, in the accent color.
            if (!hasLiveStream) {
                TextView ago = new TextView(channelView.getContext());
                ago.setTextAppearance(channelView.getContext(), R.style.an_stream_info_highlight);
                ago.setTextColor(channelView.accentColor);
                ago.setText(DateUtil.getTimeAgo(channel.getStreams().get(0).getCreationTime()));
                streamInfo.addView(ago);
            }

            // only premium channels
            if (channel.getPremiumContent()) {

                // no premium overlay if the user is premium
                if (PlayBillingManager.getInstance().isPremiumUser()) {
                } else {
                    // Shown for premium channels only when isPremiumUser reports false at bind
                    // time.
                    premiumView.setVisibility(View.VISIBLE);

                    // A "purchase_premium" message on the bus hides the overlay without a rebind;
                    // other messages fall through the switch.
                    channelView.actionSubscription = GeneralActionBus.getInstance().observe()
                            .subscribe(actionMessage -> {
                                switch (actionMessage) {
                                    case "purchase_premium":
                                        premiumView.setVisibility(View.GONE);
                                    break;
                                }
                            }, Throwable::printStackTrace);
                }
            }
        }

        /**
         * Undoes setChannel and bind so a recycled row starts blank: it clears the texts and the
         * strip, restores two description lines and hides the overlay.
         */
        public void clean() {
            streamInfo.removeAllViews();
            streamInfo.setVisibility(View.VISIBLE);
            description.setText(null);
            description.setMaxLines(2);
            title.setText(null);
            premiumView.setVisibility(View.GONE);

            // Releases the premium listener so an old row does not react to later purchase
            // messages.
            if (channelView.actionSubscription != null) {
                channelView.actionSubscription.unsubscribe();
                channelView.actionSubscription = null;
            }
            itemView.setOnClickListener(null);
        }
    }

}
