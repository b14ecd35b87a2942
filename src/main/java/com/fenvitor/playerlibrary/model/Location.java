package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * Location targeting of an AdConfig. Nothing reads the coordinates yet, but without a
 * property Jackson cannot write the model.
 */
public class Location implements Serializable {

    /**
     * Boxed so that an absent coordinate stays null rather than reading as 0.0, which is a real
     * position.
     */
    private Double latitude = null;

    private Double longitude = null;

    /**
     * Jackson does not write this field. On read, it fills it from the forward reference named
     * "locationAdConfig" in AdConfig, so the names must match.
     */
    @JsonBackReference("locationAdConfig")
    private AdConfig locationAdConfig;

    @ApiModelProperty(value = "")
    @JsonProperty("latitude")
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("longitude")
    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public AdConfig getLocationAdConfig() {
        return locationAdConfig;
    }

    public void setLocationAdConfig(AdConfig locationAdConfig) {
        this.locationAdConfig = locationAdConfig;
    }

    /**
     * The back link (locationAdConfig) is left out of equals, hashCode and toString,
     * so they do not loop through the parent.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Location location = (Location) o;
        // Double.equals compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ.
        return equals(this.latitude, location.latitude) &&
                equals(this.longitude, location.longitude);
    }

    @Override
    public int hashCode() {
        // Hashes the same boxed values equals compares, so 0.0 and -0.0 also hash apart.
        return Objects.hash(latitude, longitude);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Location {\n");
        sb.append("    latitude: ").append(toIndentedString(latitude)).append("\n");
        sb.append("    longitude: ").append(toIndentedString(longitude)).append("\n");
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
        // Two nulls count as equal, and null against a value does not. The two-argument calls
        // above bind here, not to the instance equals.
        return a == b || a != null && a.equals(b);
    }
}
