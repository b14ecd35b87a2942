/*
 * Holds one chat comment as a mutable bean. Jackson maps it to JSON through the @JsonProperty
 * getters and the setters of the same names. Each field starts null and stays null until a setter
 * or the JSON reader fills it. Equality, hashing and the debug text all cover the same four
 * fields, including the nested ChatUser, so two comments are equal only when their authors are
 * also equal field by field.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A comment of a chat topic.
 */
public class ChatComment implements Serializable {

    /**
     * A boxed Long, so an unset id stays null rather than 0, and equals treats null and 0 as
     * different.
     */
    private Long id = null;

    private String comment = null;

    private Date date = null;

    private ChatUser user = null;

    @ApiModelProperty(value = "")
    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("comment")
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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
    @JsonProperty("user")
    public ChatUser getUser() {
        return user;
    }

    public void setUser(ChatUser user) {
        this.user = user;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() instead of using instanceof means an instance of any subclass never
        // equals a plain ChatComment, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChatComment chatComment = (ChatComment) o;
        // These two-argument calls resolve to the static null-safe helper below, not to this
        // method. The date is compared by its millisecond instant.
        return equals(this.id, chatComment.id) &&
                equals(this.comment, chatComment.comment) &&
                equals(this.date, chatComment.date) &&
                equals(this.user, chatComment.user);
    }

    @Override
    public int hashCode() {
        // Objects.hash takes the same fields as equals, so equal comments hash alike, and a null
        // field adds 0 to the mix.
        return Objects.hash(id, comment, date, user);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ChatComment {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    comment: ").append(toIndentedString(comment)).append("\n");
        sb.append("    date: ").append(toIndentedString(date)).append("\n");
        // The user's own multi-line text goes through toIndentedString, so its inner lines gain
        // four more spaces and nest under the "user:" label.
        sb.append("    user: ").append(toIndentedString(user)).append("\n");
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
