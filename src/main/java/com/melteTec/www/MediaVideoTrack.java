package com.melteTec.www;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Bundle;
import android.view.SurfaceView;

/**
 * The video half of a recording or a live stream: the camera view (CameraGLSurfaceView) draws each
 * camera frame through the filter chain, this track draws it once more into the input surface of
 * an H.264 MediaVideoEncoder, and a drain thread writes the encoded frames to the sink. Filters,
 * stickers, gestures, camera and flash go to the camera view as its control codes.
 */
class MediaVideoTrack implements ICameraData {
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Fixed rate, also given to the encoder as its frame rate.
     */
    private static final int FPS = 20;

    private final Context mContext;
    private final ISimpleEvent mFinishedEvent;
    private CameraGLSurfaceView mCameraView;
    private IEvent mVideoCallBack;

    private MediaVideoEncoder mEncoder;
    private Thread mDrainThread;
    private String mUrl;
    private AMediaSink mSink;
    /**
     * 800 kbps until setBitrate is called; it applies to the next start and to a running encoder.
     */
    private int mBitrate = 800000;
    private float mSpeed = 1.0f;
    private boolean mNeedBaseTime = true;
    /**
     * Kept so that every start hands the current rotation to the camera view.
     */
    private int mRotation = 0;
    private boolean mStarted = false;

    // used on the camera view's GL thread only
    private EGLContext mSharedContext;
    private EGLBase mEgl;
    private EGLBase.EglSurface mEncoderSurface;

    MediaVideoTrack(Context context, ISimpleEvent finishedEvent) {
        mContext = context;
        mFinishedEvent = finishedEvent;
    }

    void init(int facing, IEvent cameraEvent, IEvent renderEvent) {
        mCameraView = new CameraGLSurfaceView(mContext);
        mCameraView.setCameraDataCallback(this);
        mCameraView.setupSurfaceView(facing, cameraEvent, renderEvent);
    }

    ICameraView getCameraView() {
        return mCameraView;
    }

    SurfaceView getSurfaceView() {
        return mCameraView;
    }

    void setVideoCallBack(IEvent callback) {
        mVideoCallBack = callback;
    }

    void setBaseInfo(boolean needBaseTime) {
        mNeedBaseTime = needBaseTime;
    }

    void setBitrate(int bitrate) {
        mBitrate = bitrate;
        if (mEncoder != null) {
            mEncoder.setBitrate(bitrate);
        }
    }

    void setSpeed(float speed) {
        mSpeed = speed;
        if (mEncoder != null) {
            mEncoder.setRecordingSpeed(speed);
        }
    }

    /**
     * Starts encoding at the given size into the sink; url is the file or stream the sink writes
     * to, and an rtmp address adds the 16:9 live framing. Returns 0, or MediaVideoEncoder's status
     * (22 when the device has no H.264 encoder).
     */
    int start(String url, int width, int height, boolean firstPart, AMediaSink sink) {
        // Set before anything can fail, so stop still reports the end after a failed start.
        mStarted = true;
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        // Surface input: frames reach the encoder by drawing into its input surface, not as byte
        // buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FPS);
        // A key frame every second, so a player joining a stream waits at most a second for one.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaVideoEncoder encoder = new MediaVideoEncoder();
        encoder.setBaseInfo(mNeedBaseTime);
        int ret = encoder.init(format, sink);
        if (ret == 0) {
            ret = encoder.start();
        }
        // A failed encoder is released and never stored; mEncoder stays null and handleCameraData
        // draws nothing.
        if (ret != 0) {
            encoder.release();
            return ret;
        }
        encoder.setRecordingSpeed(mSpeed);
        mUrl = url;
        mSink = sink;
        Bundle size = new Bundle();
        size.putInt(BundleUtils.EVENT_ARG1, width);
        size.putInt(BundleUtils.EVENT_ARG2, height);
        // Camera view codes: 12 the encoding size, 13 rotation and first-part flag, 14 the live
        // framing (1 for an rtmp address).
        mCameraView.control(12, size);
        Bundle orientation = new Bundle();
        orientation.putInt(BundleUtils.EVENT_ARG1, mRotation);
        orientation.putBoolean(BundleUtils.RECORDER_IS_FIRST_PART_OF_MP4S, firstPart);
        mCameraView.control(13, orientation);
        Bundle surface = new Bundle();
        surface.putInt(BundleUtils.EVENT_ARG1, url != null && url.startsWith("rtmp") ? 1 : 0);
        mCameraView.control(14, surface);
        // Stored only after the camera view is set up, so the GL thread draws no frame before the
        // size and framing are known.
        mEncoder = encoder;
        // The thread gets the encoder itself, not the field, so a restart with a new encoder does
        // not change what it drains.
        mDrainThread = new Thread(new Drain(encoder), "videoEncoderDrain");
        mDrainThread.start();
        return 0;
    }

    /** Writes the encoded frames to the sink until the encoder reaches its end of stream. */
    private class Drain implements Runnable {
        private final MediaVideoEncoder mDrained;

        Drain(MediaVideoEncoder encoder) {
            mDrained = encoder;
        }

        @Override
        public void run() {
            MediaOptions options = new MediaOptions();
            while (true) {
                mDrained.read(options);
                // The loop ends only when read reports end of stream.
                if (options.getEndOfStream()) {
                    break;
                }
                // recording progress, for a file only: a live stream has no length
                if (mVideoCallBack != null && mUrl != null && !mUrl.startsWith("rtmp")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(BundleUtils.EVENT_TAG, BlackEvent.EVENT_RECORDER_PROGRESS);
                    bundle.putString(BundleUtils.RECORDER_PATH, mUrl);
                    bundle.putLong(BundleUtils.RECORDER_TIMESTAMP, options.getTimeStamp());
                    // Runs on the drain thread, not the main thread.
                    mVideoCallBack.onEvent(bundle);
                }
            }
        }
    }

    /**
     * Ends the encoding, once its last frames are written, and reports the end (code 1), also
     * after a start that failed, so that a recording still ends with its audio.
     */
    void stop() {
        // Once per start: a second stop reports nothing.
        if (!mStarted) {
            return;
        }
        mStarted = false;
        if (mEncoder != null) {
            stopEncoder();
        }
        if (mFinishedEvent != null) {
            mFinishedEvent.onEvent(1);
        }
    }

    private void stopEncoder() {
        // The field is cleared first, so handleCameraData on the GL thread stops drawing into this
        // encoder.
        MediaVideoEncoder encoder = mEncoder;
        mEncoder = null;
        // Order: camera view code 15, end of input for the encoder, the drain thread ends, then
        // the encoder stops and is released.
        mCameraView.control(15, null);
        encoder.setNoMoredata();
        MediaUtils.exitThread(mDrainThread);
        mDrainThread = null;
        encoder.stop();
        encoder.release();
        // The EGL surface belongs to the GL thread, so it is released there; the next start gets a
        // new one in handleCameraData.
        mCameraView.queueEvent(new Runnable() {
            @Override
            public void run() {
                releaseEncoderSurface();
            }
        });
    }

    /** Encodes at a new size from now on. */
    void updateEncoderParams(int width, int height) {
        if (mEncoder != null) {
            // Same url and sink, marked as not the first part.
            stopEncoder();
            start(mUrl, width, height, false, mSink);
        }
    }

    void flushEncoder() {
        if (mEncoder != null) {
            mEncoder.flush();
        }
    }

    /** The next frames are dropped until a key frame, so a stream resumes cleanly. */
    void syncEncoder() {
        if (mEncoder != null) {
            mEncoder.sync();
        }
    }

    void release() {
        // Queued after stop's surface release, so the GL thread frees the surface before the
        // shared context.
        stop();
        if (mCameraView != null) {
            mCameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    destroySharedContext();
                }
            });
        }
    }

    void setRotation(int rotation) {
        mRotation = rotation;
        Bundle bundle = new Bundle();
        bundle.putInt(BundleUtils.RECORDER_VIDEO_SET_ROTATION, rotation);
        mCameraView.control(10, bundle);
    }

    void switchCamera() {
        mCameraView.control(0, null);
    }

    void switchFlash(boolean on) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BundleUtils.FLASH_STATE, on);
        mCameraView.control(1, bundle);
    }

    /** A template filter; mode 0 replaces the others, 1 adds it to them. */
    void addFilter(String template, int mode) {
        // Filter type 0 is a template filter, 1 the beautify filter.
        Bundle bundle = filterBundle(0);
        bundle.putString(BundleUtils.FILTER_TEMPLATE, template);
        bundle.putInt(BundleUtils.FILTER_ADD_MODE, mode);
        mCameraView.control(101, bundle);
    }

    /** The Face++ beautify filter, with its beautify and face models. */
    void addFilter(byte[] beautyModel, byte[] faceModel) {
        Bundle bundle = filterBundle(1);
        bundle.putByteArray(BundleUtils.MODEL_BEAUTY, beautyModel);
        bundle.putByteArray(BundleUtils.MODEL_FACE, faceModel);
        mCameraView.control(101, bundle);
    }

    void removeFilter(String template) {
        Bundle bundle = filterBundle(0);
        bundle.putString(BundleUtils.FILTER_TEMPLATE, template);
        mCameraView.control(102, bundle);
    }

    void removeFilter() {
        mCameraView.control(102, filterBundle(1));
    }

    void updateFilterParam(String template, float value) {
        Bundle bundle = filterBundle(0);
        bundle.putString(BundleUtils.FILTER_TEMPLATE, template);
        bundle.putFloat(BundleUtils.FILTER_PARAM_VALUE, value);
        mCameraView.control(103, bundle);
    }

    /** A beautify setting (PublishUtils.BEAUTY_*). */
    void updateFilterParam(int param, float value) {
        Bundle bundle = filterBundle(1);
        bundle.putInt(BundleUtils.FILTER_PARAM_TYPE, param);
        bundle.putFloat(BundleUtils.FILTER_PARAM_VALUE, value);
        mCameraView.control(103, bundle);
    }

    private static Bundle filterBundle(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(BundleUtils.FILTER_TYPE, type);
        return bundle;
    }

    void addSticker(String path) {
        Bundle bundle = new Bundle();
        bundle.putString(BundleUtils.STICKER_PATH, path);
        mCameraView.control(104, bundle);
    }

    void removeSticker() {
        mCameraView.control(105, null);
    }

    void initGesture(byte[] model, String path) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(BundleUtils.MODEL_GESTURE, model);
        bundle.putString(BundleUtils.GESTURE_RES_PATH, path);
        mCameraView.control(106, bundle);
    }

    void releaseGesture() {
        mCameraView.control(107, new Bundle());
    }

    void activityOnPause() {
        mCameraView.onPause();
    }

    void activityOnResume() {
        mCameraView.onResume();
    }

    /** On the GL thread: the camera's context, whose textures the encoder surface draws. */
    @Override
    public int updateSharedContext(EGLContext context) {
        // Only a different context replaces the EGL objects; the same one keeps them.
        if (context != mSharedContext) {
            destroySharedContext();
            mEgl = new EGLBase(context, false, true);
            mSharedContext = context;
        }
        return 0;
    }

    @Override
    public void destroySharedContext() {
        releaseEncoderSurface();
        if (mEgl != null) {
            mEgl.release();
            mEgl = null;
        }
        mSharedContext = null;
    }

    private void releaseEncoderSurface() {
        if (mEncoderSurface != null) {
            mEncoderSurface.release();
            mEncoderSurface = null;
        }
    }

    /**
     * On the GL thread, after the camera frame has gone through the filters: draws it into the
     * encoder's input surface, stamped with the frame's time, and makes the camera's context
     * current again.
     */
    @Override
    public void handleCameraData(int texture, float[] matrix, long timestamp) {
        MediaVideoEncoder encoder = mEncoder;
        // Frames are skipped while no encoder runs or no shared context has been made.
        if (encoder == null || mEgl == null || encoder.getInputSurface() == null) {
            return;
        }
        // The camera's current display, surfaces and context are saved so they can be restored
        // after drawing to the encoder.
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLContext context = EGL14.eglGetCurrentContext();
        if (mEncoderSurface == null) {
            // Made on the first frame after a start and released again when the encoder stops.
            mEncoderSurface = mEgl.createFromSurface(encoder.getInputSurface());
        }
        mEncoderSurface.makeCurrent();
        // Code 16 has the camera view draw the frame again, now into the encoder surface.
        mCameraView.control(16, null);
        // The camera frame's time becomes the encoded frame's presentation time.
        mEncoderSurface.setPresentationTime(timestamp);
        mEncoderSurface.swap();
        // Restores the camera's own context and surfaces, or its next draw would go to the
        // encoder.
        EGL14.eglMakeCurrent(display, draw, read, context);
    }
}
