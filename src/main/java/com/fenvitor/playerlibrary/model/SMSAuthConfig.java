package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * SMS authentication settings of an application.
 */
public class SMSAuthConfig implements Serializable {

    /**
     * Counts default to 0 and hardStop to false. No range check is made, so negative or null
     * values are stored as given.
     */
    private Integer displayAfter = 0;

    private Integer skippableCount = 0;

    private Boolean hardStop = false;

    /**
     * The label "sMSAuthConfigApplication" differs in case from the field name. Jackson pairs back
     * and managed references by exact label, so this string, not the field name, is what the
     * Application side has to match.
     */
    @JsonBackReference("sMSAuthConfigApplication")
    private Application smsAuthConfigApplication;

    /**
     * Number of plays after which the SMS authentication is shown
     **/
    @ApiModelProperty(value = "Number of plays after which the SMS authentication is shown")
    @JsonProperty("displayAfter")
    public Integer getDisplayAfter() {
        return displayAfter;
    }

    public void setDisplayAfter(Integer displayAfter) {
        this.displayAfter = displayAfter;
    }

    /**
     * How many times the user may skip it
     **/
    @ApiModelProperty(value = "How many times the user may skip it")
    @JsonProperty("skippableCount")
    public Integer getSkippableCount() {
        return skippableCount;
    }

    public void setSkippableCount(Integer skippableCount) {
        this.skippableCount = skippableCount;
    }

    /**
     * If true the user cannot go on without authenticating
     **/
    @ApiModelProperty(value = "If true the user cannot go on without authenticating")
    @JsonProperty("hardStop")
    public Boolean getHardStop() {
        return hardStop;
    }

    public void setHardStop(Boolean hardStop) {
        this.hardStop = hardStop;
    }

    public Application getSmsAuthConfigApplication() {
        return smsAuthConfigApplication;
    }

    public void setSmsAuthConfigApplication(Application smsAuthConfigApplication) {
        this.smsAuthConfigApplication = smsAuthConfigApplication;
    }

    /**
     * The back link (smsAuthConfigApplication) is left out of equals, hashCode and toString,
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
        SMSAuthConfig sMSAuthConfig = (SMSAuthConfig) o;
        // Boxed Integers are compared with equals, not ==. Two separately boxed 1000 values are
        // equal here, while == would be false for values outside the cached -128 to 127 range.
        return equals(this.displayAfter, sMSAuthConfig.displayAfter) &&
                equals(this.skippableCount, sMSAuthConfig.skippableCount) &&
                equals(this.hardStop, sMSAuthConfig.hardStop);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayAfter, skippableCount, hardStop);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class SMSAuthConfig {\n");
        sb.append("    displayAfter: ").append(toIndentedString(displayAfter)).append("\n");
        sb.append("    skippableCount: ").append(toIndentedString(skippableCount)).append("\n");
        sb.append("    hardStop: ").append(toIndentedString(hardStop)).append("\n");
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
