/*
 * Records app analytics events in a local Realm store and uploads them to a statistics API in
 * batches from one background thread. Each public or package-level track method builds a
 * StatisticEvent, and trackEvent stamps it with the network type and posts it to that thread's
 * Handler. The handler writes each event through storeEvent and runs sendStatistics on WHAT_SEND
 * messages. sendStatistics turns at most SEND_BATCH_SIZE stored events into a Statistic DTO,
 * uploads it synchronously, deletes the sent rows on success and reschedules itself after
 * SEND_INTERVAL when work remains, the upload fails or no uid is set. Because every message is
 * handled on the same looper, writes and sends never interleave.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.Referrer;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Statistic;
import com.fenvitor.playerlibrary.model.Stream;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class AudioNowAnalytics {

    /**
     * Bundle key shared by trackEvent, which puts the serialized event into the message, and the
     * handler, which reads it back out.
     */
    private static final String KEY_EVENT = "event";
    /**
     * 60000 ms between retry or follow-up send rounds.
     */
    private static final long SEND_INTERVAL = 1000 * 60;

    /**
     * Upper bound on events per upload; a full batch is also the signal that more rows may remain.
     */
    private static final int SEND_BATCH_SIZE = 100;
    /**
     * Message codes for the background handler: WHAT_WRITE carries one event to persist, WHAT_SEND
     * starts an upload round.
     */
    private static final int WHAT_WRITE = 1;
    private static final int WHAT_SEND = 2;

    private static final String TAG = "AudioNowAnalytics";
    private ANRetrofit<StatisticsService> retrofit;
    /**
     * Stays null until the background thread has run Looper.prepare and created it, so every user
     * checks it for null first.
     */
    private Handler backgroundHandler;

    AudioNowAnalytics(Context context) {
        // init retrofit
        Log.d(TAG, "init retrofit");
        // The base URL comes from a string resource, so the API host is set per build rather than
        // in code.
        retrofit = new ANRetrofit.Builder<StatisticsService>()
            .baseUrl(context.getString(R.string.an_player_api))
            .setService(StatisticsService.class)
            .build();

        // init background thread to receive and write events to the database
        Log.d(TAG, "init thread");
        // Dedicated looper thread; every storeEvent and sendStatistics call runs here, which keeps
        // Realm writes and the blocking network call off the caller's thread.
        Thread thread = new Thread() {
            @Override
            public void run() {

                super.run();
                // Looper.prepare must come before the Handler is built, because the no-argument
                // Handler constructor binds to the current thread's looper.
                Looper.prepare();
                backgroundHandler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == WHAT_WRITE) {
                            // The event arrives as a Serializable in the message bundle, so the
                            // cast relies on trackEvent having put a StatisticEvent under
                            // KEY_EVENT.
                            storeEvent((StatisticEvent) msg.getData().getSerializable(KEY_EVENT));
                        } else if (msg.what == WHAT_SEND) {
                            sendStatistics();
                        }
                    }
                };
                // First send round 10 s after start-up, so events left over from a previous run
                // are uploaded without waiting for a new event.
                backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, 10000); // send all entries after 10 seconds
                // Blocks for the life of the thread, dispatching messages one at a time; nothing
                // after this line runs while the looper is active.
                Looper.loop();
            }
        };
        thread.start();
        Log.d(TAG, "done");
    }


    /**
     * Send all statistics to the api.
     */
    private synchronized void sendStatistics() {

        try {
            Log.d(TAG, "Send statistics");
            // we can not send statistics without any uid, so we need to
            // postpone it
            if (!TextUtils.isEmpty(ProfileManager.getInstance().getUid())) {
                // This Realm instance is opened on the background thread and is only used there.
                Realm realm = RealmManager.getInstance().getDefaultInstance();
                // Loads every stored event; buildStatistics reads the first SEND_BATCH_SIZE of
                // these and the delete loop removes the same leading rows.
                RealmResults<StatisticEvent> results = realm.where(StatisticEvent.class).findAll();

                if (results.size() != 0) {
                    Log.d(TAG, "Found " + results.size() + " entries");
                    // Example: 250 stored rows give a Statistic with 100 events; 40 stored rows
                    // give 40.
                    Statistic statistic = buildStatistics(results);
                    Log.d(TAG, "Send " + statistic.getEvents().size() + " entries");
                    for (Event e : statistic.getEvents()) {
                        Log.d(TAG, "Send " + e.getType().name() + " " + e.getName());
                    }
                    // execute() is the blocking Retrofit call, which is acceptable here because
                    // this runs on the background looper and not on the main thread.
                    Response<Void> res = retrofit.getService().uploadStatisticsEvents(statistic).execute();

                    if (res.isSuccessful()) {
                        Log.d(TAG, "delete statistics");
                        realm.beginTransaction();
                        // Deletes the first N rows, N being the number just uploaded. These are
                        // the same rows buildStatistics read through get(0..N-1), since no
                        // storeEvent can run between the two steps on this single looper.
                        for (int i = 0; i < statistic.getEvents().size(); i++) {
                            StatisticEvent event = results.first();
                            Log.d(TAG, "Delete " + event.getType() + " " + event.getName());
                            results.deleteFirstFromRealm();

                        }
                        realm.commitTransaction();
                        // Example with 250 rows: rounds send 100, then 100 (each rescheduling
                        // after a minute), then 50, and 50 != 100 stops the chain. With exactly
                        // 200, the third round finds no rows and returns.
                        if (backgroundHandler != null && statistic.getEvents().size() == SEND_BATCH_SIZE) { // we have more entries so do the next round
                            backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, SEND_INTERVAL); // wait 1 minute
                        }
                    } else {
                        // Non-2xx response: nothing is deleted, so the same rows are sent again in
                        // the next round.
                        Log.e(TAG, "Fail to upload statistics event: " + res.code() + " " + res.message());
                        if (backgroundHandler != null) {
                            backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, SEND_INTERVAL);
                        }
                    }
                } else {
                    Log.d(TAG, "Could not find any statistic event to sent");
                    // Nothing is rescheduled here; the next storeEvent schedules a send when it
                    // finds none pending.
                    return;
                }
                Log.d(TAG, "Send finished");

            } else {
                // Events stay stored meanwhile and are retried every minute until ProfileManager
                // reports a uid.
                Log.e(TAG, "No uid set, so postpone sending the statistics");
                if (backgroundHandler != null) {
                    backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, SEND_INTERVAL); // retry after 1 minute
                }
            }
        } catch (Exception e) {
            // Any exception, including a network error or an enum conversion failure in
            // buildStatistics, ends this round without deleting rows or scheduling a new one here.
            Log.d(TAG, "Error during sending statistics", e);
        }
    }

    /**
     * Called only from the background handler; persists one event and makes sure an upload round
     * is pending.
     */
    private synchronized void storeEvent(StatisticEvent event) {

        Realm realm = null;
        try {
            Log.d(TAG, "storeEvent " + event.getType() + " " + event.getName());
            realm = RealmManager.getInstance().getDefaultInstance();
            realm.beginTransaction();
            // copyToRealm writes the deserialized event as a new row in the store.
            realm.copyToRealm(event);
            realm.commitTransaction();

            // Only one send is pending at a time: a burst of events schedules a single round one
            // minute after the first write, and later writes see the pending message and add
            // nothing.
            if (backgroundHandler != null && !backgroundHandler.hasMessages(WHAT_SEND)) {
                backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, SEND_INTERVAL);
            }

        } catch (Exception e) {
            Log.e(TAG, "Could not store statistic event", e);
            // Rolls back a half-open transaction so the Realm can be closed in the finally block
            // without leaving the write pending.
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Screen views are VIEW events named by the caller; the name must later map to an
     * Event.NameEnum constant when uploaded.
     */
    public void trackScreenView(Station station, String name) {

        trackEvent(new StatisticEvent(name, Event.TypeEnum.VIEW, station));
    }

    public void trackScreenView(Station station, String screenName, String screenItemId) {

        StatisticEvent event = new StatisticEvent(screenName, Event.TypeEnum.VIEW, station);
        event.setItemId(screenItemId);
        trackEvent(event);
    }

    void trackTabView(Station station, String tabName, String tabItemId) {

        // Stored under the fixed name "tab"; the tabName argument goes into the item id and
        // tabItemId into the item name, and buildStatistics copies both fields unchanged.
        StatisticEvent event = new StatisticEvent("tab", Event.TypeEnum.VIEW, station);
        event.setItemId(tabName);
        event.setItemName(tabItemId);
        trackEvent(event);
    }

    void trackPlayerEvent(AnalyticsManager.PlayerEvent playerEvent, Station station, Stream currentStream, long duration, String value) {

        StatisticEvent event = new StatisticEvent(playerEvent.name(), Event.TypeEnum.PLAYER, station);
        // Only events that end or interrupt playback carry a duration; other player events leave
        // it unset.
        if (playerEvent == AnalyticsManager.PlayerEvent.PAUSE || playerEvent == AnalyticsManager.PlayerEvent.STOP || playerEvent == AnalyticsManager.PlayerEvent.ERROR || playerEvent == AnalyticsManager.PlayerEvent.END) {
            event.setDuration(duration);
            Log.d(TAG, "duration="+duration);
        }

        // Only SEEK events carry the value argument.
        if (playerEvent == AnalyticsManager.PlayerEvent.SEEK) {
            event.setValue(value);
            Log.d(TAG, "value="+value);
        }

        if (currentStream != null) {
            event.setStreamId(currentStream.getId());
        }
        trackEvent(event);
    }

    void trackExtraErrorPlayerEvent(AnalyticsManager.PlayerEvent playerEvent, Station station, String streamId, long currentTracKDuration, long elapsedTimeSincePlayerIsPlaying, long elapsedTimeSincePlayerStartPlaying) {

        StatisticEvent event = new StatisticEvent(playerEvent.name(), Event.TypeEnum.PLAYER, station);
        event.setStreamId(streamId);
        event.setDuration(currentTracKDuration);
        // Example: 5000 and 12000 produce the message "elapsedTime=5000;playerStartTime=12000".
        event.setMessage("elapsedTime="+elapsedTimeSincePlayerIsPlaying+";"+"playerStartTime="+elapsedTimeSincePlayerStartPlaying);
        trackEvent(event);
    }

    void trackPlayerAction(Station station, AnalyticsManager.PlayerAction action, String source) {

        // The short form records a duration of 0.
        trackPlayerAction(station, action, source, Long.valueOf(0));
    }

    void trackPlayerAction(Station station, AnalyticsManager.PlayerAction action, String source, Long duration) {

        StatisticEvent event = new StatisticEvent(action.name(), Event.TypeEnum.ACTION, station);

        event.setDuration(duration);

        // Lower-cased here and upper-cased again in buildStatistics, where it must match an
        // Event.ScreenEnum constant.
        if(source!=null)
            event.setScreen(source.toLowerCase());
        trackEvent(event);
    }

    void trackCallAction(Station station, String phoneNumber) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.CALL, Event.TypeEnum.ACTION, station);
        event.setPhoneNumber(phoneNumber);
        trackEvent(event);
    }

    void trackPollAction(Station station, String questionId) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.POLL_VOTED, Event.TypeEnum.ACTION, station);
        event.setItemId(questionId);
        trackEvent(event);
    }

    void trackAction(Station station, String actionName) {

        StatisticEvent event = new StatisticEvent(actionName, Event.TypeEnum.ACTION, station);
        trackEvent(event);
    }

    void trackStreamAction(Station station, Stream stream, String actionName, String screen) {

        StatisticEvent event = new StatisticEvent(actionName, Event.TypeEnum.ACTION, station);
        if (stream != null) {
            event.setStreamId(stream.getId());
        }
        event.setScreen(screen);
        trackEvent(event);
    }

    void trackRecordingAction(Station station, Stream stream) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.START_AUDIO_RECORDING, Event.TypeEnum.ACTION, station);
        if (stream != null) {
            event.setStreamId(stream.getId());
        }
        trackEvent(event);
    }

    void trackDeepLinkAction(Station station, String deepLinkStreamId) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.STREAM_DEEP_LINK, Event.TypeEnum.ACTION, station);
        event.setStreamId(deepLinkStreamId);
        trackEvent(event);
    }


    void trackShareAction(Station station, Stream currentStream, String which) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.SHARE, Event.TypeEnum.ACTION, station);
        event.setApplication(which);
        if (currentStream != null) {
            event.setStreamId(currentStream.getId());
        }
        trackEvent(event);
    }

    void trackValueAction(String name, String value) {

        // The (String) null cast picks the constructor that takes a station id, so this event has
        // no station.
        StatisticEvent event = new StatisticEvent(name, Event.TypeEnum.ACTION, (String) null);
        event.setValue(value);
        trackEvent(event);
    }

    void trackSocialAction(Station station, SocialItem item) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.SOCIAL, Event.TypeEnum.ACTION, station);
        if (item != null) {
            event.setItemId(item.getId());
            event.setItemName(item.getName());
        }
        trackEvent(event);
    }

    void trackNewsView(Station station, Article article) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.NEWS_DETAIL, Event.TypeEnum.VIEW, station);
        if (article != null) {
            event.setUrl(article.getWebsite());
            // Stored lower-case and converted back with SourceTypeEnum.valueOf after upper-casing
            // at upload time.
            event.setSourceType(article.getSource().getType().name().toLowerCase());
        }
        trackEvent(event);
    }


    private String getNetworkType() {

        // Stays 0 when AppStateManager has no instance, which maps to NONE below.
        int networkType = 0;
        if (AppStateManager.getInstance() != null) {
            networkType = AppStateManager.getInstance().getConnectivityType();
        }

        // connectivity type as reported by AppStateManager: 1 = wifi, 2 = mobile
        switch (networkType) {
            case 1:
                return Event.NetworkEnum.WIFI.toString();
            case 2:
                return Event.NetworkEnum.MOBILE.toString();
            default:
                return Event.NetworkEnum.NONE.toString();
        }
    }

    /**
     * Sole entry point to the background thread for all track methods; the event is serialized
     * into the message bundle, not handed over by reference.
     */
    private void trackEvent(StatisticEvent event) {

        event.setNetwork(getNetworkType());

        Log.d(TAG, "trackEvent " + event.getType() + " " + event.getName() + " " + event.getNetwork());
        Message msg = new Message();
        msg.getData().putSerializable(KEY_EVENT, event);
        msg.what = WHAT_WRITE;

        // An event tracked before the background thread has created the handler is not queued or
        // stored.
        if (backgroundHandler != null) {
            backgroundHandler.sendMessage(msg);
        }
    }

    /**
     * Converts the stored rows into API DTOs, mapping string fields back to their enums by
     * upper-cased name.
     */
    private Statistic buildStatistics(RealmResults<StatisticEvent> results) {

        Statistic statistic = new Statistic();
        // The batch carries its own UTC send time alongside each event's stored timestamp.
        statistic.setTimestamp(DateUtil.getUTCDate());

        List<Event> dtoEvents = new ArrayList<>();
        int size = Math.min(results.size(), SEND_BATCH_SIZE);
        for (int i = 0; i < size; i++) {
            Event dtoEvent = new Event();
            StatisticEvent event = results.get(i);
            dtoEvent.setTimestamp(event.getTimestamp());
            if (!StringUtil.isStringEmpty(event.getName())) {
                // Example: a stored name "play" becomes NameEnum.PLAY. A name with no matching
                // constant makes valueOf throw, and the exception reaches the catch in
                // sendStatistics.
                dtoEvent.setName(Event.NameEnum.valueOf(event.getName().toUpperCase()));
            }
            // The type has no empty check, so the stored type must be set and match a TypeEnum
            // constant.
            dtoEvent.setType(Event.TypeEnum.valueOf(event.getType().toUpperCase()));
            dtoEvent.setStationId(event.getStationId());
            dtoEvent.setDuration(event.getDuration());
            dtoEvent.setItemName(event.getItemName());
            dtoEvent.setItemId(event.getItemId());
            dtoEvent.setStreamId(event.getStreamId());
            dtoEvent.setApplication(event.getApplication());
            dtoEvent.setItemId(event.getItemId());
            dtoEvent.setPhoneNumber(event.getPhoneNumber());
            dtoEvent.setUrl(event.getUrl());
            dtoEvent.setValue(event.getValue());
            dtoEvent.setReferer(event.getReferrer());
            dtoEvent.setMessage(event.getMessage());
            dtoEvent.setMessageDetails(event.getMessageDetails());

            // Network, source type and screen are optional and are only converted when present.
            if (event.getNetwork() != null) {
                dtoEvent.setNetwork(Event.NetworkEnum.valueOf(event.getNetwork().toUpperCase()));
            }

            if (event.getSourceType() != null) {
                dtoEvent.setSourceType(Event.SourceTypeEnum.valueOf(event.getSourceType().toUpperCase()));
            }
            if (event.getScreen() != null) {
                // Screens arrive in different cases from different callers (lower-cased text or an
                // enum's toString), and upper-casing them here maps them to one constant.
                dtoEvent.setScreen(Event.ScreenEnum.valueOf(event.getScreen().toUpperCase()));
            }

            dtoEvents.add(dtoEvent);
        }

        statistic.setEvents(dtoEvents);
        return statistic;
    }

    void trackInstallAction(Referrer r) {

        // With no referrer, the install event carries no station, stream or referrer data.
        StatisticEvent event = new StatisticEvent(Event.NameEnum.INSTALL, Event.TypeEnum.ACTION, (String) null);
        if (r != null) {
            event.setReferrer(r.getValue());
            event.setStationId(r.getStationId());
            event.setStreamId(r.getStreamId());
            Log.d(TAG, "trackInstallAction " + event.getReferrer() + " " + event.getStationId() + " " + event.getStreamId());
        }
        trackEvent(event);
    }

    void trackSmartNewsView(Station station, NewsArticle item) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.SMART_NEWS_DETAIL, Event.TypeEnum.VIEW, station);
        if (item != null) {
            event.setUrl(item.getLink());
            event.setSourceType(item.getSourceType());
        }
        trackEvent(event);
    }

    void trackSmartNewsOpenLink(Station station, NewsArticle item) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.SMART_NEWS, Event.TypeEnum.ACTION, station);
        if (item != null) {
            event.setItemId(item.getId());
            event.setItemName(item.getTitle());
        }
        trackEvent(event);
    }

    void trackError(Event.NameEnum currentPage, Station station, String errorCode, String message) {

        Log.d(TAG, "trackError " + currentPage + " " +  (station != null ? station.getId() : "-") + " " + errorCode + " " + message);

        // The current page becomes the event name, the error code goes into message and the free
        // text into message details.
        StatisticEvent event = new StatisticEvent(currentPage, Event.TypeEnum.ERROR, station);
        event.setMessage(errorCode);
        event.setMessageDetails(message);

        trackEvent(event);
    }

    void trackWebAppView(Station station, String url) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.WEBAPP, Event.TypeEnum.VIEW, station);
        event.setUrl(url);
        trackEvent(event);
    }

    void trackWebLinkView(Station station, String url) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.WEBLINK, Event.TypeEnum.VIEW, station);
        event.setUrl(url);
        trackEvent(event);
    }

    void trackWebAppAction(Station station, String appName, String item, String value, String message) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.WEBAPP, Event.TypeEnum.ACTION, station);
        event.setApplication(appName);
        event.setItemId(item);
        event.setValue(value);
        event.setMessage(message);
        trackEvent(event);
    }

    void trackChatEvent(Station station, String chatName, String chatId, Event.NameEnum action, Event.ScreenEnum screen) {

        StatisticEvent event = new StatisticEvent(action, Event.TypeEnum.ACTION, station);
        event.setItemName(chatName);
        event.setItemId(chatId);
        if (screen != null) {
            event.setScreen(screen.toString());
        }
        trackEvent(event);
    }

    void trackChatEvent(Station station, String chapterTitle, String chapterId, String value, Event.NameEnum action, Event.ScreenEnum screen) {

        StatisticEvent event = new StatisticEvent(action, Event.TypeEnum.ACTION, station);
        event.setItemName(chapterTitle);
        event.setItemId(chapterId);
        event.setValue(value);
        if (screen != null) {
            event.setScreen(screen.toString());
        }
        trackEvent(event);
    }

    void trackChatView(Station station, String chatName, String chatId) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.CHAT_LIST, Event.TypeEnum.VIEW, station);
        event.setItemName(chatName);
        event.setItemId(chatId);
        trackEvent(event);
    }

    void trackSmsAuthView() {

        // These SMS auth events pass an empty station id instead of a Station.
        StatisticEvent event = new StatisticEvent(Event.NameEnum.SMS_AUTH, Event.TypeEnum.VIEW, "");
        trackEvent(event);
    }

    void trackRewardPopupView(String stationId) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.REWARD_POPUP, Event.TypeEnum.VIEW, stationId);
        trackEvent(event);
    }

    void trackAdView(String stationId, String adId) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.AD_VIEW, Event.TypeEnum.VIEW, stationId);
        event.setItemId(adId);
        trackEvent(event);
    }

    void trackSmsAuthOK() {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.SMS_AUTH_OK, Event.TypeEnum.ACTION, "");
        trackEvent(event);
    }

    void trackSmsAuthCancel() {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.SMS_AUTH_CANCEL, Event.TypeEnum.ACTION, "");
        trackEvent(event);
    }

    void trackSmsAuthError(String message, String details) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.SMS_AUTH, Event.TypeEnum.ERROR, "");
        event.setMessage(message);
        event.setMessageDetails(details);
        trackEvent(event);
    }

    void trackSleepTimeAction(Station station, String granularity) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.SLEEP_TIMER, Event.TypeEnum.ACTION, station);
        event.setValue(granularity);

        trackEvent(event);
    }

    void trackAlarmAction(Station currentStation, Event.NameEnum actionName, String hour) {

        StatisticEvent event = new StatisticEvent(actionName, Event.TypeEnum.ACTION, currentStation);
        event.setValue(hour);

        trackEvent(event);
    }

    void trackNotificationOpened(Station currentStation, String explanation) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.PUSH_OPEN_APP, Event.TypeEnum.ACTION, currentStation);
        event.setItemId(explanation);

        trackEvent(event);
    }

    void trackPurchaseAction(Station currentStation, Event.NameEnum action) {

        StatisticEvent event = new StatisticEvent(action, Event.TypeEnum.ACTION, currentStation);

        trackEvent(event);
    }

    /**
     * TIME events use the TIME type with a caller-supplied duration and a plain station id.
     */
    void trackTime(String stationId, Event.NameEnum action, long duration) {

        StatisticEvent event = new StatisticEvent(action, Event.TypeEnum.TIME, stationId);
        event.setDuration(duration);

        trackEvent(event);
    }

    void trackViewTap(Station currentStation, String viewName) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.VIEW_TAP, Event.TypeEnum.ACTION, currentStation);
        event.setItemId(viewName);

        trackEvent(event);
    }

    void trackAdImpression(Station currentStation, String adPlacement, String adType) {

        trackAd(currentStation, adPlacement, Event.NameEnum.AD_IMPRESSION, null, adType);
    }

    void trackAdClick(Station currentStation, String adPlacement, String adType) {

        trackAd(currentStation, adPlacement, Event.NameEnum.AD_CLICK, null, adType);
    }

    void trackAdLoad(Station currentStation, String adPlacement, String adType) {

        trackAd(currentStation, adPlacement, Event.NameEnum.AD_LOAD, null, adType);
    }

    void trackAdFailed(Station currentStation, String adPlacement, String errorCode, String errorMessage) {

        trackAd(currentStation, adPlacement, Event.NameEnum.AD_LOAD_FAILURE, errorCode, errorMessage);
    }

    void trackAdRewardSuccess(Station currentStation, String adPlacement, String adType) {
        trackAd(currentStation, adPlacement, Event.NameEnum.AD_REWARD, null, adType);
    }

    void trackAdRewardFailed(Station currentStation, String adPlacement, String errorCode, String errorMessage) {
        trackAd(currentStation, adPlacement, Event.NameEnum.AD_REWARD_FAILED, errorCode, errorMessage);
    }

    void trackAdVideoSuccess(Station currentStation, String adPlacement) {
        trackAd(currentStation, adPlacement, Event.NameEnum.AD_VIDEO, null, null);
    }

    void trackAdVideoDismissed(Station currentStation, String adPlacement) {
        trackAd(currentStation, adPlacement, Event.NameEnum.AD_VIDEO_DISMISSED, null, null);
    }

    void trackAdViews(Station currentStation, String adPlacement, String adType) {

        trackAd(currentStation, adPlacement, Event.NameEnum.AD_VIEW, null, adType);
    }

    void trackAdDismissed(Station currentStation, String adPlacement, String adType) {

        trackAd(currentStation, adPlacement, Event.NameEnum.AD_DISMISSED, null, adType);
    }


    /**
     * The ad placement goes into the item id, and the report title and description go into their
     * own fields.
     */
    void trackAdReportAction(Station currentStation, String adPlacement, String rabAdTitle, String rabAdDescription, Event.ScreenEnum screen) {

        StatisticEvent event = new StatisticEvent(Event.NameEnum.REPORT_AD, Event.TypeEnum.ACTION, currentStation);
        event.setItemId(adPlacement);
        event.setReportAdName(rabAdTitle);
        event.setReportAdDescription(rabAdDescription);
        if (screen != null) {
            event.setScreen(screen.toString());
        }
        trackEvent(event);
    }

    /**
     * Shared builder for AD events: the placement goes into the item id, message holds an error
     * code (null for successes) and value holds the ad type or, for failures, the error message.
     */
    private void trackAd(Station currentStation, String adPlacement, Event.NameEnum nameEnum, String message, String adType) {

        StatisticEvent event = new StatisticEvent(nameEnum, Event.TypeEnum.AD, currentStation);

        event.setItemId(adPlacement);
        event.setMessage(message);
        event.setValue(adType);
        trackEvent(event);
    }

}
