/*
 * Bundles the channels and streams that matched as two lists, which Jackson writes under
 * "channels" and "streams"; equality, hash and text form follow the two lists.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Channels and streams of a station that match a search.
 */
public class SearchResult implements Serializable {

    /**
     * Starts as an empty list, so a fresh result reads as no matches rather than null; the setter
     * stores the given list itself and accepts null.
     */
    private List<Channel> channels = new ArrayList<>();

    private List<Stream> streams = new ArrayList<>();

    @ApiModelProperty(value = "")
    @JsonProperty("channels")
    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("streams")
    public List<Stream> getStreams() {
        return streams;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SearchResult searchResult = (SearchResult) o;
        // List equality compares element by element in order, so the same channels in a different
        // order make two results unequal.
        return equals(this.channels, searchResult.channels) &&
                equals(this.streams, searchResult.streams);
    }

    @Override
    public int hashCode() {
        return Objects.hash(channels, streams);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class SearchResult {\n");
        // An empty list prints as []; when an element's text spans several lines, its later lines
        // are shifted 4 spaces.
        sb.append("    channels: ").append(toIndentedString(channels)).append("\n");
        sb.append("    streams: ").append(toIndentedString(streams)).append("\n");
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
        // Here both arguments are lists, so a null list equals only another null list, while two
        // empty lists are equal.
        return a == b || a != null && a.equals(b);
    }
}
