package com.fenvitor.playerlibrary.model;

import java.util.Objects;

/**
 * A DFP (Google Ad Manager) native ad.
 */
public class DFPNativeConfig extends LayoutAdConfig {

    /**
     * The exact-class check keeps this apart from DFPAdConfig, although both extend LayoutAdConfig
     * and add no fields.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Objects.hash of one value h gives 31 + h, so this differs from the superclass hash for
        // the same fields.
        return Objects.hash(super.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DFPNativeConfig {\n");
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
