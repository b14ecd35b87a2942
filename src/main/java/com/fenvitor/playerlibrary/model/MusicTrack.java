/*
 * Holds one track's metadata: id, name, artist, album, image, description, tags, duration and an
 * optional nested YoutubeVideo. Jackson maps each field through the @JsonProperty getter and the
 * matching setter. equals, hashCode and toString all cover the same nine fields, including the tag
 * list and the nested video, so two tracks are equal only when every one of those fields matches.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A music track played on a stream.
 */
public class MusicTrack implements Serializable {

    private String id = null;

    private String name = null;

    private String artist = null;

    private String album = null;

    private String image = null;

    private String description = null;

    /**
     * Starts as an empty list, so a new track's getTags is non-null, but setTags can still store
     * null. The list is stored and returned by reference, so a caller that changes it changes this
     * track.
     */
    private List<String> tags = new ArrayList<>();

    /**
     * Boxed, so a missing duration stays null instead of defaulting to 0.
     */
    private Integer duration = null;

    private YoutubeVideo youtubeVideo = null;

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
    @JsonProperty("artist")
    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("album")
    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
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
    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("tags")
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Duration in seconds
     **/
    @ApiModelProperty(value = "Duration in seconds")
    @JsonProperty("duration")
    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("youtubeVideo")
    public YoutubeVideo getYoutubeVideo() {
        return youtubeVideo;
    }

    public void setYoutubeVideo(YoutubeVideo youtubeVideo) {
        this.youtubeVideo = youtubeVideo;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MusicTrack musicTrack = (MusicTrack) o;
        // Tags compare through List.equals, so order and repeats count: ["a","b"] differs from
        // ["b","a"]. An empty list and a null list are also unequal.
        return equals(this.id, musicTrack.id) &&
                equals(this.name, musicTrack.name) &&
                equals(this.artist, musicTrack.artist) &&
                equals(this.album, musicTrack.album) &&
                equals(this.image, musicTrack.image) &&
                equals(this.description, musicTrack.description) &&
                equals(this.tags, musicTrack.tags) &&
                equals(this.duration, musicTrack.duration) &&
                equals(this.youtubeVideo, musicTrack.youtubeVideo);
    }

    @Override
    public int hashCode() {
        // Uses the same nine fields as equals, so equal tracks hash equal. Changing tags or any
        // other field after the track is put into a HashSet, or used as a HashMap key, changes its
        // hash.
        return Objects.hash(id, name, artist, album, image, description, tags, duration, youtubeVideo);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class MusicTrack {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    artist: ").append(toIndentedString(artist)).append("\n");
        sb.append("    album: ").append(toIndentedString(album)).append("\n");
        sb.append("    image: ").append(toIndentedString(image)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        // A list prints through its own toString, for example [rock, live].
        sb.append("    tags: ").append(toIndentedString(tags)).append("\n");
        sb.append("    duration: ").append(toIndentedString(duration)).append("\n");
        // The nested video's lines are pushed one level deeper, so they sit inside this block.
        sb.append("    youtubeVideo: ").append(toIndentedString(youtubeVideo)).append("\n");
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
        // Gives true when both are null or the same reference. Otherwise a.equals(b) decides, so a
        // null a with a non-null b returns false without throwing.
        return a == b || a != null && a.equals(b);
    }
}
