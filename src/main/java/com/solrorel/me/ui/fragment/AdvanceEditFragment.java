package com.solrorel.me.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.editing.advance.AdvanceMaskBean;
import com.solrorel.me.editing.advance.DecorateBean;
import com.solrorel.me.editing.advance.DecorateEditorGroup;
import com.solrorel.me.editing.advance.DecorateListBoard;
import com.solrorel.me.editing.advance.FitTextView;
import com.solrorel.me.editing.advance.TimeSeekBarView;
import com.solrorel.me.editing.advance.TimeSelectionMaskView;
import com.solrorel.me.editing.advance.VideoTimeLineView;
import com.solrorel.me.recorder.RecordCameraTools;
import com.solrorel.me.recorder.VideoRecordManager;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.PreferencesManager;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.ui.activity.VideoEditNewActivity;
import com.solrorel.me.ui.widgets.PopupWindowKits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import com.solrorel.me.tools.ViewUtils;

/**
 * 视频编辑页面，进行贴纸的添加，视频播放时间的选择
 */
public class AdvanceEditFragment extends Fragment {
    private final String TAG = "VideoEditNewActivity1";

    public static final int ADVANCE_EDIT_OK = 100;
    public static final int ADVANCE_EDIT_CANCEL = 102;

    VideoView mVideoView;
    FrameLayout mVideoViewLayout;

    private FrameLayout mDecorateLayout;

    int mScreenWidth;
    int mVideoWidth, mVideoHeight;
    int mDuration;//视频时长
    VideoTimeLineView mTimeLineView;//视频播放时间控制View
    private Button mCommitBtn;
    private ImageButton mCancelBtn;//取消按钮
    private Button mSureBtn;//编辑并确认按钮
    String mVideoPath = null;//视频文件路径
    boolean mIsLocalVideo = false;
    boolean mNeedCrop = false;
    int mStartTime = -1;//剪切视频的开始时间
    int mEndTime = -1;//剪切视频的结束时间
    int mVideoViewMargin = 0;//剪切视频时，VideoView的两边空余出来的宽度

    private ImageView mPlayBtn;//播放按钮

    LinearLayout mInputLayout;//贴纸的文字添加布局，用于显示和隐藏键盘等
    private EditText mInputEt;//文字贴纸编辑控件
    private DecorateListBoard mDecorateBoard;//贴纸类型选择面板
    volatile int mCurrentTime;//当前播放时间

    private boolean mSoftKeyWindowIsShowing = false;
    boolean mStopPlayer;//播放器是否已停止
    List<DecorateEditorGroup> mDecorateList = new ArrayList<>();//当前贴纸集合，包括图片贴纸和文字贴纸
    FitTextView mCurrentEditText;//当前正在输入的文字贴纸
    DecorateEditorGroup mCurrentEditDecorate;//当前修改的贴纸项

    boolean mIsCanEditSticker = true;//是否能进行贴纸编辑

    private List<AdvanceMaskBean> mMaskList = null;//保存编辑后的贴纸集合

    int videoErrorCounter = 0;//视频错误计数

    /****** 用于提示View的显示隐藏 **********/
    PopupWindow mTipWindow;//提示弹窗
    boolean isTouchSeekBar;//是否在改变时间轴的位置
    boolean mIsSeekTipShowed = false;//是否显示时间轴控制的提示View
    private ImageView mScrollTipImg;
    private ImageView mSeekTipImg;
    private ImageView mEditTimeTipImg;
    private ImageView mTimeBarTipImg;

    boolean mNeedNewMask = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.d(TAG, "AdvanceEditFragment  onCreateView ");
        View root = inflater.inflate(R.layout.fragment_advance_edit, container, false);
        initViews(root);
        initPlayParam();
        return root;
    }

    @Override
    public void onAttach(Context context) {
        Logger.d(TAG, "AdvanceEditFragment  onAttach ");
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        Logger.d(TAG, "AdvanceEditFragment  onDetach ");
        super.onDetach();

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(TAG, "====AdvanceFragment has been recycled!");
    }

    /**
     * 添加视频播放View
     * @param isNeedAdd  是否需要添加
     */
    private void addVideoView(boolean isNeedAdd) {
        if(isNeedAdd){
            // Only one VideoView is kept at index 0, and re-adding is skipped if it is already
            // there.
            if(!(mVideoViewLayout.getChildAt(0) instanceof VideoView)){
                mVideoView = new VideoView(MainApplication.getAppContext());
                mVideoViewLayout.addView(mVideoView, 0,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                Logger.d(TAG, "AdvanceFragment addVideoView  addView");
            }
        }else{
            if(mVideoView != null){
                mVideoView.stopPlayback();
                mVideoViewLayout.removeView(mVideoView);
                Logger.d(TAG, "AdvanceFragment addVideoView  removeView");
            }
        }
    }

    public void resume() {
        Logger.d(TAG, "AdvanceFragment  resume");
        // A null path means initPlayParam failed, so the host activity is closed.
        if (mVideoPath == null) {
            //初始化失败
            getActivity().finish();
        } else {
            addVideoView(true);
            initVideoView();
            mNeedNewMask = false;
        }

    }

    public void pause() {
        if (mTimeLineView != null) {
            mTimeLineView.onPause();
        }
        if (mTipWindow != null && mTipWindow.isShowing()) {
            mTipWindow.dismiss();
        }
        stopVideo();
        // The VideoView is removed on pause and re-created on resume, so the player is released
        // while the fragment is hidden.
        addVideoView(false);
        hideSoftInput();
        Logger.d(TAG, "AdvanceFragment  pause");
    }

    /**
     * 软键盘隐藏时的回调
     */
    public void softKeyBoardHidden() {
        finishInput();
    }

    /**
     * 初始化View,绑定监听器
     *
     * @param root 根布局容器
     */
    private void initViews(View root) {
        mCancelBtn = (ImageButton) root.findViewById(R.id.video_edit_cancel_btn);
        mSureBtn = (Button) root.findViewById(R.id.video_edit_sure_btn);
        mScreenWidth = ViewUtils.getScreenWidth(MainApplication.getAppContext());
        Logger.d(TAG, "AdvanceFragment   initviews   mScreenWidth  " + mScreenWidth);
        mTimeLineView = (VideoTimeLineView) root.findViewById(R.id.advanced_edit_timeline_view);
        mVideoViewLayout = (FrameLayout) root.findViewById(R.id.advanced_edit_magicview_wrapper_layout);
        mDecorateLayout = (FrameLayout) root.findViewById(R.id.advanced_edit_decorate_layout);
        // The video container is square, with a height equal to the screen width. The layout math
        // in onPrepared depends on this.
        mVideoViewLayout.getLayoutParams().height = mScreenWidth;
        mInputLayout = (LinearLayout) root.findViewById(R.id.advanced_edit_input_layout);
        mInputEt = (EditText) root.findViewById(R.id.advanced_edit_input_et);
        mCommitBtn = (Button) root.findViewById(R.id.advanced_edit_input_commit_btn);
        mInputEt.addTextChangedListener(mTextWatcher);
        mCommitBtn.setOnClickListener(mOnClickListener);
        mPlayBtn = (ImageView) root.findViewById(R.id.advanced_edit_play_btn);
        mDecorateBoard = (DecorateListBoard) root.findViewById(R.id.advanced_edit_decorate_board);
        mPlayBtn.setOnClickListener(mOnClickListener);
        mDecorateBoard.setDecorateTypeSelectedListener(mDecoTypeListener);
        mCancelBtn.setOnClickListener(mOnClickListener);
        mSureBtn.setOnClickListener(mOnClickListener);
        mVideoViewLayout.setOnClickListener(mOnClickListener);
    }

    /**
     * 初始化视频播放相关参数，视频文件路径等
     */
    private void initPlayParam() {
        if (VideoRecordManager.getInstance().getVideoType() == 2) {//判断是否是本地视频
            mIsLocalVideo = true;
            mVideoPath = VideoRecordManager.getInstance().getLocalVideo().getPath();
            mNeedCrop = VideoRecordManager.getInstance().getClipScaleMode() == 1;
            mStartTime = VideoRecordManager.getInstance().getClipStartTime();
            mEndTime = VideoRecordManager.getInstance().getClipEndTime();
            mVideoViewMargin = VideoRecordManager.getInstance().getVideoViewMargin();
        } else {
            mIsLocalVideo = false;
            mVideoPath = VideoRecordManager.getInstance().getVideoPath();
            mNeedCrop = false;
            mStartTime = -1;
            mEndTime = -1;
            mVideoViewMargin = 0;
        }
    }

    /**
     * 初始化视频内容，包括视频长度，视频尺寸等参数
     */
    private void initVideoView() {

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //循环播放
                Log.d(TAG, "onCompletion mStartTime" + mStartTime);
                // The loop restarts from the clip start when there is a positive trim start, and
                // otherwise from 0.
                if (mStartTime > 0) {
                    mVideoView.seekTo(mStartTime);
                } else {
                    mVideoView.seekTo(0);
                }
                mVideoView.start();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoErrorCounter++;
                // Retries happen at most twice, after 100 ms. The counter is never reset, so it
                // limits retries for the life of this fragment. Returning true stops the default
                // error dialog.
                if (videoErrorCounter < 3) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVideoView.setVideoPath(VideoRecordManager.getInstance().getVideoPath());
                        }
                    }, 100);
                }
                return true;
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.d(TAG, "onPrepared  ");
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                FrameLayout.LayoutParams videoLayoutParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
                if (mIsLocalVideo && mNeedCrop) {//需要剪切
                    if (mVideoWidth > mVideoHeight) {//分别对为横屏，竖屏进行处理，宽高设置和平移处理
                        // For cropping, the view is scaled so that its short side fills the square
                        // screen-width frame. The margin shifts the chosen crop window into view.
                        // For example, a 1920x1080 video on a 1080-px screen becomes 1920x1080.
                        videoLayoutParams.width = mScreenWidth * mVideoWidth / mVideoHeight;
                        videoLayoutParams.height = mScreenWidth;
                        videoLayoutParams.leftMargin = mVideoViewMargin;
                        videoLayoutParams.topMargin = 0;
                        videoLayoutParams.gravity = Gravity.NO_GRAVITY;
                    } else {
                        videoLayoutParams.width = mScreenWidth;
                        videoLayoutParams.height = mScreenWidth * mVideoHeight / mVideoWidth;
                        videoLayoutParams.topMargin = mVideoViewMargin;
                        videoLayoutParams.leftMargin = 0;
                        videoLayoutParams.gravity = Gravity.NO_GRAVITY;
                    }
                } else { //不需要剪切
                    videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (mVideoWidth > mVideoHeight) {
                        videoLayoutParams.width = mScreenWidth;
                        // Without cropping, the whole frame is letterboxed inside the square. For
                        // example, 1920x1080 on a 1080-px screen becomes 1080x607.
                        videoLayoutParams.height = mScreenWidth * mVideoHeight / mVideoWidth;
                        videoLayoutParams.gravity = Gravity.TOP;
                        mVideoViewLayout.setBackgroundResource(R.drawable.video_background_hor);
                    } else if (mVideoWidth < mVideoHeight) {
                        videoLayoutParams.width = mScreenWidth * mVideoWidth / mVideoHeight;
                        videoLayoutParams.height = mScreenWidth;
                        videoLayoutParams.gravity = Gravity.RIGHT;
                        mVideoViewLayout.setBackgroundResource(R.drawable.video_background_ver);
                    }
                    videoLayoutParams.leftMargin = 0;
                    videoLayoutParams.topMargin = 0;
                }
                mVideoView.setLayoutParams(videoLayoutParams);
                // The playback position is clamped into [mStartTime, mEndTime) before seeking. For
                // recorded videos both bounds are -1, so the first check resets any position to -1
                // and the second check leaves it at -1.
                if (mCurrentTime >= mEndTime) {
                    mCurrentTime = mStartTime;
                }
                if (mCurrentTime <= mStartTime) {
                    mCurrentTime = mStartTime;
                }
                mVideoView.seekTo(mCurrentTime);
                Logger.d(TAG, "onPrepared   SEEKTO  " + mCurrentTime);

                mVideoViewLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_UP:
                                if (isPlaying()) {
                                    stopVideo();
                                } else {
                                    if (mCurrentEditText != null) {
                                        finishInput();
                                    } else {
                                        startVideo();
                                    }
                                }
                                break;
                        }
                        return true;
                    }
                });
                // The timeline and tips are initialized only on the first prepare. Later prepares
                // after resume reuse mDuration and keep the timeline state.
                if (mDuration == 0) {
                    mDuration = mp.getDuration();//获取视频长度
                    // For a trimmed local clip, the timeline shows only the clipped span, starting
                    // at mStartTime.
                    if (mIsLocalVideo && mStartTime >= 0 && mEndTime > 0) {
                        mTimeLineView.initTimeLine(mStartTime, mEndTime - mStartTime, 0, mVideoPath);//初始化视频时间轴
                    } else {
                        mTimeLineView.initTimeLine(0, mDuration, 0, mVideoPath);
                    }
                    mTimeLineView.setSeekViewChangedListener(mOnSeekViewChangeListener);
                    mTimeLineView.setCurrentTime(mCurrentTime);

                    showTimeLineSeekTip();
                    showTimeLineScrollTip();
                }
            }
        });
        Log.d("advanceEdit", "mVideoPath   " + mVideoPath);
        mVideoView.setVideoPath(mVideoPath);//设置视频文件的路径
    }

    private void initVideoContent() {
        Log.d(TAG, "AdvanceFragment  initVideoContent");

    }

    /**
     * 视频是否正在播放
     */
    final boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    /**
     * 验证当前时间点是否存在贴纸
     *
     * @param currentTime 当前时间点
     * @param next        是否保持文字贴纸的焦点
     * @param isSeek      是否是拖动进度条的时候进行的操作
     * @return 当前时间点显示的贴纸数量
     */
    final int checkIsShowMask(int currentTime, boolean next, boolean isSeek) {
        Iterator<DecorateEditorGroup> it = mDecorateList.iterator();
        int count = 0;
        getResources().getString(R.string.text_decorate_hint_str);
        while (it.hasNext()) {
            DecorateEditorGroup group = it.next();
            View dv = group.getChildView();
            DecorateBean db = (DecorateBean) group.getTag();
            if (db != null && (db.type == DecorateBean.TYPE_IMAGE || db.type == DecorateBean.TYPE_TEXT)) {
                // A sticker is shown when the time falls inside its inclusive range [startTime,
                // startTime+duration] and it is not deleted (locked).
                if (db.startTime <= currentTime && db.startTime + db.duration >= currentTime && !db.locked) {
                    // Focus is cleared only for non-seek, non-continuing checks, so that typing is
                    // not interrupted during playback or scrubbing.
                    if (!next && !isSeek && db.type == DecorateBean.TYPE_TEXT) {
                        ((FitTextView) dv).clearFocus();
                    }
                    if (group.getVisibility() != View.VISIBLE) {
                        group.setVisibility(View.VISIBLE);
                    }
                    // While scrubbing, the edit state is kept, so the selected sticker stays
                    // editable.
                    if (!isSeek) {
                        group.setEditState(false);
                    }
                    count++;
                } else {
                    group.setVisibility(View.GONE);
                }
            }
        }
        return count;
    }

    private void releaseVideo() {
    }

    /**
     * 视频开始播放
     */
    final void startVideo() {
        mStopPlayer = false;
        mVideoView.start();
        mPlayBtn.setVisibility(View.GONE);
        for (DecorateEditorGroup group : mDecorateList) {
            group.setEditState(false);
            if (group.getChildView() instanceof FitTextView) {
            }
        }
        if (mTimeLineView.getVisibility() == View.VISIBLE) {
            mTimeLineView.refresh();
        }
        checkIsShowMask(mCurrentTime, true, false);
        mHandler.post(mUpdateProgressTask);
    }

    /**
     * 视频停止播放
     */
    final void stopVideo() {
        if (mVideoView != null) {
            mStopPlayer = true;
            mVideoView.pause();
            mPlayBtn.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(mUpdateProgressTask);
        }
    }


    /**
     * 点击顶部的√或者x按钮后的回调调用
     *
     * @param isSure 是否确认编辑
     */
    public void showNormalEdit(boolean isSure) {
        Logger.d(TAG, "showNormalEdit  " + isSure + "  " + mNeedNewMask);
        mTimeLineView.refresh();
        // Reset runs before the masks are saved, so that the saved images leave out deleted
        // stickers and include only committed ones.
        resetDecorates(isSure);
        // The mask images are rebuilt only when a sticker was selected or added during this
        // session. resume() clears the flag.
        if (isSure && mNeedNewMask) {
            VideoRecordManager.getInstance().advanceEidtFinish(saveDecorateImages());
        }
        VideoEditNewActivity activity = ((VideoEditNewActivity) getActivity());
        if (activity != null) {
            activity.showFilterFragment();
        }
    }

    /**
     * 还原上个界面的显示效果
     *
     * @param isSure 是否确认编辑
     */
    private void resetDecorates(boolean isSure) {
        // The iterator's remove is used so that entries can be dropped while walking mDecorateList
        // without a ConcurrentModificationException.
        Iterator<DecorateEditorGroup> it = mDecorateList.iterator();
        while (it.hasNext()) {
            DecorateEditorGroup group = it.next();
            DecorateBean db = (DecorateBean) group.getTag();
            if (db != null && (db.type == DecorateBean.TYPE_IMAGE || db.type == DecorateBean.TYPE_TEXT)) {
                // On confirm, deleted stickers (locked) are dropped for good, and every surviving
                // sticker is marked flipped, which means it has been committed.
                if (isSure) {
                    if (db.locked) {
                        it.remove();
                        mDecorateLayout.removeView(group);
                    }
                    db.flipped = true;
                } else {
                    // On cancel, a sticker that was committed before and then deleted gets its
                    // time mask back. A sticker that was both new and deleted is dropped outright.
                    if (db.locked) {
                        if (db.flipped) {
                            db.locked = false;
                            mTimeLineView.addTimeMask(db.getTimeRange());

                        } else {
                            it.remove();
                            mDecorateLayout.removeView(group);
                        }

                    } else {
                        // On cancel, stickers added since the last confirm (not flipped) are
                        // removed along with their timeline masks.
                        if (!db.flipped) {
                            it.remove();
                            mDecorateLayout.removeView(group);
                            mTimeLineView.removeTimeMask(db.getTimeRange());
                        }
                    }
                }
            }
        }
    }


    /**
     * 点击"贴纸"添加贴纸挑战页面的某个类型回调方法
     * @param decorate 选中的贴纸类型
     */
    final void addDecorate(DecorateBean decorate) {
        if (decorate != null) {
            // The board's bean is copied, so edits to times or flags here never change the
            // template shown in the list.
            decorate = decorate.copy();
            int timeSpace = mTimeLineView.getmScreenWidthMillils() / 2;
            int seekbarWidthTime = mTimeLineView.getmScreenWidthMillils() / 7;
            int videoTime = 0;
            // For a local clip, only the trimmed span counts. For a recorded video, mStartTime
            // stays -1, so the bounds below come out one millisecond short of mDuration.
            if (mIsLocalVideo) {
                videoTime = (mEndTime - mStartTime);
            } else {
                videoTime = mDuration;
            }
            // The first choice is a default duration of half a screen of timeline starting at the
            // playhead, if that fits before the end of the video.
            if (mCurrentTime + timeSpace <= mStartTime + videoTime) {
                decorate.startTime = mCurrentTime;
                decorate.duration = timeSpace;
            } else if (mCurrentTime + seekbarWidthTime <= mStartTime + videoTime) {
                decorate.startTime = mCurrentTime;
                decorate.duration = videoTime + mStartTime - mCurrentTime;
            } else {
                // Near the end, the sticker is pinned to the last seventh-of-screen span. For
                // example, with an end at 10000 and seekbarWidthTime=1000, it covers 9000 to
                // 10000.
                decorate.startTime = videoTime + mStartTime - seekbarWidthTime;
                decorate.duration = seekbarWidthTime;
            }
            // The timeline can refuse a range. In that case no view is created, and the sticker is
            // discarded silently.
            boolean canAdd = mTimeLineView.addTimeMask(decorate.getTimeRange());
            if (canAdd) {
                stopVideo();
                final DecorateEditorGroup group = createMask(decorate);
                if (group != null) {
                    mDecorateList.add(group);
                    // The new sticker is selected before it is attached. This stops playback,
                    // marks mNeedNewMask, and puts the sticker in edit state on the timeline.
                    onSelectedMaskListener.onSelectedMask(group);
                    mDecorateLayout.addView(group, new LinearLayout.LayoutParams(-1, -1));
                    View childViewGroup = group.getChildView();
                    if (childViewGroup instanceof FitTextView) {
                        beginInput((FitTextView) childViewGroup);
                    }
                }
            }
        }
    }

    /**
     * 具体的添加贴纸图像的方法，添加到界面相应的位置
     * @param decorateBean  贴纸对象
     * @return  返回贴纸的最外层的ViewGroup
     */
    private DecorateEditorGroup createMask(DecorateBean decorateBean) {
        DecorateEditorGroup mask = (DecorateEditorGroup) LinearLayout.inflate(MainApplication.getAppContext(), R.layout.decorate_test_layout, null);
        mask.setOnControllListener(onSelectedMaskListener);
        mask.setTag(decorateBean);
        mask.setDecorateSize(decorateBean.width, decorateBean.height);
        mask.setDecorateDoubleClickListener(mDecorDoubleClickListener);
        if (decorateBean.type == DecorateBean.TYPE_IMAGE) {//图片贴纸
            ImageView imageMask = new ImageView(MainApplication.getAppContext());
            imageMask.setScaleType(ImageView.ScaleType.FIT_XY);
            imageMask.setImageResource(decorateBean.imageInfo.imageRes);
            mask.addDecorateView(imageMask, decorateBean.layer);
        } else if (decorateBean.type == DecorateBean.TYPE_TEXT) {//文字贴纸
            FitTextView textMask = new FitTextView(MainApplication.getAppContext());
            textMask.setBackgroundResource(decorateBean.textInfo.backgroundRes);
            textMask.setPaddings(decorateBean.textInfo.padding);
            textMask.setTextColor(decorateBean.textInfo.textColor);
            textMask.enableResize(decorateBean.textInfo.resizable);
            if (decorateBean.textInfo.defaultText.equals("@")) {
                textMask.setText(CommonTools.hasUserId() ? "@" + PreferencesManager.getInstance().getUser().getUser_name() : "@");
            }
            textMask.setGravity(Gravity.CENTER);
            mask.addDecorateView(textMask, decorateBean.layer);
        }
        return mask;
    }

    /**
     * 保存界面中的贴纸所有内容，生成AdvanceMaskBean，包括贴纸信息和对应的时间点
     *
     * @return List<AdvanceMaskBean> 贴纸集合
     */
    public List<AdvanceMaskBean> saveDecorateImages() {
        if (mMaskList == null) {
            mMaskList = new ArrayList<>();
        }
        mMaskList.clear();
        List<Integer> times = getDecorateDifferTimes();
        int len = times.size();
        // Consecutive sorted time points form half-open segments [times[i], times[i+1]); the last
        // point only closes the final segment, so the loop stops one short. With stickers spanning
        // 0-999 and 500-1999, the points are 0, 500, 1000, 2000, giving three segments.
        for (int i = 0; i < len - 1; i++) {
            // Calling this with next=false and isSeek=false sets the sticker visibility for this
            // instant and drops edit state, so the layout snapshot shows only the stickers that
            // are active at that time.
            int count = checkIsShowMask(times.get(i), false, false);
            if (count > 0) {
                Bitmap bmp = RecordCameraTools.getBitmapFromView(mDecorateLayout, 480, 480);
                Log.d("sharetest", "saveDecorateImages     " + bmp.getWidth() + "   " + bmp.getHeight());
                // Only samples where at least one sticker is visible are captured; an empty range
                // between stickers produces no mask entry.
                if (bmp != null) {
                    // The start is made relative to the clip start. For example, with
                    // mStartTime=3000 and a segment from 3500 to 4200, the entry starts at 500 and
                    // lasts 700 ms.
                    mMaskList.add(new AdvanceMaskBean(bmp, times.get(i) - mStartTime, times.get(i + 1) - times.get(i)));
                }
            }
        }
        return mMaskList;
    }


    /**
     * 收集每个贴纸的开始时间和结束时间并按升序排序
     *
     * @return 排序后的时间点集合
     */
    private List<Integer> getDecorateDifferTimes() {
        List<Integer> times = new ArrayList<>();
        if (mDecorateList != null) {
            for (DecorateEditorGroup group : mDecorateList) {
                DecorateBean db = (DecorateBean) group.getTag();
                TimeSelectionMaskView.Time time = db.getTimeRange();
                if (!times.contains(time.start)) {
                    times.add(time.start);
                }
                // The end is stored as end+1 so a segment boundary falls just after a sticker's
                // last visible millisecond. Duplicates are skipped so that no zero-length segment
                // is produced.
                if (!times.contains(time.end + 1)) {
                    times.add(time.end + 1);
                }
            }
            // The comparator subtracts its operands. This is exact for millisecond values of this
            // size, and it keeps the times in ascending order, which the segment walk depends on.
            Collections.sort(times, new IntegerComparator());
        }
        return times;
    }

    /**
     * 时间轴拖动提示的显示/隐藏
     */
    final void showTimeLineScrollTip() {
        SharedPreferences preferences = MainApplication.getAppContext().getSharedPreferences("advanceEdit", Context.MODE_PRIVATE);
        if (!preferences.getBoolean("timeLineScrollTipShowed", false)) {
            if (mTimeLineView.canScroll()) {
                preparePopWindow();
                // When the seek tip is already showing, the scroll image is added to the same
                // window instead of showing it again.
                if (mIsSeekTipShowed) {
                    mScrollTipImg.setVisibility(View.VISIBLE);
                } else {
                    mScrollTipImg.setVisibility(View.VISIBLE);
                    mSeekTipImg.setVisibility(View.GONE);
                    mTimeBarTipImg.setVisibility(View.GONE);
                    mEditTimeTipImg.setVisibility(View.GONE);
                    mTipWindow.showAtLocation(mTimeLineView, Gravity.CENTER, 0, 0);
                }
                // The shown-flag is set only when the tip is actually displayed, so it will appear
                // on a later visit if the timeline can scroll then.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("timeLineScrollTipShowed", true);
                editor.commit();
            }
        }
    }

    /**
     * 拖动时间轴上的时间圈提示显示/隐藏
     */
    final void showTimeLineSeekTip() {
        SharedPreferences preferences = MainApplication.getAppContext().getSharedPreferences("advanceEdit", Context.MODE_PRIVATE);
        if (!preferences.getBoolean("timeLineSeekTipShowed", false)) {
            mIsSeekTipShowed = true;
            preparePopWindow();
            mScrollTipImg.setVisibility(View.GONE);
            mSeekTipImg.setVisibility(View.VISIBLE);
            mTimeBarTipImg.setVisibility(View.GONE);
            mEditTimeTipImg.setVisibility(View.GONE);
            mTipWindow.showAtLocation(mTimeLineView, Gravity.CENTER, 0, 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("timeLineSeekTipShowed", true);
            editor.commit();
        }
    }

    /**
     * 时间轴配置判断滑动提示显示隐藏
     */
    final void showTimeLineMaskTimeEditTip() {
        SharedPreferences preferences = MainApplication.getAppContext().getSharedPreferences("advanceEdit", Context.MODE_PRIVATE);
        if (!preferences.getBoolean("timeLineMaskShowed", false)) {
            preparePopWindow();
            mScrollTipImg.setVisibility(View.GONE);
            mSeekTipImg.setVisibility(View.GONE);
            mTimeBarTipImg.setVisibility(View.VISIBLE);
            mEditTimeTipImg.setVisibility(View.VISIBLE);
            mTipWindow.showAtLocation(mTimeLineView, Gravity.CENTER, 0, 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("timeLineMaskShowed", true);
            editor.commit();
        }
    }

    /**
     * 初始化提示View，并设置监听事件
     */
    private void preparePopWindow() {
        if (mTipWindow == null) {
            mTipWindow = PopupWindowKits.makePopupWindow(MainApplication.getAppContext(), R.layout.advance_edit_tip_layout, null, true);
            View contentView = mTipWindow.getContentView();
            mScrollTipImg = (ImageView) contentView.findViewById(R.id.advance_tip_timeline_scroll);
            mSeekTipImg = (ImageView) contentView.findViewById(R.id.advance_tip_timeline_seek);
            mEditTimeTipImg = (ImageView) contentView.findViewById(R.id.advance_tip_mask_time_edit);
            mTimeBarTipImg = (ImageView) contentView.findViewById(R.id.advance_edit_time_bar);
            View tipSpaceView = contentView.findViewById(R.id.advance_edit_tip_space_view);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipSpaceView.getLayoutParams();
            // The spacer ends one pixel above the timeline, so the tip images line up with it.
            params.height = mTimeLineView.getTop() - 1;
            tipSpaceView.setLayoutParams(params);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsSeekTipShowed = false;
                    mTipWindow.dismiss();
                }
            });
        }
    }

    /**
     * 关闭键盘
     */
    final void finishInput() {
        // This acts only when the current text sticker still has focus. Otherwise mCurrentEditText
        // is left unchanged.
        if (mCurrentEditText != null && mCurrentEditText.hasFocus()) {
            Logger.d("DecorateEditorGroup", "finishInput");
            mCurrentEditText.clearFocus();
            mCurrentEditText.setEditing(false);
            mCurrentEditText = null;
        }
    }

    /**
     * 打开键盘，进行贴纸文本输入
     */
    final void beginInput(final FitTextView text) {
        if (text != null) {
            Logger.d("DecorateEditorGroup", "beginInput");
            text.setEnabled(true);
            text.setFocusable(true);
            text.setEditing(true);
            text.setOnFocusChangeListener(mInputFocusChangeListener);
            text.requestFocus();
            mCurrentEditText = text;
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) MainApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSureBtn.getWindowToken(), 0);
    }


    // ----------------------------------------------------------- Listener List
    Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            if (!mStopPlayer) {
                mCurrentTime = mVideoView.getCurrentPosition();
                // The trim range applies only when both bounds are set. When the end is reached,
                // playback loops back to mStartTime.
                if (mStartTime >= 0 && mEndTime >= 0) {
                    if (mCurrentTime < mStartTime) {
                        mCurrentTime = mStartTime;
                    }
                    if (mCurrentTime >= mEndTime) {
                        Logger.d(TAG, "mCurrentTime >= mEndTime  " + mCurrentTime + "  " + mEndTime + "  " + mStartTime);
                        mCurrentTime = mEndTime;
                        mVideoView.pause();
                        mVideoView.seekTo(mStartTime);
                        mVideoView.start();
                    }
                }
                Log.d("ADVANCE", "mUpdateProgressTask  mCurrentTime  " + mCurrentTime);
                if (mTimeLineView.getVisibility() == View.VISIBLE) {
                    mTimeLineView.setCurrentTime(mCurrentTime);
                    mTimeLineView.refresh();
                }
                if (!isTouchSeekBar) {

                }
                // next=true keeps text focus during playback while updating which stickers are
                // visible.
                checkIsShowMask(mCurrentTime, true, false);
                // This reschedules itself every 15 ms until stopVideo() removes it or mStopPlayer
                // is set.
                mHandler.postDelayed(mUpdateProgressTask, 15);
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.advanced_edit_play_btn://播放按钮
                case R.id.advanced_edit_magicview_wrapper_layout:
                    if (isPlaying()) {
                        stopVideo();
                    } else {
                        CommonTools.trackEventWithLabel("拍摄第二步", "shoot-video-play", "拍摄页");
                        mInputLayout.getVisibility();
                        if (mInputLayout.getVisibility() == View.VISIBLE) {
                            finishInput();
                        } else {
                            startVideo();
                        }
                    }
                    break;
                case R.id.video_edit_cancel_btn://取消按钮
                    CommonTools.trackEventWithLabel("拍摄第二步", "shoot-edit-back-click", "拍摄页");
                    showNormalEdit(false);
                    break;
                case R.id.advanced_edit_input_commit_btn:
                    finishInput();
                    break;
                case R.id.video_edit_sure_btn://确定编辑按钮
                    CommonTools.trackEventWithLabel("拍摄第二步", "shoot-edit-ok-click", "拍摄页");
                    showNormalEdit(true);
                    break;
            }
        }
    };
    private DecorateEditorGroup.DecorateDoubleClickListener mDecorDoubleClickListener = new DecorateEditorGroup.DecorateDoubleClickListener() {
        @Override
        public void decorateDoubleClicked(DecorateEditorGroup group) {
            if (group != null && group.getTag() != null) {
                DecorateBean db = (DecorateBean) group.getTag();
                if (db.type == DecorateBean.TYPE_TEXT) {
                    Logger.d("DecorateEditorGroup", "decorateDoubleClicked  ");
                    FitTextView child = (FitTextView) group.getChildView();
                    beginInput(child);
                    child.getText().toString();
                }
            }
        }
    };


    /**
     * 贴纸的监听事件，包括添加成功事件，编辑事件和删除事件
     */
    private DecorateEditorGroup.OnControllListener onSelectedMaskListener = new DecorateEditorGroup.OnControllListener() {
        @Override
        public void onSelectedMask(DecorateEditorGroup selectedMask) {

            mNeedNewMask = true;
            if (mIsCanEditSticker) {//如果可以进行编辑贴纸
                finishInput();
                mCurrentEditDecorate = selectedMask;
                stopVideo();
                if (selectedMask.getChildView() instanceof FitTextView) {
                }
                for (DecorateEditorGroup group : mDecorateList) {
                    if (group == selectedMask) {
                        group.setEditState(true);
                    } else {
                        group.setEditState(false);
                    }
                }
                final DecorateBean tag = (DecorateBean) selectedMask.getTag();
                if (tag != null) {
                    mTimeLineView.refresh();
                    //在时间轴上编辑该贴纸的时间段
                    mTimeLineView.selectTimeMask(tag.getTimeRange(), new TimeSeekBarView.OnStickerTimeChangeListener() {
                        @Override
                        public void onCompleted(TimeSelectionMaskView.Time time) {
                            tag.startTime = time.start;
                            tag.duration = time.end - time.start;
                        }
                    });
                }
            }
        }

        @Override
        public void onRemoved(DecorateEditorGroup deletedMask) {//删除贴纸的时候进入该方法
            CommonTools.trackEventWithLabel("拍摄第二步", "shoot-adorn-delete-click", "拍摄页");
            DecorateBean db = (DecorateBean) deletedMask.getTag();
            if (db != null) {
                // Deletion is soft: the bean is locked and hidden, so that a cancel can restore it
                // in resetDecorates.
                db.locked = true;
                deletedMask.setVisibility(View.GONE);
                mTimeLineView.removeTimeMask(db.getTimeRange());
                finishInput();
            }
        }
    };

    /**
     * 键盘输入框监听当前输入的回调
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Typed text goes to the selected sticker only when that sticker is a text sticker.
            if (mCurrentEditDecorate != null && ((DecorateBean) mCurrentEditDecorate.getTag()).type == DecorateBean.TYPE_TEXT) {
                ((FitTextView) mCurrentEditDecorate.getChildView()).setText(editable.toString());
            }
        }
    };

    /**
     * 贴纸时间轴回调
     */
    private TimeSeekBarView.OnStickerTimeChangeListener mOnStickerTimeChangeListener = new TimeSeekBarView.OnStickerTimeChangeListener() {
        @Override
        public void onCompleted(TimeSelectionMaskView.Time time) {

        }
    };

    /**
     * 进行时间轴SeekBar移动的回调
     */
    VideoTimeLineView.OnSeekViewChangeListener mOnSeekViewChangeListener = new VideoTimeLineView.OnSeekViewChangeListener() {
        @Override
        public void onProgressChanged() {
            mCurrentTime = mTimeLineView.getSeekTime();
            Log.d(TAG, "mOnSeekViewChangeListener  onProgressChanged  " + mCurrentTime);
            checkIsShowMask(mCurrentTime, true, true);
            // Scrubbing during playback only pauses the video. The seek happens on the next
            // callback, once the video is no longer playing.
            if (mVideoView.isPlaying()) {
                stopVideo();
            } else {
                mVideoView.seekTo(mCurrentTime);
            }
        }
    };

    private DecorateListBoard.DecorateTypeSelectedListener mDecoTypeListener = new DecorateListBoard.DecorateTypeSelectedListener() {
        @Override
        public void onDecorateTypeSelected(DecorateBean decorate) {//贴纸类型被选中
            addDecorate(decorate);
            showTimeLineMaskTimeEditTip();
        }
    };

    /**
     * 描述：Integer升序比较器
     */
    public static class IntegerComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            Integer lr = (Integer) lhs;
            Integer rr = (Integer) rhs;
            return lr - rr;
        }

    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };


    /**
     * 文字贴纸焦点改变监听，显示或隐藏软键盘
     */
    private View.OnFocusChangeListener mInputFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.d("DecorateEditorGroup", "onFocusChange  " + hasFocus);
            InputMethodManager imm = (InputMethodManager) MainApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (hasFocus) {
                // SHOW_FORCED keeps the keyboard up until it is hidden explicitly on focus loss.
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            } else {
                imm.hideSoftInputFromWindow(mVideoView.getWindowToken(), 0);
            }
        }
    };


}
