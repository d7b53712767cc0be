/*
 * Two playback states, playing and paused, as plain enum constants.
 */
package fm.pogo.app.player;

public enum PlaybackStatus {
    PLAYING,
    PAUSED
}
