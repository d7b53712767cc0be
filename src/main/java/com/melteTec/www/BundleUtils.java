/*
 * String keys for the Bundles passed between the camera, filter, recorder and event code. The
 * writer and the reader must use the same constant, because the key string is the only link
 * between them. For example, CameraController.touchToFocus stores the tap position and view size
 * under the CAMERA_FOCUS keys, and CameraGLSurfaceView.control reads flash, filter, sticker,
 * rotation and EVENT_ARG values from the bundle its caller passes.
 */
package com.melteTec.www;

public class BundleUtils {
    // camera status and resolution keys
    public static final String CAMERA_ID = "id";
    public static final String CAMERA_PREVIEW_WIDTH = "pw";
    public static final String CAMERA_PREVIEW_HEIGHT = "ph";
    public static final String CAMERA_ORIENTATION = "degree";
    public static final String CAMERA_SWITCH = "canSwitch";

    /**
     * CameraGLSurfaceView.control reads FLASH_STATE as a boolean for control type 1.
     */
    public static final String FLASH_STATE = "flashState";
    public static final String FLASH_EXIST = "hasFlash";

    /**
     * touchToFocus writes these as ints: the tap's x and y, plus the view's width and height under
     * the w and h keys.
     */
    public static final String CAMERA_FOCUS_POSX = "xpos";
    public static final String CAMERA_FOCUS_POSY = "ypos";
    public static final String CAMERA_FOCUS_STATE = "focus";
    public static final String CAMERA_FOCUS_ASPECT_HORIZONTAL = "w";
    public static final String CAMERA_FOCUS_ASPECT_VERTICAL = "h";

    // filter, sticker and gesture keys
    public static final String FILTER_ADD_MODE = "mode";
    public static final String FILTER_PARAM_TYPE = "pt";
    public static final String FILTER_PARAM_VALUE = "pv";
    public static final String FILTER_BEAUTY_PARAM = "FBParam";
    public static final String FILTER_TYPE = "ft";
    public static final String FILTER_TEMPLATE = "template";
    public static final String MODEL_BEAUTY = "bm";
    public static final String MODEL_FACE = "fm";
    public static final String MODEL_GESTURE = "gm";
    /**
     * STICKER_PATH and GESTURE_RES_PATH share the same key string, so one Bundle can hold only one
     * of the two values at a time.
     */
    public static final String STICKER_PATH = "path";
    public static final String GESTURE_RES_PATH = "path";

    // recorder keys
    public static final String RECORDER_SPEED = "speed";
    public static final String RECORDER_VIDEO_WIDTH = "width";
    public static final String RECORDER_VIDEO_HEIGHT = "height";
    public static final String RECORDER_VIDEO_FPS = "fps";
    public static final String RECORDER_IS_FIRST_PART_OF_MP4S = "isFirstPartofMP4s";
    public static final String RECORDER_AUDIO_PLAYER_DATA = "audioData";
    public static final String RECORDER_AUDIO_SAMPLERATE = "samplerate";
    public static final String RECORDER_AUDIO_CHANNEL = "channel";
    public static final String RECORDER_AUDIO_BITRATE = "bitrate";
    public static final String RECORDER_AUDIO_POSITON_SEEK = "seekPos";
    public static final String RECORDER_AUDIO_POSITON_START = "spos";
    public static final String RECORDER_AUDIO_POSITON_END = "epos";
    public static final String RECORDER_PATH = "filePath";
    public static final String RECORDER_MV_PATH = "mvPath";
    public static final String RECORDER_FILE = "file";
    public static final String RECORDER_FILE_LENGTH = "len";
    public static final String RECORDER_PROGRESS = "progress";
    public static final String RECORDER_WITH_MV = "isMV";
    /**
     * RECORDER_VIDEO_CALLBACK and RECORDER_VIDEO_SET_ROTATION are different keys. Control type 10
     * reads the rotation as an int under RECORDER_VIDEO_SET_ROTATION.
     */
    public static final String RECORDER_VIDEO_CALLBACK = "rotationType";
    public static final String RECORDER_VIDEO_SET_ROTATION = "rotation";
    public static final String RECORDER_AUDIO_ENCODED_SIZE = "encodedSize";
    public static final String RECORDER_ISFIRSTPART = "isFirstPart";
    public static final String RECORDER_TIMESTAMP = "timestamp";

    // event info keys
    public static final String EVENT_TAG = "event";
    /**
     * EVENT_ARG1 and EVENT_ARG2 serve as generic int slots. Control type 12 reads them as encoder
     * width and height. Type 13 reads EVENT_ARG1 as a callback type, and type 14 reads it as a
     * surface type.
     */
    public static final String EVENT_ARG1 = "arg1";
    public static final String EVENT_ARG2 = "arg2";
    public static final String EVENT_INFO = "info";

    public static final String LIVE_STATISTICS = "statistics";
}
