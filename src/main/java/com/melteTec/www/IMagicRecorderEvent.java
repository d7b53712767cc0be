/*
 * Public listener for recorder, camera, player, face-detection and microphone events. Each event
 * is passed as an integer code with an untyped Object parameter. The codes are EVENT_BASE plus 1
 * through 31 in order, so each is unique and EVENT_BASE itself is never used as a code; a new code
 * should take offset 32 to stay distinct.
 */
package com.melteTec.www;

public interface IMagicRecorderEvent {

    /**
     * Every constant below is an offset from this base, so changing it shifts all 31 codes
     * together.
     */
    public static final int EVENT_BASE = 0x0000;
    public static final int EVENT_RELEASE = EVENT_BASE + 1;
    public static final int EVENT_START = EVENT_BASE + 2;
    public static final int EVENT_STOP = EVENT_BASE + 3;
    public static final int EVENT_PAUSE = EVENT_BASE + 4;
    public static final int EVENT_RESUME = EVENT_BASE + 5;
    public static final int EVENT_SET_SPEED = EVENT_BASE + 6;
    public static final int EVENT_SET_SHADER = EVENT_BASE + 7;
    public static final int EVENT_SET_FLASH = EVENT_BASE + 8;
    public static final int EVENT_SET_FOCUS =  EVENT_BASE + 9;
    public static final int EVENT_SET_SWITCH =  EVENT_BASE + 10;
    public static final int EVENT_RECORDER_START = EVENT_BASE + 11;
    public static final int EVENT_RECORDER_PROGRESS = EVENT_BASE + 12;
    public static final int EVENT_RECORDER_FINISH = EVENT_BASE + 13;
    public static final int EVENT_RECORDER_ERROR = EVENT_BASE + 14;
    public static final int EVENT_RECORDER_STOP = EVENT_BASE + 15;
    public static final int EVENT_RECORDER_VIDEOFRAME = EVENT_BASE + 16;
    public static final int EVENT_RECORDER_PREPARED = EVENT_BASE + 17;
    public static final int EVENT_CAMERA_CLOSED = EVENT_BASE + 18;
    public static final int EVENT_CAMERA_OPENED = EVENT_BASE + 19;
    public static final int EVENT_CAMERA_SWITCHED = EVENT_BASE + 20;
    public static final int EVENT_CAMERA_FLASH = EVENT_BASE + 21;
    public static final int EVENT_CAMERA_FOCUS = EVENT_BASE + 22;
    public static final int EVENT_CAMERA_ERROR = EVENT_BASE + 23;
    public static final int EVENT_CAMERA_TAKING = EVENT_BASE + 24;
    public static final int EVENT_PLAYER_INIT = EVENT_BASE + 25;
    public static final int EVENT_PLAYER_PAUSE = EVENT_BASE + 26;
    public static final int EVENT_PLAYER_SEEK =  EVENT_BASE + 27;
    public static final int EVENT_PLAYER_FINISH = EVENT_BASE + 28;
    public static final int EVENT_PLAYER_PUSHAUDIODATA = EVENT_BASE + 29;
    public static final int EVENT_FACE_DETECT_INIT_FINISHED = EVENT_BASE + 30;
    public static final int EVENT_MICROPHONE_ERROR = EVENT_BASE + 31;

    /**
     * This interface does not fix what param holds; the receiver must infer its type from the
     * event code before casting.
     */
    void onEvent(int event, Object param);
}
