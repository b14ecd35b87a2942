/*
 * Wraps the single name of a press post's author, mapped to JSON under "name". Equality and hash
 * depend on that one field, so two authors with the same name, or both without one, are equal.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * The author of a press post.
 */
public class NewsPostAuthor implements Serializable {

    private String name = null;

    @ApiModelProperty(value = "")
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NewsPostAuthor newsPostAuthor = (NewsPostAuthor) o;
        // Names compare through String.equals, so the match is exact and case-sensitive.
        return equals(this.name, newsPostAuthor.name);
    }

    @Override
    public int hashCode() {
        // Objects.hash of one value is 31 plus that value's hash, not the value's hash itself; a
        // null name gives 31*1+0 = 31.
        return Objects.hash(name);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class NewsPostAuthor {\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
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
