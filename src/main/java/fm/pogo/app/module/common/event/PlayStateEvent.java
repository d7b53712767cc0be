package fm.pogo.app.module.common.event;

/**
 * Posted by the player page when playback changes: 1 playing or preparing, 2 paused.
 */
public class PlayStateEvent {
    private final int state;

    /**
     * The value is not checked here, so pass only 1 or 2.
     */
    public PlayStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
