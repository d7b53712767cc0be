/*
 * Drives two float uniforms, slope and distance, on top of the base colour filter. onInit resolves
 * both locations after the base setup, and onInitialized pushes the stored values (slope 0,
 * distance 0.2 at first) through setParam. Later setParam calls update a field and queue a GL
 * upload that reads that field when it runs.
 */
package com.melteTec.www;

import android.opengl.GLES20;

class GPUImageFilterColorHaze extends GPUImageFilterColor {

    // Uniform
    private int 	mUniformSlopeLocation = -2;
    private int 	mUniformDistanceLocation = -2;
    // 变量
    private float 	mSlope 	= 0.0f;
    private float 	mDistance 	= 0.2f;

    protected GPUImageFilterColorHaze(String vertexShader, String fragmentShader) {

        super(vertexShader, fragmentShader);
    }

    void onInit() {
        super.onInit();
        mUniformSlopeLocation = GLES20.glGetUniformLocation(getProgram(), "slope");
        mUniformDistanceLocation = GLES20.glGetUniformLocation(getProgram(), "distance");
    }

    void onInitialized() {
        super.onInitialized();
        setParam("slope", mSlope);
        setParam("distance", mDistance);
    }

    /**
     * @param type "slope"  "distance" Compare
     * @param value 值
     */
    void setParam(String type, final float value) {
        if ("slope".compareTo(type) == 0) {
            mSlope = value;
            // The queued Runnable reads mSlope when it runs, so if several updates are queued
            // before a draw, each one uploads the latest value.
            runOnDraw(new Runnable() {
                public void run() {
                    GLES20.glUniform1f(mUniformSlopeLocation, mSlope);
                }
            });
        } else if ("distance".compareTo(type) == 0) {
            mDistance = value;
            runOnDraw(new Runnable() {
                public void run() {
                    GLES20.glUniform1f(mUniformDistanceLocation, mDistance);
                }
            });
        }
    }
}
