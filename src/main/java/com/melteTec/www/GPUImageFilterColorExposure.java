package com.melteTec.www;

/**
 * Template colour filter with one uniform, "exposure": exposure in stops, 0.0 leaves the picture as it is.
 */
class GPUImageFilterColorExposure extends GPUImageFilterColor {
    GPUImageFilterColorExposure(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    void onInitialized() {
        super.onInitialized();
        // Zero stops by default, so the picture is unchanged until set.
        setParam(GPUImageUtils.EXPOSURE, 0.0f);
    }
}
