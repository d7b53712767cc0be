/*
 * Shared constants for the GL drawing and gesture code: error codes, rotation ids, message ids,
 * callback event ids, parameter type tags and texture coordinate tables for four rotations, plus a
 * helper that stops a HandlerThread. Message ids use separate bases, 0, 100 and 1000, so values
 * from different groups never collide.
 */
package com.melteTec.www;

import android.os.Build;
import android.os.HandlerThread;

class GLDrawer2DUtils{

    // error code
    static final int ERROR_OK = 0;
    static final int ERROR_INVALID_PARAMETER = 1;
    static final int ERROR_FILE_NOT_FOUND = 2;
    static final int ERROR_FILE_READ = 3;
    static final int ERROR_JSON_PARSE = 4;
    static final int ERROR_NO_EFFECT_IN_TEMPLATE = 5;
    static final int ERROR_EXCEPTION = 6;
    static final int ERROR_INVALID_SOURCE_FORMAT = 7;
    static final int ERROR_INVALID_SHADER_CODE = 8;
    static final int ERROR_FILTER_CREATE = 9;
    static final int ERROR_GESTURE_PATH_NOT_SET = 10;
    static final int ERROR_GESTURE_PATH_NOT_FOUND = 11;
    static final int ERROR_GESTURE_PATH_NO_RESOURCE = 12;

    /**
     * Rotation ids 0 to 3 are table selectors, not degrees.
     */
    static final int ROTATE0 = 0;
    static final int ROTATE90 = 1;
    static final int ROTATE180 = 2;
    static final int ROTATE270 = 3;

    static final int FLOAT_SIZE = 4;
    /**
     * Eight bytes per 2D vertex: two floats of four bytes each.
     */
    static final int VERTEX_SZ = 2 * FLOAT_SIZE;

    // msg
    private static final int MSG_BASE = 0;
    static final int MSG_FILTER_ADD = 1;
    static final int MSG_FILTER_REMOVE = 2;
    static final int MSG_FILTER_OUTPUT2SURFACE_CREATE = 3;
    static final int MSG_FILTER_OUTPUT2SURFACE_DELETE = 4;
    static final int MSG_FILTER_UPDATE_PARAMETER = 5;
    static final int MSG_FILTER_SET_PARAM = 6;
    static final int MSG_FILTER_GESTURE_DISPLAY = 7;
    static final int MSG_FILTER_GESTURE_STOP = 8;
    static final int MSG_FILTER_GESTURE_FINISHED = 9;
    static final int MSG_FACEPP_GESTURE_RECOGNIZE = 10;
    static final int MSG_FACEPP_GESTURE_INIT = 11;
    static final int MSG_FACEPP_GESTURE_DESTROY = 12;
    static final int MSG_FACEPP_GESTURE_CONFIG = 13;
    static final int MSG_RELEASE = 14;

    static final int MSG_FACEPP_FACE_DETECT = 15;
    static final int MSG_FACEPP_FACE_DETECT_ADD_STICKER = 16;
    static final int MSG_FACEPP_FACE_DETECT_REMOVE_STICKER = 17;
    static final int MSG_UPDATE_SURFACE_FILTER_INFO = 18;

    private static final int MSG_FPP_BASE = 100;
    /**
     * Resolves to 101; this group runs 101 to 107.
     */
    static final int MSG_FPP_EGL_INIT = MSG_FPP_BASE + 1;
    static final int MSG_FPP_EGL_RELEASE = MSG_FPP_BASE + 2;
    static final int MSG_FPP_FD_INIT = MSG_FPP_BASE + 3;
    static final int MSG_FPP_FD_RELEASE = MSG_FPP_BASE + 4;
    static final int MSG_FPP_SET_PARAM = MSG_FPP_BASE + 5;
    static final int MSG_FPP_ADD_STICKER = MSG_FPP_BASE + 6;
    static final int MSG_FPP_REMOVE_STICKER = MSG_FPP_BASE + 7;

    //=== callback
    private static final int EVENT_BASE = 1000;
    /**
     * Events run 1000 to 1003 and stay clear of both message ranges.
     */
    static final int EVENT_FILTER_ADD = EVENT_BASE + 0;
    static final int EVENT_GESTURE_ADD = EVENT_BASE + 1;
    static final int EVENT_GESTURE_FILE_NOT_FOUND = EVENT_BASE + 2;
    static final int EVENT_GESTURE_UNKNOWN_EXCEPTION = EVENT_BASE + 3;

    //=== facepp
    static int PARAM_TYPE_INT = 0;
    static int PARAM_TYPE_FLOAT = 1;

    // texcoord for vertex[4]
    static final float TEXCOORD0[] = { 0.f, 0.f,
                                       1.f, 0.f,
                                       0.f, 1.f,
                                       1.f, 1.f };

    /**
     * Each table lists four (u, v) pairs in vertex order; here vertex 0 gets (1, 0), which
     * TEXCOORD0 gives vertex 1, so the texture is mapped one quarter turn round.
     */
    static final float TEXCOORD90[]={ 1.f, 0.f,
                                      1.f, 1.f,
                                      0.f, 0.f,
                                      0.f, 1.f };

    /**
     * TEXCOORD0 in reverse order: each vertex gets its opposite corner, vertex 0 getting (1, 1).
     */
    static final float TEXCOORD180[]= { 1.f, 1.f,
                                        0.f, 1.f,
                                        1.f, 0.f,
                                        0.f, 0.f };

    /**
     * Vertex 0 gets (0, 1), which TEXCOORD0 gives vertex 2, the quarter turn opposite to
     * TEXCOORD90.
     */
    static final float TEXCOORD270[]={ 0.f, 1.f,
                                       0.f, 0.f,
                                       1.f, 1.f,
                                       1.f, 0.f };
    /**
     * Four vertices of VERTEX_SZ bytes make 32 bytes per coordinate table.
     */
    private static final int VERTEX_NUM = 4;

    /**
     * A null thread is ignored; from API 18 quitSafely lets messages already due finish before the
     * looper stops, while older versions fall back to quit, which drops pending messages.
     */
    static void quitThread(HandlerThread thread){
        if (thread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                thread.quitSafely();
            } else {
                thread.quit();
            }
        }
    }


}
