/*
 * Keeps the player screen's titles, controls, seek bar and extra buttons in step with the stream
 * being shown and with the player's state. The constructor looks up the views, wires the click
 * handlers and subscribes to channel, entry, progress, track data, sleep timer, alarm, live
 * schedule and app visibility streams. Each handler updates the shared fields entry, entryState,
 * trackDataEvent and channels, then redraws through showStream and setChannelNameLogic. showStream
 * chooses the CTL or the normal layout and sets up seeking, skip, stop, broadcast and recording
 * controls according to whether the stream is live and seekable. The subscriptions stay open until
 * clean() unsubscribes them.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.ArtWorkManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.media.AlarmDataEvent;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.ProgressEvent;
import com.fenvitor.player.library.managers.media.SleepTimerDataEvent;
import com.fenvitor.player.library.managers.media.TrackDataEvent;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.LiveScheduleEvent;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.player.broadcast.ConnectionUIListener;
import com.fenvitor.player.library.ui.engine.views.player.broadcast.ZenoBroadcastDialogFragment;
import com.fenvitor.player.library.ui.engine.views.player.broadcast.ZenoBroadcastManager;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils;
import com.fenvitor.player.library.ui.engine.views.station.OpenCTLBus;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.api.StatisticsApi;
import com.fenvitor.playerlibrary.model.ArtWorkInfo;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.ContentRatingEvent;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Update views base on entry types (live, cvs, ctl, pdc, programmed  or anything smaller than station
 * Separated file from PlayerView
 */
public class PlayerViewEntryStatusUtil {
    private static final String TAG = PlayerViewEntryStatusUtil.class.getSimpleName();
    /**
     * Seconds passed to PlayerManager.backward and forward by the skip buttons, so each tap moves
     * 15 seconds.
     */
    private static final int BACKWARD_SECONDS = 15;
    private static final int FORWARD_SECONDS = 15;
    //threshold used for updating live-seekable progress
    private int LIVE_SEEKING_THRESHOLD = 10;
    //minimum position in seconds for seeking live-seekable streams
    private int LIVE_SEEKING_LOWER_LIMIT = 10;

    /**
     * Owning view: it supplies the root view, context, station, UI attributes and color util, and
     * it is told about each stream that is shown.
     */
    private PlayerView playerView;
    /**
     * Statistics API client built in the constructor from the an_player_api base URL; in this
     * class it is used only to post content rating events.
     */
    private ANRetrofit<StatisticsApi> anRetrofit;
    /**
     * Handler tied to the looper of the thread that runs the constructor; enableBroadcastButton
     * clears it and posts to it again so that only the latest broadcast icon change is applied.
     */
    private Handler handler = new Handler();
    // used for animations
    private ValueAnimator bounceValueAnimator;
    //shortcuts
    private View view;
    //references to views
    private View backwardBtn;
    private View forwardBtn;
    private ImageView playBtn;
    private View stopBtn;
    /**
     * Skip button containers and their spacers; showStream always changes all four together so the
     * row stays balanced.
     */
    private View forwardLayout;
    private View backwardLayout;
    private View forwardLayoutSpacing;
    private View backwardLayoutSpacing;

    /**
     * Like and dislike layouts are tap targets; each has a button that bounces and an overlay that
     * floats up and fades out when tapped.
     */
    private View likeLayout;
    private View likeBtn;
    private View likeBtnAnim;
    private View dislikeLayout;
    private View dislikeBtn;
    private View dislikeBtnAnim;

    /**
     * Broadcast button; showStream shows it only for the first live stream of a station that has a
     * Zeno server URL and conference id.
     */
    private ImageView zenoBroadcast;

    private ImageView miniButtonPlay;
    private TextView streamName;
    private TextView channelName;
    private TextView bottomStreamName;
    private TextView bottomChannelName;
    /**
     * Seek bar: for on-demand streams the max is the duration and the progress is the position;
     * for live seekable streams the max is reset to 0 and then seeded from the first positive
     * progress event.
     */
    private SeekBarCompat videoProgress;
    private TextView elapsedTime;
    private TextView remainingTime;
    private ImageView videoThumbnail;
    /**
     * Shown only for live MP3 or AAC streams when the enable_audio_recording attribute is set.
     */
    private RecordingButton recordingButton;
    //ctl section
    private View ctlBackground;
    private TextView ctlStreamName;
    private View ctlButton;
    private View ctlHeader;
    private View ctlControls;
    private View playerControls;
    private View socialContainer;
    private View homeLabel;
    //util
    private EntryEvent.State entryState;
    /**
     * Latest track metadata for the shown entry; cleared on PREPARING and read by
     * setChannelNameLogic and by the content rating request.
     */
    private TrackDataEvent trackDataEvent;
    /**
     * Eligible channels from the channel subscription, null until it first emits;
     * firstEligibleStream uses its first stream as the fallback for play and share.
     */
    private List<Channel> channels;
    /**
     * Stream currently displayed, null until showStream first runs; progress and track data events
     * for other stream ids are ignored.
     */
    private Stream entry;
    /**
     * Read once from UI attributes (default false); gates the recording button in showStream.
     */
    private boolean enableAudioRecording;
    /**
     * Whether the home label may appear when the normal player is shown while opened; read from a
     * boolean resource.
     */
    private boolean showHomeLabel;
    // sleep timer
    private View sleepTimerActive;
    private ImageView sleepTimerInactive;
    private rx.Subscription sleepTimerDataSubscription;
    //alarm
    private ImageView alarmIcon;
    private rx.Subscription alarmDataSubscription;
    // setup live schedule
    private Subscription liveScheduleSubscription;

    //subscriptions
    private Subscription channelsSubscription;
    private Subscription entryEventSubscription;
    private Subscription progressSubscription;
    private Subscription trackDataSubscription;
    private Subscription appStateSubscription;

    /**
     * Does all setup in one pass: views are looked up first because every listener and
     * subscription registered afterwards captures these fields.
     */
    PlayerViewEntryStatusUtil(PlayerView playerView) {
        this.playerView = playerView;
        // The base URL comes from a string resource, so a station build can point the statistics
        // calls elsewhere without code changes.
        anRetrofit = new ANRetrofit.Builder<StatisticsApi>()
                .baseUrl(playerView.getContext().getString(R.string.an_player_api))
                .setService(StatisticsApi.class)
                .build();

        //get internal views needed
        view = this.playerView.getView();
        backwardBtn = view.findViewById(R.id.backward_button);
        playBtn = (ImageView) view.findViewById(R.id.play_button);
        stopBtn = view.findViewById(R.id.stop_button);
        forwardBtn = view.findViewById(R.id.forward_button);
        forwardLayout = view.findViewById(R.id.forward_layout);
        backwardLayout = view.findViewById(R.id.backward_layout);
        forwardLayoutSpacing = view.findViewById(R.id.forward_layout_spacing);
        backwardLayoutSpacing = view.findViewById(R.id.backward_layout_spacing);

        likeLayout = view.findViewById(R.id.like_layout);
        likeBtn = view.findViewById(R.id.like);
        likeBtnAnim = view.findViewById(R.id.like_anim);
        dislikeLayout = view.findViewById(R.id.dislike_layout);
        dislikeBtn = view.findViewById(R.id.dislike);
        dislikeBtnAnim = view.findViewById(R.id.dislike_anim);

        zenoBroadcast = view.findViewById(R.id.zeno_broadcast);

        ImageView shareBtn = view.findViewById(R.id.share_button);
        miniButtonPlay = view.findViewById(R.id.mini_button_play);
        streamName = view.findViewById(R.id.player_stream_name);
        channelName = view.findViewById(R.id.player_station_name);
        bottomStreamName = view.findViewById(R.id.stream_name);
        bottomChannelName = view.findViewById(R.id.channel_name);
        // Casts assume the layout declares these exact view types; a different type here throws
        // ClassCastException when the player is built.
        videoProgress = (SeekBarCompat) view.findViewById(R.id.video_progress);
        elapsedTime = (TextView) view.findViewById(R.id.elapsed_time);
        remainingTime = (TextView) view.findViewById(R.id.remaining_time);
        videoThumbnail = (ImageView) view.findViewById(R.id.video_thumbnail);
        recordingButton = (RecordingButton) view.findViewById(R.id.recording_button);
        //ctl instance loading
        ctlBackground = this.playerView.getView().findViewById(R.id.ctl_background);
        // CTL views are fetched from the same root view as above; showCtlPlayer and
        // showStreamPlayer switch their visibility.
        ctlControls = this.playerView.getView().findViewById(R.id.player_ctl_controls);
        ctlStreamName = this.playerView.getView().findViewById(R.id.ctl_stream_title);
        ctlButton = this.playerView.getView().findViewById(R.id.ctl_stream_button);
        ctlHeader = this.playerView.getView().findViewById(R.id.ctl_header);
        playerControls = this.playerView.getView().findViewById(R.id.bottom_layout);
        socialContainer = this.playerView.getView().findViewById(R.id.social_container);
        homeLabel = this.playerView.getView().findViewById(R.id.home_label);


        //UI attributes
        enableAudioRecording = playerView.getUIAttributeBooleanValue("enable_audio_recording", false);
        // CTA colors fall back to library colors when the attributes are absent; they tint the
        // mini play icon and fill its background shape.
        int colorCTA = playerView.getColorUIAttribute("miniplayer_cta_color",
                playerView.getColor(R.color.content_semi_transparent_bg_dark));
        int colorCTABackground = playerView.getColorUIAttribute("miniplayer_cta_background",
                playerView.getColor(R.color.an_poster_overlay));
        // Read from resources rather than UI attributes, so it is fixed per build.
        showHomeLabel = playerView.getContext().getResources().getBoolean(R.bool.an_cfg_show_home_label_in_player);

        // Adapt the size of stream name, when channel name visibility changed
        channelName.setTag(channelName.getVisibility());
        // The global layout listener runs on every layout pass; the tag holds the last seen
        // visibility so the text size changes only when channelName actually flips, for example
        // from VISIBLE to GONE, which switches streamName to the single-line dimension.
        channelName.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int channelVisibility = channelName.getVisibility();
            // The cast is valid because the tag is only ever set from getVisibility(), which
            // returns an int boxed as Integer.
            if ((Integer)(channelName.getTag()) != channelVisibility) {
                //update the tag and do the resize
                channelName.setTag(channelName.getVisibility());
                if (channelVisibility == View.VISIBLE) {
                    streamName.setTextSize(TypedValue.COMPLEX_UNIT_PX, playerView.getContext().getResources().getDimension(R.dimen.an_player_stream_name));
                } else {
                    streamName.setTextSize(TypedValue.COMPLEX_UNIT_PX, playerView.getContext().getResources().getDimension(R.dimen.an_player_stream_name_single));
                }
            }
        });

        // Starts with the play icon; the entry event handler swaps it for pause when a stream
        // starts.
        miniButtonPlay.setImageResource(R.drawable.p_u_play_stream_simple_alternate);
        miniButtonPlay.setColorFilter(colorCTA);
        ((GradientDrawable) miniButtonPlay.getBackground()).setColor(colorCTABackground);

        //cms string localization

        ((TextView) playerView.getView().findViewById(R.id.ctl_stream_info)).setText(StringsManager.getInstance().getString(R.string.an_ctl_listen_warning));
        ((TextView) playerView.getView().findViewById(R.id.ctl_header_title)).setText(StringsManager.getInstance().getString(R.string.an_ctl_stream_not_available));
        ((TextView) playerView.getView().findViewById(R.id.ctl_message)).setText(StringsManager.getInstance().getString(R.string.an_call_to_listen));

        // Must run after the like and dislike views above are looked up, since it wires their
        // click listeners.
        setupContentRating();

        // setup sleep timer
        View sleepTimerContainer = view.findViewById(R.id.sleep_timer);
        // The sleep timer is on unless the enable_sleep_timer attribute is explicitly false; when
        // it is off, its views and subscription are never set up.
        if (playerView.getUIAttributeBooleanValue("enable_sleep_timer", true)) {
            sleepTimerContainer.setVisibility(View.VISIBLE);
            sleepTimerActive = view.findViewById(R.id.sleep_timer_active);
            sleepTimerInactive = (ImageView) view.findViewById(R.id.sleep_timer_inactive);
            ((TextView) sleepTimerActive.findViewById(R.id.sleep_timer_label)).
                    setText(StringsManager.getInstance().getString(R.string.an_sleep_label).toUpperCase());

            // Both the inactive icon and the active countdown open the same dialog;
            // showSleepTimerDialog decides whether the stop option is offered.
            sleepTimerInactive.setOnClickListener((v) -> showSleepTimerDialog(playerView));
            sleepTimerActive.setOnClickListener((v) -> showSleepTimerDialog(playerView));
            // When a timer event reports done, the inactive icon comes back; otherwise the active
            // view's minute label is rewritten with the value from getRemainingMinutes formatted
            // by DateUtil.secondsToString.
            sleepTimerDataSubscription = PlayerManager.getInstance().subscribeToSleepTimer((SleepTimerDataEvent event) -> {
                if (event.isDone()) {
                    sleepTimerInactive.setVisibility(View.VISIBLE);
                    sleepTimerActive.setVisibility(View.GONE);
                } else {
                    String seconds = DateUtil.secondsToString(event.getRemainingMinutes());
                    ((TextView) sleepTimerActive.findViewById(R.id.sleep_timer_active_min)).setText(seconds);
                }
            });
        } else {
            sleepTimerContainer.setVisibility(View.GONE);
        }

        // Looked up whether or not the alarm is enabled so it can be hidden in the else branch.
        alarmIcon = (ImageView) view.findViewById(R.id.alarm_time_icon);
        if (playerView.getUIAttributeBooleanValue("enable_alarm_clock", true)) {

            alarmIcon.setVisibility(View.VISIBLE);
            alarmIcon.setOnClickListener((v) -> showAlarmDialog(playerView));
            // The icon reflects the alarm state at construction; later changes come from the
            // dialog's save callback or from the receiver subscription.
            if (PlayerManager.getInstance().alarmActive()) {
                alarmIcon.setImageResource(R.drawable.an_active_alarm_icon);
            } else {
                alarmIcon.setImageResource(R.drawable.an_alarm_icon);
            }
            // Any alarm receiver event resets the icon to the inactive form, whatever the event
            // contains.
            alarmDataSubscription = PlayerManager.getInstance().subscribeToAlarmReceiver((AlarmDataEvent event) -> {
                alarmIcon.setImageResource(R.drawable.an_alarm_icon);
            });
        } else {
            alarmIcon.setVisibility(View.GONE);
        }

        // setup the live schedule on stream
        liveScheduleSubscription = PlayerManager.getInstance().subscribeToLiveSchedule((LiveScheduleEvent event) -> {
            // Each live schedule event may retitle the stream and update the channel line; see
            // updateEntry.
            updateEntry(event);
        });

        // Shares the last stream the player manager played, otherwise the first eligible stream;
        // when neither exists the tap does nothing.
        shareBtn.setOnClickListener(view -> {
            Stream stream = PlayerManager.getInstance().getLastStream();
            if (stream != null) {
                ShareManager.getInstance().shareStream(stream);
            } else if (firstEligibleStream() != null) {
                // Same stream that firstEligibleStream just returned non-null, read again through
                // the channels list.
                ShareManager.getInstance().shareStream(channels.get(0).getStreams().get(0));
            }
        });

        //channels are needed for finding first stream
        channelsSubscription = ChannelsManager.getInstance().subscribeToChannels(playerView.getStationId(), (List<com.fenvitor.playerlibrary.model.Channel> ch) -> {
            //get the eligible channels for player (based on cms configuration)
            channels = ProgramsUtils.filterChannels(ch,
                    playerView.getUIAttributeStringListValue("streams", null),
                    playerView.getUIAttributeStringListValue("hidden_streams", null));

            // and add copies of the channels without their HTML streams
            for (com.fenvitor.playerlibrary.model.Channel c : ch) {
                // Keeps only the non-HTML streams of each raw channel; a channel whose streams are
                // all HTML gets no copy.
                List<com.fenvitor.playerlibrary.model.Stream> filtered = new ArrayList<>();
                for (Stream s : c.getStreams()) {
                    if (s.getType() != Stream.TypeEnum.HTML) {
                        filtered.add(s);
                    }
                }
                // The copy repeats the source channel's fields but carries only the filtered
                // stream list, and it is appended after the filtered channels, so both may be in
                // the list.
                if (filtered.size() > 0) {
                    com.fenvitor.playerlibrary.model.Channel channel = new com.fenvitor.playerlibrary.model.Channel();
                    channel.setDescription(c.getDescription());
                    channel.setId(c.getId());
                    channel.setImage(c.getImage());
                    channel.setName(c.getName());
                    channel.setPriority(c.getPriority());
                    channel.setQuality(c.getQuality());
                    channel.setStreams(filtered);
                    channel.setPremiumContent(c.getPremiumContent());
                    channel.setStreamCount(c.getStreamCount());
                    channels.add(channel);
                }
            }
            // if we have a last entry, we try to set up the player again
            if (entry != null) {
                // Re-shows the current entry using the Stream object from the fresh channel data;
                // it searches the raw list, not the filtered one, and stops at the first id match.
                for (com.fenvitor.playerlibrary.model.Channel channel : ch) {
                    if (channel.getStreams() != null) {
                        for (Stream stream : channel.getStreams()) {
                            if (stream.getId() != null && stream.getId().equals(entry.getId())) {
                                showStream(stream);
                                return;
                            }
                        }
                    }
                }
            }
        });

        // subscribe to simple entry events
        entryEventSubscription = PlayerManager.getInstance().subscribeToEntryEvents((EntryEvent event) -> {
            // we need to make sure we're running on the UI thread
            view.post(() -> {
                // isDestroyed exists only from API 17, hence the version check; the finishing
                // check below applies on every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                        playerView.getContext().isDestroyed()) {
                    //activity is dead, no point to update the view
                    return;
                }
                if (playerView.getContext().isFinishing()) {
                    //activity is finished, no point to update the view
                    return;
                }
                try {
                    Log.d(TAG, "updatePlayerState:: subscribeToEntryEvents - Handling stream events:" + event);
                    // A null event or one without an entry is logged and ignored, leaving the
                    // current display as it is.
                    if (event == null || event.getEntry() == null) {
                        Log.e(TAG, "Event received is null... Please investigate");
                        return;
                    }
                    // Switches the display to the event's entry when nothing is shown yet or a
                    // different stream arrives, except for STOPPED events, so a stop never
                    // replaces what is on screen.
                    if (entry == null || !Util.isTheSameStream(event.getEntry(), entry)) {
                        // show the new entry
                        if (event.getState() != EntryEvent.State.STOPPED) {
                            showStream(event.getEntry());
                        }
                    }

                    // On PREPARING the thumbnail is hidden and old track data is dropped so
                    // metadata from the previous stream cannot reappear; both channel lines show
                    // the loading text.
                    if (event.getState() == EntryEvent.State.PREPARING) {
                        videoThumbnail.setVisibility(View.GONE);
                        trackDataEvent = null;
                        channelName.setVisibility(View.VISIBLE);
                        channelName.setText(StringsManager.getInstance().getString(R.string.an_loading));
                        bottomChannelName.setVisibility(View.VISIBLE);
                        bottomChannelName.setText(StringsManager.getInstance().getString(R.string.an_loading));
                    } else if(event.getState() == EntryEvent.State.ERROR) {
                        // On ERROR both channel lines show the stream-down text instead of the
                        // channel or track name.
                        channelName.setVisibility(View.VISIBLE);
                        channelName.setText(StringsManager.getInstance().getString(R.string.an_stream_down_no_dial));
                        bottomChannelName.setVisibility(View.VISIBLE);
                        bottomChannelName.setText(StringsManager.getInstance().getString(R.string.an_stream_down_no_dial));
                        // The player is opened on the bus only for entries with an id, so the user
                        // sees the error.
                        if (event.getEntry().getId() != null) {
                            // open player
                            GeneralActionBus.getInstance().post("show_player");
                        }

                    } else if (entryState != event.getState()) {
                        // Any other state redraws the channel line only when it differs from the
                        // last stored state, avoiding repeated redraws for duplicate events.
                        setChannelNameLogic();
                    }
                    // Only STARTED shows the pause icon; every other state, including PREPARING
                    // and PAUSED, shows play.
                    switch (event.getState()) {
                        case STARTED:
                            playBtn.setImageResource(R.drawable.pause);
                            miniButtonPlay.setImageResource(R.drawable.p_u_pause_stream_simple_alternate);
                            break;
                        default:
                            playBtn.setImageResource(R.drawable.play);
                            miniButtonPlay.setImageResource(R.drawable.p_u_play_stream_simple_alternate);
                            break;
                    }
                    playBtn.setContentDescription(Util.getPlayImageContentDescription(event.getState()));
                    miniButtonPlay.setContentDescription(Util.getPlayImageContentDescription(event.getState()));

                    // Stored after the comparison above so the next event is compared with this
                    // one.
                    entryState = event.getState();
                    // An END event may start the next stream of the same channel; see
                    // handleAutoPlay.
                    if (event.getState() == EntryEvent.State.END) {
                        handleAutoPlay(event);
                    }
                } catch (Exception e) {
                    // updating the views may fail while the activity is finishing
                    Log.d(TAG, "error on update stream, probably activity is finishing", e);
                }
            });

        });
        // Progress events for a different stream id are dropped before posting, so only the shown
        // entry moves the bar.
        progressSubscription = PlayerManager.getInstance().subscribeToProgressEvent((ProgressEvent event) -> {
                       // only if we dont have the mediaID set null
                       if (view != null && entry != null && event.getEntry() != null && entry.getId().equals(event.getEntry().getId())) {
                             // Progress arrives off the UI thread, so the bar and text are updated
                             // in a posted runnable.
                             view.post(() -> {
                                 String elapsedTimeText = TimeUtil.formatTime(event.getProgress());
                                 if (event.getEntry() != null) {
                                           // special handling for live and non seekable entries
                                              if (!event.getEntry().getLive()) {
                                                      // On-demand entries move the bar directly and show
                                                      // the elapsed time.
                                                      videoProgress.setProgress(event.getProgress());
                                                 } else if (event.getEntry().getIsSeekable()) {
                                                       // live with pause button
                                                       // live progress simulation
                                                       if (videoProgress.getMax() == 0 && event.getProgress() > 0) {
                                                               // The first positive progress on a live seekable
                                                               // stream seeds both max and progress, for example
                                                               // 120 gives a full bar at 120; showStream's reset to
                                                               // 0 is what re-arms this.
                                                               videoProgress.setMax(event.getProgress());
                                                               videoProgress.setProgress(event.getProgress());
                                                           }
                                                       // At the live edge with the new value within the
                                                       // threshold, e.g. max 120, bar 120 and event 125
                                                       // differ by 5, the elapsed text is left blank.
                                                       if (videoProgress.getMax() == videoProgress.getProgress() && isLiveSeekingProgressInsideThreshold(event)) {
                                                               elapsedTimeText = "";
                                                           } else {
                                                               // Only a jump beyond the threshold moves the bar,
                                                               // e.g. event 100 against bar 120 differs by 20, so
                                                               // the bar goes to 100.
                                                               if (!isLiveSeekingProgressInsideThreshold(event) ) {
                                                                       // progress is out of threshold so we need to update the progress bar
                                                                      videoProgress.setProgress(event.getProgress());
                                                                      }
                                                               // The text then shows how far behind the seeded max
                                                               // the bar is, e.g. 120 minus 100 gives minus the
                                                               // formatted 20 seconds.
                                                               elapsedTimeText = String.format("-%s", TimeUtil.formatTime(videoProgress.getMax() - videoProgress.getProgress()));
                                                           }
                                                   }
                                           }
                                 // For live streams that are not seekable neither branch runs, so
                                 // the plain formatted progress is shown as elapsed time.
                                 elapsedTime.setText(elapsedTimeText);
                                   });
                         }
        });
        // Track data is kept only for the shown entry; it is stored on the emitting thread and the
        // redraw is posted to the UI thread.
        trackDataSubscription = PlayerManager.getInstance().subscribeToTrackDataEvent((TrackDataEvent event) -> {
            if (view != null && entry != null && event.getStream() != null && entry.getId().equals(event.getStream().getId())) {
                trackDataEvent = event;
                view.post(() -> {
                    setChannelNameLogic();
                });
            }
        });

        // Toggles pause and play on the last event's entry when it is playing or is not a cloned
        // stream; otherwise it falls back to playing the first eligible stream.
        playBtn.setOnClickListener((v) -> {
            EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
            if (lastEvent != null && lastEvent.getEntry() != null &&
                    (lastEvent.getState() == EntryEvent.State.STARTED || !PlayerManager.getInstance().isClonedStream(lastEvent.getEntry()))) {
                // Analytics receives a null station when the entry has no channel.
                Station station = null;
                if (lastEvent.getEntry().getChannel() != null) {
                    station = StationManager.getInstance().getStationForChannel(
                            lastEvent.getEntry().getChannel().getId());
                }
                // A STARTED entry is paused; any other state resumes it, and each action is logged
                // with its station.
                if (lastEvent.getState() == EntryEvent.State.STARTED) {
                    PlayerManager.getInstance().triggerPause(lastEvent.getEntry());
                    AnalyticsManager.getInstance().trackPlayerAction(station, AnalyticsManager.PlayerAction.PAUSE, AnalyticsManager.PlayerScreen.player);
                } else {
                    PlayerManager.getInstance().triggerPlay(lastEvent.getEntry());
                    AnalyticsManager.getInstance().trackPlayerAction(station, AnalyticsManager.PlayerAction.PLAY, AnalyticsManager.PlayerScreen.player);

                }
            } else if (firstEligibleStream() != null) {
                // Fallback play of the first stream of the first eligible channel, used before any
                // entry has played.
                PlayerManager.getInstance().triggerPlay(channels.get(0).getStreams().get(0));
                AnalyticsManager.getInstance().trackPlayerAction(StationManager.getInstance().getStationForChannel(
                        channels.get(0).getStreams().get(0).getChannel().getId()), AnalyticsManager.PlayerAction.PLAY, AnalyticsManager.PlayerScreen.player);
            }

        });
        // Each button gets its own rotation animator; forward rotates clockwise, backward
        // counterclockwise.
        setupSkipButton(forwardBtn, true);
        setupSkipButton(backwardBtn, false);
        setupZenoBroadcastButton();
        // Stops the live stream and resets the elapsed text: blank for seekable entries, formatted
        // zero otherwise; it reads entry, which showStream sets.
        stopBtn.setOnClickListener((v) -> {
            PlayerManager.getInstance().stopLive();
            elapsedTime.setText(entry.getIsSeekable() ? "" : TimeUtil.formatTime(0));
            AnalyticsManager.getInstance().trackPlayerAction(StationManager.getInstance().getStationForChannel(
                    entry.getChannel().getId()), AnalyticsManager.PlayerAction.STOP, AnalyticsManager.PlayerScreen.player);
        });

        // The mini player button delegates to the main play button so both follow the same play
        // and pause rules.
        miniButtonPlay.setOnClickListener((v) -> playBtn.callOnClick());

        videoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks only on release; progress changes while dragging are ignored, so one seek and
            // one analytics event happen per gesture.
            public void onStopTrackingTouch(SeekBar seekBar) {
                AnalyticsManager.getInstance().trackPlayerAction(retrieveCurrentStation(), AnalyticsManager.PlayerAction.SEEK,
                        AnalyticsManager.PlayerScreen.player, (long) seekBar.getProgress());
                //we set minimum number of seconds for seeking live-seekable streams
                if (Util.isLiveAndSeekable(entry) && seekBar.getProgress() <= LIVE_SEEKING_LOWER_LIMIT) {
                    // Live seekable streams clamp low seeks, e.g. a release at 4 seeks to the 10
                    // second lower limit instead.
                    PlayerManager.getInstance().seek(LIVE_SEEKING_LOWER_LIMIT);
                    return;
                }
                // Progress is passed straight through as the seek position, in the same units the
                // progress events use.
                PlayerManager.getInstance().seek(seekBar.getProgress());
            }
        });
        //block touch for live not seekable streams
        videoProgress.setOnTouchListener((v, event) -> entry == null || Util.isLiveAndNotSeekable(entry));

        // When the app goes to the background while a YouTube entry is shown, the thumbnail is
        // made visible again; errors on this stream are only printed.
        appStateSubscription = AppStateManager.getInstance().getAppVisibleObservable()
                .subscribe((Boolean visible)->{
            if (!visible && entry != null && entry.getType() == Stream.TypeEnum.YOUTUBE && videoThumbnail != null) {
                Log.d(TAG, "show videoThumbnail");
                // Posted to the thumbnail so the visibility change runs on the UI thread.
                videoThumbnail.post(() -> videoThumbnail.setVisibility(View.VISIBLE));
            }
        }, (Throwable t)->{
            t.printStackTrace();
        });
    }

    /**
     * The animator is created once per button and reused; a tap while it runs still skips but does
     * not restart the animation.
     */
    private void setupSkipButton(View button, boolean forward) {

        ObjectAnimator animator = createSkipObjectAnimator(button, forward);

        button.setOnClickListener(v -> {
            if(forward){
                // The skip happens before the animation check, so fast repeated taps each move the
                // position by 15 seconds.
                PlayerManager.getInstance().forward(FORWARD_SECONDS);
            } else {
                PlayerManager.getInstance().backward(BACKWARD_SECONDS);
            }
            if(!animator.isRunning())
                animator.start();
        });
    }

    /**
     * Rotates from the current angle to plus or minus 45 degrees and back: a repeat count of 1
     * with REVERSE plays the 200 ms rotation forward and then backward, 400 ms in all.
     */
    private ObjectAnimator createSkipObjectAnimator(View view, boolean forward) {
        //rotation pivot
        float rotationPivot = forward ? 45.0f : -45.00f;

        // animation
        ObjectAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.ROTATION, rotationPivot));

        rotation.setRepeatCount(1);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setRepeatMode(ValueAnimator.REVERSE);
        rotation.setDuration(200);
        return rotation;
    }

    private void setupContentRating() {
        // The rating controls are shown and wired only when the station enables content rating;
        // otherwise they keep the layout's own visibility and get no listener.
        if(playerView.getStation().getEnableContentRating()) {
            likeLayout.setVisibility(View.VISIBLE);
            dislikeLayout.setVisibility(View.VISIBLE);

            likeLayout.setOnClickListener(getContentRatingListener(ContentRatingEvent.ValueEnum.LIKE, likeBtn, likeBtnAnim));
            dislikeLayout.setOnClickListener(getContentRatingListener(ContentRatingEvent.ValueEnum.DISLIKE, dislikeBtn, dislikeBtnAnim));
        }
    }

    /**
     * Disables the tapped layout at once so a second tap cannot send another rating mid-animation;
     * the pop animation's end listener enables it again.
     */
    private View.OnClickListener getContentRatingListener(ContentRatingEvent.ValueEnum value, View startAnimView, View popAnimView) {
        return v -> {
            v.setEnabled(false);
            startContentRatingBounceAnimation(startAnimView);
            startContentRatingPopAnimation(popAnimView, v);
            sendContentRatingEvent(value);
        };
    }

    private void sendContentRatingEvent(ContentRatingEvent.ValueEnum value) {
        // Track metadata is sent as text when track data is known and as null otherwise.
        String trackDataEventValue = trackDataEvent != null ? trackDataEvent.getTrackData().toString() : null;
        ContentRatingEvent contentRatingEvent = new ContentRatingEvent();
        contentRatingEvent.setValue(value);
        contentRatingEvent.setStationId(playerView.getStationId());
        // The stream id comes from the player view's current stream, not from this class's entry
        // field.
        contentRatingEvent.setStreamId(playerView.getCurrentStream().getId());
        contentRatingEvent.setTimestamp(Calendar.getInstance().getTime());
        contentRatingEvent.setTrackMetadata(trackDataEventValue);
        // The request runs on the io scheduler and its result on the computation scheduler, so the
        // callbacks only log and must not touch views.
        anRetrofit.getService().createContentRatingEvent(contentRatingEvent)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe((v) ->
                                Log.d(TAG, "Content rating event sent - value: " + value + " for station: " +
                                        playerView.getStationId() + " stream: " + playerView.getCurrentStream().getId())
                        , (t) -> Log.e(TAG, "Failed to create content rating for station: " + playerView.getStationId() +
                                " stream: " + playerView.getCurrentStream().getId()));
    }

    /**
     * Floats the overlay 500 pixels up over 600 ms and fades it out during the last 300 ms; at
     * fade end it restores the start offset and full alpha so the next tap starts from the same
     * place.
     */
    private void startContentRatingPopAnimation(View animLayout, View contentRatingButton) {

        // Captures the starting vertical offset before animating so it can be put back at the end.
        final float viewStartXPos = animLayout.getTranslationY();
        animLayout.clearAnimation();

        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(animLayout, "translationY", -500);
        translateAnimator.setDuration(600);
        translateAnimator.start();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animLayout, "alpha", 0);
        alphaAnimator.setDuration(300);
        alphaAnimator.setStartDelay(300);
        // The reset and re-enable hang off the alpha animation, which ends together with the
        // translation at 600 ms.
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animLayout.setTranslationY(viewStartXPos);
                animLayout.setAlpha(1);
                contentRatingButton.setEnabled(true);
            }
        });
        alphaAnimator.start();
    }

    /**
     * Grows the button's layout size from 1 to 1.3 times and back, 300 ms each way, by rewriting
     * its layout params each frame; e.g. a 40 pixel wide button peaks at 52 pixels.
     */
    private void startContentRatingBounceAnimation(View contentRatingButton) {
        float viewWidth = contentRatingButton.getWidth();
        float viewHeight = contentRatingButton.getHeight();
        contentRatingButton.setPivotX(contentRatingButton.getX() + contentRatingButton.getWidth()/2);
        // The field holds only the latest bounce animator; a new tap replaces the reference
        // without stopping an earlier one.
        bounceValueAnimator = ValueAnimator.ofFloat(1, 1.3f);
        bounceValueAnimator.setDuration(300);
        bounceValueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        bounceValueAnimator.setRepeatCount(1);
        bounceValueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // Sizes are taken from the width and height captured before the animation, so each
            // frame scales the original size, not the previous frame's size.
            contentRatingButton.getLayoutParams().width = (int) (viewWidth * value);
            contentRatingButton.getLayoutParams().height = (int) (viewHeight * value);
            contentRatingButton.requestLayout();
        });
        bounceValueAnimator.start();
    }

    // If the station has a zeno live server and conference configured, the broadcast button is set up
    private void setupZenoBroadcastButton(){
        // Nothing is wired unless the station has both a Zeno server URL and a conference id.
        if(hasZenoBroadcastSupport()) {
            zenoBroadcast.setOnClickListener(v -> openDialogFragment());
            // The listener is registered before init below so connection callbacks from that init
            // reach it.
            ZenoBroadcastManager.initialize(new ConnectionUIListener() {
                @Override
                public void zenoLiveDidConnect() {
                    // Connect is applied after a 1000 ms delay; a disconnect within that second
                    // clears the pending update, so brief connections never light the button.
                    enableBroadcastButton(true, R.drawable.an_zeno_broadcast_active, 1000);
                }
                @Override
                public void zenoLiveDidDisconnect() {
                    enableBroadcastButton(false, R.drawable.an_zeno_broadcast_inactive);
                }
                @Override
                public void zenoLiveCallEnded() {
                    enableBroadcastButton(false, R.drawable.an_zeno_broadcast_inactive);
                    // After a call ends the manager is initialised again with the same server and
                    // conference so the button can reconnect.
                    ZenoBroadcastManager.getInstance().init(playerView.getContext(), playerView.getStation().getZenoLiveServerUrl(), playerView.getStation().getZenoLiveConferenceId());
                }
            });

            ZenoBroadcastManager.getInstance().init(playerView.getContext(), playerView.getStation().getZenoLiveServerUrl(), playerView.getStation().getZenoLiveConferenceId());
        }
    }

    /**
     * Both values must be non-empty; showStream and setupZenoBroadcastButton use this same check.
     */
    private boolean hasZenoBroadcastSupport() {
        return !StringUtil.isStringEmpty(playerView.getStation().getZenoLiveServerUrl()) &&
                !StringUtil.isStringEmpty(playerView.getStation().getZenoLiveConferenceId());
    }

    private boolean isFirstLiveStream(Stream entry) {
        return ChannelsManager.getInstance().isFirstLiveStream(playerView.getStationId(), entry);
    }

    /**
     * Zero delay still goes through the handler, so it also cancels any pending delayed connect
     * update.
     */
    private void enableBroadcastButton(boolean enabled, int iconResImage) {
        enableBroadcastButton(enabled, iconResImage, 0);
    }

    private void enableBroadcastButton(boolean enabled, int iconResImage, int delay) {
        // clear pending updates and apply this one after the given delay
        // this will avoid spamming the user with quick connections/disconnections from zeno
        handler.removeCallbacksAndMessages(null);
        // Runs on the handler's looper; removeCallbacksAndMessages(null) above keeps at most one
        // icon update pending.
        handler.postDelayed(() -> {
            zenoBroadcast.setEnabled(enabled);
            zenoBroadcast.setImageResource(iconResImage);
        }, delay);
    }

    /**
     * The transaction is added to the back stack so the back key dismisses the broadcast dialog.
     */
    private void openDialogFragment(){
        FragmentTransaction ft = this.playerView.getContext().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        new ZenoBroadcastDialogFragment().show(ft, "dialog");
    }

    /**
     * Compares the bar with the new progress; with a threshold of 10, a bar at 50 and an event at
     * 58 count as inside, 61 does not.
     */
    private boolean isLiveSeekingProgressInsideThreshold(ProgressEvent event) {
        return Math.abs(videoProgress.getProgress() - event.getProgress()) <= LIVE_SEEKING_THRESHOLD;
    }

    /**
     * Central redraw for a newly shown entry: it loads the thumbnail, stores the entry, picks the
     * layout, updates titles and sets which seeking, skip, stop, broadcast and recording controls
     * apply.
     */
    private void showStream(Stream targetEntry) {
        Log.d(TAG, "showStream " + targetEntry.getName());

        // Thumbnail fallback order: stream image, channel image, the color util's default logo,
        // then the launcher icon.
        if(targetEntry.getImage() != null) {
            GlideManager.getGlide(playerView.getContext(), targetEntry.getImage()).into(videoThumbnail);
        } else if(targetEntry.getChannel().getImage() != null) {
            GlideManager.getGlide(playerView.getContext(), targetEntry.getChannel().getImage()).into(videoThumbnail);
        } else if(playerView.getColorUtil() != null && !StringUtil.isStringEmpty(playerView.getColorUtil().getDefaultLogo())) {
            GlideManager.getGlide(playerView.getContext(), playerView.getColorUtil().getDefaultLogo()).into(videoThumbnail);
        } else {
            GlideManager.getGlide(playerView.getContext(), R.mipmap.ic_launcher).into(videoThumbnail);
        }
        // Stored before the layout switch because showCtlPlayer and setChannelNameLogic read the
        // entry field.
        entry = targetEntry;

        if (entry.getType() == Stream.TypeEnum.CTL) {
            showCtlPlayer();
        } else {
            showStreamPlayer();
        }

        // The owning view is informed before the channel line is redrawn below.
        playerView.showStream(entry);
        // here the channel will not be `now playing` so we set the channel name our selves
        setChannelNameLogic();

        if (entry.getLive()) {
            if (entry.getIsSeekable()) {
                // Max 0 marks a live seekable bar as unseeded; the progress handler sets the real
                // max from the first positive event.
                videoProgress.setMax(0);
                videoProgress.setEnabled(true);
                elapsedTime.setText("");
            } else {
                // Live streams that cannot seek get a zeroed, disabled bar and a zero elapsed
                // time.
                videoProgress.setProgress(0);
                videoProgress.setEnabled(false);
                elapsedTime.setText(TimeUtil.formatTime(0));
            }
            if(hasZenoBroadcastSupport() && isFirstLiveStream(entry)) {
                zenoBroadcast.setVisibility(View.VISIBLE);
            } else {
                zenoBroadcast.setVisibility(View.INVISIBLE);
            }
            // Live entries show the LIVE label in place of a remaining time.
            remainingTime.setText(StringsManager.getInstance().getString(R.string.an_live).toUpperCase());

            // setup live schedule for entry
            ProgramSchedule targetProgramSchedule = StationScheduleManager.getInstance().getCurrentProgramSchedule();
            // The current program's details replace the stream name only when this entry is the
            // schedule's live stream.
            if (targetProgramSchedule != null && StationManager.getInstance().isStreamEqualToScheduleLiveStream(entry)) {
                String name = StationScheduleManager.getInstance().getProgramScheduleDetails(targetProgramSchedule);

                streamName.setText(name);
                bottomStreamName.setText(name);
            } else {
                streamName.setText(targetEntry.getName());
                bottomStreamName.setText(targetEntry.getName());
            }

        } else {
            streamName.setText(targetEntry.getName());
            bottomStreamName.setText(targetEntry.getName());
            // On-demand entries size the bar by duration, e.g. a 3600 second duration gives max
            // 3600, and show that full duration as remaining time.
            videoProgress.setMax(entry.getDuration().intValue());
            videoProgress.setEnabled(true);
            videoProgress.setProgress(0);
            remainingTime.setText(TimeUtil.formatTime(entry.getDuration().longValue()));
            elapsedTime.setText(TimeUtil.formatTime(0));
            zenoBroadcast.setVisibility(View.INVISIBLE);
        }
        // never disable backward/forward buttons for on-demand streams
        if (targetEntry.getId() != null && !targetEntry.getLive()) {
            // On-demand streams with an id always get full-opacity skip buttons and spacers, and
            // the stop button is hidden and disabled.
            forwardLayout.setAlpha(1);
            backwardLayout.setAlpha(1);
            forwardLayout.setVisibility(View.VISIBLE);
            backwardLayout.setVisibility(View.VISIBLE);
            forwardLayoutSpacing.setVisibility(View.VISIBLE);
            backwardLayoutSpacing.setVisibility(View.VISIBLE);

            stopBtn.setVisibility(View.INVISIBLE);
            stopBtn.setEnabled(false);
        } else {
            // live; check if supports backward/forward buttons
            if (Util.isLiveAndSeekable(targetEntry)) {
                // Live seekable streams keep the skip buttons visible.
                forwardLayout.setAlpha(1);
                backwardLayout.setAlpha(1);
                forwardLayout.setVisibility(View.VISIBLE);
                backwardLayout.setVisibility(View.VISIBLE);
                forwardLayoutSpacing.setVisibility(View.VISIBLE);
                backwardLayoutSpacing.setVisibility(View.VISIBLE);
            } else {
                //disable backward/forward buttons for non-seekable live
                forwardLayout.setAlpha(0.5f);
                // Live streams that cannot seek remove the skip buttons and spacers from the
                // layout entirely.
                backwardLayout.setAlpha(0.5f);
                forwardLayout.setVisibility(View.GONE);
                backwardLayout.setVisibility(View.GONE);
                forwardLayoutSpacing.setVisibility(View.GONE);
                backwardLayoutSpacing.setVisibility(View.GONE);
            }
            // Every live case, and an on-demand entry without an id, shows an enabled stop button.
            stopBtn.setVisibility(View.VISIBLE);
            stopBtn.setEnabled(true);
        }

        // Recording is offered only when enabled by attribute and the entry is a live MP3 or AAC
        // stream.
        if (enableAudioRecording && entry.getLive() &&
                (entry.getType() == Stream.TypeEnum.MP3 || entry.getType() == Stream.TypeEnum.AAC)) {
            recordingButton.setVisibility(View.VISIBLE);
        } else {
            recordingButton.setVisibility(View.GONE);
        }
    }

    /*
        Update the entry with  data received from api.
     */
    private void updateEntry(LiveScheduleEvent event) {
        // The program name replaces both stream titles only when the shown entry is the schedule's
        // live stream; the channel line is updated either way.
        if (StationManager.getInstance().isStreamEqualToScheduleLiveStream(entry)) {
            this.streamName.setText(event.getProgramScheduleName());
            this.bottomStreamName.setText(event.getProgramScheduleName());
        }

        updateChannelNameForProgram(event.getProgramSchedule());
    }

    /**
     * Channel line priority: track metadata for the shown stream when artwork is allowed, then the
     * current program for live entries, then the channel name for multi-stream channels.
     */
    private void setChannelNameLogic() {
        Log.d(TAG, "setChannelNameLogic");
        // All conditions must hold: track data for the shown entry's id, a stream that allows
        // artwork, and non-empty metadata text.
        if (trackDataEvent != null && entry != null && trackDataEvent.getStream() != null
                && trackDataEvent.getStream().getId().equals(entry.getId()) &&
                trackDataEvent.getStream().getShowArtWork() != null &&
                trackDataEvent.getStream().getShowArtWork() &&
                !StringUtil.isStringEmpty(trackDataEvent.getTrackData().toString())) {
            channelName.setVisibility(View.VISIBLE);
            channelName.setText(trackDataEvent.getTrackData().toString());
            bottomChannelName.setVisibility(View.VISIBLE);
            bottomChannelName.setText(trackDataEvent.getTrackData().toString());
            // The track data's stream object is passed on, which may be a different instance from
            // entry even though the ids match.
            Stream targetStream = trackDataEvent.getStream();// this may not be entry !!!
            //trigger the check for extra metadata
            playerView.showStream(targetStream);
            // Looks up artwork for the metadata and may replace the displayed logo.
            loadLogoFromTrackData();
        } else if (entry != null) {
            // Live entries without usable track data show the current program title, or hide the
            // line when there is none.
            if (entry.getLive()) {
                // this is a live stream so update it
                updateChannelNameForProgram(StationScheduleManager.getInstance().getCurrentProgramSchedule());
            } else {
                // not live; show the channel name only when the channel has more than one stream
                if (entry.getChannel() != null && entry.getChannel().getStreams() != null &&
                        entry.getChannel().getStreams().size() > 1) {
                    // A single-stream channel hides the line, since its name adds nothing beyond
                    // the stream name.
                    channelName.setVisibility(View.VISIBLE);
                    channelName.setText(entry.getChannel().getName());
                    bottomChannelName.setVisibility(View.VISIBLE);
                    bottomChannelName.setText(entry.getChannel().getName());
                } else {
                    channelName.setVisibility(View.GONE);
                    bottomChannelName.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updateChannelNameForProgram(ProgramSchedule targetProgramSchedule) {
        // Shows the show title on both channel lines only for the schedule's live stream with a
        // known program; otherwise both lines are hidden.
        if (targetProgramSchedule != null && StationManager.getInstance().isStreamEqualToScheduleLiveStream(entry)) {
            String show = targetProgramSchedule.getShowTitle();
            channelName.setVisibility(View.VISIBLE);
            bottomChannelName.setVisibility(View.VISIBLE);
            channelName.setText(show);
            bottomChannelName.setText(show);
        } else {
            channelName.setVisibility(View.GONE);
            bottomChannelName.setVisibility(View.GONE);
        }
    }

    /**
     * Unsubscribes every subscription this class opened and detaches the main click and seek
     * listeners; call it when the player view is torn down.
     */
    public void clean() {
        if (channelsSubscription != null) {
            this.channelsSubscription.unsubscribe();
            this.channelsSubscription = null;
        }

        if (trackDataSubscription != null) {
            trackDataSubscription.unsubscribe();
            trackDataSubscription = null;
        }

        if (entryEventSubscription != null) {
            entryEventSubscription.unsubscribe();
            entryEventSubscription = null;
        }

        if (progressSubscription != null) {
            progressSubscription.unsubscribe();
            progressSubscription = null;
        }

        if (sleepTimerDataSubscription != null) {
            sleepTimerDataSubscription.unsubscribe();
            sleepTimerDataSubscription = null;
        }

        if (alarmDataSubscription != null) {
            alarmDataSubscription.unsubscribe();
            alarmDataSubscription = null;
        }

        if (appStateSubscription != null) {
            appStateSubscription.unsubscribe();
            appStateSubscription = null;
        }

        // Listeners are detached so the views stop holding lambdas that reference this object.
        if (videoProgress != null) {
            videoProgress.setOnSeekBarChangeListener(null);
        }

        if (playBtn != null) {
            playBtn.setOnClickListener(null);
        }

        if (backwardBtn != null) {
            backwardBtn.setOnClickListener(null);
        }

        if (forwardBtn != null) {
            forwardBtn.setOnClickListener(null);
        }

        if (miniButtonPlay != null) {
            miniButtonPlay.setOnClickListener(null);
        }

        if (liveScheduleSubscription != null) {
            liveScheduleSubscription.unsubscribe();
            liveScheduleSubscription = null;
        }
    }

    /**
     * Stream id and metadata are captured before the asynchronous call so the log lines describe
     * the request even if trackDataEvent changes meanwhile.
     */
    private void loadLogoFromTrackData() {
        final String streamId = trackDataEvent.getStream().getId();
        final String metadata = trackDataEvent.getTrackData().toString();
        ArtWorkManager.getInstance().getArtWorkInfo(metadata).subscribe((ArtWorkInfo artWorkInfo) -> {
            // Only a non-empty image URL loads a logo; any other result is logged as a warning.
            if (artWorkInfo != null && !StringUtil.isStringEmpty(artWorkInfo.getImageUrl())) {
                if (playerView.getColorUtil() != null) {
                    // The logo load is posted to the view because the artwork result may arrive
                    // off the UI thread.
                    view.post(() -> playerView.getColorUtil().loadLogo(artWorkInfo.getImageUrl()));
                }
                return;
            }
            Log.w(TAG, "No artworkInfo found for stream:" + streamId +  " with metadata:" + metadata);
        }, (Throwable e) -> {
            Log.e(TAG, "Failed to retrieve any artwork for stream: " + streamId +  " with corresponding  metadata: " + metadata, e);
        });
    }

    /**
     * Opens the alarm dialog on the current alarm state and, on save, updates the icon, binds the
     * shown stream and hands the state to the player manager.
     */
    private void showAlarmDialog(PlayerView playerView) {
        AnalyticsManager.getInstance().trackAlarmView(retrieveCurrentStation());
        AlarmDialog alarmDialog = new AlarmDialog();
        //reset the date of a disabled alarm to now
        AlarmState state = PlayerManager.getInstance().getAlarmState();
        // A disabled alarm has its date reset to now so the dialog does not open on a stale time.
        if (state != null && !state.isEnabled()) {
            state.setAlarmDate(Calendar.getInstance());
        }
        alarmDialog.setAlarmState(PlayerManager.getInstance().getAlarmState());
        alarmDialog.setListener(new AlarmDialog.AlarmDialogListener() {
            @Override
            public void onSave(AlarmState alarmState) {
                if (alarmState.isEnabled()) {
                    alarmIcon.setImageResource(R.drawable.an_active_alarm_icon);
                } else {
                    alarmIcon.setImageResource(R.drawable.an_alarm_icon);
                }
                // The alarm will play the stream shown at save time, which is null if nothing has
                // been shown yet.
                alarmState.setStreamToPlay(entry);
                AnalyticsManager.getInstance().trackAlarmSaved(retrieveCurrentStation(), alarmState.isEnabled() ? "ON" : "OFF");
                PlayerManager.getInstance().handleAlarm(playerView.getContext(), alarmState);
            }
        });
        alarmDialog.show(playerView.getFragmentManager(), "dialog");
    }

    /**
     * Opens the sleep timer dialog; the stop option is turned off when no timer is running, which
     * is what the visible inactive icon shows.
     */
    private void showSleepTimerDialog(PlayerView playerView) {
        SleepTimerDialog sleepTimerDialog = new SleepTimerDialog();
        if (sleepTimerInactive.isShown()) {
            sleepTimerDialog.setStopTimer(false);
        }
        sleepTimerDialog.setListener(new SleepTimerDialog.SleepTimerListener() {
            @Override
            public void onSleepTimeSelected(Long minutes) {
                // The active view first shows the chosen minutes as a plain number; later timer
                // events overwrite it with formatted text.
                sleepTimerInactive.setVisibility(View.GONE);
                sleepTimerActive.setVisibility(View.VISIBLE);
                ((TextView) sleepTimerActive.findViewById(R.id.sleep_timer_active_min))
                        .setText(String.valueOf(minutes));
                PlayerManager.getInstance().startSleepTimer(minutes);

                // Analytics is recorded only when an entry with a channel is shown.
                if (entry != null && entry.getChannel() != null) {
                    AnalyticsManager.getInstance().trackSleepTimerAction(retrieveCurrentStation(), String.valueOf(minutes));
                }
            }

            @Override
            public void onStopTimer() {
                sleepTimerInactive.setVisibility(View.VISIBLE);
                sleepTimerActive.setVisibility(View.GONE);
                PlayerManager.getInstance().cancelSleepTimer();
            }
        });
        sleepTimerDialog.show(playerView.getFragmentManager(), "dialog");
    }

    /**
     * Plays the next stream of the same channel after END when the channel enables auto play, e.g.
     * an entry at index 2 of 5 starts index 3, while the last one, index 4, starts nothing.
     */
    private void handleAutoPlay(EntryEvent event) {
        Log.d(TAG, "handleAutoPlay for event:" + event);
        if (event.getEntry() != null && event.getEntry().getChannel() != null &&
                event.getEntry().getChannel().getAutoPlayNext()) {
            int targetIndex = Util.getIndexOfStream(event.getEntry().getChannel().getStreams(), event.getEntry());
            if (targetIndex < event.getEntry().getChannel().getStreams().size() - 1) {
                Stream nextTargetStream = event.getEntry().getChannel().getStreams().get(targetIndex + 1);
                PlayerManager.getInstance().play(nextTargetStream);
            }
        }
    }

    /**
     * Resolves the station from the shown entry's channel, so analytics calls work before any
     * entry is shown.
     */
    private Station retrieveCurrentStation() {
        // A missing or channel-less entry looks up the station with an empty id.
        return StationManager.getInstance().getStationForChannel(entry == null || entry.getChannel() == null ? "" : entry.getChannel().getId());
    }

    /**
     * Returns the first stream of the first eligible channel, or null when channels has not
     * loaded, is empty, or its first channel has no streams.
     */
    private Stream firstEligibleStream() {
        if (channels == null || channels.isEmpty() || channels.get(0).getStreams() == null
                || channels.get(0).getStreams().isEmpty()) {
            return null;
        }
        return channels.get(0).getStreams().get(0);
    }

    /**
     * CTL entries cannot play in the app, so the regular controls and social row are hidden and
     * the CTL panel is shown.
     */
    private void showCtlPlayer() {
        // show player section hint
        ctlBackground.setVisibility(View.VISIBLE);
        ctlHeader.setVisibility(View.VISIBLE);
        ctlControls.setVisibility(View.VISIBLE);

        // hide the video controls
        playerControls.setVisibility(View.INVISIBLE);

        homeLabel.setVisibility(View.INVISIBLE);
        socialContainer.setVisibility(View.INVISIBLE);

        // For channels with several streams the channel name is the title, otherwise the stream's
        // own name.
        if (entry.getChannel().getStreams().size() > 1) {
            ctlStreamName.setText(entry.getChannel().getName());
        } else {
            ctlStreamName.setText(entry.getName());
        }

        // The tap posts the entry's URL if it has one, otherwise the station's CTL phone number;
        // entry is read at tap time, not when the listener is set.
        ctlButton.setOnClickListener((v) ->
            //emit on bus
            OpenCTLBus.getInstance().post(entry.getUrl() != null ?  entry.getUrl() :
                    CTLManager.getInstance().getPhone(playerView.getStationId()))
        );
    }

    /**
     * Restores the normal player by fully removing the CTL panel so its hidden buttons cannot
     * receive taps.
     */
    private void showStreamPlayer() {
        // make sure the views are invisible to avoid triggering click events
        ctlBackground.setVisibility(View.GONE);
        ctlHeader.setVisibility(View.GONE);
        ctlControls.setVisibility(View.GONE);
        playerControls.setVisibility(View.VISIBLE);
        //show the social container and home label only when the player is opened
        if (playerView.isOpened()) {
            // The social row and home label appear only while the player is opened; otherwise
            // their visibility is left unchanged.
            socialContainer.setVisibility(View.VISIBLE);
            if (showHomeLabel) {
                homeLabel.setVisibility(View.VISIBLE);
            }
        }
    }

}
