/*
 * A serializable Jackson model for a station channel: descriptive text, an image, its streams, two
 * flags, a priority, a quality and a total stream count. Jackson maps each property by the name on
 * its getter and fills it through the setter. equals, hashCode and toString all walk the same ten
 * fields, so any new field must be added to all three to keep them consistent.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A channel (program) of a station with its streams; the streams list is the managed side,
 * so each stream gets its channel when read.
 */
public class Channel implements Serializable {

    private String id = null;

    private String name = null;

    private String description = null;

    private String image = null;

    /**
     * The name "streamChannel" must match the back reference on the stream side, or Jackson cannot
     * pair them. The list starts empty, so a new channel returns an empty list rather than null
     * unless null is set.
     */
    @JsonManagedReference("streamChannel")
    private List<Stream> streams = new ArrayList<>();

    /**
     * Defaults to false, so JSON without this property reads as false, not null. autoPlayNext
     * behaves the same way.
     */
    private Boolean premiumContent = false;

    private Integer priority = null;

    private String quality = null;

    private Integer streamCount = null;

    private Boolean autoPlayNext = false;

    @ApiModelProperty(value = "")
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("image")
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("streams")
    public List<Stream> getStreams() {
        // Returns the live list, not a copy. Changes made through it alter this channel, including
        // its equality and hash.
        return streams;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("premiumContent")
    public Boolean getPremiumContent() {
        return premiumContent;
    }

    public void setPremiumContent(Boolean premiumContent) {
        this.premiumContent = premiumContent;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("priority")
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("quality")
    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    /**
     * The total number of streams of the channel (for paging)
     **/
    @ApiModelProperty(value = "The total number of streams of the channel (for paging)")
    @JsonProperty("streamCount")
    public Integer getStreamCount() {
        // Can be larger than streams.size() when only one page is loaded. For example, 45 streams
        // at pageSize 20 take pages 0, 1 and 2, and the last holds 5.
        return streamCount;
    }

    public void setStreamCount(Integer streamCount) {
        this.streamCount = streamCount;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("autoPlayNext")
    public Boolean getAutoPlayNext() {
        return autoPlayNext;
    }

    public void setAutoPlayNext(Boolean autoPlayNext) {
        this.autoPlayNext = autoPlayNext;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Channel channel = (Channel) o;
        // Streams are compared with List.equals, which is order-sensitive and calls each element's
        // equals. The same streams in a different order make two channels unequal.
        return equals(this.id, channel.id) &&
                equals(this.name, channel.name) &&
                equals(this.description, channel.description) &&
                equals(this.image, channel.image) &&
                equals(this.streams, channel.streams) &&
                equals(this.premiumContent, channel.premiumContent) &&
                equals(this.priority, channel.priority) &&
                equals(this.quality, channel.quality) &&
                equals(this.streamCount, channel.streamCount) &&
                equals(this.autoPlayNext, channel.autoPlayNext);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields as equals, so equal channels hash alike. Since the stream
        // list is hashed element by element, a channel should not change while it is a key in a
        // hash-based collection.
        return Objects.hash(id, name, description, image, streams, premiumContent, priority, quality, streamCount, autoPlayNext);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Channel {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        sb.append("    image: ").append(toIndentedString(image)).append("\n");
        // The list prints through its own toString. Every newline inside it gets four extra
        // spaces, so nested stream blocks line up under this field.
        sb.append("    streams: ").append(toIndentedString(streams)).append("\n");
        sb.append("    premiumContent: ").append(toIndentedString(premiumContent)).append("\n");
        sb.append("    priority: ").append(toIndentedString(priority)).append("\n");
        sb.append("    quality: ").append(toIndentedString(quality)).append("\n");
        sb.append("    streamCount: ").append(toIndentedString(streamCount)).append("\n");
        sb.append("    autoPlayNext: ").append(toIndentedString(autoPlayNext)).append("\n");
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
        // Nested objects' lines are shifted right by four spaces; the first line stays where the
        // label puts it.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        // Both null gives true; a null left value with a non-null right gives false.
        return a == b || a != null && a.equals(b);
    }
}
