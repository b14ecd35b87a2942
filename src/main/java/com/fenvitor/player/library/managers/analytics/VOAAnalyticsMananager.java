/*
 * Sends screen states and user actions to Adobe Mobile analytics, but only when an
 * ADBMobileConfig.json asset is present; otherwise no call reaches the Adobe SDK and updateURL
 * hands the URL back unchanged. The constructor reads fixed account values from string resources,
 * ties lifecycle collection to app visibility and listens to player progress to report 10, 50 and
 * 90 percent milestones. Each public tracker builds a fresh map from generateDefaultParams, adds
 * screen- or media-specific keys and hands it to trackState or trackAction, which add the page
 * keys and send it. Milestone state lives in lastProgress and lastProgressId and is touched only
 * by the player callback.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Visitor;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.ProgressEvent;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * analytics manager for Voice of America.
 */

public class VOAAnalyticsMananager {
    private static final String TAG = VOAAnalyticsMananager.class.getSimpleName();
    /**
     * True only when the root asset list contains ADBMobileConfig.json; trackState, trackAction
     * and updateURL all check it, so with it false the Analytics and Visitor calls are skipped.
     */
    private boolean used;
    /**
     * Account values read once in the constructor and copied into every default parameter map;
     * they stay null when used is false.
     */
    private String languageService;
    private String platform;
    private String entity;
    private String propertyName;
    private String propertyId;
    private String rsIdAcct;
    /**
     * Set to "proxy_off" in the constructor and never changed in this class.
     */
    private String proxyStatus;
    /**
     * Entry id and percentage of the last milestone sent; together they stop a milestone from
     * being sent again while successive progress events keep landing on the same percentage.
     */
    private String lastProgressId = null;
    private int lastProgress = 0;

    VOAAnalyticsMananager(Context context) {
        try {
            // Lists the top-level asset folder; any exception while listing counts as not
            // configured.
            used = Arrays.asList(context.getResources().getAssets().list("")).contains("ADBMobileConfig.json");
        } catch(Exception e) {
            used = false;
        }
        if (used) {
            languageService = context.getString(R.string.cfg_voa_analytics_language_service);
            platform = context.getString(R.string.cfg_voa_analytics_platform);
            entity = context.getString(R.string.cfg_voa_analytics_entity);
            propertyName = context.getString(R.string.cfg_voa_analytics_property_name);
            propertyId = context.getString(R.string.cfg_voa_analytics_property_id);
            rsIdAcct = context.getString(R.string.cfg_voa_analytics_rsid_acct);
            proxyStatus = "proxy_off";

            // Context and logging are set before the subscriptions below, whose callbacks call
            // Config and the trackers.
            Config.setContext(context);
            // Debug logging is enabled whenever analytics is configured, with no other condition.
            Config.setDebugLogging(true);
            // Lifecycle collection follows app visibility, resuming when visible and pausing when
            // hidden; errors from the observable are printed, not rethrown.
            AppStateManager.getInstance().getAppVisibleObservable().subscribe(active -> {
                Log.d(TAG, "onAppVisible " + active);
                if (active) {
                    Config.collectLifecycleData();
                } else {
                    Config.pauseCollectingLifecycleData();
                }
            }, Throwable::printStackTrace);
            // The progress listener is registered only when used is true, so the milestone fields
            // change only in that case.
            PlayerManager.getInstance().subscribeToProgressEvent((ProgressEvent progressEvent) -> {
                // Integer percentage, truncated toward zero: 45 s played of a 300 s entry gives
                // 45*100/300 = 15. An entry with a duration of 0 is skipped, and an entry
                // whose progress events skip past an exact 10, 50 or 90 never reports that
                // milestone.
                if (progressEvent.getEntry().getDuration() == 0) {
                    return;
                }
                long progress = progressEvent.getProgress() * 100 / progressEvent.getEntry().getDuration();
                // report each 10/50/90 percent milestone only once per entry
                if (((progress == 10) || (progress == 50) || (progress == 90)) && ((progress != lastProgress) || (!progressEvent.getEntry().getId().equals(lastProgressId)))) {
                    trackActionProgress(progressEvent.getEntry(), progress);
                    // Stored after sending, so events at 30 s and 31 s of a 300 s entry, both
                    // giving 10, send once; replaying the same entry to 10 again is also skipped
                    // unless another milestone or entry came between.
                    lastProgress = (int) progress;
                    lastProgressId = progressEvent.getEntry().getId();
                }
            });
        }
    }

    /**
     * Arguments go to trackState as state name, page name (also sent as page_title), content type
     * and section.
     */
    void trackStateHomePage() {
        trackState("Home", "home screen", "home", "index", generateDefaultParams());
    }

    void trackStateNotificationsIndex() {
        trackState("Notifications History", "notifications history", "settings", "notifications", generateDefaultParams());
    }

    /**
     * Audio or video is chosen from the channel's first stream, so a channel with no streams
     * throws at get(0) unless used is false and the method returns first; the channel name fills
     * state, page and section.
     */
    void trackStateChannel(Channel channel) {
        if (!used) {
            return;
        }
        Map<String, Object> params = generateDefaultParams();
        String contentType;
        if (Util.isVideo(channel.getStreams().get(0))) {
            params.put("video_name", channel.getName());
            contentType = "video";
        } else {
            params.put("audio_name", channel.getName());
            contentType = "audio";
        }
        trackState(channel.getName(), channel.getName(), contentType, channel.getName(), params);
    }

    void trackStateAudioIndex() {
        trackState("Audio Index", "audio index", "audio", "index", generateDefaultParams());
    }

    void trackStateVideoIndex() {
        trackState("Video Index", "video index", "video", "index", generateDefaultParams());
    }

    void trackStateArticlesIndex() {
        trackState("Article Index", "article index", "article", "index", generateDefaultParams());
    }

    void trackStateAboutApp() {
        trackState("About App", "about app", "about app", "about app", generateDefaultParams());
    }

    void trackStateLicensesPage() {
        trackState("Licenses Page", "licenses page", "about app", "about app", generateDefaultParams());
    }

    void trackStateSettings() {
        trackState("Settings", "settings", "settings", "settings", generateDefaultParams());
    }

    /**
     * Adds pub_date, article_uid and headline; the article title serves as both state name and
     * page name.
     */
    void trackStateArticle(NewsArticle article) {
        Map<String, Object> map = generateDefaultParams();
        map.put("pub_date", article.getDate());
        map.put("article_uid", article.getId());
        map.put("headline", article.getTitle());
        trackState(article.getTitle(), article.getTitle(), "article", "article", map);
    }

    void trackStateChatIndex() {
        trackState("Chat Index", "chat index", "chat index", "index", generateDefaultParams());
    }

    void trackStateSocialIndex() {
        trackState("Social Index", "social index", "social", "index", generateDefaultParams());
    }

    /**
     * A null stream or channel only logs a warning with the stream id, or null; otherwise the
     * section is the channel name and the media name key holds the stream name.
     */
    void trackStatePlayerScreen(Stream stream) {
        if (stream == null || stream.getChannel() == null) {
            String streamId = stream != null ? stream.getId() : null;
            Log.w(TAG, "Could not trackStatePlayerScreen due to invalid stream(either stream or channel are null): " + streamId);
            return;
        }
        Map<String, Object> params = generateDefaultParams();
        String channelName = stream.getChannel().getName();
        String contentType;
        if (Util.isVideo(stream)) {
            params.put("video_name", stream.getName());
            contentType = "video";
        } else {
            params.put("audio_name", stream.getName());
            contentType = "audio";
        }
        params.put("media_type", getMediaType(stream));
        trackState("Player Screen", "Player Screen", contentType, channelName, params);
    }

    /**
     * The page keys are written after the caller's keys, so they overwrite any entries of the same
     * name; page_title always equals page_name.
     */
    private void trackState(String stateName, String pageName, String contentType, String section, Map<String, Object> params) {
        if (!used) {
            return;
        }
        Log.d(TAG, "trackState " + stateName);
        params.put("page_name", pageName);
        params.put("content_type", contentType);
        params.put("section", section);
        params.put("page_title", pageName);
        Analytics.trackState(stateName, params);
    }

    /**
     * Mirrors trackState but sends through Analytics.trackAction with an action name instead of a
     * state name.
     */
    private void trackAction(String actionName, String pageName, String contentType, String section, Map<String, Object> params) {
        if (!used) {
            return;
        }
        Log.d(TAG, "trackAction " + actionName);
        params.put("page_name", pageName);
        params.put("content_type", contentType);
        params.put("section", section);
        params.put("page_title", pageName);
        Analytics.trackAction(actionName, params);
    }

    /**
     * Two tests give four labels; for example, a live stream that is not video returns "live audio
     * stream".
     */
    private String getMediaType(Stream stream) {
        if (Util.isVideo(stream)) {
            if (stream.getLive()) {
                return "live video stream";
            } else {
                return "onDemand video";
            }
        }
        if (stream.getLive()) {
            return "live audio stream";
        } else {
            return "onDemand audio";
        }
    }

    /**
     * Builds the action name from media kind, event and liveness: a live audio PLAY gives
     * "AUDIO_PLAY_LIVE", app_events "audio_play_live", content type "audio" and section "audio
     * live". Any event other than PLAY or END is reported as PAUSE.
     */
    void trackActionStream(AnalyticsManager.PlayerEvent playerEvent, Stream stream) {
        String eventName, streamTypeProject, streamTypeUrl;
        if (Util.isVideo(stream)) {
            eventName = "VIDEO_";
            streamTypeProject = "video";
            streamTypeUrl = "video";
        } else {
            eventName = "AUDIO_";
            streamTypeProject = "audio";
            streamTypeUrl = "audio";
        }
        switch (playerEvent) {
            case PLAY:
                eventName += "PLAY";
                break;
            case END:
                eventName += "COMPLETE";
                break;
            default:
                eventName += "PAUSE";
                break;
        }
        if (stream.getLive()) {
            eventName += "_LIVE";
            streamTypeProject += " live";
        }
        Map<String, Object> params = generateDefaultParams();
        // streamTypeUrl is "audio" exactly when isVideo was false, so this matches the branch
        // above.
        if (streamTypeUrl.equals("audio")) {
            params.put("audio_name", stream.getName());
        } else {
            params.put("video_name", stream.getName());
        }
        if (!stream.getLive()) {
            // Live streams carry no pub_date; only on-demand streams send their creation time.
            params.put("pub_date", stream.getCreationTime());
        }
        params.put("media_type", getMediaType(stream));
        params.put("media_name", stream.getName());
        params.put("app_events", eventName.toLowerCase());
        trackAction(eventName, stream.getName(), streamTypeUrl, streamTypeProject, params);
    }

    /**
     * Article audio is always reported as on-demand audio named after the given title plus
     * ":webview", e.g. "Title" becomes "Title:webview"; the article itself only supplies pub_date.
     */
    void trackActionArticleAudio(NewsArticle article, String articleTitle, AnalyticsManager.PlayerEvent playerEvent) {
        String streamName, eventName;
        streamName = articleTitle + ":webview";
        eventName = "AUDIO_";
        switch (playerEvent) {
            case PLAY:
                eventName += "PLAY";
                break;
            case END:
                eventName += "COMPLETE";
                break;
            default:
                eventName += "PAUSE";
                break;
        }
        Map<String, Object> params = generateDefaultParams();
        params.put("audio_name", streamName);
        params.put("pub_date", article.getDate());
        params.put("media_type", "onDemand audio");
        params.put("media_name", streamName);
        params.put("app_events", eventName.toLowerCase());
        trackAction(eventName, streamName, "audio", "audio", params);
    }

    /**
     * The same on/off label goes into both app_events and notification.
     */
    void trackActionAutoPlay(boolean playOn) {
        String action = playOn ? "autoplay_on" : "autoplay_off";
        Map<String, Object> params = generateDefaultParams();
        params.put("app_events", action);
        params.put("notification", action);
        trackAction("AUTOPLAY", "settings", "settings", "settings", params);
    }

    /**
     * Page name is the channel name, replaced by "home" when the source is the preview screen;
     * section is always the channel name, so the stream must have a channel. app_events carries
     * the stream name rather than an event label.
     */
    void trackActionDownload(Stream stream, AnalyticsManager.StreamActionScreen source) {
        String eventName, streamNameUrl, streamTypeProject;
        Map<String, Object> params = generateDefaultParams();

        if (Util.isVideo(stream)) {
            params.put("video_name", stream.getName());
            eventName = "VIDEO_DOWNLOAD";
            streamNameUrl = stream.getChannel().getName();
            streamTypeProject = "video";
        } else {
            params.put("audio_name", stream.getName());
            eventName = "AUDIO_DOWNLOAD";
            streamNameUrl = stream.getChannel().getName();
            streamTypeProject = "audio";
        }
        if (source == AnalyticsManager.StreamActionScreen.preview) {
            streamNameUrl = "home";
        }
        params.put("app_events", stream.getName());
        trackAction(eventName, streamNameUrl, streamTypeProject, stream.getChannel().getName(), params);
    }

    /**
     * Reports the article id under the fixed action VISIT_WEBSITE, with the title as page name.
     */
    void trackVisitWebsite(NewsArticle article) {
        Map<String, Object> params = generateDefaultParams();
        params.put("article_uid", article.getId());
        params.put("app_events", "visit_website");
        trackAction("VISIT_WEBSITE", article.getTitle(), "article", "article", params);
    }

    /**
     * Page name is fixed to "home", and content type and section are both "social".
     */
    void trackActionSocialLink(SocialItem entry) {
        Map<String, Object> params = generateDefaultParams();
        params.put("app_events", "click_sm_link");
        trackAction("CLICK_SM_LINK", "home", "social", "social", params);
    }

    /**
     * Sends the same article keys as trackStateArticle plus app_events "article_view".
     */
    void trackActionArticleView(NewsArticle article) {
        Map<String, Object> params = generateDefaultParams();
        params.put("pub_date", article.getDate());
        params.put("article_uid", article.getId());
        params.put("headline", article.getTitle());
        params.put("app_events", "article_view");
        trackAction("ARTICLE_VIEW", article.getTitle(), "article", "article", params);
    }

    /**
     * The given value is passed unchanged as app_events.
     */
    void trackActionLanguagePreference(String value) {
        Map<String, Object> params = generateDefaultParams();
        params.put("app_events", value);
        trackAction("LANGUAGE_FAV", "settings", "settings", "settings", params);
    }

    /**
     * Media type comes from the channel's first stream, as in trackStateChannel, but with no early
     * return, so a channel without streams throws here.
     */
    void trackActionNotificationFollow(Channel channel, boolean follow) {
        String type = Util.isVideo(channel.getStreams().get(0)) ? "video" : "audio";
        Map<String, Object> params = generateDefaultParams();
        String action = follow ? "follow_on" : "follow_off";
        params.put("app_events", action);
        params.put("notification", action);
        trackAction("NOTIFICATION_FOLLOW", channel.getName(), type, channel.getName(), params);
    }

    /**
     * Page name joins stream and channel names, e.g. "News:Radio"; with no channel it becomes
     * "News:".
     */
    void trackActionSocialShare(Stream stream, String shareType) {
        Map<String, Object> params = generateDefaultParams();
        if (Util.isVideo(stream)) {
            params.put("video_name", stream.getName());
        } else {
            params.put("audio_name", stream.getName());
        }
        params.put("media_name", stream.getName());
        params.put("media_type", getMediaType(stream));
        params.put("share_type", shareType);
        params.put("app_events", "social_share");
        trackAction("SOCIAL_SHARE", stream.getName() + ":" + (stream.getChannel() == null ? "" : stream.getChannel().getName()), "social", "social", params);
    }

    /**
     * A null stream yields the page name "home"; content type and section are both "dial in".
     */
    void trackActionClickDial(Stream stream) {
        Map<String, Object> params = generateDefaultParams();
        params.put("app_events", "click_dial");
        // As in trackActionSocialShare, a missing channel leaves a trailing colon.
        trackAction("CLICK_DIAL", stream != null ? stream.getName() + ":" + (stream.getChannel() == null ? "" : stream.getChannel().getName()) : "home", "dial in", "dial in", params);
    }

    /**
     * Maps the three known qualities to lowercase labels; any other value gives null, which
     * HashMap accepts and both keys then carry.
     */
    void trackActionSelectQuality(ChannelsManager.Quality quality) {
        String action;
        switch (quality) {
            case High:
                action = "high";
                break;
            case Med:
                action = "medium";
                break;
            case Low:
                action = "low";
                break;
            default:
                action = null;
        }
        Map<String, Object> params = generateDefaultParams();
        params.put("app_events", action);
        params.put("stream_quality", action);
        trackAction("SELECT_QUALITY", "settings", "settings", "settings", params);
    }

    /**
     * Only app_events changes with the flag; the page keys are fixed to "settings".
     */
    void trackActionSelectNotification(boolean selected) {
        Map<String, Object> params = generateDefaultParams();
        params.put("app_events", selected ? "notification_on" : "notification_off");
        trackAction("SELECT_NOTIFICATION", "settings", "settings", "settings", params);
    }

    /**
     * All three page keys are "chat", with app_events "chat_post".
     */
    void trackActionChatPost() {
        Map<String, Object> params = generateDefaultParams();
        params.put("app_events", "chat_post");
        trackAction("CHAT_POST", "chat", "chat", "chat", params);
    }

    /**
     * eventName first holds the prefix and is then reused as content type and section: 50 percent
     * of a video gives action "MEDIA_MILESTONE_50_VIDEO", app_events "media_milestone_50_video"
     * and section "video". Called only from the progress listener with 10, 50 or 90.
     */
    private void trackActionProgress(Stream stream, long progress) {
        Map<String, Object> params = generateDefaultParams();
        String type;
        String eventName = "MEDIA_MILESTONE_" + progress + "_";
        if (Util.isVideo(stream)) {
            params.put("video_name", stream.getName());
            type = eventName + "VIDEO";
            eventName = "video";
        } else {
            params.put("audio_name", stream.getName());
            type = eventName + "AUDIO";
            eventName = "audio";
        }
        params.put("media_type", getMediaType(stream));
        params.put("app_events", type.toLowerCase());
        trackAction(type, stream.getName(), eventName, eventName, params);
    }

    /**
     * When configured, the Adobe Visitor API appends its visitor parameters to the URL; otherwise
     * the input is returned as is.
     */
    String updateURL(String url) {
        if (!used) {
            return url;
        }
        return Visitor.appendToURL(url);
    }

    /**
     * A new HashMap on each call, so callers may add keys freely; language comes from the current
     * localization each time, byline repeats language_service and app_type is always "native".
     * Most trackers call this before any used check, so it also runs when analytics is off, with
     * null account values.
     */
    private Map<String, Object> generateDefaultParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("language", LocalizationManager.getInstance().getLocalization().getName());
        map.put("language_service", languageService);
        map.put("platform", platform);
        map.put("entity", entity);
        map.put("property_name", propertyName);
        map.put("property_id", propertyId);
        map.put("app_type", "native");
        map.put("proxy_status", proxyStatus);
        map.put("rsid_acct", rsIdAcct);
        map.put("byline", languageService);
        return map;
    }
}
