/*
 * Shows a station's programs as a scrolling list of streams and channels, laid out by settings
 * taken from a ProgramsList config. The static factories pack the config into an argument Bundle
 * through buildBundleDefault, and onViewCreated unpacks it into fields and a
 * ProgramChannelViewParams before calling loadContent(). That method picks a data source from the
 * type argument: downloads, personal recordings, or the station's channels, optionally narrowed to
 * subscribed topics. Each emission passes through loadContent(List), which filters and shapes
 * selectedList, and then setupAdapter, which turns it into header, stream, channel and ad rows.
 * onDestroyView ends both subscriptions and drops the adapter, so every callback depends on the
 * view still existing.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.LayoutAdConfig;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ProgramsListFragment extends Fragment {
    private final static String TAG = "ProgramsListFragment";

    private static final int MAIN_TAB_POSITION_DEFAULT_VALUE = 0;
    private static final String KEY_STATION_ID = "key_station_id";
    private static final String KEY_CHANNEL_ID = "key_channel_id";
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_CONTENT_TYPE = "key_content_type";
    private static final String KEY_CHANNEL_TAB_POSITION = "key_channel_tab_position";
    private static final String KEY_HIDDEN_STREAMS = "hidden_streams";
    private static final String KEY_STREAMS = "streams";
    private static final String KEY_CHANNEL_TARGET = "channel_target";

    private static final String KEY_IMAGE_POSITION = "key_image_position";
    private static final String KEY_MAIN_TAB_POSITION = "key_main_tab_position";
    private static final String KEY_CHANNEL_CONTENT_TEXT_COLOR = "key_channel_content_text_color";
    private static final String KEY_CHANNEL_HEADER_TEXT_COLOR = "key_channel_header_text_color";
    private static final String KEY_CHANNEL_CARD_BACKGROUND = "key_card_background";
    private static final String KEY_CHANNEL_CARD_TEXT_COLOR = "key_channel_card_text_color";
    private static final String KEY_ACCENT_COLOR = "accent_color";
    private static final String KEY_CTA_COLOR = "key_cta_color";
    private static final String KEY_CHANNEL_BUTTON_TEXT_COLOR = "key_channel_button_text_color";
    private static final String KEY_AD_UNIT_ID = "key_ad_unit_id";

    private static final String KEY_SHOW_CHANNEL_AS_TAB = "show_channel_as_tab";
    private static final String KEY_SHOW_SINGLE_ENTRY_TAB = "show_single_entry_tab";
    private static final String KEY_SHOW_SUBSCRIBED = "key_show_subscribed";
    /**
     * Set only when showSubscribed is true, inside the channels callback; it is ended in
     * onDestroyView alongside subscription.
     */
    private Subscription topicSubscription;

    private String stationId;
    private ProgramChannelItemAdapter channelAdapter;
    private RecyclerView channelList;

    private String contentType;
    private String type;
    /**
     * Read from the arguments; it picks the shown channel in tab mode as channelTabPosition - 1,
     * and it gates the ad row, which needs a value of 0.
     */
    private int channelTabPosition;
    private boolean showSingleEntryTab;
    private boolean showChannelAsTab;
    private ArrayList<String> hiddenStreams;
    private ArrayList<String> streams;
    private TextView message;
    /**
     * Holds whichever of the three source subscriptions loadContent() opened.
     */
    private Subscription subscription;
    private ProgramChannelViewParams programChannelViewParams;
    private boolean showSubscribed;

    /**
     * Applies the config defaults, then overwrites the config's show_channel_as_tab value with the
     * explicit showChannelAsTab flag.
     */
    public static ProgramsListFragment newInstance(ProgramsList config, int channelTabPosition, boolean showChannelAsTab) {
        final Bundle args = buildBundleDefault(config);
        args.putInt(KEY_CHANNEL_TAB_POSITION, channelTabPosition);
        args.putBoolean(KEY_SHOW_CHANNEL_AS_TAB, showChannelAsTab);
        final ProgramsListFragment fragment = new ProgramsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps every config default and sets only the channel tab position.
     */
    public static ProgramsListFragment newInstance(ProgramsList config, int channelTabPosition) {
        final Bundle args = buildBundleDefault(config);
        args.putInt(KEY_CHANNEL_TAB_POSITION, channelTabPosition);
        final ProgramsListFragment fragment = new ProgramsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the given string under KEY_TYPE, so it replaces the config's "type" attribute rather
     * than the content type.
     */
    public static ProgramsListFragment newInstance(ProgramsList config, int channelTabPosition, String contentType) {
        final Bundle args = buildBundleDefault(config);
        args.putInt(KEY_CHANNEL_TAB_POSITION, channelTabPosition);
        args.putString(KEY_TYPE, contentType);
        final ProgramsListFragment fragment = new ProgramsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the enum's getValue() under KEY_CONTENT_TYPE, replacing the config's "content_type"
     * attribute.
     */
    public static ProgramsListFragment newInstance(ProgramsList config, int channelTabPosition, ProgramsEnums.ContentType contenType) {
        final Bundle args = buildBundleDefault(config);
        args.putInt(KEY_CHANNEL_TAB_POSITION, channelTabPosition);
        args.putString(KEY_CONTENT_TYPE, contenType.getValue());
        final ProgramsListFragment fragment = new ProgramsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.an_programs_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        channelList = view.findViewById(R.id.channel_list);
        channelList.setLayoutManager(new LinearLayoutManager(getContext()));

        // getArguments() is dereferenced without a check, so the fragment must be built through
        // one of the newInstance factories. Bundle.getInt and getBoolean return 0 or false for
        // keys that are absent.
        stationId = getArguments().getString(KEY_STATION_ID);
        channelTabPosition = getArguments().getInt(KEY_CHANNEL_TAB_POSITION);
        contentType = getArguments().getString(KEY_CONTENT_TYPE);
        type = getArguments().getString(KEY_TYPE);
        showSingleEntryTab = getArguments().getBoolean(KEY_SHOW_SINGLE_ENTRY_TAB);
        showChannelAsTab = getArguments().getBoolean(KEY_SHOW_CHANNEL_AS_TAB);
        // Both lists may be null when the config lacks the attribute; they are passed unchanged to
        // ProgramsUtils.filterChannels.
        hiddenStreams = getArguments().getStringArrayList(KEY_HIDDEN_STREAMS);
        streams = getArguments().getStringArrayList(KEY_STREAMS);
        message = view.findViewById(R.id.message);

        showSubscribed = getArguments().getBoolean(KEY_SHOW_SUBSCRIBED, false);

        // Every value here was resolved in buildBundleDefault, so the colour fallbacks are already
        // applied when this builder runs.
        programChannelViewParams = new ProgramChannelViewParams.Builder()
                .setImagePosition(getArguments().getString(KEY_IMAGE_POSITION))
                .setChannelContentTextColor(getArguments().getInt(KEY_CHANNEL_CONTENT_TEXT_COLOR))
                .setChannelCardBackground(getArguments().getInt(KEY_CHANNEL_CARD_BACKGROUND))
                .setChannelCardTextColor(getArguments().getInt(KEY_CHANNEL_CARD_TEXT_COLOR))
                .setAccentBackgroundColor(getArguments().getInt(KEY_ACCENT_COLOR))
                .setCtaBackgroundColor(getArguments().getInt(KEY_CTA_COLOR))
                .setChannelButtonTextColor(getArguments().getInt(KEY_CHANNEL_BUTTON_TEXT_COLOR))
                .setChannelHeaderTextColor(getArguments().getInt(KEY_CHANNEL_HEADER_TEXT_COLOR))
                .setAdViewId(getArguments().getString(KEY_AD_UNIT_ID))
                .setChannelTarget(getArguments().getString(KEY_CHANNEL_TARGET))
                .setMainTabPosition(getArguments().getInt(KEY_MAIN_TAB_POSITION))
                .build();

        // Personal recordings always render in tab mode, whatever the argument said, because
        // setupAdapter then expands their single channel into stream rows.
        if ("personal_recording".equals(type)) {
            message.setText(StringsManager.getInstance().getString(R.string.an_programs_audio_recordings_tab_message));
            showChannelAsTab = true;
        } else {
            message.setText(StringsManager.getInstance().getString(R.string.an_programs_downloads_tab_message));
        }

        // Must run after all fields and programChannelViewParams are set, since the subscription
        // callbacks read them.
        loadContent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing first stops further emissions from reaching message and channelList after
        // the view is gone.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (topicSubscription != null) {
            topicSubscription.unsubscribe();
            topicSubscription = null;
        }
        if (channelList != null) {
            Log.d(TAG, "cleanList");
            if (channelAdapter != null) {
                // The adapter gets its own cleanup before both references are cleared. A later
                // onViewCreated then builds a fresh adapter in setupAdapter, because
                // channelAdapter is null.
                channelAdapter.onDestroy();
            }
            channelAdapter = null;
            channelList.setAdapter(null);
        }
    }

    /**
     * Each config attribute is resolved into a plain value here, with its fallback, so
     * onViewCreated only reads the Bundle. Note that the "show_subscribed" attribute is stored
     * under KEY_SHOW_SUBSCRIBED.
     */
    private static Bundle buildBundleDefault(ProgramsList config) {
        final Bundle args = new Bundle();
        args.putString(KEY_STATION_ID, config.getStationId());
        args.putSerializable(KEY_CHANNEL_ID, config.getUIAttributeStringValue("channel_id", null));
        args.putInt(KEY_ACCENT_COLOR, getAccentBackground(config));
        args.putString(KEY_TYPE, config.getUIAttributeStringValue("type", null));
        args.putString(KEY_CONTENT_TYPE, config.getUIAttributeStringValue("content_type", null));
        args.putBoolean(KEY_SHOW_SINGLE_ENTRY_TAB, config.getUIAttributeBooleanValue(KEY_SHOW_SINGLE_ENTRY_TAB, true));
        args.putBoolean(KEY_SHOW_CHANNEL_AS_TAB, config.getUIAttributeBooleanValue(KEY_SHOW_CHANNEL_AS_TAB, false));
        args.putStringArrayList(KEY_HIDDEN_STREAMS, config.getUIAttributeStringListValue(KEY_HIDDEN_STREAMS, null));
        args.putStringArrayList(KEY_STREAMS, config.getUIAttributeStringListValue(KEY_STREAMS, null));
        // Without the attribute, the channel target is "program_channel".
        args.putString(KEY_CHANNEL_TARGET, config.getUIAttributeStringValue(KEY_CHANNEL_TARGET, "program_channel"));
        args.putBoolean(KEY_SHOW_SUBSCRIBED, config.getUIAttributeBooleanValue("show_subscribed", false));


        // The CTA colour and, further down, the button text colour both fall back to the accent
        // background when their own attributes are missing.
        args.putInt(KEY_CTA_COLOR, config.getColorUIAttribute("cta_color", getAccentBackground(config)));
        // Defaults to the name of Position.LEFT and is upper-cased, so a config value such as
        // "right" becomes "RIGHT".
        args.putString(KEY_IMAGE_POSITION, config.getUIAttributeStringValue("image_position", ProgramChannelViewParams.Position.LEFT.name()).toUpperCase());
        args.putInt(KEY_CHANNEL_HEADER_TEXT_COLOR, config.getColorUIAttribute("channel_header_text_color", getDefaultHeaderTextColor(config)));
        args.putInt(KEY_CHANNEL_CONTENT_TEXT_COLOR, config.getColorUIAttribute("channel_content_text_color", getDefaultTextColor(config)));
        args.putInt(KEY_CHANNEL_CARD_BACKGROUND, config.getColorUIAttribute("channel_card_background", getDefaultCardBackground(config)));
        args.putInt(KEY_CHANNEL_CARD_TEXT_COLOR, config.getColorUIAttribute("channel_card_text_color", getDefaultCardTextColor(config)));
        args.putInt(KEY_CHANNEL_BUTTON_TEXT_COLOR, config.getColorUIAttribute("channel_button_text_color", getAccentBackground(config)));
        // No default is given, so a null ad unit leaves containsAdView to rely on AdsManager.
        args.putString(KEY_AD_UNIT_ID, config.getUIAttributeStringValue("ad_unit"));
        // Without the attribute, the main tab position is MAIN_TAB_POSITION_DEFAULT_VALUE, which
        // is 0.
        args.putInt(KEY_MAIN_TAB_POSITION, config.getUIAttributeIntValue("tab_position", MAIN_TAB_POSITION_DEFAULT_VALUE));

        return args;
    }

    /**
     * Chooses white text on a dark card and black text otherwise. The card colour is the
     * channel_card_background attribute, or the component's default background when that attribute
     * is missing.
     */
    private static int getDefaultTextColor(UIComponent component) {
        return ColorUtil.isColorDark(component.getColorUIAttribute("channel_card_background", component.getDefaultBackgroundColor())) ? Color.WHITE : Color.BLACK;
    }

    /**
     * The last list given to the adapter; each call of loadContent(List) with a non-empty list
     * replaces it.
     */
    List<Channel> selectedList = new ArrayList<>();

    private void loadContent() {
        Log.d(TAG, "loadContent");

        // Each downloads emission is a single Channel holding every downloaded stream. The message
        // row is shown only when it has no streams, and the channel is wrapped as a one-item list.
        if ("downloaded".equals(type)) {
            subscription = RecordingsManager.getInstance().getDownloadedObservable(stationId)
                    .subscribe(new Action1<Channel>() {
                                   @Override
                                   public void call(Channel channel) {
                                       if (channel.getStreams().size() == 0) {
                                           message.setVisibility(View.VISIBLE);
                                       } else {
                                           message.setVisibility(View.GONE);
                                       }
                                       loadContent(Collections.singletonList(channel));
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                    );
        } else if ("personal_recording".equals(type)) {
            // This branch handles emissions the same way as the downloads branch, but with
            // subscribeOn(mainThread()) added.
            subscription = RecordingsManager.getInstance().getRecordingsObservable(stationId)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Channel>() {
                                   @Override
                                   public void call(Channel channel) {
                                       if (channel.getStreams().size() == 0) {
                                           message.setVisibility(View.VISIBLE);
                                       } else {
                                           message.setVisibility(View.GONE);
                                       }
                                       loadContent(Collections.singletonList(channel));
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                    );
        } else {
            // Each channels emission first shows the full list. When showSubscribed is true, the
            // emission then opens a topics subscription that redraws with only the subscribed
            // channels.
            subscription = ChannelsManager.getInstance().subscribeToChannels(stationId,
                    channels -> {
                        loadContent(channels);
                        if (showSubscribed) {
                            //this is for showing subscribed topics
                            topicSubscription = TopicsManager.getInstance().getSubscribedTopics().subscribe(topics -> {
                                // A null or empty topics result keeps the full, unfiltered list
                                // already shown.
                                if (topics == null || topics.size() == 0) {
                                    Log.e(TAG, "Received no topic channels");
                                    return;
                                }
                                List<Channel> subscribedchannelList = new ArrayList<>();
                                // A channel is kept only when the topics collection contains its
                                // id. For example, channels A, B and C with topics {B} leave only
                                // B.
                                for (Channel channel : channels) {
                                    if (topics.contains(channel.getId())) {
                                        subscribedchannelList.add(channel);
                                    }
                                }
                                loadContent(subscribedchannelList);
                            });
                        }
                    });
        }
    }

    private void loadContent(List<Channel> channels) {
        Log.d(TAG, "loadContent channels");
        // Null or empty input hides the list and returns early, so the adapter keeps whatever rows
        // it already had.
        if (channels == null || channels.size() == 0) {
            channelList.setVisibility(View.GONE);
            Log.e(TAG, "No channels retrieved");
            return;
        }
        channelList.setVisibility(View.VISIBLE);
        // Personal recordings skip the stream and hidden-stream filters and are used as emitted.
        if ("personal_recording".equals(type)) {
            selectedList = channels;
        } else {
            selectedList = ProgramsUtils.filterChannels(channels, streams, hiddenStreams);
            ProgramsUtils.filterStreamChannels(selectedList, type, contentType, null);
        }
        // Downloads are flattened to one stream per row. A channel with one stream is kept as is;
        // a channel with three streams becomes three clones, each holding one stream.
        if ("downloaded".equals(type)) {
            List<Channel> listToDisplay = new ArrayList<>();
            for (Channel channel : selectedList) {
                if (channel.getStreams().size() == 1) {
                    listToDisplay.add(channel);
                } else {
                    for (Stream stream : channel.getStreams()) {
                        Channel childChannel = ProgramsUtils.cloneChannel(channel);
                        // The clone's stream list is cleared and given exactly one stream, so that
                        // get(0) in the sort below returns that stream.
                        childChannel.getStreams().clear();
                        childChannel.getStreams().add(stream);

                        listToDisplay.add(childChannel);
                    }
                }
            }
            selectedList = listToDisplay;
            // Negating compareTo orders rows by their stream's creation time, newest first. For
            // example, times 5, 9 and 7 become 9, 7, 5.
            Collections.sort(selectedList, (lhs, rhs) -> {
                Stream lStream = lhs.getStreams().get(0);
                Stream rStream = rhs.getStreams().get(0);
                return -lStream.getCreationTime().compareTo(rStream.getCreationTime());
            });
        }
        setupAdapter();
    }

    private void setupAdapter() {
        Log.d(TAG, "setupAdapter");
        // Guards against a call that arrives before onViewCreated has set channelList.
        if (channelList == null) {
            return;
        }
        // The adapter is created once and reused, so later emissions only call addAll on it.
        if (channelAdapter == null) {
            channelAdapter = new ProgramChannelItemAdapter(getFragmentManager(), programChannelViewParams);
            channelList.setAdapter(channelAdapter);
        }

        // When shown as a tab, only one channel is rendered: its streams become rows. Personal
        // recordings always use the first (and only) channel at index 0, so channelTabPosition is
        // ignored for them.
        // the downloads tab lists every download (one channel each), whatever its position
        if (showChannelAsTab && !"downloaded".equals(type)) {
            int tabPosition = 0;
            if (!"personal_recording".equals(type)) {
                // Single-entry filtering runs before indexing, so the tab position counts channels
                // in the filtered list. Position 1 maps to index 0 and position 3 to index 2, so
                // this path expects a position from 1 to the list size.
                ProgramsUtils.filterChannelsBySingleEntries(selectedList, showSingleEntryTab);
                tabPosition = channelTabPosition - 1;
            }
            channelAdapter.addAll(buildAdapterDataForChannel(selectedList.get(tabPosition)));
        } else {
            // Outside tab mode, the full selectedList becomes grouped rows, and the downloads tab
            // also takes this path.
            channelAdapter.addAll(buildAdapterData(selectedList));
        }
    }

    /**
     * Sorts the channels into four groups and then concatenates them. A channel with exactly one
     * stream becomes a single StreamItem, a channel with more streams becomes a ChannelItem, and a
     * channel with no streams is skipped.
     */
    private List<ProgramChannelItem> buildAdapterData(List<Channel> channels) {
        List<ProgramChannelItem> liveItems = new ArrayList<>();
        List<ProgramChannelItem> podcastItems = new ArrayList<>();
        List<ProgramChannelItem> videoItems = new ArrayList<>();
        List<ProgramChannelItem> channelItems = new ArrayList<>();

        List<List<ProgramChannelItem>> groups = Arrays.asList(liveItems, podcastItems, videoItems, channelItems);

        for (Channel channel : channels) {
            if (channel.getStreams().isEmpty()) {
                continue;
            }

            if (channel.getStreams().size() == 1) {
                Stream singleStream = channel.getStreams().get(0);
                // Live is tested before video here, so a single live video stream lands in the
                // live group.
                if (singleStream.getLive()) {
                    liveItems.add(new StreamItem(singleStream, false));
                } else if (ProgramsUtils.isVideoStream(singleStream)) {
                    videoItems.add(new StreamItem(singleStream, false));
                } else {
                    podcastItems.add(new StreamItem(singleStream, false));
                }
            } else {
                channelItems.add(new ChannelItem(channel, false));
            }
        }
        // check amount of non empty groups so headers are added only when needed
        int nonEmptyGroupsNumber = 0;
        for (List<ProgramChannelItem> group : groups) {
            if (!group.isEmpty()) {
                nonEmptyGroupsNumber++;
            }
        }
        // Headers are added only when more than one group has rows. For example, 2 live and 3
        // podcast items give two groups, producing Live, 2 rows, Podcasts, 3 rows. Live items
        // alone would get no header.
        if (nonEmptyGroupsNumber > 1) {
            addHeaderItemIfNeeded(liveItems, R.string.an_live);
            addHeaderItemIfNeeded(videoItems, R.string.an_videos);
            addHeaderItemIfNeeded(podcastItems, R.string.an_podcasts);
            addHeaderItemIfNeeded(channelItems, R.string.an_channels);
        }

        // The display order is live, podcasts, channels, videos, which differs from the order in
        // which the headers were added.
        final List<ProgramChannelItem> list = new ArrayList<>(liveItems);
        list.addAll(podcastItems);
        list.addAll(channelItems);
        list.addAll(videoItems);

        if (containsAdView()) {
            // The ad row is inserted at index 0 after the headers, so it sits above any Live
            // header.
            list.add(0, new AdItem());
        }
        return list;
    }

    private boolean containsAdView() {
        // Needs channelTabPosition 0, plus either an ad unit id from the config or a station ad
        // that AdsManager registers for the PROGRAM_LIST placement.
        return channelTabPosition == 0 && (programChannelViewParams.getAdViewId() != null || AdsManager.getInstance().hasStationAdWithPlacement(LayoutAdConfig.PlacementEnum.PROGRAM_LIST));
    }

    /**
     * Used in tab mode, where the rows are one channel's streams. Unlike buildAdapterData, video
     * is tested before live here, so a live video stream joins the video group.
     */
    private List<ProgramChannelItem> buildAdapterDataForChannel(Channel channel) {
        final List<ProgramChannelItem> liveItems = new ArrayList<>();
        final List<ProgramChannelItem> podcastItems = new ArrayList<>();
        final List<ProgramChannelItem> videoItems = new ArrayList<>();

        List<List<ProgramChannelItem>> groups = Arrays.asList(liveItems, podcastItems, videoItems);

        for (Stream stream : channel.getStreams()) {
            final StreamItem streamItem = new StreamItem(stream, false);
            if (ProgramsUtils.isVideoStream(stream)) {
                videoItems.add(streamItem);
            } else if (stream.getLive()) {
                liveItems.add(streamItem);
            } else {
                podcastItems.add(streamItem);
            }
        }
        // check amount of non empty groups so headers are added only when needed
        int nonEmptyGroupsNumber = 0;
        for (List<ProgramChannelItem> group : groups) {
            if (!group.isEmpty()) {
                nonEmptyGroupsNumber++;
            }
        }
        // Uses the same header rule as buildAdapterData, but over three groups; the order is live,
        // videos, podcasts, and no ad row is added.
        boolean sectionsWithHeaders = nonEmptyGroupsNumber > 1;
        if (sectionsWithHeaders) {
            addHeaderItemIfNeeded(liveItems, R.string.an_live);
            addHeaderItemIfNeeded(videoItems, R.string.an_videos);
            addHeaderItemIfNeeded(podcastItems, R.string.an_podcasts);
        }

        final List<ProgramChannelItem> finalList = new ArrayList<>(liveItems);
        finalList.addAll(videoItems);
        finalList.addAll(podcastItems);
        return finalList;
    }

    /**
     * Inserts the header at the front of the group itself, so concatenating the groups afterwards
     * keeps each header above its rows. Empty groups get no header.
     */
    private void addHeaderItemIfNeeded(List<ProgramChannelItem> list, int headerStringResource) {
        if (list.size() > 0) {
            list.add(0, new StreamHeaderItem(StringsManager.getInstance().getString(headerStringResource)));
        }
    }

    private static int getDefaultCardBackground(UIComponent component) {
        int defaultBackgroundColor = component.getDefaultBackgroundColor();
        // An exactly white default background is returned unchanged. Any other colour picks a
        // semi-transparent resource: the light one over a dark background and the dark one over a
        // light background.
        return defaultBackgroundColor != Color.WHITE ? component.getContext().getResources().getColor(ColorUtil.isColorDark(defaultBackgroundColor) ? R.color.content_semi_transparent_bg_light : R.color.content_semi_transparent_bg_dark) : defaultBackgroundColor;
    }

    private static int getDefaultCardTextColor(UIComponent component) {
        // Uses the same darkness rule as getDefaultTextColor, based on the channel_card_background
        // attribute or the default background.
        return ColorUtil.isColorDark(component.getColorUIAttribute("channel_card_background", component.getDefaultBackgroundColor())) ? Color.WHITE : Color.BLACK;
    }

    private static int getAccentBackground(UIComponent component) {
        // Falls back to the an_accent_background resource colour when the accent_background_color
        // attribute is missing.
        return component.getColorUIAttribute("accent_background_color", component.getColor(R.color.an_accent_background));
    }

    private static int getDefaultHeaderTextColor(UIComponent component) {
        // Bases the header text on the channel_header_background attribute, or on the default
        // background when it is absent: white over dark, black otherwise.
        int headerBgColor = component.getColorUIAttribute("channel_header_background", component.getDefaultBackgroundColor());
        return ColorUtil.isColorDark(headerBgColor) ? Color.WHITE : Color.BLACK;
    }
}
