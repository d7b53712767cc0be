package com.solrorel.me.tools;

/**
 * Time texts of the notices, music and history lists; the formats are TimeUtils' and TimeTools'.
 */
public class TimeFormatter extends TimeUtils {

    /** A server time in seconds as 1m, N min, N h, N d, N y ago. */
    public static String format(String seconds) {
        return getTime(seconds);
    }

    /** A length in milliseconds as mm:ss. */
    public static String format(long millis) {
        return transformTime(millis);
    }

    /**
     * Gives the same output as format(long).
     */
    public static String formatDuration(long millis) {
        return transformTime(millis);
    }

    /** A server time in seconds as yyyy.MM.dd  HH:mm. */
    public static String formatTime(long seconds) {
        // Takes seconds, unlike format(long) and formatDuration(), which take milliseconds.
        return getServerTimeFormatyMdHm(seconds);
    }
}
