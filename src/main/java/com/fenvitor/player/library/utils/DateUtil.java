package com.fenvitor.player.library.utils;

import android.os.Build;
import android.text.format.DateUtils;

import com.fenvitor.player.library.ui.utils.TimeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers for display (in the device's locale and time zone). Methods given null return
 * null, or false for the tests.
 */
public class DateUtil {

    /**
     * The current instant (a Date carries no zone; it is serialised as UTC).
     */
    public static Date getUTCDate() {
        // A Date holds only milliseconds since the epoch, so the calendar's zone does not change
        // the result.
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
    }

    /**
     * Short date of the locale, e.g. "3/14/24".
     */
    public static String getLocalizedShortDate(Date date) {
        // Uses the default locale and time zone of the device.
        return date == null ? null : DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    /**
     * "Today", "Yesterday", or the date, e.g. "Mar 14".
     */
    public static String getPrettyDate(Date date) {
        if (date == null) return null;
        // At day resolution, any time earlier on the current day reads as today.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS).toString();
    }

    /**
     * E.g. "5 minutes ago", "2 days ago".
     */
    public static String getTimeAgo(Date date) {
        if (date == null) return null;
        // A future date is clamped to now, so it never reads as a time still to come.
        long time = Math.min(date.getTime(), System.currentTimeMillis());
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Day of the month, e.g. "14".
     */
    public static String getDay(Date date) {
        return format(date, "d");
    }

    /**
     * Short month name, e.g. "Mar".
     */
    public static String getLocalizedMonth(Date date) {
        return format(date, "MMM");
    }

    /**
     * Week day with day and month, e.g. "Thu, Mar 14".
     */
    public static String getLocalizedShortDay(Date date) {
        String skeleton = "EEEdMMM";
        // getBestDateTimePattern exists from API 18. It orders and punctuates the fields for the
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            skeleton = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);
        } else {
            // Older versions get one fixed order whatever the locale.
            skeleton = "EEE, d MMM";
        }
        return format(date, skeleton);
    }

    public static boolean isToday(Date date) {
        return date != null && DateUtils.isToday(date.getTime());
    }

    public static boolean isYesterday(Date date) {
        // Adding one day moves a time from yesterday into today, so isToday can test it.
        return date != null && DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Track length, e.g. "3:25".
     */
    public static String secondsToMusicFormat(long seconds) {
        return TimeUtil.formatTime(seconds);
    }

    /**
     * E.g. "12:05", or "1:02:05" from one hour.
     */
    public static String secondsToString(long seconds) {
        return TimeUtil.formatTime(seconds);
    }

    private static String format(Date date, String pattern) {
        // A new SimpleDateFormat is built on every call because instances are not thread-safe and
        // must not be shared.
        return date == null ? null : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
