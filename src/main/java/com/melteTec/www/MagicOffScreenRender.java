/*
 * Wraps one native engine handle and an optional custom-draw handle, both obtained from a single
 * melteTec instance, behind setters that pass each value to the library along with the handle.
 * Engine calls are skipped silently while no engine exists, so configuration made before
 * CreateEngine succeeds or after DestroyEngine is lost without any error. The usual sequence is to
 * configure the engine, optionally call CreateCustomDraw and SetDrawingImage, then call Run, Stop
 * and DestroyEngine; Run attaches the custom-draw object just before starting, and Stop releases
 * it.
 */
package com.melteTec.www;

import android.util.Log;

import java.util.List;

/**
 * 说明：该类实现与于 melteTec 接口
 */

public class MagicOffScreenRender {

    private static final String TAG = "MagicOffScreen";
    private static final boolean DEBUG = false;

    // engine
    private melteTec _libs = new melteTec();
    private Engine _engine = null;
    private CustomDraw _customdraw = null;

    /**
     * Starts false and becomes true only once Stop has run; nothing here sets it back to false.
     */
    private boolean _mEngineStatus = false;


    /**
     * Requests engine type 1 and discards the success flag, so a failed creation only shows up
     * later as setters doing nothing.
     */
    public MagicOffScreenRender() {
        CreateEngine(1);
    }

    /**
     * Replaces the stored handle with whatever the library returns and reports true only for a
     * non-null handle.
     */
    public boolean CreateEngine(int engineType) {
        if (_libs != null) {
            _engine = _libs.createEngine(engineType);
        }
        return ((_engine != null) ? true : false);
    }

    public boolean getEngineStatus() {
        return _mEngineStatus;
    }

    /**
     * Returns false when there is no engine, which lets MagicRenderer keep retrying registration
     * on later frames.
     */
    public boolean SetJavaEventSink(EngineEvent eventSink) {
        if (_engine != null) {
            _libs.setEventSink(_engine, eventSink);
            return true;
        } else {
            return false;
        }
    }

    public void SetTemplateName(String filePath) {
        if (_engine != null) {
            _libs.setTemplateName(_engine, filePath);
        }
    }

    public void SetMaxDuration(int value) {
        if (_engine != null) {
            _libs.setMaxDuration(_engine, value);
        }
    }

    public void SetEncoderMethod(boolean value) {
        if (_engine != null) {
            _libs.setEncoderMethod(_engine, value);
        }
    }

    public void SetEncoderUrl(String value) {
        if (_engine != null) {
            _libs.setEncoderUrl(_engine, value);
        }
    }

    /**
     * The fps argument is accepted but not forwarded, so the output frame rate does not change
     * with it.
     */
    public void SetVideoParam(int width, int height, int fps, int cropMode, float cropParam) {
        if (_engine != null) {
            //设置视频输出参数，第三个参数固定为20
            _libs.setVideoParam(_engine, width, height, 20, cropMode, cropParam);
        }
    }

    public void SetAudioParam(int channelCount, int samplingRate) {
        if (_engine != null) {
            _libs.setAudioParam(_engine, channelCount, samplingRate);
        }
    }

    public void SetResourcePath(String value) {
        if (_engine != null) {
            _libs.setResourcePath(_engine, value);
        }
    }

    /**
     * Fills input slot 0 with the start to end range, then calls setDecoderMethod with false,
     * which the list overload does not do.
     */
    public void SetMediaFile(String path, long start, long end) {
        if (_engine != null) {
            _libs.setInputMedia(_engine, 0, path, start, end, 0, 0, 0, 1, 1);
            _libs.setDecoderMethod(_engine, false);
        }
    }

    /**
     * A null list throws NullPointerException at size(). At most 20 entries are used: for 25
     * paths, slots 0 to 19 are registered with start 0 and end -1, and the last five are dropped.
     */
    public void SetMediaFile(List<String> mediaFiles) {
        if (_engine != null) {


            int count = mediaFiles.size(); //获得媒体文件数量
            if (count > 20) {
                count = 20;
            }

            for(int i = 0; i < count; i++){
                //设置多个输入媒体
                _libs.setInputMedia(_engine, i, mediaFiles.get(i), 0, -1, 1, 0, 0, 1, 1);
            }
        }

    }

    /**
     * Same as the ranged overload, but it passes mode value 2 and the rectangle x, y, w, h where
     * the other overload passes 0, 0, 1, 1.
     */
    public void SetMediaFile(String path, long start, long end, float x, float y, float w, float h) {
        if (_engine != null) {
            _libs.setInputMedia(_engine, 0, path, start, end, 2, x, y, w, h);
            _libs.setDecoderMethod(_engine, false);
        }
    }

    public void SetVoicePitch(int value) {
        if (_engine != null) {
            _libs.setVoicePitch(_engine, value);
        }
    }

    public void SetVolumeLevel(int value) {
        if (_engine != null) {
            _libs.setVolumeLevel(_engine, value);
        }
    }

    public void SetBaseVolumeLevel(int value) {
        if (_engine != null) {
            _libs.setBaseVolumeLevel(_engine, value);
        }
    }

    public void SetMode(int value) {
        if (_engine != null) {
            _libs.setMode(_engine, value);
        }
    }

    public void SetEncoderVideoCoverParam(int start, String path) {
        if (_engine != null) {
            //设置视频文件封面
            _libs.setCoverPicParam(_engine, start, path);
        }
    }

    /**
     * The custom-draw object is attached only here, so it must be created before Run for it to
     * take effect.
     */
    public void Run() {
        if (_engine != null) {
            if (_customdraw != null){
                SetCustomDraw(_customdraw);

            }
            _libs.run(_engine);
        }
    }

    public void Stop() {
        if (_engine != null) {
            _libs.stop(_engine);
        }
        // The 40 ms pause runs even without an engine and always comes before the custom-draw
        // object is destroyed.
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Because the custom-draw object is released here, a later Run needs CreateCustomDraw and
        // SetDrawingImage to be called again.
        DestroyCustomDraw();
        _mEngineStatus = true;

    }

    ////////////////////////MagicOffScreen独有函数////////////////////////

    public void EnableOriginalAudio(boolean bEnable) {
        if (_engine != null) {
            _libs.enableOriginalAudio(_engine, bEnable);
        }
    }

    public void SetBackgroundMusic(String audioPath, long audioStart, long audioEnd) {
        if (_engine != null) {
            //设置背景音乐文件
            _libs.setBackgroundMusic(_engine, audioPath, audioStart, audioEnd);
        }
    }

    public void EnableBackgroundMusic(boolean bEnable) {
        if (_engine != null) {
            //启用背景音乐
            _libs.enableBackgroundMusic(_engine, bEnable);
        }
    }


    /////////////////////////////////////////////////////////////////////////
    /////////////////////////CustomeDraw需要的接口////////////////////////////
    /////////////////////////////////////////////////////////////////////////
    //在native下创建setCustomDraw
    private void SetCustomDraw(CustomDraw draw){
        if (_engine != null) {
            _libs.setCustomDraw(_engine, draw);
        }
    }

    //创建CustomDraw对象
    public boolean CreateCustomDraw(){
        if(_libs != null){
            // Overwrites any existing custom-draw reference; the return value is true only for a
            // non-null object.
            _customdraw = _libs.createCustomDraw();
        }

        return ((_customdraw != null) ? true : false);
    }

    //设置绘制图像
    public void SetDrawingImage(int index, int timeMs, Object bitmap, String path) {
        // Ignored until CreateCustomDraw succeeds, and ignored again after Stop or
        // DestroyCustomDraw clears the reference.
        if(_libs != null && _customdraw != null){
            _libs.setDrawingImage(_customdraw, index, timeMs, bitmap, path);
        }
    }

    //销毁CustomDraw对象
    public void DestroyCustomDraw(){
        if (_libs != null && _customdraw != null){
            _libs.destroyCustomDraw(_customdraw);
            // Clearing the field keeps Run from re-attaching a destroyed object and makes repeated
            // calls do nothing.
            _customdraw = null;
            Log.e(TAG, "DestroyCustomDraw");

        }
    }

    /*
    *在SDK层 完成stop后，调用销毁引擎对象
    * */
    public void DestroyEngine(int type){
        if(_libs != null){
            _libs.destroyEngine(_engine, type);
            // From here on every setter, Run and the native stop are no-ops until CreateEngine is
            // called again.
            _engine = null;
        }

    }


    /////////////////////////////////////////////////////////

    /*
    * 枚举模板文件夹中的所有模板
    * */
    public int EnumMovieTemplate(String templateDir, MovieTemplateCallback callback){


        // Returns 0 without enumerating when no library object is present; otherwise returns the
        // library's own result.
        return (_libs != null)? _libs.enumMovieTemplate(templateDir, callback):0;
    }
}
