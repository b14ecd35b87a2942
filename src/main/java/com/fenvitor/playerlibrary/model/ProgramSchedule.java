/*
 * Carries one schedule entry: show and episode titles, an image URL, start and end times, the ids
 * of a stream and a channel, and the Stream object itself. Jackson writes the stream as a nested
 * object and, because the field is a managed reference, sets the matching back reference inside
 * the Stream when reading. Equality, hash and text form cover all nine fields, including the
 * nested stream, so they depend on Stream's own equals, hashCode and toString.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * One entry of a station schedule table; the stream is the managed side of its pair.
 */
public class ProgramSchedule implements Serializable {

    private String showTitle = null;

    private String episodeTitle = null;

    private String episodeSubtitle = null;

    private String imageURL = null;

    /**
     * Date is mutable and the getter hands out this same instance, so a caller that changes it
     * also changes the schedule, including its equality and hash.
     */
    private Date startTime = null;

    private Date endTime = null;

    /**
     * The setters do not link this id to the stream field, so the two can differ.
     */
    private String streamId = null;

    private String channelId = null;

    /**
     * Jackson links this field to its back reference in Stream only through the shared name
     * "streamProgramSchedule".
     */
    @JsonManagedReference("streamProgramSchedule")
    private Stream stream = null;

    @ApiModelProperty(value = "")
    @JsonProperty("showTitle")
    public String getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("episodeTitle")
    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("episodeSubtitle")
    public String getEpisodeSubtitle() {
        return episodeSubtitle;
    }

    public void setEpisodeSubtitle(String episodeSubtitle) {
        this.episodeSubtitle = episodeSubtitle;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("imageURL")
    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("startTime")
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("endTime")
    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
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
    @JsonProperty("channelId")
    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("stream")
    public Stream getStream() {
        return stream;
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProgramSchedule programSchedule = (ProgramSchedule) o;
        // All nine fields must match; for example, two entries that differ only in endTime are
        // unequal even with the same showTitle and startTime.
        return equals(this.showTitle, programSchedule.showTitle) &&
                equals(this.episodeTitle, programSchedule.episodeTitle) &&
                equals(this.episodeSubtitle, programSchedule.episodeSubtitle) &&
                equals(this.imageURL, programSchedule.imageURL) &&
                equals(this.startTime, programSchedule.startTime) &&
                equals(this.endTime, programSchedule.endTime) &&
                equals(this.streamId, programSchedule.streamId) &&
                equals(this.channelId, programSchedule.channelId) &&
                equals(this.stream, programSchedule.stream);
    }

    @Override
    public int hashCode() {
        // Uses the same nine fields as equals, so equal entries get equal hashes; Objects.hash
        // accepts nulls, so a missing stream or title hashes without error.
        return Objects.hash(showTitle, episodeTitle, episodeSubtitle, imageURL, startTime, endTime, streamId, channelId, stream);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ProgramSchedule {\n");
        sb.append("    showTitle: ").append(toIndentedString(showTitle)).append("\n");
        sb.append("    episodeTitle: ").append(toIndentedString(episodeTitle)).append("\n");
        sb.append("    episodeSubtitle: ").append(toIndentedString(episodeSubtitle)).append("\n");
        sb.append("    imageURL: ").append(toIndentedString(imageURL)).append("\n");
        sb.append("    startTime: ").append(toIndentedString(startTime)).append("\n");
        sb.append("    endTime: ").append(toIndentedString(endTime)).append("\n");
        sb.append("    streamId: ").append(toIndentedString(streamId)).append("\n");
        sb.append("    channelId: ").append(toIndentedString(channelId)).append("\n");
        sb.append("    stream: ").append(toIndentedString(stream)).append("\n");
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
        // Two-argument calls to equals inside the instance equals resolve to this static overload:
        // equals(null, null) is true, equals(null, x) is false, and otherwise a.equals(b) decides.
        return a == b || a != null && a.equals(b);
    }
}
