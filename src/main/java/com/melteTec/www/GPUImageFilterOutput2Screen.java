/*
 * Draws a 2D texture as a full quad into whatever framebuffer is bound, with no framebuffer of its
 * own, making it a final stage for display. Its draw clears the target, sets the viewport to the
 * output size and runs pending tasks. It then binds the program, the vertex buffer and the
 * texture-coordinate buffer, and calls the pre and post hooks around a four-vertex strip.
 */
package com.melteTec.www;

import android.opengl.GLES20;

/**
 * Output filter, 最后一个过滤器，将当前顶点Buffer和纹理ID的同位置画面显示到屏幕上
 */
class GPUImageFilterOutput2Screen extends GPUImageFilter{


    static final String VERTEX_SHADER_CODE =
            "\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main()\n" +
                    "{\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "    gl_Position = position;\n" +
                    "}\n";

    static final String FRAGMENT_SHADER_CODE =
            "\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}\n";


    GPUImageFilterOutput2Screen(){
        super(VERTEX_SHADER_CODE, FRAGMENT_SHADER_CODE);
    }


    /**
     * Empty so no offscreen buffer is created; the draw relies on earlier filters having reset the
     * binding to framebuffer 0.
     */
    @Override
    void initFrameBuffer(){
        // no frame buffer: drawing goes straight to the screen
    }

    @Override
    protected void onDrawArraysPre(int textureId){

        if(mTextureTransformMatrix != null){
            GLES20.glUniformMatrix4fv(mUniformTextureTransformLocation, 1, false, mTextureTransformMatrix, 0);
        }

        if(mVertexTransformMatrix != null){
        }
        if(textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
        super.onDrawArraysPre(textureId);
    }

    /**
     * Only unbinds the 2D texture and does not call the superclass hook.
     */
    @Override
    protected void onDrawArraysAfter(){
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }


    /**
     * 绘制显示图像
     * @param textureId 纹理ID
     * @return 0 成功，-2 未初始化
     */
    @Override
    int draw(int textureId){
        // Starts at GL_NO_ERROR (0) and changes only to -2 when the filter is uninitialized; GL
        // errors raised during the draw are not checked.
        int ret = GLES20.GL_NO_ERROR;
        GLES20.glClearColor(0,0,0,0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0,0,mOutputWidth,mOutputHeight);

        // Pending tasks run after the clear but before the initialization check, so they run even
        // on a call that then returns -2.
        runPendingOnDrawTasks();
        if(!mIsInitialized){
            ret = -2;
        }else{
            GLES20.glUseProgram(mProgramID);

            // Rewinds each buffer to index 0 so glVertexAttribPointer reads from the first vertex,
            // two floats per vertex with stride 0.
            mVertexCoordinate.position(0);
            GLES20.glVertexAttribPointer(mAttributePosition, 2, GLES20.GL_FLOAT, false, 0, mVertexCoordinate);
            GLES20.glEnableVertexAttribArray(mAttributePosition);

            mTextureCoordinate.position(0);
            GLES20.glVertexAttribPointer(mAttributeInputTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordinate);
            GLES20.glEnableVertexAttribArray(mAttributeInputTextureCoordinate);

            onDrawArraysPre(textureId);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0,4);
            onDrawArraysAfter();

            // 禁用顶点数组
            GLES20.glDisableVertexAttribArray(mAttributePosition);
            GLES20.glDisableVertexAttribArray(mAttributeInputTextureCoordinate);
            GLES20.glUseProgram(0);
        }
        return ret;
    }
}
