package com.melteTec.www;

/**
 * Template colour filter with one uniform, "contrast": contrast, 1.0 leaves the picture as it is.
 */
class GPUImageFilterColorContrast extends GPUImageFilterColor {
    GPUImageFilterColorContrast(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    void onInitialized() {
        super.onInitialized();
        // A new filter keeps the picture as it is until contrast is set.
        setParam(GPUImageUtils.CONTRAST, 1.0f);
    }
}
