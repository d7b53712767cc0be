package fm.pogo.app.util;

/**
 * The label on the player's seek bar thumb.
 */
public final class ProgressFormatter {
    private ProgressFormatter() {
    }

    /**
     * Time played and total time of a track of duration seconds, with the bar at progress of max:
     * "0:30/2:00". A bar with no max yet shows no time played.
     */
    public static String format(int duration, int progress, int max) {
        // Long maths keeps duration times progress from overflowing. For example, 120 s with the
        // bar at 25 of 100 gives 30, shown as "0:30/2:00".
        int played = max > 0 ? (int) ((long) duration * progress / max) : 0;
        return DurationFormatter.format(played) + "/" + DurationFormatter.format(duration);
    }
}
