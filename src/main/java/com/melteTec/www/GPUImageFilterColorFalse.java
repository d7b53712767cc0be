package com.melteTec.www;

/**
 * Template false-colour filter: maps dark pixels to the first colour and bright ones to the second
 * (vec3 uniforms).
 */
class GPUImageFilterColorFalse extends GPUImageFilterColor {
    GPUImageFilterColorFalse(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    void onInitialized() {
        super.onInitialized();
        // Defaults: dark blue (0, 0, 0.5) for the darkest pixels, pure red for the brightest.
        setParam(GPUImageUtils.FIRST_COLOR, new float[]{0.0f, 0.0f, 0.5f});
        setParam(GPUImageUtils.SECOND_COLOR, new float[]{1.0f, 0.0f, 0.0f});
    }
}
