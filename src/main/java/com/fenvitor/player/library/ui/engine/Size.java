package com.fenvitor.player.library.ui.engine;

import android.view.ViewGroup;

import java.util.Locale;

/**
 * A width or height of the layout JSON: "wrap", "50%" (of the parent), "48" (dp), "48px",
 * "1w" (layout weight inside a linear view) or "16:9" (this side : the other side).
 */
public class Size {

    public enum Type {WEIGHT, WRAP, VALUE, PERCENT, VALUE_PIXEL, RATIO}

    private final String text;
    private Type type;
    private float value;
    private float ratioOther = 1;

    public Size(String text) {
        this.text = text;
        String s = text == null ? "wrap" : text.trim().toLowerCase(Locale.US);
        try {
            // Checked first, so any text starting with "wrap" is WRAP whatever follows.
            if (s.startsWith("wrap")) {
                type = Type.WRAP;
            } else if (s.endsWith("%")) {
                type = Type.PERCENT;
                value = Float.parseFloat(s.substring(0, s.length() - 1));
            } else if (s.endsWith("px")) {
                type = Type.VALUE_PIXEL;
                value = Float.parseFloat(s.substring(0, s.length() - 2));
            } else if (s.endsWith("w")) {
                type = Type.WEIGHT;
                value = Float.parseFloat(s.substring(0, s.length() - 1));
            } else if (s.contains(":")) {
                type = Type.RATIO;
                value = Float.parseFloat(s.substring(0, s.indexOf(':')));
                ratioOther = Float.parseFloat(s.substring(s.indexOf(':') + 1));
            } else {
                type = Type.VALUE;
                value = Float.parseFloat(s);
            }
        } catch (NumberFormatException e) {
            type = Type.WRAP;
            value = 0;
        }
    }

    public Type getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    /**
     * Sets an explicit size in pixels.
     */
    public void setValue(int pixels) {
        type = Type.VALUE_PIXEL;
        value = pixels;
    }

    /**
     * Size in pixels for the given parent size in pixels (-2 for wrap, 0 for a weight).
     */
    public int calculateReportedToParent(int parentSize) {
        // "50%" of 1080 gives 540. A fractional dp value is cut before conversion: "48.5" is
        // treated as 48 dp. RATIO, like WEIGHT, reports 0 here.
        switch (type) {
            case PERCENT:
                return (int) (parentSize * value / 100f);
            case VALUE:
                return Util.convertDpToPixel((int) value);
            case VALUE_PIXEL:
                return (int) value;
            case WRAP:
                return ViewGroup.LayoutParams.WRAP_CONTENT;
            default:
                return 0;
        }
    }

    /**
     * Size in pixels of a ratio side, from the other side in pixels.
     */
    public int calculateReportedToOposite(int otherSize) {
        // A ratio of "16:0" would divide by zero, so it takes the parent path, which returns 0 for
        // RATIO.
        if (type != Type.RATIO || ratioOther == 0) {
            return calculateReportedToParent(otherSize);
        }
        // "16:9" with the other side 900 px gives 900 * 16 / 9 = 1600 px.
        return (int) (otherSize * value / ratioOther);
    }

    @Override
    public String toString() {
        return text + " (" + type + " " + value + ")";
    }
}
