/*
 * Describes one photo gallery by id, name, date and cover image for JSON mapping; the class holds
 * no list of Photo objects itself. equals, hashCode and toString all walk the four fields in the
 * same order, so a new field must be added to all three together.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A photo gallery of a station.
 */
public class PhotoGallery implements Serializable {

    private String id = null;

    private String name = null;

    /**
     * The same Date object is stored and returned, so changing it through getDate or through the
     * Date passed to setDate changes this gallery's equality and hash.
     */
    private Date date = null;

    private String image = null;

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
    @JsonProperty("date")
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("image")
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PhotoGallery photoGallery = (PhotoGallery) o;
        // Date.equals compares millisecond values, so two galleries whose dates differ by a single
        // millisecond are unequal.
        return equals(this.id, photoGallery.id) &&
                equals(this.name, photoGallery.name) &&
                equals(this.date, photoGallery.date) &&
                equals(this.image, photoGallery.image);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, date, image);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class PhotoGallery {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        // The date prints through Date.toString, in the running JVM's default time zone, not in
        // the JSON date format.
        sb.append("    date: ").append(toIndentedString(date)).append("\n");
        sb.append("    image: ").append(toIndentedString(image)).append("\n");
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
        // Two nulls succeed through the reference check, so unset fields never cause a
        // NullPointerException inside equals.
        return a == b || a != null && a.equals(b);
    }
}
