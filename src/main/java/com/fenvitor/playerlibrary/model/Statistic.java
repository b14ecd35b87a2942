/*
 * Bundles a send time with a list of events into one batch that Jackson reads and writes under the
 * names "timestamp" and "events". The event list starts empty and the timestamp starts null, so a
 * new batch has no time until setTimestamp is called.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * A batch of statistic events sent to the backend.
 */
public class Statistic implements Serializable {

    private Date timestamp = null;

    /**
     * Starts as an empty list; setEvents may replace it with null, which equals and toString both
     * tolerate.
     */
    private List<Event> events = new ArrayList<>();

    @ApiModelProperty(value = "")
    @JsonProperty("timestamp")
    public Date getTimestamp() {
        // Returns the stored Date itself, so changing it afterwards also changes this batch and
        // its hash.
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("events")
    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Statistic statistic = (Statistic) o;
        // Two batches are equal only if both timestamps and both event lists match, with the lists
        // compared element by element in order.
        return equals(this.timestamp, statistic.timestamp) &&
                equals(this.events, statistic.events);
    }

    @Override
    public int hashCode() {
        return Objects.hash(timestamp, events);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Statistic {\n");
        sb.append("    timestamp: ").append(toIndentedString(timestamp)).append("\n");
        sb.append("    events: ").append(toIndentedString(events)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        return a == b || a != null && a.equals(b);
    }
}
