/*
 * Carries one notification topic id for a press news source, read and written as JSON under
 * "notificationTopicId". Equality, hash and text form all depend on that single field, so two
 * sources with the same topic id are interchangeable as map keys or set members.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * A press news source.
 */
public class NewsSource implements Serializable {

    /**
     * Null until set, so every source built without a value equals every other such source.
     */
    private String notificationTopicId = null;

    @ApiModelProperty(value = "")
    @JsonProperty("notificationTopicId")
    public String getNotificationTopicId() {
        return notificationTopicId;
    }

    public void setNotificationTopicId(String notificationTopicId) {
        this.notificationTopicId = notificationTopicId;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NewsSource newsSource = (NewsSource) o;
        // The exact-class check above runs first, so a NewsPostCategory with the same topic id is
        // never equal to a NewsSource, though both carry the field.
        return equals(this.notificationTopicId, newsSource.notificationTopicId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(notificationTopicId);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class NewsSource {\n");
        sb.append("    notificationTopicId: ").append(toIndentedString(notificationTopicId)).append("\n");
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
        // Topic ids without newlines pass through unchanged; only a value containing a newline
        // gets its later lines indented four spaces.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        return a == b || a != null && a.equals(b);
    }
}
