/*
 * Contract between the recording screen and a recorder view: lifecycle hooks, camera setup,
 * starting and stopping a recording, an external audio input, and the callbacks it reports back.
 */
package com.solrorel.me.recorder;

import android.hardware.Camera;

import java.util.List;

public interface IRecorder {

    interface RecorderCallback {
        // 准备好
        public void recorderPrepared();

        public void recordError(String mTempFile, String msg);

        public void startRecordVideo(String mTempFile);

        public void updataRecordVideo(String mTempFile, int progress);

        public void finishRecordVideo(String mTempFile, VideoFrameBean bean);

        public void stopRecordVideo(String mTempFile, int progress);

        public void onfinish(List<VideoFrameBean> mVideoFrameBeans);

        public void onVideoFrame();

        public void onAudioError();
    }


    void activityOnResume();

    void activityOnPause();

    void initRecorder(Camera camera, int width, int height, int cameraId, int mOrientation);

    void releaseRecorder();

    /**
     * Feeds PCM from an outside source; CameraView uses it only while recording with isMV true.
     */
    void pushAudioData(byte[] data, int size, long pts);

    void setRecorderCallback(RecorderCallback callback);

    /**
     * isMV selects the audio source for this recording: external pushAudioData or the microphone.
     */
    void startRecord(String filename, boolean isMV);

    void stopRecord();
}
