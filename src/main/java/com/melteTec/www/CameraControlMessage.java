/*
 * What-codes for CameraHandler messages, offset from 1000 so they stay clear of the BlackMessage
 * values, which all lie below 1000. CameraController posts most of these codes to its handler
 * thread.
 */
package com.melteTec.www;

/**
 * camera control message codes
 */
class CameraControlMessage {
    static final int MSG_BASE = 1000;
    static final int MSG_INIT = MSG_BASE + 0;
    static final int MSG_SETUP = MSG_BASE + 1;
    static final int MSG_CONFIG = MSG_BASE + 2;
    static final int MSG_PREVIEW_START = MSG_BASE + 3;
    static final int MSG_PREVIEW_STOP = MSG_BASE + 4;
    static final int MSG_SWITCH = MSG_BASE + 5;
    static final int MSG_RELEASE = MSG_BASE + 6;
    static final int MSG_FLASHLIGHT = MSG_BASE + 7;
    static final int MSG_FOCUS = MSG_BASE + 8;
    static final int MSG_DETECT = MSG_BASE + 9;
    static final int MSG_PREVIEW_SETCB = MSG_BASE + 10;
    static final int MSG_INIT_UNDER_API19 = MSG_BASE + 11;
}
