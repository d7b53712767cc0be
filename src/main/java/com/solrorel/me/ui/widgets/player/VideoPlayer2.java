/*
 * Plays one video in a VideoView layered under a blurred still, an author label, pause and play
 * icons, a progress bar and a loading spinner. startPlayer loads a Uri with the video hidden, and
 * the rendering-start info callback reveals it and begins a LOOP message that refreshes progress
 * every 200 ms. Preparation starts a background blur of a frame, which is posted back as BLUR.
 * Completion fades the blur and author in, and 2.5 s later RESTART either replays or shows the
 * play icon. onStop and onRelease reset the overlays and clear every queued handler message.
 */
package com.solrorel.me.ui.widgets.player;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.solrorel.me.R;
import com.solrorel.me.http.SimpleNetWorkManager;
import com.solrorel.me.executor.priority.PriorityExecutor;
import com.solrorel.me.executor.priority.PriorityTask;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.CommonTools;

public class VideoPlayer2 extends RelativeLayout implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, View.OnClickListener, IPlayer {

    /**
     * Message codes handled by handler: LOOP reposts itself, RESTART carries the finished
     * MediaPlayer and BLUR carries the blurred Bitmap.
     */
    private static final int RESTART = 0;
    private static final int BLUR = 1;
    private static final int LOOP = 101;
    static final String TAG = VideoPlayer2.class.getSimpleName();
    VideoView videoView;
    ProgressBar pb_video_progress;
    ImageView iv_video_blur;
    ImageView iv_video_pause;
    ImageView iv_video_play;
    View rl_video_author;
    Context appContext;
    String currentUri;
    String vId;
    private boolean isError;
    private ProgressBar pb_video_loading;
    private TextView tv_video_author;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the view, so BLUR
     * results from the background blur task are applied on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case RESTART:
                    iv_video_pause.setVisibility(VISIBLE);
                    // Zero-length animators set alpha to 0 at once, hiding the blur and author
                    // overlays before replay or stop.
                    ObjectAnimator.ofFloat(iv_video_blur, "alpha", new float[]{1.0F, 0.0F}).setDuration(0L).start();
                    ObjectAnimator.ofFloat(rl_video_author, "alpha", new float[]{1.0F, 0.0F}).setDuration(0L).start();

                    // A listener returning false stops the progress loop and shows the play icon;
                    // with no listener, or with a true result, the finished MediaPlayer from
                    // msg.obj is started again.
                    if(videoPlayListener != null && !videoPlayListener.onCompletion()) {
                        removeMessages(LOOP);
                        pb_video_progress.setVisibility(GONE);
                        pb_video_progress.setProgress(0);
                        iv_video_play.setVisibility(VISIBLE);
                    } else {
                        MediaPlayer mediaPlayer = (MediaPlayer)msg.obj;
                        if(mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                    break;
                case BLUR:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    iv_video_blur.setImageBitmap(bitmap);
                    break;
                case LOOP:
                    if (pb_video_progress != null && videoView != null) {
                        pb_video_progress.setVisibility(VISIBLE);
                        // Sets percent played plus one: at 3000 ms of a 10000 ms clip this sets 31
                        // against a max of 100.
                        pb_video_progress.setProgress((int) (videoView.getCurrentPosition() * 100f / videoView.getDuration()) + 1);
                    }
                    // Integer division makes this true only between 1000 and 1199 ms, so the click
                    // report is sent when a tick lands in that window.
                    if (videoView != null && videoView.getCurrentPosition() / 200 == 5 && vId != null)
                        SimpleNetWorkManager.reportVideoClick(vId);

                    // Reschedules itself every 200 ms until removeMessages(LOOP) or onReset clears
                    // the queue.
                    handler.sendEmptyMessageDelayed(LOOP, 200);
                    break;

                default:
                    break;

            }
        }
    };
    /**
     * When true, preparation builds a blurred frame and completion shows it before RESTART; when
     * false, completion replays at once.
     */
    private boolean isShowBlur = true;
    /**
     * When true, buffering start keeps the spinner hidden and buffering end pauses the player.
     */
    private boolean clickPauseInBuffer = false;
    /**
     * True between buffering start and end; a resume tap during that span shows the spinner again.
     */
    private boolean currIsBuffer = false;

    IPlayer.VideoPlayListener videoPlayListener;

    protected VideoPlayer2(Context context) {
        super(context);
        initialize(context);
    }

    private VideoPlayer2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private VideoPlayer2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Inflates the layout and hides the blur and author overlays by alpha, the loading and play
     * icons by visibility. It then wires the MediaPlayer callbacks. The application context is
     * kept for the background blur task.
     */
    protected void initialize(Context context) {
        this.appContext = context.getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added as a child of this layout.
        addView(inflater.inflate(R.layout.layout_videoview, null));

        setVisibility(VISIBLE);

        iv_video_blur = (ImageView) findViewById(R.id.iv_video_blur);
        iv_video_blur.setVisibility(View.VISIBLE);
        tv_video_author = (TextView) findViewById(R.id.tv_video_author);
        rl_video_author = findViewById(R.id.rl_video_author);

        ObjectAnimator.ofFloat(iv_video_blur, "alpha", new float[]{1.0F, 0.0F}).setDuration(0L).start();
        ObjectAnimator.ofFloat(rl_video_author, "alpha", new float[]{1.0F, 0.0F}).setDuration(0L).start();


        iv_video_pause = (ImageView) findViewById(R.id.iv_video_pause);
        iv_video_pause.setOnClickListener(this);

        pb_video_loading = (ProgressBar) findViewById(R.id.pb_video_loading);
        pb_video_loading.setVisibility(GONE);
        pb_video_progress = (ProgressBar) findViewById(R.id.pb_video_progress);
        iv_video_play = (ImageView) findViewById(R.id.iv_video_play);
        iv_video_play.setVisibility(GONE);

        videoView = (VideoView) findViewById(R.id.vv_player);
        videoView.setVisibility(View.VISIBLE);

        initializeVideoPlayer();
    }

    private void initializeVideoPlayer() {
        // VideoView.setOnInfoListener exists only from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            videoView.setOnInfoListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
    }

    /**
     * 初始化视频
     */
    @Override
    public synchronized void startPlayer(Uri uri) {
        // Remembers the Uri string for error retry and frame capture, clears the old blur, and
        // starts loading. The video stays at alpha 0 with the spinner shown until rendering start;
        // the progress max of 100 matches the percent that LOOP sets.
        currentUri = uri.toString();
        setVisibility(VISIBLE);
        iv_video_blur.setImageBitmap(null);
        ObjectAnimator.ofFloat(iv_video_blur, "alpha", new float[]{1.0F, 0.0F}).setDuration(0L).start();
        ObjectAnimator.ofFloat(rl_video_author, "alpha", new float[]{1.0F, 0.0F}).setDuration(0L).start();
        videoView.setVideoURI(uri);

        videoView.start();
        videoView.setAlpha(0);
        setBackgroundColor(Color.parseColor("#00000000"));

        pb_video_progress.setProgress(0);
        pb_video_progress.setMax(100);
        iv_video_play.setVisibility(GONE);
        pb_video_loading.setVisibility(VISIBLE);
        clickPauseInBuffer = false;
    }

    /**
     * Resets the overlays and queued messages, then stops playback, dropping the loaded media.
     */
    @Override
    public void onRelease() {
        onReset();
        releasePlayer();
    }

    /**
     * Unlike onRelease, this only pauses, so the loaded media stays in the VideoView.
     */
    @Override
    public synchronized void onStop() {
        onReset();

        if (videoView != null) {
            videoView.pause();
        }
    }

    private synchronized void releasePlayer() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void setAuthor(String author) {
        if (tv_video_author != null && author != null) {
            tv_video_author.setText("Director : " + author);
        }
    }

    @Override
    public void setVid(String vid) {
        this.vId = vid;
    }

    @Override
    public void setProgressBar(ProgressBar bar) {

    }

    public void onReset() {
        clickPauseInBuffer = false;
        // Dropping all messages halts LOOP ticks and any pending RESTART or BLUR, so no replay or
        // progress update follows a stop.
        handler.removeCallbacksAndMessages(null);
        pb_video_progress.setVisibility(INVISIBLE);
        pb_video_loading.setVisibility(INVISIBLE);
        iv_video_play.setVisibility(VISIBLE);
        iv_video_blur.setImageBitmap(null);
        setBackgroundColor(Color.parseColor("#00000000"));
        ObjectAnimator.ofFloat(iv_video_blur, "alpha", new float[]{1.0F, 0.0F}).setDuration(0L).start();
        ObjectAnimator.ofFloat(rl_video_author, "alpha", new float[]{1.0F, 0.0F}).setDuration(0L).start();
    }

    /**
     * The pause icon toggles playback: it pauses when playing and pausable; otherwise it resumes
     * when media is loaded, or reloads currentUri after an error.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_video_pause) {

            if (videoView.isPlaying()) {
                if (videoView.canPause()) {

                    Logger.d(TAG, "暂停");
                    videoView.pause();
                    iv_video_play.setVisibility(VISIBLE);
                    pb_video_loading.setVisibility(GONE);
                }
            } else {
                // A positive duration means media is loaded; when neither that nor an error holds,
                // the tap does nothing.
                if (videoView.getDuration() > 0) {
                    Logger.d(TAG, "播放");
                    // Progress 0 means LOOP is not running, as after a RESTART that stopped it, so
                    // ticking starts again.
                    if (pb_video_progress.getProgress() == 0) {
                        handler.sendEmptyMessage(LOOP);
                    }
                    videoView.start();
                    iv_video_play.setVisibility(GONE);
                    pb_video_loading.setVisibility(GONE);
                    if (currIsBuffer)
                        pb_video_loading.setVisibility(VISIBLE);
                } else if (isError) {
                    // The retry reloads the remembered Uri before the error flag is cleared.
                    startPlayer(Uri.parse(currentUri));
                    isError = false;
                }
            }

            return;
        }
    }

    /**
     * Returns true for every info code; only the buffering and rendering-start codes change the
     * UI.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            Logger.d(TAG, "BUFFERING_START");
            if (clickPauseInBuffer)
                pb_video_loading.setVisibility(GONE);
            else
                pb_video_loading.setVisibility(VISIBLE);
            currIsBuffer = true;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            Logger.d(TAG, "BUFFERING_END");
            if (clickPauseInBuffer)
                mp.pause();
            pb_video_loading.setVisibility(GONE);
            currIsBuffer = false;
        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            Logger.d(TAG, "RENDERING_START");
            // Once the first frame is drawn, the video becomes visible on a black background and
            // LOOP starts tracking progress.
            videoView.setAlpha(1);
            setBackgroundColor(Color.parseColor("#000000"));
            pb_video_progress.setVisibility(VISIBLE);
            pb_video_loading.setVisibility(GONE);
            iv_video_play.setVisibility(GONE);

            handler.sendEmptyMessage(LOOP);

        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
            Logger.d(TAG, "TRACK_LAGGING");
        }
        return true;
    }

    /**
     * With blur on, this hides the pause icon, fades the blur in over 400 ms and the author over
     * 600 ms, then queues RESTART 2.5 s later with this MediaPlayer.
     */
    @Override
    public void onCompletion(final MediaPlayer mp) {
        Logger.d(TAG, "onCompletion");
        if (isShowBlur) {
            iv_video_pause.setVisibility(GONE);
            ObjectAnimator.ofFloat(iv_video_blur, "alpha", new float[]{0.0F, 1.0F}).setDuration(400L).start();
            ObjectAnimator.ofFloat(rl_video_author, "alpha", new float[]{0.0F, 1.0F}).setDuration(600L).start();
            Message msg = Message.obtain();
            msg.what = RESTART;
            msg.obj = mp;
            handler.sendMessageDelayed(msg, 2500L);
        } else {
            mp.start();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Only starts frame blurring; playback itself was already requested by startPlayer.
        Logger.d("zjj", "onPrepared");

        if (isShowBlur) {
            initBlur();
        }

    }

    /**
     * Runs at HIGH priority on PriorityExecutor. It captures a frame of currentUri with one retry,
     * blurs it by the API 17+ path or the two-argument fallback, and posts the result to handler
     * as BLUR. Exceptions from blurring are swallowed and, like a null frame, post nothing.
     */
    private void initBlur() {
        PriorityExecutor.getInstance().execute(new PriorityTask(PriorityTask.Priority.HIGH) {
            @Override
            public void run() {
                Bitmap bitmap = CommonTools.getCurrentVideoBitmap(currentUri);
                if (bitmap == null) {
                    Logger.d(TAG, "获取图片失败");
                    bitmap = CommonTools.getCurrentVideoBitmap(currentUri);
                    if (bitmap == null)
                        return;
                }

                Bitmap blurredBitmap = null;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        blurredBitmap = CommonTools.blurBitmap(appContext, bitmap);
                    else
                        blurredBitmap = CommonTools.blurBitmap(bitmap, 3);
                } catch (Exception e) {
                }

                if (blurredBitmap == null) {
                    Logger.d(TAG, "模糊失败");
                } else {
                    Message msg = Message.obtain();
                    msg.obj = blurredBitmap;
                    msg.what = BLUR;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Resets the MediaPlayer and the UI and marks the error, so the next tap on the pause icon
     * reloads the video. Returning true marks the error as handled, so VideoView takes no further
     * default action.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.d(TAG, "onError");
        mp.reset();
        onStop();
        isError = true;
        return true;
    }

    @Override
    public void setVideoPlayListener(IPlayer.VideoPlayListener listener) {
        this.videoPlayListener = listener;
    }
}
