/*
 * Describes a chat author with four opaque strings: code, name, avatar and token, none of which is
 * parsed or checked here. Jackson reads and writes them by the @JsonProperty getter names.
 * Equality and hashing cover all four strings, so the same user seen with a different token counts
 * as a different object.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * The author of a chat comment.
 */
public class ChatUser implements Serializable {

    private String code = null;

    private String name = null;

    private String avatar = null;

    /**
     * Stored as plain text with no length or format rule applied.
     */
    private String token = null;

    @ApiModelProperty(value = "")
    @JsonProperty("code")
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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
    @JsonProperty("avatar")
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("token")
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // getClass() equality keeps subclasses apart, so equals stays symmetric between ChatUser
        // and any subclass.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChatUser chatUser = (ChatUser) o;
        // Each comparison goes through the static null-safe helper. It is case-sensitive String
        // equality, so "Ann" and "ann" differ.
        return equals(this.code, chatUser.code) &&
                equals(this.name, chatUser.name) &&
                equals(this.avatar, chatUser.avatar) &&
                equals(this.token, chatUser.token);
    }

    @Override
    public int hashCode() {
        // The fields match the ones equals uses, in the same order, so equal users give equal hash
        // codes.
        return Objects.hash(code, name, avatar, token);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ChatUser {\n");
        sb.append("    code: ").append(toIndentedString(code)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    avatar: ").append(toIndentedString(avatar)).append("\n");
        sb.append("    token: ").append(toIndentedString(token)).append("\n");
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
        // A string with no newline comes back unchanged. This matters when a ChatUser is printed
        // inside ChatComment.toString, where its lines are indented again.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        // Both arguments null gives true through a == b. If only b is null, a.equals(null) gives
        // false.
        return a == b || a != null && a.equals(b);
    }
}
