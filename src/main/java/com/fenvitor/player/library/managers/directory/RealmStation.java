/*
 * Realm-persisted record of a station's user state, keyed by a station id string, holding
 * favourite and recent flags, each paired with a long timestamp.
 */
package com.fenvitor.player.library.managers.directory;

import io.realm.RealmObject;

public class RealmStation extends RealmObject {

    private String stationId;
    private boolean isFavourite;
    private boolean isRecent;
    /**
     * The timestamps are stored apart from the flags, and each setter changes only its own field,
     * so clearing a flag does not reset its timestamp.
     */
    private long markedAsFavouriteTimestamp;
    private long markedAsRecentTimestamp;

    /**
     * Realm needs a public no-argument constructor; it leaves the id null, both flags false and
     * both timestamps zero.
     */
    public RealmStation() {

    }

    public RealmStation(String stationId) {
        this.stationId = stationId;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public boolean isRecent() {
        return isRecent;
    }

    public void setRecent(boolean recent) {
        isRecent = recent;
    }

    public long getMarkedAsFavouriteTimestamp() {
        return markedAsFavouriteTimestamp;
    }

    public void setMarkedAsFavouriteTimestamp(long markedAsFavouriteTimestamp) {
        this.markedAsFavouriteTimestamp = markedAsFavouriteTimestamp;
    }

    public long getMarkedAsRecentTimestamp() {
        return markedAsRecentTimestamp;
    }

    public void setMarkedAsRecentTimestamp(long markedAsRecentTimestamp) {
        this.markedAsRecentTimestamp = markedAsRecentTimestamp;
    }
}
