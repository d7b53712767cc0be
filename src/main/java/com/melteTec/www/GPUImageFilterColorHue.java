/*
 * Replaces the caller's fragment shader with one that desaturates pixels whose hue lies in a band
 * around a target hue and leaves the rest unchanged. onInit resolves the hueAdjust and setHue
 * uniforms, and onInitialized pushes the stored hueAdjust. setParam sends both uniforms together
 * in one queued upload.
 */
package com.melteTec.www;

import android.opengl.GLES20;

class GPUImageFilterColorHue extends GPUImageFilterColor {
    // 片段着色器
    private static final String fragShader =
            "\n" +
                    "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform mediump float hueAdjust;\n" +
                    "uniform mediump float setHue;\n" +
                    "const highp vec4 kRGB2YPrime = vec4(0.299, 0.587, 0.114, 0.0);\n" +
                    "const highp vec4 kRGB2I = vec4(0.595716, -0.274453, -0.321263, 0.0);\n" +
                    "const highp vec4 kRGB2Q = vec4(0.211456, -0.522591, 0.31135, 0.0);\n" +
                    "const highp vec4 kYIQ2R = vec4 (1.0, 0.9563, 0.6210, 0.0);\n" +
                    "const highp vec4 kYIQ2G = vec4 (1.0, -0.2721, -0.6474, 0.0);\n" +
                    "const highp vec4 kYIQ2B = vec4 (1.0, -1.1070, 1.7046, 0.0);\n" +
                    "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                    "void main()\n" +
                    "{\n" +
                    "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    highp float YPrime = dot (color, kRGB2YPrime);\n" +
                    "    highp float I = dot (color, kRGB2I);\n" +
                    "    highp float Q = dot (color, kRGB2Q);\n" +
                    "    highp float hue1 = atan (Q, I);\n" +
                    "    float maxHue = 0.0;\n" +
                    "    float minHue = 0.0;\n" +
                    "    highp float hue = degrees(hue1);\n" +
                    "    if (hue < 0.0)\n" +
                    "         hue = 360.0 + hue;\n" +
                    "    highp float chroma = sqrt (I * I + Q * Q);\n" +
                    "    maxHue = setHue + 50.0;\n" +
                    "    minHue = setHue - 50.0;\n" +
                    "    if (minHue < 0.0) {\n" +
                    "        minHue += 360.0;\n" +
                    "    }\n" +
                    "    if (hue <= maxHue && hue > minHue)\n" +
                    "    {\n" +
                    "        lowp float luminance = dot(color.rgb, luminanceWeighting);\n" +
                    "        lowp vec3 greyScaleColor = vec3(luminance);\n" +
                    "        gl_FragColor = vec4(mix(greyScaleColor, color.rgb, hueAdjust), color.w);\n" +
                    "    }\n" +
                    "    else\n" +
                    "    {\n" +
                    "        gl_FragColor = color;\n" +
                    "    }\n" +
                    " }\n";
    // Uniform
    private int 	mUniformHueLocation =-2;
    private int 	mUniformSetHueLocation =-2;
    // 变量
    private float 	mHueAdjust 	= 90.0f;			// 默认90.0f
    /**
     * Centre of the hue window in degrees. It is sent to the shader only from the hueAdjust branch
     * of setParam.
     */
    private float 	mSetHue 	= 144.0f;		    // 默认144.0f

    // The given fragment shader is ignored; this filter always uses its own.
    protected GPUImageFilterColorHue(String vertexShader, String fragmentShader) {

        super(vertexShader, fragShader);
    }

    void onInit()
    {
        super.onInit();
        mUniformHueLocation = GLES20.glGetUniformLocation(getProgram(), "hueAdjust");
        mUniformSetHueLocation = GLES20.glGetUniformLocation(getProgram(), "setHue");
    }

    void onInitialized() {
        super.onInitialized();
        setParam("hueAdjust", mHueAdjust);
    }

    /**
     *
     * @param type "hueAdjust" Compare
     * @param value 参数值
     */
    void setParam(String type, final float value) {
        if ("hueAdjust".compareTo(type) == 0) {
            mHueAdjust = value % 360.0f * (float)Math.PI / 180.0f;
            // The stored weight is the raw value capped above at 1: for example, 0.3 stays 0.3 and
            // 90 becomes 1.0. There is no lower cap, so negative values pass through.
            mHueAdjust = Math.min(value, 1.0f);
            runOnDraw(new Runnable() {
                public void run() {
                    // setHue is uploaded alongside the weight, so each hueAdjust upload also
                    // refreshes the window centre from mSetHue.
                    GLES20.glUniform1f(mUniformSetHueLocation, mSetHue);
                    GLES20.glUniform1f(mUniformHueLocation, mHueAdjust);
                }
            });
        }
    }
}
