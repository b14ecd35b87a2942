/*
 * Wraps a PressTopic in a switch row titled with its name; the checked state comes from the active
 * argument, not from the topic's own flag, and getNotificationTopic returns the wrapped topic.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;

/**
 * Switch row of a press category's notification topic.
 */
public class PressSettingsItem extends SettingsItem {

    private final PressTopic pressTopic;

    public PressSettingsItem(PressTopic pressTopic, boolean active) {
        super(Type.SWITCH, pressTopic.getName());
        this.pressTopic = pressTopic;
        setChecked(active);
    }

    public PressTopic getNotificationTopic() {
        return pressTopic;
    }
}
