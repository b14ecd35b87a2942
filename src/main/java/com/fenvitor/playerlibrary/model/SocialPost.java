/*
 * Holds one post: an id, a creation time, message text and an image URL, each mapped to JSON by
 * Jackson under its field name. No date format is set here, so how createdTime is written and read
 * follows the mapper's date settings. Equality, hash and text form use all four fields.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A post of a social network timeline.
 */
public class SocialPost implements Serializable {

    private String id = null;

    /**
     * A java.util.Date is mutable and the getter returns this same object, so a caller that
     * changes it also changes this post's equality and hash.
     */
    private Date createdTime = null;

    private String message = null;

    private String imageURL = null;

    @ApiModelProperty(value = "")
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("createdTime")
    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("imageURL")
    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SocialPost socialPost = (SocialPost) o;
        // Dates compare by their millisecond value, so two posts with the same id and text,
        // created one millisecond apart, are unequal.
        return equals(this.id, socialPost.id) &&
                equals(this.createdTime, socialPost.createdTime) &&
                equals(this.message, socialPost.message) &&
                equals(this.imageURL, socialPost.imageURL);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, createdTime, message, imageURL);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class SocialPost {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        // Prints the Date through its own toString, which renders in the JVM default time zone,
        // not in any JSON format.
        sb.append("    createdTime: ").append(toIndentedString(createdTime)).append("\n");
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
        sb.append("    imageURL: ").append(toIndentedString(imageURL)).append("\n");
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
        // A null createdTime, message or image URL prints as "null" through the check above.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        return a == b || a != null && a.equals(b);
    }
}
