/*
 * Callback receiving camera frames as a GL texture with a matrix and timestamp, plus shared EGL
 * context handling.
 */
package com.melteTec.www;

import android.opengl.EGLContext;

interface ICameraData {
    int updateSharedContext(EGLContext ctx);
    void destroySharedContext();
    void handleCameraData(int texture_in, float[] matrix, long ts);
}
