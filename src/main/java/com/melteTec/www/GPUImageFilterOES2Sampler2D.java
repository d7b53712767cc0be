/*
 * Draws an external OES texture onto a 2D quad inside the filter's first framebuffer, so later
 * filters can read the frame as an ordinary 2D texture. The vertex shader applies the texture
 * transform matrix to each coordinate. The draw hooks bind the input texture and the framebuffer
 * before the draw and unbind both afterwards.
 */
package com.melteTec.www;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * 作为输出的起始过滤器
 * 将OpenGL外部纹理（视频录制帧）转换为二维纹理,并且输出到指定的帧缓冲区中
 */
class GPUImageFilterOES2Sampler2D extends GPUImageFilter{

    static final String VSCODE  =
            "\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform mat4 textureTransform;\n" +
                    "void main()\n" +
                    "{\n" +
                    "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
                    "    gl_Position = position;\n" +
                    "}";

    /**
     * The external-image extension and samplerExternalOES are required because the input texture
     * is bound to GL_TEXTURE_EXTERNAL_OES, not GL_TEXTURE_2D.
     */
    static final String FSCODE =
            "\n" +
                    "#extension GL_OES_EGL_image_external : require\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform samplerExternalOES inputImageTexture;\n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";

    private  int index = 0;




    GPUImageFilterOES2Sampler2D(){
        super(VSCODE, FSCODE);

    }


    @Override
    protected void onDrawArraysPre(int textureId){
        // 纹理旋转或翻转
        if(mTextureTransformMatrix != null){
            GLES20.glUniformMatrix4fv(mUniformTextureTransformLocation, 1, false, mTextureTransformMatrix, 0);
        }
        // A texture id of -1 skips binding and leaves whatever texture is already on unit 0.
        if(textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        super.onDrawArraysPre(textureId);
    }

    @Override
    protected void onDrawArraysAfter(){

        if(mOutputWidth > 0 && mOutputHeight > 0){
            String filePath = "/sdcard/test1"+ index++ +".png";
        }

        // Resetting to framebuffer 0 lets a following filter that binds none, such as the screen
        // output, draw to the default target.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        super.onDrawArraysAfter();
    }


}
