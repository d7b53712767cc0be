/*
 * Runs the edit step after a video is recorded, picked from local storage or built from photos. It
 * previews the result in a MagicView engine view and lets the user change filter, voice pitch,
 * music, volumes, cover, sticker and text decorations on a timeline, and a challenge tag. onCreate
 * reads the VideoRecordManager singleton to size the preview and fill the media fields. resume()
 * inserts a fresh MagicView and starts videoEdit or photosCombine, while pause() tears it down and
 * waits up to 2000 ms on gpuResetLock until EngineEventHandler.onFinish notifies. Engine callbacks
 * only set fields and post messages to mHandler, which updates the views; saveEncodeParam hands
 * the chosen settings and decoration snapshots back to the manager.
 */
package com.solrorel.me.ui.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.melteTec.www.EngineEvent;
import com.melteTec.www.MagicView;
import com.melteTec.www.RecordTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.MoreMusicBean.MoreMusic;
import com.solrorel.me.bean.MusicBean;
import com.solrorel.me.bean.TagBean;
import com.solrorel.me.bean.VideoEffectBean;
import com.solrorel.me.editing.advance.DecorateEditorGroup;
import com.solrorel.me.editing.advance.DecorateEditorGroup.OnControlListener;
import com.solrorel.me.editing.advance.DecorateListBoard;
import com.solrorel.me.editing.advance.DecorationItem;
import com.solrorel.me.editing.advance.DecorationProvider;
import com.solrorel.me.editing.advance.FitTextView;
import com.solrorel.me.editing.advance.ThumbnailFrame;
import com.solrorel.me.editing.advance.TimeSeekBarView;
import com.solrorel.me.editing.advance.TimeSelectionMaskView;
import com.solrorel.me.editing.advance.TimeSelectionMaskView.TimeRange;
import com.solrorel.me.editing.advance.VideoTimeLineView;
import com.solrorel.me.recorder.RecordCameraTools;
import com.solrorel.me.recorder.VideoRecordManager;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CacheCleaner;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.StoragePaths;
import com.solrorel.me.ui.adapter.SelectCoverAdapter;
import com.solrorel.me.ui.adapter.SelectCoverAdapter.CoverItem;
import com.solrorel.me.ui.adapter.VideoEffectsAdapter;
import com.solrorel.me.ui.fragment.PublishFragment;
import com.solrorel.me.ui.widgets.HorizontalListView;
import com.solrorel.me.ui.widgets.MusicMenuPresenter;
import com.solrorel.me.ui.widgets.MusicMenuPresenter.OnMusicSelectListener;
import com.solrorel.me.ui.widgets.SelectCoverBar;
import com.solrorel.me.ui.widgets.SelectCoverBar.OnCoverChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import com.solrorel.me.tools.ViewUtils;

/**
 * Extends FragmentActivity so onCreate can look up the embedded PublishFragment through
 * getSupportFragmentManager; most UI events are also forwarded to that fragment.
 */
public class VideoEditActivity extends FragmentActivity {

    private String TAG = "VideoEditActivity";
    //magicView相关
    private final int WHAT_PREVIEW_ERROR = 5;
    /**
     * Message codes for mHandler: the engine callbacks post 5, 6 and 8, and checkButtons posts 9.
     * The WHAT_DECODE_COVER case in the handler performs no action.
     */
    private final int WHAT_PREVIEW_START = 6;
    private final int WHAT_DECODE_COVER = 7;
    private final int WHAT_UPDATE_PROGRESS = 8;
    private final int WHAT_SHOW = 9;
    /**
     * Values for mEditTabId, which decides what a tap in the shared effect list means; 0 means
     * neither tab has been opened yet.
     */
    private final int TAB_FILTER = 1;
    private final int TAB_VOICE = 2;
    /**
     * The only EngineEvent sink; videoEdit and photosCombine register it for every mode except 2,
     * and it is detached before a filter restart and before the view is removed.
     */
    private EngineEventHandler mEngineEvent = new EngineEventHandler();

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int REQUEST_MORE_MUSIC = 111;
    public static final int REQUEST_CHALLENGE = 112;

    /**
     * 画面控制变量
     */
    private RelativeLayout video_edit_magicview_layout;
    /**
     * Bottom edit board that hosts the effect list, cover bar, volume panel and decoration panel;
     * whether it is VISIBLE is the main test for which editing mode is active.
     */
    private RelativeLayout rl_filter_effect;
    private ImageButton video_edit_cancel_btn;
    private ImageButton advance_edit_cancel_btn;
    private ImageButton ibtn_video_edit_volume;
    private ImageButton ibtn_video_edit_filter;
    private ImageButton ibtn_video_edit_music;
    private ImageButton ibtn_video_edit_advance;
    private ImageButton ibtn_video_edit_voice;
    private ImageButton ibtn_video_cover_sure;
    private ImageView iv_video_edit_loading_cover;
    private ImageButton imgbtn_cover_edit;
    private FrameLayout fl_cover_edit_decorate_layout;
    private ProgressBar video_edit_loading_progressbar;
    private TextView tv_filter_tittle;
    private HorizontalListView video_edit_effect_listview;
    private FrameLayout.LayoutParams mVideoViewLayoutParam;
    private RelativeLayout.LayoutParams video_edit_magicview_layoutParam;
    private RelativeLayout rl_filter_header;
    private RelativeLayout rl_video_edit_root;
    private LinearLayout ll_video_edit_volume;
    private LinearLayout ll_volume_sound;
    private LinearLayout ll_volume_music;
    private LinearLayout ll_video_edit_tags;
    private SeekBar seekBar_volume_sound;
    private SeekBar seekbar_volume_music;
    private LinearLayout ll_challenge_edit;
    private TextView tv_challenge_edit;
    private ImageButton imgbtn_challenge_delete;

    /**
     * 高级编辑相关，包括时间轴、贴图、播放状态等
     */
    private VideoTimeLineView advanced_edit_timeline_view;
    /**
     * Decoration panel widgets: the board supplies decoration types, mDecorateLayout holds the
     * timeline decorations over the preview, and the play button shows whenever playback is
     * paused.
     */
    private DecorateListBoard advanced_edit_decorate_board;
    private LinearLayout ll_video_edit_decorate;
    private FrameLayout mDecorateLayout;
    private ImageView advanced_edit_play_btn;

    private MagicView mMagicView;
    private MusicBean mMusicBean;
    private TagBean mVideoTag;

    /**
     * 播放控制
     */
    private volatile int mCurrentTime;
    private PowerManager.WakeLock mWakeLock;
    private SelectCoverBar video_edit_select_cover_bar;
    private SelectCoverAdapter mCoverAdapter;

    /**
     * 滤镜与变声选择效果
     */
    private VideoEffectsAdapter mFilterAdapter;
    /**
     * Adapters are created lazily on first use in editFilter and editVoice and then reused, so
     * their selection state survives switching tabs.
     */
    private VideoEffectsAdapter mVoiceAdapter;

    /**
     * Non-null only for photo input; resume uses it to pick photosCombine instead of videoEdit,
     * and onCreate finishes when both this and mMediaFullName are null.
     */
    private List<String> mPhotoList = null;
    private List<VideoEffectBean> mFilterList;
    private List<VideoEffectBean> mVoiceChangeList;

    private com.solrorel.me.editing.VideoEffectManager mVideoEffectManager;

    private FragmentManager mFragmentManager;
    private PublishFragment fragment_publish;

    private String mMediaFullName;
    private String mEncodeName;
    /**
     * Clip window in source milliseconds; initMagicView replaces these defaults for local edits,
     * and mEndTime stays -1 when no end is given.
     */
    private String mEncoderUrl = StoragePaths.stringPath;
    private int mStartTime = 0;
    private int mEndTime = -1;
    /**
     * A value of 1 makes videoEdit use the SetMediaFile overload that also takes the crop
     * rectangle below; the rectangle defaults to origin 0,0 with width and height 1.
     */
    private int mVideoCrop = 0;
    private float mVideoCropParam = 0.0f;
    private float mCropStartPosX = 0.0f;
    private float mCropStartPosY = 0.0f;
    private float mCropWidth = 1.0f;
    private float mCropHeight = 1.0f;
    /**
     * Replaced in initMagicView by the real length for each source type; it bounds decoration
     * placement in addDecorate and is passed to the engine and encoder.
     */
    private int mMaxDuration = 30000;

    /**
     * 各种参数
     **/
    private String mFilterSelected = "none";
    /**
     * Path of the chosen music file, or null for none; haveEdit counts a non-null value as an
     * edit. mFilterSelected uses the string "none" the same way.
     */
    private String mMusicSelected = null;
    /**
     * Pitch 0 means unchanged; editVoice preselects the first list item only then, and haveEdit
     * treats any other value as an edit.
     */
    private int mVoicePitch = 0;
    /**
     * Music trim window; reset to 0 and -1 on each selection and only taken from the bean when its
     * end time is positive.
     */
    private int mMusicStartTime = 0;
    private int mMusicEndTime = -1;
    private boolean mSoundOn = true;
    private boolean mMusicOn = true;
    /**
     * Filled only in setVideoEncodeParam: a timestamped cover file path and the offset of the
     * cover frame from the clip start.
     */
    private String mVideoEncoderCover = null;
    private int mEncoerCoverTime = 0;
    private int mEditTabId = 0;
    private long mProgress = 0;
    /**
     * Computed once at construction from the application context; every preview size and the
     * title-visibility checks compare against it.
     */
    private int mScreenWidth = ViewUtils.getScreenWidth(MainApplication.getAppContext());
    /**
     * Guards resume() so the engine is not rebuilt twice; cleared by onPause and pause().
     */
    private boolean mHaveResumed = false;
    /**
     * True while the current MagicView has not yet received SetMediaFile; videoEdit clears it, and
     * removing the view sets it again so the next view gets the file.
     */
    private boolean mNeedSetParam = true;
    /**
     * Read from the manager in onCreate; a zero in either makes getMagicLayoutParam return null
     * and the activity finish.
     */
    private int recordVideoWidth = 0;
    private int recordVideoHeight = 0;
    private boolean mSoftKeyWindowIsShowing = false;
    /**
     * A drop of the visible window frame by more than 60 dp, converted to pixels, is taken as the
     * soft keyboard opening.
     */
    private int softHeight = DensityUtils.dp2px(MainApplication.getAppContext(), 60);
    private AlertDialog dialog = null;
    private PopupWindow mMusicWindow;
    /**
     * Timeline decorations live in mDecorateList inside mDecorateLayout; cover decorations live in
     * mDecorateCoverList inside fl_cover_edit_decorate_layout, and addCoverDecorate only adds when
     * that list is empty, so it holds at most one.
     */
    private List<DecorateEditorGroup> mDecorateList = new ArrayList<DecorateEditorGroup>();
    private List<DecorateEditorGroup> mDecorateCoverList = new ArrayList<DecorateEditorGroup>();
    private boolean mIsCanEditSticker = true;
    /**
     * Decoration frames: loaded from the manager in setMasks and rebuilt from the live layout in
     * saveDecorateImages.
     */
    private List<ThumbnailFrame> mMaskList = null;
    /**
     * Starts true and is set by videoEdit, photosCombine and startPlay, cleared by stopPlay and
     * pause; startPlay does nothing while it is true.
     */
    private boolean mMagicViewPlaying = true;
    private boolean mIsLocalVideo = false;
    /**
     * Volumes use the seek bars' progress values directly, with 1000 as the default level for both
     * original sound and music.
     */
    private int mSoundVolume = 1000;
    private int mMusicVolume = 1000;
    private TagBean mChallengeTag = null;
    private FitTextView mCurrentEditText;
    private DecorateEditorGroup mCurrentEditDecorate;

    /**
     * Created as a field while the activity is being constructed, so it is bound to that thread's
     * looper and runs every view update that engine callbacks request.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_PREVIEW_ERROR:
                    Toast.makeText(MainApplication.getAppContext(), "Sorry, we have encountered an error!", Toast.LENGTH_SHORT).show();
                    break;
                case WHAT_PREVIEW_START:
                    // The engine posts this for every progress callback in its first 40 to 100 ms,
                    // so the check makes repeats cheap once the cover is gone.
                    if (iv_video_edit_loading_cover.getVisibility() == View.VISIBLE) {
                        VideoEditActivity.this.hideFilterLoadingProgress();
                    }
                    break;
                case WHAT_DECODE_COVER:
                    if (msg.arg1 == 1) {
                    }
                    break;
                case WHAT_UPDATE_PROGRESS:
                    // The timeline cursor follows playback only in advanced edit (board and
                    // decoration panel both visible), but decoration visibility is refreshed for
                    // the current time in every mode.
                    if ((rl_filter_effect.getVisibility() == View.VISIBLE) && (ll_video_edit_decorate.getVisibility() == View.VISIBLE)) {
                        advanced_edit_timeline_view.setCurrentTime(mCurrentTime);
                        advanced_edit_timeline_view.confirmSeekBar();
                    }
                    checkIsShowMask(mCurrentTime, true, false);
                    break;
                case WHAT_SHOW:
                    // Posted 50 ms after the keyboard closes so the cover is laid out again
                    // against the restored window.
                    iv_video_edit_loading_cover.requestLayout();
                    break;
            }
        }
    };

    /**
     * BUTTON ID
     ****/
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        // Single click handler for the screen, the discard dialog and the music popup, dispatched
        // by view id.
        @Override
        public void onClick(View v) {
            // The double-click throttle applies to every button except the preview area; because
            // of the short-circuit, preview taps never call isFastDoubleClick and always toggle
            // playback.
            if ((v.getId() == R.id.video_edit_magicview_layout) || !RecordCameraTools.isFastDoubleClick()) {

                switch (v.getId()) {
                    // Dialog buttons exist only in the view built by showDiscardPopwindow, so
                    // dialog is set whenever these cases run; discarding resets effects, cover and
                    // cache before finishing.
                    case R.id.btn_exit_cancel:
                        CommonTools.trackEventWithLabel("拍摄第二步", "discard_editing_discard_click", "拍摄页");
                        dialog.dismiss();
                        reset();
                        finish();
                        break;
                    case R.id.btn_exit_confirm:
                        CommonTools.trackEventWithLabel("拍摄第二步", "discard_editing_keep_click", "拍摄页");
                        dialog.dismiss();
                        break;
                    // Preview tap by mode: advanced edit toggles playback unless a text is being
                    // edited, cover edit ends text input or commits the cover, other board modes
                    // close the board, and with no board the publish fragment is paused and
                    // playback toggled.
                    case R.id.video_edit_magicview_layout:
                        Logger.debug(TAG, "mOnClickListener video_edit_magicview_layout ");
                        if (rl_filter_effect.getVisibility() == View.VISIBLE) {
                            if (ll_video_edit_decorate.getVisibility() == View.VISIBLE) {
                                //处于高级编辑状态
                                if (mMagicViewPlaying) {
                                    stopPlay();
                                } else {
                                    if (mCurrentEditText != null) {
                                        //有正在编辑的EDITTEXT，不打开PLAY，关闭文字编辑状态
                                        finishInput();
                                    } else {
                                        startPlay();
                                    }
                                }
                            } else if (imgbtn_cover_edit.getVisibility() == View.VISIBLE) {
                                //处于封面编辑状态
                                if (mCurrentEditText != null) {
                                    //有正在编辑的EDITTEXT，不打开PLAY，关闭文字编辑状态
                                    finishInput();
                                } else if (mDecorateCoverList.size() > 0) {
                                    // The decorated cover layer is snapshotted before
                                    // hideEditBoard hides fl_cover_edit_decorate_layout.
                                    VideoRecordManager.getInstance().coverEditFinish(RecordCameraTools.getBitmapFromView(fl_cover_edit_decorate_layout));
                                    hideEditBoard();
                                } else {
                                    hideEditBoard();
                                }
                            } else {
                                hideEditBoard();
                            }
                        } else {
                            fragment_publish.pause();
                            if (mMagicViewPlaying) {
                                stopPlay();
                            } else {
                                startPlay();
                            }
                        }
                        break;
                    case R.id.video_edit_cancel_btn:
                        onBackPressed();
                        CommonTools.trackEventWithLabel("拍摄第二步", "shoot-edit-back-click", "拍摄页");
                        break;
                    // These three ids belong to the popup from showMusicBoard, whose texts are set
                    // to change music, shut off music and cancel.
                    case R.id.tv_camera:
                        hideMusicBoard();
                        openMusic();
                        break;
                    // Turning music off clears both the bean and the path so videoEdit and
                    // setVideoEncodeParam no longer apply it; for photo input the volume button is
                    // hidden as well.
                    case R.id.tv_album:
                        CommonTools.trackEventWithLabel("拍摄第一步", "shoot-nomusic-click", "拍摄页");
                        mMusicBean = null;
                        mMusicSelected = null;
                        mMagicView.EnableBackgroundMusic(false);
                        if (mPhotoList != null) {
                            ibtn_video_edit_volume.setVisibility(View.GONE);
                        }
                        hideMusicBoard();
                        break;
                    case R.id.tv_cancel:
                        hideMusicBoard();
                        break;
                    case R.id.imgbtn_cover_edit:
                        addCoverDecorate();
                        break;
                    // Leaving advanced edit through cancel passes false, so resetDecorates rolls
                    // back unconfirmed decoration changes.
                    case R.id.advance_edit_cancel_btn:
                        showNormalEdit(false);
                        break;
                    case R.id.advanced_edit_play_btn:
                        startPlay();
                        break;
                    case R.id.ibtn_video_edit_volume:
                        showVolumeAjust();
                        break;
                    case R.id.ibtn_video_edit_filter:
                        CommonTools.trackEventWithLabel("拍摄第二步", "shoot-edit-color-click", "拍摄页");
                        fragment_publish.pause();
                        editFilter();
                        break;
                    case R.id.ibtn_video_edit_music:
                        CommonTools.trackEventWithLabel("拍摄第二步", "shoot-edit-music-click", "拍摄页");
                        // The music button opens the music menu and the volume panel together;
                        // editBoardShow shows the volume panel only while that menu is showing.
                        openMusic();
                        showVolumeAjust();
                        break;
                    case R.id.ibtn_video_edit_advance:
                        CommonTools.trackEventWithLabel("拍摄第二步", "shoot-edit-pro-click", "拍摄页");
                        showAdvanceEdit();
                        break;
                    case R.id.ibtn_video_edit_voice:
                        CommonTools.trackEventWithLabel("拍摄第二步", "shoot-edit-sound-click", "拍摄页");
                        editVoice();
                        break;
                    // In advanced edit this confirms decorations through showNormalEdit(true);
                    // otherwise the cover text, if any, is committed as a bitmap before the board
                    // closes.
                    case R.id.ibtn_video_cover_sure:
                        if ((rl_filter_effect.getVisibility() == View.VISIBLE) && (ll_video_edit_decorate.getVisibility() == View.VISIBLE)) {
                            finishInput();
                            showNormalEdit(true);
                        } else {
                            if (mDecorateCoverList.size() > 0) {
                                finishInput();
                                VideoRecordManager.getInstance().coverEditFinish(RecordCameraTools.getBitmapFromView(fl_cover_edit_decorate_layout));
                            }
                            hideEditBoard();
                        }
                        break;
                    case R.id.tv_challenge_edit:
                        selectChallenge();
                        break;
                    case R.id.imgbtn_challenge_delete:
                        deleteChallenge();
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * 各种列表的listener
     **/
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {

        // List taps mean a filter or a pitch depending on mEditTabId, which editFilter and
        // editVoice set before showing their adapter.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (mEditTabId) {
                // A filter change restarts the engine: the sink is detached, Stop is called and
                // videoEdit(0) re-applies every setting with the new template; mNeedSetParam is
                // already false, so SetMediaFile is skipped.
                case TAB_FILTER:
                    CommonTools.trackEventWithLabel("拍摄第二步", "shoot-editcolor-" + mFilterList.get(position).getName() + "-click", "拍摄页");
                    mFilterAdapter.selectItem(view, position);
                    mFilterSelected = mFilterList.get(position).getPath();
                    mMagicView.SetEventSink(null);
                    mMagicView.Stop();
                    videoEdit(0);
                    break;
                case TAB_VOICE:
                    CommonTools.trackEventWithLabel("拍摄第二步", "shoot-editvoice-" + mVoiceChangeList.get(position).getName() + "-click", "拍摄页");
                    mVoiceAdapter.selectItem(view, position);
                    // The voice item's path string holds the pitch, so a path of "3" gives pitch
                    // 3; a non-numeric path throws NumberFormatException. The pitch is applied
                    // live and playback resumes.
                    mVoicePitch = Integer.parseInt(mVoiceChangeList.get(position).getPath());
                    if (mMagicView != null) {
                        mMagicView.SetVoicePitch(mVoicePitch);
                    }
                    startPlay();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Only updates the preview image while the cover bar is visible, so extraction callbacks
     * arriving in other modes do not replace the cover.
     */
    private OnCoverChangeListener mSelectCoverListener = new OnCoverChangeListener() {
        @Override
        public void onCoverSelected(String path) {
            Logger.debug(TAG, "FilterFragmetn  onCoverSelected ");
            if (video_edit_select_cover_bar.getVisibility() == View.VISIBLE) {
                ImageLoader.getInstance().displayImage("file://" + path, iv_video_edit_loading_cover);
                video_edit_loading_progressbar.setVisibility(View.INVISIBLE);
            }

        }
    };

    /**
     * The setup order matters: effect lists and folders come first, record size is read before
     * getMagicLayoutParam needs it, and a null layout finishes before views are bound. initViews
     * must run before initMagicView, which writes into the cover image.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        CommonTools.sendScreenView(this, "shoot-edit-page");
        mFragmentManager = getSupportFragmentManager();
        fragment_publish = (PublishFragment) mFragmentManager.findFragmentById(R.id.fragment_publish);
        initEffects();
        recordVideoWidth = VideoRecordManager.getInstance().getmRecordWidth();
        recordVideoHeight = VideoRecordManager.getInstance().getmRecordHeight();
        video_edit_magicview_layoutParam = getMagicLayoutParam();
        if (video_edit_magicview_layoutParam == null) {
            finish();
            return;
        }
        initViews();
        initMagicView();
        // A named file that is missing finishes; with no file the photo list must exist, and then
        // photo i becomes a cover item at i * 2000 ms, so the third photo sits at 4000.
        if ((mMediaFullName != null) && !new File(mMediaFullName).exists()) {
            Toast.makeText(MainApplication.getAppContext(), "can not find the video ", Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else if (mMediaFullName == null) {
            if (mPhotoList == null) {
                Toast.makeText(MainApplication.getAppContext(), "please try again ", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            List<CoverItem> list = new ArrayList<CoverItem>();
            for (int i = 0; i < mPhotoList.size(); i++) {
                list.add(new CoverItem(mPhotoList.get(i), i * 2000));
            }
            video_edit_select_cover_bar.setCovers(list, mSelectCoverListener);
        } else {
            // For video input the cover bar extracts frames itself from the file between
            // mStartTime and mEndTime.
            video_edit_select_cover_bar.configure(mMediaFullName, mStartTime, mEndTime, mSelectCoverListener);
        }
        showFilterLoadingProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "videoedit  onResume");
        // Equivalent to not (board visible and cover bar visible): while cover editing is open the
        // engine is not restarted here, and hideEditBoard calls resume() when the user leaves it.
        if (!(rl_filter_effect.getVisibility() == View.VISIBLE) || !(video_edit_select_cover_bar.getVisibility() == View.VISIBLE))
            resume();
        addSoftKeyWindowListener();
    }

    @Override
    public void onPause() {
        // pause() removes the MagicView and may block for up to 2000 ms while waiting for the GPU
        // reset.
        super.onPause();
        mHaveResumed = false;
        Logger.debug(TAG, "videoedit onPause");
        pause();
        removeSoftKeyListener();
    }

    @Override
    public void onBackPressed() {
        // Back closes layers in order: advanced edit (discarding unconfirmed decorations), any
        // other board, anything the publish fragment consumes, then the discard dialog when
        // haveEdit is true, and only otherwise the default finish.
        if (rl_filter_effect.getVisibility() == View.VISIBLE) {
            if (ll_video_edit_decorate.getVisibility() == View.VISIBLE) {
                showNormalEdit(false);
            } else {
                finishInput();
                hideEditBoard();
            }
        } else {
            if (!fragment_publish.onBackPressed()) {
                if (haveEdit()) {
                    showDiscardPopwindow();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the publish fragment first; its result is ignored and normal
        // dispatch always follows.
        fragment_publish.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results only act on RESULT_OK with a non-null bean or tag in the extras.
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(TAG, "videoedit  onActivityResult   " + requestCode + "  " + resultCode);
        if (requestCode == REQUEST_MORE_MUSIC) {
            if (resultCode == Activity.RESULT_OK) {
                MusicBean musicBean = (MusicBean) data.getSerializableExtra("musicBean");
                if (musicBean != null) {
                    mMusicBean = musicBean;
                    String musicPath = mMusicBean.getMusicPath();
                    mMusicStartTime = 0;
                    mMusicEndTime = -1;
                    // Takes the music trim window only when the bean has a positive end time, so
                    // start 5000 and end 20000 are kept, while end 0 leaves 0 and -1.
                    if (mMusicBean.getEndTime() > 0) {
                        mMusicStartTime = mMusicBean.getStartTime();
                        mMusicEndTime = mMusicBean.getEndTime();
                    }
                    // A missing or null path leaves the previous music untouched; a valid one is
                    // stored and picked up the next time videoEdit or photosCombine runs, with the
                    // music slider reset to 1000 and enabled.
                    if ((musicPath == null) || !new File(musicPath).exists()) {

                    } else {
                        mMusicSelected = musicPath;
                        seekbar_volume_music.setProgress(1000);
                        seekbar_volume_music.setEnabled(true);
                        seekbar_volume_music.setSelected(false);
                    }
                }
            }
        } else if (requestCode == REQUEST_CHALLENGE) {
            if (resultCode == Activity.RESULT_OK) {
                TagBean tag = (TagBean) data.getSerializableExtra("challengeBean");
                if (tag != null) {
                    setChallenge(tag);
                }
            }
        }
    }

    /**
     * Rebuilds the engine view, re-applies stored decoration frames, shows the cover and spinner
     * until the first frames arrive, and starts the video or photo pipeline in mode 0.
     */
    public void resume() {
        if (mHaveResumed == false) {
            mHaveResumed = true;
            Logger.debug(TAG, "videoedit  resume");
            addMagicView(true);
            setMasks();
            Logger.info(TAG, "FilterFrag resume  mRequestEncode ");
            showFilterLoadingProgress();
            if (mMediaFullName != null) {
                videoEdit(0);
            } else if (mPhotoList != null) {
                photosCombine(0);
            }
        }
    }

    /**
     * Stops cover frame extraction before tearing the engine down; the playing flag is cleared so
     * a later startPlay can resume.
     */
    public void pause() {
        mHaveResumed = false;
        mMagicViewPlaying = false;
        Logger.debug(TAG, "videoedit  pause");
        video_edit_select_cover_bar.stopExtraction();
        addMagicView(false);
    }

    /**
     * 初始化所有特效列表
     **/
    private void initEffects() {
        // Both effect lists are fetched once per activity, and the cover and encoder folders are
        // created in advance; mkdirs on an existing folder changes nothing.
        mVideoEffectManager = com.solrorel.me.editing.VideoEffectManager.getInstance(MainApplication.getAppContext());
        mFilterList = mVideoEffectManager.getFilterList();
        mVoiceChangeList = mVideoEffectManager.getVoiceList();
        new File(StoragePaths.coverPath).mkdirs();
        new File(mEncoderUrl).mkdirs();
    }

    /**
     * 加载页面元素与设置ONCLICK,ONITEMCLICK监听器
     **/
    private void initViews() {

        // Binds views and listeners; addMagicView(true) right after the preview layout is found
        // inserts the engine view at index 0, so the layout's other children draw over it.
        rl_video_edit_root = (RelativeLayout) findViewById(R.id.rl_video_edit_root);
        video_edit_cancel_btn = (ImageButton) findViewById(R.id.video_edit_cancel_btn);
        advance_edit_cancel_btn = (ImageButton) findViewById(R.id.advance_edit_cancel_btn);
        ibtn_video_edit_volume = (ImageButton) findViewById(R.id.ibtn_video_edit_volume);
        ll_video_edit_tags = (LinearLayout) findViewById(R.id.ll_video_edit_tags);
        rl_filter_header = (RelativeLayout) findViewById(R.id.rl_filter_header);
        ibtn_video_edit_filter = (ImageButton) findViewById(R.id.ibtn_video_edit_filter);
        ibtn_video_edit_music = (ImageButton) findViewById(R.id.ibtn_video_edit_music);
        ibtn_video_edit_advance = (ImageButton) findViewById(R.id.ibtn_video_edit_advance);
        ibtn_video_edit_voice = (ImageButton) findViewById(R.id.ibtn_video_edit_voice);
        ibtn_video_cover_sure = (ImageButton) findViewById(R.id.ibtn_video_cover_sure);
        tv_filter_tittle = (TextView) findViewById(R.id.tv_filter_tittle);
        video_edit_effect_listview = (HorizontalListView) findViewById(R.id.video_edit_effect_listview);
        video_edit_magicview_layout = (RelativeLayout) findViewById(R.id.video_edit_magicview_layout);
        addMagicView(true);
        iv_video_edit_loading_cover = (ImageView) findViewById(R.id.iv_video_edit_loading_cover);
        imgbtn_cover_edit = (ImageButton) findViewById(R.id.imgbtn_cover_edit);
        fl_cover_edit_decorate_layout = (FrameLayout) findViewById(R.id.fl_cover_edit_decorate_layout);
        iv_video_edit_loading_cover.setLayoutParams(video_edit_magicview_layoutParam);
        iv_video_edit_loading_cover.setScaleType(ScaleType.CENTER_CROP);
        fl_cover_edit_decorate_layout.setLayoutParams(video_edit_magicview_layoutParam);
        video_edit_loading_progressbar = (ProgressBar) findViewById(R.id.video_edit_loading_progressbar);
        seekBar_volume_sound = (SeekBar) findViewById(R.id.seekBar_volume_sound);
        seekbar_volume_music = (SeekBar) findViewById(R.id.seekbar_volume_music);
        seekbar_volume_music.setProgress(0);
        seekbar_volume_music.setEnabled(false);
        seekbar_volume_music.setSelected(true);
        seekBar_volume_sound.setSelected(false);
        initDisplayLayout();
        rl_filter_effect = (RelativeLayout) findViewById(R.id.rl_filter_effect);
        video_edit_select_cover_bar = (SelectCoverBar) findViewById(R.id.video_edit_select_cover_bar);
        advanced_edit_timeline_view = (VideoTimeLineView) findViewById(R.id.advanced_edit_timeline_view);
        advanced_edit_decorate_board = (DecorateListBoard) findViewById(R.id.advanced_edit_decorate_board);
        mDecorateLayout = (FrameLayout) findViewById(R.id.advanced_edit_decorate_layout);
        advanced_edit_play_btn = (ImageView) findViewById(R.id.advanced_edit_play_btn);
        ll_video_edit_decorate = (LinearLayout) findViewById(R.id.ll_video_edit_decorate);
        ll_video_edit_volume = (LinearLayout) findViewById(R.id.ll_video_edit_volume);
        ll_volume_sound = (LinearLayout) findViewById(R.id.ll_volume_sound);
        ll_volume_music = (LinearLayout) findViewById(R.id.ll_volume_music);
        ll_challenge_edit = (LinearLayout) findViewById(R.id.ll_challenge_edit);
        tv_challenge_edit = (TextView) findViewById(R.id.tv_challenge_edit);
        imgbtn_challenge_delete = (ImageButton) findViewById(R.id.imgbtn_challenge_delete);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_challenge_edit.getLayoutParams();
        // The challenge label is 60/68 of the delete icon's intrinsic height, so a 68 px icon
        // gives 60 px and a 34 px icon gives 30 after truncation.
        lp.height = (int) (imgbtn_challenge_delete.getDrawable().getIntrinsicHeight() * 60.0f / 68.0f);
        Logger.debug("XXX1", "getIntrinsicHeight " + lp.height);

        tv_challenge_edit.setOnClickListener(mOnClickListener);
        imgbtn_challenge_delete.setOnClickListener(mOnClickListener);
        advance_edit_cancel_btn.setOnClickListener(mOnClickListener);
        advanced_edit_play_btn.setOnClickListener(mOnClickListener);
        advanced_edit_decorate_board.setDecorateTypeSelectedListener(mDecoTypeListener);
        ibtn_video_edit_volume.setOnClickListener(mOnClickListener);
        ibtn_video_edit_filter.setOnClickListener(mOnClickListener);
        ibtn_video_edit_music.setOnClickListener(mOnClickListener);
        ibtn_video_edit_advance.setOnClickListener(mOnClickListener);
        ibtn_video_edit_voice.setOnClickListener(mOnClickListener);
        video_edit_magicview_layout.setOnClickListener(mOnClickListener);
        ll_video_edit_volume.setOnClickListener(mOnClickListener);
        imgbtn_cover_edit.setOnClickListener(mOnClickListener);

        mDecorateLayout.setLayoutParams(video_edit_magicview_layoutParam);
        // Exactly one preset tag whose shoot type is "3" preselects it as the challenge.
        List<TagBean> tagList = VideoRecordManager.getInstance().getVideoTag();
        if (tagList != null && tagList.size() == 1) {
            mVideoTag = tagList.get(0);
            if (mVideoTag.getShootType().equals("3")) {
                setChallenge(mVideoTag);
            }
        }
        // Visible buttons depend on the source: music for recordings, voice for local clips; photo
        // input disables the original-sound slider and hides filter, advance, voice and volume.
        switch (VideoRecordManager.getInstance().getVideoType()) {
            case VideoRecordManager.VIDEO_FROM_RECORD:
            case VideoRecordManager.VIDEO_FROM_MV_RECORD:
                ibtn_video_edit_music.setVisibility(View.VISIBLE);
                break;
            case VideoRecordManager.VIDEO_FROM_LOCAL_EDIT:
                ibtn_video_edit_voice.setVisibility(View.VISIBLE);
                break;
            case VideoRecordManager.VIDEO_FROM_PHOTOS:
                seekBar_volume_sound.setProgress(0);
                seekBar_volume_sound.setEnabled(false);
                seekBar_volume_sound.setSelected(true);
                ibtn_video_edit_filter.setVisibility(View.GONE);
                ibtn_video_edit_advance.setVisibility(View.GONE);
                ibtn_video_edit_voice.setVisibility(View.GONE);
                ibtn_video_edit_volume.setVisibility(View.GONE);
                break;
        }
        // Filter and advanced edit are also hidden whenever RecordTools.canHardRecord() returns
        // false, whatever the source type.
        if (!RecordTools.canHardRecord()) {
            ibtn_video_edit_filter.setVisibility(View.GONE);
            ibtn_video_edit_advance.setVisibility(View.GONE);
        }
        video_edit_cancel_btn.setOnClickListener(mOnClickListener);
        video_edit_effect_listview.setOnItemClickListener(mItemClickListener);
        rl_filter_effect.setOnClickListener(mOnClickListener);
        ibtn_video_cover_sure.setOnClickListener(mOnClickListener);
        seekbar_volume_music.setOnSeekBarChangeListener(mSeekListener);
        seekBar_volume_sound.setOnSeekBarChangeListener(mSeekListener);
        // Places the play and cover-edit buttons 13 dp above the bottom of the centered video;
        // with a 1440 px container and a 1080 px video the margin is 180 px plus 13 dp.
        // initDisplayLayout has already set the container height.
        if (video_edit_magicview_layoutParam.height > 0) {
            RelativeLayout.LayoutParams playParam = (RelativeLayout.LayoutParams) advanced_edit_play_btn.getLayoutParams();
            playParam.bottomMargin = ((video_edit_magicview_layout.getLayoutParams().height - video_edit_magicview_layoutParam.height) / 2) + DensityUtils.dp2px(getApplicationContext(), 13);
            RelativeLayout.LayoutParams coverParam = (RelativeLayout.LayoutParams) imgbtn_cover_edit.getLayoutParams();
            coverParam.bottomMargin = playParam.bottomMargin;
        }
    }

    /**
     * 初始化放入视频的各种参数，并加载预览封面
     **/
    private void initMagicView() {
        // Fills the media fields per source type and shows a first preview image; for the two
        // recording types the duration comes from the manager and is then replaced by the file's
        // real duration when MediaPlayer can open it.
        VideoRecordManager manager = VideoRecordManager.getInstance();
        switch (manager.getVideoType()) {
            case VideoRecordManager.VIDEO_FROM_RECORD:
                mMediaFullName = manager.getVideoPath();
                mMaxDuration = (int) manager.getRecordDuration();
                ImageLoader.getInstance().displayImage("file://" + mMediaFullName, iv_video_edit_loading_cover);
                getVideDuration(mMediaFullName);
                break;
            case VideoRecordManager.VIDEO_FROM_LOCAL_EDIT:
                mIsLocalVideo = true;
                mMediaFullName = manager.getLocalVideo().getPath();
                mStartTime = manager.getClipStartTime();
                mEndTime = manager.getClipEndTime();
                // The local clip length counts both ends, so a 1000 to 16000 window gives 15001
                // ms, and it is written back to the manager.
                mMaxDuration = mEndTime - mStartTime + 1;
                mVideoCrop = manager.getClipScaleMode();
                mVideoCropParam = manager.getClipParam();
                mCropStartPosX = manager.getmVideoCropLeft();
                mCropStartPosY = manager.getmVideoCropTop();
                mCropWidth = manager.getmVideoCropWidth();
                mCropHeight = manager.getmVideoCropHeight();
                VideoRecordManager.getInstance().setRecordDuration(mMaxDuration);
                ImageLoader.getInstance().displayImage("file://" + VideoRecordManager.getInstance().getLocalVideoFrame(), iv_video_edit_loading_cover);
                break;
            case VideoRecordManager.VIDEO_FROM_PHOTOS:
                mPhotoList = manager.getPhotoList();
                if (mPhotoList != null) {
                    // Each photo gets 2000 ms, so 5 photos give 10000 ms; the first photo is the
                    // preview image.
                    mMaxDuration = mPhotoList.size() * 2000;
                    VideoRecordManager.getInstance().setRecordDuration(mMaxDuration);
                    ImageLoader.getInstance().displayImage("file://" + mPhotoList.get(0), iv_video_edit_loading_cover);
                }

                break;
            case VideoRecordManager.VIDEO_FROM_MV_RECORD:
                mMediaFullName = manager.getVideoPath();
                mMaxDuration = (int) manager.getRecordDuration();
                ImageLoader.getInstance().displayImage("file://" + mMediaFullName, iv_video_edit_loading_cover);
                getVideDuration(mMediaFullName);
                break;
        }
    }

    /**
     * MediaPlayer.create returns null when the file cannot be opened, leaving mMaxDuration
     * unchanged; the player is released on the normal path and on every caught exception.
     */
    private void getVideDuration(String videoPath) {
        MediaPlayer mp = null;
        try {
            mp = MediaPlayer.create(MainApplication.getAppContext(), Uri.fromFile(new File(videoPath)));
            if (mp != null) {
                mMaxDuration = mp.getDuration();
                Logger.debug(TAG, "mp.getDuration()    " + mMaxDuration);
                VideoRecordManager.getInstance().setRecordDuration(mMaxDuration);
            }
            if (mp != null)
                mp.release();
        } catch (Exception e) {
            e.printStackTrace();
            if (mp != null)
                mp.release();
        } catch (Throwable e) {
            if (mp != null)
                mp.release();
        }
    }

    /**
     * Sets the preview container height and header style: landscape recordings and photos get a
     * square area under the title bar with dark icons, while portrait recordings get a 4:3 height
     * (1080 wide gives 1440) at the top with white icons.
     */
    private void initDisplayLayout() {
        if (video_edit_magicview_layout != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) video_edit_magicview_layout.getLayoutParams();
            VideoRecordManager manager = VideoRecordManager.getInstance();
            switch (manager.getVideoType()) {
                case VideoRecordManager.VIDEO_FROM_RECORD:
                case VideoRecordManager.VIDEO_FROM_MV_RECORD:
                    if (recordVideoWidth > recordVideoHeight) {
                        lp.height = mScreenWidth;
                        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.tittle_bar_height);
                        blackButtons();
                    } else {
                        lp.height = mScreenWidth * 4 / 3;
                        lp.topMargin = 0;
                        whiteButtons();
                    }
                    break;
                case VideoRecordManager.VIDEO_FROM_LOCAL_EDIT:

                    int cropWidth = manager.getmCropWidth();
                    int cropHeight = manager.getmCropHeight();
                    // Local edits take the container height from the manager and choose the header
                    // style from the crop orientation.
                    lp.height = manager.getmVideoLayoutHeight();
                    if (cropWidth >= cropHeight) {
                        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.tittle_bar_height);
                        blackButtons();
                    } else {
                        lp.topMargin = 0;
                        whiteButtons();
                    }
                    break;
                case VideoRecordManager.VIDEO_FROM_PHOTOS:
                    lp.height = mScreenWidth;
                    lp.topMargin = getResources().getDimensionPixelSize(R.dimen.tittle_bar_height);
                    blackButtons();
                    break;

            }
            Logger.debug(TAG, "video_edit_magicview_layout.setLayoutParams  " + lp.width + "  " + lp.height + "   " + lp.topMargin);
            video_edit_magicview_layout.setLayoutParams(lp);
        }
    }

    /**
     * Computes the engine view's own size, centered in the container; returning null makes
     * onCreate finish.
     */
    private RelativeLayout.LayoutParams getMagicLayoutParam() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        switch (VideoRecordManager.getInstance().getVideoType()) {
            case VideoRecordManager.VIDEO_FROM_RECORD:
            case VideoRecordManager.VIDEO_FROM_MV_RECORD:
                if (recordVideoWidth == 0 || recordVideoHeight == 0) {
                    return null;
                }
                if (recordVideoWidth > recordVideoHeight) {
                    params.width = mScreenWidth;
                    // Landscape video fills the width and keeps its ratio in integer math, so a
                    // 1080 px screen and 1280x720 video give 1080 * 720 / 1280 = 607; portrait
                    // video keeps MATCH_PARENT in both directions.
                    params.height = mScreenWidth * recordVideoHeight / recordVideoWidth;
                }
                break;
            case VideoRecordManager.VIDEO_FROM_LOCAL_EDIT:
                int cropWidth = VideoRecordManager.getInstance().getmCropWidth();
                int cropHeight = VideoRecordManager.getInstance().getmCropHeight();
                // Only a zero crop height is rejected here; a landscape or square crop then scales
                // like a landscape recording.
                if (cropHeight == 0) {
                    return null;
                }
                if (cropWidth >= cropHeight) {
                    params.width = mScreenWidth;
                    params.height = mScreenWidth * cropHeight / cropWidth;
                }
                break;
            case VideoRecordManager.VIDEO_FROM_PHOTOS:
                params.width = mScreenWidth;
                params.height = mScreenWidth;
                break;
            default:
                break;
        }
        return params;
    }

    /**
     * Dark icons on a white header, used when the video sits below the title bar.
     */
    private void blackButtons() {
        rl_filter_header.setBackgroundColor(getResources().getColor(R.color.white_color));
        advance_edit_cancel_btn.setImageResource(R.drawable.record_back_btn);
        ibtn_video_edit_volume.setImageResource(R.drawable.edit_fragment_volume_img);
        video_edit_cancel_btn.setImageResource(R.drawable.edit_fragment_cancel_img);
        ibtn_video_edit_filter.setImageResource(R.drawable.edit_fragment_filter_img);
        ibtn_video_edit_music.setImageResource(R.drawable.edit_fragment_music_img);
        ibtn_video_edit_voice.setImageResource(R.drawable.edit_fragment_voice_img);
        ibtn_video_edit_advance.setImageResource(R.drawable.edit_fragment_advance_edit_img);
        ibtn_video_cover_sure.setImageResource(R.drawable.header_btn_sure);
        tv_filter_tittle.setTextColor(getResources().getColor(R.color.folder_item_dark_text_color));
    }

    /**
     * Light icons on a transparent header, used when the video extends to the top of the screen
     * under the buttons.
     */
    private void whiteButtons() {
        rl_filter_header.setBackgroundColor(getResources().getColor(R.color.transparent_color));
        ibtn_video_edit_volume.setImageResource(R.drawable.edit_fragment_volume_img_white);
        advance_edit_cancel_btn.setImageResource(R.drawable.record_back_btn_white);
        video_edit_cancel_btn.setImageResource(R.drawable.edit_fragment_cancel_img_white);
        ibtn_video_edit_filter.setImageResource(R.drawable.edit_fragment_filter_img_white);
        ibtn_video_edit_music.setImageResource(R.drawable.edit_fragment_music_img_white);
        ibtn_video_edit_voice.setImageResource(R.drawable.edit_fragment_voice_img_white);
        ibtn_video_edit_advance.setImageResource(R.drawable.edit_fragment_advance_edit_img_white);
        ibtn_video_cover_sure.setImageResource(R.drawable.header_btn_sure_white);
        tv_filter_tittle.setTextColor(getResources().getColor(R.color.white_color));
    }

    /**
     * 加入或移除MAGICVIEW
     **/
    private void addMagicView(boolean create) {
        // Adding is skipped when child 0 is already a MagicView, so repeated calls cannot stack
        // engine views.
        if (create) {
            if (!(video_edit_magicview_layout.getChildAt(0) instanceof MagicView)) {
                mMagicView = new MagicView(MainApplication.getAppContext());
                video_edit_magicview_layout.addView(mMagicView, 0, video_edit_magicview_layoutParam);
                Logger.info(TAG, "addMagicView  true   " + mMagicView.hashCode() + " " + video_edit_magicview_layoutParam.width + "   " + video_edit_magicview_layoutParam.height);

            }

        } else {
            if (mMagicView != null) {
                Logger.debug(TAG, "BEFORE  REMOVE");
                // The cover is shown before the engine stops so the removed view leaves no blank
                // area.
                iv_video_edit_loading_cover.setVisibility(View.VISIBLE);
                Logger.debug(TAG, "BEFORE  STOP");
                mMagicView.Stop();
                Logger.debug(TAG, "before   gpureset");
                // 等待引擎在onFinish中通知GPU已重置
                // (the reset is asked while holding gpuResetLock, so its notify cannot come before
                // the wait)
                synchronized (gpuResetLock) {
                    mMagicView.GpuReset();
                    Logger.debug(TAG, "AFTER  GPURESET");
                    try {
                        Logger.info(TAG, "wait  ");
                        // wait releases gpuResetLock while parked, which lets onFinish enter its
                        // synchronized block; the 2000 ms timeout caps how long teardown can
                        // block, and an interrupt only logs before teardown continues.
                        gpuResetLock.wait(2000);
                        Logger.info(TAG, "wait  after");

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The sink is detached before removal so no later callback touches this activity
                // through the dropped view; mNeedSetParam makes the next view receive the media
                // file again.
                mMagicView.SetEventSink(null);
                video_edit_magicview_layout.removeView(mMagicView);
                mMagicView = null;
                mNeedSetParam = true;
                Logger.info(TAG, "video_edit_magicview_layout  removeView   ");

            }
        }
    }

    /**
     * 设置MagicView的各种参数并开始播放
     **/
    private void videoEdit(int mode) {
        // All settings must be applied before Run(); every call in this class passes mode 0, which
        // registers the event sink and uses 15 fps, while mode 2 would use 25 fps and no sink.
        Logger.debug(TAG, "videoEdit  mMediaFullName  " + mode + "   " + mStartTime + "   " + mEndTime + "   " + mMaxDuration + "   mVideoCrop  " +
                mVideoCrop + "  mVideoCropParam  ");
        Logger.debug(TAG, "videoEdit   mCropStartPosX  " + mCropStartPosX + " mCropStartPosY " + mCropStartPosY + "  mCropWidth " + mCropWidth + "  mCropHeight  " + mCropHeight + "    " + mNeedSetParam);
        mMagicView.SetResourcePath(StoragePaths.resourcePath);
        // SetMediaFile runs once per view, using the crop overload only when mVideoCrop is 1;
        // later restarts on the same view reuse it.
        if (mNeedSetParam) {
            if (mVideoCrop == 1) {
                mMagicView.SetMediaFile(mMediaFullName, mStartTime, mEndTime, mCropStartPosX, mCropStartPosY, mCropWidth, mCropHeight);
            } else {
                mMagicView.SetMediaFile(mMediaFullName, mStartTime, mEndTime);
            }
            mNeedSetParam = false;
        }
        mMagicView.SetTemplateName(mFilterSelected);
        mMagicView.SetVoicePitch(mVoicePitch);
        int fps = mode == 2 ? 25 : 15;
        mMagicView.SetVideoParam(640, 480, fps, mVideoCrop, mVideoCropParam);
        // Music is only enabled here, never disabled, so turning music off relies on the explicit
        // EnableBackgroundMusic(false) calls elsewhere.
        if (mMusicSelected != null) {
            mMagicView.EnableBackgroundMusic(true);
            mMagicView.SetBackgroundMusic(mMusicSelected, mMusicStartTime, mMusicEndTime);
        }
        mMagicView.SetMaxDuration(mMaxDuration);
        mMagicView.SetMode(mode);
        if (mode != 2) {
            mMagicView.SetEventSink(mEngineEvent);
        }
        mMagicView.SetBaseVolumeLevel(mSoundVolume);
        mMagicView.SetVolumeLevel(mMusicVolume);
        mMagicView.Run();
        mMagicViewPlaying = true;
        advanced_edit_play_btn.setVisibility(View.INVISIBLE);
        Logger.debug(TAG, "mMagicView.Run()  " + mEncodeName);
    }

    /**
     * Photo input uses the fixed "photo-maker" template and no filter, pitch or crop; a null or
     * empty list finishes the activity instead.
     */
    private void photosCombine(int mode) {
        if ((mPhotoList == null) || (mPhotoList.size() == 0)) {
            finish();
            return;
        }
        mMagicView.SetResourcePath(StoragePaths.resourcePath);
        mMagicView.SetTemplateName("photo-maker");
        mMagicView.SetMode(mode);
        mMagicView.SetMediaFile(mPhotoList);
        mMagicView.SetMaxDuration(mMaxDuration);
        if (mMusicSelected != null) {
            mMagicView.EnableBackgroundMusic(true);
            mMagicView.SetBackgroundMusic(mMusicSelected, mMusicStartTime, mMusicEndTime);
        }
        if (mode != 2) {
            mMagicView.SetEventSink(mEngineEvent);
        }
        mMagicView.SetBaseVolumeLevel(mSoundVolume);
        mMagicView.SetVolumeLevel(mMusicVolume);
        mMagicView.Run();
        mMagicViewPlaying = true;
    }

    /**
     * Replays stored decoration frames into the fresh engine view by index and time; resume calls
     * it right after addMagicView(true), so mMagicView is set.
     */
    private void setMasks() {
        Logger.info(TAG, "before setMasks  " + mMagicView.hashCode());
        mMaskList = VideoRecordManager.getInstance().getMaskList();
        if ((mMaskList != null) && (mMaskList.size() > 0)) {
            mMagicView.CreateCustomDraw();
            for (ThumbnailFrame mFrame : mMaskList) {
                Logger.debug(TAG, "SetDrawingImage   " + mFrame.index + "   " + mFrame.timeMs + "   " + mFrame.bitmap.getHeight() + "  " + mFrame.bitmap.getWidth());
                mMagicView.SetDrawingImage(mFrame.index, mFrame.timeMs, mFrame.bitmap, StoragePaths.stickerPath);
            }
        }
        Logger.info(TAG, "after setMasks  ");
    }

    /**
     * Both sliders share this listener; onStopTrackingTouch and onStartTrackingTouch do nothing.
     */
    private OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Logger.debug(TAG, "onProgressChanged  " + progress);
            // Any slider other than the sound slider is treated as music; values are stored even
            // without a view so videoEdit and photosCombine re-apply them.
            if (seekBar == seekBar_volume_sound) {
                mSoundVolume = progress;
                if (mMagicView != null) {
                    mMagicView.SetBaseVolumeLevel(progress);
                }
            } else {
                mMusicVolume = progress;
                if (mMagicView != null) {
                    mMagicView.SetVolumeLevel(progress);
                }
            }
        }
    };

    /**
     * 如果音乐窗口存在则消失
     **/
    private void hideMusic() {
        // Safe to call before the menu exists; it only hides an already created presenter.
        if (mMusicMenu != null) {
            mMusicMenu.hide();
        }
    }

    /**
     * Created lazily in openMusic and released in onDestroy.
     */
    private MusicMenuPresenter mMusicMenu;

    /**
     * The presenter and its listener are built once, then only shown again on later calls.
     */
    private void openMusic() {
        if (mMusicMenu == null) {
            mMusicMenu = new MusicMenuPresenter(this, findViewById(R.id.rl_video_edit_music));
            mMusicMenu.setListener(new OnMusicSelectListener() {
                @Override
                public void onMusicSelected(MusicBean musicBean) {
                    // A null selection turns music off and greys out the music slider at 0.
                    if (musicBean == null) {
                        mMusicBean = null;
                        mMusicSelected = null;
                        mMagicView.EnableBackgroundMusic(false);
                        seekbar_volume_music.setProgress(0);
                        seekbar_volume_music.setEnabled(false);
                        seekbar_volume_music.setSelected(true);
                    } else {
                        // Same trim and file checks as onActivityResult, but the choice is pushed
                        // to the live engine at once when a view exists.
                        mMusicBean = musicBean;
                        String musicPath = mMusicBean.getMusicPath();
                        mMusicStartTime = 0;
                        mMusicEndTime = -1;
                        if (mMusicBean.getEndTime() > 0) {
                            mMusicStartTime = mMusicBean.getStartTime();
                            mMusicEndTime = mMusicBean.getEndTime();
                        }
                        if ((musicPath == null) || !new File(musicPath).exists()) {
                        } else {
                            mMusicSelected = musicPath;
                            if (mMusicBean != null) {
                                seekbar_volume_music.setProgress(1000);
                                seekbar_volume_music.setEnabled(true);
                                seekbar_volume_music.setSelected(false);
                                if ((mMusicSelected != null) && (mMagicView != null)) {
                                    mMagicView.EnableBackgroundMusic(true);
                                    mMagicView.SetBackgroundMusic(mMusicSelected, mMusicStartTime, mMusicEndTime);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onMoreMusicSelected(MoreMusic musicBean) {

                }

            });
        }
        mMusicMenu.show();
    }

    /**
     * 显示预览图片progressbar loading开启
     **/
    private void showFilterLoadingProgress() {
        iv_video_edit_loading_cover.setVisibility(View.VISIBLE);
        video_edit_loading_progressbar.setVisibility(View.VISIBLE);

    }

    /**
     * 隐藏预览图片progressbar loading关闭
     **/
    private void hideFilterLoadingProgress() {
        iv_video_edit_loading_cover.setVisibility(View.GONE);
        video_edit_loading_progressbar.setVisibility(View.GONE);

    }

    /**
     * 延迟重新布局预览封面
     */
    public void checkButtons() {
        // The 50 ms delay lets the layout settle after the keyboard closes before WHAT_SHOW
        // re-lays out the cover.
        mHandler.sendEmptyMessageDelayed(WHAT_SHOW, 50);
    }

    /**
     * 设置EncodeParam参数
     **/
    private void setVideoEncodeParam() {
        // The cover time defaults to 500 ms, or 2000 ms when the clip starts after 10 ms and is
        // longer than 3000 ms.
        mEncoerCoverTime = 500;
        if ((mStartTime > 10) && ((mEndTime - mStartTime) > 3000)) {
            mEncoerCoverTime = 2000;
        }
        // A chosen cover overrides that with its index minus mStartTime, so index 7000 with start
        // 5000 gives 2000.
        CoverItem item = video_edit_select_cover_bar.getSelectedCover();
        if (item != null) {
            String coverPath = item.getPath();
            mEncoerCoverTime = item.getIndex() - mStartTime;
            VideoRecordManager.getInstance().setVideoCoverPath(coverPath);
        } else {
            VideoRecordManager.getInstance().setVideoCoverPath(null);
        }
        // Each call makes a new timestamped cover path under coverPath; the manager receives the
        // full effect set and volumes.
        mVideoEncoderCover = StoragePaths.coverPath + System.currentTimeMillis() + ".bmp";
        VideoRecordManager.getInstance().setVideoEditParam(mMaxDuration, mVoicePitch, mFilterSelected, mMusicSelected, mMusicStartTime, mMusicEndTime, mSoundVolume, mMusicVolume);
        VideoRecordManager.getInstance().setVideoEncoderCoverTime(mEncoerCoverTime);
        VideoRecordManager.getInstance().setEncoderCoverPath(mVideoEncoderCover);
        // Only a music bean with an id is handed to the manager.
        if ((mMusicBean != null) && (mMusicBean.getMusicId() != null)) {
            VideoRecordManager.getInstance().setmMusicBean(mMusicBean);
        }
    }

    /**
     * Toggles touch on all timeline decorations and always clears their selection.
     */
    private void decoratesTouchable(boolean enable) {
        if ((mDecorateList != null) && (mDecorateList.size() > 0)) {
            for (DecorateEditorGroup group : mDecorateList) {
                group.setTouchable(enable);
                group.setDecorateSelected(false);
            }
        }
    }

    /**
     * Leaving cover edit pushes the chosen cover to the publish fragment, hides the cover layers,
     * restarts the engine if needed and plays; the board then slides away. Decorations are not
     * confirmed or rolled back here.
     */
    private void hideEditBoard() {

        if (rl_filter_effect.getVisibility() == View.VISIBLE) {
            if (video_edit_select_cover_bar.getVisibility() == View.VISIBLE) {
                CoverItem selectedCover = video_edit_select_cover_bar.getSelectedCover();
                if (selectedCover != null) {
                    fragment_publish.setCover(selectedCover.getPath());
                }
                iv_video_edit_loading_cover.setVisibility(View.GONE);
                imgbtn_cover_edit.setVisibility(View.GONE);
                fl_cover_edit_decorate_layout.setVisibility(View.GONE);
                resume();
                tv_filter_tittle.setVisibility(View.INVISIBLE);
                ibtn_video_cover_sure.setVisibility(View.INVISIBLE);
                ll_video_edit_tags.setVisibility(View.VISIBLE);
                video_edit_cancel_btn.setVisibility(View.VISIBLE);
                startPlay();
            }
            // Thumbnail loading is cancelled whenever the decoration panel was open.
            if (ll_video_edit_decorate.getVisibility() == View.VISIBLE) {
                advanced_edit_timeline_view.cancelThumbnails();
            }
            ll_challenge_edit.setVisibility(View.VISIBLE);
            editBoardDismiss();
            fragment_publish.resume();
        }
    }

    /**
     * Leaves advanced edit: resetDecorates either commits or rolls back decoration changes, and
     * decorations stop taking touches.
     */
    private void showNormalEdit(boolean saveParam) {
        if (rl_filter_effect.getVisibility() == View.VISIBLE) {
            tv_filter_tittle.setVisibility(View.INVISIBLE);
            advance_edit_cancel_btn.setVisibility(View.INVISIBLE);
            ibtn_video_cover_sure.setVisibility(View.INVISIBLE);
            video_edit_cancel_btn.setVisibility(View.VISIBLE);
            ll_video_edit_tags.setVisibility(View.VISIBLE);
            advanced_edit_timeline_view.confirmSeekBar();
            ll_challenge_edit.setVisibility(View.VISIBLE);
            resetDecorates(saveParam);
            if (ll_video_edit_decorate.getVisibility() == View.VISIBLE) {
                advanced_edit_timeline_view.cancelThumbnails();
            }
            editBoardDismiss();
            decoratesTouchable(false);
            fragment_publish.resume();
        }
    }

    /**
     * Slides the board down by its height; a height of 0 means it was never measured, so a 300 px
     * fallback is used.
     */
    private void editBoardDismiss() {
        int delta = rl_filter_effect.getHeight();
        if (delta == 0) {
            delta = 300;
        }
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, delta);
        animation.setDuration(300);
        rl_filter_effect.startAnimation(animation);
        // A view animation keeps drawing its view while it runs, so setting INVISIBLE right after
        // starting still shows the slide-out.
        rl_filter_effect.setVisibility(View.INVISIBLE);
        if (ll_video_edit_volume.getVisibility() == View.VISIBLE) {
            ll_video_edit_volume.startAnimation(animation);
            ll_video_edit_volume.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The board slides up by its height, or 300 px if not yet measured.
     */
    private void editBoardShow() {
        int delta = rl_filter_effect.getHeight();
        if (delta == 0) {
            delta = 300;
        }
        Logger.debug(TAG, "editBoardShow  delta " + delta);
        rl_filter_effect.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0, delta, 0);
        animation.setDuration(300);
        rl_filter_effect.startAnimation(animation);
        // The volume panel rides along only while the music menu is showing, using the same
        // animation object.
        if (mMusicMenu != null && mMusicMenu.isShowing()) {
            ll_video_edit_volume.setVisibility(View.VISIBLE);
            ll_video_edit_volume.startAnimation(animation);
        }
    }

    /**
     * Decorations are snapshotted while their views still exist, then settings are stored, and
     * only then is the engine view torn down.
     */
    public void saveEncodeParam() {
        List<ThumbnailFrame> bitmapList = saveDecorateImages();
        VideoRecordManager.getInstance().advanceEidtFinish(bitmapList);
        setVideoEncodeParam();
        if (mMagicView != null) {
            addMagicView(false);
        }
    }

    public void videoEncode() {

    }

    private void selectChallenge() {
        Intent intent = new Intent(getApplicationContext(), SelectChallengeActivity.class);
        startActivityForResult(intent, REQUEST_CHALLENGE);
    }

    private void deleteChallenge() {
        fragment_publish.selectChallenge(null);
        tv_challenge_edit.setText(R.string.challenge);
        tv_challenge_edit.setBackgroundResource(R.drawable.challenge_select_bg);
        imgbtn_challenge_delete.setVisibility(View.GONE);
    }

    /**
     * Shows the tag name with the half-corner background and the delete button; deleteChallenge
     * reverses all three and clears the fragment's challenge.
     */
    public void setChallenge(TagBean tag) {
        fragment_publish.selectChallenge(tag);
        tv_challenge_edit.setText(tag.getTagName());
        tv_challenge_edit.setBackgroundResource(R.drawable.challenge_select_bg_half_corner);
        imgbtn_challenge_delete.setVisibility(View.VISIBLE);
    }

    /**
     * Position 0 is preselected only while no filter is chosen; the other panels are hidden so the
     * list has the board to itself.
     */
    private void editFilter() {
        mEditTabId = TAB_FILTER;
        if (mFilterAdapter == null) {
            mFilterAdapter = new VideoEffectsAdapter(mFilterList, MainApplication.getAppContext(), 2);
        }
        if (mFilterSelected.equals("none")) {
            mFilterAdapter.setSelectedPosition(0);
        }
        hideMusic();
        ll_video_edit_volume.setVisibility(View.INVISIBLE);
        ll_video_edit_decorate.setVisibility(View.INVISIBLE);
        ll_challenge_edit.setVisibility(View.INVISIBLE);
        video_edit_effect_listview.setAdapter(mFilterAdapter);
        video_edit_effect_listview.setVisibility(View.VISIBLE);
        if (video_edit_select_cover_bar.getVisibility() == View.VISIBLE) {
            video_edit_select_cover_bar.setVisibility(View.INVISIBLE);
            if (mMagicView != null) {
            }
        }
        if (rl_filter_effect.getVisibility() != View.VISIBLE) {
            editBoardShow();
        }

    }

    /**
     * Leaving cover edit for voice also hides the cover layers and calls Run() on the existing
     * engine view.
     */
    private void editVoice() {
        mEditTabId = TAB_VOICE;
        if (mVoiceAdapter == null) {
            mVoiceAdapter = new VideoEffectsAdapter(mVoiceChangeList, MainApplication.getAppContext(), 3);
        }
        if (mVoicePitch == 0) {
            mVoiceAdapter.setSelectedPosition(0);
        }
        ll_video_edit_decorate.setVisibility(View.INVISIBLE);
        hideMusic();
        ll_video_edit_volume.setVisibility(View.INVISIBLE);
        ll_challenge_edit.setVisibility(View.INVISIBLE);
        video_edit_effect_listview.setAdapter(mVoiceAdapter);
        video_edit_effect_listview.setVisibility(View.VISIBLE);
        if (video_edit_select_cover_bar.getVisibility() == View.VISIBLE) {
            video_edit_select_cover_bar.setVisibility(View.INVISIBLE);
            iv_video_edit_loading_cover.setVisibility(View.GONE);
            imgbtn_cover_edit.setVisibility(View.GONE);
            fl_cover_edit_decorate_layout.setVisibility(View.GONE);
            if (mMagicView != null) {
                mMagicView.Run();
            }
        }
        if (rl_filter_effect.getVisibility() != View.VISIBLE) {
            editBoardShow();
        }
    }

    /**
     * Enters cover editing: shows the cover layers, pauses playback, refreshes the cover bar and
     * shows the selected cover if there is one.
     */
    public void editCover() {
        iv_video_edit_loading_cover.setVisibility(View.VISIBLE);
        imgbtn_cover_edit.setVisibility(View.VISIBLE);
        fl_cover_edit_decorate_layout.setVisibility(View.VISIBLE);
        video_edit_cancel_btn.setVisibility(View.INVISIBLE);
        ll_video_edit_tags.setVisibility(View.INVISIBLE);
        ll_challenge_edit.setVisibility(View.INVISIBLE);
        // The title is shown only when the preview is no taller than the screen width, that is,
        // when the header does not overlap the video.
        if (video_edit_magicview_layout.getLayoutParams().height <= mScreenWidth) {
            tv_filter_tittle.setText(R.string.edit_cover_tittle);
            tv_filter_tittle.setVisibility(View.VISIBLE);
        }
        ibtn_video_cover_sure.setVisibility(View.VISIBLE);
        video_edit_loading_progressbar.setVisibility(View.INVISIBLE);
        hideMusic();
        ll_video_edit_volume.setVisibility(View.INVISIBLE);
        ll_video_edit_decorate.setVisibility(View.INVISIBLE);
        video_edit_effect_listview.setVisibility(View.INVISIBLE);
        video_edit_select_cover_bar.setVisibility(View.VISIBLE);
        stopPlay();
        if (rl_filter_effect.getVisibility() != View.VISIBLE) {
            editBoardShow();
        }
        video_edit_select_cover_bar.refresh();
        CoverItem item = video_edit_select_cover_bar.getSelectedCover();
        if (item != null) {
            ImageLoader.getInstance().displayImage("file://" + item.getPath(), iv_video_edit_loading_cover);
        }
    }

    /**
     * Enters advanced edit and pauses the publish fragment; the timeline is loaded only once, and
     * mCurrentTime sets the cursor.
     */
    private void showAdvanceEdit() {
        ll_video_edit_tags.setVisibility(View.INVISIBLE);
        if (video_edit_magicview_layout.getLayoutParams().height <= mScreenWidth) {
            tv_filter_tittle.setText("Edit");
            tv_filter_tittle.setVisibility(View.VISIBLE);
        } else {
            tv_filter_tittle.setVisibility(View.INVISIBLE);
        }
        video_edit_cancel_btn.setVisibility(View.INVISIBLE);
        ll_video_edit_tags.setVisibility(View.INVISIBLE);
        advance_edit_cancel_btn.setVisibility(View.VISIBLE);
        ibtn_video_cover_sure.setVisibility(View.VISIBLE);
        video_edit_effect_listview.setVisibility(View.INVISIBLE);
        video_edit_select_cover_bar.setVisibility(View.INVISIBLE);
        hideMusic();
        ll_video_edit_volume.setVisibility(View.INVISIBLE);
        ll_video_edit_decorate.setVisibility(View.VISIBLE);
        ll_challenge_edit.setVisibility(View.INVISIBLE);
        fragment_publish.pause();
        if (!advanced_edit_timeline_view.hasVideo()) {
            int thumbnailWidth = DensityUtils.dp2px(MainApplication.getAppContext(), 12);
            // A trimmed local clip loads its own window, so 5000 to 20000 gives start 5000 and
            // length 15000; other sources load 0 to mMaxDuration. Thumbnails are 12 dp wide.
            if (mIsLocalVideo && (mStartTime >= 0) && (mEndTime > 0)) {
                advanced_edit_timeline_view.loadVideo(mStartTime, mEndTime - mStartTime, thumbnailWidth, mMediaFullName);
            } else {
                advanced_edit_timeline_view.loadVideo(0, mMaxDuration, thumbnailWidth, mMediaFullName);
            }
            advanced_edit_timeline_view.setSeekViewChangedListener(mOnSeekViewChangeListener);
            advanced_edit_timeline_view.setCurrentTime(mCurrentTime);
        }
        if (rl_filter_effect.getVisibility() != View.VISIBLE) {
            editBoardShow();
        }
        decoratesTouchable(true);
    }

    private void showVolumeAjust() {
        ll_video_edit_decorate.setVisibility(View.INVISIBLE);
        video_edit_effect_listview.setVisibility(View.INVISIBLE);
        video_edit_select_cover_bar.setVisibility(View.INVISIBLE);
        ll_challenge_edit.setVisibility(View.INVISIBLE);
        ll_video_edit_volume.setVisibility(View.VISIBLE);
        // The music volume row is shown only for local edits with music chosen.
        switch (VideoRecordManager.getInstance().getVideoType()) {
            case VideoRecordManager.VIDEO_FROM_LOCAL_EDIT:
                if (mMusicBean != null) {
                    ll_volume_music.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        if (rl_filter_effect.getVisibility() != View.VISIBLE) {
            editBoardShow();
        }
    }

    /**
     * Only logs when the garbage collector finalizes the activity.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.debug(TAG, "====VIDEOEDITACT has been recycled!");
    }

    /**
     * Clears effects and cover kept in the manager and the cache, used when the user discards the
     * edit.
     */
    public void reset() {
        VideoRecordManager.getInstance().resetVideoEffects();
        VideoRecordManager.getInstance().resetCover();
        CacheCleaner.clean();
    }

    /**
     * Engine callbacks: they record times and forward work to mHandler rather than touching views
     * directly.
     */
    class EngineEventHandler implements EngineEvent {

        @Override
        public void onSeekedTimestamp(long timestamp) {
            Logger.debug(TAG, "onSeekedTimestamp  " + timestamp);
        }

        @Override
        public void onInit() {
            Logger.debug(TAG, "onInit");
        }

        @Override
        public void onTotalTimeLine(long timeMs) {
            Logger.debug(TAG, "onTotalTimeLine  " + timeMs);
            mProgress = 0;
        }

        @Override
        public void onUninit() {
            Logger.debug(TAG, "onUninit");
        }

        @Override
        public void onCurrentTimeLine(long timeMs) {
            // Converts engine time to source time, so start 5000 plus 1200 gives 6200 in
            // mCurrentTime, the volatile field also written by the timeline seek listener and read
            // by the handler; messages are only posted while playing.
            mCurrentTime = (int) (mStartTime + timeMs);
            if (mMagicViewPlaying) {
                if ((timeMs >= 40) && (timeMs < 100)) {
                    mHandler.sendEmptyMessage(WHAT_PREVIEW_START);
                }
                mHandler.sendEmptyMessage(WHAT_UPDATE_PROGRESS);
            }
        }

        @Override
        public void onError(int error) {
            Logger.info(TAG, "onError  " + error);
            mHandler.sendEmptyMessage(WHAT_PREVIEW_ERROR);
        }

        @Override
        public void onFinish(long time) {
            Logger.debug(TAG, "onFinish " + time);
            // Only a finish time equal to 120000 wakes the thread waiting in addMagicView; other
            // values are just logged.
            if (time == 120000) {
                try {
                    // Must lock the same gpuResetLock as addMagicView so the notify reaches the
                    // thread parked in gpuResetLock.wait().
                    synchronized (gpuResetLock) {
                        gpuResetLock.notify();
                        Logger.info(TAG, "notify--------------------");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onGetVideoParams(int width, int height) {
            Logger.debug("VideoOffScreenEncoder", "onGetVideoParams  " + width + "  " + height);
            // The reported frame size is stored in the manager for the advanced image.
            VideoRecordManager.getInstance().setAdvanceImageSize(width, height);
        }

    }

    /**
     * Monitor shared between addMagicView's wait and onFinish's notify; both must lock this same
     * object.
     */
    public Object gpuResetLock = new Object();

    /**
     * Detects the keyboard by comparing the root view height with the visible window frame.
     */
    private OnGlobalLayoutListener mOnGlobalLayoutListener = new OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            Rect rect = new Rect();

            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            int softInputHeight = getWindow().getDecorView().getRootView().getHeight() - (rect.bottom - rect.top);
            // Above the 60 dp threshold the keyboard counts as shown; outside the edit board the
            // publish panel is lifted by keyboard height minus 44 dp, so 800 px with 44 dp = 132
            // px gives -668.
            if (softInputHeight > softHeight) {
                Logger.debug(TAG, "softInputHeight > softHeight  " + softInputHeight);
                if (!mSoftKeyWindowIsShowing) {
                    Logger.debug(TAG, "SOFTINPUT  SHOW");
                    mSoftKeyWindowIsShowing = true;
                    if (!(rl_filter_effect.getVisibility() == View.VISIBLE)) {
                        fragment_publish.softKeyBoardShowed();
                        ObjectAnimator.ofFloat(findViewById(R.id.rl_publish), "translationY", -(softInputHeight - DensityUtils.dp2px(getApplicationContext(), 44))).setDuration(0).start();
                    }
                }
            } else if (softInputHeight == 0) {
                // The panel returns only when the difference is exactly 0; values between 0 and
                // softHeight leave the state as it is.
                if (mSoftKeyWindowIsShowing == true) {
                    Logger.debug(TAG, "mSoftKeyWindowIsShowing  " + mSoftKeyWindowIsShowing);
                    ObjectAnimator.ofFloat(findViewById(R.id.rl_publish), "translationY", 0).setDuration(0).start();
                    mSoftKeyWindowIsShowing = false;
                    checkButtons();
                }
            }
        }
    };

    /**
     * Added in onResume and removed in onPause, so only one registration is active at a time.
     */
    private void addSoftKeyWindowListener() {
        rl_video_edit_root.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    private void removeSoftKeyListener() {
        rl_video_edit_root.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * Builds a custom discard dialog whose buttons route to mOnClickListener, which dismisses it
     * through the dialog field.
     */
    public void showDiscardPopwindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.layout_popupwindow_setup_exit, null);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_exit_cancel);
        Button btn_confirm = (Button) view.findViewById(R.id.btn_exit_confirm);
        TextView tv_info = (TextView) view.findViewById(R.id.tv_exit_info);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_exit_title);
        tv_info.setText(R.string.shoot_discard_tittle_str);
        tv_title.setText(R.string.shoot_discard_msg_str);
        btn_confirm.setText(R.string.shoot_discard_keep_str);
        btn_cancel.setText(R.string.shoot_discard_discard_str);
        btn_cancel.setOnClickListener(mOnClickListener);
        btn_confirm.setOnClickListener(mOnClickListener);
        dialog = builder.create();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dp2px(MainApplication.getAppContext(), 303), DensityUtils.dp2px(MainApplication.getAppContext(), 182));
        // The content is set after show(), so the custom view with its 303x182 dp params replaces
        // the AlertDialog's own layout.
        dialog.show();
        dialog.setContentView(view, params);
    }

    /**
     * Returns true for any filter, music, cover, pitch or publish-fragment edit; decorations and
     * volumes are not checked.
     */
    public boolean haveEdit() {
        if (!mFilterSelected.equals("none")) {
            return true;
        } else if (mMusicSelected != null) {
            return true;
        } else if (video_edit_select_cover_bar.getSelectedCover() != null) {
            return true;
        } else if (mVoicePitch != 0) {
            return true;
        } else if (fragment_publish.haveEdit()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The popup is built once, and the black mask is shown with it and hidden on dismiss.
     */
    private void showMusicBoard() {
        if (mMusicWindow == null) {
            View view = View.inflate(this, R.layout.personinfo_editinformation_uploadavatar,
                    null);
            mMusicWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            TextView tv_camera = (TextView) view
                    .findViewById(R.id.tv_camera);
            TextView tv_album = (TextView) view
                    .findViewById(R.id.tv_album);
            TextView tv_cancel = (TextView) view
                    .findViewById(R.id.tv_cancel);
            tv_camera.setText(R.string.shoot_change_music);
            tv_album.setText(R.string.shoot_shut_off_music);
            tv_cancel.setText(R.string.shoot_cancel_music);
            tv_camera.setOnClickListener(mOnClickListener);
            tv_album.setOnClickListener(mOnClickListener);
            tv_cancel.setOnClickListener(mOnClickListener);
            mMusicWindow.setFocusable(true);
            mMusicWindow.setOutsideTouchable(true);
            mMusicWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            mMusicWindow.setAnimationStyle(R.style.PopupAnimation);
            mMusicWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mMusicWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    findViewById(R.id.view_black_mask).setVisibility(View.GONE);
                }
            });
        }
        // Showing is skipped while already visible, so the mask is not set twice.
        if (!mMusicWindow.isShowing()) {
            findViewById(R.id.view_black_mask).setVisibility(View.VISIBLE);
            mMusicWindow.showAtLocation(video_edit_cancel_btn, Gravity.BOTTOM, 0, 0);
        }
    }

    private void hideMusicBoard() {
        if (mMusicWindow != null && mMusicWindow.isShowing()) {
            findViewById(R.id.view_black_mask).setVisibility(View.GONE);
            mMusicWindow.dismiss();
        }

    }

    /**
     * Cover text uses the provider's second text decoration, changed in place to start 0 and last
     * 10, whereas addDecorate works on a copy; an existing cover text is reused and reopened for
     * typing.
     */
    private void addCoverDecorate() {
        DecorateEditorGroup group = null;
        if (mDecorateCoverList.size() == 0) {
            DecorationItem decoration = (DecorationItem) DecorationProvider.getInstance().getTextDecorations().get(1);
            decoration.mStartTime = 0;
            decoration.mDuration = 10;
            group = createMask(decoration);
            mDecorateCoverList.add(group);
            fl_cover_edit_decorate_layout.addView(group, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            group = mDecorateCoverList.get(0);
        }
        // Selects the group through the control listener first, so any other text input ends
        // before this one begins.
        onSelectedMaskListener.onDeselected(group);
        View child = group.getChildView();
        if (child instanceof FitTextView) {
            FitTextView editText = (FitTextView) child;
            beginInput(editText);
        }
    }

    /**
     * Each type picked on the decoration board becomes a new decoration at the current time.
     */
    private DecorateListBoard.DecorateTypeSelectedListener mDecoTypeListener = new DecorateListBoard.DecorateTypeSelectedListener() {

        @Override
        public void onDecorateTypeSelected(DecorationItem decoration) {

            addDecorate(decoration);

        }
    };

    /**
     * Places the new decoration on the timeline: by default half a screen of timeline long,
     * shortened to fit the clip end, or pushed back to a one-seventh minimum.
     */
    private void addDecorate(DecorationItem decoration) {
        Logger.debug(TAG, "addDecorate");
        if (decoration != null) {
            decoration = decoration.copy();
            int halfScreenWidth = advanced_edit_timeline_view.getmScreenWidthMillils() / 2;
            int minWidth = advanced_edit_timeline_view.getmScreenWidthMillils() / 7;
            // With start 0, duration 15000 and a 6000 ms screen (half 3000, minimum 857), time
            // 4000 gives 4000 for 3000 ms, time 13000 gives 13000 for 2000 ms, and time 14500
            // gives 14143 for 857 ms.
            if ((mCurrentTime + halfScreenWidth) <= mStartTime + mMaxDuration) {
                decoration.mStartTime = mCurrentTime;
                decoration.mDuration = halfScreenWidth;
            } else if (((mCurrentTime + minWidth) <= mStartTime + mMaxDuration)) {
                decoration.mStartTime = mCurrentTime;
                decoration.mDuration = mStartTime + mMaxDuration - mCurrentTime;
            } else {
                decoration.mStartTime = mStartTime + mMaxDuration - minWidth;
                decoration.mDuration = minWidth;
            }
            // Nothing is added when the timeline rejects the range; otherwise playback pauses, the
            // view is selected and added, and text opens for typing.
            boolean addSuc = advanced_edit_timeline_view.addTimeRange(decoration.getTimeRange());
            if (addSuc) {
                stopPlay();
                DecorateEditorGroup group = createMask(decoration);
                if (group != null) {
                    mDecorateList.add(group);
                    onSelectedMaskListener.onDeselected(group);
                    mDecorateLayout.addView(group, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    View child = group.getChildView();
                    if (child instanceof FitTextView) {
                        FitTextView editText = (FitTextView) child;
                        beginInput(editText);
                    }
                }
            }
        }
    }

    /**
     * 根据装饰类型创建对应的编辑控件
     **/
    private DecorateEditorGroup createMask(DecorationItem decoration) {
        // Inflates an editor group and fills it by type: a resource image, a downloaded image or a
        // text view.
        DecorateEditorGroup group = (DecorateEditorGroup) LinearLayout.inflate(MainApplication.getAppContext(),
                R.layout.decorate_test_layout, null);
        if (!decoration.mShowControllers) {
            group.hideControls(!decoration.mShowBorder);
        }
        if (decoration.mOnlyMoveVertical) {
            group.setOnlyMoveVertical();
        }
        group.setOnControllListener(onSelectedMaskListener);
        group.setTag(decoration);
        // A width of -1 means the full decoration layout width in dp plus 1.
        if (decoration.mWidth == -1) {
            group.setSize(DensityUtils.px2dp(getApplicationContext(), (float) mDecorateLayout.getWidth()) + 1, decoration.mHeight);
        } else {
            group.setSize(decoration.mWidth, decoration.mHeight);
        }
        group.setDecorateDoubleClickListener(mDecorDoubleClickListener);
        if (decoration.mType == DecorationItem.TYPE_IMAGE) {
            ImageView imageView = new ImageView(MainApplication.getAppContext());
            imageView.setScaleType(ScaleType.FIT_XY);
            imageView.setImageResource(decoration.mImageInfo.resId);
            group.addDecorateView(imageView, decoration.mInitPos);
        } else if (decoration.mType == DecorationItem.TYPE_DOWNLOADED) {
            ImageView imageView = new ImageView(MainApplication.getAppContext());
            imageView.setScaleType(ScaleType.FIT_XY);
            ImageLoader.getInstance().displayImage("file://" + decoration.mDownloadInfo.localPath, imageView, ImageOptions.decorateOptions);
            group.addDecorateView(imageView, decoration.mInitPos);
        } else if (decoration.mType == DecorationItem.TYPE_TEXT) {
            FitTextView textView = new FitTextView(MainApplication.getAppContext());
            textView.setBackgroundResource(decoration.mTextInfo.backgroundRes);
            textView.setPaddings(decoration.mTextInfo.paddings);
            textView.setTextColor(decoration.mTextInfo.textColor);
            textView.setFitTextSize(decoration.mTextInfo.textSize);
            // A default text of "@" becomes @ plus the user name when a user id exists, otherwise
            // plain "@"; other default texts are not set on the view.
            if (decoration.mTextInfo.defaultText.equals("@")) {
                textView.setText(CommonTools.hasUserId() ? "@" + AppSettings.getInstance().getUser().getUser_name() : "@");
            }
            textView.setGravity(Gravity.CENTER);
            group.addDecorateView(textView, decoration.mInitPos);
        }
        return group;
    }

    /**
     * Handles selection and deletion for both timeline and cover decorations.
     */
    private OnControlListener onSelectedMaskListener = new DecorateEditorGroup.OnControlListener() {

        @Override
        public void onDeselected(DecorateEditorGroup editor) {
            Logger.debug(TAG, "onSelectedMaskListener");
            // In cover edit this ends input and updates selection across mDecorateList only; the
            // cover group is not in that list.
            if (imgbtn_cover_edit.getVisibility() == View.VISIBLE) {
                finishInput();
                mCurrentEditDecorate = editor;
                for (DecorateEditorGroup group : mDecorateList) {
                    if (group == editor) {
                        group.setDecorateSelected(true);
                    } else {
                        group.setDecorateSelected(false);
                    }
                }
            } else {
                // In advanced edit, selecting pauses playback, marks only this group and binds its
                // range on the timeline so dragging updates the decoration's start and duration.
                Logger.debug(TAG, "onSelectedMaskListener");
                if (!mIsCanEditSticker) {
                } else {
                    finishInput();
                    mCurrentEditDecorate = editor;
                    stopPlay();
                    View child = editor.getChildView();
                    if (child instanceof FitTextView) {
                    }
                    for (DecorateEditorGroup group : mDecorateList) {
                        if (group == editor) {
                            group.setDecorateSelected(true);
                        } else {
                            group.setDecorateSelected(false);
                        }
                    }
                    final DecorationItem decoration = (DecorationItem) editor.getTag();
                    if (decoration != null) {
                        advanced_edit_timeline_view.confirmSeekBar();
                        advanced_edit_timeline_view.editTimeRange(decoration.getTimeRange(), new TimeSeekBarView.OnStickerTimeChangeListener() {

                            @Override
                            public void onStickerTimeChanged(TimeRange sticker) {
                                decoration.mStartTime = sticker.startTime;
                                decoration.mDuration = sticker.endTime - sticker.startTime;
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onDelete(DecorateEditorGroup editor) {
            CommonTools.trackEventWithLabel("拍摄第二步", "shoot-adorn-delete-click", "拍摄页");
            DecorationItem data = (DecorationItem) editor.getTag();
            // Cover decorations are removed outright; timeline ones are only flagged deleted and
            // hidden so resetDecorates can restore them on cancel.
            if (mDecorateCoverList.contains(editor)) {
                mDecorateCoverList.remove(editor);
                fl_cover_edit_decorate_layout.removeView(editor);
            } else {
                if (data != null) {
                    data.mDeleted = true;
                    editor.setVisibility(View.GONE);
                    advanced_edit_timeline_view.removeTimeRange(data.getTimeRange());
                    finishInput();
                }
            }
        }
    };

    /**
     * Snapshots the decoration layer once per time interval in which any decoration shows, giving
     * each frame a start relative to the clip and a duration up to the next boundary.
     */
    public List<ThumbnailFrame> saveDecorateImages() {
        if (mMaskList == null) {
            mMaskList = new ArrayList<ThumbnailFrame>();
        }
        mMaskList.clear();
        if (!new File(StoragePaths.stickerPath).exists()) {
            new File(StoragePaths.stickerPath).mkdirs();
        }
        // Ranges 1000–3000 and 2000–5000 give boundaries 1000, 2000, 3001 and 5001, so frames
        // start at 1000 for 1000 ms, 2000 for 1001 ms and 3001 for 2000 ms; an empty list gives no
        // frames.
        List<Integer> differTimes = getDecorateDifferTimes();
        int size = differTimes.size();
        for (int i = 0; i < size - 1; i++) {
            if (checkIsShowMask(differTimes.get(i), false, false) > 0) {
                Bitmap bitmap = RecordCameraTools.getBitmapFromView(mDecorateLayout);

                if (bitmap != null) {
                    // Intervals with no visible decoration get no frame, and checkIsShowMask
                    // leaves the layout showing the last interval it checked.
                    mMaskList.add(new ThumbnailFrame(bitmap, differTimes.get(i) - mStartTime, differTimes.get(i + 1) - differTimes.get(i)));
                }
            }
        }
        return mMaskList;
    }

    /**
     * Collects unique range starts and ends plus one, sorted ascending; deleted decorations still
     * add boundaries.
     */
    private List<Integer> getDecorateDifferTimes() {
        List<Integer> differTimes = new ArrayList<Integer>();
        if (mDecorateList != null) {
            for (DecorateEditorGroup group : mDecorateList) {
                DecorationItem item = (DecorationItem) group.getTag();
                TimeSelectionMaskView.TimeRange range = item.getTimeRange();
                if (!differTimes.contains(range.startTime)) {
                    differTimes.add(range.startTime);
                }
                // Range ends are inclusive, so the next interval begins one millisecond later.
                if (!differTimes.contains(range.endTime + 1)) {
                    differTimes.add(range.endTime + 1);
                }
            }
            Collections.sort(differTimes, new IntegerComparator());
        }
        return differTimes;
    }

    /**
     * Orders Integers ascending by their difference.
     */
    public static class IntegerComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {// 实现接口中的方法
            Integer p1 = (Integer) object1; // 强制转换
            Integer p2 = (Integer) object2;
            return p1.intValue() - p2.intValue();
        }
    }

    /**
     * Shows each non-deleted decoration whose start ≤ time ≤ start + duration, hides the rest and
     * returns the count shown.
     */
    private int checkIsShowMask(int time, boolean measure, boolean forceUpdate) {
        getResources().getString(R.string.text_decorate_hint_str);
        int count = 0;
        for (DecorateEditorGroup group : mDecorateList) {
            View decorateView = group.getChildView();
            DecorationItem data = (DecorationItem) group.getTag();
            if (data != null) {
                if ((data.mStartTime <= time && data.mStartTime + data.mDuration >= time) && !data.mDeleted) {
                    Logger.debug(TAG, "checkIsShowMask   HAVE TO SHOW");
                    // Text focus is dropped only when both flags are false, as in the snapshot
                    // path; forceUpdate keeps the current selection while seeking.
                    if (!measure && !forceUpdate && data.mType == DecorationItem.TYPE_TEXT) {
                        ((FitTextView) decorateView).clearFocus();
                    }
                    if (group.getVisibility() != View.VISIBLE) {
                        group.setVisibility(View.VISIBLE);
                    }
                    if (!forceUpdate) {
                        group.setDecorateSelected(false);
                    }
                    count++;
                } else {
                    group.setVisibility(View.GONE);
                }
            }
        }
        return count;
    }

    /**
     * Double-tapping a text decoration reopens it for typing; other types are ignored.
     */
    private DecorateEditorGroup.OnDecorateDoubleClickListener mDecorDoubleClickListener = new DecorateEditorGroup.OnDecorateDoubleClickListener() {

        @Override
        public void onDoubleClick(DecorateEditorGroup editor) {
            if (editor != null && editor.getTag() != null) {
                DecorationItem data = (DecorationItem) editor.getTag();
                if (data.mType == DecorationItem.TYPE_TEXT) {
                    Logger.debug("DecorateEditorGroup", "decorateDoubleClicked  ");
                    FitTextView textView = (FitTextView) editor.getChildView();
                    beginInput(textView);
                    textView.getText().toString();
                }
            }
        }
    };

    private View.OnFocusChangeListener mInputFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.d("DecorateEditorGroup", "onFocusChange  " + hasFocus);
            InputMethodManager inputManager = (InputMethodManager) MainApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard opens with SHOW_FORCED on focus and closes with the preview layout's
            // window token on loss.
            if (hasFocus) {
                inputManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            } else {
                inputManager.hideSoftInputFromWindow(video_edit_magicview_layout.getWindowToken(), 0);
            }
        }
    };

    /**
     * Enables the text view, switches it to edit mode and requests focus, which opens the keyboard
     * through mInputFocusChangeListener.
     */
    private void beginInput(FitTextView editText) {
        if (editText != null) {
            Logger.debug("DecorateEditorGroup", "beginInput");
            editText.setEnabled(true);
            editText.setFocusable(true);
            editText.setEditMode(true);
            editText.setOnFocusChangeListener(mInputFocusChangeListener);
            editText.requestFocus();
            mCurrentEditText = editText;
        }
    }

    /**
     * Acts only when the edited text still has focus; an empty text in a group with hidden
     * controls is deleted.
     */
    private void finishInput() {
        if (mCurrentEditText != null && mCurrentEditText.hasFocus()) {
            Logger.debug(TAG, "finishInput");
            mCurrentEditText.clearFocus();
            mCurrentEditText.setEditMode(false);
            String val = mCurrentEditText.getText().toString();
            // Cleared before onDelete runs, so onDelete's own finishInput call returns at once.
            mCurrentEditText = null;
            if (mCurrentEditDecorate != null) {
                if (mCurrentEditDecorate.areControlsHidden()) {
                    if (TextUtils.isEmpty(val)) {
                        onSelectedMaskListener.onDelete(mCurrentEditDecorate);
                    }
                }
            }
        }
    }

    /**
     * Closes the keyboard using the engine view's window token.
     */
    private void hideSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) MainApplication.getAppContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mMagicView.getWindowToken(), 0);
    }

    /**
     * Does nothing without a view or while already playing; otherwise resumes, clears selection
     * and refreshes decoration visibility for mCurrentTime.
     */
    private void startPlay() {
        Logger.debug(TAG, "startPlay");
        if ((mMagicView != null) && (!mMagicViewPlaying)) {
            mMagicView.resume();
            mMagicViewPlaying = true;
            advanced_edit_play_btn.setVisibility(View.GONE);
            for (DecorateEditorGroup group : mDecorateList) {
                group.setDecorateSelected(false);
                View decorateView = group.getChildView();
                if (decorateView instanceof FitTextView) {
                }
            }
            if ((rl_filter_effect.getVisibility() == View.VISIBLE) && (ll_video_edit_decorate.getVisibility() == View.VISIBLE)) {
                advanced_edit_timeline_view.confirmSeekBar();
            }
            checkIsShowMask(mCurrentTime, true, false);
        }
    }

    /**
     * Always clears the playing flag, even without a view, and drops queued progress messages so
     * the timeline does not move after the pause.
     */
    private void stopPlay() {
        Logger.debug(TAG, "stopPlay");
        if (mMagicView != null) {
            mMagicView.Pause();
        }
        mMagicViewPlaying = false;
        mHandler.removeMessages(WHAT_UPDATE_PROGRESS);
        advanced_edit_play_btn.setVisibility(View.VISIBLE);
    }

    /**
     * confirm true is the confirm path: deleted decorations are removed for good and all survivors
     * become confirmed. confirm false is the cancel path: confirmed deletions are restored to the
     * timeline, and unconfirmed new decorations are discarded whether deleted or not.
     */
    private void resetDecorates(boolean confirm) {
        // Removal goes through the iterator because the list is being walked; removing through the
        // list itself would throw ConcurrentModificationException.
        Iterator<DecorateEditorGroup> iterator = mDecorateList.iterator();
        while (iterator.hasNext()) {
            DecorateEditorGroup group = iterator.next();
            DecorationItem data = (DecorationItem) group.getTag();
            if (data != null) {
                if (confirm) {
                    if (data.mDeleted) {
                        iterator.remove();
                        mDecorateLayout.removeView(group);
                    }
                    data.mConfirmed = true;
                } else {
                    // Unconfirmed deletions need no timeline removal here, since onDelete already
                    // removed their range.
                    if (data.mDeleted) {
                        if (data.mConfirmed) {
                            data.mDeleted = false;
                            advanced_edit_timeline_view.addTimeRange(data.getTimeRange());
                        } else {
                            iterator.remove();
                            mDecorateLayout.removeView(group);
                        }
                    } else if (!data.mConfirmed) {
                        iterator.remove();
                        mDecorateLayout.removeView(group);
                        advanced_edit_timeline_view.removeTimeRange(data.getTimeRange());
                    }
                }
            }
        }
    }

    /**
     * Keeps playback and decoration visibility in step with the timeline cursor.
     */
    private VideoTimeLineView.SeekViewChangedListener mOnSeekViewChangeListener = new VideoTimeLineView.SeekViewChangedListener() {

        @Override
        public void onSeekViewChanged() {
            // A moved cursor becomes the new current time; visibility is force-updated without
            // clearing selection, and playback pauses.
            mCurrentTime = advanced_edit_timeline_view.getSeekTime();
            Log.d(TAG, "mOnSeekViewChangeListener  onProgressChanged  " + mCurrentTime);
            checkIsShowMask(mCurrentTime, true, true);
            if (mMagicViewPlaying) {
                stopPlay();
            }
        }

        @Override
        public void onScrollStarted() {
            // The engine seeks in clip time, so current 6200 with start 5000 seeks to 1200.
            long seekTime = mCurrentTime - mStartTime;
            mMagicView.seek(seekTime);
            Logger.debug(TAG, "mMagicView.seek  " + seekTime);
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the music menu and refreshes the decoration board before the activity is
        // destroyed.
        if (mMusicMenu != null) {
            mMusicMenu.release();
        }
        if (advanced_edit_decorate_board != null) {
            advanced_edit_decorate_board.refresh();
        }
        super.onDestroy();
    }

}
