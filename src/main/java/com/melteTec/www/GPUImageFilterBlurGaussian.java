package com.melteTec.www;

/**
 * One pass of a template Gaussian blur: the first filter of the template (flag set) blurs
 * horizontally, the next one vertically.
 */
class GPUImageFilterBlurGaussian extends GPUImageFilter {
    GPUImageFilterBlurGaussian(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    private boolean mHorizontal = false;

    void onInitialized() {
        super.onInitialized();
        setOffsets();
    }

    @Override
    void setFlag(boolean horizontal) {
        // Offsets are set here and in onInitialized, so the flag can be given before or after
        // initialization.
        mHorizontal = horizontal;
        setOffsets();
    }

    /**
     * Only the pass's own axis gets an offset and the other is 0, so each pass blurs one way; e.g.
     * size / 720 for a 720-wide horizontal pass.
     */
    private void setOffsets() {
        float size = GPUImageUtils.VALUE_GAUSSIAN_BLUR_SIZE;
        setParam(GPUImageUtils.SHADER_TEXEL_WIDTH_OFFSET, mHorizontal && mOutputWidth > 0 ? size / mOutputWidth : 0.0f);
        setParam(GPUImageUtils.SHADER_TEXEL_HEIGHT_OFFSET, !mHorizontal && mOutputHeight > 0 ? size / mOutputHeight : 0.0f);
    }
}
