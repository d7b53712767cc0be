/*
 * Plays a video URI in an ijkplayer-backed IjkVideoView, preferring a locally cached copy, and
 * reports playback statistics to a VideoPlayListener. play() either resumes the same address or
 * stops the old playback and posts the URL to a background thread shared by all instances. That
 * thread asks the application's cache proxy for a local path and posts the result back to
 * playHandler, which is bound to the thread that builds the view; playHandler starts playback only
 * if the URL still matches currentUri. Player callbacks drive the loading, progress and pause
 * views, count stalls and time the first frame. A tick every 200 ms updates progress, fires
 * one-time events and checks cache completion. resetState() reports watch time and stall figures
 * before clearing all counters and pending messages.
 */
package com.solrorel.me.ui.widgets.player;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.network.cache.CacheListener;
import com.solrorel.me.network.cache.ProxyCacheServer;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.ui.widgets.RatioDatumMode;
import com.solrorel.me.ui.widgets.RatioRelativeLayout;
import com.solrorel.me.ui.widgets.player.midea.IjkVideoView;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements VideoPlayback and takes the IjkVideoView's player callbacks itself: setupVideoView
 * registers it for prepared, info, completion and error events, and onPrepared adds the
 * buffering-update listener.
 */
public class VideoLayout extends RatioRelativeLayout implements VideoPlayback,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener {

    private static final String TAG = "VideoLayout";

    //缓冲次数（不包括重头循环的缓冲次数）
    private int stutterCount = 0;
    //卡顿时长
    private long stutterDuration = 0;
    //当前这一次一开始缓冲的时间
    private long stutterStartTime = 0;

    /**
     * Time startPlayback began, used to measure the time to the first frame. onInfo replaces it
     * with Integer.MAX_VALUE once the first frame renders, and only that sentinel lets later
     * buffering count as a stall. resetState sets it back to 0.
     */
    private long firstFrameStartTime;
    /**
     * Playback position at the first rendered frame. When a restored position is used, resetState
     * subtracts it so that watch time counts only from where viewing began.
     */
    private int firstFramePosition = 0;
    //是否允许恢复播放位置
    private boolean isRestorePosition;
    //恢复播放位置
    private int restorePosition;

    /**
     * Set once the position reaches 3000 ms, so onPlayCount fires once per playback; cleared by
     * resetState.
     */
    private boolean playCountSent = false;
    /**
     * Set once the position reaches 1000 ms, so onBarrageShow fires once. It is cleared by
     * resetState and also by onPause, so the event can fire again after a pause.
     */
    private boolean barrageShown = false;

    private ImageView playIcon;
    private ProgressBar progressBar;
    private IjkVideoView videoView;
    /**
     * View whose clicks toggle pause and play. startPlayback assigns it, falling back to pauseIcon
     * when none was given.
     */
    private View pauseOrPlayView;
    private ProgressBar loadingBar;
    private ImageView pauseIcon;

    private VideoPlayListener playListener;

    private Uri currentUri;//当前uri
    private Context appContext;//全局context
    private Handler workHandler;//后台任务线程的Handler
    private boolean hideProgress;//是否隐藏进度条：true-隐藏，false-不隐藏

    /**
     * Created from code, the view starts visible. The XML-inflation constructors below start it
     * GONE until resetPlayerViews shows it.
     */
    public VideoLayout(Context context) {
        super(context);
        init(context, true);
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, false);
    }

    public VideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, false);
    }

    /**
     * One background thread shared by every VideoLayout. getWorkThread creates and starts it on
     * first use, and is synchronized so that concurrent first calls create only one thread.
     */
    private static HandlerThread sharedWorkThread;

    private static synchronized HandlerThread getWorkThread() {
        if (sharedWorkThread == null) {
            sharedWorkThread = new HandlerThread("video");
            sharedWorkThread.start();
        }
        return sharedWorkThread;
    }

    /**
     * Called from every constructor. Loads the native player libraries through IjkMediaPlayer,
     * inflates video_layout, looks up the child views, and builds workHandler on the shared
     * background thread.
     */
    protected void init(Context context, boolean visible) {
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        appContext = context.getApplicationContext();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the inflated root is added explicitly on the next line.
        View rootView = inflater.inflate(R.layout.video_layout, this, false);

        addView(rootView);

        setVisibility(visible ? VISIBLE : GONE);
        pauseIcon = (ImageView) findViewById(R.id.iv_video_pause);
        loadingBar = (ProgressBar) findViewById(R.id.pb_video_loading);
        loadingBar.setVisibility(GONE);
        progressBar = (ProgressBar) findViewById(R.id.pb_video_progress);
        playIcon = (ImageView) findViewById(R.id.iv_video_play);
        playIcon.setVisibility(GONE);
        videoView = (IjkVideoView) findViewById(R.id.vv_player);
        setupVideoView();

        //建立后台线程handler(用于jieM等耗时操作)
        HandlerThread handlerThread = getWorkThread();
        // The Callback handles message 1003 and returns false, so Handler.handleMessage then runs
        // as well. The override below only calls super and adds nothing.
        workHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // 1003 carries the URL string posted by play(). The cache lookup runs here,
                    // off the view thread, and sends one reply to playHandler. That reply is 1004
                    // with the local path when the proxy returns a non-empty cache path. Otherwise
                    // it is 1005 with a null path, which also covers the case where the lookup
                    // throws.
                    case 1003: {
                        boolean needStartVideo = false;
                        long currentTime = System.currentTimeMillis();
                        final String videoUrl = (String) msg.obj;
                        try {
                            // A null context or currentUri skips the lookup and falls through to
                            // the 1005 reply.
                            if ((appContext != null) && (currentUri != null)) {
                                String cachePath = MainApplication.getProxy(appContext).getCachePath(videoUrl);
                                if (!TextUtils.isEmpty(cachePath)) {
                                    //有缓存
                                    needStartVideo = true;
                                    Message message = Message.obtain();
                                    message.what = 1004;
                                    message.obj = new CacheResult(videoUrl, cachePath);
                                    playHandler.sendMessage(message);
                                }
                            }
                            if (!needStartVideo) {
                                //没有缓存
                                Message message = Message.obtain();
                                message.what = 1005;
                                message.obj = new CacheResult(videoUrl, null);
                                playHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "Exception:" + e.toString());
                            //解析出错再回去播放--没有缓存的播放方式
                            Message message = Message.obtain();
                            message.what = 1005;
                            message.obj = new CacheResult(videoUrl, null);
                            playHandler.sendMessage(message);
                        } finally {
                            // Logs the lookup time in ms whether the lookup succeeded or failed.
                            Logger.e(TAG, "jiem耗时：" + (System.currentTimeMillis() - currentTime));
                        }
                        break;
                    }
                }
                return false;
            }
        }) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 设置配置
     */
    private void setupVideoView() {
        // Render mode 2 is set here and again in resetPlayerViews before each playback.
        videoView.setRender(2);
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnInfoListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
    }

    /**
     * 播放(uri)
     *
     * @param uri 播放地址
     */
    public void play(Uri uri) {
        play(uri, false);
    }

    /**
     * 播放(url)
     *
     * @param uri          播放地址
     * @param hideProgress 隐藏进度条
     */
    public void play(Uri uri, boolean hideProgress) {
        // Stored before the null checks, so the 101 progress tick and onInfo follow the latest
        // choice.
        this.hideProgress = hideProgress;
        if (uri == null) {
            Logger.e(TAG, "播放地址为空!!!!!!!!!");
            stop();
            return;
        }
        // toHttpUri returns the same address re-parsed, or the original Uri if parsing throws. An
        // empty result is treated like null and stops playback.
        Uri uriPlay = toHttpUri(uri);
        if ((uriPlay == null) || TextUtils.isEmpty(uriPlay.toString())) {
            Logger.e(TAG, "播放地址为空!!!!!!!!!");
            stop();
            return;
        }
        // Resume path: the same address as last time, with the player past 100 ms, reuses the
        // existing player instead of reloading. At 100 ms or less, or for a new address, the else
        // branch stops the old playback and starts a fresh cache lookup.
        if ((currentUri != null)
                && uriPlay.toString().equals(currentUri.toString())
                && (videoView.getCurrentPosition() > 100)) {
            //同一地址，并且已经播放一段时间了;跟上一次暂停或者播放完成的地址一样,则无需从硬盘读取,而是直接开始播放
            if (this.hideProgress){
                progressBar.setVisibility(GONE);
            }
            // resetPlayerViews hides the video (alpha 0) and shows the loading bar. The runnable
            // restores alpha and the black background 150 ms later. The immediate 101 message
            // restarts the progress ticks that onPause removed.
            resetPlayerViews();
            playHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.setAlpha(1.0f);
                    setBackgroundColor(Color.parseColor("#000000"));
                }
            }, 150);
            playHandler.sendEmptyMessage(101);
            loadingBar.setVisibility(GONE);
            resumeVideo();
        } else {
            // stopVideo runs resetState first. That reports stats for the previous address and
            // drops every pending playHandler message, so a stale 1004 or 1005 from an earlier
            // lookup cannot start the old video.
            stopVideo();
            // currentUri is set before posting, so the 1004 and 1005 handlers can discard replies
            // meant for any older URL.
            currentUri = uriPlay;
            final String videoUrl = currentUri.toString();
            Logger.d(TAG, "准备播放视频，视频地址：" + videoUrl);

            resetPlayerViews();
            //开始播放
            Message message = Message.obtain();
            message.obj = videoUrl;
            message.what = 1003;
            workHandler.sendMessage(message);
        }
    }

    /**
     * 重置播放器
     */
    private void resetPlayerViews() {
        playIcon.setVisibility(GONE);
        loadingBar.setVisibility(VISIBLE);
        setBackgroundColor(Color.parseColor("#00000000"));
        // The progress bar is reset to 0 of 100 and the listener is told 0, because the 101 tick
        // reports percentages on that scale.
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            progressBar.setMax(100);
            if (playListener != null) {
                playListener.onProgress(0);
            }
        }
        videoView.setRender(2);
        // The video stays transparent until a rendering-start event in onInfo, or the resume
        // path's 150 ms runnable, sets alpha back to 1. This keeps stale frames hidden while
        // loading.
        videoView.setAlpha(0.0f);
        setVisibility(VISIBLE);
    }

    /**
     * 主线程Handler(播放视频，更新视频播放进度)
     */
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by onCompletion to replay from the start. If the listener reports the
                // player not ready, nothing restarts and the background turns transparent.
                // Otherwise the progress tick resumes after 1000 ms.
                case 0: {
                    if (playListener != null && !playListener.isPlayerReady()) {
                        //播放器还未准备好
                        setBackgroundColor(Color.parseColor("#00000000"));
                        return;
                    }
                    try {
                        if (videoView != null) {
                            videoView.start(); //正式开始播放
                        }
                        pauseOrPlayView.setVisibility(VISIBLE);
                        sendEmptyMessageDelayed(101, 1000);
                    } catch (Exception e) {

                    }
                    break;
                }
                // Progress tick, rescheduled every 200 ms until onPause, onCompletion or
                // resetState removes it.
                case 101: {
                    if ((progressBar != null) && (videoView != null)) {
                        if (hideProgress){
                            progressBar.setVisibility(INVISIBLE);
                        } else {
                            progressBar.setVisibility(VISIBLE);
                        }
                        // Rounds to the nearest percent. At 30000 of 120000 ms, 25.0 + 0.5
                        // truncates to 25; at 59700 of 120000 ms, 49.75 + 0.5 gives 50. A zero
                        // duration gives a float infinity or NaN, which the int cast turns into
                        // Integer.MAX_VALUE or 0.
                        int percent = (int) (100f * videoView.getCurrentPosition() / videoView.getDuration() + 0.5f);
                        progressBar.setProgress(percent);
                        if (playListener != null) {
                            playListener.onProgress(percent);
                        }
                    }
                    if (videoView != null) {
                        // Positions are compared in 200 ms units using integer division. 15 units
                        // means 3000 ms, since 2999 / 200 is still 14, so onPlayCount fires once
                        // after 3 s. The barrage check below uses 5 units, which is 1000 ms.
                        if (!playCountSent && (videoView.getCurrentPosition() / 200 >= 15)) {
                            Logger.d(TAG, "send play count");
                            playCountSent = true;
                            if (playListener != null) {
                                playListener.onPlayCount();
                            }
                        }
                        if ((videoView != null) && (playListener != null) && !barrageShown && videoView.getCurrentPosition()/200>=5){
                            Logger.d(TAG, "barrage display");
                            barrageShown = true;
                            if (playListener != null) {
                                playListener.onBarrageShow();
                            }
                        }
                    }
                    // Runs on every tick, but acts only on WiFi and only until onCacheComplete has
                    // been sent once.
                    checkCacheStatus();
                    playHandler.sendEmptyMessageDelayed(101, 200);
                    break;
                }
                // Both lookup replies are ignored unless their URL still equals currentUri. A
                // lookup that finishes after play() has switched to another address therefore does
                // nothing.
                case 1004: {
                    try {
                        //有缓存的播放：使用缓存的本地地址优先播放
                        CacheResult cacheResult = (CacheResult) msg.obj;
                        if ((currentUri != null)
                                && (currentUri.toString().equals(cacheResult.getUrl()))) {
                            // Plays the cached local file instead of the network address. If this
                            // throws, the handler runs resetState and does not try the network
                            // URI.
                            videoView.setVideoPath(cacheResult.getPath());
                            startPlayback();
                        }
                        return;
                    } catch (Exception e) {
                        resetState();
                        Logger.d(TAG, "Exception：" + e.toString());
                    }
                    break;
                }
                case 1005: {
                    try {
                        //没有缓存的播放
                        CacheResult cacheResult = (CacheResult) msg.obj;
                        if ((currentUri != null)
                                && (currentUri.toString().equals(cacheResult.getUrl()))) {
                            // No cache: streams from currentUri itself.
                            videoView.setVideoURI(currentUri);
                            startPlayback();
                        }
                    } catch (Exception e) {
                        resetState();
                        Logger.d(TAG, "Exception：" + e.toString());
                    }
                    break;
                }
                // Same handling as a 100% cache callback: onCacheComplete is sent at most once,
                // and only on WiFi.
                case 102: {
                    notifyCacheComplete();
                }
            }
        }
    };

    /**
     * 开启一段视频播放
     */
    private void startPlayback() {
        // Records the start time for the first-frame measurement and clears the stall count. It
        // then reattaches the pause/play click listener that resetState removed.
        videoView.start();
        firstFrameStartTime = System.currentTimeMillis();
        stutterCount = 0;
        playbackStarted = true;
        if (pauseOrPlayView != null) {
            pauseOrPlayView.setVisibility(VISIBLE);
            setPauseOrPlayView(pauseOrPlayView);
        } else {
            pauseIcon.setVisibility(VISIBLE);
            setPauseOrPlayView(pauseIcon);
        }
    }

    /**
     * 设置视频播放状态监听
     */
    public void setPauseOrPlayView(View view) {
        // A null view is ignored, and the previous view is kept.
        if (view != null) {
            pauseOrPlayView = view;
            pauseOrPlayView.setOnClickListener(pauseClickListener);
        }
    }

    /** Sizes the player to a video of width x height (see RatioRelativeLayout). */
    public void setVideoSize(RatioDatumMode datumMode, int width, int height) {
        setRatio(datumMode, width, height);
    }

    public void setVideoPlayListener(VideoPlayListener playListener) {
        this.playListener = playListener;
    }

    //是否正在缓冲
    private boolean buffering = false;
    /**
     * 视频暂停或开始点击事件
     */
    private OnClickListener pauseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d(TAG, "onClick");
            // Clicks during buffering are ignored. Otherwise a playing video is paused, though the
            // listener hears onPause even when canPause is false and nothing pauses. A paused or
            // stopped video is started again and the play icon is hidden.
            if (buffering) {
                Logger.d(TAG, "currIsBuffer onClick");
            } else if (videoView.isPlaying()) {
                if (playListener != null) {
                    playListener.onPause();
                }
                if (videoView.canPause()) {
                    Logger.d(TAG, "onClick暂停");
                    videoView.pause();
                    playIcon.setVisibility(VISIBLE);
                    loadingBar.setVisibility(GONE);
                }
            } else {
                if (playListener != null) {
                    playListener.onPlay();
                }
                // Position 0 means nothing has played yet, so the loading bar is left as it is;
                // otherwise it is hidden.
                if (videoView.getCurrentPosition() == 0) {
                    Logger.d(TAG, "onClick缓冲阶段");
                    videoView.start();
                    playIcon.setVisibility(GONE);
                } else {
                    Logger.d(TAG, "onClick播放");
                    videoView.start();
                    playIcon.setVisibility(GONE);
                    loadingBar.setVisibility(GONE);
                    if (buffering) {
                        loadingBar.setVisibility(VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * completed becomes true at the first onCompletion and stays true while the video loops.
     * completionCount counts only the later completions, so it equals the number of completions
     * minus one.
     */
    private boolean completed = false;
    private int completionCount = 0;

    //缓存进度监听
    private CacheListener cacheListener = new CacheListener() {
        @Override
        public void onCacheAvailable(File file, String url, int percentsAvailable) {
            Logger.d(TAG, "###### " + url + "\tpercentsAvailable:" + percentsAvailable);
            // percentsAvailable drives the secondary (buffered) progress, on the same 0 to 100
            // scale that resetPlayerViews sets with setMax(100).
            if (progressBar != null) {
                progressBar.setSecondaryProgress(percentsAvailable);
            }
            // Reaching 100 notifies the listener, at most once, through notifyCacheComplete.
            if (percentsAvailable == 100) {
                Logger.d("httpUrlSource", "当前视频缓存完毕:" + url + "; percentsAvailable:" + percentsAvailable);
                notifyCacheComplete();
            }
        }
    };

    /**
     * 暂停视频
     */
    public void onPause() {
        if (playListener != null) {
            playListener.onStop();
        }
        barrageShown = false;
        playHandler.removeMessages(101);
        // Under 100 ms of playback the player is released entirely. This matches the 100 ms
        // threshold play() uses to decide whether it can resume. Beyond that the player is only
        // paused, so calling play() with the same address resumes it.
        if (videoView.getCurrentPosition() < 100) {
            stopVideo();
        }
        pauseVideo();
    }

    public void stop() {
        stopVideo();
    }

    private boolean playbackStarted = false;
    private boolean cacheCompleteSent = false;

    /**
     * 停止播放并释放播放器
     */
    public void stopVideo() {
        if (playListener != null) {
            playListener.onBeforeStop();
        }
        long startMills = System.currentTimeMillis();

        // resetState runs before the player stops, because it reads the current position and
        // duration to report watch time.
        resetState();
        try {
            if (videoView != null) {
                // The URI is cleared only when startPlayback has run since the last stop.
                if (playbackStarted) {
                    videoView.setVideoURI(null);
                }
                videoView.stopPlayback();
            }
        } catch (Exception e) {
        }
        // Ends the native profiling begun in init.
        IjkMediaPlayer.native_profileEnd();
        playbackStarted = false;
        Logger.d(TAG, "stopVideo time:" + (System.currentTimeMillis() - startMills));
    }

    /**
     * 初始化状态
     */
    private void resetState() {
        setBackgroundColor(Color.parseColor("#00000000"));
        if (videoView != null){
            videoView.setAlpha(0.0f);
        }
        if (videoView != null && playListener != null) {
            // Watch time is the current position, or the full duration once the video has
            // completed at least once.
            int duration = videoView.getCurrentPosition();
            if (completed) {
                duration = videoView.getDuration();
            }
            int stutterCountTmp = stutterCount;
            if (stutterCount < 0){
                stutterCountTmp = 0;
            }
            long videoLength = duration;
            if (videoLength < 0){
                videoLength = 0;
            }
            // When a restored position was used, time before the first-frame position is not
            // counted. For example, a video restored at 40000 ms and stopped at 70000 ms reports
            // 30000 ms. A negative difference leaves the raw position.
            if (isRestorePosition && (videoLength - firstFramePosition >= 0)){
                Logger.d(TAG,"非重头播放，观看时长：" + (videoLength - firstFramePosition));
                videoLength = videoLength - firstFramePosition;
            }
            // Each loop adds one full duration. A 10000 ms video that completed three times
            // (completionCount 2, completed true) reports 2 * 10000 + 10000 = 30000 ms.
            playListener.onPlaybackStats(completionCount * videoView.getDuration() + videoLength, stutterDuration, stutterCountTmp);
            Logger.d(TAG, "卡顿次数:" + stutterCountTmp + "观看时长:" + (completionCount * videoView.getDuration() + videoLength) + "卡顿时长:" + stutterDuration);
            // The stall rate uses the unclamped stutterCount and the position before clamping and
            // before the restore adjustment.
            float stutterFrequency = CommonTools.calculateBufferCount(stutterCount, duration);
            //0.0表示没有一次缓冲
            if (stutterFrequency > 0.0f) {
                playListener.onStutterRate(stutterFrequency);//缓冲次数
            }
        }
        // Clearing starts here, after the report: counters, one-shot flags and the restore flag. A
        // later play() therefore starts from the beginning unless setIsRestorePosition is called
        // again.
        cacheCompleteSent = false;
        buffering = false;
        completed = false;
        completionCount = 0;
        stutterDuration = 0;
        stutterStartTime = 0;
        stutterCount = 0;
        firstFrameStartTime = 0;
        firstFramePosition = 0;
        playCountSent = false;
        barrageShown = false;
        isRestorePosition = false;
        playHandler.removeMessages(101);
        playHandler.removeMessages(0);
        // Drops every pending message and runnable, including lookup replies, the restart and the
        // 150 ms alpha runnable from the resume path.
        playHandler.removeCallbacksAndMessages(null);
        if (progressBar != null) {
            progressBar.setVisibility(INVISIBLE);
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(INVISIBLE);
        }
        if (playListener != null) {
            playListener.onStop();
        }
        // With the click listener detached, clicks do nothing until startPlayback reattaches it.
        if (pauseOrPlayView != null) {
            pauseOrPlayView.setOnClickListener(null);
        }
    }

    /**
     * Acts only while the video is playing. It pauses when the player allows it; otherwise it
     * reports onStop and releases the player through stopVideo. A paused or stopped player is left
     * alone.
     */
    private void pauseVideo() {
        if (videoView.isPlaying()) {
            if (playListener != null) {
                playListener.onPause();
            }
            if (videoView.canPause()) {
                Logger.d(TAG, "onClick暂停");
                videoView.pause();
                playIcon.setVisibility(VISIBLE);
                loadingBar.setVisibility(GONE);
            } else {
                if (playListener != null) {
                    playListener.onStop();
                }
                stopVideo();
            }
        }
    }

    /**
     * Does the play half of the click listener without its buffering guard, so the loading bar is
     * shown again if a stall is still in progress.
     */
    private void resumeVideo() {
        if (!videoView.isPlaying()) {
            if (playListener != null) {
                playListener.onPlay();
            }
            if (videoView.getCurrentPosition() == 0) {
                Logger.d(TAG, "onClick缓冲阶段");
                videoView.start();
                playIcon.setVisibility(GONE);
            } else {
                Logger.d(TAG, "onClick播放");
                videoView.start();
                playIcon.setVisibility(GONE);
                loadingBar.setVisibility(GONE);
                if (buffering) {
                    loadingBar.setVisibility(VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        Logger.d(TAG, "onPrepared");
        iMediaPlayer.setScreenOnWhilePlaying(true);
        // A restore seeks to restorePosition, including 0. Without setIsRestorePosition(true), no
        // seek is made.
        if (isRestorePosition){
            if (restorePosition == 0) {
                iMediaPlayer.seekTo(0L);
            } else {
                Logger.d(TAG,"设置恢复index：" + restorePosition);
                iMediaPlayer.seekTo(restorePosition);
            }
        }
        // The buffering-update listener is registered on the player here rather than in
        // setupVideoView, and it is only used to log TCP speed.
        iMediaPlayer.setOnBufferingUpdateListener(this);
        int videoWidth = iMediaPlayer.getVideoWidth();
        int videoHeight = iMediaPlayer.getVideoHeight();
        if (playListener != null) {
            playListener.onVideoSizeChanged(videoWidth, videoHeight);
        }
    }

    /**
     * 测试卡顿数据
     */
    @Override
    public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // Stalls are counted only after the first frame, when firstFrameStartTime holds the
            // Integer.MAX_VALUE sentinel, so initial loading is excluded. Stalls after the first
            // completion are not counted, and BUFFERING_END does not add their time either.
            if (firstFrameStartTime == Integer.MAX_VALUE) {
                stutterStartTime = System.currentTimeMillis();
                if (!completed) {
                    stutterCount++;
                }
            }
            Logger.d(TAG, "缓冲开始");
            buffering = true;
            loadingBar.setVisibility(VISIBLE);
            pauseOrPlayView.setVisibility(View.VISIBLE);
            // After completion, or while the play icon is showing, the loading bar stays hidden.
            if (completed || playIcon.getVisibility() == VISIBLE) {
                loadingBar.setVisibility(GONE);
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (!completed){
                long duration = System.currentTimeMillis() - stutterStartTime;
                // stutterStartTime is 0 when no counted stall is open, for example during
                // buffering before the first frame, so those intervals add nothing.
                if ((stutterStartTime != 0) && (duration > 0)) {
                    stutterDuration += (System.currentTimeMillis() - stutterStartTime);
                }
            }
            stutterStartTime = 0;
            Logger.d(TAG, "缓存结束");
            buffering = false;
            loadingBar.setVisibility(GONE);
            pauseOrPlayView.setVisibility(View.VISIBLE);
            if (playListener != null) {
                playListener.onBufferEnd();
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            Logger.d(TAG, "开始渲染");
            buffering = false;
            // Only the first rendering start after startPlayback measures first-screen time; later
            // ones see the sentinel and skip it.
            if (playListener != null && firstFrameStartTime != Integer.MAX_VALUE) {
                float firstScreenTime = 0.0f;
                float time = System.currentTimeMillis() - firstFrameStartTime;
                Logger.d(TAG, "首屏时间real：" + time);
                // Converts milliseconds to seconds, truncated by integer division. 850 ms gives
                // round(85000) / 1000 = 85, then / 100.0 = 0.85. 2345 ms gives round(23450) / 1000
                // = 23, then / 10.0 = 2.3. Up to 1 s the result keeps two decimals; above it, one.
                if (time <= 1000.0f) {
                    firstScreenTime = (float) (Math.round(100.0f * time) / 1000 / 100.0);
                } else {
                    firstScreenTime = (float) (Math.round(10.0f * time) / 1000 / 10.0);
                }
                Logger.d(TAG, "首屏时间：" + firstScreenTime);
                playListener.onFirstScreen(firstScreenTime);
                firstFrameStartTime = Integer.MAX_VALUE;
                firstFramePosition = videoView.getCurrentPosition();
                Logger.d(TAG, "开始观看视频的位置：" + firstFramePosition);
            }
            if (playListener != null) {
                playListener.onFirstFrame();
            }
            // Reveals the video that resetPlayerViews made transparent, and starts the progress
            // tick.
            videoView.setAlpha(1.0f);
            if ((progressBar != null) && !hideProgress){
                progressBar.setVisibility(View.VISIBLE);
            }
            pauseOrPlayView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(GONE);
            playHandler.sendEmptyMessage(101);
            setBackgroundColor(Color.parseColor("#000000"));
        } else if (what == 700) {
            Logger.d(TAG, "缓冲滞后");
        }
        return true;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // The first completion only sets completed; each later one increments completionCount.
        // Message 0 then restarts playback, so the video loops until stopped.
        if (completed) {
            completionCount++;
        }
        completed = true;
        Logger.d(TAG, "播放完成");
        pauseOrPlayView.setVisibility(View.GONE);
        playHandler.removeMessages(101);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        playHandler.sendEmptyMessage(0);
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Only logs and informs the listener; the player is not stopped or reset here.
        Logger.e(TAG, "onError video what: " + what + " extra: " + extra);
        if (playListener != null) {
            playListener.onError();
        }
        return true;
    }

    //当前进度位置
    public long getPlayerPosition(){
        // Reads the position twice, once for the log and once for the return value.
        Logger.d(TAG,"当前播放index：" + videoView.getCurrentPosition());
        return videoView.getCurrentPosition();
    }

    //设置恢复的进度位置
    public void setRestorePosition(long position){
        // Narrowed to int, so values above Integer.MAX_VALUE (2147483647 ms) wrap. onPrepared
        // reads it only while isRestorePosition is true.
        this.restorePosition = (int)position;
    }

    //设置是否允许恢复位置
    public void setIsRestorePosition(boolean isRestorePosition){
        this.isRestorePosition = isRestorePosition;
    }

    /**
     * 缓冲监听
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        // Only IjkMediaPlayer exposes getTcpSpeed; for other players nothing is logged.
        if (iMediaPlayer instanceof IjkMediaPlayer) {
            Logger.d(TAG, "tcpSpeed" + formatSpeed(((IjkMediaPlayer) iMediaPlayer).getTcpSpeed()));
        }
    }

    /**
     * 真实网速
     */
    private static String formatSpeed(long speed) {
        // Below 1024 the raw value is printed. From 1024 to 1048575 it is divided by 1024 with
        // truncation, so 5000 gives "4 KB/s". Up to 1073741823 it is divided by 1048576 and shown
        // as MB/s. Negative values, and values of 1073741824 or more, return the empty string.
        String strSpeed = "";
        if (speed >= 0 && speed < 1024) {
            strSpeed = speed + " KB/s";
        } else if (speed >= 1024 && speed < 1048576) {
            strSpeed = Long.toString(speed / 1024) + " KB/s";
        } else if (speed >= 1048576 && speed < 1073741824) {
            strSpeed = Long.toString(speed / 1048576) + " MB/s";
        }
        return strSpeed;
    }

    /**
     * 检查缓存的状态信息(只在WiFi状态下，检查当前播放的地址是否是缓存好的状态)
     */
    private void checkCacheStatus() {
        // Polled from the 101 tick. Off WiFi it returns at once, and cacheCompleteSent stops the
        // proxy query once the listener has been told. Any exception from the proxy is ignored,
        // and the check runs again on the next tick.
        if (!NetworkUtils.isWifiConnected()) {
            return;
        }
        if ((playListener != null) && !cacheCompleteSent) {
            if ((appContext != null) && (currentUri != null)) {
                try {
                    ProxyCacheServer proxyCacheServer = MainApplication.getProxy(appContext);
                    if ((proxyCacheServer != null) && (currentUri != null)) {
                        String currentUrl = toHttpUri(currentUri).toString();
                        if (!TextUtils.isEmpty(currentUrl) && proxyCacheServer.isCached(currentUrl)) {
                            Logger.i("httpUrlSource", "当前播放的视频缓存完成，地址：" + currentUrl);
                            notifyCacheComplete();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 通知缓存完成
     */
    private void notifyCacheComplete() {
        // cacheCompleteSent is set only when the WiFi check passes. A 100% callback off WiFi
        // therefore sends nothing, and a later tick on WiFi can still notify. resetState clears
        // the flag for the next video.
        if (!cacheCompleteSent && (playListener != null)) {
            if (NetworkUtils.isWifiConnected()) {
                cacheCompleteSent = true;
                playListener.onCacheComplete();
            }
        }
    }

    /**
     * The address that the player and the cache proxy use: the one given, so that a secure
     * (https) address stays secure.
     */
    public static String httpsToHttp(String url) {
        return url;
    }

    /**
     * Parsing the unchanged string gives an equal Uri. A null uri throws inside the try, and the
     * null is returned.
     */
    private static Uri toHttpUri(Uri uri) {
        try {
            String url = uri.toString();
            url = httpsToHttp(url);
            return Uri.parse(url);
        } catch (Exception e) {
            return uri;
        }
    }

    //播放地址
    public Uri getCurUrl() {
        // The address last set by the else branch of play(); it is kept after stop().
        return currentUri;
    }

    /**
     * 缓存结果对象
     */
    private class CacheResult {
        /**
         * Reply from the worker thread to playHandler. url is the address the lookup was for,
         * checked against currentUri; path is the cached file, or null for a 1005 reply.
         */
        private String url;
        private String path;

        CacheResult(String url, String path) {
            this.url = url;
            this.path = path;
        }

        String getUrl() {
            return url;
        }

        String getPath() {
            return path;
        }
    }
}
