package com.melteTec.www;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One GL pass of the filter chain: draws its input texture through its shader program into its own
 * frame buffer and hands that frame buffer's texture to the next filter. Template filters may also
 * bind picture resources (inputImageTexture2 on) and be active only for a window of time.
 * Everything here runs on the GL thread; parameter changes are queued with runOnDraw.
 */
class GPUImageFilter {
    protected String mVertexShader;
    protected String mFragmentShader;
    protected int mProgramID = 0;
    protected int mAttributePosition = -1;
    protected int mAttributeInputTextureCoordinate = -1;
    protected int mUniformInputImageTexture = -1;
    protected int mUniformTextureTransformLocation = -1;
    protected float[] mTextureTransformMatrix;
    protected float[] mVertexTransformMatrix;
    protected int[] mFrameBuffers;
    protected int[] mFrameBufferTextures;
    protected int mInputWidth;
    protected int mInputHeight;
    protected int mOutputWidth;
    protected int mOutputHeight;
    protected boolean mIsInitialized = false;
    protected FloatBuffer mVertexCoordinate;
    protected FloatBuffer mTextureCoordinate;

    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<>();

    // template effect: active from mStartTime for mDuration ms after the first draw (0: always)
    private long mStartTime = 0;
    private long mDuration = 0;
    private long mFirstDrawTime = -1;

    // picture resources of a template effect
    private final List<String> mResourcePaths = new ArrayList<>();
    private int[] mResourceTextures;
    private boolean mResourceInSequence = false;
    private boolean mResourceLoop = false;
    private int mResourceFps = 0;

    GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
        mVertexCoordinate = floatBuffer(TextureRotationUtil.CUBE);
        mTextureCoordinate = floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** Builds the program and the frame buffer; the sizes must be set before. */
    void init() {
        onInit();
        mIsInitialized = true;
        initFrameBuffer();
        onInitialized();
    }

    void onInit() {
        if (mVertexShader != null && mFragmentShader != null) {
            mProgramID = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        }
        mAttributePosition = GLES20.glGetAttribLocation(mProgramID, "position");
        mAttributeInputTextureCoordinate = GLES20.glGetAttribLocation(mProgramID, "inputTextureCoordinate");
        mUniformInputImageTexture = GLES20.glGetUniformLocation(mProgramID, "inputImageTexture");
        mUniformTextureTransformLocation = GLES20.glGetUniformLocation(mProgramID, "textureTransform");
    }

    void onInitialized() {
    }

    void initFrameBuffer() {
        if (mOutputWidth <= 0 || mOutputHeight <= 0) {
            return;
        }
        mFrameBuffers = new int[1];
        mFrameBufferTextures = new int[]{OpenGlUtils.createTexture(mOutputWidth, mOutputHeight)};
        GLES20.glGenFramebuffers(1, mFrameBuffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    void release() {
        mIsInitialized = false;
        if (mProgramID != 0) {
            GLES20.glDeleteProgram(mProgramID);
            mProgramID = 0;
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(1, mFrameBuffers, 0);
            OpenGlUtils.deleteTexture(mFrameBufferTextures[0]);
            mFrameBuffers = null;
            mFrameBufferTextures = null;
        }
        if (mResourceTextures != null) {
            for (int texture : mResourceTextures) {
                OpenGlUtils.deleteTexture(texture);
            }
            mResourceTextures = null;
        }
        onDestroy();
    }

    void onDestroy() {
    }

    int getProgram() {
        return mProgramID;
    }

    /**
     * Draws the texture and returns the texture holding the result: this filter's frame buffer
     * texture, or the input itself when the filter has no frame buffer, is not initialized or is
     * outside its active time.
     */
    int draw(int textureId) {
        return onDrawFrame(textureId, mVertexCoordinate, mTextureCoordinate);
    }

    int onDrawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (!mIsInitialized || !isActive()) {
            return textureId;
        }
        GLES20.glUseProgram(mProgramID);
        runPendingOnDrawTasks();
        if (mOutputWidth > 0 && mOutputHeight > 0) {
            GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        }
        if (vertexBuffer == null) {
            vertexBuffer = mVertexCoordinate;
        }
        if (textureBuffer == null) {
            textureBuffer = mTextureCoordinate;
        }
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(mAttributePosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mAttributePosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mAttributeInputTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mAttributeInputTextureCoordinate);
        if (mFrameBuffers != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        }
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
        onDrawArraysPre(textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        onDrawArraysAfter();
        GLES20.glDisableVertexAttribArray(mAttributePosition);
        GLES20.glDisableVertexAttribArray(mAttributeInputTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return mFrameBufferTextures != null ? mFrameBufferTextures[0] : textureId;
    }

    /** Binds the input to unit 0 and the current picture resources to the units after it. */
    protected void onDrawArraysPre(int textureId) {
        GLES20.glUniform1i(mUniformInputImageTexture, 0);
        int[] resources = currentResourceTextures();
        for (int i = 0; i < resources.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, resources[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramID, "inputImageTexture" + (i + 2)), i + 1);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    protected void onDrawArraysAfter() {
    }

    private boolean isActive() {
        long now = System.currentTimeMillis();
        if (mFirstDrawTime < 0) {
            mFirstDrawTime = now;
        }
        long elapsed = now - mFirstDrawTime;
        return mDuration <= 0 || (elapsed >= mStartTime && elapsed < mStartTime + mDuration);
    }

    /**
     * The resource textures to bind now: all of them, or for a sequence the one frame due at the
     * resource frame rate, held on the last frame unless the sequence loops.
     */
    private int[] currentResourceTextures() {
        if (mResourcePaths.isEmpty()) {
            return new int[0];
        }
        if (mResourceTextures == null) {
            mResourceTextures = new int[mResourcePaths.size()];
            for (int i = 0; i < mResourceTextures.length; i++) {
                Bitmap bitmap = BitmapFactory.decodeFile(mResourcePaths.get(i));
                if (bitmap != null) {
                    mResourceTextures[i] = OpenGlUtils.loadTexture(bitmap);
                    bitmap.recycle();
                }
            }
        }
        if (!mResourceInSequence) {
            return mResourceTextures;
        }
        long elapsed = System.currentTimeMillis() - mFirstDrawTime;
        int frame = mResourceFps > 0 ? (int) (elapsed * mResourceFps / 1000) : 0;
        frame = mResourceLoop ? frame % mResourceTextures.length : Math.min(frame, mResourceTextures.length - 1);
        return new int[]{mResourceTextures[frame]};
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }

    protected void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }

    void setInputSize(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;
    }

    void setOutputSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    void setTextureCoordinate(float[] coordinate) {
        mTextureCoordinate = floatBuffer(coordinate);
    }

    void setTextureTransformMatrix(float[] matrix) {
        mTextureTransformMatrix = matrix;
    }

    void setVertexMVPMatrix(float[] matrix) {
        mVertexTransformMatrix = matrix;
    }

    /** Marks the first of the filters of one template path; filters of several passes use it. */
    void setFlag(boolean flag) {
    }

    /** The active window of a template effect, in ms from the first draw; a duration of 0 or less keeps it always on. */
    void setParameters(long startTime, long duration) {
        mStartTime = startTime;
        mDuration = duration;
    }

    void setParameters4Resource(boolean inSequence, boolean loop, int fps) {
        mResourceInSequence = inSequence;
        mResourceLoop = loop;
        mResourceFps = fps;
    }

    void setResourceFilePath(String path) {
        mResourcePaths.add(path);
    }

    /** The value of a template filter's adjustable "intensity" uniform. */
    void setFloatParameter(float value) {
        setParam(GPUImageUtils.INTENSITY, value);
    }

    void setIntParameter(int value) {
        setParam(GPUImageUtils.INTENSITY, (float) value);
    }

    /** Sets the shader's float uniform of that name; filters with known uniforms override this. */
    void setParam(final String name, final float value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgramID, name), value);
            }
        });
    }

    /** Numbered parameters (GPUImageUtils.PARAM_*) of the filters that take them. */
    void setParam(int paramId, int value) {
    }

    void setParam(int paramId, float value) {
    }

    void setParam(int paramId, String value) {
    }

    void setParam(int paramId, IGPUImageEvent event) {
    }
}
