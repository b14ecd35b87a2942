package com.fenvitor.player.library.ui.engine;

/**
 * A name and a value read from a layout list entry, e.g. one "hide_if" condition.
 */
public class NameValueObject {

    /**
     * Public fields; they stay null until set.
     */
    public String name;
    public String value;
}
