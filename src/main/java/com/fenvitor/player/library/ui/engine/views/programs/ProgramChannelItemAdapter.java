/*
 * Turns a list of program rows into RecyclerView views, choosing a layout for each kind of row and
 * binding it with the shared ProgramChannelViewParams. The owner replaces the rows with addAll,
 * may drop the loading footer once a page arrives, and calls onDestroy when done. Holders that
 * subscribe to live data or show ads are tracked in boundHolders. They are cleaned before each
 * rebind, on recycle and on destroy, so their subscriptions end with the row.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.station.TabChangedBus;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.LayoutAdConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;

/**
 * RecyclerView adapter of the program lists (channel episodes, program tabs, search results).
 * Live streams use {@link StreamItemHolder}, recorded ones {@link StreamItemPodcastHolder};
 * a channel click is posted on {@link ProgramsListBus} with the configured channel target.
 */
class ProgramChannelItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids. getItemViewType maps each row class to one of them, and onCreateViewHolder
     * builds the matching holder, with every other id falling to the loading layout.
     */
    private static final int TYPE_LIVE_STREAM = 0;
    private static final int TYPE_PODCAST = 1;
    private static final int TYPE_CHANNEL = 2;
    private static final int TYPE_SECTION_HEADER = 3;
    private static final int TYPE_CHANNEL_HEADER = 4;
    private static final int TYPE_AD = 5;
    private static final int TYPE_LOADING = 6;

    private final FragmentManager fragmentManager;
    private final ProgramChannelViewParams params;
    /**
     * Main-thread handler passed to each podcast holder it creates.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final List<ProgramChannelItem> items = new ArrayList<>();
    /**
     * Holders that are bound and not yet recycled, kept so onDestroy can reach rows that are still
     * attached.
     */
    private final Set<RecyclerView.ViewHolder> boundHolders = new HashSet<>();

    ProgramChannelItemAdapter(FragmentManager fragmentManager, ProgramChannelViewParams params) {
        this.fragmentManager = fragmentManager;
        this.params = params;
    }

    /**
     * Replaces the rows with the given list.
     */
    void addAll(List<ProgramChannelItem> newItems) {
        // Clearing first makes this a replace, not an append.
        items.clear();
        items.addAll(newItems);
        // Every row may have changed, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    void removeLoadingFooter() {
        int last = items.size() - 1;
        // Only a trailing LoadingItem is removed, so a list with no footer or no rows is left as
        // it is; notifyItemRemoved updates just that row.
        if (last >= 0 && items.get(last) instanceof LoadingItem) {
            items.remove(last);
            notifyItemRemoved(last);
        }
    }

    List<ProgramChannelItem> getItemList() {
        // The adapter's own list, not a copy; changes made through it reach the view only after a
        // notify call.
        return items;
    }

    /**
     * Releases every bound row's subscriptions and ads; the adapter is not used afterwards.
     */
    void onDestroy() {
        // Iterates a snapshot of the tracked holders and releases each one before the set and the
        // rows are cleared.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(boundHolders)) {
            cleanHolder(holder);
        }
        boundHolders.clear();
        items.clear();
    }

    @Override
    public int getItemViewType(int position) {
        ProgramChannelItem item = items.get(position);
        if (item instanceof StreamItem) {
            // A stream whose getLive is null or false counts as recorded, so it gets the podcast
            // layout.
            return Boolean.TRUE.equals(((StreamItem) item).getStream().getLive()) ? TYPE_LIVE_STREAM : TYPE_PODCAST;
        } else if (item instanceof ProgramChannelHeader) {
            return TYPE_CHANNEL_HEADER;
        } else if (item instanceof ChannelItem) {
            return TYPE_CHANNEL;
        } else if (item instanceof StreamHeaderItem) {
            return TYPE_SECTION_HEADER;
        } else if (item instanceof AdItem) {
            return TYPE_AD;
        }
        // Any other row, LoadingItem included, maps to the loading footer.
        return TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_LIVE_STREAM: {
                View view = inflater.inflate(R.layout.an_program_stream_item, parent, false);
                // Live-row colors are set once when the view is created, so a recycled live row
                // keeps them without setting them again on bind.
                view.setBackgroundColor(params.getChannelCardBackground());
                ((TextView) view.findViewById(R.id.item_name)).setTextColor(params.getChannelCardTextColor());
                ((PlayButton) view.findViewById(R.id.play_btn)).setColor(params.getCtaBackgroundColor());
                return new StreamItemHolder(params, view);
            }
            case TYPE_PODCAST:
                return new StreamItemPodcastHolder(params, inflater.inflate(R.layout.an_program_podcast_item, parent, false), uiHandler, fragmentManager);
            case TYPE_CHANNEL:
                return new ChannelItemHolder(inflater.inflate(R.layout.an_program_channel_item, parent, false));
            case TYPE_SECTION_HEADER:
                return new SectionHeaderHolder(inflater.inflate(R.layout.an_program_section_header, parent, false));
            case TYPE_CHANNEL_HEADER:
                return new ChannelHeaderHolder(inflater.inflate(R.layout.an_program_channel_header, parent, false));
            case TYPE_AD:
                return new AdHolder(inflater.inflate(R.layout.an_ad_native_master_detail, parent, false));
            default:
                // The footer has nothing to bind, so an empty anonymous holder is enough.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.an_program_loading_item, parent, false)) {
                };
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // a holder bound again without being recycled first drops its old subscriptions
        cleanHolder(holder);
        // Added after cleaning so that onViewRecycled or onDestroy can release whatever this bind
        // subscribes to.
        boundHolders.add(holder);
        ProgramChannelItem item = items.get(position);
        // The casts rely on the row's class matching the holder that getItemViewType chose;
        // holders that match none of these branches are not bound here.
        if (holder instanceof StreamItemHolder) {
            ((StreamItemHolder) holder).bind((StreamItem) item);
        } else if (holder instanceof ChannelItemHolder) {
            ((ChannelItemHolder) holder).bind((ChannelItem) item);
        } else if (holder instanceof SectionHeaderHolder) {
            ((SectionHeaderHolder) holder).title.setText(((StreamHeaderItem) item).getTitle());
        } else if (holder instanceof ChannelHeaderHolder) {
            ((ChannelHeaderHolder) holder).bind((ProgramChannelHeader) item);
        } else if (holder instanceof AdHolder) {
            ((AdHolder) holder).bind();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Releasing on recycle stops a row that scrolled away from updating its old views or
        // keeping its banner.
        cleanHolder(holder);
        boundHolders.remove(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void cleanHolder(RecyclerView.ViewHolder holder) {
        // Holders of any other kind are left as they are.
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).clean();
        } else if (holder instanceof ChannelHeaderHolder) {
            ((ChannelHeaderHolder) holder).clean();
        } else if (holder instanceof AdHolder) {
            ((AdHolder) holder).clean();
        }
    }

    /**
     * Row of a channel with several streams: image, name, stream count and description.
     */
    private class ChannelItemHolder extends ItemHolder {
        private final TextView name;
        private final LinearLayout streamInfo;
        private final TextView description;
        private final ImageView expandIcon;
        private final ImageView typeIcon;

        ChannelItemHolder(View itemView) {
            // ItemHolder gets the shared params along with the view.
            super(params, itemView);
            name = itemView.findViewById(R.id.item_name);
            streamInfo = itemView.findViewById(R.id.stream_info);
            description = itemView.findViewById(R.id.item_description);
            expandIcon = itemView.findViewById(R.id.an_expand_item_icon);
            typeIcon = itemView.findViewById(R.id.type_icon);
        }

        @Override
        View getBottomLeftIcon() {
            return typeIcon;
        }

        void bind(ChannelItem item) {
            // Runs ItemHolder's binding of the row first; the steps below then set the channel's
            // own views.
            super.bind(item);
            final Channel channel = item.getChannel();
            int textColor = params.getChannelCardTextColor();
            itemView.setBackgroundColor(params.getChannelCardBackground());
            name.setTextColor(textColor);
            description.setTextColor(textColor);
            expandIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
            name.setText(channel.getName());
            StreamListUtility.setImageLogicWithDefaults(imgLeft, channel, 0);

            // The live flag adds an upper-case live label before the count and is also passed to
            // the count text.
            boolean live = Util.channelHasLiveStream(channel);
            // The icon follows the first stream only: a video icon when that stream is video,
            // headphones otherwise, and headphones for a channel with no streams.
            typeIcon.setImageResource(!channel.getStreams().isEmpty() && Util.isVideo(channel.getStreams().get(0))
                    ? R.drawable.an_ic_stream_video : R.drawable.an_ic_stream_headphones);
            // Labels from the previous bind are removed first, because the holder may be reused
            // for another channel.
            streamInfo.removeAllViews();
            if (live) {
                streamInfo.addView(createStreamInfoView(true, StringsManager.getInstance().getString(R.string.an_live).toUpperCase()));
            }
            streamInfo.addView(createStreamInfoView(false, Util.getStreamsCountText(channel, live)));

            ExpandableItemUtil.getInstance().loadExpandLogic(item, description, expandIcon, null, null);
            // The click only posts an event with the configured target and the channel; a listener
            // on ProgramsListBus acts on it.
            itemView.setOnClickListener(v -> ProgramsListBus.getInstance()
                    .post(new ProgramsListBus.ProgramsListEvent(params.getChannelTarget(), channel)));
        }
    }

    /**
     * Plain holder whose title onBindViewHolder sets straight from the StreamHeaderItem.
     */
    private static class SectionHeaderHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        SectionHeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Header of a channel's episode list, with a follow button subscribing to the channel's
     * notification topic.
     */
    private class ChannelHeaderHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView title;
        private final TextView description;
        private final ImageView expandIcon;
        private final TextView follow;
        private Subscription followSubscription;

        ChannelHeaderHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.item_description);
            expandIcon = itemView.findViewById(R.id.an_expand_item_icon);
            follow = itemView.findViewById(R.id.follow);
        }

        void bind(ProgramChannelHeader item) {
            final Channel channel = item.getChannel();
            itemView.setBackgroundColor(params.getChannelHeaderColor());
            title.setTextColor(params.getChannelHeaderTextColor());
            description.setTextColor(params.getChannelContentTextColor());
            expandIcon.setColorFilter(params.getChannelContentTextColor(), PorterDuff.Mode.SRC_ATOP);
            title.setText(channel.getName());
            ExpandableItemUtil.getInstance().loadExpandLogic(item, description, expandIcon, null, null);

            // The header image shows only when the params allow it and the channel has a non-empty
            // image.
            if (params.isShowHeaderImage() && !TextUtils.isEmpty(channel.getImage())) {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(itemView.getContext(), channel.getImage()).into(image);
            } else {
                image.setVisibility(View.GONE);
            }

            // When the params hide it or there is no TopicsManager instance, the button is hidden
            // and no subscription is made, so clean has nothing to release.
            if (params.isHideFollowButton() || TopicsManager.getInstance() == null) {
                follow.setVisibility(View.GONE);
                return;
            }
            follow.setVisibility(View.VISIBLE);
            follow.setTextColor(params.getChannelButtonTextColor());
            GradientDrawable outline = new GradientDrawable();
            outline.setCornerRadius(itemView.getResources().getDimension(R.dimen.an_padding_standard));
            // The outline stroke is the screen density cast to whole pixels, with at least one:
            // density 2.75 gives 2 px and density 0.75 gives 1 px.
            outline.setStroke(Math.max(1, (int) itemView.getResources().getDisplayMetrics().density), params.getAccentBackgroundColor());
            follow.setBackground(outline);
            // loads the subscribed topics once, which also seeds the channel's topic state
            TopicsManager.getInstance().getSubscribedTopics();
            // The label follows the subject for the channel id; the subscription is kept so clean
            // can cancel it when the row is rebound or recycled.
            followSubscription = TopicsManager.getInstance().getTopicSubject(channel.getId())
                    .subscribe(following -> follow.setText(StringsManager.getInstance()
                            .getString(following ? R.string.an_following : R.string.an_follow)), Throwable::printStackTrace);
            follow.setOnClickListener(v -> {
                // Reads the state at click time; a null value counts as not following, so the
                // click subscribes.
                if (Boolean.TRUE.equals(TopicsManager.getInstance().getTopicSubject(channel.getId()).getValue())) {
                    TopicsManager.getInstance().unsubscribe(channel.getId(), null);
                } else {
                    TopicsManager.getInstance().subscribe(channel.getId(), null);
                }
            });
        }

        void clean() {
            if (followSubscription != null) {
                followSubscription.unsubscribe();
                followSubscription = null;
            }
        }
    }

    /**
     * The program-list banner: the configured ad view id, or else the station's ad with the
     * program-list placement. It runs only while the screen's tab is selected.
     */
    private class AdHolder extends RecyclerView.ViewHolder {
        private final ViewGroup adsContainer;
        private final TextView label;
        private final ImageView close;
        private String adUnitId;
        private Subscription tabSubscription;

        AdHolder(View itemView) {
            super(itemView);
            adsContainer = itemView.findViewById(R.id.ads_container);
            label = itemView.findViewById(R.id.ads_label);
            close = itemView.findViewById(R.id.ads_close);
        }

        void bind() {
            // A configured ad view id takes precedence over the program-list placement.
            final String adViewId = params.getAdViewId();
            label.setText(StringsManager.getInstance().getString(R.string.an_advertisement));
            label.setTextColor(params.getChannelContentTextColor());
            label.setAlpha(0.5f);
            // Views from a previous ad are removed before a new one loads into the reused
            // container.
            adsContainer.removeAllViews();
            if (!TextUtils.isEmpty(adViewId)) {
                adUnitId = AdsManager.getInstance().getAdUnitIdForViewId(adViewId);
                AdsManager.getInstance().loadLayoutAd(adsContainer, label, close, adViewId, null, true);
            } else {
                adUnitId = AdsManager.getInstance().getAdUnitIdForPlacement(LayoutAdConfig.PlacementEnum.PROGRAM_LIST);
                // With no unit for the placement no ad is loaded and adUnitId stays null, so clean
                // removes nothing.
                if (adUnitId != null) {
                    AdsManager.getInstance().loadAdForAdUnitId(adsContainer, label, close, null, true, adUnitId);
                }
            }
            // adViewId is empty or null here when the ad came from the placement, and adUnitId is
            // read when the click happens.
            close.setOnClickListener(v -> AdsManager.getInstance().triggerAdReport(adViewId, adUnitId, Event.ScreenEnum.LIST));
            // Pauses this row's banner when another tab is selected and resumes it when the tab at
            // the params' main tab position is selected again.
            tabSubscription = TabChangedBus.getInstance().observe().subscribe(tabPosition -> {
                if (tabPosition == params.getMainTabPosition()) {
                    AdsManager.getInstance().resumeBannerForAdUnit(adUnitId);
                } else {
                    AdsManager.getInstance().pauseBannerForAdUnit(adUnitId);
                }
            }, Throwable::printStackTrace);
        }

        void clean() {
            if (tabSubscription != null) {
                tabSubscription.unsubscribe();
                tabSubscription = null;
            }
            // Only a unit this bind set up is removed; the field is cleared so a second clean does
            // not remove it again.
            if (adUnitId != null) {
                AdsManager.getInstance().removeMainBannerForAdUnitId(adUnitId);
                adUnitId = null;
            }
        }
    }
}
