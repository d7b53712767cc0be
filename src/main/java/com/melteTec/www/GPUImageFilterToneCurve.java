package com.melteTec.www;

/**
 * Template tone-curve filter: the curve is the template's picture resource, bound as
 * inputImageTexture2 and looked up per colour channel by the template's shader.
 */
class GPUImageFilterToneCurve extends GPUImageFilter {
    /**
     * Sets no uniforms; the template's shader and picture carry the whole curve.
     */
    GPUImageFilterToneCurve(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
