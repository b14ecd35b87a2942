/*
 * Fetches station data, program schedules, layouts, news, social groups and chat topics from the
 * stations backend and caches one shared request per station id. It is a singleton: initialize
 * must run before getInstance returns anything but null. Each cached observable is built with
 * replay(1).autoConnect, so the first subscriber starts the request and later subscribers get the
 * stored result without a new call. Fetched stations fill stationsMap and register their phone
 * with CTLManager. channelsMap links channel ids to those stations, which lets the live-stream
 * lookups go channel to station to schedule id.
 */
package com.fenvitor.player.library.managers.station;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.ChatTopic;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.SocialGroup;
import com.fenvitor.playerlibrary.model.SocialNews;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class StationManager {

    private static final String TAG = StationManager.class.getSimpleName();

    private static StationManager instance;

    // cached observables, keyed by station id
    private Map<String, Observable<Station>> stationObservables = new HashMap<>();
    /**
     * Like stationObservables, these maps are keyed by station id; only the station and layout
     * maps lose entries, and only when a request fails.
     */
    private Map<String, Observable<List<ProgramSchedule>>> scheduleTableObservables = new HashMap<>();
    private Map<String, Observable<UIObject>> layoutObservables = new HashMap<>();
    private Map<String, Observable<List<SocialNews>>> newsObservables = new HashMap<>();
    private Map<String, Observable<List<SocialGroup>>> socialObservables = new HashMap<>();
    private Map<String, Observable<ChatTopic>> topicObservables = new HashMap<>();

    // map of channelId -> Station
    private Map<String, Station> channelsMap = new HashMap<>();

    // map of stationId -> Station
    private Map<String, Station> stationsMap = new HashMap<>();


    /**
     * Built once in the constructor and set to null by cleanInternal, so calls after clean on an
     * old instance would have no service.
     */
    private ANRetrofit<StationsApi> anRetrofit;
    private final long layoutVersion;
    private boolean devLayout;

    /**
     * ChannelsManager is initialized first, then the client is built; layoutVersion and devLayout
     * come from resources and are sent with every layout request.
     */
    private StationManager(Context context) {
        ChannelsManager.initialize(context);
        anRetrofit = new ANRetrofit.Builder<StationsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(StationsApi.class)
                .build();
        layoutVersion = context.getResources().getInteger(R.integer.an_cfg_layout_version);
        devLayout = context.getResources().getBoolean(R.bool.an_cfg_layout_dev);
    }

    public static void initialize(Context context) {
        // Replaces any previous instance, which drops all of its cached observables and maps.
        instance = new StationManager(context);
    }

    public static StationManager getInstance() {
        return instance;
    }


    /**
     * Gets the station from the backend
     * If a station was previously retrieved, the cached Observable will be returned.
     *
     * @return Observable with the Station info
     */
    public Observable<Station> getStationObservable(final String stationId) {
        // A cache hit returns the existing replayed observable; a miss builds and caches a new
        // one.
        Observable<Station> observable = stationObservables.get(stationId);
        if (observable == null) {
            observable = getNewStationObservable(stationId);
        }
        return observable;
    }

    /**
     * Gets the station from the backend
     *
     * @return Observable with Station info
     */
    public Observable<Station> getNewStationObservable(final String stationId) {

        // Each emitted station replaces any earlier entry in stationsMap and pushes its phone to
        // CTLManager, so getStation and the live-stream lookups see the latest fetch.
        Observable<Station> observable = anRetrofit.getService().getStation(stationId, ProfileManager.getInstance().getCarrier()).doOnNext(station -> {
            Log.d(TAG, "got station " + station.getId() + " with phone:" + station.getPhone());
            Log.d(TAG, "getNewStationObservable -> set phone for station:" + station.getId() + "-" + station.getPhone());
            stationsMap.put(station.getId(), station);
            CTLManager.getInstance().setPhone(station.getId(), station.getPhone());
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).doOnError(e -> {
            // Removing the entry lets the next getStationObservable call start a fresh request;
            // the error itself still reaches subscribers because nothing replaces it.
            Log.e(TAG, "Could not retrieve news for station" + stationId, e);
            // force the observable to be refreshed, in case the request failed
            stationObservables.remove(stationId);
        }).replay(1).autoConnect();
        // Calling this public method directly overwrites any cached entry, which forces a refresh
        // for later getStationObservable callers.
        stationObservables.put(stationId, observable);
        return observable;
    }

    /**
     * Gets the array with the station/channel program schedule (schedule table)
     * The method will check if the information has been already stored (on memory)
     * before deciding to download the information from backend.
     *
     * @return list of program schedules
     */
    private Observable<List<ProgramSchedule>> getScheduleTableObservable(final String stationId) {
        Observable<List<ProgramSchedule>> observable = scheduleTableObservables.get(stationId);
        if (observable == null) {
            // The two middle arguments are null and the device's default time zone id is sent;
            // results are delivered on the main thread.
            observable =
                    anRetrofit.getService()
                            .getScheduleTable(
                                    stationId,
                                    null,
                                    null,
                                    TimeZone.getDefault().getID())
                            .doOnNext(tables -> {
                                Log.d(TAG, "got schedule table");
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnError(e -> {
                                // onErrorReturn turns a failure into an empty list, so the entry
                                // stays cached and later subscribers get that empty list without a
                                // retry.
                                Log.e(TAG, "Could not retrieve schedule table", e);
                            }).onErrorReturn(e -> new LinkedList<ProgramSchedule>()).replay(1).autoConnect();
            scheduleTableObservables.put(stationId, observable);
        }
        return observable;
    }

    /**
     * Fill channelsMap, pair channel to station
     */
    void updateChannelToStation(List<Channel> channels, String stationId) {
        for (Channel channel : channels) {
            // Each channel gets whatever stationsMap holds for stationId at this moment; if the
            // station is not stored yet the value is null, which getStationForChannel treats like
            // a missing channel. channels must not be null.
            channelsMap.put(channel.getId(), stationsMap.get(stationId));
        }
    }


    /**
     * Gets the UI View layout of a station (UIObject)
     */
    public Observable<UIObject> getLayout(String stationId) {


        Observable<UIObject> observable = layoutObservables.get(stationId);
        if (observable == null) {
            observable = getNewLayout(stationId);
        }
        return observable;
    }

    public Observable<UIObject> getNewLayout(final String stationId) {


        // The map step parses the JSON and validates the root. Any failure is reported to
        // analytics as a LAYOUT "Parse" error and rethrown as a RuntimeException, so it reaches
        // doOnError, which uncaches the layout for a later retry.
        Observable<UIObject> observable = anRetrofit.getService().getStationView(stationId, layoutVersion, devLayout)

                // parse and validate the station layout
                .map(response -> {
                    try {
                        UIObject stationRoot = JSONParser.parseJSON(response);
                        validateUIObject(stationRoot);
                        return stationRoot;
                    } catch (Exception e) {
                        e.printStackTrace();
                        AnalyticsManager.getInstance().trackError(stationId, Event.NameEnum.LAYOUT, "Parse", e);
                        throw new RuntimeException(e);
                    }
                })


                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())

                .doOnError(originalResponse -> {
                    // force the observable to be refreshed, in case the response failed
                    layoutObservables.remove(stationId);
                })


                .replay(1)
                .autoConnect();

        layoutObservables.put(stationId, observable);
        return observable;
    }

    /**
     * Topic of the day (chat topic)
     *
     * @param stationId station id
     */
    public Subscription subscribeToTopicOfDay(String stationId, Action1<ChatTopic> action) {
        // The topic observable has no error fallback, so a failed request is replayed to every
        // later subscriber and only logged here.
        return getTopicOfDay(stationId).subscribe(action, throwable -> Log.e(TAG, "Could not subscribe to chat topic of day", throwable));
    }

    /**
     * Get News (Social News)
     *
     * @param stationId station id
     */
    Observable<List<SocialNews>> getNews(String stationId) {
        Observable<List<SocialNews>> observable = newsObservables.get(stationId);
        if (observable == null) {
            // Failures become an empty list, so the error handler passed in subscribeToNews is not
            // reached for request errors.
            observable = anRetrofit.getService().getStationNews(stationId, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(e -> {
                Log.e(TAG, "Error when retrieving news ", e);
                return new LinkedList<>();
            }).replay(1).autoConnect();

            newsObservables.put(stationId, observable);
        }
        return observable;
    }

    public Subscription subscribeToNews(String stationId, Action1<List<SocialNews>> action) {
        return getNews(stationId).subscribe(action, throwable -> {
            throwable.printStackTrace();
        });
    }


    /**
     * Social information (Social items)
     *
     * @param stationId station id
     * @return the social groups of the station, an empty list on error
     */
    Observable<List<SocialGroup>> getSocialItems(String stationId) {
        Log.d(TAG, "getSocialItems " + stationId);
        Observable<List<SocialGroup>> observable = socialObservables.get(stationId);
        if (observable == null) {
            // Here replay and autoConnect come before the error operators, so one request is
            // shared. A failure is replayed and converted to an empty list separately for each
            // subscriber, and each subscriber logs it.
            observable =
                    anRetrofit.getService()
                            .getSocialItems(stationId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .replay(1)
                            .autoConnect()
                            .doOnError(throwable -> {
                                Log.d(TAG, "error for Social", throwable);
                            })
                            .onErrorReturn(e -> {
                                Log.e(TAG, "Error when retrieving social groups ", e);
                                return new LinkedList<>();
                            });
            socialObservables.put(stationId, observable);
        }
        return observable;
    }

    public Subscription subscribeToSocialItems(String stationId, Action1<List<SocialGroup>> action) {
        return getSocialItems(stationId).subscribe(action, throwable -> {
            throwable.printStackTrace();
        });
    }


    /**
     * Get station (channel) program schedule and prepares the subscription to the
     * consumer for the program schedule
     *
     * @param stationId stationId
     * @param action    action to be performed on the subscriber
     */
    public Subscription subscribeToScheduleTable(String stationId, Action1<List<ProgramSchedule>> action) {
        return getScheduleTableObservable(stationId).subscribe(action, throwable -> Log.e(TAG, "Could not subscribe to program schedule...", throwable));
    }

    /**
     * Returns the station of the given channel, falling back to the first known one
     *
     * @param channelId channel id
     * @return station
     */
    public Station getStationForChannel(final String channelId) {
        // Falls back to the first value of a HashMap, whose order is unspecified, so the chosen
        // station is arbitrary when several exist. null is returned when channelsMap is empty, and
        // also when the chosen value is null. Example: with channels A and B mapped to stations S1
        // and S2, an unknown channel C yields S1 or S2.
        Station station = channelsMap.get(channelId);
        if (station == null) {
            List<Station> stations = new ArrayList<>(channelsMap.values());
            if (stations.size() > 0) {
                station = stations.get(0);
            }
        }
        return station;
    }

    public Station getStation(String stationId) {
        return stationsMap.get(stationId);
    }

    public boolean isStreamEqualToScheduleLiveStream(Stream playStream) {
        // A null stream or stream id counts as not live.
        if (playStream == null || playStream.getId() == null) {
            return false;
        }
        String scheduledLiveStreamId = getScheduledLiveStreamIdFromChannel(playStream.getChannel());
        // Also false when no scheduled id is known, because equals with null returns false.
        return (playStream.getId().equals(scheduledLiveStreamId));
    }

    /**
     * Returns the id of the stream that should be played live
     * for the given channel (according to station schedule)
     *
     * @param channel channel
     * @return the scheduled live stream id, null if unknown
     */
    public String getScheduledLiveStreamIdFromChannel(Channel channel) {
        // Resolves channel to station, possibly through the fallback, and then re-reads that
        // station's id from stationsMap. Any null on the way gives null.
        if (channel == null || channel.getId() == null) {
            return null;
        }
        Station channelStation = getStationForChannel(channel.getId());
        if (channelStation == null || channelStation.getId() == null) {
            return null;
        }
        return getScheduledLiveStreamIdFromStationId(channelStation.getId());
    }

    public String getScheduledLiveStreamIdFromStationId(String stationId) {
        // Only stations stored by getNewStationObservable or setApplicationStations are found;
        // otherwise null.
        Station station = stationsMap.get(stationId);
        if (station == null) {
            return null;
        }
        return station.getScheduledLiveStreamId();
    }


    /**
     * Sets to the StationManager  all stations contained in an app
     */
    public void setApplicationStations(List<Station> stations) {
        // Existing entries are kept, not overwritten, but the phone from the passed station is
        // still pushed to CTLManager for every station. stations must not be null.
        for (Station station : stations) {
            if (stationsMap.get(station.getId()) == null)
                stationsMap.put(station.getId(), station);
            Log.d(TAG, "setApplicationStations->set phone for station:" + station.getId() + "-" + station.getPhone());
            CTLManager.getInstance().setPhone(station.getId(), station.getPhone());
        }
    }


    /**
     * After this, getInstance returns null until initialize is called again.
     */
    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    private Observable<ChatTopic> getTopicOfDay(String stationId) {
        Observable<ChatTopic> observable = topicObservables.get(stationId);
        if (observable == null) {
            observable = anRetrofit.getService().getDayTopic(stationId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).replay(1).autoConnect();
            topicObservables.put(stationId, observable);
        }
        return observable;
    }

    /**
     * Checks run in order: params must be present, then the "typename" attribute must exist, then
     * UIComponentFactory must accept it. The first failure throws with its own message, which
     * getNewLayout reports and rethrows.
     */
    private void validateUIObject(UIObject object) throws Exception {
        // check params object
        if (object.getParams() == null) {
            throw new Exception("null params for first view");
        }

        // check typeName
        if (object.getAttributeStringValue("typename", null) == null) {
            throw new Exception("missing typename for first view");
        }
        if (!UIComponentFactory.isTypeNameValid(object.getAttributeStringValue("typename", null))) {
            throw new Exception("invalid typename for first view");
        }
    }


    private void cleanInternal() {
        anRetrofit = null;
    }

}
