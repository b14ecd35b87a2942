package com.fenvitor.player.library.utils;

import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * True for null, "" and blank text.
     */
    public static boolean isStringEmpty(String text) {
        // trim strips only characters up to U+0020, so text made only of non-breaking spaces still
        // counts as non-empty.
        return text == null || text.trim().length() == 0;
    }

    /**
     * The first web address in the text, or null.
     */
    public static String getUrl(String text) {
        if (text == null) return null;
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        // find stops at the first match, so later addresses are ignored.
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * The text cut to at most maxLength characters, ending with "…" when cut.
     */
    public static String truncateText(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) return text;
        // The ellipsis takes one of the maxLength characters: ("abcdef", 4) gives "abc…".
        return text.substring(0, Math.max(0, maxLength - 1)) + "\u2026";
    }
}
