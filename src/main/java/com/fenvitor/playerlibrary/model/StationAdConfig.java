/*
 * Holds one station's advertising setup as five containers that Jackson reads and writes under the
 * names in the @JsonProperty annotations on the getters. Each container starts empty rather than
 * null, so a new object reads as having no ads without null checks, but any setter may put null
 * back. equals and hashCode cover the same five fields, so configs that compare equal also hash
 * alike, and toString nests each container's own text under its label.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The ads of a station: station wide, per view id, per channel id and per stream id. The
 * station and view ads are the managed side of the AdvertisingConfig back link (Jackson only
 * handles one container level, so the per-channel and per-stream lists get no back link).
 */
public class StationAdConfig implements Serializable {

    /**
     * Shares its reference name with viewAds, so the AdvertisingConfig entries in both containers
     * point back to this object through one link.
     */
    @JsonManagedReference("advertisingConfigStationAdConfig")
    private List<AdvertisingConfig> stationAds = new ArrayList<>();

    /**
     * Maps a view id to exactly one config; putting a second config under the same id replaces the
     * first.
     */
    @JsonManagedReference("advertisingConfigStationAdConfig")
    private Map<String, AdvertisingConfig> viewAds = new HashMap<>();

    /**
     * Keyed by channel id, with a list as each value so one channel can carry several ads in
     * order.
     */
    private Map<String, List<AdvertisingConfig>> channelAds = new HashMap<>();

    private Map<String, List<AdvertisingConfig>> streamAds = new HashMap<>();

    /**
     * Values are typed Object, so nothing here checks that each one is a list of strings; equals
     * and hashCode compare whatever the values hold.
     */
    private Map<String, Object> dfpKeyTags = new HashMap<>();

    @ApiModelProperty(value = "")
    @JsonProperty("stationAds")
    public List<AdvertisingConfig> getStationAds() {
        return stationAds;
    }

    public void setStationAds(List<AdvertisingConfig> stationAds) {
        this.stationAds = stationAds;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("viewAds")
    public Map<String, AdvertisingConfig> getViewAds() {
        return viewAds;
    }

    public void setViewAds(Map<String, AdvertisingConfig> viewAds) {
        this.viewAds = viewAds;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("channelAds")
    public Map<String, List<AdvertisingConfig>> getChannelAds() {
        return channelAds;
    }

    public void setChannelAds(Map<String, List<AdvertisingConfig>> channelAds) {
        this.channelAds = channelAds;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("streamAds")
    public Map<String, List<AdvertisingConfig>> getStreamAds() {
        return streamAds;
    }

    public void setStreamAds(Map<String, List<AdvertisingConfig>> streamAds) {
        this.streamAds = streamAds;
    }

    /**
     * DFP custom targeting: each value is a list of strings
     **/
    @ApiModelProperty(value = "DFP custom targeting: each value is a list of strings")
    @JsonProperty("dfpKeyTags")
    public Map<String, Object> getDfpKeyTags() {
        return dfpKeyTags;
    }

    public void setDfpKeyTags(Map<String, Object> dfpKeyTags) {
        this.dfpKeyTags = dfpKeyTags;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StationAdConfig stationAdConfig = (StationAdConfig) o;
        // Compares field by field through the static null-safe helper, so two configs whose
        // viewAds are both null count as equal, while null against an empty map does not.
        return equals(this.stationAds, stationAdConfig.stationAds) &&
                equals(this.viewAds, stationAdConfig.viewAds) &&
                equals(this.channelAds, stationAdConfig.channelAds) &&
                equals(this.streamAds, stationAdConfig.streamAds) &&
                equals(this.dfpKeyTags, stationAdConfig.dfpKeyTags);
    }

    @Override
    public int hashCode() {
        // Objects.hash counts a null field as 0, which keeps the hash in step with equals treating
        // two nulls as equal.
        return Objects.hash(stationAds, viewAds, channelAds, streamAds, dfpKeyTags);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class StationAdConfig {\n");
        sb.append("    stationAds: ").append(toIndentedString(stationAds)).append("\n");
        sb.append("    viewAds: ").append(toIndentedString(viewAds)).append("\n");
        sb.append("    channelAds: ").append(toIndentedString(channelAds)).append("\n");
        sb.append("    streamAds: ").append(toIndentedString(streamAds)).append("\n");
        sb.append("    dfpKeyTags: ").append(toIndentedString(dfpKeyTags)).append("\n");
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
        // Example: the text "x\ny" becomes "x\n    y", so nested output lines up under the field
        // label.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        // Example: (null, null) gives true through the identity test, (null, x) gives false, and
        // (x, y) defers to x.equals(y).
        return a == b || a != null && a.equals(b);
    }
}
