/*
 * Describes one restriction on a resource as a Jackson-mapped, Swagger-documented bean: the
 * resource, an optional time allowance per period, the action to take, and the user actions
 * offered to lift it. The two nested enums carry their JSON text and convert in both directions
 * through @JsonValue and @JsonCreator. equals, hashCode and toString all cover the same seven
 * fields, so a new field must be added to each of them.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ApplicationRestriction implements Serializable {

    /**
     * When the restriction is time based the period to apply the restriction
     */
    public enum PeriodEnum {
        /**
         * Constants travel as lowercase text, so JSON must send "day", "week" or "month" exactly.
         */
        DAY("day"),

        WEEK("week"),

        MONTH("month");

        private String value;

        PeriodEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return String.valueOf(value);
        }

        @JsonCreator
        public static PeriodEnum fromValue(String text) {
            // The match is exact, so "Day", an unknown word or null reach the end of the loop and
            // leave period null instead of raising an error.
            for (PeriodEnum b : PeriodEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * The action that should be performed when the restriction is applied
     */
    public enum ActionEnum {
        /**
         * Read and written as "warn" or "restrict". The same exact, case-sensitive lookup as
         * PeriodEnum applies, so "WARN" maps to null.
         */
        WARN("warn"),

        RESTRICT("restrict");

        private String value;

        ActionEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return String.valueOf(value);
        }

        @JsonCreator
        public static ActionEnum fromValue(String text) {
            for (ActionEnum b : ActionEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    private String resourceId = null;
    /**
     * Nothing in this class ties period to availableTime; either may be set or left null on its
     * own.
     */
    private PeriodEnum period = null;
    private Long availableTime = null;
    private ActionEnum action = null;
    /**
     * Forward side of the named Jackson reference pair toward ApplicationRestrictionUserAction. It
     * starts as an empty list, so a restriction without user actions reads as empty rather than
     * null.
     */
    @JsonManagedReference("applicationRestrictionUserActionApplicationRestriction")
    private List<ApplicationRestrictionUserAction> userActions = new ArrayList<>();
    private String description = null;
    /**
     * Defaults to false when the JSON omits the key, but an explicit JSON null still sets it to
     * null.
     */
    private Boolean onlyOnPlay = false;

    /**
     * The id of the resource being restricted ('live' is a special id for any live stream)
     **/
    @ApiModelProperty(value = "The id of the resource being restricted ('live' is a special id for any live stream)")
    @JsonProperty("resourceId")
    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * When the restriction is time based the period to apply the restriction
     **/
    @ApiModelProperty(value = "When the restriction is time based the period to apply the restriction")
    @JsonProperty("period")
    public PeriodEnum getPeriod() {
        return period;
    }

    public void setPeriod(PeriodEnum period) {
        this.period = period;
    }

    /**
     * When the restriction is time the available time, in minutes, for the given period
     **/
    @ApiModelProperty(value = "When the restriction is time the available time, in minutes, for the given period")
    @JsonProperty("availableTime")
    public Long getAvailableTime() {
        return availableTime;
    }

    public void setAvailableTime(Long availableTime) {
        this.availableTime = availableTime;
    }

    /**
     * The action that should be performed when the restriction is applied
     **/
    @ApiModelProperty(value = "The action that should be performed when the restriction is applied")
    @JsonProperty("action")
    public ActionEnum getAction() {
        return action;
    }

    public void setAction(ActionEnum action) {
        this.action = action;
    }

    /**
     * The actions that are available to the user to lift the restriction
     **/
    @ApiModelProperty(value = "The actions that are available to the user to lift the restriction")
    @JsonProperty("userActions")
    public List<ApplicationRestrictionUserAction> getUserActions() {
        // Returns the live list, so edits through it change this restriction's equality and hash.
        return userActions;
    }

    public void setUserActions(List<ApplicationRestrictionUserAction> userActions) {
        this.userActions = userActions;
    }

    /**
     * The description about the restriction to display to the user
     **/
    @ApiModelProperty(value = "The description about the restriction to display to the user")
    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * If true, check available time only when play starts
     **/
    @ApiModelProperty(value = "If true, check available time only when play starts")
    @JsonProperty("onlyOnPlay")
    public Boolean getOnlyOnPlay() {
        return onlyOnPlay;
    }

    public void setOnlyOnPlay(Boolean onlyOnPlay) {
        this.onlyOnPlay = onlyOnPlay;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ApplicationRestriction applicationRestriction = (ApplicationRestriction) o;
        // Compares all seven fields with the null-safe static helper. The userActions lists match
        // only when they hold equal elements in the same order.
        return equals(this.resourceId, applicationRestriction.resourceId) &&
                equals(this.period, applicationRestriction.period) &&
                equals(this.availableTime, applicationRestriction.availableTime) &&
                equals(this.action, applicationRestriction.action) &&
                equals(this.userActions, applicationRestriction.userActions) &&
                equals(this.description, applicationRestriction.description) &&
                equals(this.onlyOnPlay, applicationRestriction.onlyOnPlay);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal restrictions hash alike. Mutating a field after
        // storing the object in a hash-based collection makes it unfindable there.
        return Objects.hash(resourceId, period, availableTime, action, userActions, description, onlyOnPlay);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ApplicationRestriction {\n");
        sb.append("    resourceId: ").append(toIndentedString(resourceId)).append("\n");
        sb.append("    period: ").append(toIndentedString(period)).append("\n");
        sb.append("    availableTime: ").append(toIndentedString(availableTime)).append("\n");
        sb.append("    action: ").append(toIndentedString(action)).append("\n");
        sb.append("    userActions: ").append(toIndentedString(userActions)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        sb.append("    onlyOnPlay: ").append(toIndentedString(onlyOnPlay)).append("\n");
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
        // Indents every line after the first by four spaces, so a nested userActions list stays
        // aligned inside this block.
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(java.lang.Object o1, java.lang.Object o2) {
        // Two nulls count as equal; o1 is dereferenced only when it is not null.
        return (o1 == o2 || (o1 != null && o1.equals(o2)));
    }
}
