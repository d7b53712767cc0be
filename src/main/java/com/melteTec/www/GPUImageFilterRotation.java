/*
 * Redraws a 2D texture into the filter's first framebuffer with its coordinates rotated in quarter
 * turns and optionally scaled, all inside the vertex shader. The rotation and the two scale
 * factors are stored through the setParam overloads and uploaded as uniforms on every draw, so a
 * change takes effect at the next frame. Like the surface output filter, it samples a uniform
 * named outputImageTexture and overrides onInit to look it up.
 */
package com.melteTec.www;

import android.opengl.GLES20;

class GPUImageFilterRotation extends GPUImageFilter{


    /**
     * With unit scales, rotation 1 maps (x, y) to (y, 1 - x), 2 maps it to (1 - x, 1 - y) and 3
     * maps it to (1 - y, x). Any other value, 0 included, also gives (y, 1 - x) and ignores both
     * scales. Rotation 2 scales about the centre: with xScale 0.5, x running from 0 to 1 samples
     * 0.75 down to 0.25. Rotations 1 and 3 centre one axis and anchor the other at 0.
     */
    private static final String VERTEX_SHADER_CODE =
            "\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform mediump int rotation;\n" +
                    "uniform mediump float xScale;\n" +
                    "uniform mediump float yScale;\n" +
                    "void main()\n" +
                    "{\n" +
                    "vec2 textCoor = inputTextureCoordinate.xy;\n" +
                    "if (rotation == 3)\n" +
                    "     textureCoordinate = vec2 (xScale - textCoor.y*xScale ,   textCoor.x * yScale + 0.5 - 0.5*yScale);\n" +
                    "else if (rotation == 2)\n" +
                    "    textureCoordinate = vec2 (0.5 + 0.5*xScale - textCoor.x * xScale, 0.5 + 0.5*yScale - textCoor.y * yScale);\n" +
                    "else if (rotation == 1)\n" +
                    "   textureCoordinate = vec2 (textCoor.y * xScale + 0.5 - 0.5*xScale, yScale -  textCoor.x * yScale);\n" +
                    "else \n" +
                    "    textureCoordinate = vec2(textCoor.y,1.0 - textCoor.x);\n" +
                    "    gl_Position = position;\n" +
                    "}";

    private static final String FRAGMENT_SHADER_CODE = "" +
            "\n" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D outputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(outputImageTexture, textureCoordinate);\n" +
            "}";



    /**
     * Zero by default, which the shader treats like rotation 1 without scaling; set only through
     * the int setParam.
     */
    private int mRotation;
    /**
     * Scales start at 1 so an unset scale leaves coordinates unstretched; set only through the
     * float setParam.
     */
    private float mXscale = 1.0f, mYscale = 1.0f;
    private float mSurfaceXscale ;
    private float mSurfaceYscale ;
    private int mSurfaceRotation;

    private  int index = 0;
    GPUImageFilterRotation(){
        super(VERTEX_SHADER_CODE, FRAGMENT_SHADER_CODE);
    }


    @Override
    protected void onDrawArraysPre(int textureId){
        // 纹理旋转或翻转
        if(mTextureTransformMatrix != null){
            GLES20.glUniformMatrix4fv(mUniformTextureTransformLocation, 1, false, mTextureTransformMatrix, 0);
        }
        // Uniform locations are looked up by name on every draw. glUniform writes to the program
        // currently in use, so this hook must run after glUseProgram with this filter's program.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(getProgram(),"rotation"), mRotation);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(getProgram(),"xScale"),mXscale);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(getProgram(),"yScale"),mYscale);

        if(textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }

        // Binding mFrameBuffers[0] sends the rotated frame offscreen for the next filter;
        // onDrawArraysAfter restores framebuffer 0 and does not call the superclass hook.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        super.onDrawArraysPre(textureId);
    }

    @Override
    protected void onDrawArraysAfter(){
        if(mOutputWidth > 0 && mOutputHeight > 0){

            String filePath = "/sdcard/test2"+ index ++ +".png";
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

    }


    @Override
    void setParam(int paramId, int value){
        // Only PARAM_SET_ROTATION is handled here. PARAM_SET_XSCALE and PARAM_SET_YSCALE must go
        // through the float overload, and other ids are ignored.
        switch(paramId){
            case GPUImageUtils.PARAM_SET_ROTATION:
                mRotation = value;
                break;
        }

    };
    @Override
    void setParam(int paramId, float value){
        // Ids other than the two scale ids are ignored, including PARAM_SET_ROTATION passed as a
        // float.
        switch(paramId){
            case GPUImageUtils.PARAM_SET_XSCALE:
                mXscale = value;
                break;
            case GPUImageUtils.PARAM_SET_YSCALE:
                mYscale = value;
                break;
        }
    };
    @Override
    void onInit(){
        if(mVertexShader != null && mFragmentShader != null){
            mProgramID = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        }
        // save handles
        mAttributePosition = GLES20.glGetAttribLocation(mProgramID, "position");
        mUniformInputImageTexture = GLES20.glGetUniformLocation(mProgramID, "outputImageTexture");
        mAttributeInputTextureCoordinate = GLES20.glGetAttribLocation(mProgramID, "inputTextureCoordinate");
        mUniformTextureTransformLocation = GLES20.glGetUniformLocation(mProgramID, "textureTransform");
    }


}
