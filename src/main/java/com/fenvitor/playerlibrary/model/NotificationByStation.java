/*
 * Records, for one station id, whether push notifications are switched on, as a JSON-mapped pair.
 * Both fields are compared, hashed and printed together, so the same station with a different
 * setting is a different value.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * Whether push notifications of a station are on.
 */
public class NotificationByStation implements Serializable {

    private String stationId = null;

    /**
     * A boxed Boolean with three states: true, false, and null when the JSON omitted it or nothing
     * set it; unboxing a null here into a boolean throws NullPointerException.
     */
    private Boolean enabled = null;

    @ApiModelProperty(value = "")
    @JsonProperty("stationId")
    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("enabled")
    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NotificationByStation notificationByStation = (NotificationByStation) o;
        // Boolean.equals compares values, so true matches true, while a null enabled matches only
        // another null, never false.
        return equals(this.stationId, notificationByStation.stationId) &&
                equals(this.enabled, notificationByStation.enabled);
    }

    @Override
    public int hashCode() {
        // Boolean.TRUE hashes to 1231 and Boolean.FALSE to 1237, so the on and off settings of one
        // station hash differently.
        return Objects.hash(stationId, enabled);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class NotificationByStation {\n");
        sb.append("    stationId: ").append(toIndentedString(stationId)).append("\n");
        sb.append("    enabled: ").append(toIndentedString(enabled)).append("\n");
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
