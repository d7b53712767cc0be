/*
 * Records one segment to filePath through the native RecorderUtils. The constructor configures
 * video size and audio parameters, then starts the native recorder on an AsyncTask background
 * thread. The caller then feeds YUV frames through pushFrameData and PCM through pushAudioData.
 * stopRecorder stops the recorder on a new thread and reports the file, together with the first
 * pushed frame as a thumbnail, through SegmentRecordCallback.segmentFinish.
 */
package com.solrorel.me.recorder;

import android.graphics.ImageFormat;
import android.os.AsyncTask;
import android.util.Log;

import com.solrorel.me.tools.Logger;
import com.solrorel.vshowapp.recorder.RecorderUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecorderTask {
    private String TAG = "SoftEncode";
    RecorderUtils utils = null;
    private SegmentRecordCallback mCallback;
    private int mCamera;
    private String filePath;
    private int mImageWidth;
    private int mImageHeight;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int rotation = 90;
    private byte[] mFirstFrameData = null;
    private boolean utilsInitFinish = false;
    private boolean haveHandleStop = false;

    private AtomicBoolean mIsStop = new AtomicBoolean(false);
    private AtomicBoolean mIsFinish = new AtomicBoolean(false);

    public RecorderTask(int camera, int width, int height, String path, SegmentRecordCallback callback) {

        mCamera = camera;
        // Camera index 0 gets a rotation of 90; any other index gets 270. The value is passed with
        // every frame and stored in the thumbnail.
        rotation = mCamera != 0 ? 270 : 90;
        mImageWidth = width;
        mImageHeight = height;
        mPreviewWidth = width;
        mPreviewHeight = height;
        filePath = path;
        mCallback = callback;
        utils = new RecorderUtils();
        utils.nativeMediaNativeIinit();
        utils.nativeSetVideoParam(width, height, 1);
        utils.nativeSetAudioParam(44100, 2);

        (new InitTask()).execute(new String[]{null, null, null});
    }

    /**
     * Moves nativeMediaRecoderStart off the constructing thread. The three null String arguments
     * are not read.
     */
    private class InitTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {

            utils.nativeMediaRecoderStart(0, filePath);
            Logger.d(TAG, "nativeMediaRecoderStart");
            return null;
        }

    }


    /**
     * The first non-null buffer is kept by reference, not copied, as the thumbnail handed to
     * segmentFinish. Later writes into that array by the caller therefore show up in the
     * thumbnail.
     */
    public void pushFrameData(byte[] data, long time) {
        Logger.d(TAG, "pushFrameData   " + time + "  " + data.length);
        if(data != null){
            utils.nativePushYuvData(data, time, rotation);
            if(mFirstFrameData == null){
                mFirstFrameData = data;
            }
        }
    }

    public void pushAudioData(byte[] data) {
        Log.d(TAG, "pushAudioData ");
        utils.nativePushPcmData(data, 1);
    }

    /**
     * The native stop runs on a new thread so the caller does not wait for it. segmentFinish is
     * therefore invoked on that thread, not the caller's.
     */
    public void stopRecorder() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "BEFORE  nativeMediaRecoderStop ");
                utils.nativeMediaRecoderStop();
                Logger.d(TAG, "AFTER  nativeMediaRecoderStop ");
                if (mCallback != null) {
                    // mPreviewWidth and mPreviewHeight hold the frame size given to the
                    // constructor. The format is always NV21.
                    VideoFrameBean video = new VideoFrameBean(mFirstFrameData, mPreviewWidth, mPreviewHeight, rotation, ImageFormat.NV21);
                    // mFirstFrameData is null here if no frame was pushed before stopping.
                    mCallback.segmentFinish(filePath, video);
                    Log.d(TAG, "mCallback.segmentFinish(filePath);");

                }
            }
        })).start();
    }

    /**
     * segmentFinish is the only method of this interface that this class invokes.
     */
    public interface SegmentRecordCallback {
        void segmentProgress(int second);

        void segmentFinish(String filePath, VideoFrameBean thumbFrame);

        void segmentError(String filePath, String message);

        void segmentSamples(List<VideoFrameBean> videoFrames);
    }
}
