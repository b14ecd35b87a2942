/*
 * Carries one token as a type plus a name and value pair, all three null until Jackson or the
 * setters fill them. The type is read and written as the text "query" through the nested enum, and
 * any other text leaves the type null. equals, hashCode and toString use the three fields in the
 * same order.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * Token that authorises playing a stream.
 */
public class StreamToken implements Serializable {

    /**
     * How the token is passed to the stream url
     */
    public enum TypeEnum {
        /**
         * The only constant, so fromValue returns QUERY for exactly "query" and null for anything
         * else, including "QUERY".
         */
        QUERY("query");

        private String value;

        TypeEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Unknown or null text yields null rather than an exception; matching is exact.
         */
        @JsonCreator
        public static TypeEnum fromValue(String text) {
            for (TypeEnum b : TypeEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * Null both on a new object and when the JSON carries an unknown type, so this field alone
     * cannot tell the two cases apart.
     */
    private TypeEnum type = null;

    private String name = null;

    private String value = null;

    @ApiModelProperty(value = "")
    @JsonProperty("type")
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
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
    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StreamToken streamToken = (StreamToken) o;
        // Type, name and value must all match; a token whose type is null equals another only if
        // that one's type is null too.
        return equals(this.type, streamToken.type) &&
                equals(this.name, streamToken.name) &&
                equals(this.value, streamToken.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal tokens always produce the same
        // hash.
        return Objects.hash(type, name, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class StreamToken {\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    value: ").append(toIndentedString(value)).append("\n");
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
        // Example: a value "ab\ncd" prints as "ab\n    cd", keeping it under the value label.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        return a == b || a != null && a.equals(b);
    }
}
