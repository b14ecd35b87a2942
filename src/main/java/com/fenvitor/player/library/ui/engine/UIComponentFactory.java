/*
 * Turns the type-name strings of a UI description into concrete UIComponent objects.
 * isTypeNameValid answers from a static key set that is built once when the class loads.
 * getUIComponent does not read that set; it walks its own chain of string comparisons and
 * constructs the matching view from the activity, the parent component, the fragment manager and
 * two UIObject arguments. Because the two methods keep separate lists of names, a name can pass
 * one method and not the other. Nothing is cached between calls: each getUIComponent call either
 * builds a new instance or returns null.
 */
package com.fenvitor.player.library.ui.engine;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.admin.AdminSettingsView;
import com.fenvitor.player.library.billing.PaywallPreview;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.billing.PremiumSettingsView;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.restrict.RestrictionsSettingsView;
import com.fenvitor.player.library.ui.engine.views.ads.ANAdsPreview;
import com.fenvitor.player.library.ui.engine.views.chat.ChatListView;
import com.fenvitor.player.library.ui.engine.views.chat.ChatPreview;
import com.fenvitor.player.library.ui.engine.views.chat.ChatWebView;
import com.fenvitor.player.library.ui.engine.views.ctl.InitializationFailedView;
import com.fenvitor.player.library.ui.engine.views.music.MusicPreview;
import com.fenvitor.player.library.ui.engine.views.music.MusicTrackView;
import com.fenvitor.player.library.ui.engine.views.news.NewsArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.news.NewsList;
import com.fenvitor.player.library.ui.engine.views.news.NewsPreview;
import com.fenvitor.player.library.ui.engine.views.news.NewsSettingsView;
import com.fenvitor.player.library.ui.engine.views.news.NewsView;
import com.fenvitor.player.library.ui.engine.views.notifications.NotificationsList;
import com.fenvitor.player.library.ui.engine.views.notifications.NotificationsSettingsView;
import com.fenvitor.player.library.ui.engine.views.payment.PaymentPreview;
import com.fenvitor.player.library.ui.engine.views.photos.PhotoGalleryListView;
import com.fenvitor.player.library.ui.engine.views.photos.PhotoGalleryPreview;
import com.fenvitor.player.library.ui.engine.views.photos.PhotoListView;
import com.fenvitor.player.library.ui.engine.views.player.PlayerSettingsView;
import com.fenvitor.player.library.ui.engine.views.player.PlayerView;
import com.fenvitor.player.library.ui.engine.views.player.StreamPosterView;
import com.fenvitor.player.library.ui.engine.views.poll.PollAnswerView;
import com.fenvitor.player.library.ui.engine.views.poll.PollPreview;
import com.fenvitor.player.library.ui.engine.views.posters.ActionImageView;
import com.fenvitor.player.library.ui.engine.views.posters.DonateView;
import com.fenvitor.player.library.ui.engine.views.posters.PosterView;
import com.fenvitor.player.library.ui.engine.views.posters.SchedulePreview;
import com.fenvitor.player.library.ui.engine.views.press.PressArticleView;
import com.fenvitor.player.library.ui.engine.views.press.PressArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.press.PressCategoriesListView;
import com.fenvitor.player.library.ui.engine.views.press.PressCategoryView;
import com.fenvitor.player.library.ui.engine.views.programs.ChannelView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelsListView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelsView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramStreamsView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsList;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsPreview;
import com.fenvitor.player.library.ui.engine.views.programs.SearchList;
import com.fenvitor.player.library.ui.engine.views.programs.StreamView;
import com.fenvitor.player.library.ui.engine.views.reporter.ReporterView;
import com.fenvitor.player.library.ui.engine.views.schedule.ScheduleListView;
import com.fenvitor.player.library.ui.engine.views.settings.ApplicationSettingsView;
import com.fenvitor.player.library.ui.engine.views.settings.NielsenOptOutView;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsList;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsList;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsPreview;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsView;
import com.fenvitor.player.library.ui.engine.views.social.SocialList;
import com.fenvitor.player.library.ui.engine.views.social.SocialPreview;
import com.fenvitor.player.library.ui.engine.views.social.facebook.FacebookPreview;
import com.fenvitor.player.library.ui.engine.views.social.facebook.FacebookView;
import com.fenvitor.player.library.ui.engine.views.station.MasterDetailViewGroup;
import com.fenvitor.player.library.ui.engine.views.station.TabsView;
import com.fenvitor.player.library.ui.engine.views.topicOfDay.TopicOfTheDayPreview;
import com.fenvitor.player.library.ui.engine.views.utils.ActionView;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.CarouselView;
import com.fenvitor.player.library.ui.engine.views.utils.ContainerWithTitle;
import com.fenvitor.player.library.ui.engine.views.utils.ExpandableList;
import com.fenvitor.player.library.ui.engine.views.utils.FrameView;
import com.fenvitor.player.library.ui.engine.views.utils.IconView;
import com.fenvitor.player.library.ui.engine.views.utils.ImageView;
import com.fenvitor.player.library.ui.engine.views.utils.ItemsList;
import com.fenvitor.player.library.ui.engine.views.utils.LinearView;
import com.fenvitor.player.library.ui.engine.views.utils.ListView;
import com.fenvitor.player.library.ui.engine.views.utils.PagerView;
import com.fenvitor.player.library.ui.engine.views.utils.RichPreview;
import com.fenvitor.player.library.ui.engine.views.utils.TextView;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.ui.engine.views.weather.WeatherPreview;
import com.fenvitor.player.library.ui.engine.views.web.WebAppView;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so callers use the class directly rather than through an instance, and
 * the only shared state is the two constants below.
 */
public class UIComponentFactory {
    /**
     * Used as the Logcat tag for the debug trace written by getUIComponent on each call.
     */
    private static final String TAG = UIComponentFactory.class.getSimpleName();

    /**
     * Filled during class initialization and only read afterwards, through containsKey in
     * isTypeNameValid, since nothing else in the class touches it. The JVM completes class
     * initialization before any thread can use the field, so every reader sees the finished map.
     */
    private static final Map<String, Object> typesMap = createTypesMap();

    // Only the keys matter: they are the type names accepted by isTypeNameValid.
    private static final Map<String, Object> createTypesMap() {
        // HashMap accepts the null values stored below. Because every value is null, get would
        // return the same result for a listed name and an unknown one, which is why
        // isTypeNameValid relies on containsKey instead.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("image", null);
        map.put("master_detail_with_overlay", null);
        map.put("list", null);
        map.put("news_preview", null);
        map.put("photos_preview", null);
        map.put("news_list", null);
        map.put("news_view", null);
        map.put("player_view", null);
        map.put("programs_list", null);
        map.put("programs_preview", null);
        map.put("frame", null);
        map.put("icon", null);
        map.put("pager", null);
        map.put("poster", null);
        map.put("schedule_preview", null);
        map.put("music_preview", null);
        map.put("donate", null);
        map.put("social_preview", null);
        map.put("social_list", null);
        map.put("web_view", null);
        map.put("notifications_list", null);
        map.put("reporter", null);
        map.put("settings_list", null);
        map.put("settings_player", null);
        map.put("settings_news", null);
        map.put("settings_application", null);
        map.put("settings_notifications", null);
        map.put("call_to_listen_view", null);
        // WeatherPreview.TYPENAME here and ChatPreview.TYPENAME below are the same constants that
        // getUIComponent compares against, so these two keys always match their branches even if
        // the constant values change.
        map.put(WeatherPreview.TYPENAME, null);
        map.put("photos_list", null);
        map.put(ChatPreview.TYPENAME, null);
        map.put("chat_list", null);
        map.put("photos_album", null);
        map.put("nielsen_optout", null);
        map.put("ads_preview", null);
        map.put("action_image", null);
        map.put("webapp", null);
        map.put("smart_news_preview", null);
        map.put("smart_news_list", null);
        map.put("smart_news_view", null);
        map.put("facebook_preview", null);
        map.put("facebook_list", null);
        map.put("container_with_title", null);
        map.put("linear", null);
        map.put("article_preview", null);
        map.put("press_articles_group", null);
        map.put("press_categories_list", null);
        map.put("text", null);
        map.put("program_streams", null);
        map.put("expandable_list", null);
        map.put("program_channels_list", null);
        map.put("program_channels", null);
        map.put("stream_poster_view", null);
        map.put("items_list", null);
        map.put("action", null);
        map.put("program_channel", null);
        // Keys are compared exactly, so this entry accepts only the upper-case STREAM_VIEW.
        // Likewise channel_view, premium_admin, tabs_view and paywall_preview below are accepted
        // only in lower case, even though getUIComponent matches those four while ignoring case.
        map.put("STREAM_VIEW", null);
        map.put("channel_view", null);
        map.put("premium_admin", null);
        map.put("tabs_view", null);
        map.put("paywall_preview", null);
        map.put("rich_preview", null);
        map.put("restrict_settings", null);
        map.put("chat_web_view", null);
        map.put("schedule_list", null);
        map.put("music_track_view", null);
        // Every key put in this map has a branch in getUIComponent, so each name that passes
        // isTypeNameValid has a constructor there. Passing the check still does not guarantee a
        // component, because paywall_preview can return null at runtime.
        map.put("search_list", null);
        return map;
    }

    /**
     * True exactly for the strings put in createTypesMap, compared with String.equals, so for
     * example Image or STREAM_view returns false. Null returns false as well, because no null key
     * is ever stored.
     */
    public static boolean isTypeNameValid(String pTypeName) {
        return typesMap.containsKey(pTypeName);
    }

    /**
     * Returns a new component from the first branch whose name matches, or null when none matches.
     * pTypeName must be non-null, because the first comparison calls equals on it and would throw
     * NullPointerException. Every branch passes its arguments as (pContext, pParent, manager,
     * pUIObject, parent), which is not this method's parameter order: the parent UIComponent goes
     * second and the parent UIObject goes last.
     */
    public static UIComponent getUIComponent(final String pTypeName, final UIObject pUIObject, final UIObject parent,
                                             final AppCompatActivity pContext, UIComponent pParent, FragmentManager manager) {
        // Logs every requested name at debug level before any matching, including names that end
        // with no component, so a null result can be traced back to the name that caused it.
        Log.d(TAG, "getUIComponent " + pTypeName);
        // Stays null unless a branch assigns it. There is no final else, so an unmatched name
        // falls straight through to the return.
        UIComponent uiComponent = null;
        // Branches are tried top to bottom, with one string comparison each until one matches, so
        // a name near the end such as search_list is first compared with every earlier name. Apart
        // from that cost, the order affects the result only for paywall_preview, because all the
        // names in the chain are distinct.
        if (pTypeName.equals("image")) {
            uiComponent = new ImageView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("master_detail_with_overlay")) {
            uiComponent = new MasterDetailViewGroup(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("list")) {
            uiComponent = new ListView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("news_preview")) {
            uiComponent = new NewsPreview(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("photos_preview")) {
            uiComponent = new PhotoGalleryPreview(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("news_list")) {
            uiComponent = new NewsList(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("news_view")) {
            uiComponent = new NewsView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("player_view")) {
            uiComponent = new PlayerView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("programs_list")) {
            uiComponent = new ProgramsList(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("programs_preview")) {
            uiComponent = new ProgramsPreview(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("frame")) {
            uiComponent = new FrameView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("icon")) {
            uiComponent = new IconView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("pager")) {
            uiComponent = new PagerView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("poster")) {
            uiComponent = new PosterView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("schedule_preview")) {
            uiComponent = new SchedulePreview(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("music_preview")) {
            uiComponent = new MusicPreview(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("donate")) {
            uiComponent = new DonateView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("social_preview")) {
            uiComponent = new SocialPreview(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("social_list")) {
            uiComponent = new SocialList(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("web_view")) {
            uiComponent = new WebView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("notifications_list")) {
            uiComponent = new NotificationsList(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("reporter")) {
            uiComponent = new ReporterView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("settings_list")) {
            uiComponent = new SettingsList(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("settings_player")) {
            uiComponent = new PlayerSettingsView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("settings_news")) {
            uiComponent = new NewsSettingsView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("settings_application")) {
            uiComponent = new ApplicationSettingsView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("settings_notifications")) {
            uiComponent = new NotificationsSettingsView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals(AdminSettingsView.TYPENAME)) {
            uiComponent = new AdminSettingsView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("call_to_listen_view")) {
            uiComponent = new InitializationFailedView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals(WeatherPreview.TYPENAME)) {
            uiComponent = new WeatherPreview(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("photos_list")) {
            uiComponent = new PhotoGalleryListView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals(ChatPreview.TYPENAME)) {
            uiComponent = new ChatPreview(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("chat_list")) {
            uiComponent = new ChatListView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("photos_album")) {
            uiComponent = new PhotoListView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("nielsen_optout")) {
            uiComponent = new NielsenOptOutView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("ads_preview")) {
            uiComponent = new ANAdsPreview(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("action_image")) {
            uiComponent = new ActionImageView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("webapp")) {
            uiComponent = new WebAppView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("smart_news_preview")) {
            uiComponent = new SmartNewsPreview(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("smart_news_list")) {
            uiComponent = new SmartNewsList(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("smart_news_view")) {
            uiComponent = new SmartNewsView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("facebook_preview")) {
            uiComponent = new FacebookPreview(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("facebook_list")) {
            uiComponent = new FacebookView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("container_with_title")) {
            uiComponent = new ContainerWithTitle(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("linear")) {
            uiComponent = new LinearView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("article_preview")) {
            uiComponent = new ArticlePreview(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("press_articles_group")) {
            uiComponent = new PressArticlesGroup(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("press_categories_list")) {
            uiComponent = new PressCategoriesListView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("carousel")) {
            uiComponent = new CarouselView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("program_articles_group")) {
            uiComponent = new ProgramArticlesGroup(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("payment_preview")) {
            uiComponent = new PaymentPreview(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("press_article")) {
            uiComponent = new PressArticleView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("press_category")) {
            uiComponent = new PressCategoryView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("text")) {
            uiComponent = new TextView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("program_streams")) {
            uiComponent = new ProgramStreamsView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("expandable_list")) {
            uiComponent = new ExpandableList(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("program_channels_list")) {
            uiComponent = new ProgramChannelsListView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("program_channels")) {
            uiComponent = new ProgramChannelsView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("stream_poster_view")) {
            uiComponent = new StreamPosterView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("items_list")) {
            uiComponent = new ItemsList(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("action")) {
            uiComponent = new ActionView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("program_channel")) {
            uiComponent = new ProgramChannelView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("STREAM_VIEW")) {
            uiComponent = new StreamView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equalsIgnoreCase("news_articles_group")) {
            uiComponent = new NewsArticlesGroup(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equalsIgnoreCase("smart_news_articles_group")) {
            uiComponent = new SmartNewsArticlesGroup(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equalsIgnoreCase("channel_view")) {
            uiComponent = new ChannelView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equalsIgnoreCase("premium_admin")) {
            uiComponent = new PremiumSettingsView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equalsIgnoreCase("tabs_view")) {
            uiComponent = new TabsView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equalsIgnoreCase("paywall_preview") && !PlayBillingManager.getInstance().isPremiumUser() &&
                ApplicationManager.getInstance().getApplication().getPremiumPackageId() != null) {
            uiComponent = new PaywallPreview(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("rich_preview")) {
            uiComponent = new RichPreview(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("restrict_settings")) {
            uiComponent = new RestrictionsSettingsView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("chat_web_view")) {
            uiComponent = new ChatWebView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("schedule_list")) {
            uiComponent = new ScheduleListView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("poll_preview")) {
            // poll_preview, POLL_ANSWER_VIEW and topic_of_the_day_preview are not keys of typesMap
            // either, and POLL_ANSWER_VIEW is matched only in upper case.
            uiComponent = new PollPreview(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("POLL_ANSWER_VIEW")) {
            uiComponent = new PollAnswerView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("topic_of_the_day_preview")) {
            uiComponent = new TopicOfTheDayPreview(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("music_track_view")) {
            uiComponent = new MusicTrackView(pContext, pParent, manager, pUIObject, parent);
        } else if (pTypeName.equals("search_list")) {
            uiComponent = new SearchList(pContext, pParent, manager, pUIObject, parent);
        }

        // A null result means either that the name matched no branch, or that it was
        // paywall_preview with its billing or package-id condition unmet. Otherwise the result is
        // the component constructed by the single matching branch.
        return uiComponent;
    }
}
