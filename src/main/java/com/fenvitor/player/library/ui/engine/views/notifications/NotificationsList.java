/*
 * Shows a station's notifications in a swipe-to-dismiss list, narrowed to one topic when a topic
 * parameter is set. generateView builds the RecyclerView and its adapter, then wires swipe
 * dismissal and row taps. It also subscribes to the station's notifications through
 * NotificationManager, and each emission is filtered by the topic field and handed to the adapter.
 * A row tap can open a nested topic list, mark the notification read, and then play a stream or
 * open a URL taken from the message. clean ends the subscription that generateView starts.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.notifications.Notification;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.topics.TopicsUtil;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.ui.utils.DividerItemDecoration;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Stream;
import com.hudomju.swipe.OnItemClickListener;
import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.SwipeableItemClickListener;
import com.hudomju.swipe.adapter.RecyclerViewAdapter;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class NotificationsList extends UIComponent {

    /**
     * Parameter key for the topic filter; the private createUIObject writes it and the constructor
     * reads it back.
     */
    private static final String PARAM_TOPIC = "topic";

    public final static String TYPENAME = "notifications_list";

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    private RecyclerView recyclerView;
    private Subscription subscription;
    private NotificationsListAdapter adapter;
    /**
     * Null means unfiltered: every station notification is listed and getTitle uses the generic
     * notifications string.
     */
    private String topic;
    public NotificationsList(AppCompatActivity activity, UIComponent parent, FragmentManager supportFragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, supportFragmentManager, params, privateParams);

        // Read once at construction, so the filter stays fixed for the life of this component.
        topic = getUIAttributeStringValue(PARAM_TOPIC);

    }

    @Override
    protected View generateView() {
        View v = getLayoutInflater().inflate(R.layout.an_notifications_list, null);


        recyclerView = v.findViewById(R.id.list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.an_notifications_list_divider));

        // The third argument tells the adapter whether this list is unfiltered, that is, whether
        // topic is null.
        adapter = new NotificationsListAdapter(getLayoutInflater(), getStation(), topic == null);
        recyclerView.setAdapter(adapter);


        final SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener = new SwipeToDismissTouchListener<>(
                new RecyclerViewAdapter(recyclerView),
                new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                    @Override
                    public boolean canDismiss(int position) {
                        // Every row may be swiped away, with no exceptions by position or type.
                        return true;
                    }

                    @Override
                    public void onDismiss(RecyclerViewAdapter view, int position) {
                        // Removal is requested from NotificationManager using the adapter's item
                        // id for the swiped position; the adapter itself is not changed here.
                        NotificationManager.getInstance().removeNotification(adapter.getItemId(position));
                    }

                    @Override
                    public void onPendingDismiss(RecyclerViewAdapter recyclerView, int position) {
                    }
                });


        // A swiped row stays pending for 3 * 1000 ms, three seconds, before the dismissal is
        // carried out, which leaves time for the undo button below.
        touchListener.setDismissDelay(3 * 1000);
        recyclerView.setOnTouchListener(touchListener);
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) touchListener.makeScrollListener());
        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(getContext(),
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Log.d(TAG, "onItemClick");
                        // The delete and undo buttons inside a pending row either commit the
                        // dismissal at once or cancel it.
                        if (view.getId() == R.id.delete) {
                            Log.d(TAG, "delete");
                            touchListener.processPendingDismisses();
                        } else if (view.getId() == R.id.undo) {
                            Log.d(TAG, "undo");
                            touchListener.undoPendingDismiss();
                        } else {
                            // A row whose view carries a tag holds a topic id; tapping it opens a
                            // new NotificationsList filtered to that topic, and the code below
                            // still runs for the same row.
                            if (view.getTag() != null) {
                                String topic = view.getTag().toString();
                                openView(NotificationsList.createUIObject(NotificationsList.this, topic));
                            }

                            Notification no = adapter.getItem(position);
                            if (!no.isRead()){
                                Log.d(TAG, "mark as read");
                                NotificationManager.getInstance().markNotificationAsRead(no.getId());
                            }


                            // Only notifications with a message act further: resource type
                            // "stream" plays the channel stream found by resource id, if one
                            // exists; any other type opens in a WebView the URL that StringUtil
                            // extracts from the message, when there is one.
                            if (no.getMessage() != null) {
                                if ("stream".equals(no.getResourceType())) {
                                    Stream s = ChannelsManager.getInstance().getStream(no.getResourceId());
                                    if (s != null) {
                                        PlayerManager.getInstance().play(s);
                                    }
                                } else {
                                    String url = StringUtil.getUrl(no.getMessage());
                                    if (url != null) {
                                        Log.d(TAG, "open url " + url);
                                        openView(WebView.createUIObject(NotificationsList.this, url));
                                    }
                                }
                            }

                        }
                    }
                }));

         // Kept in a field so clean can unsubscribe; the callback runs for the first result and
         // again on each later change.
         subscription = NotificationManager.getInstance().subscribeToStationNotifications(getStationId(), new Action1<RealmResults<Notification>>() {
            @Override
            public void call(RealmResults<Notification> notifications) {
                Log.d(TAG, "got " + notifications.size()
                        + " notifications");

                List<Notification> filteredNotfications = new ArrayList<>();

                // With a topic set, only notifications whose topic id list contains it are kept.
                // For example, topic "sport" keeps a notification tagged ["sport","news"], and
                // drops one tagged ["news"] or one with a null list.
                if (topic != null) {

                    for (Notification n : notifications) {
                        if (n.getTopicIds() != null) {
                            if (n.getTopicIds().contains(topic)) {
                                filteredNotfications.add(n);
                            }
                        }
                    }
                } else {
                    // The results are copied into a plain list, so the adapter receives the same
                    // type in both branches.
                    filteredNotfications.addAll(notifications);
                }
                adapter.setNotifications(filteredNotfications);

            }
        });



        // Both calls run each time the view is generated, so opening the list counts as a screen
        // view and marks the station's notifications as seen.
        AnalyticsManager.getInstance().trackScreenView(StationManager.getInstance().getStation(getStationId()), AnalyticsManager.ScreenName.notifications_list);
        NotificationManager.getInstance().markStationNotificationsAsSeen(getStationId());

        return v;
    }


    /**
     * Private overload used by row taps to open a list filtered to the tapped topic.
     */
    private static UIObject createUIObject(UIComponent parent, String topic) {
        UIObject o = new UIObject(NotificationsList.TYPENAME, parent);
        o.getParams().addAttribute(new UIAttribute(PARAM_TOPIC, topic));
        return o;
    }

    /**
     * The empty argument is not read; the result carries no topic, so the list it opens is
     * unfiltered.
     */
    public static UIObject createUIObject(UIComponent parent, boolean empty) {
        UIObject o = new UIObject(NotificationsList.TYPENAME, parent);

        return o;
    }

    public String getTitle() {


        if (topic == null) {
            return StringsManager.getInstance().getString(R.string.an_notifications);
        } else {
            // A filtered list is titled with the name of the topic, looked up among the station's
            // notification topics.
            return TopicsUtil.getNotificationTopic(getStation(),topic).getName();
        }
    }





    @Override
    public View getActionView(int iconColor) {
        // Action view with a settings icon tinted to iconColor; tapping it opens
        // NotificationsSettingsView for this station.
        View v = getLayoutInflater().inflate(R.layout.an_notifications_list_action, null);
        ImageView imageView = v.findViewById(R.id.settings);
        imageView.setColorFilter(iconColor);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openView( NotificationsSettingsView.createUIObject(NotificationsList.this, getStationId()));
            }
        });
        return v;
    }

    /**
     * Cancels the notifications subscription.
     */
    public void clean() {

        super.clean();

        // The null check plus reset keep repeated clean calls harmless.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

    }

}
