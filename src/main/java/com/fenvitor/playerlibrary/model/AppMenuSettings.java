/*
 * JSON model for menu appearance settings: a header image URL, a header target URL and three
 * colors, all kept as strings exactly as received, with no parsing or checking here. Jackson fills
 * the fields through the setters that match the annotated getters, and a back reference ties the
 * object to its owning Application without writing it back out. equals, hashCode and toString use
 * the five strings and ignore the Application.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * AppMenuSettings
 */
public class AppMenuSettings implements Serializable {

    /**
     * Null until set, so a missing JSON property leaves null instead of an empty string.
     */
    private String appmenuHeaderImageUrl = null;

    private String appmenuHeaderTargetUrl = null;

    /**
     * Colors are plain strings; nothing here converts them to color ints, so a malformed value is
     * stored without error and only fails wherever it is later parsed.
     */
    private String appmenuHeaderColor = null;

    private String appmenuBackgroundColor = null;

    private String appmenuFavoriteColor = null;

    /**
     * Back side of the "appMenuSettingsApplication" pair: Jackson leaves it out when writing and
     * sets it to the enclosing Application when reading nested data.
     */
    @JsonBackReference("appMenuSettingsApplication")
    private Application appMenuSettingsApplication;

    /**
     * Get appmenuHeaderImageUrl
     *
     * @return appmenuHeaderImageUrl
     **/
    @JsonProperty("appmenuHeaderImageUrl")
    @ApiModelProperty(value = "")

    public String getAppmenuHeaderImageUrl() {
        return appmenuHeaderImageUrl;
    }

    public void setAppmenuHeaderImageUrl(String appmenuHeaderImageUrl) {
        this.appmenuHeaderImageUrl = appmenuHeaderImageUrl;
    }

    /**
     * Get appmenuHeaderTargetUrl
     *
     * @return appmenuHeaderTargetUrl
     **/
    @JsonProperty("appmenuHeaderTargetUrl")
    @ApiModelProperty(value = "")

    public String getAppmenuHeaderTargetUrl() {
        return appmenuHeaderTargetUrl;
    }

    public void setAppmenuHeaderTargetUrl(String appmenuHeaderTargetUrl) {
        this.appmenuHeaderTargetUrl = appmenuHeaderTargetUrl;
    }


    /**
     * Get appmenuHeaderColor
     *
     * @return appmenuHeaderColor
     **/
    @JsonProperty("appmenuHeaderColor")
    @ApiModelProperty(value = "")

    public String getAppmenuHeaderColor() {
        return appmenuHeaderColor;
    }

    public void setAppmenuHeaderColor(String appmenuHeaderColor) {
        this.appmenuHeaderColor = appmenuHeaderColor;
    }

    /**
     * Get appmenuBackgroundColor
     *
     * @return appmenuBackgroundColor
     **/
    @JsonProperty("appmenuBackgroundColor")
    @ApiModelProperty(value = "")

    public String getAppmenuBackgroundColor() {
        return appmenuBackgroundColor;
    }

    public void setAppmenuBackgroundColor(String appmenuBackgroundColor) {
        this.appmenuBackgroundColor = appmenuBackgroundColor;
    }

    /**
     * Get appmenuFavoriteColor
     *
     * @return appmenuFavoriteColor
     **/
    @JsonProperty("appmenuFavoriteColor")
    @ApiModelProperty(value = "")

    public String getAppmenuFavoriteColor() {
        return appmenuFavoriteColor;
    }

    public void setAppmenuFavoriteColor(String appmenuFavoriteColor) {
        this.appmenuFavoriteColor = appmenuFavoriteColor;
    }

    public Application getAppMenuSettingsApplication() {
        return appMenuSettingsApplication;
    }

    public void setAppMenuSettingsApplication(Application appMenuSettingsApplication) {
        this.appMenuSettingsApplication = appMenuSettingsApplication;
    }

    /**
     * Equal when all five strings match through Objects.equals, with null equal to null; the
     * owning Application is not compared, and getClass() means a subclass instance never equals
     * this class.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AppMenuSettings appMenuSettings = (AppMenuSettings) o;
        return Objects.equals(this.appmenuHeaderImageUrl, appMenuSettings.appmenuHeaderImageUrl) &&
                Objects.equals(this.appmenuHeaderTargetUrl, appMenuSettings.appmenuHeaderTargetUrl) &&
                Objects.equals(this.appmenuHeaderColor, appMenuSettings.appmenuHeaderColor) &&
                Objects.equals(this.appmenuBackgroundColor, appMenuSettings.appmenuBackgroundColor) &&
                Objects.equals(this.appmenuFavoriteColor, appMenuSettings.appmenuFavoriteColor);
    }

    @Override
    public int hashCode() {
        // Hashes the same five strings that equals compares, so equal settings always give equal
        // hashes.
        return Objects.hash(appmenuHeaderImageUrl, appmenuHeaderTargetUrl, appmenuHeaderColor,
                appmenuBackgroundColor, appmenuFavoriteColor);
    }

    /**
     * Prints the five strings one per line, leaving out the Application.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AppMenuSettings {\n");

        sb.append("    appmenuHeaderImageUrl: ").append(toIndentedString(appmenuHeaderImageUrl)).append("\n");
        sb.append("    appmenuHeaderTargetUrl: ").append(toIndentedString(appmenuHeaderTargetUrl)).append("\n");
        sb.append("    appmenuHeaderColor: ").append(toIndentedString(appmenuHeaderColor)).append("\n");
        sb.append("    appmenuBackgroundColor: ").append(toIndentedString(appmenuBackgroundColor)).append("\n");
        sb.append("    appmenuFavoriteColor: ").append(toIndentedString(appmenuFavoriteColor)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Null prints as null; otherwise four spaces follow each newline, so "a\nb" becomes "a\n
        // b" and only the first line sits next to the label.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(Object a, Object b) {
        // True for the same reference or two nulls, false when only a is null, otherwise
        // a.equals(b); being static with two parameters, it does not override the instance equals.
        return a == b || a != null && a.equals(b);
    }
}
