/*
 * Abstract SurfaceView that steps through the frames of a video held by a native edit object,
 * paints each frame scaled to the surface, and lets a subclass draw over it in OnCustomDraw. The
 * edit object lives from surfaceCreated to surfaceDestroyed, so SetVideoUrl and the frame calls
 * fail until the surface is up. Next, Previous and Refresh go through DrawFrame. DrawFrame locks
 * the surface, calls the overridden draw to fetch and paint the frame at mCurrentFrame, then adds
 * the custom drawing. Apply instead renders OnCustomDraw into an offscreen bitmap sized in
 * surfaceChanged and hands it to the native setFrameImage.
 */
package com.melteTec.www;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class VideoEditView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mSurfaceHolder = null;

    private String TAG = "VideoEditView";

    /**
     * -1 means the count has not been read yet, and while it is -1, DrawFrame and ApplyFrame
     * reject every index.
     */
    protected int mTotalFrames = -1;
    protected int mCurrentFrame  = -1;

    /**
     * A fixed 480 by 480 size, requested from the native side in setVideoUrl and used for
     * bmpVideo. Frames with any other pixel count are not drawn.
     */
    private int mImageWidth  = 480;
    private int mImageHeight = 480;
    private int mCanvasWidth = -1;
    private int mCanvasHeight = -1;

    protected Bitmap mBitmap = null;
    protected Canvas mCanvas = null;

    /**
     * Constructing melteTec loads the JNI library, and only the first load in the process does any
     * work.
     */
    private melteTec          _libs       = new melteTec();
    private Edit         _edit       = null;

    Bitmap             bmpVideo          = Bitmap.createBitmap(mImageWidth,mImageHeight, Bitmap.Config.ARGB_8888);
    Paint              mPaint            = new Paint();

    public VideoEditView(Context context) {
        super(context);
        init();
    }

    public VideoEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VideoEditView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    /**
     *
     * @param url video url
     */
    public boolean SetVideoUrl(String url)
    {
        if(_libs != null &&  _edit != null) {
            // The native call signals success with 0.
            if (_libs.setVideoUrl(_edit, url, mImageWidth, mImageHeight) == 0) {
                // mTotalFrames is reset so the count is read again for the new URL.
                mTotalFrames = -1;
                mTotalFrames = GetFrameCount();
                mCurrentFrame = 0;
                return true;
            }
        }

        return false;
    }


    public int GetFrameCount()
    {
        // Asks the native side only while the cached value is -1 and the edit object exists.
        // Otherwise it returns the cache, which is -1 before any video is set.
        if(mTotalFrames == -1 &&  _libs != null &&  _edit != null) {
            mTotalFrames = _libs.getFrameCount(_edit);
        }
        return mTotalFrames;
    }

    /**
     * Deletes the current frame from the frame array
     */
    public int Delete(){
        // Returns the native result, or -1 when no edit object exists.
        return RemoveFrame(mCurrentFrame);
    }

    /**
     * Draws the next frame from the array onto View
     */
    public boolean Next()
    {
        // Example: with 10 frames the index stops at 9, so Next at 9 returns false without
        // drawing.
        if(mCurrentFrame < mTotalFrames - 1){
            return DrawFrame(++mCurrentFrame);
        }
        else
        {
            return false;
        }
    }

    /**
     * Draws the previous frame from the array onto View
     */
    public boolean Previous()
    {
        if(mCurrentFrame > 0){
            return DrawFrame(--mCurrentFrame);
        }
        else
        {
            return false;
        }
    }

    /**
     * Draws the current frame onto View
     */
    public boolean Refresh()
    {
        return DrawFrame(mCurrentFrame);
    }

    /**
     * Applies the custom drawing to the current frame
     */
    public boolean Apply()
    {
        return ApplyFrame(mCurrentFrame);
    }

    public int GetCurrentFrameIndex()
    {
        return mCurrentFrame;
    }

    protected int RemoveFrame(int index)
    {
        int nRet = -1;
        if(_libs != null &&  _edit != null)
        {
            int mark = index;
            // -1 stands for the current frame.
            if(index == -1) {
                mark = mCurrentFrame;
            }
            nRet = _libs.removeFrame(_edit,mark);
        }
        return nRet;
    }

    protected boolean DrawFrame(int index)
    {
        // This range check also rejects every index while mTotalFrames is still -1.
        if (index >= 0 && index < mTotalFrames) {
            if (mSurfaceHolder != null) {
                Canvas canvas = mSurfaceHolder.lockCanvas();
                // lockCanvas returns null when the surface is not ready to draw.
                if (canvas == null) {
                    return false;
                }

                // The video is drawn first and the subclass overlay second, so the overlay stays
                // on top.
                DrawVideoFrame(canvas, index);
                OnCustomDraw(canvas,index);

                mSurfaceHolder.unlockCanvasAndPost(canvas);

                return true;
            }
        }

        return false;
    }

    protected boolean ApplyFrame(int index)
    {
        if (index >= 0 && index < mTotalFrames) {
            mCanvas.drawARGB(0, 0, 0, 0);
            // mCanvas exists only after surfaceChanged, so Apply needs the surface sized first.
            // The overlay goes into mBitmap, not onto the screen.
            OnCustomDraw(mCanvas,index);
            if(_libs != null &&  _edit != null)
            {
                // The native return value is not checked, so true only means the bitmap was handed
                // over.
                _libs.setFrameImage(_edit,index,mBitmap);
                return true;
            }
        }
        return false;
    }

    private void DrawVideoFrame(Canvas canvas, int index)
    {
        mCurrentFrame = index;
        {
            if(_libs != null &&  _edit != null)
            {
                // Calls the overridden draw below, which reads the frame at the mCurrentFrame just
                // set.
                VideoEditView.this.draw(canvas);
            }
        }
    }

    private void init(){

        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        this.setFocusable(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

        // The canvas is locked only to read the surface's real size. draw uses that size as its
        // target rectangle, and the offscreen bitmap takes it too.
        Canvas canvas = holder.lockCanvas();
        mCanvasWidth = canvas.getWidth();
        mCanvasHeight = canvas.getHeight();
        holder.unlockCanvasAndPost(canvas);

        // Recreated on every size change, so Apply's overlay bitmap matches the surface.
        mBitmap = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);

        Log.e(TAG, "surfaceChanged:width=" + mCanvasWidth + ",height=" + mCanvasHeight);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e(TAG,"surfaceCreated");
        // Created once per surface lifetime. surfaceDestroyed frees it and nulls the field, so the
        // next surfaceCreated makes a fresh one.
        if(_edit==null) {
            _edit = _libs.createEdit();
        }

        mPaint.setAntiAlias(true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e(TAG,"surfaceDestroyed");
        if(_edit!=null){
            _libs.destroyEdit(_edit);
            _edit = null;
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        // The native side returns one int per pixel. The length check guards setPixels, which
        // needs exactly mImageWidth*mImageHeight values: 230,400 for 480 by 480.
        int [] VideoRGB = _libs.getVideoFrame(_edit,mCurrentFrame);
        if(VideoRGB!=null && VideoRGB.length == mImageWidth*mImageHeight) {
            bmpVideo.setPixels(VideoRGB, 0, mImageWidth, 0, 0, mImageWidth, mImageHeight);
            // Stretches the 480 by 480 frame over the whole canvas without keeping its aspect
            // ratio.
            RectF rf = new RectF(0,0,mCanvasWidth,mCanvasHeight);
            canvas.drawBitmap(bmpVideo, null, rf, mPaint);
        }

    }

    /**
     * Called both for on-screen drawing and for Apply's offscreen bitmap, so it should draw only
     * from frameindex and the subclass's own state.
     */
    public abstract void OnCustomDraw(Canvas canvas,int frameindex);

}
