/*
 * Adds one float gamma uniform to the base colour filter. onInit looks up its location in the
 * program, onInitialized pushes the stored value, and setParam records a new value and queues its
 * upload for the draw.
 */
package com.melteTec.www;

import android.opengl.GLES20;

class GPUImageFilterColorGamma extends GPUImageFilterColor {
    // Uniform
    private int 	mUniformGammaLocation 		= -2;
    // 变量
    private float 	mGamma 						= 1.0f;

    protected GPUImageFilterColorGamma(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    void onInit()	{
        super.onInit();

        mUniformGammaLocation = GLES20.glGetUniformLocation(getProgram(), "gamma");
    }

    void onInitialized() {
        super.onInitialized();
        setParam("gamma", mGamma);
    }

    /**
     * @param type "gamma" Compare
     * @param value gamma
     */
    void setParam(String type, final float value) {
        // Only the exact name "gamma" is accepted. Other names are ignored, and a null name throws
        // from compareTo.
        if ("gamma".compareTo(type) == 0) {
            mGamma = value;

            runOnDraw(new Runnable() {
                public void run() {
                    GLES20.glUniform1f(mUniformGammaLocation, mGamma);
                }
            });
        }
    }
}
