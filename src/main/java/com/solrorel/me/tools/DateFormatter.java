package com.solrorel.me.tools;

import java.util.Locale;

/**
 * The date texts of the lists and pages, from the server's times in seconds; the formats are
 * TimeUtils' and TimeTools'.
 */
public class DateFormatter extends TimeUtils {

    /** Message style: HH:mm today, then yesterday, the weekday, MM-dd and yyyy-MM-dd. */
    public static String formatTime(String seconds) {
        return getTimeFormatMessage(seconds);
    }

    /** just now, N min ago, N h ago, then MM-dd or yyyy-MM-dd. */
    public static String format(String seconds) {
        return transform(seconds);
    }

    /** 1m, N min, N h, N d, N y ago. */
    public static String formatDate(String seconds) {
        return getTime(seconds);
    }

    /** A remaining time in seconds as days and h:mm:ss, e.g. 90061 gives "1d 01:01:01". */
    public static String formatDuration(long seconds) {
        // Each field is an integer division of the total: 90061 = 1*86400 + 1*3600 + 1*60 + 1.
        // Days have no upper limit.
        return String.format(Locale.US, "%dd %02d:%02d:%02d", seconds / 86400, seconds % 86400 / 3600,
                seconds % 3600 / 60, seconds % 60);
    }

    public static String currentTime() {
        return getTimeInStringFromMs(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /** Whether two times in milliseconds fall on the same local day. */
    public static boolean isSameDay(long firstTime, long otherTime) {
        // Both arguments are in milliseconds, unlike the seconds strings taken above.
        return CommonTools.isSameDay(firstTime, otherTime);
    }
}
