/*
 * A Realm-persisted record of one notification for a station, with soft-delete, read and seen
 * flags. Topic ids are stored as one comma-separated string, `topicIds`, alongside an in-memory
 * list, `topics`, that is not saved. `setTopics` fills both from a raw string. `getTopics` builds
 * the list from the string the first time it is asked.
 */
package com.fenvitor.player.library.managers.notifications;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Notification extends RealmObject {

    /**
     * Primary key. `NotificationManager` looks records up by this id when marking them read or
     * deleted.
     */
    @PrimaryKey
    private long id;

    private String stationId;

    private String message;

    private Date date;

    private String topicIds;

    private boolean seen;

    private String resourceId;

    private String resourceType;

    private String uId;


    /**
     * Set by `markNotificationAsRead`. It is distinct from `seen`, which is set for every
     * notification of a station at once.
     */
    private boolean read;
    /**
     * Soft-delete flag. Station queries filter on `deleted == false`, so a removed record stays
     * stored but drops out of the results.
     */
    private boolean deleted;

    // parsed form of topicIds, not persisted
    @Ignore
    private List<String> topics;

    /**
     * New records start neither seen nor deleted. Leaving `topics` null lets `getTopics` build it
     * lazily.
     */
    public Notification() {
        deleted = false;
        seen = false;
        topics = null;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getTopicIds() {
        return topicIds;
    }

    public void setTopicIds(String topicIds) {
        this.topicIds = topicIds;
    }

    /**
     * The list is built once, then reused. A later `setTopicIds` call does not rebuild it, whereas
     * `setTopics` updates both fields together. A null or empty `topicIds` gives an empty list.
     */
    public List<String> getTopics() {
        if (topics == null) {
            topics = new ArrayList<>();
            if (topicIds != null && topicIds.length() > 0) {
                for (String id : topicIds.split(",")) {
                    topics.add(id);
                }
            }
        }
        return topics;
    }

    @Override
    public String toString() {
        // Produces text such as "42-st1-hello", which is used in log lines.
        return getId() + "-" + getStationId() + "-" + getMessage();
    }

    /**
     * Accepts a JSON-like array string. For example, ["a","b"] becomes `topicIds` "a,b" and
     * `topics` [a, b]. Null or empty input clears the string to null and sets an empty list.
     */
    public void setTopics(String ids) {
        if (ids != null && ids.length() > 0) {
            ids = ids.replaceAll("\\[", "");
            ids = ids.replaceAll("\\]", "");
            ids = ids.replaceAll("\"", "");
            // Reuses the existing list when there is one, so earlier ids are cleared rather than
            // appended to.
            if (topics == null) {
                topics = new ArrayList<>();
            } else {
                topics.clear();
            }
            topicIds = ids;
            for (String id : ids.split(",")) {
                topics.add(id);
            }
        } else {
            topics = new ArrayList<>();
            topicIds = null;
        }
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }
}
