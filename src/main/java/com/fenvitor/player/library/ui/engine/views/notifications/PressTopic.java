package com.fenvitor.player.library.ui.engine.views.notifications;

/**
 * A press (news) category that has a notification topic, and whether the user is subscribed to it.
 */
public class PressTopic {

    private String name;
    private String topicId;
    /**
     * A plain mutable holder. active is false until set.
     */
    private boolean active;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
