/*
 * The owner hands a list to setNotifications, which redraws every row; onBindViewHolder then gives
 * each holder its notification through bind. The inflater, station and topic-link flag are fixed
 * at construction and shared by all holders. Item ids are the notification ids, with stable ids
 * turned on.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.notifications.Notification;
import com.fenvitor.player.library.managers.topics.TopicsUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.NotificationTopic;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the notifications list: message, time and, in the unfiltered list, one link per topic
 * of the notification (tagged with the topic id). Each row also holds the swipe-to-dismiss undo
 * bar with the delete and undo buttons. Unread messages are shown in bold.
 */
public class NotificationsListAdapter extends RecyclerView.Adapter<NotificationsListAdapter.ViewHolder> {

    private final LayoutInflater layoutInflater;
    private final Station station;
    private final boolean showTopicLinks;
    /**
     * Starts empty so counts work before the first setNotifications; the given list is then used
     * as is.
     */
    private List<Notification> notifications = new ArrayList<>();

    public NotificationsListAdapter(LayoutInflater layoutInflater, Station station, boolean showTopicLinks) {
        this.layoutInflater = layoutInflater;
        this.station = station;
        this.showTopicLinks = showTopicLinks;
        // Stable ids require getItemId to return a distinct, unchanging id for each notification.
        setHasStableIds(true);
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
        // There is no diffing, so every row is rebound.
        notifyDataSetChanged();
    }

    public Notification getItem(int position) {
        return notifications.get(position);
    }

    /**
     * The notification id, which the list uses to remove a dismissed notification.
     */
    @Override
    public long getItemId(int position) {
        return notifications.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.an_notifications_list_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(notifications.get(position));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView message;
        private final TextView date;
        private final LinearLayout topics;

        ViewHolder(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.message);
            date = itemView.findViewById(R.id.date);
            topics = itemView.findViewById(R.id.topics);
        }

        void bind(Notification notification) {
            message.setText(notification.getMessage());
            // A null family keeps the default typeface and only switches between normal and bold.
            message.setTypeface(null, notification.isRead() ? Typeface.NORMAL : Typeface.BOLD);
            date.setText(notification.getDate() != null ? DateUtil.getTimeAgo(notification.getDate()) : null);

            // Holders are recycled, so links of the previously bound notification are removed
            // before new ones are added.
            topics.removeAllViews();
            if (showTopicLinks && notification.getTopics() != null) {
                for (String topicId : notification.getTopics()) {
                    // Topic ids the station does not resolve are skipped; with topics ["a", "b"]
                    // and only "a" known, the row gets one link.
                    NotificationTopic topic = TopicsUtil.getNotificationTopic(station, topicId);
                    if (topic == null) {
                        continue;
                    }
                    TextView link = (TextView) layoutInflater.inflate(R.layout.an_notifications_topic_link, topics, false);
                    // The link shows the topic name prefixed with a hash, while the tag keeps the
                    // raw id.
                    link.setText("#" + topic.getName());
                    link.setTag(topicId);
                    topics.addView(link);
                }
            }
            // Hidden whenever no link was added, which covers the filtered list, missing topics
            // and unknown ids alike.
            topics.setVisibility(topics.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
