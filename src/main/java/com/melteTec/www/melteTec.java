/*
 * JNI bindings to the native library. Every method except the constructor is native and works on
 * handle objects that come from the create methods and are released by the matching destroy
 * methods. Constructing an instance loads the library named by Utils.jniLibraryName. If that load
 * fails, the failure is only logged, and the first native call then throws UnsatisfiedLinkError.
 * VideoEditView uses the Edit calls to load a video and to count, fetch, replace and remove
 * frames.
 */
package com.melteTec.www;

/**
 * Class to manage video editor and movies
 */
 public class melteTec {


    public native int loadCustomEffects(Engine engine, String zipPrivatePath);

    //General
    public native Engine 	createEngine(int engineMode);
    /**
     * Counterpart of createEngine for releasing its handle.
     */
    public native void      destroyEngine(Engine engine, int flags);
    public native void 	    setEncoderMethod(Engine engine, boolean bUseHwEncoder);
    public native void 	    setDecoderMethod(Engine engine, boolean bUseHwDecoder);
    public native void      setTemplateName(Engine engine, String szTemplateName);
    public native int       setResourcePath(Engine engine, String szPath);
    public native void      setLoop(Engine engine, boolean bLoop);
    public native long      getMediaDuration(Engine engine);
    public native void      seek(Engine engine, long seekPos);
    public native void      setMode(Engine engine,int nMode);

    /**
     * nClipNumberOfEngine : 需要把多个视频画面合并到一个图片时，同一个engine可以加载多个视频。
     * 这时，每次加载每个视频时需要提供一个编号，以便作区分。该参数就是该编号。
     */
    public native int       setInputMedia(Engine engine,int type, String url, long startMs, long duration, int nClipNumberOfEngine, float scale_mult, float x_mult, float y_mult, float degrees);

    public native int 		setEventSink(Engine engine, EngineEvent eventSink);
    public native void 		setBaseVolumeLevel(Engine engine,int level);
    public native void      setVolumeLevel(Engine engine, int volumeLevel);
    public native void 	 	setMaxDuration(Engine engine,int maxDurationSecond);
    public native boolean 	setVideoParam(Engine engine,int width,int height,int fps,int cropMode,float cropParam);
    public native boolean   setAudioParam(Engine engine,int nSamplingRate, int nChannel);
    public native boolean  	setEncoderLogo(Engine engine,String  imageFilePath, int nPositionX, int nPositionY, float fScale);
    public native boolean  	setCoverPicParam(Engine engine,int pos,String filePath);//set cover picture
    public native int       pulse(Engine engine);//encoder:返回编码进度 (-1:failed)
    public native void 	 	run(Engine engine);
    public native void      pause(Engine engine);
    public native void      resume(Engine engine);
    public native void      stop(Engine engine);
    public native boolean  	setEncoderUrl(Engine engine,String encoderUrl);//encoder:添加输出文件路径
    public native boolean   setContext(Engine engine, Object context);
    public native void      gpuReset(Engine engine);

    public native boolean  setFrameEdit(Engine engine, Edit frameEdit);
    public native void      setVoicePitch(Engine engine,int pitch);

    // Edit
    public native long      getDuration(Edit edit);
    public native void      destroyEdit(Edit edit);
    /**
     * VideoEditView treats a return of 0 as success and passes its fixed 480 by 480 output size.
     */
    public native int       setVideoUrl(Edit edit, String videoUrl, int outWidth, int outHeight);

    public native int removeFrame(Edit edit, int index);

    public native void 	    enableOriginalAudio(Engine engine,boolean enable);
    public native void      enableBackgroundMusic(Engine engine,boolean enable);
    public native int       setBackgroundMusic(Engine engine,String audioFile, long startMs, long duration);
    public native boolean   setCustomDraw(Engine engine, CustomDraw customDraw);
    public native CustomDraw 	createCustomDraw();

    public native void      destroyCustomDraw(CustomDraw customDraw);
    public native int 		enumMovieTemplate(String path, Object obj);

    /**
     * VideoEditView passes an ARGB_8888 Bitmap here as the overlay for frame index.
     */
    public native int        setFrameImage(Edit edit, int index, Object BMP);
    public native int        setFrameImage(Edit edit, int index, int px, int py, byte val, int channel);//set mask image
    public native int        setDrawingImage(CustomDraw customDraw, int px, int py, Object LogoBMP, String type);//setImage:space to paint
    public native int        setDrawingImage(CustomDraw customDraw, int px, int py, int width, int height, byte val, int channel);//setWaterMark:space to paint
    public native int        getFrameCount(Edit edit);
    /**
     * VideoEditView expects one int per pixel of the size given to setVideoUrl, and ignores a null
     * array or one of any other length.
     */
    public native int[]      getVideoFrame(Edit edit, int pos);

    /**
     * VideoEditView creates one per surface and frees it with destroyEdit.
     */
    public native Edit 	     createEdit();

    public melteTec() {
        // Runs for every instance, but Utils.loadLibrary skips names it has already loaded.
        Utils.loadLibrary(Utils.jniLibraryName);
    }
}
