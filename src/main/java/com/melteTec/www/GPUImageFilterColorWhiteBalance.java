/*
 * Adjusts white balance through temperature and tint uniforms. onInit resolves both locations, and
 * onInitialized pushes the stored Kelvin temperature and tint through setParam. setParam converts
 * each value to the shader's scale before queueing the upload for the draw.
 */
package com.melteTec.www;

import android.opengl.GLES20;

class GPUImageFilterColorWhiteBalance extends GPUImageFilterColor {

    // Uniform
    private int 	mUniformTintLocation = -2;
    private int 	mUniformTemperatureLocation = -2;
    // 变量
    private float 	mTint 			= 0.0f;
    private float 	mTemperature 		= 5000.0f;

    protected GPUImageFilterColorWhiteBalance(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    void onInit()	{
        super.onInit();
        mUniformTintLocation = GLES20.glGetUniformLocation(getProgram(), "tint");
        mUniformTemperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
    }

    void onInitialized() {
        super.onInitialized();
        setParam("temperature", mTemperature);
        setParam("tint", mTint);
    }

    /**
     * @param type "temperature"  "tint" Compare
     * @param value temperature; tint
     */
    void setParam(String type, final float value) {
        if ("temperature".compareTo(type) == 0) {
            // Maps Kelvin to a shader offset around 5000, with a steeper slope below: 4000 gives
            // -0.4, 6500 gives 0.09 and 5000 gives 0. mTemperature keeps the Kelvin value.
            mTemperature = value;
            // The converted value is captured in a final local, so each queued upload sends the
            // value from its own call rather than re-reading a field.
            final float temperature = value < 5000.0f ? (float)(0.0004 * (value - 5000.0f)) : (float)(0.00006 * (value - 5000.0f));
            runOnDraw(new Runnable() {
                public void run() {
                    GLES20.glUniform1f(mUniformTemperatureLocation, temperature);
                }
            });
        } else  if ("tint".compareTo(type) == 0) {
            mTint = value;
            // Tint is scaled by 1/100: for example, 50 becomes 0.5 and -100 becomes -1.0. mTint
            // keeps the unscaled value, which onInitialized passes back through this conversion.
            final float tint = value / 100.0f;
            runOnDraw(new Runnable() {
                public void run() {
                    GLES20.glUniform1f(mUniformTintLocation, tint);
                }
            });
        }
    }

}
