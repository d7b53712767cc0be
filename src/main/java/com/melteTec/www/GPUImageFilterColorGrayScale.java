/*
 * Passes both shader sources straight to the base colour filter and adds no uniforms or
 * parameters.
 */
package com.melteTec.www;

class GPUImageFilterColorGrayScale extends GPUImageFilterColor {
    protected GPUImageFilterColorGrayScale(String vertexShader, String fragmentShader) {

        super(vertexShader, fragmentShader);
    }
}
