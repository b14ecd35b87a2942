/*
 * Carries a chat topic's string id, its name and an end date as a mutable Jackson bean whose
 * fields all start null. Nothing here checks that the end date is set or lies in the future.
 * Equality, hashing and toString all use the same three fields in the same order.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A chat topic.
 */
public class ChatTopic implements Serializable {

    /**
     * Unlike ChatComment's Long id, this id is a String, so it is compared as text.
     */
    private String id = null;

    private String name = null;

    private Date endDate = null;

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
    @JsonProperty("endDate")
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match is required, so a subclass instance with the same fields is still
        // unequal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChatTopic chatTopic = (ChatTopic) o;
        // The two-argument equals is the static helper, so null fields compare without throwing.
        // endDate matches only on the same millisecond.
        return equals(this.id, chatTopic.id) &&
                equals(this.name, chatTopic.name) &&
                equals(this.endDate, chatTopic.endDate);
    }

    @Override
    public int hashCode() {
        // This hashes the same three fields that equals compares, which keeps equal topics in the
        // same hash bucket.
        return Objects.hash(id, name, endDate);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ChatTopic {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    endDate: ").append(toIndentedString(endDate)).append("\n");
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
        // For example, "a\nb" becomes "a\n    b". The first line stays unindented because it
        // follows the field label on the same line.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        // a == b covers both-null. Otherwise a must be non-null and decides, so equals(null, "x")
        // and equals("x", null) both give false.
        return a == b || a != null && a.equals(b);
    }
}
