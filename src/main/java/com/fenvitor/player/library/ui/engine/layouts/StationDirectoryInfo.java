/*
 * Holds one row of the station directory, either a section title or a station with its display
 * data and its favourite and recent marks. StationDirectoryAdapter sorts station rows by the two
 * timestamps and uses isHeader() to choose between title and station layouts.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import com.fenvitor.playerlibrary.model.Station;

/**
 * Row of the station directory: a section title (built with the title, no station) or a station
 * with its favourite and recent marks (built with an empty title).
 */
public class StationDirectoryInfo {

    /**
     * Only set through the constructor. Station rows are built with an empty title and filled in
     * through the setters.
     */
    private final String header;
    private Station station;
    private String id;
    private String name;
    private String logo;
    private boolean favourite;
    private boolean recent;
    /**
     * Sort keys: recent rows are ordered by this value and favourite rows by favouriteTimestamp,
     * largest first.
     */
    private long recentTimestamp;
    private long favouriteTimestamp;

    public StationDirectoryInfo(String header) {
        this.header = header;
    }

    public boolean isHeader() {
        // Title rows are told apart by a missing station, not by the title text, so a station row
        // needs setStation or it is shown as a title.
        return station == null;
    }

    public String getHeader() {
        return header;
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    /**
     * Compared with the last station id to mark the current row, so station rows need a non-null
     * id.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isRecent() {
        return recent;
    }

    public void setRecent(boolean recent) {
        this.recent = recent;
    }

    public long getRecentTimestamp() {
        return recentTimestamp;
    }

    public void setRecentTimestamp(long recentTimestamp) {
        this.recentTimestamp = recentTimestamp;
    }

    public long getFavouriteTimestamp() {
        return favouriteTimestamp;
    }

    public void setFavouriteTimestamp(long favouriteTimestamp) {
        this.favouriteTimestamp = favouriteTimestamp;
    }
}
