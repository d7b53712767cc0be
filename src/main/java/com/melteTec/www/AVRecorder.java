package com.melteTec.www;

import android.os.Bundle;
import android.view.View;

/**
 * A camera recorder for MagicRecorder: HPRecorder (GL and MediaCodec) or LPRecorder (preview
 * frames and the native soft encoder). control takes the codes listed in HPRecorder.control.
 */
abstract class AVRecorder {
    abstract View getCameraView();

    abstract long getPlayerCurrentPosition();

    /**
     * Audio and video each get an event for their data and one for finishing.
     */
    abstract int init(IEvent audioEvent, IEvent audioFinishEvent, int facing, IEvent videoEvent, IEvent videoFinishEvent);

    abstract void release();

    abstract int start(boolean withMv, IEvent callback, String outPath);

    abstract void stop();

    abstract void control(int code, Bundle params);
}
