/*
 * Lists the station's channels through the ArticlesList base. loadArticles subscribes to all
 * channels; with show_subscribed set, it keeps only the channels whose id is among the subscribed
 * topic ids. processResults then filters by the "streams" and "hidden_streams" lists, optionally
 * reorders channels by their sorted streams, and passes the result to onArticlesLoaded.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlesList;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class ProgramChannelsView extends ArticlesList {

    public static final String TYPENAME = "program_channels";

    private String type;
    private String contentType;
    private List<String> lowPriorityIds;
    private boolean sort;
    private boolean considerPositionOnSort;
    private List<String> filterStreams;
    private List<String> filterHideStreams;
    private String title;
    private boolean showSubscribed;

    /**
     * Creates the UIObject with no attributes, so every constructor default applies: sorting on
     * and showing subscribed channels off.
     */
    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

    public ProgramChannelsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);

        this.type = getUIAttributeStringValue("type", null);
        this.contentType = getUIAttributeStringValue("content_type", null);
        this.lowPriorityIds = getUIAttributeStringListValue("low_priority_streams", null);
        // sort and consider_position_for_sort both default to true.
        this.sort = getUIAttributeBooleanValue("sort", true);
        this.considerPositionOnSort = getUIAttributeBooleanValue("consider_position_for_sort", true);

        this.filterStreams = getUIAttributeStringListValue("streams", null);
        this.filterHideStreams = getUIAttributeStringListValue("hidden_streams", null);
        this.title = getUIAttributeStringValue("title", null);
        this.showSubscribed = getUIAttributeBooleanValue("show_subscribed", false);
    }

    @Override
    protected void onViewCreated() {
        // A configured title is applied once the view exists; processResults only sets the default
        // title when none is configured.
        super.onViewCreated();
        if (title != null)
            setTitle(title);
    }

    @Override
    protected void loadArticles() {
        ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {
            @Override
            public void call(List<Channel> channels) {
                if (showSubscribed) {

                    // When the subscribed id list is null or empty, this only logs, and
                    // onArticlesLoaded is never called for that emission.
                    TopicsManager.getInstance().getSubscribedTopics().subscribe(subscribedIds -> {
                        if (subscribedIds == null || subscribedIds.size() == 0) {
                            Log.e(TAG, "Received no topic channels");
                        } else {
                            List<Channel> filteredChannels = new ArrayList<>();
                            for (Channel channel : channels) {
                                if (subscribedIds.contains(channel.getId())) {
                                    filteredChannels.add(channel);
                                }
                            }
                            processResults(filteredChannels);
                        }
                    });
                } else {
                    processResults(channels);
                }
            }
        });
    }

    /**
     * The channel order and membership come from ProgramsUtils, and this method only builds the
     * final channel list from them.
     */
    private void processResults(List<Channel> channels) {
        //1. filter channels
        channels = ProgramsUtils.filterChannels(channels, filterStreams, filterHideStreams);

        //2. sorting
        if (sort) {
            List<Stream> adapterData = ProgramsUtils.filterAndSortStreams(channels, type, contentType, lowPriorityIds, considerPositionOnSort);

            // Channels are rebuilt from the sorted streams, in the order each channel first
            // appears, skipping repeats. Example: streams from A, B, A and C give A, B, C. A
            // channel with no stream in the sorted list drops out.
            List<String> channelIds = new ArrayList<>();
            channels.clear();
            for (Stream stream : adapterData) {
                if (channelIds.contains(stream.getChannel().getId())) {
                    continue;
                }
                channels.add(stream.getChannel());
                channelIds.add(stream.getChannel().getId());
            }
        } else {
            // Without sorting, the filtered channels keep their order, and filterStreamChannels
            // works on that same list.
            ProgramsUtils.filterStreamChannels(channels, type, contentType, lowPriorityIds);
        }

        if (title == null)
            setTitle(StringsManager.getInstance().getString(R.string.an_programs_title));

        // Reports the number of channels passed to onArticlesLoaded.
        log("populate with", channels.size(), "items");
        onArticlesLoaded(channels);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}
