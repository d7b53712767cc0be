/*
 * Shows the camera preview on its surface and, while recording, feeds preview frames and PCM audio
 * into a RecorderTask built for the target path. initRecorder attaches the camera and sets
 * inPreview; startRecord creates the task and sets isRecording; stopRecord stops it;
 * releaseRecorder ends the preview and the microphone thread. Audio comes from a microphone
 * thread, or in MV mode from pushAudioData through a handler thread. The microphone thread waits
 * on audioLock until onPreviewFrame sees a recording's first frame, so its audio never comes
 * before video. Frames are throttled to one per 40 ms and timed from that first frame.
 */
package com.solrorel.me.recorder;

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
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraView extends SurfaceView implements Camera.PreviewCallback,
        SurfaceHolder.Callback, IRecorder {
    private final String TAG = this.getClass().getSimpleName();

    private Camera mCamera;
    public int sampleAudioRateInHz = 44100; // 音频采样率
    private int mImageWidth = 640;
    private int mImageHeight = 480;;
    private AudioRecord audioRecord; // 声音记录
    private boolean inPreview = false;
    /**
     * Volatile because the microphone thread reads it while other threads write it.
     */
    private volatile boolean isRecording = false; // 录制状态
    /**
     * Stays true until the first preview frame of a recording arrives; while it is true, the
     * microphone thread blocks on audioLock.
     */
    private boolean isFirstFrame = true;
    private HandlerThread mHandlerThread;
    private Handler mWorkHandler;
    public static final int WHAT_PCM_DATA = 1;
    /**
     * timeStamp is nanoseconds since the first frame of the current recording; lastTimeStamp is
     * the timeStamp of the last frame pushed.
     */
    private long startTime, timeStamp, lastTimeStamp = 0;
    private long mMinPauseTime = 1000 * 1000 * 1000 / 25;// 每40毫秒生成一帧录像
    private int mPreviewWidth, mPreviewHeight;
    private int mSurfaceViewHeight = 0;
    private int mCameraId;
    private boolean isVideoFrame = true;
    private int count = 0;

    private RecorderTask curRecorderTask;
    private AudioRecordRunnable audioRecordRunnable;

    private Context mContext;

    private String filePath;
    private boolean mIsFinshed = false;
    /**
     * Monitor shared by onPreviewFrame, stopRecord, releaseRecorder and the microphone thread. It
     * wakes that thread whenever isFirstFrame, isRecording or inPreview change.
     */
    private Object audioLock = new Object();
    private Object balanceLock = new Object();

    private RecorderCallback mCallback;
    private SurfaceHolder mHolder;
    private GestureDetector mGesture;
    private RecorderCallback mRecorderCallback;


    /**
     * Picks the audio source: true takes buffers from pushAudioData through the handler thread,
     * false starts the microphone thread.
     */
    private boolean mIsMV = false;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        init();

    }

    @Override
    public void activityOnResume() {
    }

    @Override
    public void activityOnPause() {
        // Stop must come before release, because stopRecord only acts while inPreview is true and
        // releaseRecorder clears it.
        stopRecord();
        releaseRecorder();
    }

    private void init() {
        // onTouchEvent forwards every event to this detector, which uses mOnGesture for
        // tap-to-focus.
        mGesture = new GestureDetector(getContext(), mOnGesture);
    }

    @Override
    public void initRecorder(Camera camera, int width, int height, int cameraId,
                             int orientation) {
        mCamera = camera;
        mPreviewWidth = width;
        mPreviewHeight = height;
        mCameraId = cameraId;

        Logger.log("SoftEncode", "initRecorder  " + mPreviewWidth + "   " + mPreviewHeight);
        try {
            mCamera.setPreviewDisplay(mHolder);
            // Registers this view for preview data, so onPreviewFrame starts receiving frames once
            // startPreview runs.
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

        inPreview = true;
        // A newly attached camera always starts idle; startRecord must be called to record.
        isRecording = false;
    }

    @Override
    public void releaseRecorder() {
        isRecording = false;
        // Clearing inPreview ends the microphone thread's loop, and notifyAll wakes it if it is
        // waiting for a first frame, so it can release the AudioRecord. Setting the runnable to
        // null lets the next startRecord start a fresh thread.
        inPreview = false;
        audioRecordRunnable = null;
        synchronized (audioLock) {
            audioLock.notifyAll();
        }

        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                // Detaching the display and the callback stops further onPreviewFrame calls into
                // this view.
                mCamera.setPreviewDisplay(null);
                mCamera.setPreviewCallback(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setRecorderCallback(RecorderCallback callback) {
        mCallback = callback;
    }

    @Override
    public void startRecord(String filePath, boolean isMV) {
        // Does nothing until initRecorder has started the preview.
        if (inPreview == true) {
            mIsMV = isMV;
            if (mIsMV) {
                if (mHandlerThread == null) {
                    mHandlerThread = new HandlerThread("workHandler");
                    mHandlerThread.start();
                    mWorkHandler = new WorkHandler(mHandlerThread.getLooper());
                }
            } else {
                // At most one microphone thread runs; it lives across recordings until
                // releaseRecorder.
                if (audioRecordRunnable == null) {
                    audioRecordRunnable = new AudioRecordRunnable();
                    new Thread(audioRecordRunnable).start();
                }
            }

            this.filePath = filePath;

            curRecorderTask = null;
            // Each recording gets its own task, and its segment results and errors are forwarded
            // to mCallback.
            curRecorderTask = new RecorderTask(mCameraId, mImageWidth,
                    mImageHeight, filePath,
                    new RecorderTask.SegmentRecordCallback() {

                        @Override
                        public void segmentSamples(List<VideoFrameBean> samples) {

                        }

                        @Override
                        public void segmentProgress(int oncefinish) {

                        }

                        @Override
                        public void segmentFinish(String path, VideoFrameBean bean) {
                            if (mCallback != null) {
                                mCallback.finishRecordVideo(path, bean);
                            }
                            if (mIsFinshed && mCallback != null) {
                            }
                        }

                        @Override
                        public void segmentError(String path, String msg) {
                            if (mCallback != null) {
                                mCallback.recordError(path, msg);
                            }
                        }
                    });

            if (mCallback != null) {
                mCallback.startRecordVideo(filePath);
            }

            // Set last, so onPreviewFrame and the audio paths start feeding the new task only
            // after it exists.
            isRecording = true;

            Log.d(TAG, "startRecord  FINISH");
        }
    }

    @Override
    public void stopRecord() {
        if (inPreview == true) {
            // In MV mode the handler thread is dropped at every stop and rebuilt by the next
            // startRecord; PCM messages still queued are discarded.
            if (mIsMV && mHandlerThread != null) {
                mWorkHandler.removeMessages(WHAT_PCM_DATA);

                mHandlerThread.quit();
                mHandlerThread = null;
            }

            if (isRecording == true) {
                isRecording = false;
                if (mCallback != null) {

                    // Progress is timeStamp in milliseconds, the time from the first frame to the
                    // last preview frame seen.
                    mCallback.stopRecordVideo(filePath,
                            (int) (timeStamp / (1000 * 1000)));
                }

                if (curRecorderTask != null){
                    curRecorderTask.stopRecorder();
                }


            }
            // Reset so the next recording waits for its own first frame and restarts the clock.
            // notifyAll lets a waiting microphone thread check its loop conditions again.
            isFirstFrame = true;
            synchronized (audioLock) {
                audioLock.notifyAll();
            }
        }
    }


    public void finish() {
        mIsFinshed = true;
        if (mCallback != null) {
        }
    }

    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // onDown must return true, or the detector does not deliver the later single-tap.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Tap-to-focus needs an API level above 14. Only taps whose y is not past the view
            // width trigger it, and only those consume the event.
            if (inPreview && Build.VERSION.SDK_INT > 14) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                if (y <= getWidth()) {
                    if (mCamera != null) {
                        CameraDeviceManager.getInstance(mContext).touchToFocus(
                                x, y, getWidth(), getHeight());
                    }
                    return true;
                }
            }

            return false;
        }

    };

    /**
     * Counts calls in a row with the same flag and returns true only once a run passes three. For
     * example, true, true, true returns false each time and a fourth true returns true; a change
     * of flag resets the count to 1.
     */
    private boolean addFrame(boolean b) {
        boolean result = true;
        if (isVideoFrame != b) {
            count = 1;
        } else {
            count++;
        }
        if (count > 3) {
            result = true;
        } else {
            result = false;
        }
        isVideoFrame = b;
        return result;
    }

    class AudioRecordRunnable implements Runnable {
        @Override
        public void run() {
            try {
                /**
                 * try increase the priority of capture thread
                 */
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                // Stereo, 16-bit, at sampleAudioRateInHz; the record buffer is exactly this
                // minimum size.
                final int minBufferSize = AudioRecord.getMinBufferSize(
                        sampleAudioRateInHz, AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT);
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        sampleAudioRateInHz,
                        AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT, minBufferSize); // 声音记录

                // minBufferSize is in bytes and each short holds two, so one read fills at most
                // one full record buffer.
                short[] buffer = new short[minBufferSize / 2];

                int bufferReadResult = 0;
                // Both this start value and the threshold below are 10,000,000 ns (10 ms).
                // Starting one threshold below zero lets the first read pass for any positive
                // nanoTime.
                long lastAudioThreadPushTime = -1000 * 100 * 100;

                audioRecord.startRecording(); // 开始录制

                // Loops for the whole preview, across recordings, and exits only when inPreview
                // turns false; the AudioRecord is then released.
                while (inPreview) {
                    if (isRecording) {

                        if (isFirstFrame) {
                            synchronized (audioLock) {
                                // The condition is checked again after each wake, so stopRecord
                                // and releaseRecorder also end the wait; the check below then
                                // returns to the outer loop.
                                while (isFirstFrame && isRecording && inPreview) {
                                    try {
                                        audioLock.wait();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (isFirstFrame || !isRecording) {
                                continue;
                            }
                        }

                        bufferReadResult = audioRecord.read(buffer, 0,
                                buffer.length); // 录制音频

                        if (bufferReadResult > 0) {
                            if (curRecorderTask != null) {
                                // bufferReadResult counts shorts read, so only that part of the
                                // buffer is converted.
                                byte[] audioBuffer = RecordCameraTools.Shorts2Bytes(buffer,
                                        bufferReadResult);

                                long currentTime = System.nanoTime();
                                // A buffer is pushed only if more than 10 ms passed since the
                                // previous read. The time is updated on every read, pushed or not,
                                // so reads that come faster are dropped.
                                if (currentTime - lastAudioThreadPushTime > 1000 * 100 * 100) {
                                    curRecorderTask.pushAudioData(audioBuffer);
                                }
                                lastAudioThreadPushTime = currentTime;

                            }
                        }
                    }
                }
                Log.v(TAG, "AudioThread Finished");
                if (audioRecord != null) {
                    audioRecord.stop(); // 停止录制
                    audioRecord.release(); // 释放资源
                    audioRecord = null;
                    Log.v(TAG, "audioRecord released");
                }
            } catch (Exception e) {
                Log.e(TAG, "audioRecordRunnable  ", e);
            }
        }
    }

    /**
     * Saves a cover JPEG from one NV21 preview frame under StoragePaths.coverPath. name is
     * appended to the directory path with no separator, so it must carry its own.
     */
    private void getFirstCapture(byte[] original, String name) {
        File sdDir = new File(StoragePaths.coverPath);

        if (!sdDir.exists()) {
            sdDir.mkdirs();
        }
        YuvImage image = new YuvImage(original, ImageFormat.NV21,
                mPreviewWidth, mPreviewHeight, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            File f = new File(sdDir.getPath() + name);
            if (!f.exists()) {
                f.createNewFile();
            }

            // Encodes NV21 to JPEG at full quality, then decodes it back into a Bitmap so it can
            // be rotated.
            image.compressToJpeg(
                    new Rect(0, 0, mPreviewWidth, mPreviewHeight), 100, stream);
            Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(),
                    0, stream.toByteArray().length);

            stream.close();

            Matrix matrix = new Matrix();
            // Camera id 0 is rotated 90 degrees; any other id is rotated 270.
            if (mCameraId == 0) {
                matrix.setRotate(90);
            } else {
                matrix.setRotate(270);
            }
            // Takes a height × height square from the top-left corner, so a 640×480 frame keeps
            // its left 480×480 before rotation.
            Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getHeight(),
                    bmp.getHeight(), matrix, true);
            ByteArrayOutputStream stream02 = new ByteArrayOutputStream();
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, stream02);

            FileOutputStream output = new FileOutputStream(f);
            output.write(stream02.toByteArray());
            output.close();

            bmp.recycle();
            rotated.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isRecording) {
            if (isFirstFrame) {
                // Done under audioLock so the microphone thread cannot miss this wake between its
                // check and its wait.
                synchronized (audioLock) {
                    isFirstFrame = false;
                    audioLock.notifyAll();
                }
                startTime = System.nanoTime();

                // Starting one interval below zero lets the first frame pass the check below:
                // timeStamp is just above 0, so the difference exceeds 40 ms.
                lastTimeStamp = 0 - mMinPauseTime;
                if (mCallback != null) {
                    mCallback.onVideoFrame();
                }
            }
            timeStamp = System.nanoTime() - startTime;

            // Keeps at most one frame per mMinPauseTime. Frames that arrive sooner are dropped,
            // but they still advance timeStamp, which stopRecord reports.
            if (timeStamp - lastTimeStamp > mMinPauseTime) {
                if (curRecorderTask != null) {
                    // The task receives frame times in microseconds.
                    curRecorderTask.pushFrameData(data, timeStamp / 1000);

                    if (mCallback != null) {
                        mCallback.updataRecordVideo(filePath,
                                (int) (timeStamp / (1000 * 1000)));
                    }
                }

                lastTimeStamp = timeStamp;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCallback != null) {
            // Reports readiness as soon as the preview surface exists.
            mCallback.recorderPrepared();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps the detector consumes never reach the default touch handling.
        if (mGesture.onTouchEvent(event)) {
            return true;
        }  else {
            return super.onTouchEvent(event);
        }
    }

    private class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_PCM_DATA: {
                    // Only the buffer is used; the size and pts carried in arg1 and arg2 are
                    // ignored here.
                    byte[] pcm = (byte[]) msg.obj;
                    if (curRecorderTask != null)
                        curRecorderTask.pushAudioData(pcm);
                    break;
                }

                default:
                    break;
            }
        }
    }

    @Override
    public void pushAudioData(byte[] data, int size, long pts) {
        // Buffers that arrive outside a recording, or outside MV mode, are dropped. Posting them
        // runs RecorderTask.pushAudioData on the handler thread instead of the caller's.
        if (isRecording && mWorkHandler != null) {
            Message msg = new Message();
            msg.what = WHAT_PCM_DATA;
            msg.obj = data;
            msg.arg1 = size;
            // pts is narrowed to int, which keeps only its low 32 bits.
            msg.arg2 = (int) (pts);
            mWorkHandler.sendMessage(msg);
        }
    }

}
