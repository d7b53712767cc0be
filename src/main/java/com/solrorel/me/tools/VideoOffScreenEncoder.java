/*
 * Turns a recorded video, a trimmed local clip or a photo list into an mp4 by driving
 * MagicOffScreenRender on a worker thread, then reports the outcome to registered listeners.
 * startEncode copies the settings from VideoRecordManager through initMagicView, then starts a
 * thread that runs videoEncode to configure the render and call Run. The engine's callbacks arrive
 * in JavaEngineEvent, which turns them into messages for mHandler; the handler updates mState and
 * notifies listeners. On finish, getDurationAndCover works out the duration and a jpg cover,
 * retrying on failure before reporting success or error. The worker thread, the engine callbacks
 * and the handler all read and write the singleton's fields without locking.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.melteTec.www.EngineEvent;
import com.melteTec.www.MagicOffScreenRender;
import com.solrorel.me.MainApplication;
import com.solrorel.me.editing.advance.AdvanceMaskBean;
import com.solrorel.me.recorder.RecordCameraTools;
import com.solrorel.me.recorder.RecordTools;
import com.solrorel.me.recorder.VideoRecordManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoOffScreenEncoder {

    /**
     * Lifecycle values for mState: startEncode and progress messages set ENCODING, the handler
     * later sets ENCODE_SUCCESS or ENCODE_FAILED, and a stopped encode or reset returns to NONE.
     */
    public static final int STATE_NONE = 1;
    public static final int STATE_ENCODING = 2;
    public static final int STATE_ENCODE_SUCCESS = 3;
    public static final int STATE_ENCODE_FAILED = 4;

    private static VideoOffScreenEncoder INSTANCE = null;
    private final int WHAT_UPDATE_PROGRESS = 1;
    private final int WHAT_ENCODE_ERROR = 3;
    private final int WHAT_ENCODE_FINISH = 4;
    private final int WHAT_GET_DURATION_AND_COVER_SUCCESS = 5;
    private final int WHAT_GET_DURATION_AND_COVER_FAILED = 6;
    private final int WHAT_CHECK_COVER = 7;
    String TAG = VideoOffScreenEncoder.class.getSimpleName();
    int mState = STATE_NONE;
    long mProgress = 0;
    boolean mStopping = false;
    private MagicOffScreenRender mMagicView;
    private List<String> mPhotoList;
    private Context mContext;
    private String mMediaFullName;
    String mVideoFullPath;
    private List<AdvanceMaskBean> mMaskList;//mask list
    /*video encode*/
    private String mEncoderUrl = ExternalStorageTool.encodeFilePath;//video encode folder
    /**
     * An mEndTime of -1 is passed to SetMediaFile as-is; initMagicView uses 0 and -1 for sources
     * that are not trimmed.
     */
    private long mStartTime = 0, mEndTime = -1;
    /**
     * Used as the total in onProgress and passed to SetMaxDuration. The starting value stays in
     * use until initMagicView reads it from VideoRecordManager.
     */
    int mMaxDuration = 3000;
    private int mMusicStartTime = 0, mMusicEndTime = -1;
    private int mVideoCrop = 0;
    private float mVideoCropParam = 0;
    private boolean mSoundOn = true, mMusicOn = true;
    private String mFilterSelected = "none";//default filter
    private String mMusicSelected = null;
    private int mVoicePitch = 0; //default voice pitch
    private String mEncodeName;//encode video name
    String mVideoEncoderCover = null;
    /**
     * Also sets when cover polling runs: onCurrentTimeLine posts WHAT_CHECK_COVER only while the
     * timeline is 100 to 199 ms past this time.
     */
    private int mEncoerCoverTime = 40;//encoder cover time in ms, default 40
    private JavaEngineEvent mEngineEvent = new JavaEngineEvent();
    /**
     * Counts failed duration/cover attempts for the current encode, so that getDurationAndCover is
     * retried a bounded number of times.
     */
    int durationAndCoverFailCounter = 0;
    String mVideoCover = null;
    int mVideoDuration = 0;
    List<VideoEncodeListener> mListeners = new ArrayList<>();
    /**
     * Handler() with no Looper binds to the thread that first calls getInstance, so that thread
     * must have a Looper. All listener callbacks and state changes made here run on that thread,
     * not on the encode thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_UPDATE_PROGRESS:
                    mState = STATE_ENCODING;
                    Logger.d(TAG, "WHAT_UPDATE_PROGRESS  " + mProgress);
                    if (mListeners != null) {
                        for (VideoEncodeListener l : mListeners) {
                            l.onProgress((int) mProgress, mMaxDuration);
                        }
                    }
                    break;
                case WHAT_ENCODE_ERROR:
                    // Every error path funnels here. msg.obj carries a short reason such as
                    // "param_error", "engine_error", "size==0", "file_lost" or "fail_counter_4",
                    // which is tracked along with a device and OS label.
                    mState = STATE_ENCODE_FAILED;
                    PreferencesManager.getInstance().setBoolean("AppExit", "exitWhenEncode", false);
                    String errorDesc = CommonTools.getDeviceName() + "_" + CommonTools.getOsVersion();
                    CommonTools.trackEventWithLabel("视频编码失败", (String) msg.obj, errorDesc);
                    if (mListeners != null) {
                        for (VideoEncodeListener l : mListeners) {
                            l.onEncodeFailed(null);
                        }
                    }
                    break;
                case WHAT_CHECK_COVER:
                    Logger.d(TAG, "WHAT_CHECK_COVER");
                    String coverPath = VideoRecordManager.getInstance().getEncoderCoverPath();
                    // Polls until the engine has written its cover file. Once the file exists,
                    // pending checks are dropped, but checks posted later in the time window can
                    // still call onCoverCreate again.
                    if (coverPath != null && new File(coverPath).exists()) {
                        mHandler.removeMessages(WHAT_CHECK_COVER);
                        Logger.d(TAG, "WHAT_CHECK_COVER    ENCODERCOVER EXIST");
                        if (mListeners != null) {
                            for (VideoEncodeListener l : mListeners) {
                                l.onCoverCreate(coverPath);
                            }
                        }
                    }
                    break;
                case WHAT_ENCODE_FINISH:
                    // After a normal finish, getDurationAndCover runs on this handler thread and
                    // only posts its own success or failure message. Listeners therefore get
                    // onEncodeFinish before onEncodeSuccess or the error.
                    if (!mStopping) {
                        Logger.d(TAG, "!mStopping");
                        getDurationAndCover(msg);
                    } else {
                        // A stopped encode skips duration and cover work, returns to STATE_NONE
                        // and deletes the engine's bmp cover. It still falls through to
                        // onEncodeFinish below.
                        mStopping = false;
                        mState = STATE_NONE;
                        Logger.d(TAG, " mStopping=false   mState=STATE_ENCODE_FAILED;");
                        if (mVideoEncoderCover != null) {
                            if (new File(mVideoEncoderCover).exists())
                                new File(mVideoEncoderCover).delete();
                        }
                    }
                    if (mListeners != null) {
                        for (VideoEncodeListener l : mListeners) {
                            l.onEncodeFinish(mVideoFullPath);
                        }
                    }

                    break;
                case WHAT_GET_DURATION_AND_COVER_SUCCESS:
                    Logger.d(TAG, "WHAT_GET_DURATION_AND_COVER_SUCCESS  " + mVideoCover + "  " + mVideoDuration);
                    mState = STATE_ENCODE_SUCCESS;
                    PreferencesManager.getInstance().setBoolean("AppExit", "exitWhenEncode", false);
                    if (mListeners != null) {
                        for (VideoEncodeListener l : mListeners) {
                            l.onEncodeSuccess(mVideoFullPath, mVideoCover, mVideoDuration);
                        }
                    }

                    break;
                case WHAT_GET_DURATION_AND_COVER_FAILED:
                    durationAndCoverFailCounter++;
                    // The counter starts at 0 for each startEncode, so the fifth failure turns
                    // into an error. That makes five attempts in total: the first from the finish
                    // message, then four retries, each about 200 ms after the previous failure. A
                    // retry passes null, so a duration found earlier is kept through
                    // mVideoDuration.
                    if (durationAndCoverFailCounter > 4) {
                        Logger.e(TAG, "durationAndCoverFailCounter>4");
                        Message msg1 = new Message();
                        msg1.what = WHAT_ENCODE_ERROR;
                        msg1.obj = "fail_counter_4";
                        mHandler.sendMessage(msg1);
                    } else {
                        getDurationAndCover(null);
                    }
                    break;
            }
        }

    };

    /**
     * get instance
     *
     * @return singleton instance
     */
    public static VideoOffScreenEncoder getInstance() {
        // Created on first use. init creates the encode output folder before any encode writes to
        // it.
        if (INSTANCE == null) {
            INSTANCE = new VideoOffScreenEncoder();
            INSTANCE.init();
        }
        return INSTANCE;
    }

    /**
     * reset encoder state
     */
    public void reset() {
        Logger.d(TAG, TAG + " reset");
        mState = STATE_NONE;
        mProgress = 0;
        mMediaFullName = null;
        mEncodeName = null;
        mPhotoList = null;

        mStartTime = 0;
        mEndTime = -1;
        mMusicSelected = null;
        mFilterSelected = null;
        mMaskList = null;
        mVoicePitch = 0;
        mVideoEncoderCover = null;
        mEncoerCoverTime = 40;

        mVideoCrop = 0;

        // Listeners are cleared as well, so callers must register again after a reset. The filter
        // becomes null here rather than the "none" default until initMagicView reads it again.
        mListeners.clear();
        mVideoFullPath = null;
        mVideoCover = null;
        mVideoDuration = 0;
        mMagicView = null;
        mStopping = false;
        durationAndCoverFailCounter = 0;
    }

    private void init() {
        new File(mEncoderUrl).mkdirs();
    }

    public String startEncode(Context context) {
        // This flag is set to true for the whole encode, and the error and success handlers set it
        // back to false.
        PreferencesManager.getInstance().setBoolean("AppExit", "exitWhenEncode", true);

        mContext = context;
        mStopping = false;
        durationAndCoverFailCounter = 0;
        // A second call during an encode only shows a toast, so the running render and its output
        // path are left alone.
        if (mState == STATE_ENCODING) {
            Toast.makeText(context, "Sorry, please wait!", Toast.LENGTH_LONG).show();
        } else if (initMagicView()) {
            // A new render is created only when the encode starts, so a refused call keeps the
            // one that stop() needs for the encode already running.
            mMagicView = null;
            mMagicView = new MagicOffScreenRender();
            mState = STATE_ENCODING;
            new Thread() {
                @Override
                public void run() {
                    videoEncode();
                }
            }.start();
        } else {
            // Validation failed in initMagicView, so the error goes through the handler like
            // engine errors do, and listeners still get onEncodeFailed.
            Message msg1 = new Message();
            msg1.what = WHAT_ENCODE_ERROR;
            msg1.obj = "param_error";
            mHandler.sendMessage(msg1);
            Toast.makeText(context, "Sorry, Encoding failed!", Toast.LENGTH_LONG).show();
        }


        // The output path is not known at this point; callers get it through getEncodeVideo or the
        // listener callbacks.
        return null;
    }

    public String startEncodeTest() {
        // Skips initMagicView and does not set mState. It encodes a fixed file with a fixed cover
        // path, and every other setting is taken from whatever the fields currently hold.
        mMagicView = null;
        mMagicView = new MagicOffScreenRender();
        mMediaFullName = ExternalStorageTool.MainExternalStoragePath + "part1466756876077.mp4";
        mVideoEncoderCover = ExternalStorageTool.MainExternalStoragePath + "124.bmp";
        new Thread() {
            @Override
            public void run() {
                videoEncode();
            }
        }.start();

        return null;
    }

    public int getState() {
        return mState;
    }

    public String getEncodeVideo() {
        return mVideoFullPath;
    }

    public String getVideoCover() {
        return mVideoCover;
    }

    public int getVideoDuration() {
        return mVideoDuration;
    }

    public void setEncodeListener(VideoEncodeListener l) {
        // Null and already-registered listeners are ignored, so each listener is notified at most
        // once per event.
        if (l != null && !mListeners.contains(l))
            mListeners.add(l);
    }

    public void removeEncodeListener(VideoEncodeListener l) {
        mListeners.remove(l);
    }


    private boolean initMagicView() {
        boolean init = false;
        VideoRecordManager videoRecordManager = VideoRecordManager.getInstance();
        // Types 2, 1/5 and 4 each validate their own source and return false on a bad one. Any
        // other type skips validation and returns true, so videoEncode then uses whatever
        // mMediaFullName or mPhotoList already holds.
        switch (videoRecordManager.getVideoType()) {
            case 2:
                mMediaFullName = videoRecordManager.getLocalVideo().getPath();
                mStartTime = videoRecordManager.getClipStartTime();
                mEndTime = videoRecordManager.getClipEndTime();
                mMaxDuration = videoRecordManager.getMaxDuration();
                mVideoCrop = videoRecordManager.getClipScaleMode();
                mVideoCropParam = videoRecordManager.getClipParam();
                // A local clip keeps the trim window and crop mode from the manager, and needs an
                // existing file and at least 100 ms of duration.
                if (mMediaFullName == null || !(new File(mMediaFullName).exists()) || mMaxDuration < 100) {
                    return init;
                }
                break;
            case 1:
            case 5:
                mMediaFullName = videoRecordManager.getVideoPath();
                mStartTime = 0;
                mEndTime = -1;
                mVideoCrop = 0;
                // Here mMaxDuration has not been read yet, so the under-100 check sees the value
                // left by earlier calls, which is 3000 on first use.
                if (mMediaFullName == null || !(new File(mMediaFullName).exists()) || mMaxDuration < 100) {
                    return init;
                }
                break;
            case 4:
                mPhotoList = videoRecordManager.getPhotoList();
                mMaxDuration = videoRecordManager.getMaxDuration();
                mVideoCrop = 0;
                VideoRecordManager.getInstance().setRecordDuration(mMaxDuration);
                // A photo encode needs at least three photos. The record duration is pushed back
                // to the manager before this check.
                if (mPhotoList == null || mPhotoList.size() < 3) {
                    return init;
                }
                break;

        }
        // These settings are shared by all source types, so they are read after the switch once
        // the source is known to be valid.
        mFilterSelected = videoRecordManager.getFilter();
        mVoicePitch = videoRecordManager.getVoicePitch();
        mMaxDuration = videoRecordManager.getMaxDuration();
        mMusicSelected = videoRecordManager.getBackgroundMusic();
        mMusicStartTime = videoRecordManager.getMusicStartTime();
        mMusicEndTime = videoRecordManager.getMusicEndTime();
        mEncoerCoverTime = videoRecordManager.getVideoEncoderCoverTime();
        mVideoEncoderCover = videoRecordManager.getEncoderCoverPath();
        return true;
    }

    private void setMasks() {
        Logger.e(TAG, "before setMasks  " + mMagicView.hashCode());
        mMaskList = VideoRecordManager.getInstance().getMaskList();
        // The custom draw layer is created only when there is at least one mask. Each bean's
        // bitmap is then placed at its own offset.
        if (mMaskList != null && mMaskList.size() > 0) {
            mMagicView.CreateCustomDraw();
            for (AdvanceMaskBean b : mMaskList) {
                Logger.d(TAG, "SetDrawingImage   " + b.offsetX + "   " + b.offsetY + "   " + b.bitmap.getHeight() + "  " + b.bitmap.getWidth());
                mMagicView.SetDrawingImage(b.offsetX, b.offsetY, b.bitmap);
            }
        }
        Logger.e(TAG, "after setMasks  ");
    }

    final String videoEncode() {
        Logger.d(TAG, "VIDEO ENCODE  mMediaFullName  " + mMediaFullName);
        Logger.d(TAG, "videoEncode " + mStartTime + "   " + mEndTime + "   " + mMaxDuration + "   mVideoCrop  " + mVideoCrop + "  mVideoCropParam  " + String.valueOf(mVideoCropParam));
        Logger.d(TAG, mFilterSelected + "  " + mVoicePitch + "   " + mMusicSelected);
        mMagicView.SetResourcePath(ExternalStorageTool.EffectsFilePath);
        mMagicView.SetVideoParam(480, 480, 25, mVideoCrop, mVideoCropParam);
        mMagicView.SetAudioParam(2, 48000);

        // The media file wins over the photo list, so a photo encode relies on mMediaFullName
        // being null. The output is named after the current time, e.g. 1466756876077.mp4.
        if (mMediaFullName != null) {
            mMagicView.SetMediaFile(mMediaFullName, mStartTime, mEndTime);
            mMagicView.SetTemplateName(mFilterSelected);

            mMagicView.SetVoicePitch(mVoicePitch);
            mEncodeName = System.currentTimeMillis() + ".mp4";
        } else if (mPhotoList != null && mPhotoList.size() > 0) {
            mMagicView.SetTemplateName("photo-maker");
            mMagicView.SetMediaFile(mPhotoList);
            mEncodeName = System.currentTimeMillis() + ".mp4";
        } else {
            // Neither source is set. The error is posted and Run is never called, so no finish
            // event follows.
            Message msg1 = new Message();
            msg1.what = WHAT_ENCODE_ERROR;
            msg1.obj = "param_error";
            mHandler.sendMessage(msg1);
            return null;
        }

        mMagicView.SetMode(2);
        mMagicView.SetMaxDuration(mMaxDuration);
        if (mMusicSelected != null)
            mMagicView.SetBackgroundMusic(mMusicSelected, mMusicStartTime, mMusicEndTime);

        // The output path and the event sink must both be set before Run, otherwise the engine
        // would have nowhere to write and its callbacks would never reach mHandler.
        mMagicView.SetEncoderMethod(RecordTools.canHardEncode());
        mVideoFullPath = mEncoderUrl + mEncodeName;
        mMagicView.SetEncoderUrl(mVideoFullPath);
        mMagicView.SetJavaEventSink(mEngineEvent);

        Logger.d(TAG, "SetEncoderVideoCoverParam  " + mEncoerCoverTime + "  " + mVideoEncoderCover);
        // mVideoEncoderCover is where the engine writes its bmp cover. The same path is polled by
        // WHAT_CHECK_COVER and converted to jpg in getDurationAndCover.
        mMagicView.SetEncoderVideoCoverParam(mEncoerCoverTime, mVideoEncoderCover);

        // Masks are applied last, on the fully configured render, just before Run starts the
        // encode.
        setMasks();
        Logger.d(TAG, "BEFORE  RUN");
        mMagicView.Run();
        Logger.d(TAG, "AFTER  RUN");
        return mVideoFullPath;
    }

    final void getDurationAndCover(Message msg) {

        if (mVideoFullPath != null && (new File(mVideoFullPath)).exists()) {
            long size = new File(mVideoFullPath).length();
            // Output under 1000 bytes is treated as a failed encode straight away, with no retry.
            if (size < 1000) {
                Message msg1 = new Message();
                msg1.what = WHAT_ENCODE_ERROR;
                msg1.obj = "size==0";
                mHandler.sendMessage(msg1);
                return;
            }
            Logger.e(TAG, "getDurationAndCover");
            MediaPlayer mPlayer = null;
            Bitmap bitmap = null;
            try {

                // The duration comes from the first source available: a value already found, then
                // the finishing timeline in msg.arg1, then a MediaPlayer opened on the output. For
                // example, a finish at timeline 3000 sets 3000 without opening a player.
                if (mVideoDuration > 0) {
                    // duration already known
                } else if (msg != null && msg.arg1 > 0) {
                    mVideoDuration = msg.arg1;
                    Logger.e(TAG, "getDurationAndCover   duration  from msg " + mVideoDuration);
                } else {
                    mPlayer = MediaPlayer.create(MainApplication.getAppContext(), Uri.fromFile(new File(mVideoFullPath)));
                    if (mPlayer != null) {
                        mVideoDuration = mPlayer.getDuration();
                        Logger.e(TAG, "getDurationAndCover   duration   " + mVideoDuration);
                    }
                }

                // The engine's bmp cover is preferred. After a successful jpg conversion the bmp
                // is deleted, so a retry falls back to a thumbnail only if no cover was set.
                if (mVideoEncoderCover != null && (new File(mVideoEncoderCover).exists())) {
                    Logger.e(TAG, "getDurationAndCover   encorderCover!=null   " + mVideoEncoderCover);
                    String jpgFile = RecordCameraTools.bmp2jpg(mVideoEncoderCover);
                    if (jpgFile != null) {
                        Logger.e(TAG, "getDurationAndCover   jpgFile!=null   " + jpgFile);
                        mVideoCover = jpgFile;
                        new File(mVideoEncoderCover).delete();
                    }
                }
                // Fallback cover: a MINI_KIND thumbnail taken from the encoded video and saved
                // under the cover folder.
                if (mVideoCover == null) {
                    if (bitmap == null) {
                        Logger.e(TAG, "createVideoThumbnail");
                        bitmap = ThumbnailUtils.createVideoThumbnail(mVideoFullPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    }
                    if (bitmap != null) {
                        mVideoCover = RecordCameraTools.saveBitmap(bitmap, ExternalStorageTool.coverFilePath, null);
                        Logger.e(TAG, "saveBitmap   " + mVideoCover);
                        bitmap.recycle();
                    }
                }

                // Success needs a cover path ending in "jpg"; a duration of 0 does not block it.
                // Anything else, including an exception, schedules a retry after 200 ms.
                if (mVideoCover != null && mVideoCover.endsWith("jpg")) {
                    mHandler.sendEmptyMessage(WHAT_GET_DURATION_AND_COVER_SUCCESS);
                } else {
                    mHandler.sendEmptyMessageDelayed(WHAT_GET_DURATION_AND_COVER_FAILED, 200);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, e.getMessage());
                mHandler.sendEmptyMessageDelayed(WHAT_GET_DURATION_AND_COVER_FAILED, 200);
            } finally {
                // The player is released on every path, including the retry and exception paths,
                // and any error from release is ignored.
                if (mPlayer != null) {
                    try {
                        mPlayer.release();
                    } catch (Exception e) {

                    }
                }
            }

        } else {
            Logger.d(TAG, "mVideoFullPath == null || !new File(mVideoFullPath).exists()");
            Message msg1 = new Message();
            msg1.what = WHAT_ENCODE_ERROR;
            msg1.obj = "file_lost";
            mHandler.sendMessage(msg1);
        }
    }

    public void stop() {
        // A stop is honoured only while encoding with a live render. mStopping makes the coming
        // finish message take the stopped branch instead of building a cover.
        if (mState == STATE_ENCODING && mMagicView != null) {
            Logger.d(TAG, "OFFENCODER  stop  ");
            mMagicView.Stop();
            mStopping = true;
        } else {
            mStopping = false;
        }
    }

    public interface VideoEncodeListener {
        void onCoverCreate(String newPath);

        void onEncodeFailed(String path);

        void onEncodeFinish(String path);

        void onEncodeSuccess(String path, String coverPath, int duration);

        void onProgress(int processed, int total);
    }

    /**
     * Runs on the engine's side and touches only shared fields and mHandler, so all listener work
     * is handed off to the handler thread.
     */
    class JavaEngineEvent implements EngineEvent {

        @Override
        public void onInit() {

        }

        @Override
        public void onError(int errorID) {
            Logger.d(TAG, "EngineEvent  onError  ");
            // Only posts the error; the render is not stopped or cleared here.
            Message msg1 = new Message();
            msg1.what = WHAT_ENCODE_ERROR;
            msg1.obj = "engine_error";
            mHandler.sendMessage(msg1);
        }

        @Override
        public void onFinish(long currentTimeLine) {
            Logger.d(TAG, "EngineEvent  onFinish  " + currentTimeLine);
            Message msg1 = new Message();
            msg1.what = WHAT_ENCODE_FINISH;
            // The last timeline position travels in arg1, and getDurationAndCover uses it as the
            // duration when it is positive. Values above the int range are truncated by the cast.
            msg1.arg1 = (int) currentTimeLine;
            mHandler.sendMessage(msg1);
            mProgress = 0;
            if (mMagicView != null && mMagicView.getEngineStatus() == false) {
                Logger.d(TAG, "onFinish   STOP");
                mMagicView.Stop();
            }
            // Clearing the render makes a later stop() a no-op, and mProgress was reset above so
            // the next encode's throttling starts from 0.
            mMagicView = null;
        }

        @Override
        public void onUninit() {

        }

        @Override
        public void onCurrentTimeLine(long n64MS) {
            Logger.d(TAG, "EngineEvent  onCurrentTimeLine   " + n64MS);
            // If the timeline moves backwards, the baseline drops with it, so progress can be
            // reported again.
            if (mProgress > n64MS) mProgress = n64MS;
            // Progress is posted only when the timeline has moved more than 200 ms since the last
            // post. For example, 0 then 150 posts nothing, 250 posts and becomes the baseline, and
            // 451 posts again.
            if (n64MS - mProgress > 200) {
                mProgress = n64MS;
                mHandler.sendEmptyMessage(WHAT_UPDATE_PROGRESS);
            }
            // With the default cover time of 40, timeline values from 140 to 239 each trigger a
            // cover check.
            if (n64MS >= (mEncoerCoverTime + 100) && n64MS < (mEncoerCoverTime + 200)) {
                mHandler.sendEmptyMessage(WHAT_CHECK_COVER);
            }
        }

        @Override
        public void onTotalTimeLine(long n64MS) {

        }
    }

}
