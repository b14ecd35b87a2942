/*
 * Shows a flat list of streams for a station. It loads the station's channels and, if configured,
 * keeps only channels the user has subscribed to as topics. It then applies the include/hide
 * stream lists, and either sorts and filters the streams or lists every stream in channel order.
 * The result is passed to ArticlesList through onArticlesLoaded. A configured title is set once
 * the view exists; otherwise the first loaded stream's channel name becomes the title.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlesList;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;

/**
 * @attribute title {string} [optional] - title of the list, defaults to the name of the first stream's channel
 * @attribute streams {string_list} [optional] - filter, only entires from these streams
 * @attribute hidden_streams {string_list} [optional] - filter, don't show entries from these streams
 * @attribute type {program_type} [optional] - program type filter
 * @attribute content_type {program_type} [optional] - "audio", "video" or "all"
 * @attribute show_subscribed {bool} [default false]  - load only content from subscribed channels
 */
public class ProgramStreamsView extends ArticlesList {

    public static final String TYPENAME = "program_streams";
    /**
     * new Handler() binds to the Looper of the thread that builds the view, so posted loads run on
     * that thread.
     */
    private              Handler       handler;
    /**
     * Only used by the sorted path, which passes these ids to filterAndSortStreams.
     */
    private              List<String>  lowPriorityIds;
    private              boolean       showSubscribed;
    private              List<String>  filterStreams;
    private              List<String>  filterHideStreams;
    private              String        title;
    private              String        type;
    private              String        contentType;
    /**
     * When false, type, content_type, low_priority_streams and consider_position_for_sort have no
     * effect; streams are listed in channel order.
     */
    private              boolean       sort;
    private              boolean       considerPositionOnSort;

    public ProgramStreamsView(AppCompatActivity act, UIComponent parent, FragmentManager fragment, UIObject params, UIObject privateParams) {
        super(act, parent, fragment, params, privateParams);
        this.handler = new Handler();
        this.type = this.getUIAttributeStringValue("type", null);
        this.contentType = this.getUIAttributeStringValue("content_type", null);
        this.lowPriorityIds = this.getUIAttributeStringListValue("low_priority_streams", null);
        // Defaults to sorting; createUIObjectForChannel turns it off.
        this.sort = getUIAttributeBooleanValue("sort", true);
        this.considerPositionOnSort = getUIAttributeBooleanValue("consider_position_for_sort", true);
        this.filterStreams = this.getUIAttributeStringListValue("streams", null);
        this.filterHideStreams = this.getUIAttributeStringListValue("hidden_streams", null);
        this.title = this.getUIAttributeStringValue("title", null);
        this.showSubscribed = this.getUIAttributeBooleanValue("show_subscribed", false);
        log("filterStreams=" + filterStreams);
    }


    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        if (title != null) {
            setTitle(title);
        }
    }

    @Override
    protected void loadArticles() {

        // A zero delay still defers the channel subscription to a later turn of the message loop
        // instead of running it inside loadArticles.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // The list is processed again each time the callback delivers channels.
                ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {

                    @Override
                    public void call(final List<Channel> channels) {
                        // In subscribed mode, filtering waits for the subscribed topic list before
                        // anything is shown.
                        if (showSubscribed) {
                            TopicsManager.getInstance().getSubscribedTopics().subscribe((subscribedChannels -> {
                                // A null or empty topic list is logged, and processResults is not
                                // called, so that emission loads nothing.
                                if (null == subscribedChannels || subscribedChannels.size() == 0) {
                                    Log.e(TAG, "Received no topic channels");
                                    return;
                                }
                                List<Channel> filteredChannels = new ArrayList<>();
                                // Channels are kept in their original order when their id appears
                                // in the subscribed list.
                                for (Channel channel1 : channels) {
                                    if (subscribedChannels.contains(channel1.getId()))
                                        filteredChannels.add(channel1);
                                }
                                processResults(filteredChannels);
                            }));
                        } else {
                            processResults(channels);
                        }

                    }
                });

            }
        }, 0);
    }

    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

    public static UIObject createUIObjectForChannel(UIComponent parent, String channelId) {
        UIObject object = new UIObject(TYPENAME, parent);
        // Restricts the list to the one channel through the "streams" filter. Because sorting is
        // turned off, all of its streams are listed in stored order.
        object.getPrivateParams().addAttribute(new UIAttribute("streams", Arrays.asList(new String[]{channelId})));
        object.getPrivateParams().addAttribute(new UIAttribute("sort", false));
        return object;
    }


    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    private void processResults(List<Channel> channels) {
        // The include and hide lists are applied in both the sorted and unsorted paths.
        List<Channel> filteredChannels = ProgramsUtils.filterChannels(channels, filterStreams, filterHideStreams);
        List<Stream> list = new ArrayList<Stream>();
        if (sort) {
            list = ProgramsUtils.filterAndSortStreams(filteredChannels, type, contentType, this.lowPriorityIds, considerPositionOnSort);
        } else { //list all streams
            for (Channel channel : filteredChannels) {
                list.addAll(channel.getStreams());
            }
        }

        // An explicit title always wins. Otherwise the first stream's channel names the list, and
        // in the sorted path that depends on the sort order.
        if (title == null && !list.isEmpty()) {
            setTitle(list.get(0).getChannel().getName());
        }

        log("populate with", list.size(), "items");

        this.onArticlesLoaded(list);
    }

}
