/*
 * Draws a 2D texture as a full quad into the currently bound framebuffer or surface, acting as a
 * final stage without an offscreen buffer. Its fragment shader samples a uniform named
 * outputImageTexture, so onInit is overridden to look up that name and store the location in
 * mUniformInputImageTexture. Other steps are delegated to the superclass.
 */
package com.melteTec.www;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Output filter, 最后一个过滤器，将当前的纹理画面绘制到输出表面上
 */
class GPUImageFilterOutput2Surface extends GPUImageFilter{

    private static final String VERTEX_SHADER_CODE =
            "\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main()\n" +
                    "{\n" +
                    "    textureCoordinate = (inputTextureCoordinate).xy;\n" +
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

    GPUImageFilterOutput2Surface(){
        super(VERTEX_SHADER_CODE, FRAGMENT_SHADER_CODE);
    }


    /**
     * Empty so no offscreen buffer is made; output goes to whatever framebuffer or surface is
     * current.
     */
    @Override
    void initFrameBuffer(){
        // no frame buffer: drawing goes to the current surface
    }


    @Override
    void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onDrawArraysPre(int textureId){
        // 纹理旋转或翻转
        if(mTextureTransformMatrix != null){
            GLES20.glUniformMatrix4fv(mUniformTextureTransformLocation, 1, false, mTextureTransformMatrix, 0);
        }
        if(textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
        super.onDrawArraysPre(textureId);
    }

    @Override
    protected void onDrawArraysAfter(){
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }


    @Override
    void onInit(){
        // The program is rebuilt only when both shader sources are present; otherwise mProgramID
        // keeps its earlier value and the lookups below use it.
        if(mVertexShader != null && mFragmentShader != null){
            mProgramID = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        }
        // save handles
        mAttributePosition = GLES20.glGetAttribLocation(mProgramID, "position");
        mUniformInputImageTexture = GLES20.glGetUniformLocation(mProgramID, "outputImageTexture");
        mAttributeInputTextureCoordinate = GLES20.glGetAttribLocation(mProgramID, "inputTextureCoordinate");
        // The vertex shader declares no textureTransform, so glGetUniformLocation finds no active
        // uniform of that name and returns -1.
        mUniformTextureTransformLocation = GLES20.glGetUniformLocation(mProgramID, "textureTransform");
    }

    @Override
    void setOutputSize(int width, int height){
        // the 16-aligned sizes are computed but not used; the original size is passed on
        if(width % 16 != 0){
            // Rounds up to the next multiple of 16: a width of 1080 has remainder 8, giving 16 - 8
            // + 1080 = 1088. A width already divisible by 16 skips the branch.
            int alignedWidth = 16 - width % 16 + width;
        }
        if(height%16 != 0){
            int alignedHeight = 16 - height % 16 + height;
        }
        // Logs each call at error level before forwarding the unchanged size.
        Log.e("FilterOutput2Surface","GPUImageFilterOutput2Surface|setOutputSize, w = "+width+ " h = "+height);
        super.setOutputSize(width, height);
    }

    @Override
    void onInitialized(){
        super.onInitialized();
    }

}
