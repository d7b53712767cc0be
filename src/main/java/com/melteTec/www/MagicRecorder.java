/*
 * Wraps camera recording and background-music playback behind one public API. Each public call
 * packs its arguments into a Message and posts it to a private HandlerThread, whose
 * RecorderHandler runs the matching on* method and then reports an event through
 * IMagicRecorderEvent. The work itself goes to an AVRecorder picked in init (HPRecorder or
 * LPRecorder) through numeric control codes, plus an AudioPlayer for music in MV recording. Inner
 * IEvent listeners take events from the recorder, camera, microphone, player and renderer; some
 * re-post them to the handler thread and others call the client directly. The expected order is
 * setDefaultCamera, init, setPath, optionally initPlayer, then start, pause/resume and stop, and
 * finally release.
 */
package com.melteTec.www;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.View;

public class MagicRecorder {

    /**
     * Camera ids accepted by setDefaultCamera and setSwitch; mCameraID is later overwritten with
     * the id reported when a camera actually opens.
     */
    public static final int BACK = 0;// 摄像头id：背后
    public static final int FRONT = 1;// 摄像头id：前置

    /**
     * Passed as beautyType to updateFilterParam(int, int, float), which stores it in the bundle
     * under key "pt" for the recorder.
     */
    public static final int BEAUTY_ENLARGE_EYE = 1;// 大眼
    public static final int BEAUTY_SHRINK_FACE = 2;// 瘦脸
    public static final int BEAUTY_BRIGHTNESS = 3;// 美白
    public static final int BEAUTY_DENOISE = 4;// 磨皮
    public static final int BEAUTY_ADD_PINK = 5;// 粉嫩

    /**
     * Values for filterType, stored under key "ft" by both updateFilterParam overloads.
     */
    public static final int FILTER_TYPE_CUSTOM = 0;// 普通滤镜，参见过滤器名称参数string
    public static final int FILTER_TYPE_FACEPP = 1;// face++滤镜类型，其中过滤器名称参数为以上beauty定义

    /**
     * Current recording speed, written only on the handler thread; it starts at 1.0 and the
     * SET_SPEED case compares against it to drop repeated requests.
     */
    private float mSpeed;

    /**
     * Every on* method runs on mThread through mHandler, so recorder and player changes are
     * serialized; both fields are nulled in onRelease, after which every message-posting public
     * method does nothing.
     */
    private RecorderHandler mHandler;
    private HandlerThread mThread;

    private RecorderOrientationListener mOrientationListener;

    private Context mContext;
    private View mCameraView;
    private AudioPlayer mAudioPlayer;
    /**
     * Music file path set by onInitPlayer and handed to the recorder, and for LPRecorder also to
     * the player, on each start; it is null until initPlayer runs.
     */
    private String mMvPath;
    /**
     * Output cache path; while it is null the START message reports status 2 without touching the
     * recorder.
     */
    private String mCachedPath;
    /**
     * Written by start and onInitPlayer; onPause reads it to decide whether the LPRecorder's
     * player must be stopped.
     */
    private boolean mMp4IsMV;// 是否为带音乐的录制方式

    /**
     * Lock for the initPlayer handshake: the calling thread waits on it until the handler thread
     * sets mPlayerInited and notifies.
     */
    private final Object mInitObject;// 便于阻塞
    private boolean mPlayerInited;

    /**
     * Id handed to the recorder in init; the constructor does not set it, so it is 0 (BACK) unless
     * setDefaultCamera runs first. It is replaced by the opened camera's id in the CAMERA_OPENING
     * case.
     */
    private int mCameraID;
    private int mRotation;
    /**
     * Starts as FRONT; setDefaultCamera overwrites it together with mCameraID.
     */
    private int mDefaultCameraID;

    // 编码尺寸
    private int mEncodingVideoWidth;
    /**
     * Defaults are 480x640; onStart recomputes both only when a first part starts, so later parts
     * keep the first part's size.
     */
    private int mEncodingVideoHeight;

    /**
     * Music start/end positions and the player's sample rate and channel count, all filled by
     * onInitPlayer and passed to the recorder in onStart; rate and channels stay 0 until
     * initPlayer runs.
     */
    private int mAudioStartPosition;
    private int mAudioEndPosition;
    private int mSampleRate4MV;
    private int mChannel4MV;

    /**
     * Set in onStart once the recorder is configured and cleared on a recorder error or on
     * MSG_APLAYER_FINISHED; the player pause and seek paths touch the recorder only while it is
     * true.
     */
    private boolean mIsRecording = false;
    /**
     * Reset by MSG_RECORDER_START and cleared by the first video frame that arrives while
     * recording.
     */
    private boolean mFirstFrame = true;// 实时录制，录制第一帧

    private IMagicRecorderEvent mMagicRecorderCallback;
    /**
     * Shared listener instances: mRecorderCallback goes to every AVRecorder.start call, and
     * mAudioPlayerListener is given both to the recorder in init and to the player on LPRecorder
     * starts.
     */
    private RecorderCallback mRecorderCallback;
    private AudioPlayerListener mAudioPlayerListener;

    private AVRecorder mAVRecorder;

    /**
     * Starts the worker thread at once, so each instance owns a live thread until the release
     * message is processed; the handler is bound to that thread's looper.
     */
    public MagicRecorder() {
        mSpeed = 1.0f;
        mContext = null;
        mCameraView = null;
        mCachedPath = null;
        mMp4IsMV = false;
        mMagicRecorderCallback = null;
        mRecorderCallback = new RecorderCallback();

        mThread = new HandlerThread("recorderHandler");
        mThread.start();
        mHandler = new RecorderHandler(mThread.getLooper());
        mInitObject = new Object();

        mRotation = 0;
        mDefaultCameraID = FRONT;
        mEncodingVideoWidth = 480;
        mEncodingVideoHeight = 640;
        mAudioStartPosition = 0;
        // Positions stay at 0 and -1 until initPlayer supplies real ones.
        mAudioEndPosition = -1;
        mSampleRate4MV = 0;
        mChannel4MV = 0;
    }

    /**
     * Null until init succeeds, since the view is fetched from the recorder only when its init
     * returns 0.
     */
    public View getRecorderView() {
        return mCameraView;
    }

    /** Size of the recorded video, chosen when its first part starts. */
    public int getVideoWidth() {
        return mEncodingVideoWidth;
    }

    public int getVideoHeight() {
        return mEncodingVideoHeight;
    }

    /**
     * 设置缓存路径，必须是有效的路径
     *
     * @param path 视频缓存路径
     * @return 0：设置成功 1：路径无效
     */
    public int setPath(String path) {
        // Runs on the caller's thread and stores the path directly instead of posting a message;
        // the path must be non-empty and exist according to FileReader.fileExist. An empty string
        // returns 1 and keeps any earlier path.
        if (null == path || 0 == path.length() || !FileReader.fileExist(path)) {
            return 1;
        }
        mCachedPath = path;
        return 0;
    }

    /**
     * 设置默认摄像头
     *
     * @param camID
     */
    public void setDefaultCamera(int camID) {
        // Call before init: init hands mCameraID to the recorder, so a later call only changes the
        // stored id that onSetSwitch compares against.
        mCameraID = mDefaultCameraID = camID;
    }

    /**
     * 设置录制速率，必须是MediaUtils.RECORD_SPEEDS中的值
     *
     * @param speed 视频录制速度
     * @return 0：设置成功 1：参数错误
     */
    public int setSpeed(float speed) {
        // The speed is accepted only if it lies within 1e-7 of one of the first five
        // MediaUtils.RECORD_SPEEDS entries, which avoids exact float equality; a value farther
        // than that from all five returns 1 and posts nothing.
        if (Math.abs(speed - MediaUtils.RECORD_SPEEDS[0]) > 0.0000001f && Math.abs(speed - MediaUtils.RECORD_SPEEDS[1]) > 0.0000001f
                && Math.abs(speed - MediaUtils.RECORD_SPEEDS[2]) > 0.0000001f && Math.abs(speed - MediaUtils.RECORD_SPEEDS[3]) > 0.0000001f
                && Math.abs(speed - MediaUtils.RECORD_SPEEDS[4]) > 0.0000001f) {
            return 1;
        }
        // Validation happens here, but the speed is applied later on the handler thread, so 0 only
        // means the request was queued, or that nothing was sent because the handler is already
        // gone.
        if (null != mHandler) {
            Bundle bundle = new Bundle();
            bundle.putFloat("speed", speed);
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_MRECORD_SET_SPEED;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
        return 0;
    }

    /**
     * Pushes the speed to the recorder under control code 205 and to the player so music and video
     * share one rate; each step is skipped when its target is absent.
     */
    private void onSetSpeed(float speed) {
        mSpeed = speed;
        if (null != mAVRecorder) {
            Bundle bundle = new Bundle();
            bundle.putFloat("speed", mSpeed);
            mAVRecorder.control(205, bundle);
        }
        if (null != mAudioPlayer) {
            mAudioPlayer.setSpeed(mSpeed);
        }
    }

    /**
     * 设置着色器
     *
     * @param mode 模式（1、2、3）
     * @return 0：设置成功 1：参数错误
     */
    public int setShader(int mode) {
        // Only modes 1, 2 and 3 are queued; this message carries no obj, so onSetShader receives a
        // null template for it.
        if (mode != 1 && mode != 2 && mode != 3) {
            return 1;
        }
        if (null != mHandler) {
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_MRECORD_SET_SHADER;
            msg.arg1 = mode;
            mHandler.sendMessage(msg);
        }
        return 0;
    }

    /**
     * Shared target of setShader(int) and both addFilter(String)/removeFilter(String), which reuse
     * the SET_SHADER message with mode 1 or 2 and the path as template; all of them reach control
     * code 100.
     */
    private void onSetShader(String shader, int mode) {
        if (null != mAVRecorder) {
            Bundle bundle = new Bundle();
            bundle.putInt("mode", mode);
            bundle.putString("template", shader);
            mAVRecorder.control(100, bundle);
        }
    }

    public int setShader(String shader) {
        return 0;
    }

    /**
     * 添加bmp图片格式滤镜
     *
     * @param path filter路径（滤镜配置文件路径）
     */
    public void addFilter(String path) {
        if (null != mHandler) {
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_MRECORD_SET_SHADER;
            msg.arg1 = 1;
            msg.obj = path;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 删除bmp图片格式滤镜
     *
     * @param path filter路径（滤镜配置文件路径）
     */
    public void removeFilter(String path) {
        if (null != mHandler) {
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_MRECORD_SET_SHADER;
            msg.arg1 = 2;
            msg.obj = path;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 动态设置bmp格式滤镜
     *
     * @param bm 背景图片数据，置空则使用默认滤镜
     * @param fm 前景图片数据，置空则使用默认滤镜
     */
    public void addFilter(byte[] bm, byte[] fm) {
        // The handler hands this whole Bundle to onAddFilter(Bundle), so the recorder gets control
        // code 101 with the arrays under keys "bm" and "fm".
        if (null != mHandler) {
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_MRECORD_FILTER_ADD;
            Bundle bundle = new Bundle();
            bundle.putByteArray("bm", bm);
            bundle.putByteArray("fm", fm);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    private void onAddFilter(byte[] bm, byte[] fm) {
        if (null != mAVRecorder) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("bm", bm);
            bundle.putByteArray("fm", fm);
            mAVRecorder.control(101, bundle);
        }
    }

    private void onAddFilter(Bundle bundle) {
        if (null != mAVRecorder) {
            mAVRecorder.control(101, bundle);
        }
    }

    /**
     * 删除bmp格式滤镜
     */
    public void removeFilter() {
        if (null != mHandler) {
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_MRECORD_FILTER_REMOVE;
            mHandler.sendMessage(msg);
        }
    }

    private void onRemoveFilter() {
        if (null != mAVRecorder) {
            mAVRecorder.control(102, null);
        }
    }

    /**
     * 更新bmp格式滤镜参数
     *
     * @param filterType 滤镜类型（自定义或face++）
     * @param filterName 滤镜名称
     * @param value      值（0～1.0）
     */
    public void updateFilterParam(int filterType, String filterName, float value) {
        // Both overloads post the same FILTER_UPDATE message and differ only in whether the bundle
        // carries a "template" string or a "pt" int; the recorder receives the full bundle under
        // control code 103.
        if (null != mHandler) {
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_MRECORD_FILTER_UPDATE;
            Bundle bundle = new Bundle();
            bundle.putInt("ft", filterType);
            bundle.putString("template", filterName);
            bundle.putFloat("pv", value);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 设置face++滤镜及参数
     *
     * @param filterType 滤镜类型（自定义或face++）
     * @param beautyType 美颜类型（BEAUTY_*）
     * @param value      值（0～1.0）
     */
    public void updateFilterParam(int filterType, int beautyType, float value) {
        if (null != mHandler) {
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_MRECORD_FILTER_UPDATE;
            Bundle bundle = new Bundle();
            bundle.putInt("ft", filterType);
            bundle.putInt("pt", beautyType);
            bundle.putFloat("pv", value);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    private void onUpdataFilterParam(Bundle bundle) {
        if (null != mAVRecorder) {
            mAVRecorder.control(103, bundle);
        }
    }

    /**
     * 添加一个贴纸
     *
     * @param path 具体贴纸的路径
     */
    public void addSticker(String path) {
        // The path travels as msg.obj and is rewrapped under key "path" for control code 104 on
        // the handler thread.
        if (null != mHandler) {
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_MRECORD_STICKER_ADD;
            msg.obj = path;
            mHandler.sendMessage(msg);
        }
    }

    private void onAddSticker(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        if (null != mAVRecorder) {
            mAVRecorder.control(104, bundle);
        }
    }

    /**
     * 移除一个贴纸
     */
    public void removeSticker() {
        if (null != mHandler) {
            mHandler.sendEmptyMessage(BlackMessage.MSG_MRECORD_STICKER_REMOVE);
        }
    }

    private void onRemoveSticker() {
        if (null != mAVRecorder) {
            mAVRecorder.control(105, null);
        }
    }

    /**
     * 设置AI识别模型
     * 
     * @param hmg 识别模型数据
     * @param path 识别模型路径
     */
    public void enableGestureRecognition(byte[] hmg, String path) {
        // Model bytes and path go under keys "gm" and "path"; the bundle reaches control code 106
        // unchanged.
        if (null != mHandler) {
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_MRECORD_GESTURE_ENABLE;
            Bundle bundle = new Bundle();
            bundle.putByteArray("gm", hmg);
            bundle.putString("path", path);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    private void onEnableGestureRecognize(Bundle bundle) {
        if (null != mAVRecorder) {
            mAVRecorder.control(106, bundle);
        }
    }

    /**
     * 取消识别模型功能
     */
    public void disableGestureRecognize() {
        if (null != mHandler) {
            mHandler.sendEmptyMessage(BlackMessage.MSG_MRECORD_GESTURE_DISABLE);
        }
    }

    private void onDisableGestureRecognize() {
        if (null != mAVRecorder) {
            mAVRecorder.control(107, null);
        }
    }

    /**
     * 设置对焦
     *
     * @param focus 对焦参数（true、false）
     */
    public void setFocus(boolean focus) {
        if (null != mHandler) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("focus", focus);
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_MRECORD_SET_FOCUS;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    private void onSetFocus(boolean focus) {
    }

    /**
     * 设置闪光灯
     *
     * @param flashState false：关闭闪光灯 true：打开闪光灯
     */
    public void setFlash(boolean flashState) {
        // The flag reaches the recorder under control code 1 as key "flashState", and the handler
        // then reports EVENT_SET_FLASH.
        if (null != mHandler) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("flashState", flashState);
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_MRECORD_SET_FLASH;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    private void onSetFlash(Bundle bundle) {
        if (null != mAVRecorder) {
            mAVRecorder.control(1, bundle);
        }
    }

    /**
     * 切换相机
     *
     * @param cameraID =BACK:切换到后置摄像头 =FRONT：切换到前置摄像头
     */
    public void setSwitch(int cameraID) {
        if (null != mHandler) {
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_MRECORD_SET_SWITCH;
            msg.arg1 = cameraID;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Control code 0 carries no target id, so a switch is requested only when the asked-for id
     * differs from mCameraID. With the front camera open (mCameraID 1), setSwitch(FRONT) does
     * nothing and setSwitch(BACK) issues the switch; mCameraID changes only when the camera-open
     * event arrives.
     */
    private void onSetSwitch(int cameraID) {
        if (null != mAVRecorder && cameraID != mCameraID) {
            mAVRecorder.control(0, null);
        }
    }

    /**
     * 初始化录制功能
     *
     * @param context 当前上下文环境
     * @param inter   事件回调
     * @return 0：初始化成功 1：参数错误 其他：录制器初始化失败
     */
    public int init(Context context, IMagicRecorderEvent inter) {
        // Runs on the caller's thread, not the handler; it returns 1 before touching any state
        // when either argument is null.
        if (null == context || null == inter) {
            return 1;
        }
        mContext = context;
        mMagicRecorderCallback = inter;
        int rc;
        // Enabled only when the sensor can report orientation; otherwise mRotation stays 0 and
        // every first part is encoded at 480x640.
        mOrientationListener = new RecorderOrientationListener(mContext, SensorManager.SENSOR_DELAY_NORMAL);
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
        mAudioPlayerListener = new AudioPlayerListener();
        mAudioPlayer = new AudioPlayer(context);
        mAudioPlayer.init();
        // 判断是否是高性能硬件
        if (RecordTools.canHardRecord()) {
            // The choice matters later: onStart, onPause, onPausePlayer and onSeekPlayer drive the
            // AudioPlayer directly only when the recorder is an LPRecorder.
            mAVRecorder = new HPRecorder(context);
        } else {
            mAVRecorder = new LPRecorder(context);
        }
        // mCameraID is read here, so setDefaultCamera has effect only if called before init. Any
        // non-zero rc is returned as is and leaves mCameraView null, though mAVRecorder stays
        // assigned.
        rc = mAVRecorder.init(mAudioPlayerListener, new AudioDeviceEvent(), mCameraID, new CameraEventCallback(), new RenderEvent());
        if (0 == rc) {
            mCameraView = mAVRecorder.getCameraView();
            rc = 0;
        }
        return rc;
    }

    /**
     * 释放方法
     */
    public void release() {
        // Stops orientation updates on the caller's thread, then queues the release, so teardown
        // runs after any messages already queued ahead of it.
        if (null != mOrientationListener) {
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.disable();
                mOrientationListener = null;
            }
        }

        if (null != mHandler) {
            mHandler.sendEmptyMessage(BlackMessage.MSG_MRECORD_RELEASE);
        }
    }

    /**
     * Tears down in order: recorder, then player, then thread. quit() ends the looper once this
     * message returns, removeCallbacksAndMessages drops anything still queued, and nulling
     * mHandler stops the public methods and the IEvent listeners from posting; the handler still
     * sends EVENT_RELEASE after this returns.
     */
    private void onRelease() {
        releaseRecorder();
        if (null != mAudioPlayer) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        if (null != mThread) {
            mThread.quit();
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
            mThread = null;
        }
    }

    /**
     * 开始录制
     *
     * @param isMV          是否为有音乐的方式
     * @param isFirstPartMp 是否是第一段视频
     * @return 始终返回0，录制结果通过回调通知
     */
    public int start(boolean isMV, boolean isFirstPartMp) {
        // Written on the caller's thread before posting, so a pause processed later on the handler
        // thread already sees the new mode.
        mMp4IsMV = isMV;
        if (null != mHandler) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isMV", isMV);
            bundle.putBoolean("isFirstPart", isFirstPartMp);
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_MRECORD_START;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
        return 0;
    }

    /**
     * Returns 3 when no recorder exists; otherwise the recorder's own start result is returned and
     * reported as the EVENT_START status.
     */
    private int onStart(boolean isMV, boolean isFirstPartMp) {
        // In MV mode the player started by initPlayer is stopped first; for LPRecorder it is
        // restarted below from the stored positions.
        if (isMV) {
            if (null != mAudioPlayer) {
                mAudioPlayer.stop();
            }
        }
        int ret = 3;
        if (null != mAVRecorder) {
            // Plain recording uses 44100 Hz stereo; MV mode uses the rate and channel count read
            // from the player in onInitPlayer, which stay 0 if initPlayer was never called.
            int sampleRate = 44100;
            int channel = 2;
            if (isMV) {
                sampleRate = mSampleRate4MV;
                channel = mChannel4MV;
            }
            // Size is chosen only for the first part so every later part matches it. Example:
            // mRotation 90 or 270 gives 640x480, while 0 or 180 gives 480x640.
            if (isFirstPartMp) {
                mEncodingVideoWidth = (mRotation == 90 || mRotation == 270) ? 640 : 480;
                mEncodingVideoHeight = (mRotation == 90 || mRotation == 270) ? 480 : 640;
            }
            // All encoding settings reach the recorder in one bundle under control code 200 before
            // start; fps 20 and encodedSize 4096 are fixed here.
            Bundle bundle = new Bundle();
            bundle.putInt("width", mEncodingVideoWidth);
            bundle.putInt("height", mEncodingVideoHeight);
            bundle.putInt("fps", 20);
            bundle.putBoolean("isFirstPartofMP4s", isFirstPartMp);
            bundle.putInt("samplerate", sampleRate);
            bundle.putInt("channel", channel);
            bundle.putInt("encodedSize", 4096);
            bundle.putString("mvPath", mMvPath);
            bundle.putInt("spos", mAudioStartPosition);
            bundle.putInt("epos", mAudioEndPosition);
            mAVRecorder.control(200, bundle);
            // The flag is set before start is attempted, so it is true even when the recorder's
            // start returns an error code.
            mIsRecording = true;
            // Only with LPRecorder does the AudioPlayer play the music during recording, starting
            // from mAudioStartPosition, which onSeekPlayer may have moved.
            if (mAVRecorder instanceof LPRecorder) {
                mAudioPlayer.setListener(mAudioPlayerListener);
                mAudioPlayer.start(mMvPath, mAudioStartPosition, mAudioEndPosition);
            }
            ret = mAVRecorder.start(isMV, mRecorderCallback, mCachedPath);
        }
        return ret;
    }

    /**
     * 停止录制
     */
    public void stop() {
        if (null != mHandler) {
            mHandler.sendEmptyMessage(BlackMessage.MSG_MRECORD_STOP);
        }
    }

    /**
     * Stops the recorder first, then the music player; either may be absent.
     */
    private void onStop() {
        if (null != mAVRecorder) {
            mAVRecorder.stop();
        }
        if (null != mAudioPlayer) {
            mAudioPlayer.stop();
        }
    }

    /**
     * 暂停录制
     */
    public void pause() {
        if (null != mHandler) {
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_MRECORD_PAUSE;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Orientation tracking is off while paused, so mRotation keeps its last value until onResume
     * turns it back on. For LPRecorder in MV mode the player is stopped before the recorder gets
     * pause code 206; the player is then paused in every case.
     */
    private void onPause() {
        if (null != mOrientationListener) {
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.disable();
            }
        }
        if (null != mAVRecorder) {
            if ((mAVRecorder instanceof LPRecorder) && mMp4IsMV) {
                mAudioPlayer.stop();
            }
            mAVRecorder.control(206, null);
        }
        if (null != mAudioPlayer) {
            mAudioPlayer.pause();
        }
    }

    /**
     * 继续录制
     */
    public void resume() {
        if (null != mHandler) {
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_MRECORD_RESUME;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Mirrors onPause: re-enables orientation updates, sends control code 202, then resumes the
     * player.
     */
    private void onResume() {
        if (null != mOrientationListener) {
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }
        }
        if (null != mAVRecorder) {
            mAVRecorder.control(202, null);
        }
        if (null != mAudioPlayer) {
            mAudioPlayer.resume();
        }
    }

    /**
     * 打开指定音乐文件播放器
     *
     * @param path 指定音乐文件全路径地址
     * @param spos 节拍的起始播放位置
     * @param epos 节拍的终止播放位置
     */
    public void initPlayer(String path, int spos, int epos) {
        // Blocks the caller until the handler thread has run onInitPlayer, so start and
        // getPlayerDuration see the new music settings afterwards. It must not be called on the
        // recorder thread, which is the one that sets the flag; without a handler nothing is sent
        // and it returns at once.
        boolean sent = false;
        synchronized (mInitObject) {
            // The flag is reset before posting so a true left by an earlier call cannot end the
            // wait early.
            mPlayerInited = false;
        }
        if (null != mHandler) {
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_APLAYER_INIT;
            msg.arg1 = spos;
            msg.arg2 = epos;
            msg.obj = path;
            sent = mHandler.sendMessage(msg);
        }

        synchronized (mInitObject) {
            try {
                // 同步等待初始化完成
                while (sent && !mPlayerInited) {
                    mInitObject.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts the player, then reads its sample rate and channel count for later MV starts, records
     * the positions and path that onStart passes to the recorder, switches to MV mode and notifies
     * the recorder with control code 209.
     */
    private void onInitPlayer(String path, int spos, int epos) {
        if (null != mAudioPlayer) {
            mAudioPlayer.start(path, spos, epos);
        }
        mSampleRate4MV = mAudioPlayer.getSampleRate();
        mChannel4MV = mAudioPlayer.getChannelCount();
        mAudioStartPosition = spos;
        mAudioEndPosition = epos;
        mMp4IsMV = true;
        mMvPath = path;
        if (null != mAVRecorder) {
            mAVRecorder.control(209, null);
        }
    }

    /**
     * 暂停指定音乐播放
     */
    public void pausePlayer() {
        if (null != mHandler) {
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_APLAYER_PAUSE;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * While recording, sends control code 201; with LPRecorder it also pauses the player and stops
     * the recorder. The final pause runs in every case, so playback outside recording is paused
     * too.
     */
    private void onPausePlayer() {
        if (mIsRecording) {
            if (null != mAVRecorder) {
                mAVRecorder.control(201, null);
                if (mAVRecorder instanceof LPRecorder) {
                    mAudioPlayer.pause();
                    mAVRecorder.stop();
                }
            }
        }
        if (null != mAudioPlayer) {
            mAudioPlayer.pause();
        }
    }

    /**
     * 音乐seek
     *
     * @param msec 节拍的seek位置
     */
    public void seekPlayer(int msec) {
        if (null != mHandler) {
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_APLAYER_SEEK;
            msg.arg1 = msec;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Has effect only while recording. LPRecorder seeks the local player and stores msec as the
     * start position the next onStart uses; other recorders get the position under key "seekPos"
     * with control code 207. Outside recording the seek is dropped, though the handler still
     * reports EVENT_PLAYER_SEEK.
     */
    private void onSeekPlayer(int msec) {
        if (mIsRecording && null != mAVRecorder) {
            if (mAVRecorder instanceof LPRecorder) {
                mAudioPlayer.seek(msec);
                mAudioStartPosition = msec;
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("seekPos", msec);
                mAVRecorder.control(207, bundle);
            }
        }
    }

    /**
     * 结束音乐播放
     */
    public void stopPlayer() {
        if (null != mHandler) {
            Message msg = Message.obtain();
            msg.what = BlackMessage.MSG_APLAYER_STOP;
            mHandler.sendMessage(msg);
        }
    }

    private void onStopPlayer() {
        if (null != mAudioPlayer) {
            mAudioPlayer.stop();
        }

    }

    /**
     * 获取音乐播放器状态
     *
     * @return 播放器状态，无播放器时为false
     */
    public boolean isPlayerPaused() {
        // Returns the player's state flag as getPlayerState gives it; false when there is no
        // player, including after release.
        if (null != mAudioPlayer) {
            return mAudioPlayer.getPlayerState();
        }
        return false;
    }

    /**
     * 获取音乐当前播放位置
     *
     * @return 位置
     */
    public long getPlayerCurrentPosition() {
        // Asks the recorder, not the AudioPlayer, for the position; 0 before init or after
        // release.
        if (null != mAVRecorder) {
            return mAVRecorder.getPlayerCurrentPosition();
        }
        return 0;
    }

    /**
     * 获得指定音乐文件总长度
     *
     * @return 总长度
     */
    public int getPlayerDuration() {
        if (null != mAudioPlayer) {
            return mAudioPlayer.getDuration();
        }
        return 0;
    }

    private void releaseRecorder() {
        if (null != mAVRecorder) {
            mAVRecorder.release();
            mAVRecorder = null;
        }
    }

    /**
     * Handles MSG_APLAYER_FINISHED: clears mIsRecording only when a player exists, then stops it.
     */
    private void onCancelPlayer() {
        if (null != mAudioPlayer) {
            mIsRecording = false;
            mAudioPlayer.stop();
        }
    }

    /**
     * Single exit to the client; before init the client is null and every event is dropped. It
     * runs on whichever thread calls it: the handler thread for posted messages, the reporting
     * thread for listener cases that call it directly.
     */
    private void callback(int eventType, Object info) {
        if (null != mMagicRecorderCallback) {
            mMagicRecorderCallback.onEvent(eventType, info);
        }
    }

    private class RecorderHandler extends Handler {
        RecorderHandler(Looper l) {
            super(l);
        }

        /**
         * Every on* method runs here one message at a time, so they never overlap; the filter,
         * sticker, gesture, rotation, cache path and player stop cases report nothing to the
         * client.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BlackMessage.MSG_MRECORD_RELEASE: {
                    onRelease();
                    callback(IMagicRecorderEvent.EVENT_RELEASE, 0);
                    break;
                }
                case BlackMessage.MSG_MRECORD_START: {// start
                    Bundle bundle = msg.getData();
                    // Start is refused with status 2 when no cache path has been set; otherwise
                    // onStart's return value, 3 when there is no recorder, is reported.
                    if (null == mCachedPath) {
                        callback(IMagicRecorderEvent.EVENT_START, 2);
                    } else {
                        int status = onStart(bundle.getBoolean("isMV"), bundle.getBoolean("isFirstPart"));
                        callback(IMagicRecorderEvent.EVENT_START, status);
                    }
                    break;
                }
                case BlackMessage.MSG_MRECORD_STOP: {// stop
                    onStop();
                    callback(IMagicRecorderEvent.EVENT_STOP, 0);
                    break;
                }
                case BlackMessage.MSG_MRECORD_PAUSE: {// pause
                    onPause();
                    callback(IMagicRecorderEvent.EVENT_PAUSE, 0);
                    break;
                }
                case BlackMessage.MSG_MRECORD_RESUME: {// resume
                    onResume();
                    callback(IMagicRecorderEvent.EVENT_RESUME, 0);
                    break;
                }
                case BlackMessage.MSG_MRECORD_SET_SPEED: {
                    Bundle bundle = msg.getData();
                    float speed = bundle.getFloat("speed");
                    // Repeated speeds are dropped without an event, so two identical setSpeed
                    // calls in a row yield one EVENT_SET_SPEED.
                    if (mSpeed != speed) {
                        mSpeed = speed;
                        onSetSpeed(mSpeed);
                        callback(IMagicRecorderEvent.EVENT_SET_SPEED, 0);
                    }
                    break;
                }
                case BlackMessage.MSG_MRECORD_SET_SHADER: {
                    String path;
                    path = (String) msg.obj;
                    int flag = msg.arg1;
                    onSetShader(path, flag);
                    callback(IMagicRecorderEvent.EVENT_SET_SHADER, 0);
                    break;
                }
                case BlackMessage.MSG_MRECORD_SET_FLASH: {
                    Bundle bundle = msg.getData();
                    onSetFlash(bundle);
                    callback(IMagicRecorderEvent.EVENT_SET_FLASH, 0);
                    break;
                }
                case BlackMessage.MSG_MRECORD_SET_FOCUS: {
                    Bundle bundle = msg.getData();
                    boolean focus = bundle.getBoolean("focus");
                    onSetFocus(focus);
                    callback(IMagicRecorderEvent.EVENT_SET_FOCUS, 0);
                    break;
                }
                case BlackMessage.MSG_MRECORD_SET_SWITCH: {
                    onSetSwitch(msg.arg1);
                    callback(IMagicRecorderEvent.EVENT_SET_SWITCH, 0);
                    break;
                }
                case BlackMessage.MSG_MRECORD_SET_CACHEDPATH:
                    mCachedPath = (String) msg.obj;
                    break;
                case BlackMessage.MSG_MRECORD_SET_ROTATION:
                    // Forwards each orientation update to the recorder under control code 204; the
                    // listener posts one even when mRotation did not change.
                    int r = msg.arg1;
                    if (null != mAVRecorder) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("rotation", r);
                        mAVRecorder.control(204, bundle);
                    }
                    break;
                case BlackMessage.MSG_MRECORD_FILTER_ADD: {
                    onAddFilter(msg.getData());
                    break;
                }
                case BlackMessage.MSG_MRECORD_FILTER_REMOVE: {
                    onRemoveFilter();
                    break;
                }
                case BlackMessage.MSG_MRECORD_STICKER_ADD: {
                    onAddSticker((String) msg.obj);
                    break;
                }
                case BlackMessage.MSG_MRECORD_STICKER_REMOVE: {
                    onRemoveSticker();
                    break;
                }
                case BlackMessage.MSG_MRECORD_FILTER_UPDATE: {
                    onUpdataFilterParam(msg.getData());
                    break;
                }
                case BlackMessage.MSG_MRECORD_GESTURE_ENABLE: {
                    onEnableGestureRecognize(msg.getData());
                    break;
                }
                case BlackMessage.MSG_MRECORD_GESTURE_DISABLE: {
                    onDisableGestureRecognize();
                    break;
                }
                case BlackMessage.MSG_RECORD_CAMERA_OPENING:
                    // Builds CameraInfo from the bundle posted by CameraEventCallback, using pw as
                    // width, ph as height, id and degree, and adopts the opened id as mCameraID so
                    // the next setSwitch compares against the camera in use; a null bundle drops
                    // the event.
                    Bundle bundle = msg.getData();
                    if (null != bundle) {
                        CameraInfo info = new CameraInfo(bundle.getInt("pw"), bundle.getInt("ph"), bundle.getInt("id"), bundle.getInt("degree"));
                        info.hasFrontCamera = bundle.getBoolean("canSwitch");
                        mCameraID = info.id;
                        callback(IMagicRecorderEvent.EVENT_CAMERA_OPENED, info);
                    }
                    break;
                // player
                case BlackMessage.MSG_APLAYER_INIT:
                    onInitPlayer((String) msg.obj, msg.arg1, msg.arg2);
                    // The flag is set under the lock before notify so the waiting initPlayer
                    // caller sees it; EVENT_PLAYER_INIT is sent only after the lock is released.
                    synchronized (mInitObject) {
                        try {
                            // 唤醒等待初始化的线程
                            mPlayerInited = true;
                            mInitObject.notify();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    callback(IMagicRecorderEvent.EVENT_PLAYER_INIT, 0);
                    break;
                case BlackMessage.MSG_APLAYER_PAUSE:
                    onPausePlayer();
                    callback(IMagicRecorderEvent.EVENT_PLAYER_PAUSE, 0);
                    break;
                case BlackMessage.MSG_APLAYER_SEEK:
                    onSeekPlayer(msg.arg1);
                    callback(IMagicRecorderEvent.EVENT_PLAYER_SEEK, 0);
                    break;
                case BlackMessage.MSG_APLAYER_PUSH:
                    callback(IMagicRecorderEvent.EVENT_PLAYER_PUSHAUDIODATA, 0);
                    break;
                case BlackMessage.MSG_APLAYER_FINISHED:
                    onCancelPlayer();
                    callback(IMagicRecorderEvent.EVENT_PLAYER_FINISH, 0);
                    break;
                case BlackMessage.MSG_APLAYER_STOP:
                    onStopPlayer();
                    break;
                // callback
                case BlackMessage.MSG_RECORDER_PREPARED:
                    callback(IMagicRecorderEvent.EVENT_RECORDER_PREPARED, 0);
                    break;
                case BlackMessage.MSG_RECORDER_START:
                    // Resets mFirstFrame so the next VIDEOFRAME that arrives while recording
                    // clears it again.
                    mFirstFrame = true;
                    if (mMp4IsMV) {
                    }
                    callback(IMagicRecorderEvent.EVENT_RECORDER_START, msg.obj);
                    break;
                case BlackMessage.MSG_RECORDER_PROGRESS: {
                    // The long timestamp is narrowed to int for RecorderFileInfo.progress, paired
                    // with the file path from the same bundle.
                    Bundle bundle1 = msg.getData();
                    String filePath1 = bundle1.getString("filePath");
                    long timestamp = bundle1.getLong("timestamp");
                    RecorderFileInfo info = new RecorderFileInfo(filePath1, (int) timestamp);
                    callback(IMagicRecorderEvent.EVENT_RECORDER_PROGRESS, info);
                    break;
                }
                case BlackMessage.MSG_RECORDER_STOP: {
                    Bundle bundle1 = msg.getData();
                    callback(IMagicRecorderEvent.EVENT_RECORDER_STOP, bundle1);
                    break;
                }
                case BlackMessage.MSG_RECORDER_FINISH: {// start record
                    RecorderVideoInfo info = (RecorderVideoInfo) msg.obj;
                    callback(IMagicRecorderEvent.EVENT_RECORDER_FINISH, info);
                    break;
                }
                case BlackMessage.MSG_RECORDER_ERROR: {// stop record
                    // Clears the recording flag and stops the recorder before the client hears of
                    // the error, passing on the RecorderErrorInfo built by RecorderCallback.
                    mIsRecording = false;
                    if (null != mAVRecorder) {
                        mAVRecorder.stop();
                    }
                    callback(IMagicRecorderEvent.EVENT_RECORDER_ERROR, msg.obj);
                    break;
                }
                case BlackMessage.MSG_RECORDER_VIDEOFRAME: {
                    if (mIsRecording && mFirstFrame) {
                        mFirstFrame = false;
                    }
                    callback(IMagicRecorderEvent.EVENT_RECORDER_VIDEOFRAME, null);
                    break;
                }
            }
        }
    }

    /**
     * Receives camera events on the recorder's reporting thread. Only the open event goes through
     * the handler; close, error, taking and flash call the client directly.
     */
    private class CameraEventCallback implements IEvent {
        @Override
        public void onEvent(Bundle info) {
            int event = info.getInt("event");
            switch (event) {
                case BlackEvent.EVENT_CAMERA_OPEN: {
                    if (null != mHandler) {
                        if (null != mAVRecorder) {
                            // The raw open info goes to the recorder under control code 208 right
                            // away on this thread, before the handler builds CameraInfo; both
                            // steps are skipped once mHandler is null.
                            mAVRecorder.control(208, info);
                        }
                        Message msg = Message.obtain();
                        msg.what = BlackMessage.MSG_RECORD_CAMERA_OPENING;
                        msg.setData(info);
                        mHandler.sendMessage(msg);
                    }
                    break;
                }
                case BlackEvent.EVENT_CAMERA_CLOSE: {
                    callback(IMagicRecorderEvent.EVENT_CAMERA_CLOSED, 0);
                    break;
                }
                case BlackEvent.EVENT_CAMERA_ERROR: {
                    callback(IMagicRecorderEvent.EVENT_CAMERA_ERROR, info.getString("info"));
                    break;
                }
                case BlackEvent.EVENT_CAMERA_TAKING: {
                    callback(IMagicRecorderEvent.EVENT_CAMERA_TAKING, 0);
                    break;
                }
                case BlackEvent.EVENT_CAMERA_FLASH: {
                    // The bundle's hasFlash and flashState values become CameraFlashInfo.flash and
                    // state.
                    CameraFlashInfo i = new CameraFlashInfo(info.getBoolean("hasFlash"), info.getBoolean("flashState"));
                    callback(IMagicRecorderEvent.EVENT_CAMERA_FLASH, i);
                    break;
                }
            }
        }
    }

    /**
     * Maps the microphone's init event to EVENT_MICROPHONE_ERROR with the bundle's info string,
     * calling the client directly on the reporting thread.
     */
    private class AudioDeviceEvent implements IEvent {

        @Override
        public void onEvent(Bundle info) {
            int event = info.getInt("event");
            switch (event) {
                case BlackEvent.EVENT_MICROPHONE_INIT: {
                    callback(IMagicRecorderEvent.EVENT_MICROPHONE_ERROR, info.getString("info"));
                    break;
                }
            }
        }

    }

    /**
     * Shared by the recorder and, for LPRecorder, the player. A played event hands its bundle to
     * the recorder under control code 203; the finish event reaches the client directly rather
     * than through MSG_APLAYER_FINISHED, so mIsRecording is left as it is on this path.
     */
    private class AudioPlayerListener implements IEvent {

        @Override
        public void onEvent(Bundle info) {
            int event = info.getInt("event");
            switch (event) {
                case BlackEvent.EVENT_PLAYER_PLAYED: {
                    mAVRecorder.control(203, info);
                    break;
                }
                case BlackEvent.EVENT_PLAYER_FINISH: {
                    callback(IMagicRecorderEvent.EVENT_PLAYER_FINISH, 0);
                    break;
                }
            }
        }
    }

    /**
     * Relays the face-detection init finished event to the client; other render events are
     * ignored.
     */
    private class RenderEvent implements IEvent {

        @Override
        public void onEvent(Bundle info) {
            int event = info.getInt("event");
            switch (event) {
                case BlackEvent.EVENT_RENDER_FDINIT_FINISHED: {
                    callback(IMagicRecorderEvent.EVENT_FACE_DETECT_INIT_FINISHED, 0);
                    break;
                }
            }
        }
    }

    /**
     * Passed to every AVRecorder.start. Start is reported directly with the info string; progress,
     * stop, finish and error are re-posted to the handler so they run in order with other recorder
     * work. Finish and error wrap info as the file path, with a null frame or an empty error
     * string.
     */
    private class RecorderCallback implements IEvent {
        @Override
        public void onEvent(Bundle info) {
            int event = info.getInt("event");
            switch (event) {
                case BlackEvent.EVENT_RECORDER_START:
                    callback(IMagicRecorderEvent.EVENT_RECORDER_START, info.getString("info"));
                    break;
                case BlackEvent.EVENT_RECORDER_PROGRESS: {
                    if (null != mHandler) {
                        Message msg = Message.obtain();
                        msg.what = BlackMessage.MSG_RECORDER_PROGRESS;
                        msg.setData(info);
                        mHandler.sendMessage(msg);
                    }
                    break;
                }
                case BlackEvent.EVENT_RECORDER_STOP: {
                    if (null != mHandler) {
                        Message msg = Message.obtain();
                        msg.what = BlackMessage.MSG_RECORDER_STOP;
                        msg.setData(info);
                        mHandler.sendMessage(msg);
                    }
                    break;
                }
                case BlackEvent.EVENT_RECORDER_FINISHE: {
                    if (null != mHandler) {
                        RecorderVideoInfo rvInfo = new RecorderVideoInfo(info.getString("info"), null);
                        Message msg = Message.obtain();
                        msg.what = BlackMessage.MSG_RECORDER_FINISH;
                        msg.obj = rvInfo;
                        mHandler.sendMessage(msg);
                    }
                    break;
                }
                case BlackEvent.EVENT_RECORDER_ERROR: {
                    if (null != mHandler) {
                        RecorderErrorInfo rvInfo = new RecorderErrorInfo(info.getString("info"), "");
                        Message msg = Message.obtain();
                        msg.what = BlackMessage.MSG_RECORDER_ERROR;
                        msg.obj = rvInfo;
                        mHandler.sendMessage(msg);
                    }
                    break;
                }
            }
        }
    }

    private class RecorderOrientationListener extends OrientationEventListener {

        private RecorderOrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Unknown readings are ignored. The angle snaps to 0, 90, 180 or 270 only inside
            // windows of under 10 degrees on either side, and angles in between keep the previous
            // mRotation: 355 gives 0, 85 gives 90 and 45 leaves it unchanged, yet a rotation
            // message is still posted for every known reading.
            if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                if (orientation > 350 || orientation < 10) {
                    mRotation = 0;
                } else if (orientation > 80 && orientation < 100) {
                    mRotation = 90;
                } else if (orientation > 170 && orientation < 190) {
                    mRotation = 180;
                } else if (orientation > 260 && orientation < 280) {
                    mRotation = 270;
                }
                if (null != mHandler) {
                    Message msg = Message.obtain();
                    msg.what = BlackMessage.MSG_MRECORD_SET_ROTATION;
                    msg.arg1 = mRotation;
                    mHandler.sendMessage(msg);
                }
            }
        }

    }

    /**
     * 摄像头信息
     *
     */
    public class CameraInfo {
        public int width; // 视频宽度
        public int height; // 视频高度
        public int id;
        public int degree;
        public boolean hasFrontCamera;

        /**
         * Leaves width, height and degree at 0.
         */
        public CameraInfo(int id, boolean hasFrontCamera) {
            this.id = id;
            this.hasFrontCamera = hasFrontCamera;
        }

        /**
         * The handler uses this constructor, then sets hasFrontCamera from the bundle's canSwitch
         * value.
         */
        public CameraInfo(int pw, int ph, int id, int degree) {
            this.id = id;
            this.width = pw;
            this.height = ph;
            this.degree = degree;
        }
    }

    /**
     * 视频信息
     *
     */
    public class RecorderVideoInfo {
        public String filePath; // 视频文件路径
        public VideoFrameBean frame; // 视频帧图像

        /**
         * RecorderCallback passes null for frameBean, so frame is null in finish events it
         * produces.
         */
        public RecorderVideoInfo(String info, VideoFrameBean frameBean) {
            filePath = info;
            frame = frameBean;
        }
    }

    /**
     * Inner non-static class, so each instance keeps a reference to its MagicRecorder; filePath
     * and progress come from the progress bundle's filePath and timestamp keys.
     */
    public class RecorderFileInfo {
        public String filePath;
        public int progress;

        public RecorderFileInfo(String info, int p) {
            filePath = info;
            progress = p;
        }
    }

    /**
     * Built by RecorderCallback with the bundle's info string as filePath and an empty error
     * string.
     */
    public class RecorderErrorInfo {
        public String filePath;
        public String error;

        public RecorderErrorInfo(String info, String e) {
            filePath = info;
            error = e;
        }
    }
    /**
     * 摄像头闪光信息
     *
     */
    public class CameraFlashInfo {
        public boolean flash;
        public boolean state;

        public CameraFlashInfo(boolean f, boolean s) {
            flash = f;
            state = s;
        }
    }
}
