/*
 * Pairs a station id with a number for a call-to-listen action, as a mutable Jackson bean whose
 * two string fields start null. No format or presence check is made on either. Equality, hashing
 * and the debug text each use exactly these two fields.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * A call-to-listen call made by the user.
 */
public class CtlCallContext implements Serializable {

    private String stationId = null;

    /**
     * Held as a String, so leading zeros, spaces or a plus sign are kept as given and take part in
     * equality.
     */
    private String number = null;

    @ApiModelProperty(value = "")
    @JsonProperty("stationId")
    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("number")
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Requiring the exact same class keeps equals symmetric if the type is ever subclassed.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CtlCallContext ctlCallContext = (CtlCallContext) o;
        // Two contexts are equal only when both the station id and the number match exactly, with
        // nulls matching nulls.
        return equals(this.stationId, ctlCallContext.stationId) &&
                equals(this.number, ctlCallContext.number);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so the equals and hashCode contract holds.
        return Objects.hash(stationId, number);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CtlCallContext {\n");
        sb.append("    stationId: ").append(toIndentedString(stationId)).append("\n");
        sb.append("    number: ").append(toIndentedString(number)).append("\n");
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
        // Replacing each "\n" with a newline plus four spaces nests any multi-line value under its
        // label.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        // a == b returns true for two nulls. Otherwise a non-null a decides through its own
        // equals.
        return a == b || a != null && a.equals(b);
    }
}
