/*
 * Integer event codes that listeners receive, grouped by source into separate numeric bands:
 * camera events 0 to 9, recorder events 101 to 105, player events 201 and 202, and one render
 * event at 301.
 */
package com.melteTec.www;

// event types passed to the event listeners
class BlackEvent {
    static final int EVENT_CAMERA_OPEN = 0;
    static final int EVENT_CAMERA_CLOSE = 1;
    static final int EVENT_CAMERA_ERROR = 2;
    static final int EVENT_CAMERA_TAKING = 3;
    static final int EVENT_CAMERA_FLASH = 4;
    static final int EVENT_CAMERA_SWITCH = 5;
    static final int EVENT_CAMERA_FOCUS = 6;
    static final int EVENT_CAMERA_INIT = 7;
    static final int EVENT_CAMERA_RESOLUTION = 8;
    static final int EVENT_MICROPHONE_INIT = 9;

    // recorder event
    static final int EVENT_RECORDER_START = 101;
    /**
     * Recorder codes start at 101, so they cannot collide with the camera band, which stays below
     * 100.
     */
    static final int EVENT_RECORDER_PROGRESS = 102;
    static final int EVENT_RECORDER_STOP = 103;
    static final int EVENT_RECORDER_FINISHE = 104;
    static final int EVENT_RECORDER_ERROR = 105;

    // event of player
    static final int EVENT_PLAYER_PLAYED = 201;
    static final int EVENT_PLAYER_FINISH = 202;

    // event of render
    static final int EVENT_RENDER_FDINIT_FINISHED = 301;
}
