/*
 * A serializable Jackson model holding one image address for a track's artwork. Equality, hashing
 * and text are all built from that single field.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * Artwork found for a track.
 */
public class ArtWorkInfo implements Serializable {

    private String imageUrl = null;

    @ApiModelProperty(value = "")
    @JsonProperty("imageUrl")
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ArtWorkInfo artWorkInfo = (ArtWorkInfo) o;
        // Equal when both addresses are null or both are equal strings, compared through the
        // static helper below.
        return equals(this.imageUrl, artWorkInfo.imageUrl);
    }

    @Override
    public int hashCode() {
        // Objects.hash of one field is 31 plus its hash, so a null imageUrl hashes to 31.
        return Objects.hash(imageUrl);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ArtWorkInfo {\n");
        // A null address prints as the word null rather than failing.
        sb.append("    imageUrl: ").append(toIndentedString(imageUrl)).append("\n");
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
        // a == b covers two nulls and the same instance; otherwise the left value's equals
        // decides.
        return a == b || a != null && a.equals(b);
    }
}
