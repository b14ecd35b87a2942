package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;

import java.util.Objects;

/**
 * A banner ad.
 */
@JsonSubTypes({
        // Type names as AdvertisingConfig lists them: the simple class name in "type".
        @JsonSubTypes.Type(value = AdmobBannerConfig.class, name = "AdmobBannerConfig"),
        @JsonSubTypes.Type(value = AerServBannerConfig.class, name = "AerServBannerConfig"),
        @JsonSubTypes.Type(value = DFPBannerConfig.class, name = "DFPBannerConfig"),
        @JsonSubTypes.Type(value = FacebookBannerConfig.class, name = "FacebookBannerConfig"),
        @JsonSubTypes.Type(value = MGIDBannerConfig.class, name = "MGIDBannerConfig")
})
public class BannerAdConfig extends LayoutAdConfig {

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // A BannerAdConfig never equals one of its subclasses. Each subclass runs its own class
        // test before calling this.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Wraps only the LayoutAdConfig hash, since this class adds no fields.
        return Objects.hash(super.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BannerAdConfig {\n");
        // Subclass output nests this block, and this block nests the LayoutAdConfig one, each
        // indented four more spaces.
        sb.append("    ").append(toIndentedString(super.toString())).append("\n");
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
}
