/*
 * Holds the current playback entry and sends user commands either to whatever listens through
 * subscribeToEntryAction or to a Google Cast receiver through RemoteMediaClient, depending on
 * playbackLocation. initialize must run first, since getInstance returns null until then; the
 * constructor builds the Rx subjects, posts the cast route and session setup to the main thread,
 * and registers car-status and Bluetooth receivers. Player state comes back through updateEntry,
 * updateProgress and updateTrackData, which cache the latest values and republish them to
 * subscribers. The shared fields lastEvent, lastStream, lastAction and playbackLocation decide how
 * play, pause and seek are sent. initStation ties the entry to one station's channel and
 * live-schedule feeds, and the alarm and sleep timer end by calling the same play and pause paths.
 */
package com.fenvitor.player.library.managers.media;

import static com.fenvitor.player.library.managers.media.EntryAction.Action.BACKWARD;
import static com.fenvitor.player.library.managers.media.EntryAction.Action.FORWARD;
import static com.fenvitor.player.library.managers.media.EntryAction.Action.PAUSE;
import static com.fenvitor.player.library.managers.media.EntryAction.Action.PLAY;
import static com.fenvitor.player.library.managers.media.EntryAction.Action.SEEK;
import static com.fenvitor.player.library.managers.media.EntryAction.Action.START_RECORDING;
import static com.fenvitor.player.library.managers.media.EntryAction.Action.STOP;
import static com.fenvitor.player.library.managers.media.EntryAction.Action.STOP_RECORDING;
import static com.fenvitor.player.library.managers.media.EntryAction.Action.STOP_STREAM_STATION;
import static com.fenvitor.player.library.managers.media.EntryEvent.State.ERROR;
import static com.fenvitor.player.library.managers.media.EntryEvent.State.NONE;
import static com.fenvitor.player.library.managers.media.EntryEvent.State.PAUSED;
import static com.fenvitor.player.library.managers.media.EntryEvent.State.PREPARING;
import static com.fenvitor.player.library.managers.media.EntryEvent.State.STARTED;
import static com.fenvitor.player.library.managers.media.EntryEvent.State.STOPPED;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.BillingActivity;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.LiveScheduleEvent;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.player.AlarmReceiver;
import com.fenvitor.player.library.ui.engine.views.player.AlarmState;
import com.fenvitor.player.library.ui.engine.views.station.OpenHtmlBus;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Implements RemoteMediaClient.Listener so that, once loadRemoteMedia registers it on the cast
 * client, remote player status changes come back through onStatusUpdated.
 */
public class PlayerManager implements RemoteMediaClient.Listener {

    private static final String TAG = PlayerManager.class.getSimpleName();

    /**
     * Kept for the singleton's whole life and used for resources, preferences, receiver
     * registration, starting the billing activity and building alarm intents.
     */
    private Context context;
    /**
     * Bound to the main looper, so the cast setup posted in init runs on the main thread whichever
     * thread constructs the manager.
     */
    private Handler mainHandler;
    /**
     * Null until a session is found in init or reported by the session listener; every remote
     * helper returns early while it is null.
     */
    private CastSession castSession;
    /**
     * Both belong to the station in stationId and are replaced together in initStation after
     * cleanSubscriptions releases the old ones.
     */
    private Subscription channelsSubscription = null, liveScheduleSubscription = null;
    /**
     * Starts as null, and equalsIgnoreCase(null) is false, so the first initStation call always
     * subscribes.
     */
    private String stationId = null;
    private AlarmState alarmState;
    /**
     * Written by the route callbacks, the cast session listener and the car receiver; play, pause
     * and seek only take a different path for CAST.
     */
    private PlaybackLocation playbackLocation;
    /**
     * SystemClock.elapsedRealtime() at the start of cast playback, or 0 when nothing is timed;
     * getTimeSinceLastPlay measures from it.
     */
    private long playStartTime;
    /**
     * lastStream is the last stream accepted by internalPlay; liveStream is the first live stream
     * found by detectLiveStream and is kept until another one is found.
     */
    private Stream lastStream = null, liveStream = null;
    /**
     * Prefix of the per-stream progress preference key; for stream id "42" the key is
     * "last_progress_42".
     */
    private static final String KEY_LAST_PROGRESS = "last_progress_";

    /**
     * Each initialize call replaces it with a new manager, which registers its own receivers
     * again.
     */
    private static PlayerManager instance;
    /**
     * Compared against the lowercased URL, so ".PLS" and ".pls" both match.
     */
    private static final String PLS_EXT = ".pls";

    public static PlayerManager getInstance() {
        return instance;
    }

    /**
     * The fields are set before init because init reads context for resources and receivers and
     * posts through mainHandler.
     */
    private PlayerManager(Context context) {
        alarmState = new AlarmState();
        playStartTime = 0;
        playbackLocation = PlaybackLocation.LOCAL;
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        init();
    }

    /**
     * Of the RemoteMediaClient.Listener callbacks only onStatusUpdated acts; the empty ones keep
     * the interface satisfied.
     */
    @Override
    public void onSendingRemoteMediaRequest() {

    }

    @Override
    public void onAdBreakStatusUpdated() {

    }

    @Override
    public void onPreloadStatusUpdated() {

    }

    @Override
    public void onMetadataUpdated() {

    }

    @Override
    public void onQueueStatusUpdated() {

    }

    /**
     * Maps the remote player state onto an EntryEvent for the cached entry with a duration of 0;
     * states not listed here, such as loading or unknown, publish nothing. Repeated status
     * callbacks with an unchanged state are dropped by updateEntry's duplicate check.
     */
    @Override
    public void onStatusUpdated() {
        // castSession is the session stored by onApplicationConnected or found in init, which is
        // the session this listener was added to.
        int playerState = castSession.getRemoteMediaClient().getPlayerState();
        switch (playerState) {

            // An idle receiver is published as NONE rather than STOPPED, so a stopped or finished
            // remote playback appears as not started.
            case MediaStatus.PLAYER_STATE_IDLE:
                PlayerManager.getInstance().updateEntry(
                        new EntryEvent(
                                getLastEvent().getEntry(),
                                EntryEvent.State.NONE,
                                0));
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                PlayerManager.getInstance().updateEntry(
                        new EntryEvent(
                                getLastEvent().getEntry(),
                                EntryEvent.State.STARTED,
                                0));
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                PlayerManager.getInstance().updateEntry(
                        new EntryEvent(
                                getLastEvent().getEntry(),
                                EntryEvent.State.PAUSED,
                                0));
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                PlayerManager.getInstance().updateEntry(
                        new EntryEvent(getLastEvent().getEntry(),
                                EntryEvent.State.PREPARING,
                                0));
                break;
        }
    }

    /**
     * Runs in two phases: it first stops the current entry when that entry's channel belongs to no
     * station or to another station, then it resubscribes to channel and schedule feeds only if
     * the station id changed.
     */
    public void initStation(String stationId) {
        Log.d(TAG, "Init player manager for station:" + stationId);
        // Make sure to stop the entry is station the entry does not belong to.
        if (lastEvent != null && lastEvent.getEntry() != null) {
            // The station is found from the entry's channel id, so an entry whose channel is no
            // longer known to StationManager also triggers stop.
            Station stationForChannel = StationManager.getInstance()
                    .getStationForChannel(lastEvent.getEntry().getChannel().getId());
            if (stationForChannel == null ||
                    !stationForChannel.getId().equals(stationId)) {
                Log.d(TAG, "Station changed. Stop stream" + stationId);
                stop();
            }
        }

        // The comparison ignores case, so "ABC" after "abc" keeps the existing feeds; repeated
        // calls with the same id do nothing here.
        if (!stationId.equalsIgnoreCase(this.stationId)) {
            // The old station's feeds are released before the id changes, so their callbacks can
            // no longer reconcile the entry against the new station.
            cleanSubscriptions();
            this.stationId = stationId;
            // Each channel list first reconciles the current entry and then refreshes liveStream
            // from the same list.
            channelsSubscription = ChannelsManager
                    .getInstance()
                    .subscribeToChannels(this.stationId, channelList -> {
                        PlayerManager.this.updateChannels(channelList);
                        PlayerManager.this.detectLiveStream(channelList);
                    });

            // A schedule update renames the entry only when the entry is live, its name differs
            // from the program name, and StationManager reports it as the scheduled live stream.
            liveScheduleSubscription = StationScheduleManager
                    .getInstance()
                    .subscribeToLiveSchedule(liveScheduleUpdate -> {
                        if (lastEvent != null && lastEvent.getEntry() != null
                                && lastEvent.getEntry().getLive() && !lastEvent.getEntry().getName().equals(liveScheduleUpdate.getProgramScheduleName())
                                && StationManager.getInstance().isStreamEqualToScheduleLiveStream(lastEvent.getEntry())) {
                            // liveStream is filled from ChannelsManager's channels for stationId,
                            // so the empty-name fallback below has a name to use.
                            if (liveStream == null) {
                                detectLiveStream(null);
                            }
                            String programScheduleName;

                            // A null or empty program name falls back to the live stream's own
                            // name.
                            if (TextUtils.isEmpty(liveScheduleUpdate.getProgramScheduleName())) {
                                programScheduleName = liveStream.getName();
                            } else {
                                programScheduleName = liveScheduleUpdate.getProgramScheduleName();
                            }

                            // The update object is rewritten so subscribers receive the same name
                            // that the cached entry now carries.
                            liveScheduleUpdate.setProgramScheduleName(programScheduleName);
                            // The cached stream is renamed in place without a new EntryEvent, so
                            // entry subscribers are not notified; the name reaches the UI through
                            // liveScheduleEventSubject.
                            lastEvent.getEntry().setName(programScheduleName);
                            liveScheduleEventSubject.onNext(liveScheduleUpdate);
                        }
                    });
        }
    }

    /**
     * Keeps the current entry when its stream still exists in the new list; otherwise it stops
     * playback and publishes a NONE entry for a replacement. Cases: no cached entry publishes the
     * first stream of the first channel; the entry's channel gone stops and falls back to the
     * first channel; channel present but stream gone stops and keeps that channel.
     */
    private void updateChannels(List<Channel> channelList) {
        Log.d(TAG, "Update channels for station:" + stationId);

        Channel channel;
        // Reads get(0) twice before any check, so the list and its first channel's streams are
        // expected to be non-empty.
        EntryEvent eventToSet = new EntryEvent(channelList.get(0).getStreams().get(0), NONE, 0);
        if (lastEvent == null || lastEvent.getEntry() == null) {
            updateEntry(eventToSet);
            return;
        }

        Stream currentStream = lastEvent.getEntry();
        Channel currentChannel = null;
        // Channels are matched by id, because the list holds new Channel objects from the feed.
        for (Channel c : channelList) {
            if (c.getId().equals(currentStream.getChannel().getId())) {
                currentChannel = c;
                break;
            }
        }

        if (currentChannel == null) {
            channel = channelList.get(0);
            stop();
        } else {// current channel is not null here
            // If the entry's stream is still in its channel, the method returns with no stop and
            // no new event.
            for (Stream s : currentChannel.getStreams()) {
                if (s.getId().equals(currentStream.getId())) {
                    return;
                }
            }

            channel = currentChannel;
            stop();
        }

        // eventToSet stays the first channel's first stream unless the chosen channel starts with
        // a CTL stream. Example: the current channel still exists but lost the stream; if that
        // channel's first stream is CTL it becomes the entry, otherwise the first channel's first
        // stream does.
        if (channel.getStreams().size() > 0 && channel.getStreams().get(0).getType() == Stream.TypeEnum.CTL) {
            eventToSet = new EntryEvent(channel.getStreams().get(0), NONE, 0);
        }
        // updateEntry drops this event if the cache already holds NONE for the same stream id.
        updateEntry(eventToSet);
    }

    /**
     * Only the first stream of each channel is checked, and the first live one wins; if none is
     * live, liveStream keeps its previous value.
     */
    private void detectLiveStream(List<Channel> channelList) {
        List<Channel> resultChannelList = channelList != null ? channelList : ChannelsManager.getInstance().getChannels(stationId);

        for (Channel c : resultChannelList) {
            Stream currentStream = c.getStreams().get(0);
            if (currentStream.getLive()) {
                liveStream = currentStream;
                break;
            }
        }
    }

    // player observable source
    private Subject<EntryEvent, EntryEvent> entryEventSubject;

    /**
     * A PublishSubject, so subscribers only get schedule updates emitted after they subscribe.
     */
    private Subject<LiveScheduleEvent, LiveScheduleEvent> liveScheduleEventSubject;
    /**
     * Shared view of entryEventSubject that hands events to computation threads and replays the
     * latest one to each new subscriber.
     */
    private Observable<EntryEvent> entryEventObservable;

    // last entry event
    private EntryEvent lastEvent;

    // player callback source
    private Subject<EntryAction, EntryAction> entryActionSubject;
    /**
     * Emits an empty AlarmDataEvent when a one-time alarm fired and was disabled, so the UI can
     * redraw the alarm state.
     */
    private Subject<AlarmDataEvent, AlarmDataEvent> alarmDateEventSubject;

    // progress observable source
    private Subject<ProgressEvent, ProgressEvent> progressEventSubject;
    /**
     * Last progress value from any stream, read back as seconds: internalPlay and
     * onApplicationConnected multiply it by 1000 for a cast position in milliseconds.
     */
    private int lastProgress;

    // track observable source
    private Subject<TrackDataEvent, TrackDataEvent> trackDataEventSubject;

    /**
     * Carries the seconds left while a sleep timer runs and a done status when it completes.
     */
    private Subject<SleepTimerDataEvent, SleepTimerDataEvent> sleepTimerDataEventSubject;

    /**
     * Set by updateEntryAction before emitting; internalPlay ignores a play request when this is
     * PLAY and the stream id equals lastStream's, and stopStreamStation sets it to PLAY.
     */
    private EntryAction.Action lastAction;
    /**
     * Set through the package-private setter and returned by getEntryPlayer; nothing else here
     * reads it.
     */
    private EntryPlayer entryPlayer;

    /**
     * Stays null when Play Services are unavailable or the posted cast setup throws.
     */
    private MediaRouter mediaRouter;
    private MediaRouteSelector mediaRouteSelector;
    /**
     * Same lifetime as mediaRouter; it supplies the session manager that the cast listener is
     * added to.
     */
    private CastContext castContext;
    /**
     * Created by setupCastListener, which has to run before the listener is added in init.
     */
    private SessionManagerListener<CastSession> castSessionSessionManagerListener;

    /**
     * Only one sleep timer runs at a time; startSleepTimer and cancelSleepTimer unsubscribe the
     * previous one.
     */
    private Subscription sleepTimerSubscription;
    private SharedPreferences sharedPreferences;
    /**
     * One-shot watch for the paused event of the stream passed to triggerPause.
     */
    private Subscription pauseSubscription;
    /**
     * Kept so that the next loadRemoteMedia can remove it before adding a new one.
     */
    private RemoteMediaClient.ProgressListener castProgressListener;

    /**
     * Appended to the id of ad-full copies made by createAdFullStream and stripped again by
     * removeAdFullStreamIfNeeded.
     */
    private static final String AD_FULL_STREAM_SUFFIX = "_adFull_stream";

    /**
     * Creates every subject before the Play Services check, so all the subscribe methods work even
     * when casting is unavailable.
     */
    private void init() {
        // player event source
        entryEventSubject = ReplaySubject.createWithSize(1);
        // The subject keeps one event; replay(1).autoConnect() connects once on the first
        // subscriber and then replays the latest event to every later one, delivering on
        // computation threads.
        entryEventObservable = entryEventSubject.observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .replay(1)
                .autoConnect();
        // Actions sent while nobody is subscribed are lost, since a PublishSubject keeps no
        // history.
        entryActionSubject = PublishSubject.create();

        // progress event source
        progressEventSubject = PublishSubject.create();

        // track event source
        trackDataEventSubject = PublishSubject.create();

        sleepTimerDataEventSubject = PublishSubject.create();

        alarmDateEventSubject = PublishSubject.create();

        liveScheduleEventSubject = PublishSubject.create();

        // The selector filters routes by the Cast receiver application id read from resources.
        mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent
                        .categoryForCast(context.getResources().getString(R.string.google_cast_id)))
                .build();
        // Without Play Services the method returns here, so the car and Bluetooth receivers below
        // are not registered either.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            Log.d(TAG, "Google Play Services not available. Cast is not possible");
            return;
        } else {
            // The setup runs later on the main thread, so right after construction castSession is
            // null and playbackLocation is still LOCAL.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mediaRouter = MediaRouter.getInstance(context);

                        mediaRouter.addCallback(mediaRouteSelector, new MediaRouter.Callback() {

                            @Override
                            public void onRouteSelected(@NonNull MediaRouter router, @NonNull MediaRouter.RouteInfo route) {
                                playbackLocation = PlaybackLocation.CAST;
                                super.onRouteSelected(router, route);
                            }

                            @Override
                            public void onRouteUnselected(@NonNull MediaRouter router, @NonNull MediaRouter.RouteInfo route) {
                                playbackLocation = PlaybackLocation.LOCAL;
                                super.onRouteUnselected(router, route);
                            }

                            @Override
                            public void onRouteUnselected(@NonNull MediaRouter router, @NonNull MediaRouter.RouteInfo route, int reason) {
                                super.onRouteUnselected(router, route, reason);
                            }
                        });

                        // getCurrentCastSession finds a session that was already connected when
                        // the manager was created.
                        castContext = CastContext.getSharedInstance(context);
                        castSession = castContext.getSessionManager().getCurrentCastSession();
                        // Must come before addSessionManagerListener, because it is what assigns
                        // castSessionSessionManagerListener.
                        setupCastListener();
                        castContext.getSessionManager().addSessionManagerListener(
                                castSessionSessionManagerListener, CastSession.class);

                        if (castSession != null && castSession.isConnected()) {
                            playbackLocation = PlaybackLocation.CAST;
                        } else {
                            playbackLocation = PlaybackLocation.LOCAL;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "fatal crash. most likely from play services");
                        e.printStackTrace();
                    }
                }
            });
        }

        // Listens for the car media connection status broadcast.
        IntentFilter filter = new IntentFilter("com.google.android.gms.car.media.STATUS");
        BroadcastReceiver carReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra("media_connection_status");
                // Any other status, or no extra at all, counts as disconnected and sets LOCAL,
                // replacing CAST if a cast route had set it.
                boolean isConnectedToCar = "media_connected".equals(status);

                Log.d(TAG, "car connection = " + isConnectedToCar);

                if (isConnectedToCar) {
                    playbackLocation = PlaybackLocation.CAR;
                } else {
                    playbackLocation = PlaybackLocation.LOCAL;
                }
            }
        };

        // From API 26 the three-argument registerReceiver is used with RECEIVER_EXPORTED, so
        // broadcasts sent by other apps and the system reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(carReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(carReceiver, filter);
        }


        Log.d(TAG, "setup bluetooth");
        // All three ACL actions reach the receiver, but only a disconnect acts, and only when the
        // cached state is STARTED.
        BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "bluetooth onReceive " + intent.getAction());
                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                    if(isPlaying()) {
                        pause();
                    }
                }
            }
        };

        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(bluetoothReceiver, bluetoothFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(bluetoothReceiver, bluetoothFilter);
        }
    }

    /**
     * Must be called before getInstance is used; calling it again builds a fresh manager and drops
     * the old one's cached state.
     */
    public static void initialize(Context context) {
        instance = new PlayerManager(context);
    }

    /**
     * The lookup in Util runs only when subscribed, on the scheduler chosen by the caller, and may
     * emit null.
     */
    private Observable<String> getUrlForPls(String url) {
        return Observable.create(subscriber -> {
            subscriber.onNext(Util.findWorkingUrlForPls(url));
            subscriber.onCompleted();
        });
    }

    /**
     * When AdsManager reports that a preroll ad was shown, play is not called here.
     */
    public void triggerPlay(Stream stream) {
        boolean adPlayed = AdsManager
                .getInstance()
                .showPrerollAds(stream);
        if (!adPlayed) {
            play(stream);
        }
    }

    /**
     * Subscribes before pausing so the PAUSED event is not missed. Because the observable replays
     * its latest event, an entry already PAUSED for this stream fires the handler at once. A
     * non-YouTube stream then plays the pause ad, and the subscription removes itself after the
     * first match.
     */
    public void triggerPause(@NonNull Stream stream) {
        Log.d(TAG, "onTriggerPause");
        pauseSubscription = entryEventObservable.observeOn(AndroidSchedulers.mainThread())
                .filter(event -> event.getEntry() != null && event.getEntry().getId() != null && event.getEntry().getId().equals(stream.getId()) &&
                        event.getState() == PAUSED).subscribe(event -> {
                    Log.d(TAG, "Received entry event:" + event);
                    if (event.getEntry().getType() != Stream.TypeEnum.YOUTUBE) {
                        AdsManager.getInstance()
                                .playPauseAd();
                    }
                    // Unsubscribing after the first match plays the pause ad at most once per
                    // triggerPause call.
                    pauseSubscription.unsubscribe();
                }, throwable -> {
                    Log.e(TAG, "Exception occurred while subscribing to player events", throwable);
                });
        pause(stream);
    }

    /**
     * Same effect as play() without arguments, minus the logging.
     */
    public void playCurrent() {
        if (lastEvent != null && lastEvent.getEntry() != null) {
            play(lastEvent.getEntry());
        }
    }

    @Nullable
    public String getLastChannelId() {
        if (lastEvent != null && lastEvent.getEntry() != null && lastEvent.getEntry().getChannel() != null) {
            return lastEvent.getEntry().getChannel().getId();
        }
        return null;
    }

    public boolean isLastEntryYoutube() {
        if (lastEvent != null && lastEvent.getEntry() != null) {
            return Util.isYouTube(lastEvent.getEntry());
        }
        return false;
    }

    /**
     * True only when the entry's channel has more than one stream; with exactly one stream it is
     * false.
     */
    public boolean isLastChannelEligileForPlaylist() {
        if (lastEvent != null && lastEvent.getEntry() != null && lastEvent.getEntry().getChannel() != null) {
            Channel channel = lastEvent.getEntry().getChannel();
            if (channel.getStreams() != null && channel.getStreams().size() > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in a fixed order: purchase first, then restriction, then dispatch by type. A
     * playable stream goes to internalPlay, HTML opens in a page, CTL stops playback and publishes
     * its details; other non-playable types do nothing.
     */
    public void play(Stream stream) {
        boolean isRestricted = RestrictionsManager
                .getInstance()
                .isPlayRestricted(stream);

        boolean hasPlayFullRestriction = RestrictionsManager
                .getInstance()
                .hasActiveOption(RestrictionsManager.getInstance().getAppRestriction());

        Log.d(TAG, "play " + isRestricted + " " + hasPlayFullRestriction);

        // FLAG_ACTIVITY_NEW_TASK is needed because context need not be an activity, and starting
        // an activity from a non-activity context requires it.
        if (requiresPurchase(stream)) {
            Intent intent = new Intent(context, BillingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        // The dialog is shown only when the stream is restricted and the app restriction option is
        // active; either alone lets playback continue.
        if (isRestricted && hasPlayFullRestriction) {
            Log.d(TAG, "stream is restricted for playing");
            RestrictionsManager
                    .getInstance()
                    .showRestrictionDialog(stream,
                            RestrictionsManager.getInstance()
                                    .getAppRestriction());
            return;
        }


        if (Util.isPlayable(stream)) {
            // check if .pls file and use it properly
            if (stream != null && stream.getUrl() != null && stream.getUrl().toLowerCase().endsWith(PLS_EXT)) {
                // The pls file needs IO operations
                getUrlForPls(stream.getUrl())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(url -> {
                            // If no working URL was found, the stream keeps its original .pls URL;
                            // this branch publishes no NONE event before internalPlay.
                            if (url != null) {
                                stream.setUrl(url);
                            }
                            internalPlay(stream);
                        }, throwable ->
                                Log.e(TAG, "Could not get correct url", throwable));
            } else {
                // The NONE event is published before the play action, so subscribers see the new
                // entry before the player reacts.
                updateEntry(new EntryEvent(stream, NONE, 0));
                internalPlay(stream);
            }
        } else if (stream.getType() == Stream.TypeEnum.HTML) {
            // open html stream within an activity
            OpenHtmlBus.getInstance().post(stream.getUrl());
        } else if (stream.getType() == Stream.TypeEnum.CTL) {
            // use player to stop current playback
            stop();

            // push to activity the new entry to be show details
            // and trigger onPlayerUpdated of it
            updateEntry(new EntryEvent(stream, NONE, 0));
        }
    }

    /**
     * Returns true only for a playable stream whose channel has premium content while the billing
     * manager reports a non-premium user.
     */
    private boolean requiresPurchase(Stream stream) {
        if (!Util.isPlayable(stream)) {
            return false;
        }
        //check premium content
        if ((stream == null || stream.getChannel() == null || !stream.getChannel().getPremiumContent())) {
            return false;
        }

        //check purchases
        return !PlayBillingManager.getInstance().isPremiumUser();
    }

    /**
     * Goes through play, so purchase and restriction checks apply to alarms too; a repeating alarm
     * stays enabled, a one-time alarm is disabled after firing.
     */
    public void playAlarmStream() {
        Stream streamToPlay = alarmState.getStreamToPlay();
        if (streamToPlay != null) {
            PlayerManager.getInstance().play(streamToPlay);
        }
        // Analytics needs a stream with a channel.
        if (alarmState.getStreamToPlay() != null) {
            // Requires the alarm stream to carry a channel, since its id is read without a check.
            AnalyticsManager.getInstance().trackAlarmTriggered(
                    StationManager.getInstance().getStationForChannel(streamToPlay.getChannel().getId()),
                    streamToPlay.getId(),
                    streamToPlay.getName());
        }
        if (!alarmState.isRepeat()) {
            alarmState.disable();

            // trigger observable to update UI
            alarmDateEventSubject.onNext(new AlarmDataEvent());
        }
    }

    /**
     * Ignores a repeated play of the stream already playing. Example: stream "7" is sent PLAY, and
     * play("7") arrives again while lastAction is PLAY, so nothing happens; after a pause
     * lastAction is PAUSE and the same call resumes.
     */
    private void internalPlay(Stream stream) {
        if (stream == null) {
            return;
        }

        if (lastStream != null &&
                lastStream.getId().equals(stream.getId()) &&
                lastAction == PLAY) {
            return;
        }

        lastStream = stream;

        // Live audio URLs are remembered under "default_live_url" in the default preferences.
        if (stream.getLive() && Util.isAudio(stream)) {
            sharedPreferences.edit().putString("default_live_url", stream.getUrl()).apply();
        }

        // On cast, reloading the cached entry resumes at lastProgress seconds times 1000 ms; a
        // different stream first pauses the remote one, publishing PAUSED for the old entry, and
        // loads from 0. This path leaves lastAction unchanged.
        if (playbackLocation == PlaybackLocation.CAST) {
            // resume from the current progress when the same stream is loaded again
            if (getLastEvent().getEntry() != null && getLastEvent().getEntry().getId().equals(stream.getId())) {
                loadRemoteMedia(stream, getLastProgress() * 1000, true);
            } else {
                pauseRemoteMedia();
                loadRemoteMedia(stream, 0, true);
            }
        } else {
            updateEntryAction(stream, PLAY);
        }
    }

    /**
     * Stops playback when Util.isDailyMotion reports the last stream; any throwable from the check
     * or stop is swallowed.
     */
    void releaseDMPlayerIfLastStreamDailyMotion() {
        try {
            if (Util.isDailyMotion(lastStream)) {
                stop();
            }
        } catch (Throwable throwable) {

        }
    }

    /**
     * lastAction is updated before emitting, so a subscriber reacting synchronously already sees
     * the new action; value carries the seek time or forward and backward offsets.
     */
    private void updateEntryAction(Stream stream, EntryAction.Action action, int value) {
        lastAction = action;
        entryActionSubject.onNext(new EntryAction(action, stream, value));
        String prevStreamId = (lastStream != null) ? lastStream.getId() : null;
        String streamId = (stream != null) ? stream.getId() : null;

        Log.d(TAG, "updatePlayerState:: updateEntryAction - stream: " + streamId + "; lastStream: " + prevStreamId + "; action: " + action);
    }

    private void updateEntryAction(Stream stream, EntryAction.Action action) {
        updateEntryAction(stream, action, 0);
    }

    /**
     * Each new subscriber first receives the latest cached event, then all later ones, on the main
     * thread.
     */
    public Subscription subscribeToEntryEvents(Action1<EntryEvent> onNext) {
        return entryEventObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext,
                        throwable -> Log.e(TAG, "Exception occurred while subscribing to player events", throwable));
    }

    /**
     * Emitted by initStation's schedule subscription and delivered on the main thread.
     */
    public Subscription subscribeToLiveSchedule(Action1<LiveScheduleEvent> onNext) {
        return liveScheduleEventSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, throwable -> {
                    Log.d(TAG, "Could not subscribe to live events", throwable);
                });
    }

    /**
     * Propagate new entry to activities
     *
     * @param event the current entry
     */
    public synchronized void updateEntry(EntryEvent event) {
        // The method is synchronized, so the duplicate check, the cache write and the emission
        // happen as one step per caller.
        Log.d(TAG, "updateEntry "+event);
        // A new event is dropped when its state and stream equal the cached event's.
        if (event.getEntry() == null || isSameEvent(event)) {
            Log.e(TAG, "Skipping this event: it's repeated or invalid");
            return;
        }

        // cache event
        lastEvent = event;
        // send onPlayerUpdated to the services
        entryEventSubject.onNext(event);
    }

    /**
     * The state and the entry id are compared; switching streams counts as a new event.
     */
    private boolean isSameEvent(EntryEvent event) {
        // Example: cached STARTED for "7"; a new STARTED for "7" is dropped, PAUSED for "7" or
        // STARTED for "8" is kept. lastEvent's entry is never null here, because updateEntry only
        // caches events with an entry.
        return lastEvent != null && event.getState() == lastEvent.getState()
                && TextUtils.equals(event.getEntry().getId(), lastEvent.getEntry().getId());
    }

    /**
     * No scheduler change, so actions arrive on whichever thread called updateEntryAction.
     */
    Subscription subscribeToEntryAction(Action1<EntryAction> onNext) {
        return entryActionSubject.subscribe(
                onNext,
                Throwable::printStackTrace);
    }

    /**
     * Null until updateEntry accepts its first event.
     */
    public EntryEvent getLastEvent() {
        return lastEvent;
    }

    @Nullable
    public String getLastStreamIdPlayed() {
        if (lastEvent != null && lastEvent.getEntry() != null) {
            return lastEvent.getEntry().getId();
        }

        return null;
    }

    /**
     * On cast this goes to pauseRemoteMedia, which stops the remote media; otherwise a PAUSE
     * action is sent with the given stream, which may be null.
     */
    public void pause(@Nullable Stream stream) {
        if (playbackLocation == PlaybackLocation.CAST) {
            pauseRemoteMedia();
        } else {
            updateEntryAction(stream, PAUSE);
        }
    }

    /**
     * Pause player
     */
    public void pause() {
        pause(null);
    }

    /**
     * Play the last entry
     */
    public void play() {
        Log.d(TAG, "Last event:" + lastEvent);
        if (lastEvent != null) {
            Log.d(TAG, "Entry last event:" + lastEvent.getEntry());
        }
        if (lastEvent != null && lastEvent.getEntry() != null) {
            play(lastEvent.getEntry());
        }
    }

    /**
     * Sends the same STOP action as stop().
     */
    public void stopLive() {
        updateEntryAction(null, STOP);
    }

    /**
     * Stop player
     */
    public void stop() {
        // Sends STOP, as the stop button does, so the current stream stops (play(null) would
        // stop nothing).
        updateEntryAction(null, STOP);
    }

    /**
     * STOP_STREAM_STATION carries no stream.
     */
    public void stopStreamStation() {
        updateEntryAction(null, STOP_STREAM_STATION);
        // reset this flag to avoid swallowing play action
        lastAction = PLAY;
    }

    /**
     * Seek to a specified time
     */
    public void seek(int time) {
        // time is in seconds; seekRemoteMedia multiplies by 1000.
        if (playbackLocation == PlaybackLocation.CAST) {
            seekRemoteMedia(time);
        } else {
            updateEntryAction(null, SEEK, time);
        }
        // The SEEK event carries the time as text, but isSameEvent ignores it: seek(30) then
        // seek(60) on one stream sends both actions, yet the second event is dropped.
        if (lastStream != null) {
            updateEntry(new EntryEvent(lastStream, EntryEvent.State.SEEK, 0, String.valueOf(time)));
        }
    }

    /**
     * Forward a player with specific amount of time
     */
    public void forward(int offset) {
        // Sends the offset as the action value; there is no cast branch.
        updateEntryAction(null, FORWARD, offset);
    }

    /**
     * Backward a player with specific amount of time
     */
    public void backward(int offset) {
        updateEntryAction(null, BACKWARD, offset);
    }

    public Subscription subscribeToProgressEvent(Action1<ProgressEvent> onNext) {
        // Errors are swallowed, so a failing progress source ends the stream for the subscriber
        // without any log.
        return progressEventSubject.subscribe(
                onNext,
                throwable -> {
                    // empty
                });
    }

    /**
     * Progress is also stored per stream id in preferences, so getLastProgress(stream) can read it
     * later; events without an entry only update the in-memory value.
     */
    void updateProgress(ProgressEvent event) {
        progressEventSubject.onNext(event);
        lastProgress = event.getProgress();
        if (event.getEntry() != null) {
            sharedPreferences.edit().putInt(KEY_LAST_PROGRESS + event.getEntry().getId(), event.getProgress()).apply();
        }
    }

    public int getLastProgress(Stream stream) {
        // Returns 0 for a stream with no stored progress.
        return sharedPreferences.getInt(KEY_LAST_PROGRESS + stream.getId(), 0);
    }

    public boolean isPlaying() {
        // Reads only the cached state, so it reflects the last accepted event, local or cast.
        return lastEvent != null && lastEvent.getState() == STARTED;
    }

    public boolean isStreamPlaying(String streamId) {
        // Stream ids are compared ignoring case.
        return lastEvent != null && lastEvent.getEntry() != null &&
                lastEvent.getEntry().getId().equalsIgnoreCase(streamId) &&
                lastEvent.getState() == STARTED;
    }

    public boolean isStreamPaused(String streamId) {
        return lastEvent != null && lastEvent.getEntry() != null &&
                lastEvent.getEntry().getId().equalsIgnoreCase(streamId) &&
                lastEvent.getState() == PAUSED;
    }

    void updateTrackData(TrackDataEvent trackDataEvent) {
        trackDataEventSubject.onNext(trackDataEvent);
    }

    public Subscription subscribeToTrackDataEvent(Action1<TrackDataEvent> onNext) {
        return trackDataEventSubject.subscribe(
                onNext,
                Throwable::printStackTrace);
    }

    public Subscription subscribeToSleepTimer(Action1<SleepTimerDataEvent> onNext) {
        return sleepTimerDataEventSubject.subscribe(
                onNext,
                throwable -> {
                    //empty
                });
    }

    public Subscription subscribeToAlarmReceiver(Action1<AlarmDataEvent> onNext) {
        return alarmDateEventSubject.subscribe(
                onNext,
                throwable -> {
                    //empty
                });
    }

    /**
     * interval emits 0, 1, 2... each second and takeWhile ends at minutes*60. Example: minutes = 1
     * sends remaining 60 down to 1 on ticks 0 to 59, then tick 60 completes with done and a pause.
     * minutes = 0 completes on the first tick.
     */
    public void startSleepTimer(long minutes) {
        if (sleepTimerSubscription != null) {
            sleepTimerSubscription.unsubscribe();
        }

        sleepTimerSubscription = Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .takeWhile(aLong -> aLong != minutes * 60)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timePassed -> {
                    Log.i(TAG, "Sleep timer: timePassed:" + timePassed);

                    // send to observers how many seconds are left
                    SleepTimerDataEvent sleepTimerDataEvent = new SleepTimerDataEvent(
                            (minutes * 60) - timePassed, SleepTimerDataEvent.Status.progress);
                    sleepTimerDataEventSubject.onNext(sleepTimerDataEvent);
                }, throwable -> {
                    Log.e(TAG, throwable.getMessage(), throwable);
                }, () -> {
                    Log.i(TAG, "Sleep timer has been finished....");
                    SleepTimerDataEvent sleepTimerDataEvent = new SleepTimerDataEvent(
                            0, SleepTimerDataEvent.Status.done);
                    sleepTimerDataEventSubject.onNext(sleepTimerDataEvent);

                    // Completion goes through pause(), so it stops the remote media when casting.
                    PlayerManager.getInstance().pause();
                });
    }

    /**
     * Cancel sleep timer
     */
    public void cancelSleepTimer() {
        // Unsubscribing emits no done event, so subscribers only learn of the cancel by the
        // progress events stopping.
        if (sleepTimerSubscription != null) {
            sleepTimerSubscription.unsubscribe();
        }
    }

    /**
     * True when an alarm is set and it's active
     *
     * @return boolean
     */
    public boolean alarmActive() {
        // Null-safe, though alarmState is set in the constructor and handleAlarm.
        return alarmState != null && alarmState.isEnabled();
    }

    /**
     * Stores the new state, cancels every alarm this intent could have set, then schedules again
     * from scratch. A repeating alarm gets one PendingIntent per repeat day with the list index as
     * request code, repeating weekly; a one-time alarm uses request code 0.
     */
    public void handleAlarm(Context context, AlarmState alarmState) {
        this.alarmState = alarmState;

        Intent intent = new Intent(context, AlarmReceiver.class);
        // Extras do not count in PendingIntent matching, so the request code alone separates the
        // per-day alarms and lets cancelAlarms find them.
        intent.putExtra("StreamToPlay", alarmState.getStreamToPlayUrl());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // delete alarm before creating a new one
        cancelAlarms(context, intent, alarmManager);

        // (re)create the alarm if it is enabled
        if (alarmState.isEnabled()) {
            if (alarmState.isRepeat()) {
                for (int i = 0; i < alarmState.getRepeatCalendarDays().size(); i++) {
                    int day = alarmState.getRepeatCalendarDays().get(i);

                    PendingIntent pendingIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntent = PendingIntent.getBroadcast(context, i, intent, 0);
                    }

                    // clone calendar to change weekday
                    Calendar currentCalendar = (Calendar) alarmState.getAlarmDate().clone();
                    // Keeps the alarm date's week and time and moves only the weekday. Example:
                    // alarm date on a Thursday at 07:00 with repeat day Monday gives Monday 07:00
                    // of that week.
                    currentCalendar.set(Calendar.DAY_OF_WEEK, day);

                    // check if day should be added to the next week
                    if (currentCalendar.getTimeInMillis() < System.currentTimeMillis()) {
                        // A weekday already past moves to the same weekday next week, so the first
                        // trigger is in the future.
                        currentCalendar.add(Calendar.DAY_OF_YEAR, 7);
                    }

                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentCalendar.getTimeInMillis(),
                            AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                }
            } else {
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                }

                // check if day should be added to the next day
                if (alarmState.getAlarmDate().getTimeInMillis() < System.currentTimeMillis()) {
                    alarmState.getAlarmDate().add(Calendar.DATE, 1);
                }

                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmState.getAlarmDate().getTimeInMillis(), pendingIntent);
            }
        } else {
            // The old alarms are already cancelled above, so only the state needs marking
            // disabled.
            this.alarmState.disable();
        }
    }

    /**
     * AlarmDialog edits the stored AlarmState in place, so the days of the alarms set before are
     * unknown here: every request code an alarm can use is cancelled, one per week day (0 is also
     * the one-time alarm's).
     */
    private void cancelAlarms(Context context, Intent intent, AlarmManager alarmManager) {
        for (int i = 0; i < 7; i++) {
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, i, intent, 0);
            }

            // Cancelling a request code that holds no alarm has no effect, so all seven codes are
            // tried.
            alarmManager.cancel(pendingIntent);
        }
    }

    public AlarmState getAlarmState() {
        return alarmState;
    }

    public int getLastProgress() {
        // In-memory value from the most recent updateProgress, whatever stream it came from,
        // unlike the per-stream preference.
        return lastProgress;
    }

    public EntryPlayer getEntryPlayer() {
        return entryPlayer;
    }

    void setEntryPlayer(EntryPlayer entryPlayer) {
        this.entryPlayer = entryPlayer;
    }

    private void setupCastListener() {

        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        // Start and resume connect the app; end, resume failure and start failure disconnect it;
        // ending stops the remote media first.
        castSessionSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                Log.d(TAG, "cast onSessionEnded");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                Log.d(TAG, "cast onSessionResumed");
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                Log.d(TAG, "cast onSessionResumeFailed");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                Log.d(TAG, "cast onSessionStarted");
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                Log.d(TAG, "cast onSessionStartFailed");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {
                Log.d(TAG, "cast onSessionStarting");
            }

            @Override
            public void onSessionEnding(CastSession session) {
                Log.d(TAG, "cast onSessionEnding");
                RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
                // A session without a media client has nothing to stop.
                if (remoteMediaClient == null) {
                    return;
                }
                remoteMediaClient.stop();
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                Log.d(TAG, "cast onSessionResuming");
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                Log.d(TAG, "cast onSessionSuspended");
            }

            // If local playback was started or preparing, it is paused and the same entry is
            // loaded on the receiver at the last progress; location becomes CAST afterwards in
            // every case.
            private void onApplicationConnected(CastSession castSession) {
                PlayerManager.this.castSession = castSession;
                playStartTime = SystemClock.elapsedRealtime();
                if (lastEvent != null && (lastEvent.getState() == STARTED || lastEvent.getState() == PREPARING)) {
                    updateEntryAction(getLastEvent().getEntry(), PAUSE);
                    loadRemoteMedia(getLastEvent().getEntry(), getLastProgress() * 1000, true);
                }
                playbackLocation = PlaybackLocation.CAST;
            }

            // Returns to LOCAL first, sends PLAY to the local player when the cached state was
            // STARTED, then publishes PAUSED with the time spent casting and resets the clock.
            private void onApplicationDisconnected() {
                playbackLocation = PlaybackLocation.LOCAL;
                if (lastEvent != null && lastEvent.getState() == STARTED) {
                    updateEntryAction(getLastEvent().getEntry(), PLAY);
                }

                if (getLastEvent() != null && getLastEvent().getEntry() != null) {
                    updateEntry(new EntryEvent(getLastEvent().getEntry(), EntryEvent.State.PAUSED,
                            getTimeSinceLastPlay()));
                }
                playStartTime = 0;
            }
        };
    }

    /**
     * position is in milliseconds. Publishes STOPPED for the cached entry with its play time and
     * PREPARING for the new stream, restarts the clock, then loads. The final PREPARING is dropped
     * as a duplicate because the same state and id were just cached.
     */
    private void loadRemoteMedia(Stream stream, int position, boolean autoPlay) {
        if (castSession == null) {
            return;
        }
        // Reading getLastEvent() here expects a cached event, which is present whenever a stream
        // was published before casting.
        updateEntry(new EntryEvent(getLastEvent().getEntry(), STOPPED,
                getTimeSinceLastPlay()));
        updateEntry(new EntryEvent(stream, PREPARING, 0));
        playStartTime = SystemClock.elapsedRealtime();
        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        // The previous listener and progress listener are removed before they are added on each
        // load, so repeated loads on the same client keep only the current ones.
        remoteMediaClient.removeListener(this);
        remoteMediaClient.addListener(this);
        if (castProgressListener != null) {
            remoteMediaClient.removeProgressListener(castProgressListener);
        }
        // The receiver reports milliseconds; progress is stored in seconds, and only while the
        // receiver reports a positive duration.
        castProgressListener = (progress, duration) -> {
            if (duration > 0) {
                updateProgress(new ProgressEvent(stream, (int) (progress / 1000)));
            }
            Log.d(TAG, "cast progress " + progress + " " + duration);
        };
        // Progress is reported about once every 1000 ms.
        remoteMediaClient.addProgressListener(castProgressListener, 1000);
        remoteMediaClient.load(buildMediaInfo(stream), new MediaLoadOptions.Builder()
                .setAutoplay(autoPlay)
                .setPlayPosition(position)
                .build());
        updateEntry(new EntryEvent(stream, EntryEvent.State.PREPARING, 0));
    }

    /**
     * Title is the channel name and subtitle the stream name, so the stream needs a channel. AAC,
     * MP3, OPUS and VORBIS give "audio/" plus the type's toString(), YOUTUBE and MP4 give "video/"
     * plus it, any other type "audio/mp3".
     */
    private MediaInfo buildMediaInfo(Stream stream) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, stream.getName());
        movieMetadata.putString(MediaMetadata.KEY_TITLE, stream.getChannel().getName());
        if (stream.getImage() != null) {
            movieMetadata.addImage(new WebImage(Uri.parse(stream.getImage())));
        }
        String contentType;
        switch (stream.getType()) {
            case AAC:
            case MP3:
            case OPUS:
            case VORBIS:
                contentType = "audio/" + stream.getType().toString();
                break;
            case YOUTUBE:
            case MP4:
                contentType = "video/" + stream.getType().toString();
                break;
            default:
                contentType = "audio/mp3";
                break;
        }
        return new MediaInfo.Builder(stream.getUrl())
                .setStreamType(stream.getLive() ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED).setContentType(contentType)
                .setMetadata(movieMetadata)
                .setStreamDuration(stream.getDuration())
                .build();
    }

    /**
     * PAUSED with the elapsed play time is published before the session checks, so the UI shows
     * paused even without a session; the remote media is stopped, and internalPlay later resumes
     * through a load.
     */
    private void pauseRemoteMedia() {
        updateEntry(new EntryEvent(getLastEvent().getEntry(), PAUSED,
                getTimeSinceLastPlay()));
        playStartTime = 0;
        if (castSession == null) {
            return;
        }
        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.stop();
    }

    /**
     * Example: playStartTime 10000 and now 25000 give 15000 ms; playStartTime 0 gives 0. A
     * negative difference is sent to analytics as an ERROR event and still returned.
     */
    private long getTimeSinceLastPlay() {
        long current = SystemClock.elapsedRealtime();
        long time = playStartTime > 0 ? (current - playStartTime) : 0;
        if (time < 0 && getLastEvent() != null && getLastEvent().getEntry() != null) {
            AnalyticsManager.getInstance()
                    .trackExtraErrorPlayerEvent(current, playStartTime, new EntryEvent(
                            getLastEvent().getEntry(), ERROR, time
                    ));
        }
        return time;
    }

    private void seekRemoteMedia(int time) {
        if (castSession == null) {
            return;
        }
        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        // Seconds become milliseconds: seek(30) seeks to 30000 ms.
        remoteMediaClient.seek(time * 1000);
    }

    /**
     * Recording applies only to a live cached entry; analytics gets null for the station when the
     * entry has no channel.
     */
    public void startRecording() {
        Stream stream = lastEvent.getEntry();
        if (stream == null || !stream.getLive()) {
            return;
        }

        updateEntryAction(null, START_RECORDING);
        Station station = null;
        if (stream.getChannel() != null) {
            station = StationManager
                    .getInstance()
                    .getStationForChannel(lastEvent.getEntry().getChannel().getId());
        }
        AnalyticsManager.getInstance()
                .trackRecordingAction(station, lastEvent.getEntry());
    }

    public void stopRecording() {
        // Only a live cached entry sends STOP_RECORDING.
        if (lastEvent.getEntry() == null || !lastEvent.getEntry().getLive()) {
            return;
        }

        updateEntryAction(null, STOP_RECORDING);
    }

    public PlaybackLocation getPlaybackLocation() {
        return playbackLocation;
    }

    public Stream getLastStream() {
        return lastStream;
    }

    /**
     * Fields are nulled after unsubscribing, so a second call does nothing.
     */
    private void cleanSubscriptions() {
        if (channelsSubscription != null) {
            channelsSubscription.unsubscribe();
            channelsSubscription = null;
        }
        if (liveScheduleSubscription != null) {
            liveScheduleSubscription.unsubscribe();
            liveScheduleSubscription = null;
        }
    }

    /**
     * Only CAST changes how commands are sent; LOCAL and CAR both go through entry actions.
     */
    public enum PlaybackLocation {
        LOCAL,
        CAST,
        CAR
    }


    /**
     * create a copy of the stream with full ad url
     */
    public Stream createAdFullStream(Stream stream) {
        // Returns the same object when the ad-full URL equals the normal URL; otherwise a copy
        // with the ad-full URL whose id gets the suffix, so "42" becomes "42_adFull_stream".
        if (stream.getUrlAdFull().equals(stream.getUrl())) {
            return stream;
        }
        Stream streamToReturn = new Stream();
        streamToReturn.setUrl(stream.getUrlAdFull());
        streamToReturn.setLive(stream.getLive());
        streamToReturn.setType(stream.getType());
        //add suffix to end for differentiation
        streamToReturn.setId(stream.getId() + AD_FULL_STREAM_SUFFIX);
        streamToReturn.setChannel(stream.getChannel());
        streamToReturn.setName(stream.getName());
        streamToReturn.setDescription(stream.getDescription());
        streamToReturn.setImage(stream.getImage());
        streamToReturn.setNeedsAuth(stream.getNeedsAuth());
        streamToReturn.setPriority(stream.getPriority());
        streamToReturn.setShowArtWork(stream.getShowArtWork());
        streamToReturn.setSize(stream.getSize());
        streamToReturn.setStreamProgramSchedule(stream.getStreamProgramSchedule());
        streamToReturn.setCreationTime(stream.getCreationTime());
        streamToReturn.setDuration(stream.getDuration());
        return streamToReturn;
    }

    /**
     * check if a stream is create on the fly from ad
     */
    public boolean isClonedStream(Stream stream) {
        // A stream is treated as a copy purely by its id ending in the suffix.
        return stream.getId().endsWith(AD_FULL_STREAM_SUFFIX);
    }

    /**
     * check if 2 entries have same id or same id with different suffix
     */
    public boolean streamWithSameIdIgnoreAdfull(String stream1, String stream2) {
        // Ids are compared ignoring case after the suffix is stripped: "42_adFull_stream" and "42"
        // match.
        return removeAdFullStreamIfNeeded(stream1).equalsIgnoreCase(removeAdFullStreamIfNeeded(stream2));
    }

    // remove suffix if is present
    private String removeAdFullStreamIfNeeded(String id) {
        // Only the last suffix is cut: "42_adFull_stream_adFull_stream" becomes
        // "42_adFull_stream".
        if (id.endsWith(AD_FULL_STREAM_SUFFIX)) {
            id = id.substring(0, id.lastIndexOf(AD_FULL_STREAM_SUFFIX));
        }
        return id;
    }
}
