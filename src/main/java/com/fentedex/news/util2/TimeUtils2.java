package com.fentedex.news.util2;

import android.os.SystemClock;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the lists (relative times, clock times, dates) and the guard against repeated
 * taps.
 */
public final class TimeUtils2 {
    /** Taps closer together than this count as one. */
    static final long RAPID_REPEAT_MS = 500L;
    private static long lastTap = -RAPID_REPEAT_MS;

    private TimeUtils2() {
    }

    /**
     * True when the previous call was less than RAPID_REPEAT_MS ago; every call restarts the
     * window only when it is let through.
     */
    public static synchronized boolean isRapidRepeat() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastTap < RAPID_REPEAT_MS) {
            return true;
        }
        lastTap = now;
        return false;
    }

    public static boolean isFastClick() {
        return isRapidRepeat();
    }

    public static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String currentHourMinute() {
        return format("HH:mm", System.currentTimeMillis());
    }

    public static String formatDate(long time) {
        return format("MMM d, yyyy", time);
    }

    public static String formatDayTime(long time) {
        return format("MMM d HH:mm", time);
    }

    /**
     * "5 minutes ago" and the like, abbreviated when abbrev is set; with showDate, times a day old
     * or more show their date instead.
     */
    public static String formatRelativeTime(long time, boolean abbrev, boolean showDate) {
        long now = System.currentTimeMillis();
        if (showDate && now - time >= DateUtils.DAY_IN_MILLIS) {
            return formatDate(time);
        }
        return DateUtils.getRelativeTimeSpanString(Math.min(time, now), now, DateUtils.MINUTE_IN_MILLIS,
                abbrev ? DateUtils.FORMAT_ABBREV_RELATIVE : 0).toString();
    }

    public static String formatTimeAgo(long time) {
        return formatRelativeTime(time, true, false);
    }

    public static String formatTimeSpan(long time) {
        return formatRelativeTime(time, true, false);
    }

    public static String formatTimeSpanWithDot(long time) {
        return " · " + formatTimeSpan(time);
    }

    public static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
