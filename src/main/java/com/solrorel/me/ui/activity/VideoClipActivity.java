/*
 * Lets the user choose a time range from a local video and, for non-square videos, a crop window,
 * then hands both to VideoRecordManager and opens VideoEditActivity. The video comes from the
 * "localVideo" intent extra; onResume sets the player path, and the first onPrepared measures the
 * video, lays out the preview and loads the timeline. Timeline callbacks set clipStart and
 * clipEnd, and the first one schedules autoplay. startTask, progressTask and stopTask run on one
 * main-thread handler and loop playback inside the range. The crop checkbox and drag gestures move
 * the VideoView inside its frame, and submitClip converts its margins into crop fractions.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.LocalMediaBean;
import com.solrorel.me.tools.ViewUtils;
import com.solrorel.me.recorder.VideoRecordManager;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.StoragePaths;
import com.solrorel.me.ui.widgets.VideoClipTimelineView;

public class VideoClipActivity extends Activity {
    private LocalMediaBean localMedia;
    private VideoView videoView;
    private MediaPlayer mediaPlayer;
    private ImageView replayImage;
    private ImageView tipImage;
    private RelativeLayout durationLayout;
    private ImageButton backButton;
    private ImageButton sureButton;
    private RelativeLayout headerLayout;
    private LinearLayout timelineLayout;
    private FrameLayout videoViewLayout;
    private VideoClipTimelineView timelineView;
    private TextView durationText;
    private TextView startTimeText;
    private TextView endTimeText;
    private CheckBox cropCheckBox;
    /**
     * Filled from MediaPlayer.getDuration in onPrepared; zero there closes the activity.
     */
    private int videoDuration = 0;// ms
    private int screenWidth = 0;
    private boolean needsLayout = true;
    private boolean taskRunning = false;
    /**
     * Range bounds in milliseconds, set only by rangeListener; clipEnd still being 0 marks that
     * the timeline has not yet reported a range.
     */
    private long clipStart = 0;
    private long clipEnd = 0;
    /**
     * Playback position clamped into [clipStart, clipEnd] by progressTask before it goes to the
     * timeline.
     */
    private int currentPosition;
    private String outputDir;
    /**
     * Displayed size of the VideoView from the last layout call; moveVideo bounds drags with
     * these, and submitClip divides margins by them to turn screen pixels into video pixels.
     */
    private int videoViewWidth = 0;
    private int videoViewHeight = 0;
    /**
     * {width, height} in video pixels, set once on the first prepare; while it is null, submitClip
     * does nothing and checkListener does nothing beyond resetting userMovedVideo.
     */
    private int[] videoSize = null;
    private boolean firstLoad = true;
    /**
     * Set by any allowed drag, reset on each crop toggle; read only for the analytics event in
     * submitClip.
     */
    private boolean userMovedVideo = false;
    /**
     * Counts ACTION_MOVE events in one gesture so ACTION_UP can tell a tap (3 or fewer) from a
     * drag.
     */
    private int moveCount = 0;
    private boolean wasPlayingOnTouch = false;
    /**
     * Gates moveVideo; true only when the current layout leaves part of the video outside its
     * frame.
     */
    private boolean moveEnabled = false;
    private String TAG = "VideoClipActivity";
    /**
     * Width divided by height; below 0.75 means narrower than 3:4.
     */
    private float videoAspect;
    /**
     * Makes the drag tip show at most once per activity instance.
     */
    private boolean tipShown = false;
    private float cropRatio;
    /**
     * Frame height in fit (unchecked) mode: screenWidth by default, and for portrait videos the
     * smaller of 4/3 of screenWidth and the video's height scaled to screenWidth.
     */
    private int cropHeight;
    /**
     * Frame height in crop (checked) mode, a square of screenWidth.
     */
    private int fullLayoutHeight;
    private boolean pendingFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_clip_layout);
        // Finishing here skips initViews, so none of the view fields are assigned.
        localMedia = (LocalMediaBean) getIntent().getSerializableExtra("localVideo");
        if (localMedia == null) {
            finish();
        } else {

            // Appends the current time in milliseconds so each launch gets its own directory path.
            outputDir = StoragePaths.sampleImagePath + System.currentTimeMillis() + "/";
            initViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageLoader.getInstance().resume();
        // Runs on every resume, re-attaching listeners and setting the path again; the measuring,
        // layout and timeline block in onPrepared runs only on the first prepare because videoSize
        // stays set afterwards.
        initPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Runs stopTask first so no queued progressTask or startTask touches the VideoView after
        // stopPlayback.
        stopTask.run();
        videoView.stopPlayback();
        super.onPause();
        timelineView.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "Clip  onDestroy");
        // Drops a pending hide-tip message (what 2) so it cannot fire after destruction.
        handler.removeMessages(2);
    }

    /**
     * Starts or resumes playback inside the range and kicks off the progress loop; it first clears
     * pending start and stop runnables so a queued stop cannot pause the playback it begins.
     */
    private Runnable startTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "mStartVideoTask");
            taskRunning = true;
            handler.removeCallbacks(stopTask);
            handler.removeCallbacks(startTask);
            replayImage.setVisibility(View.INVISIBLE);
            int currentPosition = videoView.getCurrentPosition();
            Logger.debug(TAG, "currentPosition  " + currentPosition + "  " + clipStart + "   " + clipEnd);
            // Resumes in place when the position lies within [clipStart - 50, clipEnd - 80] ms,
            // else seeks to clipStart; e.g. range 1000..5000 and position 4950 exceeds 4920, so
            // playback restarts at 1000 instead of reaching the end at once.
            if (currentPosition >= clipStart - 50 && currentPosition <= clipEnd - 80) {

            } else {
                Logger.debug(TAG, "mStartVideoTask  seekTo   " + clipStart);
                videoView.seekTo((int) clipStart);
            }
            videoView.start();
            handler.postDelayed(progressTask, 0);
        }
    };
    /**
     * Pauses and shows the replay image, removing all three runnables so nothing reposts itself;
     * also called directly with run() for a synchronous stop.
     */
    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "mStopVideoTask");
            taskRunning = false;
            handler.removeCallbacks(progressTask);
            handler.removeCallbacks(stopTask);
            handler.removeCallbacks(startTask);
            videoView.pause();
            replayImage.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Polls every 60 ms while playing; e.g. clipEnd 5000 and position 5030 clamp to 5000, the
     * cursor is drawn at the end and stopTask is posted. It also stops once the player reports it
     * is not playing, e.g. at the end of the file.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            currentPosition = videoView.getCurrentPosition();
            if (currentPosition < clipStart) {
                currentPosition = (int) clipStart;
            }
            if (currentPosition > clipEnd) {
                currentPosition = (int) clipEnd;
            }
            timelineView.setCurrentPosition(currentPosition);
            if (currentPosition >= clipEnd || (!videoView.isPlaying())) {
                handler.post(stopTask);
            } else {
                handler.postDelayed(progressTask, 60);
            }
        }
    };
    /**
     * Created on the main thread, so the posted runnables and the what-2 hide-tip message all run
     * on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    hideTip();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Shows the drag hint once, only for non-square videos that are in crop mode or narrower than
     * 3:4, which are the layouts where moveEnabled is true; e.g. 720x1280 has aspect 0.5625 and
     * shows the vertical hint even unchecked. Message 2 hides it after 2000 ms.
     */
    private void showTip() {
        if (!tipShown) {
            if (tipImage.getVisibility() != View.VISIBLE) {
                if (videoSize != null) {
                    if (videoSize[0] != videoSize[1]) {
                        if (cropCheckBox.isChecked() || !(((float) videoSize[0] / videoSize[1]) >= 0.75)) {
                            // Landscape videos drag sideways and portrait ones vertically, so the
                            // hint matches the axis moveVideo uses.
                            if (videoSize[0] > videoSize[1]) {
                                tipImage.setImageResource(R.drawable.video_clip_scroll_tip_hor);
                            } else {
                                tipImage.setImageResource(R.drawable.video_clip_scroll_tip_ver);
                            }
                            tipImage.setVisibility(View.VISIBLE);
                            tipShown = true;
                            handler.sendEmptyMessageDelayed(2, 2000);
                        }
                    }
                }
            }
        }
    }

    private void hideTip() {
        if (tipImage.getVisibility() == View.VISIBLE) {
            tipImage.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.video_clip_header_back_btn:
                    CommonTools.trackEventWithLabel("拍摄第一步", "shoot-video-noselect-click", "拍摄页");
                    onBackPressed();
                    break;
                case R.id.video_clip_header_sure_btn:
                    CommonTools.trackEventWithLabel("拍摄第一步", "shoot-video-select-click", "拍摄页");
                    submitClip();
                    break;
                case R.id.video_clip_replay_img:
                    CommonTools.trackEventWithLabel("拍摄第一步", "shoot-local-play-click", "拍摄页");
                    hideTip();
                    // Only starts when paused, so repeated taps do not restart the range.
                    if (!videoView.isPlaying()) {
                        handler.post(startTask);
                    }
                    break;
                case R.id.video_clip_tip_img:
                    hideTip();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives the selected range in milliseconds from the timeline and keeps the labels and
     * preview in step with it.
     */
    private VideoClipTimelineView.TimelineRangeListener rangeListener = new VideoClipTimelineView.TimelineRangeListener() {
        @Override
        public void onTimelineRangeChanged(long start, long end, boolean startDirection) {
            // Only the first callback sees clipEnd at 0, because clipEnd is assigned just below,
            // so autoplay is scheduled once, 1 s after the timeline loads.
            if (clipEnd == 0) {// first setRange
                handler.postDelayed(startTask, 1000);
            }
            clipStart = start;
            clipEnd = end;
            // Rounds to tenths of a second: 3456 ms becomes 34.56, rounds to 35 and displays as
            // "3.5s".
            durationText.setText(((Math.round((end - start) / 100.0)) / 10f) + "s");
            startTimeText.setText(((Math.round(clipStart / 100.0)) / 10f) + "s");
            endTimeText.setText(((Math.round(clipEnd / 100.0)) / 10f) + "s");
            // A range change during playback stops it; while paused, the preview seeks to the new
            // start when startDirection is true, otherwise to the new end.
            if (videoView.isPlaying()) {
                Logger.info(TAG, "mStopVideoTask   rangeChanged");
                stopTask.run();
            } else {
                if (startDirection) {
                    videoView.seekTo((int) clipStart);
                } else {
                    videoView.seekTo((int) clipEnd);
                }
            }
        }
    };
    /**
     * Switches between crop mode (checked: square frame that the video overfills) and fit mode
     * (unchecked: the video is fitted, and portraits narrower than 3:4 are cut to 3:4). Playback
     * is stopped before the layout changes and the drag offset is reset because the new layout is
     * recentred. Also called directly from onPrepared with false.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == cropCheckBox) {
                userMovedVideo = false;
                if (videoSize != null) {
                    if (videoView.isPlaying()) {
                        stopTask.run();
                    }
                    if (isChecked) {
                        CommonTools.trackEventWithLabel("拍摄第一步", "shoot-a-change-click", "拍摄页");
                        // A square video fills the square frame exactly, so there is nothing to
                        // drag.
                        if (videoSize[0] == videoSize[1]) {
                            moveEnabled = false;
                        } else {
                            moveEnabled = true;
                        }
                        layoutVideoCenter();
                    } else {
                        CommonTools.trackEventWithLabel("拍摄第一步", "shoot-b-change-click", "拍摄页");
                        if (videoAspect < 0.75) {//准3：4，高窄视频
                            moveEnabled = true;
                        } else {
                            moveEnabled = false;
                        }
                        layoutVideoCenterInside();
                        hideTip();
                    }
                    // showTip does nothing after its first showing, so repeated toggles reuse it
                    // harmlessly.
                    showTip();
                }
            }
        }
    };

    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.rl_video_clip_header);
        backButton = (ImageButton) findViewById(R.id.video_clip_header_back_btn);
        sureButton = (ImageButton) findViewById(R.id.video_clip_header_sure_btn);
        videoViewLayout = (FrameLayout) findViewById(R.id.video_clip_videoview_layout);
        timelineLayout = (LinearLayout) findViewById(R.id.ll_video_clip_timeline);
        // The VideoView is built in code and inserted at index 0, making it the bottom child of
        // its frame.
        videoView = new VideoView(getApplicationContext());
        videoViewLayout.addView(videoView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        replayImage = (ImageView) findViewById(R.id.video_clip_replay_img);
        replayImage.setVisibility(View.VISIBLE);
        tipImage = (ImageView) findViewById(R.id.video_clip_tip_img);
        durationLayout = (RelativeLayout) findViewById(R.id.video_clip_duration_and_switch_layout);
        timelineView = (VideoClipTimelineView) findViewById(R.id.video_clip_timeline);
        durationText = (TextView) findViewById(R.id.video_clip_duration_textview);
        startTimeText = (TextView) findViewById(R.id.tv_video_clip_start_time);
        endTimeText = (TextView) findViewById(R.id.tv_video_clip_end_time);
        cropCheckBox = (CheckBox) findViewById(R.id.cb_video_clip_crop);
        screenWidth = ViewUtils.getScreenWidth(VideoClipActivity.this);
        // Both heights start at screenWidth, giving a square frame until onPrepared measures a
        // portrait video.
        cropHeight = screenWidth;
        fullLayoutHeight = screenWidth;
        videoViewLayout.getLayoutParams().height = fullLayoutHeight;
        needsLayout = true;
        backButton.setOnClickListener(clickListener);
        sureButton.setOnClickListener(clickListener);
        replayImage.setOnClickListener(clickListener);
        tipImage.setOnClickListener(clickListener);
        cropCheckBox.setOnCheckedChangeListener(checkListener);
    }

    private void initPlayer() {
        videoView.setOnTouchListener(new VideoTouchListener());
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.info(TAG, "videoview  on error  on  error  ");
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.info(TAG, "OnPreparedListener  ");
                mediaPlayer = mp;
                videoDuration = mp.getDuration();
                // A zero duration leaves nothing to trim, so the activity closes with a toast.
                if (videoDuration == 0) {
                    Toast.makeText(VideoClipActivity.this.getApplicationContext(), "video duration wrong ", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Runs the measuring and layout block only on the first prepare.
                    if (videoSize == null) {
                        videoSize = new int[]{mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight()};
                        Logger.debug(TAG, "mVideoSize  " + videoSize[0] + "  " + videoSize[1]);
                        videoAspect = (float) videoSize[0] / videoSize[1];
                        if (videoAspect < 0.75) {
                            moveEnabled = true;
                        } else {
                            moveEnabled = false;
                        }
                        // Caps the fit-mode frame for portrait videos at 3:4; with screenWidth
                        // 1080, 720x1280 scales to 1920 and is capped at 1440, while 1080x1200
                        // stays at 1200.
                        if (videoSize[0] < videoSize[1]) {
                            int maxHeight = (int) screenWidth * 4 / 3;
                            int height = (int) Math.ceil((1.0f * screenWidth * videoSize[1]) / videoSize[0]);
                            cropHeight = Math.min(maxHeight, height);
                            cropRatio = ((float) screenWidth) / cropHeight;
                        }

                        // Calling the listener directly applies the fit layout without touching
                        // the checkbox; it also sends the unchecked-mode analytics event.
                        checkListener.onCheckedChanged(cropCheckBox, false);
                        // RelativeLayout.LayoutParams.removeRule exists only from API 17, the
                        // first level above JELLY_BEAN, so older devices keep the layout's BELOW
                        // rule.
                        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            RelativeLayout.LayoutParams timelineParams = (RelativeLayout.LayoutParams) timelineLayout.getLayoutParams();
                            int topMargin = 0;
                            topMargin += cropHeight;
                            // The timeline sits just under the fit-mode frame: cropHeight, plus
                            // the title bar height when the frame is placed below the title bar,
                            // which is the case for landscape and square videos.
                            topMargin += (videoSize[0] >= videoSize[1] ? getResources().getDimensionPixelSize(R.dimen.tittle_bar_height) : 0);
                            timelineParams.topMargin = topMargin;
                            timelineParams.removeRule(RelativeLayout.BELOW);
                            timelineLayout.setLayoutParams(timelineParams);
                        }
                        if (videoSize[0] > videoSize[1]) {
                            tipImage.setImageResource(R.drawable.video_clip_scroll_tip_hor);
                        } else if (videoSize[0] < videoSize[1]) {

                        }
                        showTip();
                        // Loaded after layout; its first range callback starts autoplay.
                        loadTimeline();
                    }
                }
            }
        });
        // Preparation is asynchronous, and the onPrepared listener above does the rest once it
        // ends.
        videoView.setVideoPath(localMedia.getPath());
    }

    private void loadTimeline() {
        timelineView.load(localMedia.getPath(), videoDuration, rangeListener);
    }

    /**
     * White icons are used when the portrait fit frame starts at the top of the screen under the
     * header buttons.
     */
    private void setIconsWhite() {
        backButton.setImageResource(R.drawable.edit_fragment_cancel_img_white);
        sureButton.setImageResource(R.drawable.header_btn_sure_white);
    }

    private void setIconsNormal() {
        backButton.setImageResource(R.drawable.edit_fragment_cancel_img);
        sureButton.setImageResource(R.drawable.header_btn_sure);
    }

    /**
     * Builds the crop window in video pixels from the VideoView's current margins, stores the
     * range, crop and layout in VideoRecordManager, then opens the editor, leaving this activity
     * on the back stack.
     */
    private void submitClip() {
        if (videoSize != null) {
            if (cropCheckBox.isChecked()) {
                if (userMovedVideo) {
                    CommonTools.trackEventWithLabel("拍摄第一步", "shoot-cover-click", "拍摄页");
                }
            }
            VideoRecordManager.getInstance().setVideoType(VideoRecordManager.VIDEO_FROM_LOCAL_EDIT);
            // Clamps the end to the real duration in case the timeline reports a value past it.
            long endPoint = Math.min(videoDuration, clipEnd);
            int cutType = 0;
            int startX = 0;
            int startY = 0;
            int width = videoSize[0];
            int height = videoSize[1];
            float startXPercent = 0f;
            float startYPercent = 0f;
            float widthPercent = 1f;
            float heightPercent = 1f;
            FrameLayout.LayoutParams videoLayoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            if (videoSize[0] == videoSize[1]) {// 1:1
                cutType = 0;
                startX = 0;
                startY = 0;
                width = videoSize[0];
                height = videoSize[1];
            } else {
                if (cropCheckBox.isChecked()) {
                    cutType = 1;
                    if (videoSize[0] > videoSize[1]) {
                        // leftMargin is zero or negative, so negating it gives the hidden left
                        // part in screen pixels, scaled to video pixels; e.g. 1920x1080 on a 1080
                        // screen is displayed 1920 wide at leftMargin -420, giving startX 420 and
                        // a 1080-wide square.
                        startX = -videoLayoutParams.leftMargin * videoSize[0] / videoViewWidth;
                        startY = 0;
                        width = videoSize[1];
                        height = videoSize[1];
                    } else {
                        // Same conversion along the vertical axis, taking a width-sized square
                        // from the portrait video.
                        startY = -videoLayoutParams.topMargin * videoSize[1] / videoViewHeight;
                        startX = 0;
                        width = videoSize[0];
                        height = videoSize[0];
                    }
                } else {
                    if (videoSize[0] > videoSize[1]) {
                        cutType = 0;
                        startX = 0;
                        startY = 0;
                        width = videoSize[0];
                        height = videoSize[1];
                    } else {
                        // A fit-mode portrait narrower than 3:4 is cut to width x 4/3; e.g.
                        // 720x1280 on a 1080 screen shows 1920 high at topMargin -240, giving
                        // startY 160 and height 960.
                        if (videoAspect < 0.75f) {
                            cutType = 1;
                            startX = 0;
                            startY = -videoLayoutParams.topMargin * videoSize[1] / videoViewHeight;
                            width = videoSize[0];
                            height = width * 4 / 3;
                        } else {
                            cutType = 0;
                            startX = 0;
                            startY = 0;
                            width = videoSize[0];
                            height = videoSize[1];
                        }
                    }
                }
                // Any uncropped case is forced back to the full frame.
                if (cutType == 0) {
                    startX = 0;
                    startY = 0;
                    width = videoSize[0];
                    height = videoSize[1];
                }
            }
            // Fractions are filled only for cut type 1; e.g. startY 160 of 1280 gives 0.125 and
            // height 960 gives 0.75. Otherwise they stay at 0, 0, 1, 1.
            if (cutType == 1) {
                startXPercent = (float) startX / videoSize[0];
                startYPercent = (float) startY / videoSize[1];
                widthPercent = (float) width / videoSize[0];
                heightPercent = (float) height / videoSize[1];
            }
            int layoutHeight = videoViewLayout.getLayoutParams().height;
            Logger.debug(TAG, "doclip2  " + cutType + "   " + startX + "  " + startY + "  " + width + "  " + height + "  " + layoutHeight);
            VideoRecordManager.getInstance().setLocalVideo(
                    localMedia,
                    (int) Math.max(clipStart, 0),
                    (int) endPoint,
                    cutType,
                    startXPercent,
                    startYPercent,
                    widthPercent,
                    heightPercent,
                    width,
                    height,
                    videoLayoutParams,
                    layoutHeight);
            // Also hands over the timeline's first frame of the selected range.
            VideoRecordManager.getInstance().setLocalVideoFrame(timelineView.getFirstClipFrame());
            startActivity(new Intent(VideoClipActivity.this, VideoEditActivity.class));
        }
    }

    /**
     * Crop mode: the frame becomes a screenWidth square below the title bar, and the VideoView is
     * scaled so its short side equals screenWidth and centred along the long side with a negative
     * margin; e.g. 1920x1080 gives width 1920 and leftMargin -420. The stored display size feeds
     * moveVideo and submitClip.
     */
    private void layoutVideoCenter() {
        if (videoSize != null) {
            if (videoSize[0] != 0 && videoSize[1] != 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoViewLayout
                        .getLayoutParams();
                params.height = fullLayoutHeight;
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.tittle_bar_height);
                videoViewLayout.setLayoutParams(params);
                setIconsNormal();
                FrameLayout.LayoutParams vvParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                vvParams.gravity = Gravity.NO_GRAVITY;
                if (videoSize[0] >= videoSize[1]) {
                    vvParams.height = screenWidth;
                    // Integer division truncates here, while the portrait branch rounds up with
                    // ceil.
                    vvParams.width = screenWidth * videoSize[0] / videoSize[1];
                    vvParams.leftMargin = (screenWidth - vvParams.width) / 2;
                    vvParams.topMargin = 0;
                } else {// 高
                    vvParams.width = screenWidth;
                    vvParams.height = (int) Math.ceil((1.0f * screenWidth * videoSize[1]) / videoSize[0]);
                    vvParams.leftMargin = 0;
                    vvParams.topMargin = (screenWidth - vvParams.height) / 2;
                }
                videoViewWidth = vvParams.width;
                videoViewHeight = vvParams.height;
                Logger.debug(TAG, "videoViewCenter   " + vvParams.width + "   " + vvParams.height + "    " + vvParams.leftMargin + "    " + vvParams.topMargin);
                videoView.setLayoutParams(vvParams);
            }
        }
    }

    /**
     * Fit mode, callable only once videoSize is set since it reads the array without a null check.
     * Landscape and square videos are scaled to screen width and vertically centred in a frame
     * below the title bar; portraits fill a frame starting at the top.
     */
    private void layoutVideoCenterInside() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoViewLayout
                .getLayoutParams();
        params.height = cropHeight;
        if (videoSize[0] >= videoSize[1]) {
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.tittle_bar_height);
            setIconsNormal();
        } else {
            params.topMargin = 0;
            setIconsWhite();
        }
        videoViewLayout.setLayoutParams(params);
        FrameLayout.LayoutParams vvParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        vvParams.topMargin = 0;
        vvParams.leftMargin = 0;
        if (videoSize[0] >= videoSize[1]) {
            vvParams.width = screenWidth;
            vvParams.height = (int) Math.ceil((1.0f * screenWidth * videoSize[1]) / videoSize[0]);
            vvParams.gravity = Gravity.CENTER_VERTICAL;
        } else {
            // For portraits with aspect 0.75 or more, cropHeight equals the scaled height, so the
            // video fills the frame exactly.
            if (videoAspect >= 0.75) {
                vvParams.width = screenWidth;
                vvParams.height = cropHeight;
                vvParams.gravity = Gravity.NO_GRAVITY;
            } else {
                vvParams.width = screenWidth;
                vvParams.height = (int) Math.ceil((1.0f * screenWidth * videoSize[1]) / videoSize[0]);
                vvParams.gravity = Gravity.NO_GRAVITY;
                // Narrower portraits overflow the frame and are centred with a negative margin;
                // e.g. height 1920 in a 1440 frame gives topMargin -240.
                vvParams.topMargin = -(vvParams.height - cropHeight) / 2;
            }
        }
        videoViewWidth = vvParams.width;
        videoViewHeight = vvParams.height;
        Logger.debug(TAG, "videoViewCenterInside  " + vvParams.width + "  " + vvParams.height + "  " + vvParams.leftMargin + "  " + vvParams.topMargin + "   " + screenWidth);
        videoView.setLayoutParams(vvParams);
    }

    /**
     * Shifts the VideoView by a drag delta in screen pixels, clamping the margin so the video
     * always covers its frame; e.g. displayed width 1920 on a 1080 screen keeps leftMargin within
     * [-840, 0]. The landscape branch is reachable only in crop mode, since fit mode leaves
     * landscape videos fixed.
     */
    private void moveVideo(float xOffset, float yOffset) {
        if (moveEnabled) {
            userMovedVideo = true;
            FrameLayout.LayoutParams vvParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            if (videoSize[0] > videoSize[1]) {// 左右移动
                int start = vvParams.leftMargin;
                Logger.debug("XXX", "MOVEVIDEO  LEFTMARGIN  " + start + "   " + vvParams.width + "  " + videoViewWidth);
                start += Math.round(xOffset);
                if (start < 0) {
                } else {
                    start = 0;
                }
                if (videoViewWidth + start > screenWidth) {
                } else {
                    start = screenWidth - videoViewWidth;
                }
                vvParams.leftMargin = start;
                Logger.debug("XXX", "MOVEVIDEO  LEFTMARGIN  " + start);
            } else {// 高视频,上下移动
                int start = vvParams.topMargin;
                Logger.debug("XXX", "MOVE VIDEO TOPMARGIN  " + start + "  " + vvParams.height + "   " + videoViewHeight);
                start = start + Math.round(yOffset);
                // The vertical limit is the square frame (screenWidth) in crop mode and cropHeight
                // in fit mode; e.g. 1920 high in a 1440 frame allows topMargin in [-480, 0].
                if (cropCheckBox.isChecked()) {
                    if (start < 0) {
                    } else {
                        start = 0;

                    }
                    if (videoViewHeight + start > screenWidth) {
                    } else {
                        start = screenWidth - videoViewHeight;
                    }
                } else {
                    if (start < 0) {
                    } else {
                        start = 0;
                    }
                    if (videoViewHeight + start > cropHeight) {
                    } else {
                        start = cropHeight - videoViewHeight;
                    }
                }
                vvParams.topMargin = start;
                Logger.debug("XXX", "MOVEVIDEO  topMargin  " + start);
            }
            videoView.setLayoutParams(vvParams);
        }

    }

    /**
     * Tells taps from drags on the video: a press pauses playback if it was playing, moves drag
     * the video, and a release starts playback only if it was paused at the press and there were
     * at most 3 moves. A tap therefore toggles play and pause, while a drag never starts playback.
     */
    public class VideoTouchListener implements View.OnTouchListener {// 视频view的监听
        private float xPoint = 0;
        private float yPoint = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;
            if (v == videoView) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        moveCount = 0;
                        wasPlayingOnTouch = false;
                        if (videoView.isPlaying()) {// 按下时暂停
                            wasPlayingOnTouch = true;
                            stopTask.run();
                        }
                        xPoint = event.getRawX();
                        yPoint = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Deltas are taken from the previous event rather than the press point,
                        // because each move has already been applied to the margins.
                        moveVideo(event.getRawX() - xPoint, event.getRawY() - yPoint);
                        xPoint = event.getRawX();
                        yPoint = event.getRawY();
                        moveCount++;
                        break;
                    case MotionEvent.ACTION_UP:
                        hideTip();
                        if (!wasPlayingOnTouch && moveCount <= 3) {
                            handler.post(startTask);
                        }
                        break;
                    default:
                        break;
                }
                // Returning true for the VideoView is what makes it receive the later MOVE and UP
                // events of the gesture.
                consumed = true;
            }
            return consumed;
        }

    }

    /**
     * Only logs when the instance is garbage collected.
     */
    @Override
    protected void finalize()
            throws Throwable {
        super.finalize();
        Logger.debug(TAG, "====VideoClip has been recycled!");
    }
}
