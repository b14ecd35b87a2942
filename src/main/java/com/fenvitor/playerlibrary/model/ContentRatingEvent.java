/*
 * Records a like or dislike together with the station id, stream id, timestamp and track metadata
 * text it applies to. ValueEnum holds the wire text. Jackson writes "like" or "dislike" through
 * the @JsonValue toString and turns the text back into a constant through the @JsonCreator
 * fromValue. The event itself is a mutable bean whose fields start null, with equality, hashing
 * and the debug text all built from the same five fields.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A like or dislike of what a stream plays.
 */
public class ContentRatingEvent implements Serializable {

    /**
     * Gets or Sets value
     */
    public enum ValueEnum {
        /**
         * The lower-case text is what JSON and toString carry, while name() still returns "LIKE".
         */
        LIKE("like"),

        DISLIKE("dislike");

        private String value;

        ValueEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            // String.valueOf would print "null" for a null value, but both constants pass a
            // non-null literal.
            return String.valueOf(value);
        }

        /**
         * Unknown or null text yields null rather than an exception; matching is exact.
         */
        @JsonCreator
        public static ValueEnum fromValue(String text) {
            for (ValueEnum b : ValueEnum.values()) {
                // Scans the constants in declaration order. "dislike" returns DISLIKE, but
                // "Dislike" or "DISLIKE" matches nothing because String.equals is case-sensitive.
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * If the JSON holds text that fromValue does not know, this stays null instead of failing the
     * read.
     */
    private ValueEnum value = null;

    private String stationId = null;

    private String streamId = null;

    private Date timestamp = null;

    /**
     * Kept as one opaque string; nothing here parses it.
     */
    private String trackMetadata = null;

    @ApiModelProperty(value = "")
    @JsonProperty("value")
    public ValueEnum getValue() {
        return value;
    }

    public void setValue(ValueEnum value) {
        this.value = value;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("stationId")
    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("streamId")
    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("timestamp")
    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("trackMetadata")
    public String getTrackMetadata() {
        return trackMetadata;
    }

    public void setTrackMetadata(String trackMetadata) {
        this.trackMetadata = trackMetadata;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // An exact class check means a subclass instance is never equal to a ContentRatingEvent.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ContentRatingEvent contentRatingEvent = (ContentRatingEvent) o;
        // Enum constants are singletons, so value compares by identity. The timestamp compares by
        // millisecond instant, and the strings compare case-sensitively.
        return equals(this.value, contentRatingEvent.value) &&
                equals(this.stationId, contentRatingEvent.stationId) &&
                equals(this.streamId, contentRatingEvent.streamId) &&
                equals(this.timestamp, contentRatingEvent.timestamp) &&
                equals(this.trackMetadata, contentRatingEvent.trackMetadata);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, in the same order, so equal events share a hash
        // code.
        return Objects.hash(value, stationId, streamId, timestamp, trackMetadata);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ContentRatingEvent {\n");
        // The enum prints through its overridden toString, so this line shows "value: like", not
        // "value: LIKE".
        sb.append("    value: ").append(toIndentedString(value)).append("\n");
        sb.append("    stationId: ").append(toIndentedString(stationId)).append("\n");
        sb.append("    streamId: ").append(toIndentedString(streamId)).append("\n");
        sb.append("    timestamp: ").append(toIndentedString(timestamp)).append("\n");
        sb.append("    trackMetadata: ").append(toIndentedString(trackMetadata)).append("\n");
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
        // Only the newlines inside the object's text are followed by four spaces. The first line
        // is already placed after the label.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        // Null-safe: two nulls are equal, and a single null is equal to nothing.
        return a == b || a != null && a.equals(b);
    }
}
