/*
 * Plays short PNG frame sequences on a transparent surface on top of the window, chosen by
 * paintType: the huo, hr or tz set under the live path's fire folder. setmPaintType picks a type's
 * frame count and delay, playFire hands a render task to PriorityExecutor, and surfaceCreated
 * starts type 0 by itself. Each tick the task advances currentFrame, updates the level transition
 * that setLevel arms, reports the frame to the FireListener, and draws that frame through
 * ImageDownloader. Past the last frame it either restarts (playOnce) or clears the surface and
 * calls finishPlay, which stops the task and sends onEnd.
 */
package com.solrorel.me.ui.widgets.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solrorel.me.download.ImageDownloader;
import com.solrorel.me.executor.priority.PriorityExecutor;
import com.solrorel.me.executor.priority.PriorityTask;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.StoragePaths;

import java.io.File;

/**
 * 播放礼物动画
 */
public class LiveFireView extends SurfaceView implements SurfaceHolder.Callback {
    private String TAG = "LiveFireView";

    private Paint paint;
    private RenderThread renderThread = null;

    /**
     * Frames per sequence; setmPaintType replaces it per type, and the loop ends or restarts once
     * currentFrame reaches it.
     */
    private int frameCount = 25;
    /**
     * -1 before the first tick; the loop increments first, so the first frame drawn is 0, which is
     * also the tick where level transitions start.
     */
    private int currentFrame = -1;

    /**
     * When true, reaching the end sets currentFrame back to -1 so the sequence plays again and
     * finishPlay is not called.
     */
    private boolean playOnce = false;

    private FireListener listener;

    /**
     * Folder and file-name prefix for each sequence: frames are read as resDir + prefix +
     * separator + prefix_index.png, e.g. huo/huo_3.png.
     */
    private String fireDir = "huo";
    private String hxDir = "hx";
    private String ringDir = "hr";
    private String touZhiDir = "tz";

    /**
     * Selects what the loop draws each tick: 0 the huo frames, 2 the hr frames, 3 the tz frames.
     */
    private int paintType = 0;

    private String resDir;

    private Context context;

    /**
     * frame延时
     */
    private int frameDelay = 46;

    /**
     * Scale change a transition covers, from baseLevel to levelScale.
     */
    private float offset = 1;
    /**
     * During a transition this runs from 0 to 1 as currentFrame goes from 0 to frameCount.
     */
    private float progress = 0;

    /**
     * Target scale computed by setLevel.
     */
    private float levelScale;
    /**
     * Scale reached by the last finished transition; the next transition starts from it.
     */
    private float baseLevel = 1.0f;
    /**
     * False only while a transition is in progress.
     */
    private boolean levelReached = true;
    /**
     * True when setLevel has armed a transition that starts on the next frame 0.
     */
    private boolean levelPending = false;


    /**
     * Current scale; set to baseLevel when a transition starts, or straight to levelScale for
     * types 2 and 3.
     */
    private float scale = 1.0f;

    private MotionEvent lastPosition;

    public LiveFireView(Context context) {
        super(context);

        initView();
    }

    public LiveFireView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public LiveFireView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public LiveFireView(Context context, boolean playOnce) {
        super(context);

        this.playOnce = playOnce;

        initView();
    }

    private void initView() {

        levelReached = true;
        levelPending = false;

        context = getContext();

        SurfaceHolder holder = getHolder();

        setZOrderOnTop(true); //设置画布背景透明

        holder.setFormat(PixelFormat.TRANSPARENT);

        holder.addCallback(this);

        paint = new Paint();
    }

    /**
     * Loads the tz frame at 103 x 77 dp and draws it into a 103 x 77 dp rectangle at the top-left
     * corner; since the surface is cleared first, a frame that fails to load leaves it empty, and
     * out-of-memory while loading is logged and the frame skipped.
     */
    private void drawTouZhi(Canvas canvas) {

        try {
            clearCanvas(canvas);

            float baseScale = scale;

            int imageW = 0;
            int imageH = 0;

            int sw = DensityUtils.dp2px(context, 103);
            int sh = DensityUtils.dp2px(context, 77);

            imageW = sw;
            imageH = sh;
            int dh = DensityUtils.dp2px(context, 77);

            String tzName = touZhiDir + "_" + currentFrame;
            String url = resDir + touZhiDir + File.separator + tzName + ".png";

            Bitmap bitmap = ImageDownloader.getInstance().loadBitmap(tzName, url, imageW, imageH);

            Rect src = new Rect(0, 0, imageW, imageH);

            RectF draw = new RectF(0, 0, sw, dh);

            float nw = imageW * baseScale;
            float nh = imageH * baseScale;

            float fx = (imageW - nw) * 0.85f;
            float fy = (imageH - nh) * 2;

            if (bitmap != null) {

                canvas.drawBitmap(bitmap, src, draw, paint);

            }

        } catch (OutOfMemoryError error) {
            Logger.error(TAG, "drawTouZhi");
        }


    }

    /**
     * Same scheme for the hr frames, loaded and drawn at 70 x 20 dp in the top-left corner.
     */
    private void drawHuanRao(Canvas canvas) {

        try {
            clearCanvas(canvas);

            float baseScale = scale;

            int imageW = 0;
            int imageH = 0;

            imageW = DensityUtils.dp2px(context, 70);
            imageH = DensityUtils.dp2px(context, 20);

            String tzName = ringDir + "_" + currentFrame;
            String url = resDir + ringDir + File.separator + tzName + ".png";

            Bitmap bitmap = ImageDownloader.getInstance().loadBitmap(tzName, url, imageW, imageH);

            if (bitmap == null) return;

            Rect src = new Rect(0, 0, imageW, imageH);

            RectF draw = new RectF(0, 0, imageW, imageH);

            float nw = imageW * baseScale;
            float nh = imageH * baseScale;

            float fx = (imageW - nw) * 0.5f;
            float fy = (imageH - nh) * 1.2f;

            canvas.drawBitmap(bitmap, src, draw, paint);


        } catch (OutOfMemoryError error) {
            Logger.error(TAG, "drawHuanRao");
        }


    }


    private void clearCanvas(Canvas canvas) {
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    private class RenderThread extends PriorityTask {
        private final SurfaceHolder surfaceHolder;
        private boolean stopped = false;

        RenderThread(SurfaceHolder surfaceHolder) {
            super(Priority.HIGH);
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        public void run() {

            while (!stopped) {
                Canvas canvas = null;
                try {
                    canvas = surfaceHolder.lockCanvas(null);

                    synchronized (surfaceHolder) {
                        currentFrame++;


                        // A transition armed by setLevel starts only on frame 0, at the start of a
                        // play or a playOnce restart; e.g. from baseLevel 1.0 to level 6 the
                        // offset is 1.0 - 0.790 = 0.210.
                        if (levelPending && currentFrame == 0) {

                            levelPending = false;
                            levelReached = false;

                            offset = baseLevel - levelScale;
                            scale = baseLevel;

                            if (listener != null) {
                                listener.onStart();
                            }

                        }

                        if (!levelReached) {

                            // With frameCount 25, frame 10 gives 0.4; progress reaches exactly 1
                            // on the tick where currentFrame equals frameCount, the end tick, so
                            // onComplete comes just before the end handling.
                            progress = (currentFrame * 1f) / frameCount;

                            if (progress == 1) {
                                levelReached = true;
                                levelPending = false;
                                baseLevel = levelScale;

                                if (listener != null) {
                                    listener.onComplete();
                                }

                            }

                        }

                        // onFrame is also sent for the end tick, with currentFrame equal to
                        // frameCount.
                        if (listener != null) {
                            listener.onFrame(currentFrame);
                        }

                        if (currentFrame >= frameCount) {
                            if (playOnce) {
                                currentFrame = -1;
                            } else {
                                clearCanvas(canvas);
                            }

                        } else {

                            if (paintType == 0) {
                                drawFire(canvas);
                            } else if (paintType == 1) {

                            } else if (paintType == 2) {
                                drawHuanRao(canvas);
                            } else if (paintType == 3) {
                                drawTouZhi(canvas);
                            } else if (paintType == 4) {
                            }

                        }


                    }

                } catch (Exception e) {
                    Logger.error(TAG, "canvas" + e.toString());
                } finally {

                    try {
                        if ((canvas != null) && (surfaceHolder != null)) {

                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                    } catch (Exception e) {

                    }

                    // Checked after posting, so onEnd follows the cleared frame; with playOnce
                    // currentFrame is already -1 and this does not fire.
                    if (currentFrame >= frameCount) {
                        finishPlay();
                    }

                }

                try {
                    // frameDelay is read every tick, so a setmPaintType call reaches a loop that
                    // is already running.
                    Thread.sleep(frameDelay);
                } catch (Exception e) {
                    Logger.error(TAG, "sleep" + e.toString());
                }

            }
        }
    }

    /**
     * Types 0 and 1 use 25 frames at 38 ms (about 26 fps), type 2 uses 29 frames at 26 ms, type 3
     * uses 21 frames at 36 ms; any other type keeps the previous count and delay.
     */
    public void setmPaintType(int type) {
        this.paintType = type;
        switch (type) {
            case 0:
                frameDelay = 38;
                frameCount = 25;
                break;
            case 1:
                frameDelay = 38;
                frameCount = 25;
                break;
            case 2:
                frameDelay = 26;
                frameCount = 29;
                break;
            case 3:
                frameDelay = 36;
                frameCount = 21;
                break;
        }
    }

    public void setLevel(int level) {

        // levelScale is 0.8888 raised to 8 - level: level 8 gives 1.0, level 7 about 0.889, level
        // 6 about 0.790, and levels above 8 give values above 1.
        levelScale = (float) (Math.pow(0.8888000249862671, 8 - level));

        // Types 0 and 1 arm a gradual change that starts on the next frame 0; types 2 and 3 switch
        // the scale at once.
        switch (paintType) {
            case 0:
                levelPending = true;
                break;
            case 1:

                levelPending = true;
                break;
            case 2:
                scale = levelScale;
                levelReached = true;
                levelPending = false;
                break;
            case 3:
                scale = levelScale;
                levelReached = true;
                levelPending = false;
                break;
            default:
                break;
        }
    }

    /**
     * 画一帧动画
     */
    private void drawFire(Canvas canvas) {

        try {
            clearCanvas(canvas);

            // baseScale moves linearly from scale toward scale - offset as progress goes from 0 to
            // 1.
            float baseScale = scale - progress * offset;

            int imageW = 0;
            int imageH = 0;

            imageW = DensityUtils.dp2px(context, 60);
            imageH = DensityUtils.dp2px(context, 132);

            String fireName = fireDir + "_" + currentFrame;
            String url = resDir + fireDir + File.separator + fireName + ".png";

            Bitmap bitmap = ImageDownloader.getInstance().loadBitmap(fireName, url, imageW, imageH);

            if (bitmap == null) return;

            Rect src = new Rect(0, 0, imageW, imageH);

            // The 60 x 132 dp frame is stretched to fill the whole view.
            RectF draw = new RectF(0, 0, getWidth(), getHeight());

            float nw = imageW * baseScale;
            float nh = imageH * baseScale;

            float fx = (imageW - nw) * 0.5f;
            float fy = (imageH - nh) * 0.85f;

            canvas.drawBitmap(bitmap, src, draw, paint);


        } catch (OutOfMemoryError error) {

            Logger.error(TAG, "drawFire");
        }


    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only type 0 starts playing as soon as the surface exists; other types wait for playFire.
        if (renderThread == null) {
            renderThread = new RenderThread(getHolder());

            switch (paintType) {
                case 0:
                    playDefault();
                    break;
            }

        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the loop without onEnd; the next play restarts at frame 0.
        currentFrame = -1;
        if (renderThread != null) {
            renderThread.stopped = true;
            renderThread = null;
        }
    }

    public void playDefault() {
        // The level text is only checked for emptiness, so any non-empty string lets playback
        // start.
        playFire("null");
    }

    public void playFire(String level) {

        // An empty level ends at once with onEnd, sent on the caller's thread.
        if (TextUtils.isEmpty(level)) {
            finishPlay();
            return;
        }

        try {

            currentFrame = -1;
            // The trailing separator lets a sequence prefix be appended directly.
            resDir = StoragePaths.livePath + File.separator + "fire" + File.separator;
            Logger.debug(TAG, "res路径" + resDir);

            // A task kept by finishPlay or made by surfaceCreated has its stop flag cleared and is
            // submitted again; one removed by stopPlay or surfaceDestroyed is replaced by a new
            // task.
            if (renderThread != null) {
                renderThread.stopped = false;

                PriorityExecutor.getInstance().execute(renderThread);
            } else {
                renderThread = new RenderThread(getHolder());

                PriorityExecutor.getInstance().execute(renderThread);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Ends the loop after its current tick without calling onEnd.
     */
    public void stopPlay() {
        if (renderThread != null) {
            renderThread.stopped = true;
            renderThread = null;
        }
    }

    /**
     * 动画播放完毕
     */
    private void finishPlay() {
        // The task is kept, so the next playFire resubmits this same object.
        if (renderThread != null) {
            renderThread.stopped = true;
        }

        if (listener != null) {
            listener.onEnd();
        }
    }


    /**
     * Every callback does nothing by default, so subclasses override only what they need; calls
     * from the render loop arrive on the thread that runs the task.
     */
    public static abstract class FireListener {

        /**
         * 开始递进
         */
        public void onStart() {

        }

        /**
         * 递进完毕
         */
        public void onComplete() {

        }

        /**
         * 结束播放
         */
        public void onEnd() {

        }

        /**
         * 每一帧
         */
        public void onFrame(int frame) {

        }

    }

    public void setListener(FireListener listener) {
        this.listener = listener;
    }

    public void setLastPostion(MotionEvent motionEvent) {
        this.lastPosition = motionEvent;
    }
}
