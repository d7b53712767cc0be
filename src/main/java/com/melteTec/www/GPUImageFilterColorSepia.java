/*
 * Applies a colour matrix blended by an intensity, both held as uniforms. onInit looks up
 * "intensity" and "colormatrix", and onInitialized pushes the stored values through the float and
 * array setParam overloads. Each overload updates its field and queues a GL upload for the draw.
 */
package com.melteTec.www;

import android.opengl.GLES20;

class GPUImageFilterColorSepia extends GPUImageFilterColor {
    // Uniform
    private int 	mUniformIntensityLocation = -2;
    private int 	mUniformColorMatrixLocation = -2;
    // 变量
    private float 	mIntensity = 1.0f;
    /**
     * Cloned so that setParam overwrites only this filter's matrix and leaves the shared
     * GPUImageUtils constant intact.
     */
    private float[] mColorMatrix 	= GPUImageUtils.SEPIA_COLOR_MATRIX.clone();	// ColorMatrix

    protected GPUImageFilterColorSepia(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    void onInit() {
        super.onInit();
        mUniformIntensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        mUniformColorMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "colormatrix");
    }

    void onInitialized() {
        super.onInitialized();
        setParam("intensity", mIntensity);
        setParam("colormatrix", mColorMatrix);
    }

    /**
     * @param type "colormatrix" Compare
     * @param value colorMatrix
     */
    void setParam(String type, final float[] value) {
        // Arrays shorter than mColorMatrix are ignored, and longer ones are truncated to its
        // length. A null array throws.
        if (value.length >= mColorMatrix.length) {
            if ("colormatrix".compareTo(type) == 0) {
                System.arraycopy(value, 0, mColorMatrix, 0, mColorMatrix.length);
                runOnDraw(new Runnable() {
                    public void run() {
                        // Uploads one 4x4 matrix from offset 0 without transposing, so the array
                        // is read in column-major order as GL defines.
                        GLES20.glUniformMatrix4fv(mUniformColorMatrixLocation, 1, false, mColorMatrix, 0);
                    }
                });
            }
        }
    }

    /**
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
