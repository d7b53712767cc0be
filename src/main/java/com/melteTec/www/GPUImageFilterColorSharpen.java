/*
 * Sharpens using a strength uniform plus the reciprocals of the input width and height. onInit
 * resolves the three locations, and onInitialized pushes the strength and derives the two
 * reciprocals from mInputWidth and mInputHeight. setParam stores each value and queues its upload
 * for the draw.
 */
package com.melteTec.www;

import android.opengl.GLES20;

class GPUImageFilterColorSharpen extends GPUImageFilterColor {
    // Uniform
    private int 	mUniformSharpenessLocation = -2;
    private int 	mUniformImageWidthFactorLocation = -2;
    private int 	mUniformImageHeightFactorLocation = -2;
    // 变量
    private float 	mSharpeness = 2.0f;
    /**
     * Holds the reciprocal as passed to setParam, not the width itself. It stays 1.0 until
     * onInitialized supplies the real factor.
     */
    private float 	mWidth = 1.0f;				    // 1 / mInputWidth
    private float 	mHeight = 1.0f;					// 1 / mInputHeight

    protected GPUImageFilterColorSharpen(String vertexShader, String fragmentShader) {

        super(vertexShader, fragmentShader);
    }

    void onInit() {
        super.onInit();
        mUniformSharpenessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpeness");
        mUniformImageWidthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidthFactor");
        mUniformImageHeightFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeightFactor");
    }

    void onInitialized() {
        super.onInitialized();
        setParam("sharpeness", mSharpeness);

        // The factors reflect the input size known at initialisation: for a 1080 by 1920 input
        // they are about 0.000926 and 0.000521. If the size changes later, setParam has to be
        // called again with new reciprocals.
        setParam("imageWidthFactor", 1.0f / mInputWidth);
        setParam("imageHeightFactor", 1.0f / mInputHeight);

    }

    /**
     * @param type "sharpeness"  "imageWidthFactor"  "imageHeightFactor" Compare
     * @param value sharpeness,  1.0f / mInputWidth, 1.0f / mInputHeight
     */
    void setParam(String type, final float value) {
        if ("sharpeness".compareTo(type) == 0) {
            mSharpeness = value;
            runOnDraw(new Runnable() {
                public void run() {
                    GLES20.glUniform1f(mUniformSharpenessLocation, mSharpeness);
                }
            });
        } else if ("imageWidthFactor".compareTo(type) == 0){
            mWidth = value;
            runOnDraw(new Runnable() {
                public void run() {
                    GLES20.glUniform1f(mUniformImageWidthFactorLocation, mWidth);
                }
            });
        } else if ("imageHeightFactor".compareTo(type) == 0){
            mHeight = value;
            runOnDraw(new Runnable() {
                public void run() {
                    GLES20.glUniform1f(mUniformImageHeightFactorLocation, mHeight);
                }
            });
        }
    }
}
