/*
 * Shows the streams of one channel as a paged RecyclerView, fetched from ChannelsManager in pages
 * of 30. The constructor picks the channel id from the "channel_id" attribute, then the first
 * "streams" entry, then (in player mode) the player's last channel, and builds the colour and
 * layout params. generateView builds the list and requests page 0. The scroll listener moves
 * currentPage up or down and requests that page, and each reply goes through updateAdapter, which
 * builds rows with buildAdapterData and merges them with the rows on screen. In player mode, entry
 * events can switch the channel and reset all paging fields (currentPage, isLoading, isLastPage,
 * direction, lastStream).
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.utils.PaginationScrollListener;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class ProgramChannelView extends UIComponent {

    /**
     * Returned by getTYPENAME and used by createUIObject to tag the UIObject that builds this
     * component.
     */
    public static final String TYPENAME = "program_channel";
    /**
     * Written to the "program_channel" preferences file. The shown code only reads it to decide
     * whether to write false.
     */
    private static final String KEY_OPENED_FIRST_TIME = "program_channel_view_opened";

    /**
     * Direction of the last page request. UP means the next, higher page and DOWN the previous
     * one; loadChannelNextPage and updateAdapter both branch on it to choose how to merge rows.
     */
    public enum ScrollType {
        UP,
        DOWN
    }

    /**
     * Sent to subscribeToChannel as the page size, and used on DOWN to rebuild the count of
     * streams up to the current page.
     */
    private static final int DEFAULT_PAGE_SIZE = 30;
    private static final int PAGE_START = 0;

    /**
     * Zero-based page last requested by scrolling. isFirstPage compares it with PAGE_START to
     * block DOWN loads at page 0.
     */
    private int currentPage = PAGE_START;
    /**
     * Total of streams received while paging UP. When it reaches channel.getStreamCount(),
     * isLastPage is set and no loading footer is added.
     */
    private int currentChannelsCount = 0;
    /**
     * Set true by loadScrollItems and cleared in the page callback. While true, the scroll
     * listener starts no further loads.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Child count captured on the last scroll. updateAdapter reuses it to decide how many
     * on-screen rows to keep and where to scroll.
     */
    private int visibleItemCount = 0;
    private ScrollType direction = ScrollType.UP;

    private String channelId;
    private boolean expandedHeader;
    private boolean expandedCard;
    private boolean channelUsedInPlayer;
    private ProgramChannelViewParams programChannelViewParams;

    private ProgramChannelItemAdapter channelItemAdapter;
    private RecyclerView channelItemList;
    private ProgressBar progressBar;
    private Subscription channelSubscription;
    /**
     * Last stream of the previously built page. Null means the next build is a first request,
     * which gets the group headers and the channel header.
     */
    private Stream lastStream;


    private Subscription entryEventSubscription;

    public ProgramChannelView(final AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);

        // The channel may still be null here; the player fallback below only runs when
        // channel_used_in_player is set.
        channelId = getUIAttributeStringValue("channel_id", null);
        if (channelId == null) {
            ArrayList<String> streamIds = getUIAttributeStringListValue("streams", null);
            if (streamIds != null && streamIds.size() > 0)
                channelId = streamIds.get(0);
        }

        expandedHeader = getUIAttributeBooleanValue("expanded_header", false);
        expandedCard = getUIAttributeBooleanValue("expanded_card", false);
        channelUsedInPlayer = getUIAttributeBooleanValue("channel_used_in_player", false);
        // image_position is upper-cased so it matches the Position enum names. The default colours
        // are derived from the component background.
        programChannelViewParams = new ProgramChannelViewParams.Builder()
                .setImagePosition(getUIAttributeStringValue("image_position", ProgramChannelViewParams.Position.LEFT.name()).toUpperCase())
                .setChannelHeaderColor(getColorUIAttribute("channel_header_background", getDefaultHeaderBackground()))
                .setChannelHeaderTextColor(getColorUIAttribute("channel_header_text_color", getDefaultHeaderTextColor()))
                .setChannelContentTextColor(getColorUIAttribute("channel_content_text_color", getDefaultContentTextColor()))
                .setChannelCardBackground(getColorUIAttribute("channel_card_background", getDefaultCardBackground()))
                .setChannelCardTextColor(getColorUIAttribute("channel_card_text_color", getDefaultCardTextColor()))
                .setAccentBackgroundColor(getAccentBackground())
                .setCtaBackgroundColor(getColorUIAttribute("cta_color", getAccentBackground()))
                .setChannelButtonTextColor(getColorUIAttribute("channel_button_text_color", getAccentBackground()))
                .setHideFollowButton(getUIAttributeBooleanValue("hide_follow_button", false))
                .setShowHeaderImage(getUIAttributeBooleanValue("show_header_image", false))
                .build();

        SharedPreferences preferences = context.getSharedPreferences("program_channel", Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_OPENED_FIRST_TIME, true)) {
            preferences.edit().putBoolean(KEY_OPENED_FIRST_TIME, false).apply();
        }
        // Done on every construction, using this component's station id.
        RecordingsManager.getInstance().initDownloadedPodcastsChannel(getStationId());

        //Get last playing channel if configured to do so.
        if (channelUsedInPlayer && TextUtils.isEmpty(channelId)) {
            // The last played channel is adopted only when it is eligible for a playlist and the
            // last entry was not YouTube. Then "show_swipe_icon" is posted so other views can
            // react.
            if (PlayerManager.getInstance().isLastChannelEligileForPlaylist() && !PlayerManager.getInstance().isLastEntryYoutube()) {
                channelId = PlayerManager.getInstance().getLastChannelId();
                GeneralActionBus.getInstance().post("show_swipe_icon");
            }
        }
    }

    /**
     * The id goes into the private params, and the constructor reads "channel_id" before any other
     * source.
     */
    public static UIObject createUIObject(UIComponent parent, String channelId) {
        UIObject formSummaryReference = new UIObject(TYPENAME, parent);
        formSummaryReference.getPrivateParams().addAttribute(new UIAttribute("channel_id", channelId));
        return formSummaryReference;
    }

    /**
     * Unsubscribes both subscriptions and detaches the adapter. Setting channelItemAdapter to null
     * makes later page callbacks and posted runnables in updateAdapter skip their work.
     */
    @Override
    public void clean() {
        super.clean();
        if (channelSubscription != null) {
            channelSubscription.unsubscribe();
            channelSubscription = null;
        }
        if (entryEventSubscription != null) {
            entryEventSubscription.unsubscribe();
            entryEventSubscription = null;
        }
        if (channelItemList != null) {
            Log.d(TAG, "cleanList");
            channelItemAdapter = null;
            channelItemList.setAdapter(null);
        }
    }

    @Override
    public String getTitle() {
        // Uses the "title" attribute, or the localized programs title when it is absent.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_programs_title));
    }

    /**
     * Pure white is replaced with the default_content_bg resource; any other background is kept as
     * is.
     */
    @Override
    public int getDefaultBackgroundColor() {
        int argb = super.getDefaultBackgroundColor();
        if (argb == Color.WHITE)
            argb = getContext().getResources().getColor(R.color.default_content_bg);
        return argb;
    }

    /**
     * The progress spinner is tinted with accent_background_color, or with the complement of the
     * accent colour.
     */
    @Override
    protected View generateView() {

        View view = getLayoutInflater().inflate(R.layout.an_program_channel_view, null);

        setupChannelList(view);
        progressBar = (ProgressBar) view.findViewById(R.id.main_progress);
        progressBar.getIndeterminateDrawable().setColorFilter(getColorUIAttribute("accent_background_color", getDefaultProgressColor()), PorterDuff.Mode.SRC_ATOP);

        // With an empty channelId this only logs, so the spinner stays visible unless player mode
        // hides it below.
        loadChannelNextPage(PAGE_START);

        if (channelUsedInPlayer) {
            // In player mode the spinner is hidden at once, because the list may stay empty until
            // an entry event supplies a channel.
            setupChannelSubscription(view);
            progressBar.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Each entry event is handled on the view's UI thread and ignored once the activity is
     * destroyed or finishing. A new last-channel id replaces channelId. If the new channel is
     * eligible and not YouTube, paging restarts from page 0; otherwise the list is just cleared.
     * The swipe icon is then shown or hidden under the same condition.
     */
    private void setupChannelSubscription(View view) {
        entryEventSubscription = PlayerManager.getInstance().subscribeToEntryEvents(event -> {
            view.post(() -> {
                // Activity.isDestroyed only exists from API 17, hence the version check before
                // calling it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getContext().isDestroyed()) {
                    return;
                }
                if (getContext().isFinishing()) {
                    return;
                }
                try {
                    Log.d(TAG, "Handling stream events:" + event);

                    if (event == null || event.getEntry() == null || event.getEntry().getChannel() == null) {
                        Log.e(TAG, "Event received is null... Please investigate....");
                        return;
                    }

                    String _channelId = PlayerManager.getInstance().getLastChannelId();
                    Log.d(TAG, "Last channelId is:" + _channelId + " current channelId is:" + this.channelId);

                    if (TextUtils.isEmpty(_channelId)) {
                        Log.e(TAG, "Could not retrieve channelId for event...");
                        return;
                    }

                    if (!_channelId.equals(this.channelId)) {
                        this.channelId = _channelId;

                        if (PlayerManager.getInstance().isLastChannelEligileForPlaylist() && !Util.isYouTube(event.getEntry())) {
                            // Every paging field goes back to its start value, so buildAdapterData
                            // treats the next reply as a first request and the stream count
                            // restarts from zero.
                            currentPage = PAGE_START;
                            currentChannelsCount = 0;
                            isLastPage = false;
                            isLoading = false;
                            lastStream = null;
                            direction = ScrollType.UP;
                            channelItemAdapter.clearItems();
                            loadChannelNextPage(PAGE_START);
                        } else {
                            channelItemAdapter.clearItems();
                        }
                    }

                    if (PlayerManager.getInstance().isLastChannelEligileForPlaylist() && !Util.isYouTube(event.getEntry())) {
                        GeneralActionBus.getInstance().post("show_swipe_icon");
                    } else {
                        GeneralActionBus.getInstance().post("hide_swipe_icon");
                    }
                } catch (Exception e) {
                    Log.d(TAG, "error on update stream, probably activity is finishing", e);
                }
            });
        });
    }

    private void setupChannelList(View view) {
        channelItemList = (RecyclerView) view.findViewById(R.id.list);
        // Vertical list whose scroll listener drives paging in both directions.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        channelItemList.setLayoutManager(linearLayoutManager);
        channelItemList.setNestedScrollingEnabled(false);
        channelItemAdapter = new ProgramChannelItemAdapter(getFragmentManager(), programChannelViewParams);
        channelItemList.setAdapter(channelItemAdapter);

        channelItemList.addOnScrollListener(new PaginationScrollListener() {
            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            public boolean isFirstPage() {
                return ProgramChannelView.this.currentPage == PAGE_START;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Stored in the field rather than a local, because updateAdapter needs it after
                // the page arrives.
                visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                //dy > 0 means scrolling up
                if (dy > 0) {    // only handle scrolling up
                    if (!isLoading() && !isLastPage()) {
                        // Fires when the last visible row reaches the end of the list. Example:
                        // first visible 22 plus 8 visible is 30, and with 30 items this requests
                        // the next page.
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                            direction = ScrollType.UP;
                            loadScrollItems(direction);
                        }
                    }
                } else if (dy < 0) {    //scrolling down
                    if (!isLoading() && !isFirstPage()) {
                        // A DOWN load is requested only when the top row is visible and the
                        // current page is not 0.
                        if (firstVisibleItemPosition == 0) {
                            direction = ScrollType.DOWN;
                            loadScrollItems(direction);
                        }
                    }
                }
            }

            // The page number changes before the request is sent, and isLoading is raised so
            // further scrolls wait for the callback.
            private void loadScrollItems(ScrollType scrollType) {

                //we need to simulate each page "manually"
                if (scrollType == ScrollType.UP) {
                    ++currentPage;
                } else {
                    --currentPage;
                }

                isLoading = true;
                Log.d(TAG, "loadScrollItems for page:" + currentPage + ",direction:" + scrollType);
                loadChannelNextPage(currentPage);
            }
        });
    }

    /**
     * Turns one page into rows. If the first stream is live, every stream becomes a plain
     * StreamItem. Otherwise streams are grouped into today, yesterday and older, with Today first.
     * The Today and Yesterday headers are added only when that group starts on this page, and Past
     * shows only on a first request. Example: the previous page ended on a yesterday stream, and
     * this page has yesterday and older streams, so it gets neither header.
     */
    private List<ProgramChannelItem> buildAdapterData(Channel channel) {
        if (channel == null) {
            return new ArrayList<>();
        }

        List<ProgramChannelItem> adapterList = new ArrayList<>();
        if (channel.getStreams().isEmpty()) {
            return adapterList;
        }

        boolean firstRequest = lastStream == null;
        // The first stream's live flag alone decides the layout of the whole page.
        if (channel.getStreams().get(0).getLive()) {
            for (Stream stream : channel.getStreams()) {
                adapterList.add(new StreamItem(stream, expandedCard));
            }
        } else {
            List<ProgramChannelItem> yesterday = new ArrayList<>();
            List<ProgramChannelItem> old = new ArrayList<>();
            for (Stream stream : channel.getStreams()) {
                if (DateUtil.isToday(stream.getCreationTime()))
                    adapterList.add(new StreamItem(stream, expandedCard));
                else if (DateUtil.isYesterday(stream.getCreationTime())) {
                    yesterday.add(new StreamItem(stream, expandedCard));
                } else {
                    old.add(new StreamItem(stream, expandedCard));
                }
            }
            if (old.size() > 0 && firstRequest) {
                old.add(0, new StreamHeaderItem(StringsManager.getInstance().getString(R.string.an_past_shows)));
            }
            if (yesterday.size() > 0 && (firstRequest || !DateUtil.isYesterday(lastStream.getCreationTime()))) {
                yesterday.add(0, new StreamHeaderItem(StringsManager.getInstance().getString(R.string.an_yesterday)));
            }
            if (adapterList.size() > 0 && (firstRequest || !DateUtil.isToday(lastStream.getCreationTime()))) {
                adapterList.add(0, new StreamHeaderItem(StringsManager.getInstance().getString(R.string.an_today)));
            }
            adapterList.addAll(yesterday);
            adapterList.addAll(old);
        }
        // The channel header is added only on a first request and never in player mode.
        if (firstRequest && !channelUsedInPlayer) {
            adapterList.add(0, new ProgramChannelHeader(channel, expandedHeader));
        }
        // Remembered so that the next page can tell whether its first group continues the previous
        // one.
        lastStream = channel.getStreams().get(channel.getStreams().size() - 1);
        return adapterList;
    }

    /**
     * A white background stays white. Any other background becomes the light semi-transparent
     * colour when it is dark, and the dark one when it is light.
     */
    private int getDefaultHeaderBackground() {
        int bg = super.getDefaultBackgroundColor();
        if (bg != Color.WHITE)
            bg = getContext().getResources().getColor(ColorUtil.isColorDark(bg) ? R.color.content_semi_transparent_bg_light : R.color.content_semi_transparent_bg_dark);
        return bg;
    }

    //same for button, progress, accents
    private int getAccentBackground() {
        int bg = getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background));
        return bg;
    }

    private int getDefaultProgressColor() {
        return ColorUtil.getComplimentColor(getAccentBackground());
    }

    /**
     * Picks white text on a dark colour and black text otherwise. The tested colour is the named
     * attribute, or the default background when the attribute is absent; the two methods below
     * follow the same pattern.
     */
    private int getDefaultHeaderTextColor() {
        return ColorUtil.isColorDark(getColorUIAttribute("channel_header_background", getDefaultBackgroundColor())) ? Color.WHITE : Color.BLACK;
    }

    private int getDefaultContentTextColor() {
        return ColorUtil.isColorDark(getColorUIAttribute("channel_content_text_color", getDefaultBackgroundColor())) ? Color.WHITE : Color.BLACK;
    }

    private int getDefaultCardTextColor() {
        return ColorUtil.isColorDark(getColorUIAttribute("channel_card_background", getDefaultBackgroundColor())) ? Color.WHITE : Color.BLACK;
    }

    private int getDefaultCardBackground() {
        return getDefaultHeaderBackground();
    }

    /**
     * Requests one page; the callback runs updateAdapter. For UP replies after page 0, it removes
     * the loading footer and clears isLoading. For DOWN replies it clears isLoading, and at page 0
     * it resets lastStream so the headers and channel header are rebuilt. An empty channelId only
     * logs a warning.
     */
    private void loadChannelNextPage(int page) {
        if (!TextUtils.isEmpty(channelId)) {
            ChannelsManager.getInstance().subscribeToChannel(getStationId(), channelId, page, DEFAULT_PAGE_SIZE, channel -> {
                if (direction == ScrollType.UP) {
                    if (page > PAGE_START) {
                        if (channelItemAdapter != null)
                            channelItemAdapter.removeLoadingFooter();
                        isLoading = false;
                    }
                } else {
                    if (page == PAGE_START) {
                        lastStream = null;
                    }
                    isLoading = false;
                }
                Log.d(TAG, "received items for page:" + page + " and channel:" + channelId);
                updateAdapter(channel);
            });
        } else {
            Log.w(TAG, "Could not load channel, channelId is empty");
        }
    }

    /**
     * Skips a null channel, and any reply that arrives after clean. The merge itself is posted to
     * the view's queue.
     */
    private void updateAdapter(Channel channel) {
        if (channel == null || channelItemAdapter == null)
            return;

        progressBar.setVisibility(View.GONE);

        getView().post(() -> {
            List<ProgramChannelItem> adapterData = new ArrayList<>();
            adapterData.addAll(buildAdapterData(channel));
            // Checked again inside the runnable, because clean may run between posting and
            // execution.
            if (channelItemAdapter != null) {
                if (direction == ScrollType.UP) {
                    currentChannelsCount += channel.getStreams().size();
                    //el user a scrollat en sus, i volem mantenir a la llista tots els item que
                    //tenia abans + els nous
                    int oldSize = channelItemAdapter.getItemList().size();
                    // Keep the last visibleItemCount items (the loading footer was already
                    // removed) so the user still sees the same rows above the new
                    // page. Example: oldSize 40, visibleItemCount 8 keeps indexes 32..39. Only
                    // done when the list holds more than visibleItemCount + 1 items, so the
                    // subList bounds stay valid.
                    if (oldSize > visibleItemCount + 1) {
                        //from oldsize - amount of items that we currently see on screen to oldsize aka  amount of items that exists
                        adapterData.addAll(0, new ArrayList<>(channelItemAdapter.getItemList())
                                .subList(oldSize - visibleItemCount, oldSize));
                    }

                    // Example: with 75 streams and pages of 30, the third page brings the count to
                    // 75, so isLastPage is set and no footer is added. In player mode no footer is
                    // ever added.
                    if (currentChannelsCount >= channel.getStreamCount()) {
                        isLastPage = true;
                    } else if (!channelUsedInPlayer) {
                        adapterData.add(new LoadingItem());
                    }

                    channelItemAdapter.addAll(adapterData);

                    // Scrolls so the rows kept from the previous page stay in view above the new
                    // page.
                    channelItemList.scrollToPosition(visibleItemCount - 1);
                } else {
                    // Scrolling down moves back a page, so currentChannelsCount counts the
                    // streams up to this page again (the pages before it are full).
                    currentChannelsCount = currentPage * DEFAULT_PAGE_SIZE + channel.getStreams().size();
                    // Going back a page means later pages exist again, so paging UP is re-enabled.
                    isLastPage = false;
                    // el user a scrollat down
                    //we only want to keep seing the same visible count, same as before, and add the new items to the top
                    adapterData.addAll(new ArrayList<>(channelItemAdapter.getItemList()).subList(0, visibleItemCount));
                    channelItemAdapter.addAll(adapterData);
                    // Example: the new page gives 32 rows and 8 are kept, making 40 rows;
                    // scrolling to position 32 shows the first kept row.
                    channelItemList.scrollToPosition(adapterData.size() - visibleItemCount);
                }
            }
        });
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}
