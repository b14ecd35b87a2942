package com.fenvitor.player.library.managers.topics;

import com.fenvitor.playerlibrary.model.NotificationTopic;
import com.fenvitor.playerlibrary.model.Station;

/**
 * Lookups over the notification topics a station offers.
 */
public class TopicsUtil {

    private TopicsUtil() {
    }

    /**
     * The station's notification topic with the given id, or null when the station has none.
     */
    public static NotificationTopic getNotificationTopic(Station station, String topicId) {
        if (station != null && station.getNotificationTopics() != null) {
            for (NotificationTopic topic : station.getNotificationTopics()) {
                // Topics without an id are skipped. A null topicId matches nothing, since
                // String.equals(null) is false.
                if (topic.getId() != null && topic.getId().equals(topicId)) {
                    return topic;
                }
            }
        }
        return null;
    }
}
