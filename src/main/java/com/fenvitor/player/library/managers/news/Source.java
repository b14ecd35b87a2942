package com.fenvitor.player.library.managers.news;

import java.io.Serializable;
import java.util.Objects;

/**
 * A news source of a station: its network type and its id there (page name, screen name or feed
 * URL). A source with only a station id stands for "every source of that station".
 */
public class Source implements Serializable {

    public enum SourceType {
        FACEBOOK, TWITTER, RSS;

        /**
         * The type named by value, ignoring case, or null for an unknown or null name.
         */
        public static SourceType getValue(String value) {
            // A null value matches no type, since equalsIgnoreCase(null) is false.
            for (SourceType type : values()) {
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    private String id;
    private SourceType type;
    private String stationId;
    private String category;

    public Source() {
    }

    /**
     * Station-only source: id and type stay null.
     */
    public Source(String stationId) {
        this.stationId = stationId;
    }

    public Source(String type, String value, String category) {
        // An unknown type name leaves type null.
        this.type = SourceType.getValue(type);
        this.id = value;
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SourceType getType() {
        return type;
    }

    public void setType(SourceType type) {
        this.type = type;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Source)) return false;
        Source source = (Source) o;
        // Category is not compared, so sources that differ only by category are equal.
        return Objects.equals(id, source.id) && type == source.type && Objects.equals(stationId, source.stationId);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, as hash maps and sets need.
        return Objects.hash(id, type, stationId);
    }

    @Override
    public String toString() {
        return "Source{type=" + type + ", id=" + id + ", stationId=" + stationId + "}";
    }
}
