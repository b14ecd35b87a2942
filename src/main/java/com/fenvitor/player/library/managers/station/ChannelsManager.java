/*
 * Loads channel lists per station, and single channels, from the stations service, caches them,
 * and keeps playback in line with the latest data. A replayed subject carries the current stream
 * quality, and each emission makes every station pipeline refetch its channels. After a fetch,
 * setupChannels fills the lookup maps, notifies the recordings and station managers, and stops
 * playback when the playing stream has disappeared. Refreshes requested while nothing plays and
 * the app is hidden wait until the app becomes visible. The chosen quality is persisted in shared
 * preferences, and getInstance returns null until initialize runs.
 */
package com.fenvitor.player.library.managers.station;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

public class ChannelsManager {
    private static final int FIRST_PAGE = 0;
    public enum Quality {High, Med, Low}
    private static final String TAG = ChannelsManager.class.getSimpleName();
    private static ChannelsManager instance;
    private static final String KEY_QUALITY = "quality";

    /**
     * First-page channel observables are keyed by channel id; other pages are never cached.
     */
    private Map<String, Observable<List<Channel>>> channelListObservables = new HashMap<>();
    private Map<String, Observable<Channel>> channelsObservables = new HashMap<>();
    /**
     * Latest channel list per station, and every channel seen so far by id. Both maps are only
     * added to or overwritten and never emptied.
     */
    private Map<String, List<Channel>> channelsMap = new HashMap<>();
    private Map<String, Channel> channelMap = new HashMap<>();
    private ANRetrofit<StationsApi> anRetrofit;
    private Quality quality = null;

    private SharedPreferences sharedPreferences;
    private ReplaySubject<Quality> updateSubject;
    private boolean updateRequested = false;
    private Subscription subscription;
    /**
     * Lets the very first refresh go out even when nothing plays and the app is hidden.
     */
    private boolean firstRequest = true;

    private ChannelsManager(Context context) {
        sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // The stored quality name goes through Quality.valueOf, so a name that matches no constant
        // throws. When nothing is stored, the quality is High.
        quality = Quality.valueOf(sharedPreferences.getString(KEY_QUALITY, Quality.High.name()));
        anRetrofit = new ANRetrofit.Builder<StationsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(StationsApi.class)
                .build();
        // Keeps only the last quality, so a station pipeline created later fetches at once with
        // the current quality.
        updateSubject = ReplaySubject.createWithSize(1);
        subscription = AppStateManager.getInstance().getAppVisibleObservable().subscribe(appVisible -> {
            if (appVisible && updateRequested) {
                updateRequested = false;
                Log.d(TAG, "do update on app visible");
                updateSubject.onNext(quality);
            }
        }, Throwable::printStackTrace);
        // Sends the first refresh right away, provided PlayerManager already exists; with
        // firstRequest still true, the visibility and playback checks are skipped.
        updateChannels();
    }

    public static void initialize(Context context) {
        instance = new ChannelsManager(context);
    }

    public static ChannelsManager getInstance() {
        return instance;
    }

    /**
     * For page == FIRST_PAGE, a cached observable for the channel is reused, and on error that
     * entry is removed so the next call retries. With autoConnect, replay(1) starts the request on
     * the first subscribe and keeps the result for later subscribers.
     */
    private Observable<Channel> getChannelObservable(String stationId, String channelId, int page, int pageSize) {
        Observable<Channel> observable = null;
        if (page == FIRST_PAGE) {
            observable = channelsObservables.get(channelId);
        }
        if (observable == null) {
            observable = anRetrofit.getService().getChannel(stationId, channelId, quality.name(), ProfileManager.getInstance().getCarrier(), page, pageSize)
                    .doOnNext(channel -> {
                        Log.d(TAG, "got channel ");
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> {
                        if (page == FIRST_PAGE) {
                            channelsObservables.remove(channelId);
                        }
                    })
                    .replay(1)
                    .autoConnect();
            if (page == FIRST_PAGE) {
                channelsObservables.put(channelId, observable);
            }

        }
        return observable;
    }

    /**
     * Each station gets one pipeline that refetches on every quality emission. A failed fetch
     * becomes an empty list, which skips setupChannels but still reaches subscribers.
     */
    public Observable<List<Channel>> getObservable(String stationId) {
        Observable<List<Channel>> channelsObservable = channelListObservables.get(stationId);
        if (channelsObservable == null) {
            channelsObservable = updateSubject
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(quality -> {
                        Log.d(TAG, "get channels from server for " + stationId);
                        return anRetrofit.getService().getChannels(stationId, quality.name(), ProfileManager.getInstance().getCarrier())
                                .onErrorReturn(throwable -> {
                                    Log.e(TAG, "Error when retrieving channels for station: " + stationId, throwable);
                                    return new LinkedList<>();
                                });
                    })
                    .doOnNext(channels -> {
                        if (channels == null || channels.size() == 0) {
                            Log.d(TAG, "Channels are null or empty for "+stationId);
                            return;
                        }
                        Log.d(TAG, "got "+channels.size()+ " channels for "+stationId);
                        setupChannels(channels, stationId);
                    })
                    .replay(1)
                    .refCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            // An unstored no-op subscriber keeps the refCount connection open, so the pipeline
            // keeps fetching and updating the caches even when nobody else subscribes.
            channelsObservable.subscribe(channels -> {
            }, Throwable::printStackTrace);
            channelListObservables.put(stationId, channelsObservable);
        }

        return channelsObservable;
    }

    private void setupChannels(List<Channel> channels, String stationId) {
        channelsMap.put(stationId, channels);
        for (Channel channel : channels) {
            channelMap.put(channel.getId(), channel);
        }

        RecordingsManager.getInstance().getRecordingsObservable(stationId);
        // Any successful load also counts as the first request, so later refreshes obey the
        // visibility and playback checks.
        firstRequest = false;
        StationManager.getInstance().updateChannelToStation(channels, stationId);
        RecordingsManager.getInstance().updateRecordingsObservable(stationId);

        // Only the station that owns the last played channel is checked, and for it the played
        // stream must still be listed under that channel.
        if(PlayerManager.getInstance().getLastEvent() != null) {
            String currentStreamId = PlayerManager.getInstance().getLastStreamIdPlayed();
            String currentChannelId = PlayerManager.getInstance().getLastEvent().getEntry().getChannel().getId();
            String stationIdForChannel = StationManager.getInstance().getStationForChannel(currentChannelId).getId();

            if (null != stationIdForChannel && stationIdForChannel.equals(stationId)) {
                Log.d(TAG, "The station of playing stream just got updated " + stationIdForChannel);
                if(null == channels || channels.size() == 0) {
                    PlayerManager.getInstance().stopStreamStation();
                    return;
                }

                // Example: the playing channel is ch1 with stream s2. If ch1 now lists s1 and s2,
                // playback continues; if ch1 has no streams, the loop breaks with contains false
                // and playback stops.
                boolean contains = false;
                for (Channel c : channels) {
                    if (TextUtils.isEmpty(c.getId())) continue;
                    if (currentChannelId.equals(c.getId())) {
                        if (c.getStreams() == null || c.getStreams().size() <= 0) {
                            break;
                        }
                        for (Stream s : c.getStreams()) {
                            if (s.getId().equals(currentStreamId)) {
                                contains = true;
                                break;
                            }
                        }
                    }
                }

                if (!contains) {
                    Log.d(TAG, "The current stream was not found after updating channels");
                    PlayerManager.getInstance().stopStreamStation();
                    // Besides stopping playback, the UI is told through the action bus to hide the
                    // player.
                    GeneralActionBus.getInstance().post("hide_player");
                }
            }
        }
    }

    /**
     * Null and empty lists are filtered out, so the callback sees only loaded channels;
     * subscribeToChannelsNoFilter passes them through.
     */
    public Subscription subscribeToChannels(String stationId, Action1<List<Channel>> callback) {
        return getObservable(stationId)
                .filter(channels -> channels != null && channels.size() > 0)
                .subscribe(callback, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "Could not retrieve channels...", throwable);
                    }
                });
    }

    public Subscription subscribeToChannelsNoFilter(String stationId, Action1<List<Channel>> callback) {
        return getObservable(stationId)
                .subscribe(callback, (throwable) -> {
                    Log.e(TAG, "Could not retrieve channels...", throwable);
                });
    }

    public Subscription subscribeToChannel(String stationId, String channelId, int page, int pageSize, Action1<Channel> callback) {
        return getChannelObservable(stationId, channelId, page, pageSize).subscribe(callback, Throwable::printStackTrace);
    }

    /**
     * A refresh goes out at once when something is playing, the app is visible or it is the first
     * request; otherwise it waits until the app becomes visible. Nothing happens until
     * PlayerManager exists.
     */
    public void updateChannels() {
        if (PlayerManager.getInstance() != null) {
            if (PlayerManager.getInstance().isPlaying() || AppStateManager.getInstance().isAppVisibile() || firstRequest) {
                firstRequest = false;
                updateSubject.onNext(quality);
            } else {
                updateRequested = true;
            }
        }
    }

    /**
     * Refreshes only when the station already has a pipeline. Because all pipelines share the
     * subject, the emission still reaches every station's pipeline.
     */
    public void updateChannels(String stationId) {
        if (channelListObservables != null && channelListObservables.get(stationId) != null) {
            updateChannels();
        }
    }

    /**
     * Saves asynchronously with apply, then refetches all stations with the new quality.
     */
    public void setQuality(Quality quality) {
        this.quality = quality;
        sharedPreferences.edit().putString(KEY_QUALITY, quality.name()).apply();
        updateChannels();
    }

    public Quality getQuality() {
        return quality;
    }

    public List<Channel> getChannels(String stationId) {
        return channelsMap.get(stationId);
    }

    /**
     * With a schedule, the first live stream whose id equals the station's scheduled stream id
     * wins, searching all streams of all channels. A null list gives null.
     */
    public Stream detectLiveStream(List<Channel> channels, String id) {
        if (channels != null) {
            if (StationScheduleManager.getInstance().isScheduleEnabled) {
                String streamId = StationManager.getInstance().getScheduledLiveStreamIdFromStationId(id);
                for (Channel channel : channels) {
                    List<Stream> streams = channel.getStreams();
                    if (null != streams) {
                        for (Stream stream : streams) {
                            if (stream.getLive() && stream.getId().equals(streamId))
                                return stream;
                        }
                    }
                }
            } else {
                for (Channel channel : channels) {
                    // Without a schedule, only each channel's first stream is checked. Channels
                    // without streams are skipped.
                    List<Stream> streams = channel.getStreams();
                    if (null == streams || streams.isEmpty()) continue;
                    Stream stream = streams.get(0);
                    if (stream.getLive()) {
                        return stream;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the cached list from the station's last successful refresh, so it gives null before
     * there has been one.
     */
    public Stream getLiveStream(String stationId) {
        return detectLiveStream(getChannels(stationId), stationId);
    }

    public boolean isFirstLiveStream(String stationId, Stream stream) {
        Stream liveStream = getLiveStream(stationId);
        // Streams are compared by id only, so the live entry still matches when it is renamed
        // after the show on air.
        return liveStream != null && stream != null && liveStream.getId().equals(stream.getId());
    }

    /**
     * Unsubscribes the visibility listener and drops the service and the singleton; the caches and
     * station pipelines are left as they are.
     */
    public void cleanInternal() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        anRetrofit = null;
        instance = null;
    }

    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    /**
     * Searches the channels of every cached station in turn and returns the first stream with a
     * matching id, or null.
     */
    public Stream getStream(String streamId) {
        for (List<Channel> channels : channelsMap.values()) {
            for (Channel channel : channels) {
                if (channel.getStreams() == null) continue;
                for (Stream stream : channel.getStreams()) {
                    if (stream.getId().equals(streamId)) {
                        return stream;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Falls back from the stream's image to its channel's image, then to the last station logo. A
     * stream without an image on a channel without one gets the logo, and a stream with neither a
     * channel nor an image gets null.
     */
    public String getImageForStream(Stream stream){
        if (TextUtils.isEmpty(stream.getImage())){
            if (stream.getChannel() != null){
                if (!TextUtils.isEmpty(stream.getChannel().getImage())){
                    return stream.getChannel().getImage();
                }else{
                    return ApplicationManager.getInstance().getLastStationLogo();
                }
            }else {
                return null;
            }
        }else {
            return stream.getImage();
        }
    }

    /**
     * Returns the last channel cached under this id by any station's refresh, or null.
     */
    public Channel getChannel(String channelId){
        return channelMap.get(channelId);
    }
}
