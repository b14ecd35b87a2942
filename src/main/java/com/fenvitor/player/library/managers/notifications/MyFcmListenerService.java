/*
 * Receives Firebase Cloud Messaging data messages and routes each by its "resource" and "type"
 * entries. The resource switch runs first: a social-news message becomes a Source handed to
 * NewsManager, which emits it at once or queues it until the app is visible, and its uid is also
 * passed to SmartNewsManager. The type then picks one path: ordinary, engagement and
 * channelSubscription messages become panel notifications, news messages become article
 * notifications with custom views and a loaded image, player-resource-update messages are
 * forwarded to the manager for that resource, and chat messages add a comment through ChatManager.
 * Every panel notification is posted to the channel that onCreate creates, and any exception while
 * handling a message is caught and logged.
 */
package com.fenvitor.player.library.managers.notifications;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.ads.UpdateAdStateBus;
import com.fenvitor.player.library.ui.engine.views.ads.UpdateAdStateEvent;
import com.fenvitor.player.library.ui.engine.views.music.MusicTracksManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.MusicTrack;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

/**
 * A class used for receiving and displaying article and silent push notifications.
 */
public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFcmListenerService";

    /**
     * Values of the "resource" entry handled by the first switch in onMessageReceived.
     */
    private static final String RESOURCE_SOCIAL_NEWS = "social-news";
    private static final String RESOURCE_SMART_NEWS = "smart-news";

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel the pushes are posted to is created by their poster, as the player's
        // notification creates its own (MediaPlayerNotificationManager): from Android 8 on a
        // notification without its channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(getString(R.string.cfg_push_channel_info), getString(R.string.an_notifications),
                            android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The whole handler sits in one try block, so a malformed JSON payload, a missing entry or
        // a failed cast is logged and that message is dropped.
        try {
            String from = remoteMessage.getFrom();
            Map data = remoteMessage.getData();
            Log.d(TAG, "onMessageReceived from=" + from + " data=" + data);

            // A new mapper is built for every message. Unknown properties are ignored so that
            // extra fields in the post, track or comment JSON do not fail parsing; the NON_NULL
            // setting only affects serialization and has no effect on the readValue calls below.
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

            // A missing type becomes an empty string, so the equals checks below can be called
            // safely and such a message matches none of the type branches.
            String notificationType = getStringOrDefault(data, "type");

            String playerResource = getStringOrDefault(data, "resource");
            // This switch is independent of the type branches below, so one message can update
            // news here and still be handled again by its type afterwards; an empty resource
            // matches no case.
            switch (playerResource) {
                case RESOURCE_SMART_NEWS: {
                    if (SmartNewsManager.getInstance() != null) {
                        // we get the uid from push notification message data and update the station news
                        String uid = (String) data.get("uid");
                        SmartNewsManager.getInstance().updateNews(uid);
                    }
                    break;
                }
                case RESOURCE_SOCIAL_NEWS: {
                    String value = getStringOrDefault(data, "value");
                    String uid = getStringOrDefault(data, "uid");
                    // The pushed source takes its id from "value", its type from the same "type"
                    // entry used below, and its station from "uid"; NewsManager.updateNews ignores
                    // it unless that station equals its current station, compared ignoring case.
                    Source sourceNews = new Source();
                    sourceNews.setId(value);
                    sourceNews.setType(Source.SourceType.getValue(notificationType));
                    sourceNews.setStationId(uid);

                    if (NewsManager.getInstance() != null) {
                        NewsManager.getInstance().updateNews(sourceNews);
                    }

                    if (SmartNewsManager.getInstance() != null) {
                        SmartNewsManager.getInstance().updateNews(uid);
                    }

                    break;
                }
            }

            // Three types share this branch; "notification" and "engagement" must match exactly,
            // while "channelSubscription" is compared ignoring case.
            if (notificationType.equals("notification") || notificationType.equals("engagement") || notificationType.equalsIgnoreCase("channelSubscription")) {
                // Normal notification or engagement
                Notification newNotification = new Notification();
                newNotification.setDate(new Date());
                newNotification.setMessage((String) data.get("payload"));
                newNotification.setStationId((String) data.get("uid"));
                // The current time in milliseconds is the local id, later cast to int to become
                // both the notification id and the pending intent request code in
                // showNotification.
                newNotification.setId(System.currentTimeMillis());
                newNotification.setRead(false);
                newNotification.setTopics((String) data.get("topics"));
                newNotification.setResourceId((String) data.get("resourceId"));
                newNotification.setResourceType((String) data.get("resourceType"));
                newNotification.setuId((String) data.get("id"));
                // A message with no payload text is dropped before it is stored or shown; the
                // resource switch above has already run for it.
                if (newNotification.getMessage() == null || newNotification.getMessage().isEmpty()) {
                    return;
                }
                // Only the "notification" type is stored in the app's notification list,
                // initializing that manager with the application context on first use; engagement
                // and channelSubscription messages are shown but not stored.
                if (notificationType.equals("notification")) {
                    if (com.fenvitor.player.library.managers.notifications.NotificationManager.getInstance() == null) {
                        com.fenvitor.player.library.managers.notifications.NotificationManager.initialize(getApplicationContext());
                    }
                    com.fenvitor.player.library.managers.notifications.NotificationManager.getInstance().addNotification(newNotification);
                }
                showNotification(newNotification);
            } else if (notificationType.equals("news")) {
                // News notification => show NewsPost in notification panel by intent
                Log.d(TAG, "news article");
                // The "post" entry holds a JSON object that is parsed into the article shown by
                // showArticleNotification.
                NewsPost network = objectMapper.readValue((String) data.get("post"), NewsPost.class);

                showArticleNotification((String) data.get("sourceId"), network, (String) data.get("id"));
            } else if (notificationType.equals("player-resource-update")) {
                // Silent notification => updates the changed resource
                switch (playerResource) {
                    case "music-track": {
                        // Live music track changed
                        if (MusicTracksManager.getInstance() != null) {
                            String onlyStationUid = (String) data.get("topics");
                            // The topic id is the "topics" value without its first two and last
                            // two characters; for a 12-character value it is the 8 characters at
                            // indexes 2 to 9.
                            String topicId = onlyStationUid.substring(2, onlyStationUid.length() - 2);
                            // The "track" entry holds the new live track as JSON.
                            MusicTrack svrMusicTrack = objectMapper.readValue((String) data.get("track"), MusicTrack.class);
                            MusicTracksManager.getInstance().updateLiveMusicTrack(svrMusicTrack, topicId);
                        }
                        break;
                    }
                    case "channels": {
                        // Station channels changed
                        if (ChannelsManager.getInstance() != null) {
                            String stationId = (String) data.get("uid");
                            ChannelsManager.getInstance().updateChannels(stationId);
                        }
                        break;
                    }
                    case "ads": {
                        // Ads changed
                        if (AdsManager.getInstance() != null) {
                            String action = (String) data.get("action");
                            // Only the presence of AdsManager is checked; the raw "action" string
                            // is posted on the ad state bus for its listeners.
                            UpdateAdStateBus.getInstance().post(new UpdateAdStateEvent(action));
                        }
                        break;
                    }
                    case "news": {
                        // News changed
                        if (PressManager.getInstance() != null) {
                            // An absent or empty sourceId leaves the press news unchanged.
                            String sourceId = getStringOrDefault(data, "sourceId");
                            if (!TextUtils.isEmpty(sourceId)) {
                                Log.d(TAG, "Received silent push notifications for sourceId=" + sourceId);
                                PressManager.getInstance().updateBySource(sourceId);
                            }
                        }
                        break;
                    }
                    case "phones": {
                        // Phone change
                        if (StationManager.getInstance() != null) {
                            String uId = (String) data.get("uid");
                            String phone = (String) data.get("phone");
                            // The phone number from the message is set for the station given by
                            // "uid".
                            CTLManager.getInstance().setPhone(uId, phone);
                        }
                        break;
                    }
                }
            } else if (notificationType.equals("chat")) {
                // Handle chat comment notifications
                String onlyTopicId = (String) data.get("topics");
                // Same trimming as for music tracks: two characters are removed from each end of
                // "topics" to get the chat topic id.
                String topicId = onlyTopicId.substring(2, onlyTopicId.length() - 2);
                Log.d(TAG, "topicid=" + topicId);
                Log.d(TAG, "comment=" + (String) data.get("comment"));

                // The "comment" entry is JSON parsed into a ChatComment before it is added under
                // that topic.
                ChatComment newCommentReceived = objectMapper.readValue((String) data.get("comment"), ChatComment.class);

                ChatManager.addChatComment(topicId, newCommentReceived);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception occurred when handling received message", e);
        }
    }

    /**
     * Returns an empty string instead of null for a missing key, so callers can switch on or
     * compare the result directly.
     */
    private String getStringOrDefault(Map<String, String> data, String key) {
        String value = data.get(key);
        return value == null ? "" : value;
    }

    //normal notifications
    private void showNotification(Notification newNotification) {
        Log.d(TAG, "showNotification " + newNotification);

        final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);

        // SINGLE_TOP with CLEAR_TOP reuses an existing SingleScreenActivity and removes activities
        // above it, so the station and notification extras reach the running screen.
        final Intent resultIntent = new Intent(this, SingleScreenActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra(SingleScreenActivity.KEY_STATION_ID, newNotification.getStationId());
        resultIntent.putExtra(SingleScreenActivity.KEY_NOTIFICATION_ID, newNotification.getuId());
        //different deep linking for stream and channel
        if ("stream".equals(newNotification.getResourceType())) {
            //stream
            resultIntent.putExtra(SingleScreenActivity.KEY_STREAM_ID, newNotification.getResourceId());
        } else if ("channel".equalsIgnoreCase(newNotification.getResourceType())) {
            //channel
            resultIntent.putExtra(SingleScreenActivity.KEY_CHANNEL_ID, newNotification.getResourceId());
        } else {
            //for push notifications without deep linking
            //check if there is URL in message, and put it to intent
            String URL = StringUtil.getUrl(newNotification.getMessage());
            if (URL != null) {
                resultIntent.putExtra(SingleScreenActivity.KEY_URL, URL);
            }
        }

        // The parent stack declared for SingleScreenActivity is placed under the result intent, so
        // Back from the opened screen goes to its parent instead of leaving the app.
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SingleScreenActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE is only added from Android M on; FLAG_UPDATE_CURRENT makes a pending
        // intent with the same request code take the new extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The millisecond id is narrowed to its low 32 bits; for example 1,700,000,000,000
            // becomes -807,049,216, and the same value is reused as the notification id below.
            pendingIntent = stackBuilder.getPendingIntent((int) newNotification.getId(), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = stackBuilder.getPendingIntent((int) newNotification.getId(), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Uses the channel id created in onCreate; the collapsed view shows the message as content
        // text, BigTextStyle shows it in full when expanded, and auto-cancel removes the
        // notification when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.cfg_push_channel_info))
                .setSmallIcon(getSmallIcon())
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(newNotification.getMessage()))
                .setContentText(newNotification.getMessage())
                .setAutoCancel(true);
        builder.setContentIntent(pendingIntent);

        android.app.Notification notification = builder.build();
        // Posting with an id already in the panel replaces that notification instead of adding a
        // second one.
        notificationManagerCompat.notify((int) newNotification.getId(), notification);
    }

    //article notifications
    private void showArticleNotification(final String sourceId, final NewsPost networkArticle, final String id) {

        // Two layouts are filled with the same article text: one for the collapsed notification
        // and one for the expanded one.
        final RemoteViews smallNotificationView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.an_push_notification_article);
        final RemoteViews bigNotificationView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.an_push_notification_article_big);

        smallNotificationView.setTextViewText(R.id.article_title, networkArticle.getTitle());
        smallNotificationView.setTextViewText(R.id.article_description, networkArticle.getDescription());
        smallNotificationView.setTextViewText(R.id.app_name, getString(R.string.app_name));

        bigNotificationView.setTextViewText(R.id.article_title, networkArticle.getTitle());
        bigNotificationView.setTextViewText(R.id.article_description, networkArticle.getDescription());
        bigNotificationView.setTextViewText(R.id.app_name, getString(R.string.app_name));
        // Only the expanded layout has a site title, filled with the app name.
        bigNotificationView.setTextViewText(R.id.site_title, getString(R.string.app_name));

        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, getString(R.string.cfg_push_channel_info))
                        .setSmallIcon(getSmallIcon())
                        .setCustomBigContentView(bigNotificationView)
                        .setCustomContentView(smallNotificationView)
                        .setAutoCancel(true);

        final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);

        //intent to set  data
        final Intent resultIntent = new Intent(this, SingleScreenActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra(SingleScreenActivity.KEY_ARTICLE_ID, networkArticle.getId());
        resultIntent.putExtra(SingleScreenActivity.KEY_SOURCE_ID, sourceId);
        // Extras tell SingleScreenActivity which article and source to open and which first view
        // to show.
        resultIntent.putExtra(SingleScreenActivity.KEY_FIRST_VIEW, "notifications_list");
        //string id (uniqueID)
        resultIntent.putExtra(SingleScreenActivity.KEY_NOTIFICATION_ID, id);


        //stack builder to merge intent and navigation stack (to activity)
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SingleScreenActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The article id's hash is used both as request code and, below, as notification id,
            // so a second push for the same article replaces the earlier notification and its
            // intent extras.
            pendingIntent = stackBuilder.getPendingIntent(networkArticle.getId().hashCode(), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = stackBuilder.getPendingIntent(networkArticle.getId().hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder.setContentIntent(pendingIntent);

        // The notification is built before the image exists; the callbacks below set the bitmap on
        // the same two RemoteViews objects given to the builder and then post this notification.
        final android.app.Notification newNotification = builder.build();

        //load the image on the main thread, then show the notification
        new Handler(Looper.getMainLooper()).post(() -> GlideManager.getGlideAsBitmap(getApplicationContext(), networkArticle.getImage()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                smallNotificationView.setImageViewBitmap(R.id.article_image, bitmap);
                bigNotificationView.setImageViewBitmap(R.id.article_image, bitmap);
                // Only after the bitmap is set on both views is the notification posted, so no
                // article notification appears before the image load finishes or fails.
                notificationManagerCompat.notify(networkArticle.getId().hashCode(), newNotification);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // On a failed image load the notification is still posted, without the image.
                notificationManagerCompat.notify(networkArticle.getId().hashCode(), newNotification);
            }
        }));
    }

    //app icon to displayed in notifications panel
    private int getSmallIcon() {
        // From Lollipop on the white notification drawable is used; older versions use the
        // launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.p_u_notification : com.fenvitor.player.library.R.mipmap.ic_launcher;
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e(TAG, "onNewToken");
        // The new token is handed on only when the notification manager already exists; otherwise
        // it is only logged here and not stored.
        if (token != null && com.fenvitor.player.library.managers.notifications.NotificationManager.getInstance() != null) {
            com.fenvitor.player.library.managers.notifications.NotificationManager.getInstance().setToken(token);
        }
    }

}
