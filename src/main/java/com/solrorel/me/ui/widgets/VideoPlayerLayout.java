/*
 * Wraps a VideoView with a cover image, play button, pause view, loading spinner, progress bar and
 * a blur and author overlay, and keeps them in step with the player state. startPlayback loads the
 * source URL once per cycle, registers with VideoPlayerManager and starts the view. Once prepared,
 * the player starts a 200 ms polling loop that drives the progress bar, control visibility and
 * listener events. onInfo counts buffering events and reports first-frame time, and onCompletion
 * either restarts at once or shows the overlay and restarts after a delayed handler message.
 * resetPlayer reports the buffer rate, clears the shared flags (shouldPlay, completed,
 * progressTracking, needsUrlLoad) and restores the cover, so the next startPlayback reloads the
 * URL.
 */
package com.solrorel.me.ui.widgets;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.listener.ProgressListener;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.VideoPlayerManager;

import java.lang.ref.WeakReference;

/**
 * Implements SizeMeasurable so that a caller of that interface can set this view's measured size
 * through setMeasuredDimension2.
 */
public class VideoPlayerLayout extends RelativeLayout implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        SizeMeasurable {

    private static final String TAG = VideoPlayerLayout.class.getSimpleName();
    private VideoView videoView;
    private ImageButton playButton;
    private ProgressBar loadingBar;
    private ImageView blurImage;
    private TextView authorText;
    private View authorLayout;
    private ProgressBar progressBar;
    private ImageView videoCover;
    private ImageView pauseButton;
    private ProgressListener progressListener;
    private String sourceUrl;
    private Context appContext;
    // 记录开始播放的时间
    private long startTime;

    /**
     * Set the first time the playback position passes 50 ms, which hides the spinner and shows the
     * progress bar; cleared by resetPlayer.
     */
    private boolean hasShownProgress = false;
    /**
     * Whether playback is wanted. onPrepared and BUFFERING_END start the player only when it is
     * true, and BUFFERING_START shows the spinner only when it is true.
     */
    private boolean shouldPlay = false;
    /**
     * When true, completion fades in the blur and author overlay and delays the restart by 2.5 s;
     * when false, the player restarts at once.
     */
    private boolean showCoverOnComplete = false;
    /**
     * Set by onCompletion. It stops further buffering events from being counted and makes the
     * polling loop record the full duration as viewing time. Cleared by resetPlayer.
     */
    private boolean completed = false;
    // videoplay缓冲次数
    private int bufferCount = 0;
    private String vid;
    /**
     * Last non-zero playback position in ms; together with bufferCount it gives the buffer rate
     * reported in resetPlayer.
     */
    private int viewingTime = 0;
    private RatioMeasureHelper measureHelper;
    /**
     * List index passed to VideoPlayerManager.setPlayIndex on start; set back to -1 by
     * resetPlayer.
     */
    private int position = -1;
    /**
     * When true, reset leaves the VideoView visible and startPlayback does not register this
     * layout with VideoPlayerManager.
     */
    private boolean keepVideoView = false;
    /**
     * Gates the polling loop in updateProgress; setting it false ends the loop at its next tick.
     */
    private boolean progressTracking = false;
    /**
     * True until the first startPlayback after a reset, so setUrl and onPlayStart run once per
     * playback cycle.
     */
    private boolean needsUrlLoad = true;
    private PlayerHandler handler = new PlayerHandler(this);

    /**
     * Holds the layout only weakly, so delayed messages do not keep a detached layout alive.
     * Message what 0 sets the blur bitmap, 1 restarts after completion, and 2 shows the progress
     * bar.
     */
    private static class PlayerHandler extends Handler {

        private WeakReference<VideoPlayerLayout> layoutRef;

        private PlayerHandler(VideoPlayerLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Routing happens here rather than in handleMessage, after the default dispatch has
            // run.
            super.dispatchMessage(msg);
            VideoPlayerLayout layout = layoutRef.get();
            // Messages that arrive after the layout has been collected are dropped.
            if (layout == null) return;
            switch (msg.what) {
                case 0:
                    layout.setBlurImg(msg);
                    break;
                case 1:
                    layout.handleCompletionMessage(msg);
                    break;
                case 2:
                    layout.showProgressBar();
                    break;
            }
        }
    }

    public VideoPlayerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The measure helper is created before inflation, so it is in place for the first
        // onMeasure.
        measureHelper = RatioMeasureHelper.attach(this, attrs, defStyle);
        initViews(context);
    }


    /**
     * This constructor inflates the layout through initViews, like the three-argument one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoPlayerLayout(Context context, AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        measureHelper = RatioMeasureHelper.create(this, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public VideoPlayerLayout(Context context) {
        // Chains to the two-argument constructor with no attributes, which then passes defStyle 0
        // to the three-argument one.
        this(context, null);
    }

    public VideoPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context) {
        appContext = context.getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout and returns this, so the lookups below
        // search this view's own children.
        View view = inflater.inflate(R.layout.layout_video_player, this);
        videoView = (VideoView) view.findViewById(R.id.vv_player);
        blurImage = (ImageView) view.findViewById(R.id.iv_player_blur);
        authorLayout = view.findViewById(R.id.rl_player_author);
        authorText = (TextView) view.findViewById(R.id.tv_player_author);
        // Zero-duration animations set the overlay alpha to 0 at once, keeping it hidden until
        // completion fades it in.
        ObjectAnimator.ofFloat(blurImage, "alpha", 1f, 0f).setDuration(0).start();
        ObjectAnimator.ofFloat(authorLayout, "alpha", 1f, 0f).setDuration(0).start();
        videoCover = (ImageView) view.findViewById(R.id.iv_player_videocover);
        loadingBar = (ProgressBar) view.findViewById(R.id.pb_player_loading);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_player_videoplayprogress);
        playButton = (ImageButton) view.findViewById(R.id.ib_player_play);
        pauseButton = (ImageView) view.findViewById(R.id.iv_player_pause);
        // The info listener is attached only on API 17 and up; below that no buffering or
        // first-frame events arrive, so bufferCount stays 0 and onFirstFrame is never called.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(this);
        }
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        // Attaches the play/pause toggle to the inflated pause view.
        setPlayPause(pauseButton);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.log(TAG, "onCompletion");
        completed = true;
        // Cover mode hides the controls and fades in the blur (400 ms) and the author text (600
        // ms). It then posts what=1 with the player, so handleCompletionMessage restarts it 2500
        // ms later.
        if (showCoverOnComplete) {
            pauseButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            ObjectAnimator.ofFloat(blurImage, "alpha", 0f, 1f).setDuration(400).start();
            ObjectAnimator.ofFloat(authorLayout, "alpha", 0f, 1f).setDuration(600).start();
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = mp;
            handler.sendMessageDelayed(msg, 2500);
        } else {
            mp.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Resets the player, stops polling, releases the shared manager and notifies the listener;
        // any exception on this path is swallowed. Returning true marks the error as handled.
        try {
            mp.reset();
            progressTracking = false;
            VideoPlayerManager.getInstance().release();
            progressBar.setVisibility(INVISIBLE);
            if (progressListener != null) {
                progressListener.onPlayError();
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // BUFFERING_START counts a stall unless playback has completed and shows the spinner only
        // while playback is wanted. BUFFERING_END hides the spinner if the player is playing and
        // restarts it if shouldPlay is set.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (!completed) {
                bufferCount++;
            }
            Logger.log(TAG, "BUFFERING_START");
            if (shouldPlay) {
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.INVISIBLE);
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            Logger.log(TAG, "BUFFERING_END");
            if (mp.isPlaying()) {
                progressBar.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }
            if (shouldPlay) {
                Logger.log(TAG, "onInfo play");
                mp.start();
            }
        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            Logger.log(TAG, "RENDERING_START");
            // Seconds from start to first rendered frame, by integer division: 2300 ms gives 2.
            // startTime is then set to Integer.MAX_VALUE as a marker, so the event is reported
            // once per startPlayback.
            if (progressListener != null && startTime != Integer.MAX_VALUE) {
                long firstscreenTime = (System.currentTimeMillis() - startTime) / 1000;
                progressListener.onFirstFrame(firstscreenTime);
                Logger.log(TAG, "firstscreenTime:" + firstscreenTime);
                startTime = Integer.MAX_VALUE;
            }
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.log(TAG, "onPrepared");
        // Turns on looping and keeps the screen on. Sets the progress range from the now-known
        // duration and starts polling. The cover stays visible while the play button shows, and
        // the player starts only if playback was requested before preparation finished.
        if (showCoverOnComplete) {
            onReady();
        }
        mp.setLooping(true);
        mp.setScreenOnWhilePlaying(true);
        initProgress();
        startProgressUpdates();
        if (playButton.getVisibility() == VISIBLE) {
            videoCover.setVisibility(VISIBLE);
        }
        if (shouldPlay) {
            mp.start();
        }
    }

    /**
     * Replaces the progress bar that all later progress and visibility calls use.
     */
    public void setProgress(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Replaces the pause view and gives it the click listener that calls togglePlayback.
     */
    public void setPlayPause(ImageView pauseButton) {
        this.pauseButton = pauseButton;
        this.pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });
    }

    /**
     * There are three cases. If the view is playing and can pause, it pauses and shows the play
     * button. If it is stopped but prepared (duration > 0; VideoView returns -1 before
     * preparation), it resumes. Otherwise nothing is loaded yet, so startPlayback runs.
     */
    private void togglePlayback() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                if (videoView.canPause()) {
                    if (progressListener != null) {
                        progressListener.onPlayPause();
                    }
                    playButton.setVisibility(VISIBLE);
                    loadingBar.setVisibility(View.INVISIBLE);
                    videoView.pause();
                    shouldPlay = false;
                }
            } else if (videoView.getDuration() > 0 && !videoView.isPlaying()) {
                // When the cover is not currently visible, a task is posted to set it INVISIBLE 50
                // ms later.
                if (videoCover.getVisibility() != View.VISIBLE) {
                    videoCover.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoCover.setVisibility(View.INVISIBLE);
                        }
                    }, 50);
                }
                playButton.setVisibility(INVISIBLE);
                videoView.start();
                shouldPlay = true;
                if (progressListener != null) {
                    progressListener.onPlayResume();
                }
            } else {
                startPlayback();
            }
        }
    }

    public void startPlayback() {
        // Clears any blur bitmap and hides the overlay at once, before showing the video and the
        // spinner.
        if (blurImage != null) {
            blurImage.setImageBitmap(null);
            ObjectAnimator.ofFloat(blurImage, "alpha", 1f, 0f).setDuration(0).start();
        }
        if (authorLayout != null) {
            ObjectAnimator.ofFloat(authorLayout, "alpha", 1f, 0f).setDuration(0).start();
        }
        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            if (needsUrlLoad) {
                needsUrlLoad = false;
                if (progressListener != null) {
                    progressListener.onPlayStart();
                }
                setUrl(sourceUrl);
            }
            // If the shared manager holds a different URL, that player is released first, so only
            // one video plays; the same URL keeps it.
            if (VideoPlayerManager.getInstance().getSourceUrl() != null
                    && !VideoPlayerManager.getInstance().getSourceUrl().equals(sourceUrl)) {
                VideoPlayerManager.getInstance().release();
                Logger.log(TAG, "不是同一个视频，先停止上一个视频");
            }
            if (!keepVideoView) {
                VideoPlayerManager.getInstance().setPlayerLayout(this);
            }
            // VideoView.start before preparation records the intent, and playback begins once
            // preparation finishes. startTime feeds the first-frame timing, and bufferCount
            // restarts for this session.
            videoView.start();
            startTime = System.currentTimeMillis();
            bufferCount = 0;
            VideoPlayerManager.getInstance().setPlayIndex(position);
            shouldPlay = true;
        }
    }

    private ImageView getVideoCover() {
        return this.videoCover;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    /**
     * The URL is routed through the application's proxy whenever an application context exists.
     * An empty URL stops playback and shows a "source not found" toast.
     */
    public void setUrl(String url) {
        sourceUrl = url;
        // Any exception from parsing, proxy lookup or setting the path is ignored, and the view
        // keeps its previous source.
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null && videoView != null) {
                    if (appContext != null) {
                        String proxyUrl = MainApplication.getProxy(appContext).getProxyUrl(uri.toString());
                        videoView.setVideoPath(proxyUrl);
                    } else {
                        videoView.setVideoURI(uri);
                    }
                }
            } else {
                resetPlayer();
                VideoPlayerManager.getInstance().release();
                ToastUtils.show(getContext(), getResources().getString(
                        R.string.video_source_notfound));
            }
        } catch (Exception e) {
        }

    }

    /**
     * An empty URL first sets the default cover drawable, and the loader call below still runs
     * with that empty URL.
     */
    public void setCoverUrl(String coverUrl) {
        if (TextUtils.isEmpty(coverUrl)) {
            videoCover.setImageResource(R.drawable.video_cover_bg);
        }
        ImageLoader.getInstance().displayImage(coverUrl, videoCover, ImageOptions.videoCoverOptions);
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void resetPlayer() {
        // The buffer rate is computed from bufferCount and viewingTime before they are cleared,
        // and is reported only when positive.
        progressTracking = true;
        // 计算videoPlay缓冲率
        if (progressListener != null) {
            Logger.log(TAG, "bufferCount:" + bufferCount + "##viewingTime:" + viewingTime);
            float bufferRate = CommonTools.calculateBufferCount(bufferCount,
                    viewingTime);
            if (bufferRate > 0) {
                progressListener.onBufferRate(bufferRate);
            }
        }
        completed = false;
        bufferCount = 0;
        startTime = 0;
        // Drops a pending what=1 restart or what=2 message, so a completion restart cannot fire
        // after the reset.
        handler.removeCallbacksAndMessages(null);
        shouldPlay = false;
        // The polling runnable is posted on the application handler, not on this handler, so it is
        // ended by this flag rather than by removeCallbacksAndMessages.
        progressTracking = false;
        needsUrlLoad = true;
        this.hasShownProgress = false;
        if (videoView != null) {
            try {
                if (!keepVideoView) {
                    videoView.setVisibility(GONE);
                }
                // stopPlayback can throw IllegalStateException depending on the player state; it
                // is caught and logged, and the rest of the reset still runs.
                videoView.stopPlayback();
            } catch (IllegalStateException e) {
                Logger.log(TAG, "IllegalStateException");
            }
        }
        if (progressBar != null) {
            resetProgress();
            progressBar.setVisibility(INVISIBLE);
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.INVISIBLE);
        }
        if (videoCover != null) {
            videoCover.setVisibility(VISIBLE);
        }
        // The play button is shown but disabled and not focusable; playback is toggled through the
        // pause view, which stays enabled.
        if (playButton != null) {
            playButton.setVisibility(VISIBLE);
            playButton.setEnabled(false);
            playButton.setFocusable(false);
        }
        if (pauseButton != null) {
            pauseButton.setEnabled(true);
            pauseButton.setVisibility(VISIBLE);
        }
        if (progressListener != null) {
            progressListener.onPlayStop();
        }
        position = -1;
    }

    public void stopPlay() {
        resetPlayer();
    }

    public void initProgress() {
        // The progress maximum is the duration in ms, so progress values are positions in ms.
        int duration = videoView.getDuration();
        progressBar.setProgress(0);
        progressBar.setMax(duration);
    }

    private void startProgressUpdates() {
        progressBar.setProgress(0);
        // The flag must be set before the first call, or updateProgress would return without
        // scheduling itself.
        progressTracking = true;
        updateProgress();
    }

    // 播放进度轮询，每200ms一次，直到progressTracking为false
    private void updateProgress() {
        if (progressTracking) {
            if (videoView != null) {
                // 动态设置viewingTime
                int currentPositon = videoView.getCurrentPosition();
                // A position of 0 is skipped, so a restart does not erase the last viewed time.
                // After completion the full duration is recorded instead.
                if (currentPositon != 0) {
                    viewingTime = currentPositon;
                    if (completed) {
                        viewingTime = videoView.getDuration();
                    }
                }
                if (progressBar.getMax() > videoView.getCurrentPosition()) {
                    // Integer division makes this true for positions 1000 to 1199 ms. With 200 ms
                    // polling about one tick falls there, so onPlayedOneSecond is usually reported
                    // once per pass through the first second, including each loop.
                    if (videoView.getCurrentPosition() / 200 == 5) {
                        if (progressListener != null) {
                            progressListener.onPlayedOneSecond();
                        }
                    }
                    progressBar.setProgress(videoView.getCurrentPosition());
                    // The first tick past 50 ms swaps the spinner for the progress bar;
                    // hasShownProgress keeps this to once per reset.
                    if (!hasShownProgress && videoView.getCurrentPosition() > 50) {
                        if (loadingBar != null) {
                            loadingBar.setVisibility(View.GONE);
                        }
                        this.hasShownProgress = true;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Past 50 ms and playing, the cover and play button are hidden, and onPlaying is
                // reported on every such tick.
                if (videoView.getCurrentPosition() > 50) {
                    if (videoCover != null && videoView.isPlaying()
                            && videoCover.getVisibility() == View.VISIBLE) {
                        videoCover.setVisibility(View.INVISIBLE);
                    }
                    if (playButton != null && videoView.isPlaying()
                            && playButton.getVisibility() == View.VISIBLE) {
                        playButton.setVisibility(View.INVISIBLE);
                    }
                    if (progressListener != null) {
                        progressListener.onPlaying();
                    }
                }
            }
            // Reschedules itself every 200 ms on the main-thread handler until progressTracking is
            // false.
            MainApplication.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                }
            }, 200);
        }
    }

    public void resetProgress() {
        // Clearing the flag also ends the polling loop at its next tick.
        progressBar.setProgress(0);
        progressTracking = false;
    }

    public String getSourceUrl() {
        // A null URL is replaced by "" and stored, so callers such as the manager comparison never
        // get null.
        if (sourceUrl == null) {
            sourceUrl = "";
        }
        return sourceUrl;
    }

    public void setProgressBarListener(ProgressListener respondListener) {
        this.progressListener = respondListener;
    }

    public void setAuthor(String author) {
        // A null author leaves the current text unchanged.
        if (authorText != null && author != null) {
            authorText.setText("Director : " + author);
        }
    }

    private void handleCompletionMessage(Message msg) {
        if (msg != null) {
            // Restarts the player carried in msg.obj and logs any failure. It then shows the pause
            // view, hides the overlay at once, and posts what=2 to show the progress bar 100 ms
            // later.
            try {
                MediaPlayer mp = (MediaPlayer) msg.obj;
                if (mp != null) {
                    mp.start();
                }
            } catch (Exception e) {
                Logger.log(TAG, "mp.start() Exception ");
            }
            pauseButton.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(blurImage, "alpha", 1f, 0f).setDuration(0).start();
            ObjectAnimator.ofFloat(authorLayout, "alpha", 1f, 0f).setDuration(0).start();
            handler.sendEmptyMessageDelayed(2, 100);
        }
    }

    /**
     * Handles what=0, whose obj must be a Bitmap.
     */
    private void setBlurImg(Message msg) {
        if (msg != null) {
            Bitmap bitmap = (Bitmap) msg.obj;
            blurImage.setImageBitmap(bitmap);
        }
    }

    private void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void onReady() {
    }

    @SuppressLint("WrongCall")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper computes new specs from the incoming ones, and its width and height are then
        // passed to the superclass as measure specs.
        if (measureHelper != null) {
            measureHelper.onMeasure(widthMeasureSpec, heightMeasureSpec);
            widthMeasureSpec = measureHelper.getWidth();
            heightMeasureSpec = measureHelper.getHeight();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Exposes the protected setMeasuredDimension through the SizeMeasurable interface.
     */
    @Override
    public void setMeasuredDimension2(int width, int height) {
        setMeasuredDimension(width, height);
    }

}
