/*
 * Wraps a NotificationTopic in a switch-type settings row labelled with the topic's name, and
 * keeps the topic so callers can read it back through getNotificationTopic.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;
import com.fenvitor.playerlibrary.model.NotificationTopic;

/**
 * Switch row of one of a station's notification topics.
 */
public class TopicsSettingsItem extends SettingsItem {

    private final NotificationTopic notificationTopic;

    public TopicsSettingsItem(NotificationTopic notificationTopic, boolean enabled) {
        super(Type.SWITCH, notificationTopic.getName());
        this.notificationTopic = notificationTopic;
        // The starting switch state comes from the caller, not from the topic itself.
        setChecked(enabled);
    }

    public NotificationTopic getNotificationTopic() {
        return notificationTopic;
    }
}
