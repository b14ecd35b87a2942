/*
 * A serializable Jackson model for one user action that can lift an application restriction: its
 * kind, the minutes it gives back, and a link to the owning restriction. The kind travels as its
 * camel-case text through TypeEnum. The link is filled from the parent side during reading and is
 * never written out.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * An action the user can take to lift an application restriction.
 */
public class ApplicationRestrictionUserAction implements Serializable {

    /**
     * The kind of action
     */
    public enum TypeEnum {
        BUYTIME("buyTime"),

        SUBSCRIPTION("subscription"),

        REWARDEDAD("rewardedAd");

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
                // Matching is case-sensitive: "RewardedAd" or "REWARDEDAD" match no constant and
                // end in null.
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * Stays null when the JSON lacks "type" or carries an unknown kind, because fromValue returns
     * null there.
     */
    private TypeEnum type = null;

    private Integer rewardedTime = null;

    /**
     * Jackson skips this field when writing and sets it while reading the parent whose managed
     * reference carries this same name. The two names must match.
     */
    @JsonBackReference("applicationRestrictionUserActionApplicationRestriction")
    private ApplicationRestriction applicationRestrictionUserActionApplicationRestriction;

    @ApiModelProperty(value = "")
    @JsonProperty("type")
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    /**
     * Minutes given back by the action
     **/
    @ApiModelProperty(value = "Minutes given back by the action")
    @JsonProperty("rewardedTime")
    public Integer getRewardedTime() {
        return rewardedTime;
    }

    public void setRewardedTime(Integer rewardedTime) {
        this.rewardedTime = rewardedTime;
    }

    public ApplicationRestriction getApplicationRestrictionUserActionApplicationRestriction() {
        return applicationRestrictionUserActionApplicationRestriction;
    }

    public void setApplicationRestrictionUserActionApplicationRestriction(ApplicationRestriction applicationRestrictionUserActionApplicationRestriction) {
        this.applicationRestrictionUserActionApplicationRestriction = applicationRestrictionUserActionApplicationRestriction;
    }

    /**
     * The back link (applicationRestrictionUserActionApplicationRestriction) is left out of equals, hashCode and toString,
     * so they do not loop through the parent.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ApplicationRestrictionUserAction applicationRestrictionUserAction = (ApplicationRestrictionUserAction) o;
        // These two-argument calls resolve to the static null-safe helper below, not to this
        // instance method.
        return equals(this.type, applicationRestrictionUserAction.type) &&
                equals(this.rewardedTime, applicationRestrictionUserAction.rewardedTime);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal actions hash alike. A null field
        // contributes 0.
        return Objects.hash(type, rewardedTime);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ApplicationRestrictionUserAction {\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    rewardedTime: ").append(toIndentedString(rewardedTime)).append("\n");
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
        // Two nulls are equal through a == b. A null a with a non-null b falls through to false
        // without calling equals.
        return a == b || a != null && a.equals(b);
    }
}
