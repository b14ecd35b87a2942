/*
 * A named attribute holding an untyped value, with lenient getters that convert strings or boxed
 * numbers and fall back to a default.
 */
package com.fenvitor.player.library.ui.engine;

/**
 * Attributes used to compute the interface elements
 */
public class UIAttribute {

    private String name;
    private Object value;

    public UIAttribute(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * "42" gives 42, while "4.2" fails to parse and a Double value is not an Integer, so both give
     * the default.
     */
    public int getIntValue(int defaultValue) {
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException nfe) {
            }
        }

        if (value instanceof Integer) {
            return (Integer) value;
        }

        return defaultValue;
    }

    /**
     * The Integer 3 gives 3.0; other number types, such as Long, give the default.
     */
    public double getDoubleValue(double defaultValue) {
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException nfe) {
            }
        }

        if (value instanceof Double) {
            return (Double) value;
        }

        if (value instanceof Integer) {
            return (Integer) value;
        }

        return defaultValue;
    }

    public String getStringValue(String defaultValue) {
        return value != null ? value.toString() : defaultValue;
    }

    /**
     * A null value parses the white default string.
     */
    public int getColorValue() {
        return Util.parseColor(getStringValue("#ffffff"));
    }

    /**
     * A null result or any exception from the parser returns the given default.
     */
    public int getColorValue(int defaultValue) {
        try {
            Integer color = Util.parseColor(getStringValue());
            if (color == null) {
                return defaultValue;
            }

            defaultValue = color;
        } catch (Exception e) {
        }

        return defaultValue;
    }

    public String getStringValue() {
        return getStringValue(null);
    }

    /**
     * A positive Integer is true. A String is true only for "true", ignoring case, so "yes" is
     * false. Any other non-null object is true, and null is false.
     */
    public boolean getBooleanValue() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }

        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }

        if (value instanceof Integer) {
            return (Integer) value > 0;
        }

        return value != null;
    }
}
