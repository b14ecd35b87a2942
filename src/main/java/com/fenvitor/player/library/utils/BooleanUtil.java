package com.fenvitor.player.library.utils;

/**
 * Null-safe Boolean helpers.
 */
public class BooleanUtil {

    /**
     * False for null.
     */
    public static boolean getBooleanValue(Boolean value) {
        // Unboxing happens only after the null check, so null cannot throw.
        return value != null && value;
    }
}
