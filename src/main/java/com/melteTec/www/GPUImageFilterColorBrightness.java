package com.melteTec.www;

/**
 * Template colour filter with one uniform, "brightness": brightness, -1.0 to 1.0, 0.0 leaves the picture as it is.
 */
class GPUImageFilterColorBrightness extends GPUImageFilterColor {
    GPUImageFilterColorBrightness(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    void onInitialized() {
        super.onInitialized();
        // Starts at 0.0, so a new filter changes nothing until a value is set.
        setParam(GPUImageUtils.BRIGHTNESS, 0.0f);
    }
}
