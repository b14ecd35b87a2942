/*
 * Hosts a ViewPager of program tabs, backed by ProgramPagerAdapter, under a tab indicator.
 * generateView builds the pager, loads cached channels and subscribes to personal recordings,
 * downloads and the programs-list bus. Channels are filtered by stream lists, type, content type
 * and, in channel-tab mode, by the single-entry rule. They are stored in the channels field, which
 * the adapter reads through getChannels. Each load builds a new adapter. When the presence of
 * recordings or downloads flips, the pager is rebuilt so the tab count changes; otherwise the
 * adapter is only refreshed. clean() unsubscribes first and then tears the pager down.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Channel;
import com.hold1.pagertabsindicator.PagerTabsIndicator;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A programs list shows audio or video programs sorted in individual tabs.
 * <p/>
 * Tabs are created for all, audio and video content, or for each channel, plus optional downloads and recordings tabs.
 *
 * @param {String}    [channel_id=null]                   - show only this channel as selected
 * @param {String_list} [streams]                         - show only these streams
 * @param {String_list} [hidden_streams]                  - hide these streams
 * @param {String}    [type=null]                         - program type filter
 * @param {String}    [content_type=null]                 - content type filter
 * @param {Bool}      [show_channel_as_tab=false]         - show channels as individual tabs rather audio and video. content_type will be ignored if this is true
 * @param {Bool}      [show_single_entry_tab=true]        - show tabs for channels that have a single entry
 * @param {Bool}      [show_downloads_tab=true]           - show the downloads tab
 * @param {Bool}      [hide_tabs=false]                   - hide the tab bar
 * @param {StringRes} [title=an_programs_title]           - title
 * @param {Color}     [text_color]                        - text color bar
 * @param {Color}     [cta_color=text_color]              - tab indicator color
 */
public class ProgramsList extends UIComponent {

    public static final  String            TYPENAME   = "programs_list";
    private              String            channelId;
    private              ProgramPagerAdapter adapter;
    private              ViewPager         viewPager;
    private              PagerTabsIndicator indicator;
    /**
     * Last known presence of recordings and downloads. Subscription handlers compare it with the
     * adapter's current answer to choose between a rebuild and a refresh.
     */
    private              boolean           hasRecordings  = false;
    private              boolean           hasDownloads = false;
    private              boolean           showChannelAsTab;
    private              boolean           showSingleEntryTab;
    private              String            type;
    private              String            contentType;
    private              Subscription      personalRecordingsSubscription;
    private              Subscription      programsListBusSubscription;
    private              Subscription      downloadsSubscription;
    /**
     * Filtered channel list that the adapter reads; it stays null until loadEntries runs, and
     * until then showViewPager does nothing.
     */
    private              List<Channel>     channels;

    public ProgramsList(final AppCompatActivity act, UIComponent parent, FragmentManager fragment, UIObject params, UIObject privateParams) {
        super(act, parent, fragment, params, privateParams);

        this.channelId = getUIAttributeStringValue("channel_id", null);
        this.showChannelAsTab = getUIAttributeBooleanValue("show_channel_as_tab", false);
        this.showSingleEntryTab = getUIAttributeBooleanValue("show_single_entry_tab", true);
        this.type = getUIAttributeStringValue("type", null);
        this.contentType = getUIAttributeStringValue("content_type", null);
    }

    public static UIObject createUIObject(UIComponent parent, String stationId) {
        UIObject obj = new UIObject(TYPENAME, parent);
        obj.getPrivateParams().addAttribute(new UIAttribute("station_id", stationId));
        return obj;
    }

    public static UIObject createUIObject(UIComponent parent, String stationId, String channelId) {
        UIObject obj = new UIObject(TYPENAME, parent);
        obj.getPrivateParams().addAttribute(new UIAttribute("station_id", stationId));
        obj.getPrivateParams().addAttribute(new UIAttribute("channel_id", channelId));
        return obj;
    }

    /**
     * Generate views that belong to this module
     */
    @Override
    protected View generateView() {

        log("generateView");
        // Inflated without a root; the cast below requires the layout's root to be a LinearLayout.
        this.view = this.getLayoutInflater().inflate(R.layout.an_programs_list, null);

        this.viewPager = new ViewPager(this.view.getContext());
        // View.generateViewId exists only from API 17, so older devices use the Util fallback; the
        // fragment pages need a unique container id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.viewPager.setId(View.generateViewId());
        } else {
            this.viewPager.setId(Util.generateViewId());
        }


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        ((LinearLayout) this.view).addView(viewPager, lp);

        // The layout may lack the indicator, so every later use checks for null.
        this.indicator = (PagerTabsIndicator) this.view.findViewById(R.id.indicator);

        // Runs only after view, viewPager and indicator are assigned, because showViewPager needs
        // this.view and attaches the indicator.
        loadContent();

        setupIndicator();

        AnalyticsManager.getInstance().trackProgramsListScreenView(this.getStation(), contentType);

        return this.view;
    }

    private void loadContent() {
        // Only cached channels are used here; with none, the pager stays empty until a
        // subscription callback tries the cache again.
        List<Channel> channels = ChannelsManager.getInstance().getChannels(getStationId());
        if (null != channels && channels.size() > 0) {
            loadEntries(channels);
        }
        personalRecordingsSubscription = RecordingsManager.getInstance().getRecordingsObservable(getStationId())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe((channel) -> {
                    log("updated personal recordings ");
                    // With no adapter, the cache is tried once more; if an adapter still cannot be
                    // built, this emission is ignored.
                    if (adapter == null && !loadCachedChannels()) return;
                    // A recordings tab appearing or disappearing changes the tab count and
                    // indices, so a fresh adapter is built instead of refreshing the old one.
                    if (hasRecordings != adapter.recordingsPresent()) {
                        this.showViewPager();
                        if (adapter.recordingsPresent() && indicator != null && viewPager != null) {
                            indicator.setVisibility(View.VISIBLE);
                            indicator.refresh();
                        }
                    } else {
                        // Same presence as before: notifyDataSetChanged clears the adapter's
                        // cached count and reloads the pages.
                        adapter.notifyDataSetChanged();
                    }

                    // Stored after the branch, so the next emission compares against the state
                    // just applied.
                    hasRecordings = adapter.recordingsPresent();
                }, e -> e.printStackTrace());

        programsListBusSubscription = ProgramsListBus.getInstance().observe()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(channelEvent -> {

                    // Only "program_channel" events open a view, which shows the event's channel.
                    if ("program_channel".equals(channelEvent.typename)) {
                        UIObject os = ProgramChannelView.createUIObject(ProgramsList.this, channelEvent.channel.getId());
                        ProgramsList.this.openView(os);
                    }

                }, e -> e.printStackTrace());

        downloadsSubscription = RecordingsManager.getInstance().getDownloadedObservable(getStationId())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe((channel) -> {
                    if (adapter == null && !loadCachedChannels()) return;
                    if (hasDownloads != adapter.downloadsPresent()) {
                        this.showViewPager();
                        // showViewPager may have hidden the indicator for a single tab, so it is
                        // shown again once downloads exist.
                        if (adapter.downloadsPresent() && indicator != null && viewPager != null) {
                            indicator.refresh();
                            indicator.setVisibility(View.VISIBLE);
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    hasDownloads = adapter.downloadsPresent();
                }, e -> Log.e(TAG, "Error occurred while trying to retrieve downloads for station:" + getStationId(), e));
    }

    /**
     * Returns whether an adapter exists after the attempt. An empty cache or a missing view leaves
     * it null.
     */
    private boolean loadCachedChannels() {
        List<Channel> cached = ChannelsManager.getInstance().getChannels(getStationId());
        if (null != cached && cached.size() > 0) {
            loadEntries(cached);
        }
        return adapter != null;
    }

    /**
     * Sets up the viewpager with a new adapter
     */
    private void showViewPager() {
        // Without channels and a built view, no adapter is created and the pager keeps whatever it
        // had.
        if (channels != null && this.view != null) {
            log("showViewPager", this.channels.size());

            adapter = new ProgramPagerAdapter(this.getFragmentManager(), this);
            hasRecordings = adapter.recordingsPresent();
            // Presence is snapshotted from the new adapter so later emissions compare against this
            // build.
            hasDownloads = adapter.downloadsPresent();

            this.viewPager.setAdapter(adapter);

            // The starting tab is chosen before the indicator is attached to the pager.
            setPagerPosition();

            if (indicator != null)
                indicator.setViewPager(viewPager);

            // This getCount call computes the tab layout. With one tab, the indicator is hidden;
            // the recordings and downloads handlers show it again when their tab appears.
            if (adapter.getCount() == 1) {
                log("no indicator");
                if (indicator != null)
                    indicator.setVisibility(View.GONE);
            }
        }
    }

    private void setPagerPosition() {
        int position = 0;
        // Only channel-tab mode maps a channel id to a tab; the index is shifted by one for the
        // leading "all" tab. For example, a match at channels[2] selects position 3, and no match
        // keeps position 0 without calling setCurrentItem.
        if (this.channelId != null && showChannelAsTab) {
            for (int i = 0; i < this.channels.size(); i++) {
                if (channels.get(i).getId().equals(this.channelId)) {
                    position = i + 1;
                    break;
                }
            }
        }
        if (position > 0)
            viewPager.setCurrentItem(position);
    }

    // setup tabs indicator
    private void setupIndicator() {
        // Colors are applied only when text_color is set; cta_color falls back to text_color for
        // the text and indicator.
        if (this.getUIAttribute("text_color") != null) {
            int textColor = this.getUIAttribute("text_color").getColorValue();
            int indicatorColor = this.getColorUIAttribute("cta_color", textColor);

            // indicator color
            if (indicator != null)
                indicator
                        .setTextColor(indicatorColor)
                        .setIndicatorColor(indicatorColor)
                        .setDividerColor(textColor)
                        .setIndicatorBgColor(textColor)
                        .refresh();
        }
    }


    private void loadEntries(final List<Channel> channels) {
        // The stream include/hide lists are re-read from the attributes on every load.
        List<Channel> filteredChannels = ProgramsUtils.filterChannels(channels,
                this.getUIAttributeStringListValue("streams", null),
                this.getUIAttributeStringListValue("hidden_streams", null));
        log("loadChannels " + filteredChannels.size());
        // The list stored here is the same object passed to the filtering calls below and read
        // later by the adapter.
        this.channels = filteredChannels;

        ProgramsUtils.filterStreamChannels(filteredChannels, type, contentType, null);
        log("filteredChannels", filteredChannels.size());
        if (showChannelAsTab) {
            // The single-entry rule applies only when channels are shown as tabs.
            ProgramsUtils.filterChannelsBySingleEntries(filteredChannels, showSingleEntryTab);
        }
        this.showViewPager();
    }


    @Override
    public String getTitle() {
        // Falls back to the localized default title when no title attribute is given.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_programs_title));
    }

    public List<Channel> getChannels() {
        return channels;
    }

    @Override
    public void clean() {
        // Subscriptions are cancelled first so no callback can rebuild the pager while it is being
        // taken apart.
        super.clean();
        if (personalRecordingsSubscription != null) {
            personalRecordingsSubscription.unsubscribe();
            personalRecordingsSubscription = null;
        }
        if (programsListBusSubscription != null) {
            programsListBusSubscription.unsubscribe();
            programsListBusSubscription = null;
        }
        if (downloadsSubscription != null) {
            downloadsSubscription.unsubscribe();
            downloadsSubscription = null;
        }
        if (indicator != null) {
            indicator.setViewPager(null);
            indicator = null;
        }
        if (viewPager != null) {
            try {
                // Marks every page disposable before the pager is emptied, so page 0 is destroyed
                // as well. Any exception during this teardown is ignored, and the adapter
                // reference is cleared afterwards regardless.
                adapter.clean();
                viewPager.removeAllViews();
                viewPager.setAdapter(null);
                viewPager = null;
            } catch (Exception e) {

            }
        }
        adapter = null;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
