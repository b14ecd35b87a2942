/*
 * Describes one playable item: its id, text, artwork, urls, media type, flags, timing and ordering
 * values, plus back links to the channel and the program schedule that hold it. Jackson maps each
 * data field by the name on its getter, while the two back links carry @JsonBackReference and are
 * set from the parent side instead of being read from JSON. The nested TypeEnum turns the "type"
 * text into a constant on read and back into the same text on write. equals, hashCode and toString
 * all walk the same fifteen data fields in the same order.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A playable entry of a channel: live stream, podcast, video or call. The channel and the
 * program schedule are back links filled by Jackson from the owning object (or set by the
 * app), so they are never written out. Gson reads and writes it too, so the enum constants
 * carry their wire values for Gson as well.
 */
public class Stream implements Serializable {

    /**
     * The media type; its text is also the MIME subtype.
     */
    public enum TypeEnum {
        /**
         * Jackson uses toString and fromValue below instead of this annotation, so the annotation
         * text and the constructor text must stay identical, or the two libraries would write
         * different values.
         */
        @SerializedName("aac")
        AAC("aac"),

        @SerializedName("mp3")
        MP3("mp3"),

        @SerializedName("opus")
        OPUS("opus"),

        @SerializedName("vorbis")
        VORBIS("vorbis"),

        @SerializedName("mp4")
        MP4("mp4"),

        @SerializedName("mpg")
        MPG("mpg"),

        @SerializedName("youtube")
        YOUTUBE("youtube"),

        @SerializedName("dailymotion")
        DAILYMOTION("dailymotion"),

        @SerializedName("ctl")
        CTL("ctl"),

        @SerializedName("html")
        HTML("html");

        /**
         * The text Jackson both writes and matches when reading; the constant's Java name plays no
         * part in that.
         */
        private String value;

        TypeEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            // Returns "mp3" for MP3, the same text fromValue matches, so writing and then reading
            // gives back the same constant.
            return String.valueOf(value);
        }

        /**
         * Unknown or null text yields null rather than an exception; matching is exact.
         */
        @JsonCreator
        public static TypeEnum fromValue(String text) {
            // Example: "mp3" stops the loop at MP3, while "MP3" or " mp3" runs through all ten
            // constants and ends in null.
            for (TypeEnum b : TypeEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    private String id = null;

    private String name = null;

    private String description = null;

    private String image = null;

    private String url = null;

    private String urlAdFull = null;

    /**
     * Stays null when the JSON has no type or a value outside the enum, so callers must handle a
     * null type.
     */
    private TypeEnum type = null;

    /**
     * live, needsAuth and isSeekable start false while showArtWork starts null, so only
     * showArtWork can mean "not set" on a new object, though an explicit null from JSON or a
     * setter can make any of them null.
     */
    private Boolean live = false;

    /**
     * Boxed, so null means no value was given, which differs from a duration of 0.
     */
    private Long duration = null;

    private Date creationTime = null;

    private Boolean needsAuth = false;

    private Boolean isSeekable = false;

    private Boolean showArtWork = null;

    private Integer priority = null;

    private Long size = null;

    /**
     * The name "streamChannel" must equal the one on the managed side or Jackson cannot pair the
     * two; a Stream read on its own keeps this null until setChannel is called.
     */
    @JsonBackReference("streamChannel")
    private Channel channel;

    /**
     * Same pairing rule under "streamProgramSchedule"; a stream can carry both links at once, and
     * each is set independently.
     */
    @JsonBackReference("streamProgramSchedule")
    private ProgramSchedule streamProgramSchedule;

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
    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The url to play when the user chose to listen with ads
     **/
    @ApiModelProperty(value = "The url to play when the user chose to listen with ads")
    @JsonProperty("urlAdFull")
    public String getUrlAdFull() {
        return urlAdFull;
    }

    public void setUrlAdFull(String urlAdFull) {
        this.urlAdFull = urlAdFull;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("type")
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("live")
    public Boolean getLive() {
        return live;
    }

    public void setLive(Boolean live) {
        this.live = live;
    }

    /**
     * Duration in seconds
     **/
    @ApiModelProperty(value = "Duration in seconds")
    @JsonProperty("duration")
    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("creationTime")
    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    /**
     * If true a stream token is requested before playing
     **/
    @ApiModelProperty(value = "If true a stream token is requested before playing")
    @JsonProperty("needsAuth")
    public Boolean getNeedsAuth() {
        // Returns the boxed value, so a caller writing if (getNeedsAuth()) gets a
        // NullPointerException once the field has been set to null.
        return needsAuth;
    }

    public void setNeedsAuth(Boolean needsAuth) {
        this.needsAuth = needsAuth;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("isSeekable")
    public Boolean getIsSeekable() {
        return isSeekable;
    }

    public void setIsSeekable(Boolean isSeekable) {
        this.isSeekable = isSeekable;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("showArtWork")
    public Boolean getShowArtWork() {
        return showArtWork;
    }

    public void setShowArtWork(Boolean showArtWork) {
        this.showArtWork = showArtWork;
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
    @JsonProperty("size")
    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        // Only assigns the link; it does not add this stream to anything the channel holds, so the
        // caller keeps the two sides in step.
        this.channel = channel;
    }

    public ProgramSchedule getStreamProgramSchedule() {
        return streamProgramSchedule;
    }

    public void setStreamProgramSchedule(ProgramSchedule streamProgramSchedule) {
        this.streamProgramSchedule = streamProgramSchedule;
    }

    /**
     * The back links (channel, streamProgramSchedule) are left out of equals, hashCode and toString,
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
        Stream stream = (Stream) o;
        // Each pair goes through the static helper, so null against null matches; evaluation stops
        // at the first differing field, in the order listed.
        return equals(this.id, stream.id) &&
                equals(this.name, stream.name) &&
                equals(this.description, stream.description) &&
                equals(this.image, stream.image) &&
                equals(this.url, stream.url) &&
                equals(this.urlAdFull, stream.urlAdFull) &&
                equals(this.type, stream.type) &&
                equals(this.live, stream.live) &&
                equals(this.duration, stream.duration) &&
                equals(this.creationTime, stream.creationTime) &&
                equals(this.needsAuth, stream.needsAuth) &&
                equals(this.isSeekable, stream.isSeekable) &&
                equals(this.showArtWork, stream.showArtWork) &&
                equals(this.priority, stream.priority) &&
                equals(this.size, stream.size);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal streams hash alike.
        return Objects.hash(id, name, description, image, url, urlAdFull, type, live, duration, creationTime, needsAuth, isSeekable, showArtWork, priority, size);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Stream {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        sb.append("    image: ").append(toIndentedString(image)).append("\n");
        sb.append("    url: ").append(toIndentedString(url)).append("\n");
        sb.append("    urlAdFull: ").append(toIndentedString(urlAdFull)).append("\n");
        // The enum prints through its toString, so this shows the wire text such as "mp3", not the
        // constant name MP3.
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    live: ").append(toIndentedString(live)).append("\n");
        sb.append("    duration: ").append(toIndentedString(duration)).append("\n");
        sb.append("    creationTime: ").append(toIndentedString(creationTime)).append("\n");
        sb.append("    needsAuth: ").append(toIndentedString(needsAuth)).append("\n");
        sb.append("    isSeekable: ").append(toIndentedString(isSeekable)).append("\n");
        sb.append("    showArtWork: ").append(toIndentedString(showArtWork)).append("\n");
        sb.append("    priority: ").append(toIndentedString(priority)).append("\n");
        sb.append("    size: ").append(toIndentedString(size)).append("\n");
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
        // Static and taking two arguments, so it overloads rather than overrides equals(Object);
        // an unqualified equals(a, b) inside this class picks it by its arity.
        return a == b || a != null && a.equals(b);
    }
}
