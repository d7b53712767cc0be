package com.melteTec.www;

/**
 * The Face++ beautify pass: the native module draws the input texture, with the faces found by
 * the last detection beautified and its sticker package applied, into this filter's frame buffer
 * texture. Its sizes are set as parameters 12 to 15 (GPUImageUtils.PARAM_INPUT_WIDTH on).
 */
class GPUImageFilterBeauty extends GPUImageFilter {
    GPUImageFilterBeauty(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    void setParam(int paramId, int value) {
        switch (paramId) {
            case GPUImageUtils.PARAM_INPUT_WIDTH:
                mInputWidth = value;
                break;
            case GPUImageUtils.PARAM_INPUT_HEIGHT:
                mInputHeight = value;
                break;
            case GPUImageUtils.PARAM_OUTPUT_WIDTH:
                mOutputWidth = value;
                break;
            case GPUImageUtils.PARAM_OUTPUT_HEIGHT:
                mOutputHeight = value;
                break;
            default:
                break;
        }
    }

    @Override
    void onInit() {
        // the native module brings its own shaders
    }

    @Override
    int draw(int textureId) {
        runPendingOnDrawTasks();
        if (!mIsInitialized || mFrameBufferTextures == null) {
            return textureId;
        }
        return FacePPBeautify.processTexture(textureId, mFrameBufferTextures[0]);
    }
}
