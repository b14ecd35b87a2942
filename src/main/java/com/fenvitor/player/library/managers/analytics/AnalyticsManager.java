/*
 * Provides one app-wide analytics entry point that forwards each tracking call to one or more of
 * six tracker objects built in the constructor, choosing which trackers receive which call.
 * initialize(Context) must run before getInstance() returns anything but null. The constructor
 * subscribes to player entry events: processEntryEvent maps each event's state to a PlayerEvent,
 * drops repeats using lastEntryEvent, and passes the rest to trackPlayerEvent. If a
 * SharedPreferences flag shows no install event yet, the constructor also schedules one on a
 * background thread 30 seconds later. Most methods are synchronized on the instance, so the
 * entry-event filter and the tracker calls that go through them run one at a time.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvitor.player.library.managers.Referrer;
import com.fenvitor.player.library.managers.ReferrerManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.io.Serializable;

public class AnalyticsManager {
    /**
     * Used as the log tag and as the prefix of the profiler key, so the start and end keys in the
     * constructor match.
     */
    private static final String TAG = "AnalyticsManager";
    /**
     * Preference key for the flag that records that the install event went out; read in the
     * constructor and in trackInstallAction, and set only by trackInstallAction.
     */
    private static final String KEY_SENT_INSTALL = "analytics_sent_install";

    /**
     * Null until initialize runs; each call to initialize replaces it with a newly built manager.
     */
    private static AnalyticsManager instance;
    private SharedPreferences sharedPreferences;
    private GoogleAnalytics googleAnalytics;
    private AudioNowAnalytics audioNowAnalytics;
    private BBCAnalyticsManager bbcAnalytics;
    private VOAAnalyticsMananager voaAnalytics;
    private RFIAnalyticsManager rfiAnalyticsManager;
    private AppsFlyerManager appsFlyerManager;
    /**
     * Holds the last entry event whose state mapped to a PlayerEvent, whether or not it was sent,
     * and is read and written only inside synchronized processEntryEvent.
     */
    private EntryEvent lastEntryEvent;

    public void setGoogleAnalyticsId(String gaId) {
        googleAnalytics.setAnalyticsId(gaId);
    }

    /**
     * Follow and unfollow share one tracker call and differ only in the boolean flag.
     */
    public void trackFollowChannel(Channel channel) {
        voaAnalytics.trackActionNotificationFollow(channel, true);
    }

    public void trackUnFollowChannel(Channel channel) {
        voaAnalytics.trackActionNotificationFollow(channel, false);
    }

    public void trackPlayerScreenView(Stream stream) {
        voaAnalytics.trackStatePlayerScreen(stream);
    }

    public void setupProfile() {
    }

    /**
     * The constant's name() is the screen name that is reported, so renaming a constant changes
     * the reported value.
     */
    public enum ScreenName {
        react,
        splash,
        station,
        settings,
        programs_list,
        news_list,
        social_list,
        notifications_list,
        play_list,
        news_detail,
        webapp,
        smart_news_list,
        smart_news_detail,
        chat_list,
        press_article,
        press_category,
        alarm_clock,
        premium,
        reward_popup
    }

    public enum PlayerScreen {
        player,
        mini_player,
        micro_player,
        stream
    }

    public enum PlayerAction implements Serializable {
        PLAY,
        PAUSE,
        STOP,
        PREVIOUS,
        SEEK,
        NEXT
    }

    /**
     * Produced from EntryEvent.State by getPlayerEvent and passed to the trackers in
     * trackPlayerEvent.
     */
    public enum PlayerEvent implements Serializable {
        PLAY,
        PAUSE,
        STOP,
        END,
        SEEK,
        ERROR
    }

    /**
     * trackAction reports name(), so the constant names are the reported action strings.
     */
    public enum Action {
        settings,
        notifications,
        share_dialog_yes,
        share_dialog_no,
        purchase_premium,
        purchase_cancel,
        purchase_result_ok,
        purchase_result_failed,
        purchase_result_canceled
    }

    /**
     * name() is reported by trackStreamAction, and the value is also passed on for downloads.
     */
    public enum StreamActionScreen {
        preview,
        list
    }

    /**
     * name() is reported; only download triggers a second tracker.
     */
    public enum StreamAction {
        download,
        entry
    }

    private AnalyticsManager(Context context) {
        // The profiler section covers tracker creation, the player subscription and the install
        // scheduling.
        Profiler.getInstance().start(TAG + ":constructor");

        Log.d(TAG, "init appflyer");
        // Every tracker field is assigned before the player subscription below, so the entry-event
        // callback finds them already set.
        appsFlyerManager = new AppsFlyerManager(context);

        Log.d(TAG, "init google");
        googleAnalytics = new GoogleAnalytics(context);

        Log.d(TAG, "init audionow");
        audioNowAnalytics = new AudioNowAnalytics(context);

        Log.d(TAG, "init bbc");
        bbcAnalytics = new BBCAnalyticsManager();

        Log.d(TAG, "init voa");
        voaAnalytics = new VOAAnalyticsMananager(context);

        Log.d(TAG, "init rfi");
        rfiAnalyticsManager = new RFIAnalyticsManager(context);

        Log.d(TAG, "init player");
        // From here on, player entry events reach processEntryEvent.
        PlayerManager.getInstance().subscribeToEntryEvents(this::processEntryEvent);

        Log.d(TAG, "init install");
        // trackInstallAction relies on this field, so it must be set before the delayed install
        // message can fire.
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When the flag is already true, nothing is scheduled; trackInstallAction checks the flag
        // again so that it is still sent at most once if the message is handled late or more than
        // once.
        boolean sentInstall = this.sharedPreferences.getBoolean(KEY_SENT_INSTALL, false);
        if (!sentInstall) {
            // The delayed message runs on this dedicated thread's looper, not on the caller's
            // thread.
            HandlerThread ht = new HandlerThread("send_install");
            ht.start();

            // send the install event after a delay, on a background thread
            Handler handler = new Handler(ht.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Log.d(TAG, "install handler");
                    // Goes through getInstance(), so it reports through whichever instance is
                    // current when the message fires; the referrer is read at that moment, not
                    // when the message was scheduled.
                    AnalyticsManager.getInstance().trackInstallAction(ReferrerManager.getInstance().getReferrer());
                }
            };
            // 30000 ms is a 30 second delay; handleMessage ignores the message code 0.
            handler.sendEmptyMessageDelayed(0, 30000);
        }

        Log.d(TAG, "init crash");

        Log.d(TAG, "done");
        Profiler.getInstance().end(TAG + ":constructor");
    }

    // process a player entry event
    private synchronized void processEntryEvent(EntryEvent entryEvent) {
        // The filter below works on entry ids. For example, STARTED A is sent, a second STARTED A
        // is dropped, then PAUSED A is sent because the last event was STARTED A, and a second
        // PAUSED A is dropped because the last state is now PAUSED. SEEK falls into neither
        // branch, so it is sent and becomes lastEntryEvent; a PAUSED A right after SEEK A is
        // therefore dropped.
        PlayerEvent playerEvent = null;
        boolean shouldSendEvent = true;

        // Entries without an id are ignored entirely and do not replace lastEntryEvent.
        if (entryEvent.getEntry() == null || entryEvent.getEntry().getId() == null) {
            return;
        }

        // States that map to null skip both sending and the lastEntryEvent update.
        playerEvent = getPlayerEvent(entryEvent.getState());

        if (playerEvent != null) {
            // With no StationManager or no station for the channel, nothing is sent, but the event
            // still becomes lastEntryEvent below.
            if (StationManager.getInstance() != null) {
                Station station = StationManager.getInstance().getStationForChannel(entryEvent.getEntry().getChannel().getId());
                if (station != null) {
                    // avoid duplicates from player, end/start same id
                    if (entryEvent.getState() == EntryEvent.State.END
                            || entryEvent.getState() == EntryEvent.State.PAUSED
                            || entryEvent.getState() == EntryEvent.State.STOPPED
                            || entryEvent.getState() == EntryEvent.State.ERROR) {
                        //dont want a closing if nothing played
                        if (lastEntryEvent == null || lastEntryEvent.getState() == null || lastEntryEvent.getEntry() == null
                                || !entryEvent.getEntry().getId().equals(lastEntryEvent.getEntry().getId())
                                || lastEntryEvent.getState() != EntryEvent.State.STARTED) {
                            shouldSendEvent = false;
                        }
                    } else if (entryEvent.getState() == EntryEvent.State.STARTED) {
                        //dont want a repetition for same id start
                        if (lastEntryEvent != null && lastEntryEvent.getEntry() != null) {
                            if (lastEntryEvent.getEntry().getId().equals(entryEvent.getEntry().getId()) && lastEntryEvent.getState() == EntryEvent.State.STARTED) {
                                shouldSendEvent = false;
                            }
                        }
                    }

                    if (shouldSendEvent) {
                        // Integer division truncates the time, for example 125400 becomes 125, and
                        // the result is passed as the seek value.
                        trackPlayerEvent(playerEvent, station, entryEvent.getEntry(), entryEvent.getTime() / 1000, entryEvent.getValue());
                    }
                }
            }

            // Updated after the send decision so that the next event is compared with this one.
            lastEntryEvent = entryEvent;
        }
    }

    /**
     * Covers six states and returns null for any other, which callers treat as "do not track";
     * switching on a null state throws NullPointerException, so the state must be non-null.
     */
    private PlayerEvent getPlayerEvent(EntryEvent.State state) {
        PlayerEvent playerEvent;
        switch (state) {
            case END:
                playerEvent = PlayerEvent.END;
                break;
            case ERROR:
                playerEvent = PlayerEvent.ERROR;
                break;
            case STOPPED:
                playerEvent = PlayerEvent.STOP;
                break;
            case PAUSED:
                playerEvent = PlayerEvent.PAUSE;
                break;
            case STARTED:
                playerEvent = PlayerEvent.PLAY;
                break;
            case SEEK:
                playerEvent = PlayerEvent.SEEK;
                break;
            default:
                playerEvent = null;
                break;
        }
        return playerEvent;
    }

    /**
     * Not synchronized; call once at startup before any getInstance() use.
     */
    public static void initialize(Context context) {
        instance = new AnalyticsManager(context);
    }

    /**
     * Returns null until initialize has run; callers such as the install handler dereference it
     * without checking.
     */
    public static AnalyticsManager getInstance() {
        return instance;
    }

    /**
     * Reports errors outside the duplicate filter: lastEntryEvent is neither read nor updated, and
     * a null station or null PlayerEvent is passed on unchanged.
     */
    public synchronized void trackExtraErrorPlayerEvent(long initialAudioTime, long initialVideoTime, EntryEvent entryEvent) {
        if (entryEvent.getEntry() == null || entryEvent.getEntry().getId() == null || StationManager.getInstance() == null) {
            Log.e(TAG, "Could not track player error event, null values..");
            return;
        }

        Station station = StationManager.getInstance().getStationForChannel(entryEvent.getEntry().getChannel().getId());
        PlayerEvent playerEvent = getPlayerEvent(entryEvent.getState());

        // The time is truncated by integer division exactly as in processEntryEvent, alongside the
        // two initial times given by the caller.
        audioNowAnalytics.trackExtraErrorPlayerEvent(playerEvent, station, entryEvent.getEntry().getId(), entryEvent.getTime() / 1000, initialAudioTime, initialVideoTime);
    }

    /**
     * A null stream means nothing is sent; otherwise four trackers receive the event in this fixed
     * order.
     */
    private synchronized void trackPlayerEvent(PlayerEvent playerEvent, Station station, Stream stream, long seek, String customValue) {
        if (stream != null) {
            audioNowAnalytics.trackPlayerEvent(playerEvent, station, stream, seek, customValue);
            bbcAnalytics.sendEvent(playerEvent, stream, seek);
            voaAnalytics.trackActionStream(playerEvent, stream);
            appsFlyerManager.trackStream(stream, seek);
        }
    }

    public void trackSeekEvent(Stream stream, long seekPosition, long seekDuration) {
    }

    /**
     * A null station is ignored; the screen title is the prefix plus the name, for example a
     * station named "Jazz" gives "Station - Jazz".
     */
    public synchronized void trackStationView(Station station) {
        if (station != null) {
            googleAnalytics.trackScreenView("Station - " + station.getName());
            audioNowAnalytics.trackScreenView(station, ScreenName.station.name());
            voaAnalytics.trackStateHomePage();
            rfiAnalyticsManager.trackStationView();
        }
    }

    /**
     * No station is passed with this overload; screenName must be non-null because name() is
     * called on it; only settings also reaches a second tracker.
     */
    public synchronized void trackScreenView(ScreenName screenName) {
        audioNowAnalytics.trackScreenView(null, screenName.name());
        if (screenName == ScreenName.settings) {
            voaAnalytics.trackStateSettings();
        }
    }

    /**
     * news_list and smart_news_list both report the same articles index to the second tracker;
     * every other screen reaches only the first tracker.
     */
    public synchronized void trackScreenView(Station station, ScreenName screenName) {
        audioNowAnalytics.trackScreenView(station, screenName.name());
        if (screenName == ScreenName.news_list || screenName == ScreenName.smart_news_list) {
            voaAnalytics.trackStateArticlesIndex();
        }
        if (screenName == ScreenName.notifications_list) {
            voaAnalytics.trackStateNotificationsIndex();
        }
        if (screenName == ScreenName.social_list) {
            voaAnalytics.trackStateSocialIndex();
        }
    }

    /**
     * Same body as the three-argument trackScreenView overload.
     */
    public synchronized void trackReactScreenView(Station station, ScreenName screenName, String screenId) {
        audioNowAnalytics.trackScreenView(station, screenName.name(), screenId);
    }

    public synchronized void trackScreenView(Station station, ScreenName screenName, String screenId) {
        audioNowAnalytics.trackScreenView(station, screenName.name(), screenId);
    }

    public synchronized void trackNewsView(Station station, Article article) {
        audioNowAnalytics.trackNewsView(station, article);
    }

    /**
     * The article must be non-null because its id is logged before any tracker call.
     */
    public synchronized void trackSmartNewsView(Station station, NewsArticle article) {
        Log.d(TAG, "trackSmartNewsView " + article.getId());
        audioNowAnalytics.trackSmartNewsView(station, article);
        voaAnalytics.trackStateArticle(article);
        voaAnalytics.trackActionArticleView(article);
    }

    /**
     * Sends to two trackers, with the same non-null article precondition as trackSmartNewsView.
     */
    public synchronized void trackSmartNewsOpenLink(Station station, NewsArticle article) {
        Log.d(TAG, "trackSmartNewsOpenLink " + article.getId());
        audioNowAnalytics.trackSmartNewsOpenLink(station, article);
        voaAnalytics.trackVisitWebsite(article);
    }

    /**
     * The three overloads differ in the screen and time they pass; the two-argument one sends a
     * null screen name.
     */
    public synchronized void trackPlayerAction(Station station, PlayerAction playerAction, PlayerScreen playerScreen, Long milli) {
        audioNowAnalytics.trackPlayerAction(station, playerAction, playerScreen.name(), milli);
    }

    public synchronized void trackPlayerAction(Station station, PlayerAction playerAction, PlayerScreen playerScreen) {
        audioNowAnalytics.trackPlayerAction(station, playerAction, playerScreen.name());
    }

    public synchronized void trackPlayerAction(Station station, PlayerAction playerAction) {
        audioNowAnalytics.trackPlayerAction(station, playerAction, null);
    }

    /**
     * The same call goes to three trackers; the stream is used only by the second.
     */
    public synchronized void trackCallAction(Station station, String phoneNumber, Stream stream) {
        Log.d(TAG, "trackCallAction " + phoneNumber);
        audioNowAnalytics.trackCallAction(station, phoneNumber);
        voaAnalytics.trackActionClickDial(stream);
        appsFlyerManager.trackCallToListen(phoneNumber);
    }

    public synchronized void trackPollAction(Station station, String pollId) {
        Log.d(TAG, "trackPollAction " + pollId);
        audioNowAnalytics.trackPollAction(station, pollId);
    }

    public synchronized void trackAdReportAction(Station station, String adId, String action, String description, Event.ScreenEnum screen) {
        audioNowAnalytics.trackAdReportAction(station, adId, action, description, screen);
    }

    public synchronized void trackAction(Station station, Action action) {
        audioNowAnalytics.trackAction(station, action.name());
    }

    /**
     * Both enums must be non-null for name(); only downloads also reach the second tracker,
     * together with the screen.
     */
    public synchronized void trackStreamAction(Station station, Stream stream, StreamAction streamAction, StreamActionScreen streamActionScreen) {
        audioNowAnalytics.trackStreamAction(station, stream, streamAction.name(), streamActionScreen.name());
        if (streamAction == StreamAction.download) {
            voaAnalytics.trackActionDownload(stream, streamActionScreen);
        }
    }

    public synchronized void trackRecordingAction(Station station, Stream record) {
        audioNowAnalytics.trackRecordingAction(station, record);
    }

    /**
     * A null stream is still reported to the first tracker, but not to the second.
     */
    public synchronized void trackShareAction(Station station, Stream stream, String description) {
        audioNowAnalytics.trackShareAction(station, stream, description);
        if (stream != null) {
            voaAnalytics.trackActionSocialShare(stream, description);
        }
    }

    /**
     * Reported as a name and value pair under the QUALITY event name, using quality.name() as the
     * value.
     */
    public synchronized void trackChangeQualityAction(ChannelsManager.Quality quality) {
        audioNowAnalytics.trackValueAction(Event.NameEnum.QUALITY.toString(), quality.name());
        voaAnalytics.trackActionSelectQuality(quality);
    }

    /**
     * Reported as a name and value pair under the LANGUAGE event name.
     */
    public synchronized void trackChangeLanguageAction(String language) {
        audioNowAnalytics.trackValueAction(Event.NameEnum.LANGUAGE.toString(), language);
        voaAnalytics.trackActionLanguagePreference(language);
    }

    public synchronized void trackDeepLinkAction(Station station, String deepLink) {
        audioNowAnalytics.trackDeepLinkAction(station, deepLink);
    }

    public synchronized void trackSocialAction(Station station, SocialItem socialItem) {
        audioNowAnalytics.trackSocialAction(station, socialItem);
        voaAnalytics.trackActionSocialLink(socialItem);
        appsFlyerManager.trackSocialItem(socialItem);
    }

    /**
     * Because the method is synchronized and re-reads the flag, only the first call reports;
     * apply() updates the in-memory preferences at once, so later calls in the same process see
     * true even before the write reaches disk.
     */
    public synchronized void trackInstallAction(Referrer referrer) {
        boolean sentInstall = this.sharedPreferences.getBoolean(KEY_SENT_INSTALL, false);
        if (!sentInstall) {
            Log.d(TAG, "trackInstallAction referrer=" + referrer);
            audioNowAnalytics.trackInstallAction(referrer);
            this.sharedPreferences.edit().putBoolean(KEY_SENT_INSTALL, true).apply();
        }
    }

    /**
     * StationManager.getInstance() must be non-null here, unlike processEntryEvent, which checks
     * it.
     */
    public synchronized void trackLayoutError(String stationUid, String itemID, String message) {
        trackError(StationManager.getInstance().getStation(stationUid), Event.NameEnum.LAYOUT, itemID, message);
    }

    /**
     * The overloads chain from station id to Station to message string; every error finally
     * reaches one tracker through the private String overload.
     */
    public synchronized void trackError(String stationId, Event.NameEnum action, String categoryName, Throwable throwable) {
        trackError(StationManager.getInstance().getStation(stationId), action, categoryName, throwable);
    }

    public synchronized void trackError(Station station, Event.NameEnum action, String categoryName, Throwable throwable) {
        trackError(station, action, categoryName, throwableToString(throwable));
    }

    private synchronized void trackError(Station station, Event.NameEnum action, String categoryName, String message) {
        audioNowAnalytics.trackError(action, station, categoryName, message);
    }

    /**
     * Builds the message line, then one line per stack frame, each ending in a newline; for
     * example, message "boom" with two frames gives "boom\nframe1\nframe2\n". Causes are not
     * included, and a null throwable gives a null message.
     */
    private String throwableToString(Throwable throwable) {
        if (throwable == null) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // A null message adds no line, so the text starts with the first frame.
        if (throwable.getMessage() != null) {
            stringBuilder.append(throwable.getMessage());
            stringBuilder.append("\n");
        }

        if (throwable.getStackTrace() != null) {
            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            for (StackTraceElement traceElement : stackTraceElements) {
                stringBuilder.append(traceElement.toString());
                stringBuilder.append("\n");
            }
        }

        return stringBuilder.toString();
    }

    public synchronized void trackWebAppView(Station station, String url) {
        audioNowAnalytics.trackWebAppView(station, url);
    }

    public synchronized void trackWebLinkView(Station station, String url) {
        audioNowAnalytics.trackWebLinkView(station, url);
    }

    public synchronized void trackWebAppAction(Station station, String url, String name, String item, String value) {
        audioNowAnalytics.trackWebAppAction(station, url, name, item, value);
    }

    /**
     * Both chat overloads report a chat post to the second tracker whatever nameEnum is.
     */
    public synchronized void trackChatEvent(Station station, String chatName, String chatId, Event.NameEnum nameEnum, Event.ScreenEnum fromScreen) {
        audioNowAnalytics.trackChatEvent(station, chatName, chatId, nameEnum, fromScreen);
        voaAnalytics.trackActionChatPost();
    }

    /**
     * The argument order differs from the other overload: message goes where chatName goes there,
     * followed by chatId and contentId.
     */
    public synchronized void trackChatEvent(Station station, String chatId, String message, String contentId, Event.NameEnum nameEnum, Event.ScreenEnum fromScreen) {
        audioNowAnalytics.trackChatEvent(station, message, chatId, contentId, nameEnum, fromScreen);
        voaAnalytics.trackActionChatPost();
    }

    public synchronized void trackChatView(Station station, String chatName, String chatId) {
        audioNowAnalytics.trackChatView(station, chatName, chatId);
        voaAnalytics.trackStateChatIndex();
    }

    public synchronized void trackSmsAuthView() {
        audioNowAnalytics.trackSmsAuthView();
    }

    public synchronized void trackRewardPopupView(String name) {
        audioNowAnalytics.trackRewardPopupView(name);
    }

    public synchronized void trackAdView(String placement, String message) {
        audioNowAnalytics.trackAdView(placement, message);
    }

    public synchronized void trackSmsAuthOK() {
        audioNowAnalytics.trackSmsAuthOK();
    }

    public synchronized void trackSmsAuthCancel() {
        audioNowAnalytics.trackSmsAuthCancel();
    }

    public synchronized void trackSmsAuthError(String error, String from) {
        audioNowAnalytics.trackSmsAuthError(error, from);
    }

    public synchronized void trackSleepTimerAction(Station station, String time) {
        audioNowAnalytics.trackSleepTimeAction(station, time);
    }

    /**
     * Reported as a press_article screen view, with the article string as the screen id.
     */
    public void trackPressArticleView(Station station, String article) {
        trackScreenView(station, ScreenName.press_article, article);
    }

    public void trackPressCategoryView(Station station, String category) {
        trackScreenView(station, ScreenName.press_category, category);
    }

    /**
     * Goes through the two-argument screen view, where alarm_clock matches no extra branch, so
     * only the first tracker receives it.
     */
    public void trackAlarmView(Station station) {
        trackScreenView(station, ScreenName.alarm_clock);
    }

    /**
     * Only actionVal is reported, under the PLAY_ALARM_CLOCK event name.
     */
    public void trackAlarmTriggered(Station station, String actionVal, String hourVal) {
        audioNowAnalytics.trackAlarmAction(station, Event.NameEnum.PLAY_ALARM_CLOCK, actionVal);
    }

    /**
     * Saving uses the ALARM_CLOCK event name, with value as the reported value.
     */
    public void trackAlarmSaved(Station station, String value) {
        audioNowAnalytics.trackAlarmAction(station, Event.NameEnum.ALARM_CLOCK, value);
    }

    /**
     * A null type counts as audio; any value other than "audio" or "video" adds no second state.
     */
    public synchronized void trackProgramsListScreenView(Station station, String type) {
        trackScreenView(station, ScreenName.programs_list);
        if (type != null) {
            if (type.equals("audio")) {
                voaAnalytics.trackStateAudioIndex();
            } else if (type.equals("video")) {
                voaAnalytics.trackStateVideoIndex();
            }
        } else {
            voaAnalytics.trackStateAudioIndex();
        }
    }

    public void trackProgramsListChannelScreenView(Channel channel) {
        voaAnalytics.trackStateChannel(channel);
    }

    public void trackAboutScreenView() {
        voaAnalytics.trackStateAboutApp();
    }

    public void trackLicensesScreenView() {
        voaAnalytics.trackStateLicensesPage();
    }

    public void trackNotificationStatusChange(boolean isOn) {
        voaAnalytics.trackActionSelectNotification(isOn);
    }

    /**
     * Returns whatever URL the tracker builds from the given one.
     */
    public String appendToUrl(String url) {
        return voaAnalytics.updateURL(url);
    }

    /**
     * Looks up the station by uid, so StationManager must already be initialized.
     */
    public void trackNotificationOpened(String stationUid, String notificationId) {
        audioNowAnalytics.trackNotificationOpened(StationManager.getInstance().getStation(stationUid), notificationId);
    }

    /**
     * Every result reaches the first tracker, and only PURCHASE_RESULT_OK also reaches the
     * purchase tracker.
     */
    public void trackPurchaseAction(String stationUid, Event.NameEnum result) {
        audioNowAnalytics.trackPurchaseAction(StationManager.getInstance().getStation(stationUid), result);
        if (result == Event.NameEnum.PURCHASE_RESULT_OK) {
            appsFlyerManager.trackPurchase();
        }
    }

    public void trackTabView(Station station, String value1, String value2) {
        audioNowAnalytics.trackTabView(station, value1, value2);
    }

    /**
     * The time is attributed to the last station id kept by ApplicationManager, under the
     * APPLICATION event name.
     */
    public void trackAppForegroundTime(long seconds) {
        Log.d(TAG, "trackAppForegroundTime " + seconds);
        audioNowAnalytics.trackTime(ApplicationManager.getLastStationId(), Event.NameEnum.APPLICATION, seconds);
    }

    /**
     * Uses the SPLASH event name, and the same seconds also go to a second tracker as a load
     * screen view.
     */
    public void trackLoadTime(long seconds) {
        Log.d(TAG, "trackLoadTime " + seconds);
        audioNowAnalytics.trackTime(ApplicationManager.getLastStationId(), Event.NameEnum.SPLASH, seconds);
        appsFlyerManager.trackLoadScreenView(seconds);
    }

    public void trackArticleAudioAction(NewsArticle article, String audioUrl, PlayerEvent playerEvent) {
        voaAnalytics.trackActionArticleAudio(article, audioUrl, playerEvent);
    }

    public void trackViewTap(Station station, String value) {
        audioNowAnalytics.trackViewTap(station, value);
    }

    /**
     * These ad methods are not synchronized; each forwards its arguments unchanged to a single
     * tracker.
     */
    public void trackAdImpression(Station station, String adId, String placement) {
        audioNowAnalytics.trackAdImpression(station, adId, placement);
    }

    public void trackAdClick(Station station, String adId, String placement) {
        audioNowAnalytics.trackAdClick(station, adId, placement);
    }

    public void trackAdLoad(Station station, String adId, String format) {
        audioNowAnalytics.trackAdLoad(station, adId, format);
    }

    public void trackAdFailed(Station station, String adId, String format, String error) {
        audioNowAnalytics.trackAdFailed(station, adId, format, error);
    }

    public void trackAdRewardSuccess(Station station, String adId, String type) {
        audioNowAnalytics.trackAdRewardSuccess(station, adId, type);
    }

    public void trackAdRewardFailed(Station station, String adId, String type, String error) {
        audioNowAnalytics.trackAdRewardFailed(station, adId, type, error);
    }

    public void trackAdVideoSuccess(Station station, String adId) {
        audioNowAnalytics.trackAdVideoSuccess(station, adId);
    }

    public void trackAdVideoDismissed(Station station, String adId) {
        audioNowAnalytics.trackAdVideoDismissed(station, adId);
    }

    /**
     * Calls the tracker's plural trackAdViews, which is separate from trackAdView(String, String)
     * above.
     */
    public void trackAdView(Station station, String adId, String format) {
        audioNowAnalytics.trackAdViews(station, adId, format);
    }

    public void trackAdDismissed(Station station, String adId, String format) {
        audioNowAnalytics.trackAdDismissed(station, adId, format);
    }

    /**
     * Reaches only the second tracker, with the setting's new value.
     */
    public void trackAutoPlaySetting(boolean value) {
        voaAnalytics.trackActionAutoPlay(value);
    }
}
