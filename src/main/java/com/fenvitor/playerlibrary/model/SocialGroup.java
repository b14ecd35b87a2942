/*
 * Holds a named group with an id and an ordered list of SocialItem entries, which Jackson maps to
 * JSON under "id", "name" and "items". Two groups are equal only when id, name and every item
 * match in order, so equality rests on SocialItem's own equals.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A group of social network links.
 */
public class SocialGroup implements Serializable {

    private String id = null;

    private String name = null;

    /**
     * Begins empty, so getItems is non-null until setItems is called with null; the setter keeps
     * the passed list itself, so later changes to that list show through this group.
     */
    private List<SocialItem> items = new ArrayList<>();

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
    @JsonProperty("items")
    public List<SocialItem> getItems() {
        return items;
    }

    public void setItems(List<SocialItem> items) {
        this.items = items;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SocialGroup socialGroup = (SocialGroup) o;
        // For example, groups with the same id and name but items [a, b] versus [b, a] are
        // unequal, because list comparison is ordered.
        return equals(this.id, socialGroup.id) &&
                equals(this.name, socialGroup.name) &&
                equals(this.items, socialGroup.items);
    }

    @Override
    public int hashCode() {
        // Hashes the items list as a whole, so adding an item to a group held in a hash set
        // changes its hash and leaves it stored under the old one.
        return Objects.hash(id, name, items);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class SocialGroup {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    items: ").append(toIndentedString(items)).append("\n");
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
