/*
 * Holds a news category's numeric id and name for JSON mapping, and is the element type
 * NewsArticle lists and compares in its categories. Two categories are equal only when both id and
 * name match, with null matching only null.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * A category of smart news articles.
 */
public class NewsCategory implements Serializable {

    /**
     * A boxed Long, so an absent id stays null rather than 0, and equals compares it by value
     * through Long.equals rather than by reference.
     */
    private Long id = null;

    private String name = null;

    @ApiModelProperty(value = "")
    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NewsCategory newsCategory = (NewsCategory) o;
        return equals(this.id, newsCategory.id) &&
                equals(this.name, newsCategory.name);
    }

    @Override
    public int hashCode() {
        // Objects.hash goes through Arrays.hashCode, so a category with both fields null hashes to
        // 31*(31*1+0)+0 = 961, the same for every such category.
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class NewsCategory {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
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
