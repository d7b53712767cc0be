package com.melteTec.www;

/**
 * Template bilateral (edge-keeping) blur: samples one texel around each pixel, weighted by colour
 * distance through "distanceNormalizationFactor".
 */
class GPUImageFilterBlurBilateral extends GPUImageFilter {
    GPUImageFilterBlurBilateral(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    void onInitialized() {
        super.onInitialized();
        setParam(GPUImageUtils.SHADER_DISTANCE_NORMALIZATION_FACTOR, 8.0f);
        // Texel offsets are one pixel in texture units, e.g. 1/720 for a 720-wide output; an
        // unknown size of 0 gives offset 0.
        setParam(GPUImageUtils.SHADER_TEXEL_WIDTH_OFFSET, mOutputWidth > 0 ? 1.0f / mOutputWidth : 0.0f);
        setParam(GPUImageUtils.SHADER_TEXEL_HEIGHT_OFFSET, mOutputHeight > 0 ? 1.0f / mOutputHeight : 0.0f);
    }
}
