/*
 * Builds the notification settings screen. For each station it lists an on/off item, then that
 * station's notification topics, then press news categories that map to notification topics.
 * generateView opens five subscriptions: station statuses from NotificationManager, a zip of
 * subscribed topic ids with the station's news categories that fills mapPressNotifications, and
 * three SettingsEventBus streams, one for each item type that can be tapped. Each data emission
 * calls updateList, which rebuilds the whole item list from notificationByStations and the map.
 * Taps are turned into calls on NotificationManager or TopicsManager, and clean releases all five
 * subscriptions.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsEventBus;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItemAdapter;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.playerlibrary.model.NewsPostCategory;
import com.fenvitor.playerlibrary.model.NotificationByStation;
import com.fenvitor.playerlibrary.model.NotificationTopic;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class NotificationsSettingsView extends UIComponent {

    public final static String TYPENAME = "settings_notifications";
    /**
     * Private-param key for the station to show; when absent, the constructor stores null and
     * every station's status is listed.
     */
    private static final String PARAM_NOTTIFICATION_STATION = "notification_station_id";


    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
    private RecyclerView recyclerView;
    private String stationId;

    private LinearLayoutManager linearLayoutManager;
    /**
     * Latest per-station statuses, replaced wholesale by the status subscription and read by
     * updateList.
     */
    private List<NotificationByStation> notificationByStations;
    private SettingsItemAdapter settingsItemAdapter;

    private Subscription subscriptionStatusNotification;
    private Subscription subscriptionTopic;
    private Subscription subscriptionPress;
    private Subscription subscriptionNotification;
    private Subscription subscriptionStatusTopic;
    /**
     * Press topics keyed by station id; the zip below fills only the entry for this component's
     * own station.
     */
    private Map<String,List<PressTopic>> mapPressNotifications = new HashMap<>();

    public NotificationsSettingsView(AppCompatActivity activity, UIComponent parent, FragmentManager supportFragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, supportFragmentManager, params, privateParams);
        stationId = getUIAttributeStringValue(PARAM_NOTTIFICATION_STATION, null);
    }

    @Override
    protected View generateView() {
        View v = getLayoutInflater().inflate(R.layout.an_settings_notifications, null);

        recyclerView = v.findViewById(R.id.settings_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.isAutoMeasureEnabled();
        recyclerView.setLayoutManager(linearLayoutManager);

        // Each emission replaces the stored statuses and rebuilds the visible list.
        subscriptionStatusNotification = NotificationManager.getInstance().subscribeToNotificationsStatus(new Action1<List<NotificationByStation>>() {
            @Override
            public void call(List<NotificationByStation> notificationsByStations) {
                NotificationsSettingsView.this.notificationByStations = notificationsByStations;
                updateList();
            }
        });


        // Pairs the subscribed topic ids with the station's news categories. Each category that
        // has a notification topic id becomes a PressTopic, marked active when that id is
        // subscribed. For example, with subscribed ["t1"], categories A(t1), B(t2) and C(null)
        // give A active, B inactive, and C skipped. The work runs on the io scheduler, and
        // updateList runs on the main thread.
        subscriptionStatusTopic = TopicsManager.getInstance().getSubscribedTopics()
                .zipWith(
                        PressManager.getInstance().getNewsCategories(getStation().getNewsSource()),
                        new Func2<List<String>, List<NewsPostCategory>, Object>() {
                    @Override
                    public Object call(List<String> topics, List<NewsPostCategory> newsPostCategories) {
                        List<PressTopic> pressTopics = new ArrayList<>();
                        for (NewsPostCategory category : newsPostCategories) {
                            if (category.getNotificationTopicId() != null) {
                                PressTopic topic = new PressTopic();
                                topic.setName(category.getName());
                                topic.setTopicId(category.getNotificationTopicId());
                                topic.setActive(topics.contains(category.getNotificationTopicId()));
                                pressTopics.add(topic);
                            }
                        }

                        // Stored under getStationId(), not the stationId field, so press topics
                        // appear only under the component's own station.
                        mapPressNotifications.put(getStationId(), pressTopics);

                        // The combined value is unused; the emission only signals that updateList
                        // should run.
                        return null;
                    }

                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                               @Override
                               public void call(Object object) {
                                   updateList();
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });

        // The three event-bus streams deliver taps on the main thread, where updateList and the
        // toggles run.
        subscriptionNotification = SettingsEventBus.getInstance().observeEvents(NotificationsSettingsItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SettingsItem>() {
                               @Override
                               public void call(SettingsItem event) {
                                   notificationSettingsItemClicked((NotificationsSettingsItem)event);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });


        subscriptionTopic = SettingsEventBus.getInstance().observeEvents(TopicsSettingsItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopicsSettingsItem>() {
                               @Override
                               public void call(TopicsSettingsItem event) {
                                   // Station topics pass getId and press topics pass getTopicId,
                                   // and both go to the same toggle.
                                   topicsSettingsItemClicked(event.getNotificationTopic().getId());
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });

        subscriptionPress = SettingsEventBus.getInstance().observeEvents(PressSettingsItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PressSettingsItem>() {
                               @Override
                               public void call(PressSettingsItem event) {
                                   topicsSettingsItemClicked(event.getNotificationTopic().getTopicId());
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });



        return v;
    }

    /**
     * Items are built in a fixed order for each status: the station's on/off item, then its
     * notification topics, then its press topics. Statuses whose station is unknown, that fails
     * the stationId filter, or that is not a favourite are skipped. The whole list is rebuilt on
     * every call.
     */
    private void updateList() {
        List<SettingsItem> items = new ArrayList<>();


        for (NotificationByStation status : notificationByStations) {
            Station station = StationManager.getInstance().getStation(status.getStationId());

            if (station != null) {
                if (stationId != null) {
                    if (!stationId.equals(station.getId())) {
                        continue;
                    }
                }

                if (isFavourite(station.getId())) {
                    items.add(new NotificationsSettingsItem(status));

                    if (station.getNotificationTopics() != null) {
                        for (NotificationTopic topic : station.getNotificationTopics()) {
                            // Each topic item receives the station's enabled flag, converted
                            // through BooleanUtil, rather than the topic's own subscription state.
                            items.add(new TopicsSettingsItem(topic, BooleanUtil.getBooleanValue(status.getEnabled())));
                        }
                    }

                    if (mapPressNotifications.containsKey(station.getId())) {
                        for (PressTopic pressTopic : mapPressNotifications.get(station.getId())) {
                            // Press items carry the active state that was computed when the zip
                            // ran.
                            items.add(new PressSettingsItem(pressTopic, pressTopic.isActive()));
                        }
                    }



                }

            }
        }

        // The adapter is created on the first call; later calls only swap in the new items.
        if (settingsItemAdapter == null) {
            settingsItemAdapter = new SettingsItemAdapter(items);
            recyclerView.setAdapter(settingsItemAdapter);
        } else {
            settingsItemAdapter.setSettingsItems(items);
        }

    }

    private void topicsSettingsItemClicked(String topicId) {
        // Toggles by reading the topic subject's current value: subscribed topics get
        // unsubscribed, and others get subscribed.
        if (TopicsManager.getInstance().getTopicSubject(topicId).getValue()) {
            TopicsManager.getInstance().unsubscribe(topicId, null);
        } else {
            TopicsManager.getInstance().subscribe(topicId, null);
        }
    }

    @Override
    public void clean() {


        // All five subscriptions are released before the parent cleanup runs, and each field is
        // reset so a repeated clean call does nothing.
        if (subscriptionNotification != null) {
            subscriptionNotification.unsubscribe();
            subscriptionNotification = null;
        }

        if (subscriptionTopic != null) {
            subscriptionTopic.unsubscribe();
            subscriptionTopic = null;
        }

        if (subscriptionPress != null) {
            subscriptionPress.unsubscribe();
            subscriptionPress = null;
        }

        if (subscriptionStatusNotification != null) {
            subscriptionStatusNotification.unsubscribe();
            subscriptionStatusNotification = null;
        }

        if (subscriptionStatusTopic != null) {
            subscriptionStatusTopic.unsubscribe();
            subscriptionStatusTopic = null;
        }
        super.clean();
    }

    private void notificationSettingsItemClicked(NotificationsSettingsItem event) {
        Log.d(TAG, "item clicked" + event.getPrimaryText());
        // The new value is the inverse of the item's current enabled flag; it is tracked in
        // analytics and then sent to NotificationManager for that station.
        boolean newValue = !BooleanUtil.getBooleanValue(event.getNotificationByStation().getEnabled());

        AnalyticsManager.getInstance().trackNotificationStatusChange(newValue);
        NotificationManager.getInstance().setNotificationStatus(event.getNotificationByStation().getStationId(), newValue);
    }

    public static UIObject createUIObject(UIComponent parent, String stationId) {
        UIObject o = new UIObject(NotificationsSettingsView.TYPENAME, parent);
        // The station id goes into private params, where the constructor reads it.
        o.getPrivateParams().addAttribute(new UIAttribute(PARAM_NOTTIFICATION_STATION, stationId));
        return o;
    }

    public String getTitle() {
        return StringsManager.getInstance().getString(R.string.an_notifications_settings);
    }

    private boolean isFavourite(String stationId) {
        // In directory mode only favourite stations are listed; otherwise every station counts as
        // a favourite.
        if (ApplicationManager.getInstance().isDirectory()) {
            return RealmStationManager.getInstance().isFavourite(stationId);
        } else {
            return true;
        }
    }

}
