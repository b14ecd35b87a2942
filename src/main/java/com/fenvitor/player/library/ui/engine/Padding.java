package com.fenvitor.player.library.ui.engine;

/**
 * Paddings in pixels read from a component: "prefix" (dp) is the value of every side, and
 * "prefix_left", "prefix_top", "prefix_right", "prefix_bottom" override one side.
 */
public class Padding {

    private final int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public Padding(UIComponent component, String keyPrefix, int defaultValue) {
        // The all-sides value is read first because it is the default of each side: "padding"=8
        // and "padding_left"=16 give left 16 dp in pixels and 8 dp for the rest.
        int all = component.getUIAttributePixelValue(keyPrefix, defaultValue);
        paddingLeft = component.getUIAttributePixelValue(keyPrefix + "_left", all);
        paddingTop = component.getUIAttributePixelValue(keyPrefix + "_top", all);
        paddingRight = component.getUIAttributePixelValue(keyPrefix + "_right", all);
        paddingBottom = component.getUIAttributePixelValue(keyPrefix + "_bottom", all);
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }
}
