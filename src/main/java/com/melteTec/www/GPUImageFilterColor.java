package com.melteTec.www;

import android.opengl.GLES20;

/**
 * Base of the colour filters, whose shaders come from the effect templates; vector uniforms are set
 * by name like the float ones.
 */
class GPUImageFilterColor extends GPUImageFilter {
    GPUImageFilterColor(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /** Sets the shader's vec3 (3 values) or vec4 uniform of that name. */
    void setParam(final String name, final float[] value) {
        // The uniform is set in a queued task, when the program exists and the GL context is
        // current.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // An unknown name gives location -1, and GL ignores uniform calls on -1.
                int location = GLES20.glGetUniformLocation(getProgram(), name);
                // Any length other than 3 is sent as vec4, so such an array needs at least four
                // values.
                if (value.length == 3) {
                    GLES20.glUniform3fv(location, 1, value, 0);
                } else {
                    GLES20.glUniform4fv(location, 1, value, 0);
                }
            }
        });
    }
}
