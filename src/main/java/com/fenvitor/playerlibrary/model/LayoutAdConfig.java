/*
 * Adds a placement and a size to the fields AdvertisingConfig carries, each limited to the
 * lowercase texts listed in its enum. Jackson writes a constant as its value string through the
 * @JsonValue toString and reads it back through the @JsonCreator fromValue, so the JSON holds
 * "program_list" rather than the constant name. equals, hashCode and toString first handle this
 * class's two fields, then fold in the superclass result. Two configs are equal only when their
 * runtime classes match and both the local and the inherited fields agree.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * An ad placed in the layout.
 */
@JsonSubTypes({
        // Type names as AdvertisingConfig lists them: the simple class name in "type".
        @JsonSubTypes.Type(value = BannerAdConfig.class, name = "BannerAdConfig"),
        @JsonSubTypes.Type(value = DFPAdConfig.class, name = "DFPAdConfig"),
        @JsonSubTypes.Type(value = DFPNativeConfig.class, name = "DFPNativeConfig"),
        @JsonSubTypes.Type(value = MGIDNativeConfig.class, name = "MGIDNativeConfig")
})
public class LayoutAdConfig extends AdvertisingConfig {

    /**
     * Gets or Sets placement
     */
    public enum PlacementEnum {
        PLAYER("player"),

        PROGRAM_LIST("program_list");

        private String value;

        PlacementEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            // Every constant passes a non-null literal, so this yields the literal itself:
            // PROGRAM_LIST gives "program_list", and that is the JSON text as well.
            return String.valueOf(value);
        }

        /**
         * Unknown or null text yields null rather than an exception; matching is exact.
         */
        @JsonCreator
        public static PlacementEnum fromValue(String text) {
            for (PlacementEnum b : PlacementEnum.values()) {
                // Matches against the lowercase value, not the constant name, so "program_list"
                // finds PROGRAM_LIST but "PROGRAM_LIST" or "Program_List" finds nothing.
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * Gets or Sets size
     */
    public enum SizeEnum {
        SMALL("small"),

        MEDIUM("medium"),

        LARGE("large");

        private String value;

        SizeEnum(String value) {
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
        public static SizeEnum fromValue(String text) {
            for (SizeEnum b : SizeEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    // Null until it is set or read; it also stays null when the JSON text matches no constant.
    private PlacementEnum placement = null;

    private SizeEnum size = null;

    @ApiModelProperty(value = "")
    @JsonProperty("placement")
    public PlacementEnum getPlacement() {
        return placement;
    }

    public void setPlacement(PlacementEnum placement) {
        this.placement = placement;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("size")
    public SizeEnum getSize() {
        return size;
    }

    public void setSize(SizeEnum size) {
        this.size = size;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof keeps a LayoutAdConfig from equaling a
        // DFPAdConfig or another subclass whose fields happen to match, which keeps equals
        // symmetric across the hierarchy.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LayoutAdConfig layoutAdConfig = (LayoutAdConfig) o;
        // The local fields are checked first; super.equals then covers the inherited fields, so
        // every level must agree.
        return equals(this.placement, layoutAdConfig.placement) &&
                equals(this.size, layoutAdConfig.size) &&
                super.equals(o);
    }

    @Override
    public int hashCode() {
        // Passing super.hashCode() in as one more element keeps hashCode consistent with equals,
        // which also defers to the superclass.
        return Objects.hash(placement, size, super.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class LayoutAdConfig {\n");
        // The superclass text comes first and is indented one level, so its nested lines line up
        // inside this block.
        sb.append("    ").append(toIndentedString(super.toString())).append("\n");
        sb.append("    placement: ").append(toIndentedString(placement)).append("\n");
        sb.append("    size: ").append(toIndentedString(size)).append("\n");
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
        // "class X {\n    a: 1\n}" becomes "class X {\n        a: 1\n    }", nesting every inner
        // line one level under the caller's four-space prefix.
        return o.toString().replace("\n", "\n    ");
    }
}
