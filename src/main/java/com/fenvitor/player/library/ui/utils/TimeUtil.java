package com.fenvitor.player.library.ui.utils;

import java.util.Locale;

/**
 * Formats durations given in seconds.
 */
public class TimeUtil {

    /**
     * "m:ss", or "h:mm:ss" from one hour; "0:00" for null or negative.
     */
    public static String formatTime(Long seconds) {
        long s = seconds == null || seconds < 0 ? 0 : seconds;
        long hours = s / 3600;
        if (hours > 0) {
            // 3725 s gives "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", hours, (s % 3600) / 60, s % 60);
        }
        // Below one hour the minutes reach at most 59, e.g. 125 s gives "2:05".
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    public static String formatTime(long seconds) {
        // The cast picks the Long overload. Without it the call would resolve to this method and
        // recurse forever.
        return formatTime((Long) seconds);
    }

    /**
     * Whole minutes, rounded up: "12 min"; "" for null.
     */
    public static String formatTimeInMinutes(Long seconds) {
        if (seconds == null) return "";
        // The + 59 rounds up: 61 s gives "2 min", and 0 gives "0 min".
        return ((Math.max(0, seconds) + 59) / 60) + " min";
    }

    /**
     * The largest units only: "1 h 5 min", "12 min", "45 s"; "" for null.
     */
    public static String formatTimeSimplified(Long seconds) {
        if (seconds == null) return "";
        long s = Math.max(0, seconds);
        if (s >= 3600) {
            // Leftover seconds are dropped: 3725 s gives "1 h 2 min", and 3600 gives "1 h 0 min".
            return (s / 3600) + " h " + ((s % 3600) / 60) + " min";
        }
        if (s >= 60) {
            return (s / 60) + " min";
        }
        return s + " s";
    }
}
