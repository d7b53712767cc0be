package com.melteTec.www;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.util.List;

/**
 * On-screen preview of an edit: a GL view whose renderer (MagicRenderer) pulses the native engine
 * once per frame. The setters mirror MagicOffScreenRender; events reach the listener set with
 * SetEventSink through JavaEngineEvent, which the renderer registers on its first frame.
 */
public class MagicView extends GLSurfaceView {
    /** Engine type of a preview; MagicOffScreenRender asks for 1, the off-screen encoder. */
    private static final int ENGINE_PREVIEW = 0;

    private final melteTec mLibs = new melteTec();
    private Engine mEngine;
    private CustomDraw mCustomDraw;
    private boolean mPaused = false;
    final MagicRenderer mRenderer;
    /** Listener of the app, read by JavaEngineEvent on every event. */
    EngineEvent mEngineEvent;

    public MagicView(Context context) {
        this(context, null);
    }

    public MagicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEngine = mLibs.createEngine(ENGINE_PREVIEW);
        if (mEngine != null) {
            mLibs.setContext(mEngine, context.getApplicationContext());
            // the preview plays its clip over and over until it is stopped
            mLibs.setLoop(mEngine, true);
        }
        setEGLContextClientVersion(2);
        mRenderer = new MagicRenderer(this);
        setRenderer(mRenderer);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public void SetEventSink(EngineEvent eventSink) {
        mEngineEvent = eventSink;
    }

    /** False while there is no engine; the renderer then tries again on the next frame. */
    boolean SetJavaEventSink(EngineEvent eventSink) {
        if (mEngine == null) {
            return false;
        }
        mLibs.setEventSink(mEngine, eventSink);
        return true;
    }

    public void SetResourcePath(String path) {
        if (mEngine != null) mLibs.setResourcePath(mEngine, path);
    }

    public void SetTemplateName(String name) {
        if (mEngine != null) mLibs.setTemplateName(mEngine, name);
    }

    public void SetMediaFile(String path, long start, long end) {
        if (mEngine != null) mLibs.setInputMedia(mEngine, 0, path, start, end, 0, 0, 0, 1, 1);
    }

    public void SetMediaFile(String path, long start, long end, float x, float y, float w, float h) {
        if (mEngine != null) mLibs.setInputMedia(mEngine, 0, path, start, end, 2, x, y, w, h);
    }

    /** Photos go into slots 0 to 19 in list order, as in MagicOffScreenRender. */
    public void SetMediaFile(List<String> paths) {
        if (mEngine != null) {
            for (int i = 0; i < paths.size() && i < 20; i++) {
                mLibs.setInputMedia(mEngine, i, paths.get(i), 0, -1, 1, 0, 0, 1, 1);
            }
        }
    }

    public void SetVoicePitch(int pitch) {
        if (mEngine != null) mLibs.setVoicePitch(mEngine, pitch);
    }

    /** The preview keeps the caller's frame rate, unlike the encoder's fixed 20. */
    public void SetVideoParam(int width, int height, int fps, int cropMode, float cropParam) {
        if (mEngine != null) mLibs.setVideoParam(mEngine, width, height, fps, cropMode, cropParam);
    }

    public void EnableBackgroundMusic(boolean enable) {
        if (mEngine != null) mLibs.enableBackgroundMusic(mEngine, enable);
    }

    public void SetBackgroundMusic(String path, long start, long end) {
        if (mEngine != null) mLibs.setBackgroundMusic(mEngine, path, start, end);
    }

    public void SetMaxDuration(int duration) {
        if (mEngine != null) mLibs.setMaxDuration(mEngine, duration);
    }

    public void SetMode(int mode) {
        if (mEngine != null) mLibs.setMode(mEngine, mode);
    }

    public void SetBaseVolumeLevel(int level) {
        if (mEngine != null) mLibs.setBaseVolumeLevel(mEngine, level);
    }

    public void SetVolumeLevel(int level) {
        if (mEngine != null) mLibs.setVolumeLevel(mEngine, level);
    }

    /** Starts playback; a draw object made before is attached first, as the encoder does. */
    public void Run() {
        if (mEngine != null) {
            if (mCustomDraw != null) {
                mLibs.setCustomDraw(mEngine, mCustomDraw);
            }
            mPaused = false;
            mRenderer.SetPaused();
            mLibs.run(mEngine);
        }
    }

    /** Stopped counts as paused, so the renderer resets the GPU on its next frame. */
    public void Stop() {
        mPaused = true;
        if (mEngine != null) {
            mLibs.stop(mEngine);
        }
    }

    public void Pause() {
        mPaused = true;
        if (mEngine != null) mLibs.pause(mEngine);
    }

    public void resume() {
        if (mEngine != null) mLibs.resume(mEngine);
        mPaused = false;
        mRenderer.SetPaused();
    }

    public void seek(long position) {
        if (mEngine != null) mLibs.seek(mEngine, position);
    }

    boolean IsPaused() {
        return mPaused;
    }

    /** Renders the next frame; called by MagicRenderer on the GL thread. */
    void Pulse() {
        if (mEngine != null) mLibs.pulse(mEngine);
    }

    /**
     * Frees the engine's GL resources on the GL thread, where its context is current; the engine
     * reports the reset through onFinish.
     */
    public void GpuReset() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mEngine != null) mLibs.gpuReset(mEngine);
            }
        });
    }

    /** Replaces the masks of an earlier draw object; masks stay across Stop and Run. */
    public boolean CreateCustomDraw() {
        if (mCustomDraw != null) {
            mLibs.destroyCustomDraw(mCustomDraw);
        }
        mCustomDraw = mLibs.createCustomDraw();
        return mCustomDraw != null;
    }

    public void SetDrawingImage(int index, int timeMs, Object bitmap, String path) {
        if (mCustomDraw != null) mLibs.setDrawingImage(mCustomDraw, index, timeMs, bitmap, path);
    }

    /**
     * VideoEditActivity removes the view on every pause and makes a new one on resume, so the view
     * frees its engine and draw object here, once its GL thread has ended and pulses no more.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mCustomDraw != null) {
            mLibs.destroyCustomDraw(mCustomDraw);
            mCustomDraw = null;
        }
        if (mEngine != null) {
            mLibs.destroyEngine(mEngine, ENGINE_PREVIEW);
            mEngine = null;
        }
    }
}
