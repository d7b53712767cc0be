/*
 * Records the camera preview and audio into an mp4 segment through a RecorderTask, and reports
 * start, progress, stop and finish as Bundle events. Preview frames arrive in onPreviewFrame, are
 * copied with a nanosecond offset from the first frame, and are queued to a video thread that
 * passes them to the task and emits progress. Audio comes either from a microphone thread this
 * class runs or, in MV mode, from the caller through pushAudioData or control 203. The expected
 * order is init, start, stop, then release. The volatile inPreview and isRecording flags and
 * mRecorderTask are shared between the caller, video, audio and work threads.
 */
package com.melteTec.www;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

class LPRecorder extends AVRecorder implements Camera.PreviewCallback
{
    private static final String TAG = "LPRecorder";

    private Context mContext;

    private CameraSurfaceView mCameraView;

    private IEvent mCallback;

    private AudioRecord mAudioRecord;

    /**
     * Read when the microphone thread starts, so a change made later does not affect a capture
     * already running.
     */
    public int sampleAudioRateInHz =  44100;

    /**
     * mThread runs VideoProcessHandler from init until release; mHandlerThread runs WorkHandler
     * and exists only in MV mode, between start and stop.
     */
    private HandlerThread mHandlerThread,mThread;

    private AudioRecordRunnable mAudioRecorderRunnable;

    private Handler mWorkHandler;

    private Handler mVideoProcessHandler;

    private int mImageWidth = 640;

    private int mImageHeight = 480;

    /**
     * inPreview keeps the microphone loop alive, and isRecording gates both frame queueing and
     * audio reads; both are volatile because they are written by the caller and read on other
     * threads.
     */
    private volatile boolean inPreview = false;

    private volatile boolean isRecording = false;

    private long lastTimeStamp = 0;

    private int mOrientation;

    private long mMinPauseTime = 40 * 1000 * 1000; //40ms

    private int mSurfaceViewHeight = 0;

    /**
     * isVideoFrame and count track how many frames of one kind have arrived in a row, for
     * addFrame.
     */
    private boolean isVideoFrame = true;

    private int count = 0;

    private boolean mIsFinshed = false;

    private boolean mWithMV;

    private IEvent mEventCallback;

    /**
     * startTime is the System.nanoTime of the first preview frame after start; timeStamp is the
     * latest frame's offset from it in nanoseconds and also gives the length reported on stop.
     */
    private long startTime;

    private long timeStamp;

    private RecorderTask mRecorderTask;

    private int mEncodedWidth = 0;

    private int mEncodedHeight = 0;

    private int mPreviewWidth;

    private int mPreviewHeight;

    /**
     * mCameraID and mOrientation are captured by the RecorderTask built in start, and control 208
     * updates them.
     */
    private int mCameraID;

    private String filePath;

    private final Object audioLock = new Object();

    LPRecorder (Context context)
    {
        mContext = context;
        mWithMV = false;
        mEventCallback = null;
    }

    /**
     * Builds a new camera view for cameraid on every call, but creates the video thread only if
     * none exists, so repeated init calls without release reuse it.
     */
    int init (IEvent callback, IEvent eventCallback, int cameraid, IEvent surfaceEvent, IEvent previewEvent)
    {
        mEncodedWidth = 0;
        mEncodedHeight = 0;
        mEventCallback = eventCallback;
        mCameraID = cameraid;
        mCameraView  = new CameraSurfaceView (mContext, cameraid, this);
        mCameraView.setupSurfaceView (cameraid, surfaceEvent, previewEvent);

        if (mThread == null)
        {
            mThread = new HandlerThread("vphThread");
            mThread.start();
            mVideoProcessHandler = new VideoProcessHandler(mThread.getLooper());
        }

        return 0;
    }

    void release ()
    {
        // Queued frames are dropped before quitting so that no frame is handled after release.
        // mThread is set back to null here, so a later init creates a new thread.
        if (mThread != null)
        {
            mVideoProcessHandler.removeMessages(BlackMessage.MSG_RECORDER_VIDEO_ARRIVED);
            mThread.quit();
            mThread = null;
        }
        // Clearing mAudioRecorderRunnable lets the next non-MV start launch a fresh microphone
        // thread, since the current one exits once inPreview is false.
        inPreview = false;
        mAudioRecorderRunnable = null;
        mCameraView.onDestroy();
    }

    View getCameraView ()
    {
        return mCameraView;
    }

    long  getPlayerCurrentPosition()
    {
        return 0;
    }

    /**
     * Returns 0 in every case. In MV mode audio must arrive through pushAudioData or control 203;
     * otherwise a microphone thread starts once and runs until inPreview becomes false, which
     * release does.
     */
    int start (boolean withMV, IEvent callback, String path)
    {
        mWithMV = withMV;
        // inPreview must be true before the microphone thread starts, or its loop would exit at
        // once.
        inPreview = true;
        if (withMV)
        {
            if (mHandlerThread == null)
            {
                mHandlerThread = new HandlerThread("workHandler");
                mHandlerThread.start();
                mWorkHandler = new WorkHandler(mHandlerThread.getLooper());
            }
        }
        else
        {
            if (null == mAudioRecorderRunnable)
            {
                mAudioRecorderRunnable = new AudioRecordRunnable();
                new Thread(mAudioRecorderRunnable).start();
            }
        }
        mCallback = callback;

        // path is joined without a separator, so it must end with one: '/rec/' yields '/rec/part'
        // followed by the current milliseconds and '.mp4'.
        filePath = path + "part" + System.currentTimeMillis() + ".mp4";
        mRecorderTask = null;
        // The task takes the camera id, orientation and current mImageWidth×mImageHeight (640×480
        // by default) at this moment; later control 208 changes reach it through its setters.
        mRecorderTask = new RecorderTask (mCameraID, mOrientation, mImageWidth, mImageHeight, filePath, new SegmentRecordCallbackImp());

      //start record
        if (mCallback != null)
        {
            // The start event carries the path under 'info', while the stop and progress events
            // use 'filePath'.
            Bundle bundle = new Bundle();
            bundle.putInt("event", BlackEvent.EVENT_RECORDER_START);
            bundle.putString("info", filePath);

            mCallback.onEvent(bundle);
        }

        // Resetting startTime makes the first preview frame after this call the zero point;
        // isRecording is set last, so frames are queued only once the task and callback are in
        // place.
        startTime = 0;
        isRecording = true;

        return 0;
    }

    void stop ()
    {
       // stop itself never clears inPreview, so a non-MV microphone thread keeps polling in its 1
       // ms sleep loop until release.
       if (!inPreview)
       {
           return;
       }
       if (mWithMV && mHandlerThread != null)
       {
           // Pending PCM messages are discarded before quitting, so no queued audio reaches the
           // task after stop; the next MV start creates a new thread.
           mWorkHandler.removeMessages(BlackMessage.MSG_RECORDER_PCM_ARRIVED);
           mHandlerThread.quit();
           mHandlerThread = null;
       }

        if (isRecording)
        {
            // Cleared before the task is stopped so that onPreviewFrame and the microphone loop
            // stop feeding it; frames still queued on the video thread are dropped once
            // mRecorderTask is null.
            isRecording = false;
            if(mRecorderTask != null)
            {
                mRecorderTask.stopRecorder();
                mRecorderTask = null;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("event", BlackEvent.EVENT_RECORDER_STOP);
            bundle.putString("filePath", filePath);
            // len is whole seconds of the last frame offset, e.g. 2,500,000,000 ns gives 2.
            bundle.putInt("len", (int)(timeStamp / 1000000000L));
            if (mCallback != null)
            {
                mCallback.onEvent(bundle);
            }

            Bundle bundle1 = new Bundle();
            bundle1.putInt("event", BlackEvent.EVENT_RECORDER_FINISHE);
            bundle1.putString("info", filePath);
            if (mCallback != null)
            {
                mCallback.onEvent(bundle1);
            }
        }
    }

    /**
     * Dispatches a numeric command and ignores values not listed; commands 203 and 208 read from
     * param, so it must be non-null for them.
     */
    void control (int cmd, Bundle param)
    {
        switch (cmd)
        {
            case 0:
                onSwitchCamera ();
                break;
            case 1:
                onSwitchFlash (param);
                break;
            case 201:
                onRecordPause ();
                break;
            case 202:
                onRecordResume ();
                break;
            case 200:
                onSetParam (param);
                break;
            case 204:
                onSetRotation (param);
                break;
            case 208:
                onSetCameraInfo (param);
                break;
            case 203:
                onPushAudioData (param);
                break;
        }
    }

    void finish()
    {
        mIsFinshed = true;
    }

    private void onSwitchCamera ()
    {
        if (mCameraView != null)
        {
            mCameraView.control(0, null);
        }
    }

    private void onSwitchFlash (Bundle param)
    {

    }

    private void onRecordPause ()
    {

    }

    private void onRecordResume ()
    {

    }

    private void onSetParam (Bundle param)
    {

    }

    private void onSetRotation (Bundle param)
    {

    }

    private void onPushAudioData (Bundle param)
    {
        // Audio pushed this way goes straight to the task on the caller's thread, unlike
        // pushAudioData, which queues through WorkHandler; it is lost before start and after stop
        // because the task is null then.
        if (mRecorderTask != null)
        {
            byte[] data = null;
            data = param.getByteArray("audioData");
            mRecorderTask.pushAudioData(data);
        }
    }

    private void onSetCameraInfo (Bundle param)
    {
        // Missing 'id' or 'degree' keys read as 0, as Bundle.getInt returns for absent keys.
        mCameraID = param.getInt("id");
        mOrientation = param.getInt("degree");
        if (mRecorderTask != null)
        {
            mRecorderTask.setCameraId(mCameraID);
            mRecorderTask.setRotation(mOrientation);
        }
    }

    /**
     * Returns true once more than three frames of one kind arrive in a row: three video frames
     * give counts 1, 2, 3 and false, a fourth gives 4 and true, and an audio frame then resets
     * count to 1.
     */
    private boolean addFrame (boolean isVideoFrame)
    {
        if (this.isVideoFrame == isVideoFrame)
        {
            count  ++;
        }
        else
        {
            count  = 1;
        }
        this.isVideoFrame = isVideoFrame;
        if (count > 3)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Saves a preview frame as a JPEG: the NV21 bytes at the preview size are compressed, decoded,
     * rotated 90 degrees for the back camera or 270 for any other, and compressed again into the
     * file. fileName is appended to the directory path directly, so it should start with '/'. I/O
     * errors are printed and not rethrown.
     */
    private void getFirstCapture(byte[] data, String fileName)
    {
        String dircoty = "/sdcard/.VShow/Picture";
        File picture = new File(dircoty);
        if(!picture.exists())
        {
           picture.mkdirs();
        }
        File imgpath = null;
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, mPreviewWidth, mPreviewHeight,null);
        ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
        try
        {
            imgpath = new File(picture.getPath() + fileName);
            if(!imgpath.exists())
            {
                imgpath.createNewFile();
            }
            yuvImage.compressToJpeg(new Rect(0, 0, mPreviewWidth, mPreviewHeight), 100, bos);
            byte[] dataBuffer = bos.toByteArray();
            Bitmap bmp = BitmapFactory.decodeByteArray(dataBuffer, 0, dataBuffer.length);
            bos.close();

            Matrix matrix = new Matrix();
            if (mCameraID == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                matrix.setRotate(90.0f);
            }
            else
            {
                matrix.setRotate(270.0f);
            }

            // Takes a square whose side is the decoded height, from the top-left corner, before
            // rotating: a 640×480 frame gives a 480×480 region.
            Bitmap resizedBitmap = Bitmap.createBitmap(bmp,0,0,bmp.getHeight(), bmp.getHeight(), matrix, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            FileOutputStream output = null;
            output = new FileOutputStream(imgpath);
            output.write(baos.toByteArray());
            output.close();

            bmp.recycle();
            resizedBitmap.recycle();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {

        if(isRecording)
        {
            // The first frame after start fixes startTime; each later frame gets its offset in
            // nanoseconds, e.g. 33,000,000 for a frame 33 ms later.
            if(startTime==0)
            {
                startTime = System.nanoTime();
            }
            timeStamp = (long)(float)(System.nanoTime() - startTime);
            VideoFrameInfo videoFrameInfo = new VideoFrameInfo(data, timeStamp);
            Message p = Message.obtain();
            p.what = BlackMessage.MSG_RECORDER_VIDEO_ARRIVED;
            p.obj = videoFrameInfo;
            mVideoProcessHandler.sendMessage(p);
            lastTimeStamp = timeStamp;
        }
     }

    /**
     * Queues PCM only while recording and once an MV start has created mWorkHandler; the array is
     * queued by reference, so the caller should not refill it until the work thread has handled
     * it.
     */
    void pushAudioData (byte[] data, int size, long timestamp)
    {
        if (isRecording && mWorkHandler != null)
        {
            Message message = new Message();
            message.what = BlackMessage.MSG_RECORDER_PCM_ARRIVED;
            message.obj = data;
            message.arg1 = size;
            message.arg2 = (int)timestamp;
            mWorkHandler.sendMessage(message);
        }
    }

    private class VideoFrameInfo {
        byte[] video;
        long timestamp;
        VideoFrameInfo (byte[] videoFrame , long timestamp){
            // Copies the preview bytes so the queued frame does not share the array the camera
            // passed to onPreviewFrame, which is handled later on the video thread.
            video = new byte[videoFrame.length];
            System.arraycopy(videoFrame, 0, video, 0, videoFrame.length);
            this.timestamp = timestamp;
        }
    }

    private class SegmentRecordCallbackImp implements RecorderTask.SegmentRecordCallback {

        @Override
        public void segmentProgress(int progress) {

        }

        @Override
        public void segmentError(String path, String errorInfo) {
        }

        @Override
        public void segmentFinish(String path, VideoFrameBean videoFrameBean) {

        }

        @Override
        public void segmentSamples(List<VideoFrameBean> videolist) {
       }
    }


    private class VideoProcessHandler extends Handler
    {
        private VideoProcessHandler (Looper workLooper)
        {
            super (workLooper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case BlackMessage.MSG_RECORDER_VIDEO_ARRIVED:
                    // mRecorderTask is read once into a local because stop may set it to null from
                    // another thread between the check and the use; frames still queued after stop
                    // are therefore dropped.
                    RecorderTask task = mRecorderTask;
                    if (task != null) {
                        VideoFrameInfo videoFrameInfo = (VideoFrameInfo) msg.obj;
                        // The task receives microseconds and the progress event milliseconds: an
                        // offset of 2,500,000,000 ns becomes 2,500,000 and 2500.
                        task.pushFrameData(videoFrameInfo.video, videoFrameInfo.timestamp / 1000);
                        if (mCallback != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("event", BlackEvent.EVENT_RECORDER_PROGRESS);
                            bundle.putString("filePath", filePath);
                            bundle.putLong("timestamp", (int) (videoFrameInfo.timestamp / 1000000));
                            mCallback.onEvent(bundle);
                        }
                    }
                    break;
            }
        }
    }
    private class WorkHandler extends Handler
    {
        private WorkHandler (Looper looper)
        {
            super (looper);
        }
        @Override
        public void handleMessage (Message msg)
        {
            switch (msg.what)
            {
                case BlackMessage.MSG_RECORDER_PCM_ARRIVED:
                {
                    byte[] data = (byte[])msg.obj;
                    // Same single read of mRecorderTask as the video handler, so PCM left in the
                    // queue after stop is discarded.
                    RecorderTask task = mRecorderTask;
                    if (task != null)
                    {
                        task.pushAudioData(data);
                    }
                }
                break;
            }

        }
    }

    private class AudioRecordRunnable implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                // Raised to urgent audio priority so that reads keep up with the microphone.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                // The buffer is the platform minimum for the current rate in stereo 16-bit PCM,
                // and the same size is used for every read.
                int bufferSize = AudioRecord.getMinBufferSize(sampleAudioRateInHz,
                        AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        sampleAudioRateInHz, AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                // If the recorder did not initialise, EVENT_MICROPHONE_INIT goes to the event
                // callback given to init and the thread ends.
                if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED)
                {
                    byte[] data = new byte[bufferSize];
                    mAudioRecord.startRecording();
                    // Runs until release clears inPreview; while not recording it sleeps 1 ms per
                    // pass instead of reading, so the microphone stays open between stop and the
                    // next start.
                    while (inPreview)
                    {
                        if (isRecording)
                        {
                            int readSize = mAudioRecord.read(data, 0, data.length);
                            RecorderTask task = mRecorderTask;
                            if (readSize > 0 && task != null)
                            {
                                // The same array is refilled on every read, so the task must take
                                // what it needs from it before the next read.
                                task.pushAudioData(data);
                            }
                        }
                        else
                        {
                            Thread.sleep(1);
                        }
                    }
                    Log.v (TAG, "AudioThread Finished");
                    if (mAudioRecord != null)
                    {
                        mAudioRecord.stop();
                        mAudioRecord.release();
                        mAudioRecord = null;
                    }
                }
                else
                {
                    if (mEventCallback != null)
                    {
                        Bundle info = new Bundle();
                        info.putInt("event", BlackEvent.EVENT_MICROPHONE_INIT);
                        info.putString("info", "Error code is 0");
                        mEventCallback.onEvent(info);
                    }
                }
            }
            catch (Exception e)
            {
               // Any exception, such as one thrown while constructing or starting the AudioRecord,
               // is logged and reported as EVENT_MICROPHONE_INIT with its message, and the thread
               // ends.
               Log.e(TAG, "audioRecordRunnable  ", e);
                if (mEventCallback != null)
                {
                    Bundle info = new Bundle();
                    info.putInt("event", BlackEvent.EVENT_MICROPHONE_INIT);
                    info.putString("info", e.getMessage());
                    mEventCallback.onEvent(info);
                }
            }
        }
    }
}
