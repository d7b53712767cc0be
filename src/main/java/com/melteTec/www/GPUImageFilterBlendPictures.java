package com.melteTec.www;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Blends a picture animation over the frame (a gesture overlay): the pictures of the folder
 * main path + sub path, in name order, are shown one after another at the given rate, centred on
 * the given point (or over the whole frame when the point is 0,0), for the given number of loops.
 * When the animation has played, the event gets the key name + sub path and the frame passes
 * through unchanged. Without such a folder, as in an effect template, the template's picture
 * resources are the overlay. Parameters are GPUImageUtils.PARAM_OFFSET_X to PARAM_CAMERA_ROTATION.
 */
class GPUImageFilterBlendPictures extends GPUImageFilter {
    private int mCenterX, mCenterY, mRectWidth, mRectHeight;
    private int mFps, mCount, mLoops;
    private String mMainPath = "", mSubPath = "", mName = "";
    private IGPUImageEvent mEvent;
    private final List<String> mPictures = new ArrayList<>();
    private int mTexture = 0;
    private int mShownFrame = -1;
    private long mStartTime = -1;
    private boolean mFinished = false;

    GPUImageFilterBlendPictures(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    void setParam(int paramId, int value) {
        switch (paramId) {
            case GPUImageUtils.PARAM_OFFSET_X:
                mCenterX = value;
                break;
            case GPUImageUtils.PARAM_OFFSET_Y:
                mCenterY = value;
                break;
            case GPUImageUtils.PARAM_PIC_FPS:
                mFps = value;
                break;
            case GPUImageUtils.PARAM_PIC_COUNT:
                mCount = value;
                break;
            case GPUImageUtils.PARAM_LOOP_COUNT:
                mLoops = value;
                break;
            case GPUImageUtils.PARAM_RECONG_RECTW:
                mRectWidth = value;
                break;
            case GPUImageUtils.PARAM_RECONG_RECTH:
                mRectHeight = value;
                break;
            default:
                break;
        }
    }

    @Override
    void setParam(int paramId, String value) {
        switch (paramId) {
            case GPUImageUtils.PARAM_RESPATH:
                mMainPath = value;
                break;
            case GPUImageUtils.PARAM_SUBPATH:
                mSubPath = value;
                break;
            case GPUImageUtils.PARAM_MAINPATH:
                mName = value;
                break;
            default:
                break;
        }
    }

    @Override
    void setParam(int paramId, IGPUImageEvent event) {
        if (paramId == GPUImageUtils.PARAM_CALLBACK) {
            mEvent = event;
        }
    }

    @Override
    void onInitialized() {
        super.onInitialized();
        File[] files = new File(mMainPath + mSubPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    mPictures.add(file.getPath());
                }
            }
            Collections.sort(mPictures);
        }
        if (mCount <= 0 || mCount > mPictures.size()) {
            mCount = mPictures.size();
        }
    }

    @Override
    int draw(int textureId) {
        if (mPictures.isEmpty()) {
            // a template's blend: its picture resources are the overlay
            return super.draw(textureId);
        }
        if (mFinished) {
            return textureId;
        }
        long now = System.currentTimeMillis();
        if (mStartTime < 0) {
            mStartTime = now;
        }
        int frame = mFps > 0 ? (int) ((now - mStartTime) * mFps / 1000) : 0;
        if (frame >= mCount * Math.max(mLoops, 1)) {
            mFinished = true;
            if (mEvent != null) {
                mEvent.onEvent(mName + mSubPath);
            }
            return textureId;
        }
        showFrame(frame % mCount);
        return super.draw(textureId);
    }

    /** Loads the picture of the frame into the overlay texture and places it. */
    private void showFrame(int frame) {
        if (frame == mShownFrame) {
            return;
        }
        mShownFrame = frame;
        Bitmap bitmap = BitmapFactory.decodeFile(mPictures.get(frame));
        if (bitmap == null) {
            return;
        }
        OpenGlUtils.deleteTexture(mTexture);
        mTexture = OpenGlUtils.loadTexture(bitmap);
        float width = mOutputWidth > 0 ? mOutputWidth : 1;
        float height = mOutputHeight > 0 ? mOutputHeight : 1;
        final float[] param = (mCenterX == 0 && mCenterY == 0)
                ? new float[]{1.0f, 1.0f, 0.5f, 0.5f}
                : new float[]{(mRectWidth > 0 ? mRectWidth : bitmap.getWidth()) / width,
                (mRectHeight > 0 ? mRectHeight : bitmap.getHeight()) / height,
                mCenterX / width, mCenterY / height};
        bitmap.recycle();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(GLES20.glGetUniformLocation(getProgram(), "param"), 1, param, 0);
            }
        });
    }

    @Override
    protected void onDrawArraysPre(int textureId) {
        super.onDrawArraysPre(textureId);
        if (mTexture == 0) {
            return;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2"), 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    void onDestroy() {
        OpenGlUtils.deleteTexture(mTexture);
        mTexture = 0;
    }
}
