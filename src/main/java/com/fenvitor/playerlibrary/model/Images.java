package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * Images of an application or a station.
 */
public class Images implements Serializable {

    private String logo = null;

    private String poster = null;

    /**
     * Jackson does not write this field. On read, it fills it from the forward reference named
     * "imagesApplication" on the Application side, so the two names must stay equal.
     */
    @JsonBackReference("imagesApplication")
    private Application imagesApplication;

    @ApiModelProperty(value = "")
    @JsonProperty("logo")
    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("poster")
    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public Application getImagesApplication() {
        return imagesApplication;
    }

    public void setImagesApplication(Application imagesApplication) {
        this.imagesApplication = imagesApplication;
    }

    /**
     * The back link (imagesApplication) is left out of equals, hashCode and toString,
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
        Images images = (Images) o;
        return equals(this.logo, images.logo) &&
                equals(this.poster, images.poster);
    }

    @Override
    public int hashCode() {
        // Hashes only logo and poster, the same fields equals compares, so equal images always
        // hash alike.
        return Objects.hash(logo, poster);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Images {\n");
        sb.append("    logo: ").append(toIndentedString(logo)).append("\n");
        // Multi-line values have their later lines pushed in by four spaces to stay under their
        // label.
        sb.append("    poster: ").append(toIndentedString(poster)).append("\n");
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
        // Two nulls count as equal, and null against a value does not. The calls above with two
        // arguments resolve to this static overload, not to the instance equals.
        return a == b || a != null && a.equals(b);
    }
}
