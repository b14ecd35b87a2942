package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * A language the application offers; the id is the locale sent for strings.
 */
public class Localization implements Serializable {

    private String id = null;

    private String name = null;

    /**
     * Jackson does not write this field. On read, it fills it from the forward reference named
     * "localizationApplication" in Application, so the names must match.
     */
    @JsonBackReference("localizationApplication")
    private Application localizationApplication;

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

    public Application getLocalizationApplication() {
        return localizationApplication;
    }

    public void setLocalizationApplication(Application localizationApplication) {
        this.localizationApplication = localizationApplication;
    }

    /**
     * The back link (localizationApplication) is left out of equals, hashCode and toString,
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
        Localization localization = (Localization) o;
        // Both fields count, so two entries with the same id but different names are unequal and
        // land apart in hash sets.
        return equals(this.id, localization.id) &&
                equals(this.name, localization.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, keeping equal localizations in the same
        // bucket.
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Localization {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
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
        // Two nulls count as equal, and null against a value does not. The two-argument calls
        // above bind to this static method.
        return a == b || a != null && a.equals(b);
    }
}
