/*
 * Tints the image toward a colour at a given intensity, with both held as uniforms. onInit
 * resolves the two locations, and onInitialized pushes the stored values through the two setParam
 * overloads. Each overload updates its field, then queues a GL upload for the draw.
 */
package com.melteTec.www;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

class GPUImageFilterColorMonochrome extends GPUImageFilterColor {
    // Uniform
    private int 	mUniformIntensityLocation = -2;
    private int 	mUniformColorLocation = -2;
    // 变量
    private float 	mIntensity 			= 1.0f;
    /**
     * Cloned so that writes from setParam change only this filter's copy, not the shared
     * GPUImageUtils constant.
     */
    private float[] 	mColor 	= GPUImageUtils.MONOCHROME_COLOR.clone();	// Color

    protected GPUImageFilterColorMonochrome(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    void onInit()	{
        super.onInit();
        mUniformIntensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        mUniformColorLocation = GLES20.glGetUniformLocation(getProgram(), "color");
    }

    void onInitialized() {
        super.onInitialized();
        setParam("intensity", mIntensity);
        setParam("color", mColor);
    }

    /**
     * @param type "color"  Compare
     * @param value array
     */
    void setParam(String type, final float[] value) {
        // Arrays shorter than mColor are ignored, and longer ones contribute only their first
        // mColor.length entries. A null array throws here.
        if (value.length >= mColor.length) {
            if ("color".compareTo(type) == 0) {
                System.arraycopy(value, 0, mColor, 0, mColor.length);
                runOnDraw(new Runnable() {
                    public void run() {
                        // FloatBuffer.wrap shares mColor without copying, so the upload sends
                        // whatever the array holds when the Runnable runs.
                        GLES20.glUniform3fv(mUniformColorLocation, 1, FloatBuffer.wrap(mColor));
                    }
                });
            }
        }
    }

    /**
     *
     * @param type "intensity"  Compare
     * @param value intensity
     */
    void setParam(String type, final float value) {
        if ("intensity".compareTo(type) == 0) {
            mIntensity = value;
            runOnDraw(new Runnable() {
                public void run() {
                    GLES20.glUniform1f(mUniformIntensityLocation, mIntensity);
                }
            });
        }
    }
}
