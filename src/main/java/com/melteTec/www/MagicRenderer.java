/*
 * Drives a MagicView from the GL render thread. Each unpaused frame pulses the view and registers
 * a JavaEngineEvent sink when needed. The first frame on which the view reports paused instead
 * resets its GPU state, pulses once and sets a pause flag. While that flag stays set, frames do
 * nothing until SetPaused clears it.
 */
package com.melteTec.www;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 说明：该类主要用于MagicView 自定义的回调处理策略
 */
public class MagicRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "MagicRenderer";
    //定义MagicView实例
    private MagicView mMagicView = null;

    //记录自定义的计时器时间
    private long lasttime = 0;
    //是否需要重新设置事件回调
    private boolean resetEvent = true;
    //创建事件监听
    private EngineEvent mEngineEvent = null;

    //用于控制回调触发
    private boolean onPaused = false;


    /*
    * 绑定MagicView实例
    * */
    MagicRenderer(MagicView magicView){
        mMagicView = magicView;
    }

    /*
    * 重置资源执行事件
    * */
    public void ResetEventObject(){
        // The next frame that reaches registration re-registers the existing JavaEngineEvent,
        // because the event object itself is created only once.
        resetEvent = true;
    }

    /*
    * 清除暂停标记，恢复绘制
    * */
    public void SetPaused(){
        // Only this call ends the pause state; until then onDrawFrame returns without touching the
        // view.
        onPaused = false;
    }


    /*
    * 自定义onDrawFrame回调方法
    * 默认回调： mMagicView.Pulse();
    * */
    @Override
    public void onDrawFrame(GL10 gl10) {
        long time = System.currentTimeMillis();

        if(!onPaused){
            if(mMagicView != null){
                //在状态为暂停 和停止情况下执行下面操作
                if(mMagicView.IsPaused()){
                    // Runs once per pause, because setting onPaused below makes later frames skip
                    // this block; the early return also skips event registration and the lasttime
                    // update.
                    mMagicView.GpuReset();
                    mMagicView.Pulse();
                    onPaused = true;
                    return;
                }

                mMagicView.Pulse();
                // 需要重新设置事件回调时
                if(resetEvent){
                    if (mEngineEvent == null){
                        mEngineEvent = new JavaEngineEvent(mMagicView);
                    }
                    // 设置原生事件回调
                    // If registration fails, for example because there is no engine yet,
                    // resetEvent stays true and registration is tried again on the next frame.
                    if (mMagicView.SetJavaEventSink(mEngineEvent)){
                        resetEvent = false;
                    }
                }
            }

            long duration = time - lasttime;
            lasttime = time;
        }


    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }
}
