/*
 * Controls shadow and highlight strength through two float uniforms. Locations are looked up in
 * onInit once the base filter has its program, and onInitialized replays the stored values
 * (shadows 1, highlights 0 at first) via setParam. setParam matches the name exactly, stores the
 * value and hands the glUniform1f call to runOnDraw.
 */
package com.melteTec.www;

import android.opengl.GLES20;

class GPUImageFilterColorHighlightShadow extends GPUImageFilterColor {
    // Uniform
    private int 	mUniformShadowsLocation = -2;
    private int 	mUniformHighlightsLocation = -2;
    // 变量
    private float 	mShadows 	= 1.0f;			// 默认1.0f
    private float 	mHighlights 	= 0.0f;			// 默认0.0f

    protected GPUImageFilterColorHighlightShadow(String vertexShader, String fragmentShader) {

        super(vertexShader, fragmentShader);
    }

    void onInit() {
        super.onInit();
        mUniformShadowsLocation = GLES20.glGetUniformLocation(getProgram(), "shadows");
        mUniformHighlightsLocation = GLES20.glGetUniformLocation(getProgram(), "highlights");
    }

    void onInitialized() {
        super.onInitialized();
        setParam("shadows", mShadows);
        setParam("highlights", mHighlights);
    }

    /**
     * @param type "shadows"  "highlights" Compare
     * @param value 参数值
     */
    void setParam(String type, final float value) {
        if ("shadows".compareTo(type) == 0) {
            mShadows = value;
            runOnDraw(new Runnable() {
                public void run() {
                    GLES20.glUniform1f(mUniformShadowsLocation, mShadows);
                }
            });
        } else if ("highlights".compareTo(type) == 0){
            mHighlights = value;
            runOnDraw(new Runnable() {
                public void run() {
                    GLES20.glUniform1f(mUniformHighlightsLocation, mHighlights);
                }
            });
        }
    }
}
