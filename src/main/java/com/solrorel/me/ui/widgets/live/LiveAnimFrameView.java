/*
 * Plays a frame-by-frame animation on a transparent surface placed on top of the window.
 * startAnimation reads the folder's config.ini as JSON, takes the first image entry for the frame
 * folder and frame count, and hands a render task to PriorityExecutor. That task ticks about every
 * 55 ms, advancing currentFrame and drawing the matching PNG, which getFrame decodes from disk and
 * keeps in an LRU cache. After the last frame the task clears the surface and calls
 * finishAnimation, which stops the task and tells the FrameListener. stopAnimation and
 * surfaceDestroyed stop the task without that notice.
 */
package com.solrorel.me.ui.widgets.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import androidx.collection.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solrorel.me.executor.priority.PriorityExecutor;
import com.solrorel.me.executor.priority.PriorityTask;
import com.solrorel.me.tools.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

/** 播放礼物动画 */
public class LiveAnimFrameView extends SurfaceView implements SurfaceHolder.Callback {
    private String TAG = "LiveAnimFrameView";

    private Paint paint;
    private RenderThread renderThread = null;

    /**
     * Number of frames in the current animation, parsed by startAnimation; the render loop ends or
     * wraps once currentFrame reaches it.
     */
    private int frameCount = 0;
    /**
     * Index of the frame last drawn; -1 means none yet, because the loop increments before
     * drawing, so the first tick draws frame 0.
     */
    private int currentFrame = -1;

    /**
     * When true the render loop wraps to frame 0 at the end instead of clearing the surface and
     * finishing.
     */
    private boolean loop = false;

    private FrameListener frameListener;
    /**
     * Decoded frames keyed by frame folder and index, sized in kilobytes as set up in initView.
     */
    private LruCache<String, Bitmap> frameCache;

    /**
     * First image entry of the most recently parsed config; getFrame returns null while it is
     * unset.
     */
    private GiftImageBundle.GiftImage currentConfig;
    /**
     * Frame folder: the animation directory joined with the entry's image URL, e.g. /gifts/rose
     * for dir /gifts and image URL rose.
     */
    private String framesDir;

    public LiveAnimFrameView(Context context){
        super(context);

        initView();
    }

    public LiveAnimFrameView(Context context, AttributeSet attrs) {
        super(context,attrs);

        initView();
    }

    public LiveAnimFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs, defStyle);

        initView();
    }

    private void initView() {

        // The cache budget is one eighth of the heap limit in kilobytes, e.g. a 256 MB limit gives
        // 262144 / 8 = 32768 KB; sizeOf reports each bitmap in the same unit so the two match.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        frameCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };

        SurfaceHolder holder = getHolder();

        setZOrderOnTop(true); //设置画布背景透明
        setZOrderMediaOverlay(true);

        // A transparent format lets cleared pixels show the views beneath instead of black.
        holder.setFormat(PixelFormat.TRANSPARENT);

        holder.addCallback(this);

        paint = new Paint();
    }

    /** 画一帧动画 */
    private void drawFrame(Canvas canvas) {

        // The whole surface is cleared first so the previous frame does not show through
        // transparent parts of this one.
        clearCanvas(canvas);

        Bitmap bitmap = getFrame(currentFrame);
        if(bitmap != null){

            canvas.drawBitmap(bitmap, 0, 0, paint);

        }

        Logger.debug(TAG,"canvas");
    }

    private void clearCanvas(Canvas canvas) {
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the task object is created here; it does not run, as startAnimation hands a new
        // task to the executor.
        if (renderThread == null) {
            renderThread = new RenderThread(getHolder());
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next playback restarts at frame 0; the running task ends after its current tick and
        // the listener is not told.
        currentFrame = -1;
        if (renderThread != null) {
            renderThread.stopped = true;
            renderThread = null;
        }
    }

    /**
     * Render loop run by PriorityExecutor at high priority, one iteration per frame until stopped
     * becomes true; listener calls made from here come on the thread that runs the task.
     */
    private class RenderThread extends PriorityTask {
        private final SurfaceHolder surfaceHolder;
        public boolean stopped = false;

        RenderThread(SurfaceHolder surfaceHolder) {
            super(Priority.HIGH);
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        public void run() {

            while (!stopped) {
                Canvas canvas = null;
                try {
                    // lockCanvas may return null when no surface is available; the finally block
                    // posts only a canvas that was actually obtained.
                    canvas = surfaceHolder.lockCanvas(null);

                    synchronized (surfaceHolder) {
                        // Incrementing before the check means that with frameCount 3 the ticks
                        // draw frames 0, 1 and 2, and the fourth tick (currentFrame 3) clears the
                        // surface.
                        currentFrame++;
                        if (currentFrame >= frameCount) {
                            if (loop) {
                                currentFrame = 0;
                            } else {
                                clearCanvas(canvas);
                            }
                        } else {
                            drawFrame(canvas);
                        }
                    }

                } catch (Exception e) {
                    Logger.debug(TAG, "canvas" + e.toString());
                } finally {
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }

                    // Finishing runs after the cleared canvas is posted, so the surface is empty
                    // when the listener hears of the end; when loop wrapped currentFrame to 0 this
                    // does not fire.
                    if (currentFrame >= frameCount) {
                        finishAnimation();
                    }
                }

                try {
                    // About 18 frames per second; the sleep does not subtract the time spent
                    // drawing.
                    Thread.sleep(55);
                }catch(Exception e){
                    Logger.debug(TAG,"sleep"+e.toString());
                }

            }
        }
    }

    /**
     * Returns the file's text with line breaks dropped, or null when the path is not a regular
     * file or opening or closing fails; a read error part way keeps what was read so far.
     */
    private String readConfigFile(String configPath) {
        try{
            File configFile = new File(configPath);
            if (configFile.isFile()) {
                String newfile = "";
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(new FileInputStream(configFile)));

                StringBuffer stringBuffer = new StringBuffer();
                String line = null;
                try {
                    while ((line = br.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                br.close();

                newfile = stringBuffer.toString();
                return newfile;
            }
        }catch (Exception e){

            return null;

        }

        return null;
    }

    /**
     * Derives a count from the first entry's width divided by its height, truncated, e.g. width
     * 1200 and height 200 give 6; a height of 0 with a positive width yields Integer.MAX_VALUE
     * rather than an exception. Returns 0 for an empty dir, an unreadable or unparsable config, no
     * entries, or any exception, and replaces currentConfig as a side effect.
     */
    public int getFrameCount(String dir) {

        if(TextUtils.isEmpty(dir)){
            return 0;
        }

        try {

            String configPath = dir + "/config.ini";

            String newfile = readConfigFile(configPath);
            if(TextUtils.isEmpty(newfile)){
                return 0;
            }

            GiftImageBundle configInfo = JsonUtils.fromJson(newfile, GiftImageBundle.class);
            if (configInfo == null) {
                return 0;
            }

            List<GiftImageBundle.GiftImage> imageInfoList = configInfo.getImages();

            if ((imageInfoList == null) || (imageInfoList.size() == 0)) {
                return 0;
            }

            currentConfig = imageInfoList.get(0);
            int frameCount = (int)((currentConfig.getWidth()*1.0f)/(currentConfig.getHeight()));

            return frameCount;

        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Every failure still calls finishAnimation, so the listener always hears of the end.
     */
    public void startAnimation(String dir) {

        if(TextUtils.isEmpty(dir)){
            finishAnimation();
            return;
        }

        try {

            String configPath = dir + "/config.ini";

            String newfile = readConfigFile(configPath);
            if(TextUtils.isEmpty(newfile)){
                finishAnimation();
                return;
            }

            GiftImageBundle configInfo = JsonUtils.fromJson(newfile, GiftImageBundle.class);
            if (configInfo == null) {
                finishAnimation();
                return;
            }

            List<GiftImageBundle.GiftImage> imageInfoList = configInfo.getImages();

            if ((imageInfoList == null) || (imageInfoList.size() == 0)) {
                finishAnimation();
                return;
            }

            currentConfig = imageInfoList.get(0);
            // The frame count is parsed from the path text of the first frame entry; if that text
            // is missing or not numeric, the thrown exception ends the animation.
            frameCount = Integer.valueOf(currentConfig.getFrames().get(0).getPath());
            framesDir = dir + File.separator + currentConfig.getImageUrl();
            // Each start begins at frame 0, also after an earlier run ran to its end.
            currentFrame = -1;

            if(renderThread != null){
                // A task that may still be playing is stopped; a new one plays this animation.
                renderThread.stopped = true;
                renderThread = new RenderThread(getHolder());

                PriorityExecutor.getInstance().execute(renderThread);

            }else{
                // No task exists yet, e.g. after stopAnimation or before the surface was created,
                // so a fresh one is submitted.
                renderThread = new RenderThread(getHolder());

                PriorityExecutor.getInstance().execute(renderThread);
            }

        }catch (Exception e){
            e.printStackTrace();
            finishAnimation();
        }


    }

    /**
     * Drops every cached frame and ends the render loop after its current tick without calling the
     * listener; a later startAnimation creates a new task.
     */
    public  void stopAnimation(){
        if(frameCache != null){
            frameCache.evictAll();
        }

        if(renderThread != null){
            renderThread.stopped = true;
            renderThread = null;
        }
    }

    /** 动画播放完毕 */
    private void finishAnimation() {
        // The task is flagged but kept, so a later startAnimation stops it again and replaces it.
        if(renderThread != null){
            renderThread.stopped = true;
        }

        if (frameListener != null) {
            frameListener.onAnimationEnd();
        }
    }

    /** 缓存位图 */
    private void cacheBitmap(String key, Bitmap bitmap) {
        // A frame already cached is kept and the newly decoded copy is not stored.
        if (getCachedBitmap(key) == null) {
            frameCache.put(key, bitmap);
        }
    }

    /** 获取缓存位图 */
    private Bitmap getCachedBitmap(String key) {
        return frameCache.get(key);
    }




    /** 获取某一帧 */
    public Bitmap getFrame(int frame) {



        String frameString = String.valueOf(frame);
        // The cache key is framesDir/index while the file is framesDir/imageUrl_index.png; e.g.
        // dir /gifts and image URL rose give key /gifts/rose/3 and file /gifts/rose/rose_3.png for
        // frame 3.
        Bitmap bitmap = getCachedBitmap(framesDir + File.separator + frameString);

        if (bitmap == null) {

            BitmapFactory.Options options = new BitmapFactory.Options();

            if(currentConfig == null){
                return null;
            }

            String pathName = framesDir + File.separator + currentConfig.getImageUrl() + "_" + frameString + ".png";
            Logger.debug(TAG,"pathName:"+pathName);
            // Frames are cached under their folder and index, so another animation's frames are
            // never served for this one.
            bitmap = BitmapFactory.decodeFile(pathName, options);
            // decodeFile gives null for a missing or undecodable file; nothing is cached then, so
            // the frame shows empty and the next request reads disk again.
            if (bitmap != null) {
                cacheBitmap(framesDir + File.separator + frameString, bitmap);
            }
        }

        return bitmap;

    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Told once per finishAnimation call: at the natural end of playback or when startAnimation
     * cannot start.
     */
    public interface FrameListener {
        void onAnimationEnd();
    }

}
