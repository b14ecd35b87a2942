/*
 * Stores a news source as three strings, type, value and category, which Jackson maps to JSON
 * under those names. The value is not interpreted here; the class only carries it and compares all
 * three fields for equality and hashing.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * A news source of a station (type, id or url, category).
 */
public class SocialNews implements Serializable {

    private String type = null;

    /**
     * Kept as a raw string with no check of its form; an empty or null value is stored as given.
     */
    private String value = null;

    private String category = null;

    @ApiModelProperty(value = "")
    @JsonProperty("type")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("category")
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SocialNews socialNews = (SocialNews) o;
        // Sources with equal type and value but different categories are unequal, as are sources
        // where one category is null and the other is not.
        return equals(this.type, socialNews.type) &&
                equals(this.value, socialNews.value) &&
                equals(this.category, socialNews.category);
    }

    @Override
    public int hashCode() {
        // Matches equals field for field, so two equal sources always land at the same hash.
        return Objects.hash(type, value, category);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class SocialNews {\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    value: ").append(toIndentedString(value)).append("\n");
        // Fields are printed in declaration order, one per line, each with a 4-space indent inside
        // the braces.
        sb.append("    category: ").append(toIndentedString(category)).append("\n");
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
        return a == b || a != null && a.equals(b);
    }
}
