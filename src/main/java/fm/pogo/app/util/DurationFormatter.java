package fm.pogo.app.util;

import java.util.Locale;

/**
 * Track lengths as the lists show them.
 */
public final class DurationFormatter {
    private DurationFormatter() {
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on: 75 gives "1:15", 3725 gives "1:02:05". */
    public static String format(int seconds) {
        int hours = seconds / 3600;
        // Minutes within the hour: 3725 leaves 125 after the hour, which gives 2.
        int minutes = seconds % 3600 / 60;
        int rest = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.US, "%d:%02d", minutes, rest);
    }
}
