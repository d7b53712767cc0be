/*
 * Scales the red, green and blue channels through three float uniforms, each starting at 1. onInit
 * resolves the three locations after the base setup, and onInitialized replays the current values
 * through setParam. setParam picks the channel by exact name, stores the value and queues a
 * glUniform1f call for the draw.
 */
package com.melteTec.www;

import android.opengl.GLES20;

class GPUImageFilterColorRGB extends GPUImageFilterColor {
    // Uniform
    private int 	mUniformRedLocation = -2;
    private int 	mUniformGreenLocation = -2;
    private int 	mUniformBlueLocation = -2;
    // 变量
    private float 	mRed 	= 1.0f;
    private float 	mBlue 	= 1.0f;
    private float 	mGreen 	= 1.0f;

    protected GPUImageFilterColorRGB(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    void onInit() {
        super.onInit();
        mUniformRedLocation = GLES20.glGetUniformLocation(getProgram(), "red");
        mUniformGreenLocation = GLES20.glGetUniformLocation(getProgram(), "green");
        mUniformBlueLocation = GLES20.glGetUniformLocation(getProgram(), "blue");
    }

    void onInitialized() {
        super.onInitialized();
        setParam("red", mRed);
        setParam("green", mGreen);
        setParam("blue", mBlue);
    }

    /**
     * @param type  "red"  "green"  "blue" Compare
     * @param value 参数值
     */
    void setParam(String type, final float value) {
        // Each branch writes only its own field and uniform, so channels can be set independently.
        // An unknown name changes nothing.
        if ("red".compareTo(type) == 0) {
            mRed = value;
            runOnDraw(new Runnable() {
                public void run() {
                    // The Runnable reads mRed when it runs rather than capturing value, so several
                    // queued red updates all send the latest one.
                    GLES20.glUniform1f(mUniformRedLocation, mRed);
                }
            });
        } else if ("green".compareTo(type) == 0) {
            mGreen = value;
            runOnDraw(new Runnable() {
                public void run() {
                    GLES20.glUniform1f(mUniformGreenLocation, mGreen);
                }
            });
        } else if ("blue".compareTo(type) == 0) {
            mBlue = value;
            runOnDraw(new Runnable() {
                public void run() {
                    GLES20.glUniform1f(mUniformBlueLocation, mBlue);
                }
            });
        }
    }
}
