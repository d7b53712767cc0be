package com.melteTec.www;

/**
 * Template colour-balance filter: red, green and blue shifts (vec3, -1.0 to 1.0) for the shadows,
 * midtones and highlights, and whether luminosity is kept.
 */
class GPUImageFilterColorBalance extends GPUImageFilterColor {
    GPUImageFilterColorBalance(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    void onInitialized() {
        super.onInitialized();
        // Zero shifts in all three tone ranges leave the colours as they are.
        setParam(GPUImageUtils.SHADOWS_SHIFT, new float[]{0.0f, 0.0f, 0.0f});
        setParam(GPUImageUtils.MIDTONES_SHIFT, new float[]{0.0f, 0.0f, 0.0f});
        setParam(GPUImageUtils.HIGHLIGHTS_SHIFT, new float[]{0.0f, 0.0f, 0.0f});
        // 1.0 keeps luminosity on by default.
        setParam(GPUImageUtils.PRESERVE_LUMINOSITY, 1.0f);
    }
}
