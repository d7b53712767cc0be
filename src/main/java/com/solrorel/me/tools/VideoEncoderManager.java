/*
 * Drives an off-screen render engine that encodes a recorded clip, an edited local video or a
 * photo slideshow into an mp4 in the encode directory, and reports progress and results to
 * registered EncodeListeners. startEncode copies the job settings from VideoRecordManager, creates
 * a MagicOffScreenRender and runs encodeVideo on a new thread. The engine reports back through
 * EngineEventSink, which posts messages to the handler. On finish, the handler checks the output
 * file and works out the duration and a jpg cover, retrying failed attempts, then calls onComplete
 * or onFailed. stop and reset return the shared instance to idle for the next job.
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
import com.melteTec.www.RecordTools;
import com.solrorel.me.MainApplication;
import com.solrorel.me.editing.advance.ThumbnailFrame;
import com.solrorel.me.recorder.RecordCameraTools;
import com.solrorel.me.recorder.VideoRecordManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoEncoderManager {
    private static VideoEncoderManager instance = null;
    private Context context;
    // params
    private String videoPath;
    private List<String> photoPaths;
    /**
     * outputPath joins this directly with the file name, so the path must end with a separator.
     */
    private String outputDir = StoragePaths.encodePath;
    private String outputFileName;

    private long clipStartTime = 0;
    /**
     * -1 is what recorded videos pass as the clip end, since they set no clip range.
     */
    private long clipEndTime = -1;

    /**
     * Passed to the engine as its maximum duration and to listeners as the total in onProgress.
     * prepareParams overwrites it from VideoRecordManager.
     */
    private int maxDuration = 3000;
    private String filterName = "none";
    private List<ThumbnailFrame> masks;
    /**
     * Pitch and both volumes go to the engine unchanged. 1000 is the value that reset restores.
     */
    private int voicePitch = 0;

    private String backgroundMusic = null;
    private int musicStartTime = 0;
    private int musicEndTime = -1;
    private int musicVolume = 1000;
    private int soundVolume = 1000;

    private String coverPath = null;
    /**
     * Timeline time at which the engine writes the cover. onCurrentTimeLine starts checking for
     * that file 100 to 200 after it.
     */
    private int coverTime = 40;

    private int videoCropMode = 0;
    private float clipParam = 0;
    private float cropLeft = 0;
    private float cropTop = 0;
    private float cropWidth = 1f;
    private float cropHeight = 1f;
    private boolean audioEnabled = true;
    private boolean videoEnabled = true;

    private MagicOffScreenRender offScreenRender;
    private EngineEventSink eventSink;
    private List<EncodeListener> listeners;

    /**
     * Message codes that the engine callbacks and processDuration post to the handler. 2 is not
     * used.
     */
    private final int WHAT_UPDATE_PROGRESS = 1;
    private final int WHAT_ENCODE_ERROR = 3;
    private final int WHAT_ENCODE_FINISH = 4;
    private final int WHAT_GET_DURATION_AND_COVER_SUCCESS = 5;
    private final int WHAT_GET_DURATION_AND_COVER_FAILED = 6;
    private final int WHAT_CHECK_COVER = 7;
    // state: 1 idle, 2 encoding, 3 finished, 4 failed
    private String logTag = "VideoOffScreenEncoder";
    private int state = 1;
    /**
     * Last timeline value that produced a progress message. onCurrentTimeLine uses it to space out
     * updates.
     */
    private long currentTime = 0;
    /**
     * Set by stop while encoding, so that the next finish message discards the result instead of
     * processing it.
     */
    private boolean mStopping = false;
    /**
     * Counts failed duration and cover attempts. The fifth failure turns into an encode error.
     */
    private int durationAndCoverFailCounter = 0;
    private String coverImagePath = null;
    /**
     * 0 until found. processDuration only looks it up while it is still 0 or less.
     */
    private int mDuration = 0;
    private String outputPath;
    /**
     * Defaults until the engine reports the real size through onGetVideoParams. onComplete passes
     * these values on.
     */
    private int videoWidth = 480, videoHeight = 480;
    // Handle msg
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_UPDATE_PROGRESS:
                    // Every progress message marks the job as encoding again.
                    state = 2;
                    Logger.d(logTag, "WHAT_UPDATE_PROGRESS  " + currentTime);
                    if (listeners != null) {
                        for (EncodeListener listener : listeners) {
                            listener.onProgress((int) currentTime, maxDuration);
                        }
                    }
                    break;
                case WHAT_ENCODE_ERROR:
                    state = 4;
                    // Clears the flag that startEncode set, so the app no longer treats an encode
                    // as in progress.
                    AppSettings.getInstance().setBoolean("AppExit", "exitWhenEncode", false);
                    // The tracking label is "model_osversion", and the reason is the message's
                    // text. Listeners still get onFailed(null).
                    String errorCode = CommonTools.getModel() + "_" + CommonTools.getOsVersion();
                    CommonTools.trackEventWithLabel("视频编码失败", (String) msg.obj, errorCode);
                    if (listeners != null) {
                        for (EncodeListener listener : listeners) {
                            listener.onFailed(null);
                        }
                    }
                    break;

                case WHAT_ENCODE_FINISH:
                    // A normal finish goes on to check the file and find the duration and cover. A
                    // finish after stop returns to idle and deletes the engine's raw cover file.
                    if (mStopping == false) {
                        Logger.d(logTag, "!mStopping");
                        processDuration(msg);
                    } else {
                        mStopping = false;
                        state = 1;
                        Logger.d(logTag, " mStopping=false   mState=STATE_ENCODE_FAILED;");
                        if (coverPath != null && new File(coverPath).exists()) {
                            new File(coverPath).delete();
                        }
                    }
                    // Called in both cases. After a stop, reset has already cleared the list, so
                    // only listeners added since then are told.
                    if (listeners != null) {
                        for (EncodeListener listener : listeners) {
                            listener.onEncodeFinished(outputPath);
                        }
                    }
                    break;
                case WHAT_GET_DURATION_AND_COVER_SUCCESS:
                    Logger.d(logTag, "WHAT_GET_DURATION_AND_COVER_SUCCESS  " + coverImagePath + "  " + mDuration);
                    state = 3;
                    AppSettings.getInstance().setBoolean("AppExit", "exitWhenEncode", false);
                    if (listeners != null) {
                        // Loops over a copy, so a listener that calls addListener during
                        // onComplete does not break the iteration.
                        for (EncodeListener listener : new ArrayList<>(listeners)) {
                            listener.onComplete(outputPath, coverImagePath,
                                    mDuration, videoWidth, videoHeight);
                        }
                    }
                    break;
                case WHAT_GET_DURATION_AND_COVER_FAILED:
                    durationAndCoverFailCounter++;
                    // Counter 1 to 4 retries, so the fifth failure ends the job. That makes at
                    // most five attempts, 200 ms apart, counting the first one.
                    if (durationAndCoverFailCounter > 4) {
                        Logger.e(logTag, "durationAndCoverFailCounter>4");

                        Message message = new Message();
                        message.what = WHAT_ENCODE_ERROR;
                        message.obj = "fail_counter_4";
                        handler.sendMessage(message);
                    } else {
                        // Retries pass null, so the duration comes from MediaPlayer if it is still
                        // unknown.
                        processDuration(null);
                    }
                    break;
                case WHAT_CHECK_COVER:
                    Logger.d(logTag, "WHAT_CHECK_COVER");
                    String encoderCoverPath = VideoRecordManager.getInstance().getEncoderCoverPath();
                    if (encoderCoverPath != null && new File(encoderCoverPath).exists()) {
                        // While the timeline is in the cover window, several of these messages can
                        // be queued. Once the file exists, the rest are dropped so listeners hear
                        // onCoverReady once per queue.
                        handler.removeMessages(WHAT_CHECK_COVER);
                        Logger.d(logTag, "WHAT_CHECK_COVER    ENCODERCOVER EXIST");
                        if (listeners != null) {
                            for (EncodeListener listener : listeners) {
                                listener.onCoverReady(encoderCoverPath);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public VideoEncoderManager() {
        listeners = new ArrayList<>();
        offScreenRender = null;
        eventSink = new EngineEventSink();
    }

    public static VideoEncoderManager getInstance() {
        if (instance == null) {
            instance = new VideoEncoderManager();
            // The output directory is created once, when the shared instance is first built.
            instance.ensureOutputDir();
        }
        return instance;
    }

    /**
     * Returns the job fields to their defaults and removes all listeners. Note that filterName
     * becomes null here rather than "none", and the crop fields, music times and video size are
     * not reset. While a stop is pending, the render and cover path are kept.
     */
    public void reset() {
        Logger.d(logTag, logTag + " reset");
        state = 1;
        currentTime = 0;
        videoPath = null;
        outputFileName = null;
        photoPaths = null;
        clipStartTime = 0;
        clipEndTime = -1;
        backgroundMusic = null;
        filterName = null;
        masks = null;
        voicePitch = 0;
        if (!mStopping) {
            coverPath = null;
        }
        coverTime = 40;
        videoCropMode = 0;
        listeners.clear();
        outputPath = null;
        coverImagePath = null;
        mDuration = 0;
        if (!mStopping) {
            offScreenRender = null;
        }
        mStopping = false;
        durationAndCoverFailCounter = 0;
        soundVolume = 1000;
        musicVolume = 1000;
    }

    private void ensureOutputDir() {
        File file = new File(outputDir);
        file.mkdirs();
    }

    public String startEncode(Context context) {
        // Set before any check and cleared by the error or success handling. A refused call (state
        // 2) leaves it set for the running job.
        AppSettings.getInstance().setBoolean("AppExit", "exitWhenEncode", true);
        this.context = context;
        // A new job starts with no pending stop and a fresh retry count.
        mStopping = false;
        durationAndCoverFailCounter = 0;
        // While encoding, a second call only shows a toast and does not touch the running job.
        if (state == 2) {
            Toast.makeText(context, "Sorry, please wait!", Toast.LENGTH_LONG).show();
        } else {
            // init params: videoPath, photoPaths
            boolean ready = prepareParams();
            if (ready) {
                // A new render is created only when the encode starts, so a refused call keeps the
                // reference that stop() and onFinish use for the encode already running.
                offScreenRender = null;
                offScreenRender = new MagicOffScreenRender();
                // Set before the thread starts, so a call that arrives meanwhile is refused.
                state = 2;
                new Thread() {
                    @Override
                    public void run() {
                        encodeVideo();
                    }
                }.start();
            } else {
                // Goes through the handler, so state becomes 4 and listeners get onFailed.
                Message message = new Message();
                message.what = WHAT_ENCODE_ERROR;
                message.obj = "param_error";
                handler.sendMessage(message);
                Toast.makeText(context, "Sorry, Encoding failed!", Toast.LENGTH_LONG).show();
            }
        }

        // The result is never returned here. Listeners receive the output path through
        // onEncodeFinished and onComplete.
        return null;
    }

    public int getState() {
        return state;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getCoverPath() {
        return coverImagePath;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void addListener(EncodeListener listener) {
        // Null and duplicate listeners are ignored. reset, and therefore stop, empties the list.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Copies the job from VideoRecordManager according to its video type. Returns false when there
     * is no usable input: fewer than 3 photos, a missing video file, or a maxDuration below 100.
     * An unknown type is accepted here, and encodeVideo later reports param_error if neither a
     * video nor photos are set.
     */
    private boolean prepareParams() {
        VideoRecordManager manager = VideoRecordManager.getInstance();
        switch (manager.getVideoType()) {
            case VideoRecordManager.VIDEO_FROM_PHOTOS:
                photoPaths = manager.getPhotoList();
                maxDuration = manager.getMaxDuration();
                videoCropMode = 0;
                // A slideshow's recorded duration is set to its maxDuration.
                VideoRecordManager.getInstance().setRecordDuration(maxDuration);
                if (photoPaths == null || photoPaths.size() < 3) {
                    return false;
                }
                //slide photo
                break;
            case VideoRecordManager.VIDEO_FROM_LOCAL_EDIT:
                videoPath = manager.getLocalVideo().getPath();
                clipStartTime = manager.getClipStartTime();
                clipEndTime = manager.getClipEndTime();
                maxDuration = manager.getMaxDuration();
                videoCropMode = manager.getClipScaleMode();
                clipParam = manager.getClipParam();
                cropLeft = manager.getmVideoCropLeft();
                cropTop = manager.getmVideoCropTop();
                cropWidth = manager.getmVideoCropWidth();
                cropHeight = manager.getmVideoCropHeight();
                manager.getmCropWidth();
                manager.getmCropHeight();
                if (videoPath == null || !new File(videoPath).exists()) {
                    return false;
                }
                if (maxDuration < 100) {
                    return false;
                }
                break;
            case VideoRecordManager.VIDEO_FROM_RECORD:
            case VideoRecordManager.VIDEO_FROM_MV_RECORD:
                videoPath = manager.getVideoPath();
                clipStartTime = 0;
                clipEndTime = -1;
                videoCropMode = 0;
                if (videoPath == null || !new File(videoPath).exists()) {
                    return false;
                }
                if (maxDuration < 100) {
                    return false;
                }
                break;
            default:
                break;
        }
        // These settings apply to every type and are read after the type checks. maxDuration is
        // read again here.
        filterName = manager.getFilter();
        voicePitch = manager.getVoicePitch();
        musicVolume = manager.getMusicVolume();
        soundVolume = manager.getSoundVolume();
        maxDuration = manager.getMaxDuration();
        backgroundMusic = manager.getBackgroundMusic();
        musicStartTime = manager.getMusicStartTime();
        musicEndTime = manager.getMusicEndTime();
        coverTime = manager.getVideoEncoderCoverTime();
        coverPath = manager.getEncoderCoverPath();
        return true;
    }

    /**
     * Reads the mask list at encode time. CreateCustomDraw runs once before the images are added,
     * and each frame's bitmap is given with its index and time.
     */
    private void applyMasks() {
        Logger.e(logTag, "before setMasks  " + offScreenRender.hashCode());
        masks = VideoRecordManager.getInstance().getMaskList();
        if (masks != null && masks.size() > 0) {
            // add custom drawing
            offScreenRender.CreateCustomDraw();
            for (ThumbnailFrame frame : masks) {
                Logger.d(logTag, "SetDrawingImage   " + frame.index + "   "
                        + frame.timeMs + "   " + frame.bitmap.getHeight()
                        + "  " + frame.bitmap.getWidth());
                offScreenRender.SetDrawingImage(frame.index, frame.timeMs, frame.bitmap,
                        StoragePaths.stickerPath);
            }
        }
        Logger.e(logTag, "after setMasks  ");
    }

    /**
     * Runs on the background thread from startEncode. It sets up every engine parameter, registers
     * the event sink and the cover request, adds the masks, and only then calls Run. Returns null
     * after posting param_error when neither a video nor photos are set.
     */
    private String encodeVideo() {
        Logger.d(logTag, "videoEncode " + clipStartTime + "   "
                + clipEndTime + "   " + maxDuration + "   mVideoCrop  " + videoCropMode + "  mVideoCropParam  ");
        Logger.d(logTag, "mVideoWidth  " + videoWidth + "  mVideoHeight  "
                + videoHeight);
        Logger.d(logTag, filterName + "  " + voicePitch + "   " + backgroundMusic);
        offScreenRender.SetResourcePath(StoragePaths.resourcePath);
        offScreenRender.SetVideoParam(videoWidth, videoHeight, 25, videoCropMode, clipParam);
        offScreenRender.SetAudioParam(2, 48000);
        if (videoPath != null) {
            // Crop mode 1 is the only mode that passes the crop rectangle. Other modes pass just
            // the clip range.
            if (videoCropMode == 1) {
                offScreenRender.SetMediaFile(videoPath, clipStartTime, clipEndTime, cropLeft, cropTop, cropWidth, cropHeight);
            } else {
                offScreenRender.SetMediaFile(videoPath, clipStartTime, clipEndTime);
            }
            offScreenRender.SetTemplateName(filterName);
            offScreenRender.SetVoicePitch(voicePitch);
            offScreenRender.SetVolumeLevel(musicVolume);
            offScreenRender.SetBaseVolumeLevel(soundVolume);
            // The name is the current milliseconds, for example "1234.mp4". The slideshow branch
            // names its file the same way.
            outputFileName = System.currentTimeMillis() + ".mp4";
        } else {
            if (photoPaths != null && photoPaths.size() > 0) {
                offScreenRender.SetVolumeLevel(musicVolume);
                offScreenRender.SetBaseVolumeLevel(soundVolume);
                // Slideshows use the fixed "photo-maker" template instead of the chosen filter,
                // and set no voice pitch.
                offScreenRender.SetTemplateName("photo-maker");
                offScreenRender.SetMediaFile(photoPaths);
                outputFileName = System.currentTimeMillis() + ".mp4";
            } else {
                Message message = new Message();
                message.what = WHAT_ENCODE_ERROR;
                message.obj = "param_error";
                handler.sendMessage(message);
                return null;
            }
        }
        offScreenRender.SetMode(1);
        offScreenRender.SetMaxDuration(maxDuration);
        if (backgroundMusic != null) {
            offScreenRender.SetBackgroundMusic(backgroundMusic,
                    musicStartTime, musicEndTime);
        }
        // Hardware encoding is used when RecordTools reports that it is possible.
        offScreenRender.SetEncoderMethod(RecordTools.canHardEncode());
        outputPath = outputDir + outputFileName;
        offScreenRender.SetEncoderUrl(outputPath);
        // The sink is registered before Run, so that progress, finish and error callbacks reach
        // the handler.
        offScreenRender.SetJavaEventSink(eventSink);
        Logger.d(logTag, "SetEncoderVideoCoverParam  " + coverTime + "  " + coverPath);
        offScreenRender.SetEncoderVideoCoverParam(coverTime,
                coverPath);
        applyMasks();
        Logger.d(logTag, "BEFORE  RUN");
        offScreenRender.Run();
        Logger.d(logTag, "AFTER  RUN");
        return outputPath;
    }

    //process duration when finish encode
    private void processDuration(Message msg) {
        MediaPlayer mediaPlayer = null;
        Bitmap thumb = null;
        if (outputPath != null && new File(outputPath).exists()) {
            if (new File(outputPath).length() < 1000) {
                Logger.d(logTag, "File(mVideoFullPath).length()<1000");
                Message message = new Message();
                message.what = WHAT_ENCODE_ERROR;
                message.obj = "size==0";
                handler.sendMessage(message);
                return;
            }
        } else {
            Logger.d(logTag, "mVideoFullPath == null || !new File(mVideoFullPath).exists()");
            Message message = new Message();
            message.what = WHAT_ENCODE_ERROR;
            message.obj = "file_lost";
            handler.sendMessage(message);
            return;
        }
        try {
            Logger.e(logTag, "getDurationAndCover");
            if (mDuration <= 0) {
                // arg1 is the finish timeline that onFinish cast to int. If it is 0 or less,
                // MediaPlayer reads the duration from the file.
                if (msg != null && msg.arg1 > 0) {
                    mDuration = msg.arg1;
                    Logger.e(logTag, "getDurationAndCover   duration  from msg " + mDuration);
                } else {
                    mediaPlayer = MediaPlayer.create(MainApplication.getAppContext(),
                            Uri.fromFile(new File(outputPath)));

                    if (mediaPlayer != null) {
                        mDuration = mediaPlayer.getDuration();
                        Logger.e(logTag, "getDurationAndCover   duration   " + mDuration);
                    }
                }
            }
            // The engine's own cover file is preferred: it is merged with the cover sticker or
            // converted to jpg, and the raw file is deleted once that works.
            if (coverPath != null && new File(coverPath).exists()) {
                Logger.e(logTag, "getDurationAndCover   encorderCover!=null   " + coverPath);
                if (VideoRecordManager.getInstance().getmCoverSticker() != null) {
                    String jpg_videoCoverFullPath = RecordCameraTools.mergeThumbnailBitmap(RecordCameraTools.readBtmap(coverPath),
                            VideoRecordManager.getInstance().getmCoverSticker());
                    if (jpg_videoCoverFullPath != null) {
                        Logger.e(logTag, "getDurationAndCover   jpgFile!=null   " + jpg_videoCoverFullPath);
                        coverImagePath = jpg_videoCoverFullPath;
                        new File(coverPath).delete();
                    }
                } else {
                    String jpg_videoCoverFullPath = RecordCameraTools.bmp2jpg(coverPath);
                    if (jpg_videoCoverFullPath != null) {
                        Logger.e(logTag, "getDurationAndCover   jpgFile!=null   " + jpg_videoCoverFullPath);
                        coverImagePath = jpg_videoCoverFullPath;
                        new File(coverPath).delete();
                    }
                }
            }
            // A cover found on an earlier attempt is kept. Only a missing cover falls back to a
            // thumbnail taken from the video itself.
            if (coverImagePath == null) {
                if (thumb == null) {
                    Logger.e(logTag, "createVideoThumbnail");
                    thumb = ThumbnailUtils.createVideoThumbnail(outputPath, MediaStore.Images.Thumbnails.MINI_KIND);
                }
                if (thumb != null) {
                    if (VideoRecordManager.getInstance().getmCoverSticker() != null) {
                        coverImagePath = RecordCameraTools.mergeThumbnailBitmap(thumb, VideoRecordManager.getInstance().getmCoverSticker());
                    } else {
                        coverImagePath = RecordCameraTools.saveBitmap(thumb, StoragePaths.coverPath, null);
                        Logger.e(logTag, "saveBitmap   " + coverImagePath);
                    }
                    // The bitmap is recycled once it has been merged or saved to a file.
                    thumb.recycle();
                }
            }
            // Success needs a path ending in "jpg". Anything else counts as a failed attempt.
            if (coverImagePath == null || !coverImagePath.endsWith("jpg")) {
                handler.sendEmptyMessageDelayed(WHAT_GET_DURATION_AND_COVER_FAILED, 200);
            } else {
                handler.sendEmptyMessage(WHAT_GET_DURATION_AND_COVER_SUCCESS);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(logTag, ex.getMessage());
            handler.sendEmptyMessageDelayed(WHAT_GET_DURATION_AND_COVER_FAILED, 200);
        } finally {
            // Released even when an exception was thrown. Errors from release itself are
            // swallowed.
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * The engine is stopped only while encoding with a live render. The stop flag must survive
     * reset, which clears it, so that the finish message that follows is discarded and the render
     * and cover path are kept.
     */
    public void stop() {
        if (state == 2 && offScreenRender != null) {
            Logger.d(logTag, "OFFENCODER  stop  ");
            offScreenRender.Stop();
            mStopping = true;
        } else {
            mStopping = false;
        }
        boolean stopping = mStopping;
        reset();
        mStopping = stopping;
    }

    /**
     * Engine callbacks that turn engine events into handler messages and shared field updates.
     */
    class EngineEventSink implements EngineEvent {
        @Override
        public void onInit() {
        }

        @Override
        public void onUninit() {
        }

        @Override
        public void onTotalTimeLine(long totalTimelineMs) {
        }

        @Override
        public void onCurrentTimeLine(long timelineMs) {
            Logger.d(logTag, "EngineEvent  onCurrentTimeLine   " + timelineMs);
            // A timeline that goes backwards resets the baseline, so progress can resume from the
            // lower value.
            if (currentTime > timelineMs) {
                currentTime = timelineMs;
            }
            // Progress is posted only after more than 200 of new timeline. Example: from 0, a
            // timeline of 150 posts nothing, and 250 sets currentTime to 250 and posts an update.
            if ((timelineMs - currentTime) > 200) {
                currentTime = timelineMs;
                handler.sendEmptyMessage(WHAT_UPDATE_PROGRESS);
            }
            // With coverTime 40, every timeline from 140 to 199 posts a cover check.
            if (timelineMs >= (coverTime + 100)
                    && timelineMs < (coverTime + 200)) {
                handler.sendEmptyMessage(WHAT_CHECK_COVER);
            }
        }

        @Override
        public void onSeekedTimestamp(long seekResultMs) {
        }

        @Override
        public void onFinish(long timelineMs) {
            Logger.d(logTag, "EngineEvent  onFinish  " + timelineMs);
            Message msg = new Message();
            msg.what = WHAT_ENCODE_FINISH;
            // The finish timeline is handed to processDuration as the duration.
            msg.arg1 = (int) timelineMs;
            handler.sendMessage(msg);
            currentTime = 0;
            // Stops the engine if it reports it is no longer running. The reference is then
            // dropped, so stop no longer reaches this render.
            if (offScreenRender != null && offScreenRender.getEngineStatus() == false) {
                Logger.d(logTag, "onFinish   STOP");
                offScreenRender.Stop();
            }
            offScreenRender = null;
        }

        @Override
        public void onError(int errorCode) {
            Logger.d(logTag, "EngineEvent  onError  ");
            Message message = new Message();
            message.what = WHAT_ENCODE_ERROR;
            // The engine's error code is not passed on; every engine error is reported as
            // "engine_error".
            message.obj = "engine_error";
            handler.sendMessage(message);
        }

        @Override
        public void onGetVideoParams(int width, int height) {
            Logger.d(logTag, "onGetVideoParams " + width + "  " + height);
            videoWidth = width;
            videoHeight = height;
        }
    }

    /**
     * Callbacks run on the handler. onFailed receives null from every call in this class.
     */
    public interface EncodeListener {
        void onProgress(int time, int maxRecordDuration);

        void onEncodeFinished(String localPath);

        void onComplete(String videoPlayUrl, String coverPlayUrl, int duration, int realWidth, int realHeight);

        void onFailed(String errorCode);

        void onCoverReady(String coverPath);
    }
}
