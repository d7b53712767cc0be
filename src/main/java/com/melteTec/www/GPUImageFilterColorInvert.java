/*
 * Passes both shader sources unchanged to the base colour filter, with no parameters.
 */
package com.melteTec.www;

class GPUImageFilterColorInvert extends GPUImageFilterColor {
    protected GPUImageFilterColorInvert(String vertexShader, String fragmentShader) {

        super(vertexShader, fragmentShader);
    }

}
