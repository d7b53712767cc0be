/*
 * Exposes a single saturation uniform that starts at 1. Its location is found in onInit and the
 * stored value is pushed in onInitialized. setParam stores a new value and defers the glUniform1f
 * call until draw time, where the field is read afresh.
 */
package com.melteTec.www;

import android.opengl.GLES20;

class GPUImageFilterColorSaturation extends GPUImageFilterColor {
    // Uniform
    private int 	mUniformSaturationLocation = -2;
    // 变量
    private float 	mSaturation = 1.0f;

    protected GPUImageFilterColorSaturation(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    void onInit() {
        super.onInit();
        mUniformSaturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    void onInitialized() {
        super.onInitialized();
        setParam("saturation", mSaturation);
    }

    /**
     * @param type "saturation"  Compare
     * @param value saturation
     */
    void setParam(String type, final float value) {
        // Any name other than "saturation" is ignored.
        if ("saturation".compareTo(type) == 0) {
            mSaturation = value;
            runOnDraw(new Runnable() {
                public void run() {
                    GLES20.glUniform1f(mUniformSaturationLocation, mSaturation);
                }
            });
        }
    }
}
