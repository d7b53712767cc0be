/*
 * Keeps, in one lazily created shared instance, the state of the video currently moving from
 * capture through editing to publishing. It stores the source, which is one of three kinds: a
 * recorded file with its duration and size, a local clip with its clip range and crop, or a photo
 * list. It also stores edit parameters (filter, pitch, volumes, music range), mask frames, cover
 * data and tags. Screens write fields with setters and read them back through getInstance. Setting
 * a local video clears the photo list, and the reverse also holds. reset returns most fields to
 * their defaults.
 */
package com.solrorel.me.recorder;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.solrorel.me.bean.LocalMediaBean;
import com.solrorel.me.bean.MusicBean;
import com.solrorel.me.bean.TagBean;
import com.solrorel.me.editing.advance.ThumbnailFrame;
import com.solrorel.me.tools.Logger;

import java.util.ArrayList;
import java.util.List;

public class VideoRecordManager {
    public static final int VIDEO_STATE_RECORD = 0;
    public static final int VIDEO_STATE_EDIT = 1;
    public static final int VIDEO_STATE_PUBLISH = 2;
    public static final int VIDEO_STATE_NONE = -1;

    /**
     * Source kinds stored through setVideoType; reset sets VIDEO_FROM_NONE.
     */
    public static final int VIDEO_FROM_RECORD = 1;
    public static final int VIDEO_FROM_LOCAL_EDIT = 2;
    public static final int VIDEO_FROM_LOCAL = 3;
    public static final int VIDEO_FROM_PHOTOS = 4;
    public static final int VIDEO_FROM_MV_RECORD = 5;
    public static final int VIDEO_FROM_NONE = -1;

    private static VideoRecordManager mInstance;

    private int mVideoState;
    private int mVideoType;

    private String mVideoPath = null;
    private long mRecordDuration;

    private int mRecordWidth;
    private int mRecordHeight;

    private LocalMediaBean mLocalVideo = null;

    private int mVideoClipStartTime = 0;
    /**
     * -1 is both the initial value and the value reset restores. The same applies to
     * mMusicEndTime.
     */
    private int mVideoClipEndTime = -1;
    private int mVideoScaleMode = 0;
    private float mCropParam = 0.5f;
    private int mVideoViewMargin = 0;

    private List<String> mPhotos = null;

    private String mBackgroudMusic = null;
    private int mMusicStartTime = 0;
    private int mMusicEndTime = -1;
    private List<ThumbnailFrame> mMaskList = null;
    private Bitmap mCoverSticker = null;
    private List<TagBean> mVideoTags;
    private String localVideoFrame = null;
    private String videoCoverPath = null;
    private String videoEncoderCoverPath = null;
    private int videoEncoderCoverTime = 0;

    private MusicBean mMusicBean;
    private int resultCode;
    private int tabId;


    private float mVideoCropLeft = 0;
    private float mVideoCropTop = 0;
    private float mVideoCropWidth = 0;
    private float mVideoCropHeight = 0;
    private int mCropWidth;
    private int mCropHeight;
    private FrameLayout.LayoutParams mVideoViewLayoutParam;

    private int mAdvancImgWidth;
    private int mAdvanceImgHeight;

    private int mVideoLayoutHeight;


    private int maxDuration = 0;
    private String filterSelected = "none";
    private int voicePitch = 0;
    /**
     * Both volumes start at 1000. resetVideoEditParam does not restore them, so they keep the last
     * values passed to setVideoEditParam.
     */
    private int soundVolume = 1000;
    private int musicVolume = 1000;


    /**
     * The int duration is widened into the long mRecordDuration.
     */
    public void setVideoRecordInfo(String path, int duration, int videoWidth, int videoHeight) {
        Logger.d("VideoEditNewActivity", "setVideoRecordInfo " + videoHeight + "  " + videoHeight);
        mVideoPath = path;
        mRecordDuration = duration;
        mRecordWidth = videoWidth;
        mRecordHeight = videoHeight;
    }

    public void setmMusicBean(MusicBean musicBean) {
        mMusicBean = musicBean;
    }

    public MusicBean getmMusicBean() {
        return mMusicBean;
    }

    public int getmRecordWidth() {
        return mRecordWidth;
    }

    public int getmRecordHeight() {
        return mRecordHeight;
    }


    public String getVideoPath() {
        return mVideoPath;
    }

    public long getRecordDuration() {
        return mRecordDuration;
    }

    public void setRecordDuration(long second){
        mRecordDuration = second;
    }

    /**
     * Derives the duration from the clip range and clears any photo list. Example: start 2000 and
     * end 17000 give mRecordDuration 15000, in the same units as the clip times.
     */
    public void setLocalVideo(LocalMediaBean media, int start, int end, int scaleMode, float param, int marginY) {
        mLocalVideo = media;
        mVideoClipStartTime = start;
        mVideoClipEndTime = end;
        mVideoScaleMode = scaleMode;
        mPhotos = null;
        mCropParam = param;
        mRecordDuration = mVideoClipEndTime - mVideoClipStartTime;
        mVideoViewMargin = marginY;
    }

    /**
     * Unlike the other overload, this one leaves mCropParam and mVideoViewMargin at their previous
     * values and stores an explicit crop rectangle and layout instead.
     */
    public void setLocalVideo(LocalMediaBean media, int start, int end, int scaleMode, float cleft, float ctop, float cwidth, float cheight, int cropWidth, int cropHeight, FrameLayout.LayoutParams viewLayoutParam, int layoutHeight) {
        mLocalVideo = media;
        mVideoClipStartTime = start;
        mVideoClipEndTime = end;
        mVideoScaleMode = scaleMode;
        mPhotos = null;

        mRecordDuration = mVideoClipEndTime - mVideoClipStartTime;
        mVideoCropLeft = cleft;
        mVideoCropTop = ctop;
        mVideoCropWidth = cwidth;
        mVideoCropHeight = cheight;
        mCropWidth = cropWidth;
        mCropHeight = cropHeight;
        mVideoViewLayoutParam = viewLayoutParam;
        mVideoLayoutHeight = layoutHeight;
    }

    public void setAdvanceImageSize(int width, int height) {
        mAdvanceImgHeight = height;
        mAdvancImgWidth = width;
    }

    public LocalMediaBean getLocalVideo() {
        return mLocalVideo;
    }

    public int getClipStartTime() {
        return mVideoClipStartTime;

    }

    public int getClipEndTime() {
        return mVideoClipEndTime;
    }

    public int getClipScaleMode() {
        return mVideoScaleMode;
    }

    public float getClipParam() {
        return mCropParam;
    }

    public int getVideoViewMargin() {
        return mVideoViewMargin;
    }


    public float getmVideoCropWidth() {
        return mVideoCropWidth;
    }

    public float getmVideoCropHeight() {
        return mVideoCropHeight;
    }

    public float getmVideoCropLeft() {
        return mVideoCropLeft;
    }

    public float getmVideoCropTop() {
        return mVideoCropTop;
    }

    public int getmCropWidth() {
        return mCropWidth;
    }

    public int getmCropHeight() {
        return mCropHeight;
    }

    public FrameLayout.LayoutParams getmVideoViewLayoutParam() {
        return mVideoViewLayoutParam;
    }

    public int getmAdvancImgWidth() {
        return mAdvancImgWidth;
    }

    public int getmAdvanceImgHeight() {
        return mAdvanceImgHeight;
    }

    public int getmVideoLayoutHeight() {
        return mVideoLayoutHeight;
    }

    /**
     * Choosing photos drops the local video, so only one of the two sources is set at a time.
     */
    public void setPhotoList(List<String> photos) {
        mPhotos = photos;
        mLocalVideo = null;
    }

    public List<String> getPhotoList() {
        return mPhotos;
    }


    public String getBackgroundMusic() {
        return mBackgroudMusic;
    }

    public int getMusicStartTime() {
        return mMusicStartTime;
    }

    public int getMusicEndTime() {
        return mMusicEndTime;
    }

    public void advanceEidtFinish(List<ThumbnailFrame> masks) {
        mMaskList = masks;
    }

    public void coverEditFinish(Bitmap cover) {
        Logger.d("VideoEditActivity", "coverEditFinish  ");
        mCoverSticker = cover;
    }

    public List<ThumbnailFrame> getMaskList() {
        return mMaskList;
    }

    public Bitmap getmCoverSticker() {
        return mCoverSticker;
    }

    /**
     * Recycles every mask bitmap before dropping the list. Each frame must hold a non-null bitmap,
     * or recycle throws. After this, any bitmap previously obtained through getMaskList can no
     * longer be drawn. The cover sticker is only dereferenced, not recycled.
     */
    public void resetVideoEffects() {
        Logger.i("VideoEditActivity", "  resetVideoEffects");
        if (mMaskList != null) {
            for (ThumbnailFrame frame : mMaskList) {
                frame.bitmap.recycle();
                frame.bitmap = null;
            }
        }
        if (mMaskList != null) mMaskList.clear();
        mMaskList = null;
        mCoverSticker = null;
    }

    /**
     * The instance is created on first call and kept for the life of the process.
     */
    public static VideoRecordManager getInstance() {
        if (mInstance == null) {
            mInstance = new VideoRecordManager();
        }
        return mInstance;
    }

    /**
     * Replaces all tags with at most one. A null tag leaves an empty, non-null list.
     */
    public void setVideoTag(TagBean tagBean) {
        if (mVideoTags == null)
            mVideoTags = new ArrayList<>();
        mVideoTags.clear();
        if (tagBean != null) {
            mVideoTags.add(tagBean);
        }
    }

    /**
     * Copies the element references into the manager's own list, so later changes to the caller's
     * list do not affect it. A null argument leaves the list empty.
     */
    public void setVideoTags(List<TagBean> tagBeans) {
        if (mVideoTags == null)
            mVideoTags = new ArrayList<>();
        mVideoTags.clear();
        if (tagBeans != null) {
            mVideoTags.addAll(tagBeans);
        }
    }

    public void setVideoType(int type) {
        mVideoType = type;
    }

    public int getVideoType() {
        return mVideoType;
    }

    public List<TagBean> getVideoTag() {
        return mVideoTags;
    }

    /**
     * Fields this method does not touch: the crop rectangle, crop size, layout params, clip scale
     * mode, crop param, record width and height, local video frame, filter, pitch, volumes and max
     * duration. resetVideoEditParam clears the edit parameters separately.
     */
    public void reset() {

        Logger.i("", "videorecordmanager  reset");


        // The tag list is dropped without being cleared, so a list returned earlier by getVideoTag
        // keeps its contents.
        mVideoTags = null;

        mVideoState = VIDEO_STATE_RECORD;
        mRecordDuration = 0;
        mLocalVideo = null;
        mVideoType = VIDEO_FROM_NONE;
        mPhotos = null;
        mVideoPath = null;
        mBackgroudMusic = null;
        mMusicStartTime = 0;
        mMusicEndTime = -1;
        mVideoClipStartTime = 0;
        mVideoClipEndTime = -1;
        mVideoViewMargin = 0;

        mMusicBean = null;
        // Recycles the mask bitmaps through resetVideoEffects, then clears the cover paths and
        // cover time through resetCover.
        resetVideoEffects();
        resetCover();

    }


    /**
     * Clears the list before dropping it, so a list returned earlier by getVideoTag becomes empty
     * too.
     */
    public void resetTags() {
        if (mVideoTags != null)
            mVideoTags.clear();
        mVideoTags = null;
    }

    public void resetCover() {
        videoCoverPath = null;
        videoEncoderCoverPath = null;
        videoEncoderCoverTime = 0;
    }


    public void setVideoCoverPath(String path) {
        videoCoverPath = path;
    }

    public String getVideoCoverPath() {
        return videoCoverPath;
    }


    public void setEncoderCoverPath(String path) {
        videoEncoderCoverPath = path;
    }

    public String getEncoderCoverPath() {
        return videoEncoderCoverPath;
    }

    public void setVideoEncoderCoverTime(int time) {
        videoEncoderCoverTime = time;
    }

    public int getVideoEncoderCoverTime() {
        return videoEncoderCoverTime;
    }


    public void setLocalVideoFrame(String frame) {
        localVideoFrame = frame;
    }

    public String getLocalVideoFrame() {
        return localVideoFrame;
    }

    public String getFilter() {
        return filterSelected;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public int getVoicePitch() {
        return voicePitch;
    }

    public int getSoundVolume() {return soundVolume;}

    public int getMusicVolume() {return musicVolume;}

    /**
     * recordedDuration is stored as maxDuration; mRecordDuration is left unchanged.
     */
    public void setVideoEditParam(int recordedDuration, int vPitch, String filter,
                                  String backgroundMusic, int musicStart, int musicEnd, int svolume, int mvolume) {
        maxDuration = recordedDuration;
        filterSelected = filter;
        voicePitch = vPitch;
        mBackgroudMusic = backgroundMusic;
        mMusicStartTime = musicStart;
        mMusicEndTime = musicEnd;

        soundVolume = svolume;
        musicVolume = mvolume;

    }

    public void resetVideoEditParam() {
        maxDuration = 0;
        filterSelected = "none";
        voicePitch = 0;
        mBackgroudMusic = null;
        mMusicEndTime = -1;
        mMusicStartTime = 0;
    }
}
