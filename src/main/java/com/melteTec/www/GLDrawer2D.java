/*
 * Runs camera preview frames through a chain of GPU filters and draws the result to the screen
 * and, optionally, to a second output surface, while also driving face detection, beautification,
 * stickers and hand-gesture overlays. Most public methods wrap their arguments in a Message and
 * post it to one of two HandlerThreads. ProcessorHandler on mThread handles filter, surface-filter
 * and gesture work; OpenGLHandler on mGLThread owns the offscreen EGL surface, the beautify model
 * and sticker packages. Detection and recognition then hop once more onto detectThread and
 * recogThread, while draw and draw2Surface run directly on the caller's GL thread and read the
 * shared filter maps under per-map lock objects. init must run first, because every posting method
 * silently drops its request while its handler field is null, and setInputSize must come before
 * setSourceSize or setSourceSize2, which return early until the surface size is positive.
 */
package com.melteTec.www;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import androidx.collection.ArrayMap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds all per-instance pipeline state, touched from the caller's GL thread, the processor
 * thread, the GL-handler thread and the detect and recog threads, which is why most groups of
 * fields have their own lock object.
 */
class GLDrawer2D {
    /**
     * Thread whose looper runs OpenGLHandler; created once in init and ended in release(String),
     * after which mGLHandler is null and every method that posts to it does nothing.
     */
    private HandlerThread mGLThread;
    private OpenGLHandler mGLHandler;

    /**
     * Handles the message codes from 101 up, all on mGLThread, so EGL surface setup,
     * beautify-model creation, parameter changes and sticker changes run one at a time in the
     * order they were posted.
     */
    private class OpenGLHandler extends Handler {
        private OpenGLHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RGBA_CREATE_CONTEXT: {
                    // msg.obj is the EGLContext given to initEGLContext; it is handed on to the
                    // EGLBase constructor in onInitEGLContext.
                    EGLContext context = (EGLContext)msg.obj;
                    onInitEGLContext(context);
                    break;
                }
                case RGBA_RELEASE_CONTEXT:
                    onReleaseEGLContext();
                    break;
                case RGBA_INIT_DETECT_MODULE:
                    Bundle bundle = msg.getData();
                    if(bundle != null) {
                        // The model is created before the filter because onInitFaceppBeautyFilter
                        // returns at once unless onInitFDModule has just set mFacePPInitialized;
                        // arg1 carries the orientation and obj the Android Context from
                        // initBeautifyFilter.
                        onInitFDModule((Context) msg.obj, msg.arg1, bundle.getByteArray(KEY_INPUT_BEAUTY_MODEL), bundle.getByteArray(KEY_INPUT_FACE_MODEL));
                        onInitFaceppBeautyFilter();
                    }
                    break;
                case RGBA_SET_PARAMS:
                    bundle = msg.getData();
                    if(bundle != null) {
                        onSetBeautyParam(msg.arg1, bundle.getFloat(KEY_IN_BEAUTY_VALUE));
                    }
                    break;
                case RGBA_RELEASE_MODULE:
                    // The filter is released first because onReleaseFDModule may clear
                    // mFacePPInitialized, and onReleaseBeautifyFilter returns early when that flag
                    // is false, which would leave the filter alive.
                    onReleaseBeautifyFilter();
                    onReleaseFDModule();
                    break;
                case RGBA_GL_ADD_STICKER:
                    onAddSticker((String)msg.obj);
                    break;
                case RGBA_GL_REMOVE_STICKER:
                    onRemoveSticker();
                    break;
            }
        }
    }
    /**
     * Type tags carried in arg1 of RGBA_UPDATE_FILTER_PARAM; onUpdateFilterParameters reads the
     * bundle value with getInt for PARAM_TYPE_INT and with getFloat for anything else.
     */
    static int PARAM_TYPE_INT = 0;
    static int PARAM_TYPE_FLOAT = 1;

    /**
     * Handles the codes below 100 on mThread; template filters, the surface filter, gesture module
     * setup and face detection requests are serialized here, apart from the GL thread that calls
     * draw.
     */
    private class ProcessorHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case RGBA_ADD_FILTER:
                    onAddFilter((String)msg.obj, msg.arg1);
                    break;
                case RGBA_REMOVE_FILTER:
                    onRemoveFilter((String)msg.obj);
                    break;
                case RGBA_CREATE_SUFACE_FILTER:
                    onCreateSurfaceFilter(msg.arg1);
                    break;
                case RGBA_DELETE_SURFACE_FILTER:
                    onDeleteSurfaceFilter();
                    break;
                case RGBA_CHANGE_SURFACE_FILTER_SIZE:
                    onUpdateSurfaceFilterInfo(msg.arg1);
                    break;
                case RGBA_SET_FILTER_PARAM:
                    Bundle bundle = msg.getData();
                    if(bundle != null) {
                        // The three values come from the bundle built by setFilterParam under the
                        // matching key constants.
                        onSetFilterParam(bundle.getString(KEY_IN_FILTER_KEY), bundle.getString(KEY_IN_FILTER_PARAM_KEY),bundle.getFloat(KEY_IN_FILTER_VALUE));
                    }
                    break;
                case RGBA_UPDATE_FILTER_PARAM:
                    onUpdateFilterParameters((String)msg.obj, msg.arg1, msg.getData());
                    break;
                case RGBA_ADD_STICKER:
                    onAddSticker((String)msg.obj);
                    break;
                case RGBA_REMOVE_STICKER:
                    onRemoveSticker();
                    break;
                case RGBA_INIT_GESTURE_MODULE:
                    bundle = msg.getData();
                    if(bundle != null) {
                        // obj carries the resource directory and the bundle carries the model
                        // bytes, both set by initGestureRecognition.
                        onInitGestureRecognition(bundle.getByteArray(KEY_INPUT_MODEL), (String)msg.obj);
                    }
                    break;
                case RGBA_RELEASE_GESTURE_MODULE:
                    onReleaseGestureRecognition();
                    break;
                case RGBA_SET_GESTURE_CONFIG:
                    onSetGestureRecognitionConfig(msg.arg1);
                    break;
                case RGBA_DETECT_GESTURE:
                    // Recognition is moved one more hop onto recogThread, leaving this looper free
                    // for the next message; mRecogAngle is read when the runnable runs, so a later
                    // recognizeGesture call may have changed it by then. After release
                    // recogHandler is null and the request is dropped.
                    if(recogHandler != null) {
                        recogHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onGestureRecognized(mRecogAngle);
                            }
                        });
                    }
                    break;
                case RGBA_DETECT_STOP_DISPLAY_GESTURE:
                    onStopDisplayGesture();
                    break;
                case RGBA_RELEASE:
                    onRelease();
                    break;
                case RGBA_DETECT_FACE:
                    // onDetectFace only posts work to detectThread; the detector itself does not
                    // run on this thread.
                    onDetectFace();
                    break;
            }
        }

        public ProcessorHandler(Looper looper){super(looper);}
    }

    /**
     * Shared instance for getInstance(); separate from mInstances, so one unkeyed instance can
     * exist next to any number of keyed ones.
     */
    private static GLDrawer2D mInstance = null;
    /**
     * Key-to-instance registry used by getInstance(String); release(String) removes its own entry
     * and the static release() clears all entries.
     */
    private static ArrayMap<String, GLDrawer2D> mInstances = new ArrayMap<>();

    /**
     * Compared against Camera.CameraInfo.CAMERA_FACING_FRONT throughout to choose mirrored texture
     * coordinates and rotation 270 instead of 90.
     */
    private int mCameraID;
    /**
     * Degrees set by setVertex4Surface or setSurfaceOrientation; onDetectFace turns it into the
     * orientation passed to the face detector.
     */
    private int mSurfaceOrientation;

    //for face++
    private final Object mFaceppModelLock = new Object();
    /**
     * Guards creation and scale settings of mFilterRotation4Live between onCreateSurfaceFilter on
     * the processor thread and draw on the GL thread.
     */
    private final Object mFilterRotation4LiveLock = new Object();

    // messages handled by ProcessorHandler
    private static final int RGBA_ADD_FILTER = 1;
    private static final int RGBA_REMOVE_FILTER = 2;
    private static final int RGBA_CREATE_SUFACE_FILTER = 3;
    private static final int RGBA_DELETE_SURFACE_FILTER = 4;
    private static final int RGBA_UPDATE_FILTER_PARAM = 5;
    private static final int RGBA_SET_FILTER_PARAM = 6;
    private static final int RGBA_DETECT_STOP_DISPLAY_GESTURE = 8;
    private static final int RGBA_DETECT_GESTURE = 10;
    private static final int RGBA_INIT_GESTURE_MODULE = 11;
    private static final int RGBA_RELEASE_GESTURE_MODULE = 12;
    private static final int RGBA_SET_GESTURE_CONFIG = 13;
    private static final int RGBA_RELEASE = 14;
    private static final int RGBA_DETECT_FACE = 15;
    private static final int RGBA_ADD_STICKER = 16;
    private static final int RGBA_REMOVE_STICKER = 17;
    private static final int RGBA_CHANGE_SURFACE_FILTER_SIZE = 18;

    // messages handled by OpenGLHandler
    private static final int RGBA_CREATE_CONTEXT = 101;
    private static final int RGBA_RELEASE_CONTEXT = 102;
    private static final int RGBA_INIT_DETECT_MODULE = 103;
    private static final int RGBA_RELEASE_MODULE = 104;
    private static final int RGBA_SET_PARAMS = 105;
    private static final int RGBA_GL_ADD_STICKER = 106;
    private static final int RGBA_GL_REMOVE_STICKER = 107;

    /**
     * Bytes per float in the direct buffers below; each buffer holds 8 floats, so 32 bytes.
     */
    private static final int FLOAT_SIZE_BYTES = 4;

    /**
     * Bundle keys shared by the posting methods and the two handlers; each sender and its handler
     * case must use the same constant.
     */
    static final String KEY_INPUT_MODEL = "MODEL";
    static final String KEY_INPUT_BEAUTY_MODEL = "bm";
    static final String KEY_INPUT_FACE_MODEL = "fm";
    static final String KEY_IN_FILTER_KEY = "fk";
    static final String KEY_IN_FILTER_PARAM_KEY = "pk";
    static final String KEY_IN_FILTER_VALUE = "value";
    static final String KEY_IN_BEAUTY_VALUE = "FBParam";
    static final String KEY_UPDATE_FILTER_PARAM = "UPDATE-PARAM";

    /**
     * Gesture overlay filters keyed by template name plus resource path; guarded by
     * mGestureFilterLock, created in initGestureRecognition and set back to null by the release
     * paths, after which draw skips gesture drawing.
     */
    private ArrayMap<String, GPUImageFilter> mGestureFilters;
    /**
     * Keys queued by GPUImageEvent; draw drains this list and releases the matching gesture
     * filters. Guarded by mGestureRemoveFilterLock.
     */
    private ArrayList<String> mGestureFilterkeys;
    private HandlerThread mThread;
    private HandlerThread detectThread = null;
    private HandlerThread recogThread = null;
    /**
     * Null until init and again after release, which turns RGBA_DETECT_GESTURE into a no-op.
     */
    private Handler recogHandler;
    private ProcessorHandler mHandler;

    private IEvent mEventCallback;
    private IDetectEvent mDetectedFinished;
    private IDetectEvent mGestureFinished;
    private IFaceDetectEvent mFaceDetectEvent;
    /**
     * Orientation of the most recent recognizeGesture call, consumed later by onGestureRecognized
     * on recogThread.
     */
    private int mRecogAngle;

    /**
     * Filled by selectArray and copied into pTexCoord by setRotation.
     */
    private float[] TEXCOORD = null;
    private final float[] mMvpMatrix = new float[16];
    private String mShaderDirectory = null;

    /**
     * Starts true and draw sets it false after the first beautified frame; nothing in this class
     * sets it back, so only the first such frame in the instance's lifetime is discarded.
     */
    private boolean mFirstFrameWithFacePP = true;

    /**
     * Scratch array reassigned by setSourceSize2 and createFilter; it holds whichever coordinates
     * were computed last, so its contents mean nothing between calls.
     */
    float[] TEXCOORD_TEMP = {
            0.0f, 0.0f,
            0.0f, 0.0f,
            0.0f, 0.0f,
            0.0f, 0.0f,
    };
    private int mCameraTexture = -1;
    private boolean faceDetectFlag = false;
    /**
     * Frame copy read by the detect thread; allocated on the first detectFace call with that
     * frame's length and reused afterwards.
     */
    private byte[] mDetectData = null;

    private FacePPGesture mFaceppGestureRecognition;
    private Object mFaceppGestureLock = new Object();
    private Object mGestureFilterLock = new Object();
    private GPUImageFilter mFilterLicense;
    private Object mLicenseFilterLock;
    /**
     * Same reuse scheme as mDetectData, for recognizeGesture.
     */
    private byte[] mGestureImageData = null;
    private Object mGestureRemoveFilterLock = new Object();

    /**
     * Offscreen EGL setup owned by mGLThread; mInputSurface is made current around the beautify
     * filter in draw and around model creation in onInitFDModule.
     */
    private EGLBase mEgl = null;
    private EGLBase.EglSurface mInputSurface = null;

    /**
     * EGL state captured by saveRenderState before draw switches to mInputSurface, and put back by
     * restoreRenderState.
     */
    private EGLDisplay mSavedEglDisplay = null;
    private EGLSurface mSavedEglDrawSurface = null;
    private EGLSurface mSavedEglReadSurface = null;
    private EGLContext mSavedEglContext = null;

    /**
     * True only after both face model handlers were created; every FacePPBeautify call in this
     * class checks it under mFaceppModelLock.
     */
    private boolean mFacePPInitialized = false;
    private EGLContext mMainEglContext = null;
    /**
     * Surface size from setInputSize; must be positive before setSourceSize or setSourceSize2
     * configure the filters.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    /**
     * Size from setOutputSize, read only when the surface filter is created.
     */
    private int mOutputWidth = 0;
    private int mOutputHeight = 0;
    /**
     * Preview size; setSourceSize stores it as given, setSourceSize2 stores the shorter side as
     * width and the longer as height.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    /**
     * -1 means no orientation has been recorded; setOrientation posts a surface-filter update only
     * once a first value exists and the new one differs.
     */
    private int mOrientation = -1;
    /**
     * Rotation for the surface filter's texture coordinates; only setVertex4Surface with isFront
     * true changes it.
     */
    private int mRotate4Surface = 0;

    //key + key + filter
    private ArrayMap<String, ArrayMap<String, GPUImageFilter>> mFilters = new ArrayMap<>();
    /**
     * Path to template name; onRemoveFilter, onSetFilterParam and onUpdateFilterParameters look up
     * here first and do nothing for unknown paths.
     */
    private ArrayMap<String, String> mFilterKeys = new ArrayMap<>();
    /**
     * Effect name to linked program id, filled by preLoadShaders.
     */
    private ArrayMap<String, Integer> mGLPrograms = new ArrayMap<>();
    /**
     * Directory part of the last path given to onAddFilter, prefixed to every relative shader and
     * resource path in createFilter.
     */
    private String mResourcePath;
    private String mGestureMainPath;
    private String mGestureSubPath;

    private Object mVertexLock = new Object();
    private Object mFiltersLock = new Object();
    private Object mDraw2SurfaceFilterLock = new Object();
    private Object mCustomDrawingFilterLock;

    private GPUImageFilter mFilterOutput2Screen = null;
    private GPUImageFilter mFilterOutput2Surface = null;
    private GPUImageFilter mFilterOES2Sampler2D = null;
    private GPUImageFilter mFilterRotation = null;
    private GPUImageFilter mFilterRotation4Live = null;
    private GPUImageFilter mFacePPBeautifyFilter = null;

    /**
     * Texture produced by the last draw call, read by draw2Surface; -1 until draw has run.
     */
    private int mOutputTextureID = -1;
    private FloatBuffer pTexCoord;
    private GPUImageFilter mFilterCustomDrawing;
    /**
     * Vertex buffer passed to the surface filter in draw2Surface; only setRotation fills it.
     */
    private FloatBuffer pVertex4Surface;
    private FloatBuffer pTexCoord4Surface;
    private Handler detectHandler;
    private final Object mBeautifyFilterLock = new Object();

    /**
     * Reset to -1 when the surface filter is created and otherwise only logged.
     */
    private int cameraFirstId = -1;
    private int mCameaOrientionTest;

    /**
     * Lazily creates the shared instance on first use; later calls return the same object until
     * the static release() clears it.
     */
    static GLDrawer2D getInstance() {
        if(mInstance == null) {
            mInstance = new GLDrawer2D();
        }

        return mInstance;
    }

    /**
     * Returns the instance registered under the key, creating and registering a new one when the
     * key is absent, so calls with the same key share one instance until release(key) removes it.
     */
    static GLDrawer2D getInstance(String key) {
        GLDrawer2D ret = null;
        if(!mInstances.isEmpty()) {
            ret = mInstances.get(key);
        }

        if(ret == null) {
            ret = new GLDrawer2D();
            mInstances.put(key, ret);
        }

        return ret;
    }

    /**
     * Buffers are direct and in native byte order so OpenGL can read them without a copy.
     */
    GLDrawer2D() {
        // each buffer holds 8 floats (4 points x 2 coordinates)
        pTexCoord = ByteBuffer.allocateDirect(
                8 * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        pVertex4Surface = ByteBuffer.allocateDirect(
                8 * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        pTexCoord4Surface = ByteBuffer.allocateDirect(
                8 * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
    }

    /**
     * Every rotation value, including ones outside 0 to 3, selects GLDrawer2DUtils.TEXCOORD0, so
     * TEXCOORD ends up the same whatever is passed.
     */
    private void selectArray(int rotation) {
        switch(rotation) {
            case 0:
                TEXCOORD = GLDrawer2DUtils.TEXCOORD0;
                break;
            case 1:
                TEXCOORD = GLDrawer2DUtils.TEXCOORD0;
                break;
            case 2:
                TEXCOORD = GLDrawer2DUtils.TEXCOORD0;
                break;
            case 3:
                TEXCOORD = GLDrawer2DUtils.TEXCOORD0;
                break;
            default:
                TEXCOORD = GLDrawer2DUtils.TEXCOORD0;
                break;
        }
    }

    /**
     * sourceType 0 adds the OES-to-2D converter for camera textures; other values skip it. The
     * screen and rotation filters are created for every source type, and each filter only when
     * missing, so repeat calls keep existing ones.
     */
    private void createFilter4InputSource(int sourceType) {
        switch(sourceType) {
            case 0:
                if(mFilterOES2Sampler2D == null) {
                    mFilterOES2Sampler2D = GPUImageFilterFactory.createFilter(GPUImageFilterType.INPUT_CAMERA_OES2SAMPLER2D);
                }
                break;
            default:
                break;
        }

        if(mFilterOutput2Screen == null) {
            mFilterOutput2Screen = GPUImageFilterFactory.createFilter(GPUImageFilterType.OUTPUT_DRAW2SCREEN);
        }

        if(mFilterRotation == null) {
            mFilterRotation = GPUImageFilterFactory.createFilter(GPUImageFilterType.IMAGE_SCALE_ROTATION);
        }
    }

    /**
     * A null or missing directory returns before clearing, leaving earlier programs in place.
     * Otherwise each file in the directory is parsed; files that throw or yield null are skipped,
     * programs that fail (id 0) are not stored, and a later effect with an already stored name
     * replaces the earlier id.
     */
    void preLoadShaders(String directory) {
        if(directory == null || !FileReader.fileExist(directory)) {
            return;
        }

        mGLPrograms.clear();
        mShaderDirectory = directory;
        ArrayList<File> filesList = new ArrayList<>();
        FileReader.getFilesFromDirectory(filesList, mShaderDirectory);
        for(int i = 0; i < filesList.size(); i++) {
            File file = filesList.get(i);
            List<VideoEffect> effectList = null;
            VideoEffect effect;
            int program;
            try {
                effectList = VideoEffectParser.ReadXmlByPull(new FileInputStream(file));
                if(effectList == null) {
                    continue;
                }
            }
            catch (Exception e) {
                continue;
            }

            for(int index = 0; index < effectList.size(); index++) {
                effect = effectList.get(index);
                program = OpenGlUtils.loadProgram(effect.getVertexShader(), effect.getFragmentShader());
                if(program != 0) {
                    mGLPrograms.put(effect.getName(), program);
                }
            }
        }
    }

    void setVertex4Preview(int rotation) {
        selectArray(rotation);
    }

    /**
     * For the front camera 90 and 270 swap and 0 and 180 stay, e.g. 90 becomes (90 + 180) % 360 =
     * 270. The back camera leaves mRotate4Surface unchanged, while mSurfaceOrientation takes the
     * raw value in both cases.
     */
    void setVertex4Surface(int rotation, boolean isFront) {
        if(isFront) {
            mRotate4Surface = rotation;
            if(mRotate4Surface == 90 || mRotate4Surface == 270) {
                mRotate4Surface = (mRotate4Surface + 180) % 360;
            }
        }

        mSurfaceOrientation = rotation;
    }

    void setDrawerCallback(IEvent callback) {
        mEventCallback = callback;
    }

    /**
     * Must Call before others, only run once.
     */
    void init(int sourceType) {
        // Each thread is created only when its field is null, so a second call reuses the running
        // threads; until this runs, every posting method finds a null handler and drops its
        // request.
        createFilter4InputSource(sourceType);
        if(mThread == null) {
            mThread = new HandlerThread("d2dHandlerThread");
            mThread.start();
            mHandler = new ProcessorHandler(mThread.getLooper());
        }
        if(detectThread == null) {
            detectThread = new HandlerThread("detect");
            detectThread.start();
            detectHandler = new Handler(detectThread.getLooper());
        }
        if(recogThread == null) {
            recogThread = new HandlerThread("recog");
            recogThread.start();
            recogHandler = new Handler(recogThread.getLooper());
        }
        if(mGLThread == null) {
            mGLThread = new HandlerThread("deglHandler");
            mGLThread.start();
            mGLHandler = new OpenGLHandler(mGLThread.getLooper());
        }
    }

    /**
     * Only drops references from both registries; it does not quit threads or release filters or
     * EGL objects of any instance.
     */
    static void release() {
        mInstance = null;
        mInstances.clear();
    }

    /**
     * quitSafely, available from API 18, lets messages already due be handled before the looper
     * stops, while quit discards pending messages. Each waiting callback is told false, the
     * handler fields are nulled so later posting calls become no-ops, and the registry entry is
     * removed only if one exists under this key.
     */
    void release(String key) {
        if(recogThread != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                recogThread.quitSafely();
            }
            else {
                recogThread.quit();
            }
            recogThread = null;
            recogHandler = null;
            if (mGestureFinished != null) {
                mGestureFinished.onEvent(false);
            }
        }

        if(detectThread != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                detectThread.quitSafely();
            }
            else {
                detectThread.quit();
            }
            detectThread = null;
            detectHandler = null;
            if (mDetectedFinished != null) {
                mDetectedFinished.onEvent(false);
            }
        }

        if (mThread != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mThread.quitSafely();
                Log.e("GLDraeer2D", "GLDraeer2D-release||release|quitSafely");
            }
            else {
                mThread.quit();
                Log.e("GLDraeer2D", "GLDraeer2D-release||release|quit");
            }

            mHandler = null;
            mThread = null;
        }

        mShaderDirectory = null;

        if(mInstances.containsKey(key)) {
            mInstances.remove(key);
        }

        GLDrawer2DUtils.quitThread(mGLThread);
        mGLThread = null;
        mGLHandler = null;

        Log.e("GLDraeer2D", "GLDraeer2D-release||release|OK");
    }

    /**
     * Runs on the processor thread for RGBA_RELEASE. Besides quitting the detect and recog threads
     * it releases the gesture engine, every template filter, the gesture filters and all built-in
     * filters including the live rotation filter, leaving mFilters and mGestureFilters null.
     */
    private void onRelease() {
        if(recogThread != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                recogThread.quitSafely();
            }
            else {
                recogThread.quit();
            }
            recogThread = null;
            recogHandler = null;
            if (mGestureFinished != null) {
                mGestureFinished.onEvent(false);
            }
            Log.e("GLDraeer2D", "GLDraeer2D-release||onRelease|exit thread recogThread");
        }

        Log.e("GLDraeer2D", "GLDraeer2D-release||onRelease|exit thread");

        if(detectThread != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                detectThread.quitSafely();
            }
            else {
                detectThread.quit();
            }
            detectThread = null;
            detectHandler = null;
            if (mDetectedFinished != null) {
                mDetectedFinished.onEvent(false);
            }
            Log.e("GLDraeer2D", "GLDraeer2D-release||onRelease|exit thread detectThread");
        }

        Log.e("GLDraeer2D", "GLDraeer2D-release||onRelease|gesture sdk");
        synchronized (mFaceppGestureLock) {
            if(mFaceppGestureRecognition != null) {
                mFaceppGestureRecognition.release();
                mFaceppGestureRecognition = null;
            }
        }

        Log.e("GLDraeer2D", "GLDraeer2D-release||onRelease|");
        if(mFilters != null) {
            for (ArrayMap<String, GPUImageFilter> map : mFilters.values()) {
                for (GPUImageFilter filter : map.values()) {
                    filter.release();
                }
            }
            mFilters.clear();
            mFilters = null;
        }

        Log.e("GLDraeer2D", "GLDraeer2D-release||onRelease|gesture filter");
        synchronized (mGestureFilterLock) {
            if(mGestureFilters != null) {
                for (GPUImageFilter filter : mGestureFilters.values()) {
                    filter.release();
                }
                mGestureFilters.clear();
                mGestureFilters = null;
            }
        }

        Log.e("GLDraeer2D", "GLDraeer2D-release||onRelease|filter");

        Log.e("GLDraeer2D", "GLDraeer2D-release||onRelease|face sdk");
        if(mFacePPBeautifyFilter != null) {
            mFacePPBeautifyFilter.release();
            mFacePPBeautifyFilter = null;
        }

        if(mFilterOutput2Screen != null) {
            mFilterOutput2Screen.release();
            mFilterOutput2Screen = null;
        }

        if(mFilterOES2Sampler2D != null) {
            mFilterOES2Sampler2D.release();
            mFilterOES2Sampler2D = null;
        }

        if(mFilterRotation != null) {
            mFilterRotation.release();
            mFilterRotation = null;
        }

        if(mFilterRotation4Live != null) {
            mFilterRotation4Live.release();
            mFilterRotation4Live = null;
        }

        if(mFilterOutput2Surface != null) {
            mFilterOutput2Surface.release();
            mFilterOutput2Surface = null;
        }
    }

    /**
     * Releases the same filters as onRelease but on the calling thread and with mFiltersLock held;
     * it leaves mFilterRotation4Live, the gesture engine and the threads alone. Afterwards
     * mFilters is null, so draw skips template filters.
     */
    void releaseGPUImageFilters() {
        synchronized (mFiltersLock) {
            if(mFilters != null) {
                for (ArrayMap<String, GPUImageFilter> map : mFilters.values()) {
                    for (GPUImageFilter filter : map.values()) {
                        filter.release();
                        Log.e("GLDraeer2D", "GLDraeer2D-release||mFilters|filter.release() " + filter);
                    }
                }
                mFilters.clear();
                mFilters = null;
            }
        }

        synchronized (mGestureFilterLock) {
            if(mGestureFilters != null) {
                for (GPUImageFilter filter : mGestureFilters.values()) {
                    filter.release();
                    Log.e("GLDraeer2D", "GLDraeer2D-release||onRelease|gesture filter " + filter);
                }
                mGestureFilters.clear();
                mGestureFilters = null;
            }
        }

        if(mFacePPBeautifyFilter != null) {
            mFacePPBeautifyFilter.release();
            mFacePPBeautifyFilter = null;
            Log.e("GLDraeer2D", "GLDraeer2D-release||onRelease|face sdk and face filter");
        }

        if(mFilterOutput2Screen != null) {
            mFilterOutput2Screen.release();
            mFilterOutput2Screen = null;
            Log.e("GLDraeer2D", "GLDraeer2D-release||onRelease|mFilterOutput2Screen");
        }

        if(mFilterOES2Sampler2D != null) {
            mFilterOES2Sampler2D.release();
            mFilterOES2Sampler2D = null;
            Log.e("GLDraeer2D", "GLDraeer2D-release||onRelease|mFilterOES2Sampler2D");
        }

        if(mFilterRotation != null) {
            mFilterRotation.release();
            mFilterRotation = null;
            Log.e("GLDraeer2D", "GLDraeer2D-release||onRelease|mFilterOES2Sampler2D");
        }

        if(mFilterOutput2Surface != null) {
            mFilterOutput2Surface.release();
            mFilterOutput2Surface = null;
            Log.e("GLDraeer2D", "GLDraeer2D-release||onRelease|mFilterOutput2Surface");
        }
    }

    /**
     * Stores the surface size only; it takes effect the next time setSourceSize or setSourceSize2
     * runs.
     */
    void setInputSize(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;

        Log.e("Camera", "Camera||setInputSize|width = "
                + width + " height = " + height);
    }

    /**
     * Moves a 0/1 texture coordinate inward by distance: 0 becomes distance and any nonzero value
     * becomes 1 - distance, e.g. distance 0.09 maps 0 to 0.09 and 1 to 0.91, cropping the same
     * amount from both edges.
     */
    private float addDistance(float coordinate, float distance) {
        return coordinate != 0.0f ? 1.0f - distance : distance;
    }

    /**
     * Mirrors a 0/1 coordinate: 0 becomes 1 and any other value becomes 0.
     */
    private float flip(final float coordinate) {
        return coordinate == 0.0f ? 1.0f : 0.0f;
    }

    /**
     * Same crop computation as adjustSize2; see the worked case there.
     */
    private float[] adjustSize(int targetWidth, int targetHeight, int rotation, boolean flipHorizontal, boolean flipVertical) {
        final float[] textureCords = TextureRotationUtil.getRotation(Rotation.fromInt(rotation), flipHorizontal, flipVertical);
        float ratio1 = mPreviewWidth / (float) mPreviewHeight;
        float ratio2 = Math.min(targetWidth, targetHeight) / (float) Math.max(targetWidth, targetHeight);

        float ratioDifWidth;
        float ratioDifHeight;

        if (ratio1 > ratio2) {
            ratioDifWidth = targetWidth * mPreviewHeight / (float) targetHeight;
            ratioDifHeight = mPreviewHeight;
        } else if (ratio1 < ratio2) {
            ratioDifWidth = mPreviewWidth;
            ratioDifHeight = targetHeight * mPreviewWidth / (float) targetWidth;
        } else {
            ratioDifWidth = mPreviewWidth;
            ratioDifHeight = mPreviewHeight;
        }

        float distVertical = (1 - ratioDifWidth / mPreviewWidth) / 2;
        float distHorizontal = (1 - ratioDifHeight / mPreviewHeight) / 2;

        float[] coords = new float[]{
                addDistance(textureCords[0], distVertical), addDistance(textureCords[1], distHorizontal),
                addDistance(textureCords[2], distVertical), addDistance(textureCords[3], distHorizontal),
                addDistance(textureCords[4], distVertical), addDistance(textureCords[5], distHorizontal),
                addDistance(textureCords[6], distVertical), addDistance(textureCords[7], distHorizontal),
        };

        if (rotation == 270 && !flipHorizontal && flipVertical) {
            float[] flippedCoords = {
                    flip(textureCords[0]), textureCords[1],
                    flip(textureCords[2]), textureCords[3],
                    flip(textureCords[4]), textureCords[5],
                    flip(textureCords[6]), textureCords[7],
            };
        }

        return coords;
    }

    /**
     * The first call only records the value. A later call posts RGBA_CHANGE_SURFACE_FILTER_SIZE
     * only when the value differs and mHandler exists; the field is updated in every case.
     */
    void setOrientation(int orientation) {
        if(mOrientation != -1 && mOrientation != orientation) {
            if (mHandler != null) {
                Message message = Message.obtain();
                message.what = RGBA_CHANGE_SURFACE_FILTER_SIZE;
                message.arg1 = orientation;
                mHandler.sendMessage(message);
            }
        }

        mOrientation = orientation;
    }

    /**
     * The preview size is stored before the size check, so an early return still keeps it for
     * later calls. For the front camera the filters get horizontally mirrored coordinates, and the
     * rotation filters turn 270 degrees instead of 90.
     */
    void setSourceSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;

        if(mPreviewWidth <= 0 || mPreviewHeight <= 0 || mSurfaceWidth <= 0 || mSurfaceHeight <= 0) {
            return;
        }

        Log.e("tmorgan", "Camera||setSourceSize|width = "
                + width + " height = " + height
                + " mPreviewWidth = " + mPreviewWidth
                + " mPreviewHeight = " + mPreviewHeight
                + " mSurfaceWidth = " + mSurfaceWidth
                + " mSurfaceHeight = " + mSurfaceHeight
                + " mOrientation = " + mOrientation);
        if(mFilterOES2Sampler2D != null) {
            float coord[];
            if(mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                coord = TextureRotationUtil.getRotation(Rotation.fromInt(0), true, false);
            }
            else {
                coord = TextureRotationUtil.TEXTURE_NO_ROTATION;
            }

            mFilterOES2Sampler2D.setInputSize(mPreviewWidth, mPreviewHeight);
            mFilterOES2Sampler2D.setOutputSize(mPreviewWidth, mPreviewHeight);
            mFilterOES2Sampler2D.setTextureCoordinate(coord);
            mFilterOES2Sampler2D.init();
        }
        else {
            float coord[];
            if(mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                coord = TextureRotationUtil.getRotation(Rotation.fromInt(0), true, false);
            }
            else {
                coord = TextureRotationUtil.TEXTURE_NO_ROTATION;
            }

            if(mFilterOES2Sampler2D != null) {
                mFilterOES2Sampler2D.setTextureCoordinate(coord);
            }
        }

        if(mFilterOutput2Screen != null) {
            float coord[];
            if(mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                coord = TextureRotationUtil.getRotation(Rotation.fromInt(0), true, false);
            }
            else {
                coord = TextureRotationUtil.TEXTURE_NO_ROTATION;
            }

            // The screen filter's input is given as preview height by width, the reverse of the
            // order given to the OES filter, and its output is the surface size.
            mFilterOutput2Screen.setInputSize(mPreviewHeight, mPreviewWidth);
            mFilterOutput2Screen.setOutputSize(mSurfaceWidth, mSurfaceHeight);
            mFilterOutput2Screen.setTextureCoordinate(coord);
            mFilterOutput2Screen.init();
        }
        else {
            float coord[];
            if(mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                coord = TextureRotationUtil.getRotation(Rotation.fromInt(0), true, false);
            }
            else {
                coord = TextureRotationUtil.TEXTURE_NO_ROTATION;
            }

            mFilterOutput2Screen.setTextureCoordinate(coord);
        }

        if(mFilterRotation != null) {
            float coord[] = TextureRotationUtil.TEXTURE_NO_ROTATION_INNER;
            mFilterRotation.setInputSize(mPreviewWidth, mPreviewHeight);
            mFilterRotation.setOutputSize(mPreviewWidth, mPreviewHeight);
            mFilterRotation.setTextureCoordinate(TextureRotationUtil.TEXTURE_NO_ROTATION_INNER);
            mFilterRotation.setVertexMVPMatrix(TextureRotationUtil.CUBE);
            mFilterRotation.init();

            if(mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mFilterRotation.setParam(GPUImageUtils.PARAM_SET_ROTATION, TextureRotationUtil.getRotation(Rotation.fromInt(270)));
            }
            else {
                mFilterRotation.setParam(GPUImageUtils.PARAM_SET_ROTATION, TextureRotationUtil.getRotation(Rotation.fromInt(90)));
            }

            RatioScale ratio = new RatioScale();
            // Surface height and width are passed as calScale's output width and height in swapped
            // order; see calScale for a worked case.
            calScale(mPreviewWidth, mPreviewHeight, mSurfaceHeight, mSurfaceWidth, ratio);
            mFilterRotation.setParam(GPUImageUtils.PARAM_SET_XSCALE, ratio.xScale);
            mFilterRotation.setParam(GPUImageUtils.PARAM_SET_YSCALE, ratio.yScale);
        }

        if(mFilterRotation4Live != null) {
            RatioScale ratio = new RatioScale();
            if(mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mFilterRotation4Live.setParam(GPUImageUtils.PARAM_SET_ROTATION, TextureRotationUtil.getRotation(Rotation.fromInt(270)));
            }
            else {
                mFilterRotation4Live.setParam(GPUImageUtils.PARAM_SET_ROTATION, TextureRotationUtil.getRotation(Rotation.fromInt(90)));
            }

            // The live filter scales against a fixed 16 by 9 target; for a 1280 by 720 preview
            // both ratios are 0.5625, so both scales stay 1, while 640 by 480 gives yScale =
            // 640*9/16/480 = 0.75.
            calScale(mPreviewWidth, mPreviewHeight, 16, 9, ratio);
            mFilterRotation4Live.setParam(GPUImageUtils.PARAM_SET_XSCALE, ratio.xScale);
            mFilterRotation4Live.setParam(GPUImageUtils.PARAM_SET_YSCALE, ratio.yScale);
        }
    }

    /**
     * Defaults of 1 and 1 mean no scaling; calScale overwrites both fields.
     */
    private class RatioScale {
        float xScale;
        float yScale;
        RatioScale() {
            xScale = 1.0f;
            yScale = 1.0f;
        }
    }

    /**
     * Compares height/width ratios; one axis gets the smaller ratio divided by the larger, below
     * 1, and the other stays 1. Example: input 1280x720 (ratioIn 0.5625) against output 2340x1080
     * (ratioOut 0.4615): ratioIn is larger, so xScale = 1 and yScale = 1280*1080/2340/720 =
     * 0.8205. The float cast comes first so the products are not done in integer arithmetic.
     */
    private void calScale(int inputWidth, int inputHeight, int outputWidth, int outputHeight, RatioScale ratio) {
        float ratioIn = inputHeight / (float)inputWidth;
        float ratioOut = outputHeight / (float)outputWidth;
        float xScale, yScale;
        if(ratioIn < ratioOut) {
            xScale = (float)inputHeight * outputWidth / outputHeight / inputWidth;
            yScale = 1.0f;
        }
        else if(ratioIn > ratioOut) {
            xScale = 1.0f;
            yScale = (float)inputWidth * outputHeight / outputWidth / inputHeight;
        }
        else {
            xScale = 1.0f;
            yScale = 1.0f;
        }

        ratio.xScale = xScale;
        ratio.yScale = yScale;
    }

    /**
     * Normalizes to portrait before storing: 1280x720 becomes width 720 and height 1280. The OES
     * filter gets coordinates for rotation 270 with both flips; the screen filter gets
     * adjustSize2's cropped coordinates for the surface size. pTexCoord is rewritten alongside and
     * rewound to 0 after each write.
     */
    void setSourceSize2(int srcWidth, int srcHeight) {
        mPreviewWidth = Math.min(srcWidth, srcHeight);
        mPreviewHeight = Math.max(srcWidth, srcHeight);

        if(mPreviewWidth <= 0 || mPreviewHeight <= 0 || mSurfaceWidth <= 0 || mSurfaceHeight <= 0) {
            return;
        }

        Log.e("Camera", "Camera||setSourceSize|width = "
                + srcWidth + " height = " + srcHeight
                + " mPreviewWidth = " + mPreviewWidth
                + " mPreviewHeight = " + mPreviewHeight
                + " mSurfaceWidth = " + mSurfaceWidth
                + " mSurfaceHeight = " + mSurfaceHeight);
        // pTexCoord is created by the constructor, so this branch runs whenever the sizes passed
        // the check above.
        if(pTexCoord != null ) {
            if(mFilterOES2Sampler2D != null) {
                TEXCOORD_TEMP = TextureRotationUtil.getRotation(Rotation.fromInt(270), true, true);

                pTexCoord.put(TEXCOORD_TEMP);
                pTexCoord.flip();

                mFilterOES2Sampler2D.setInputSize(mPreviewWidth, mPreviewHeight);
                mFilterOES2Sampler2D.setOutputSize(mPreviewWidth, mPreviewHeight);
                mFilterOES2Sampler2D.setTextureCoordinate(TEXCOORD_TEMP);

                pTexCoord.position(0);

                mFilterOES2Sampler2D.init();
            }

            if(mFilterOutput2Screen != null) {
                pTexCoord.clear();
                pTexCoord.position(0);

                TEXCOORD_TEMP = adjustSize2(mSurfaceWidth, mSurfaceHeight, 0, false, false);

                pTexCoord.put(TEXCOORD_TEMP);

                mFilterOutput2Screen.setInputSize(mPreviewWidth, mPreviewHeight);
                mFilterOutput2Screen.setOutputSize(mSurfaceWidth, mSurfaceHeight);
                mFilterOutput2Screen.setTextureCoordinate(TEXCOORD_TEMP);

                pTexCoord.position(0);
                mFilterOutput2Screen.init();
            }
        }
    }

    /**
     * Crops the texture to the target aspect. Example: preview 720x1280 (ratio1 0.5625) and target
     * 1080x2340 (ratio2 0.4615): ratio1 is larger, so ratioDifWidth = 1080*1280/2340 = 590.8 and
     * ratioDifHeight = 1280; distVertical = (1 - 590.8/720)/2 = 0.0897 and distHorizontal = 0, so
     * x coordinates become 0.0897 and 0.9103. Equal ratios give no crop. The preview size must be
     * positive, as setSourceSize2 checks.
     */
    private float[] adjustSize2(int targetWidth, int targetHeight, int rotation, boolean flipHorizontal, boolean flipVertical) {
        final float[] textureCords = TextureRotationUtil.getRotation(Rotation.fromInt(rotation), flipHorizontal, flipVertical);
        float ratio1 = mPreviewWidth / (float) mPreviewHeight;
        float ratio2 = Math.min(targetWidth, targetHeight) / (float) Math.max(targetWidth, targetHeight);

        float ratioDifWidth;
        float ratioDifHeight;

        if (ratio1 > ratio2) {
            ratioDifWidth = targetWidth * mPreviewHeight / (float) targetHeight;
            ratioDifHeight = mPreviewHeight;
        } else if (ratio1 < ratio2) {
            ratioDifWidth = mPreviewWidth;
            ratioDifHeight = targetHeight * mPreviewWidth / (float) targetWidth;
        } else {
            ratioDifWidth = mPreviewWidth;
            ratioDifHeight = mPreviewHeight;
        }

        float distVertical = (1 - ratioDifWidth / mPreviewWidth) / 2;
        float distHorizontal = (1 - ratioDifHeight / mPreviewHeight) / 2;

        return new float[]{
                addDistance(textureCords[0], distVertical), addDistance(textureCords[1], distHorizontal),
                addDistance(textureCords[2], distVertical), addDistance(textureCords[3], distHorizontal),
                addDistance(textureCords[4], distVertical), addDistance(textureCords[5], distHorizontal),
                addDistance(textureCords[6], distVertical), addDistance(textureCords[7], distHorizontal),
        };
    }

    /**
     * Only stored; onCreateSurfaceFilter reads it, so it must be set before that message is
     * handled, and an existing surface filter keeps its old size.
     */
    void setOutputSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;

        Log.e("tmorgan", "Camera||setOutputSize|width = "
                + width + " height = " + height);
    }

    /**
     * The id is kept so deleteTex() without an argument can delete it.
     */
    int initTexture4Camera() {
        mCameraTexture = OpenGlUtils.initTexture4Camera();
        return mCameraTexture;
    }

    void deleteTex(int texId) {
        OpenGlUtils.deleteTexture(texId);
    }

    void deleteTex() {
        OpenGlUtils.deleteTexture(mCameraTexture);
    }

    /**
     * isLive 1 also creates the live rotation filter; any other value creates only the surface
     * output filter.
     */
    void createSurfaceFilter(int isLive) {
        if(mHandler != null) {
            Message message = Message.obtain();
            message.what = RGBA_CREATE_SUFACE_FILTER;
            message.arg1 = isLive;
            mHandler.sendMessage(message);
        }
    }

    void setCameraID(int cameraID) {
        mCameraID = cameraID;
    }

    /**
     * Creates the output filter once; while it exists, later calls change neither its sizes nor
     * its coordinates. Coordinates use mRotate4Surface, mirrored horizontally for the front
     * camera, and are also copied into pTexCoord4Surface.
     */
    private void onCreateSurfaceFilter(int islive) {
        synchronized (mDraw2SurfaceFilterLock) {
            if (mFilterOutput2Surface == null) {
                mFilterOutput2Surface = GPUImageFilterFactory.createFilter(GPUImageFilterType.OUTPUT_DRAW2SURFACE);
                mFilterOutput2Surface.setInputSize(mPreviewWidth, mPreviewHeight);
                mFilterOutput2Surface.setOutputSize(mOutputWidth, mOutputHeight);

                float coord[];

                if (mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    coord = TextureRotationUtil.getRotation(Rotation.fromInt(mRotate4Surface), true, false);
                }
                else {
                    coord = TextureRotationUtil.getRotation(Rotation.fromInt(mRotate4Surface), false, false);
                }

                pTexCoord4Surface.clear();
                pTexCoord4Surface.position(0);
                pTexCoord4Surface.put(coord);
                pTexCoord4Surface.flip();

                mFilterOutput2Surface.setTextureCoordinate(coord);
                mFilterOutput2Surface.init();

                cameraFirstId = -1;
                Log.e("XXXX", "onCreateSurfaceFilter||mosaic");
            }
        }

        // The live filter is sized to the preview and scaled toward 16 by 9 with calScale, the
        // same setup setSourceSize reapplies when it already exists.
        if(islive == 1) {
            synchronized (mFilterRotation4LiveLock) {
                if (mFilterRotation4Live == null) {
                    mFilterRotation4Live = GPUImageFilterFactory.createFilter(GPUImageFilterType.IMAGE_SCALE_ROTATION);
                    mFilterRotation4Live.setTextureCoordinate(TextureRotationUtil.TEXTURE_NO_ROTATION_INNER);
                    mFilterRotation4Live.setVertexMVPMatrix(TextureRotationUtil.CUBE);
                    mFilterRotation4Live.init();

                    if(mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        mFilterRotation4Live.setParam(GPUImageUtils.PARAM_SET_ROTATION, TextureRotationUtil.getRotation(Rotation.fromInt(270)));
                    }
                    else {
                        mFilterRotation4Live.setParam(GPUImageUtils.PARAM_SET_ROTATION, TextureRotationUtil.getRotation(Rotation.fromInt(90)));
                    }

                    RatioScale ratio = new RatioScale();
                    calScale(mPreviewWidth, mPreviewHeight, 16, 9, ratio);
                    mFilterRotation4Live.setInputSize(mPreviewWidth, mPreviewHeight);
                    mFilterRotation4Live.setOutputSize(mPreviewWidth, mPreviewHeight);
                    mFilterRotation4Live.setParam(GPUImageUtils.PARAM_SET_XSCALE, ratio.xScale);
                    mFilterRotation4Live.setParam(GPUImageUtils.PARAM_SET_YSCALE, ratio.yScale);
                }
            }
        }
    }

    /**
     * Both branches pick TEXTURE_NO_ROTATION and the orientation argument is not read, so each
     * orientation change resets the surface filter to unrotated coordinates in place of the
     * mRotate4Surface rotation set at creation.
     */
    void onUpdateSurfaceFilterInfo(int orientation) {
        synchronized (mDraw2SurfaceFilterLock) {
            if (mFilterOutput2Surface != null) {
                float[] coord;
                if (mOutputWidth < mOutputHeight) {
                    coord = TextureRotationUtil.TEXTURE_NO_ROTATION;
                } else {
                    coord = TextureRotationUtil.TEXTURE_NO_ROTATION;
                }

                Log.e("tmorgan","cameraID ----->"+mCameraID+"firstCameraID=========>"+cameraFirstId);

                pTexCoord4Surface.clear();
                pTexCoord4Surface.position(0);
                pTexCoord4Surface.put(coord);
                pTexCoord4Surface.flip();

                mFilterOutput2Surface.setTextureCoordinate(coord);
            }
        }
    }

    void deleteSurfaceFilter() {
        if(mHandler != null) {
            Message message = Message.obtain();
            message.what = RGBA_DELETE_SURFACE_FILTER;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Runs under mDraw2SurfaceFilterLock, so draw2Surface cannot be inside the filter while it is
     * released; the live rotation filter is not touched here.
     */
    private void onDeleteSurfaceFilter() {
        synchronized (mDraw2SurfaceFilterLock) {
            if(mFilterOutput2Surface != null) {
                mFilterOutput2Surface.release();
                mFilterOutput2Surface = null;
            }
        }
    }

    /**
     * Copies the coordinates and GPUImageUtils.VERCOORD into the direct buffers and flips them so
     * position is 0 and limit is the written length, ready for GL reads.
     */
    void setRotation(int rotation) {
        selectArray(rotation);
        synchronized (mVertexLock) {
            if (pTexCoord != null){
                pTexCoord.put(TEXCOORD);
                pTexCoord.flip();
            }

            if (pVertex4Surface != null) {
                pVertex4Surface.put(GPUImageUtils.VERCOORD);
                pVertex4Surface.flip();
            }

            if(pTexCoord4Surface != null) {
                ;
            }
        }
    }

    void setMatrix(float[] matrix, int offset) {

    }

    void setSurfaceOrientation(int orientation) {
        mSurfaceOrientation = orientation;
    }

    /**
     * Threads one texture id through the chain: OES conversion, each template filter, the beautify
     * filter, gesture overlays, then the rotation filter for the screen. Each stage returns an id
     * that becomes the next stage's input. Runs on the caller's GL thread with that context
     * current.
     */
    void draw(int textureId, float[] mtx) {

        if(mFilterOES2Sampler2D != null) {
            // mtx goes only to the OES filter, as its texture transform.
            mFilterOES2Sampler2D.setTextureTransformMatrix(mtx);
            textureId = mFilterOES2Sampler2D.draw(textureId);
        }
        synchronized (mFiltersLock) {
            if (mFilters != null) {
                for (ArrayMap<String, GPUImageFilter> map : mFilters.values()) {
                    for (GPUImageFilter filter : map.values()) {
                        textureId = filter.draw(textureId);
                    }
                }
            }
        }
        synchronized (mBeautifyFilterLock) {
            if(mFacePPBeautifyFilter != null) {
                // The current EGL state is saved and glFinish completes the caller's pending
                // commands before mInputSurface becomes current, so the texture written so far is
                // finished when the other surface reads it; the second glFinish finishes the
                // beautify work before the saved state is made current again.
                saveRenderState();
                GLES20.glFinish();
                mInputSurface.makeCurrent();
                if(mFirstFrameWithFacePP) {
                    // the output of the first frame is discarded
                    synchronized (mFaceppModelLock) {
                        if(mFacePPInitialized) {
                            mFacePPBeautifyFilter.draw(textureId);
                        }
                    }

                    mFirstFrameWithFacePP = false;
                }
                else {
                    synchronized (mFaceppModelLock) {
                        if(mFacePPInitialized) {
                            textureId = mFacePPBeautifyFilter.draw(textureId);
                        }
                    }
                }

                GLES20.glFinish();
                restoreRenderState();
            }
        }

        synchronized (mGestureRemoveFilterLock){
            // Gesture filters whose keys GPUImageEvent queued are removed and released here on the
            // GL thread before gesture drawing; when the map becomes empty the gesture callback is
            // told false.
            if(mGestureFilterkeys != null){
                for (int i = 0; i < mGestureFilterkeys.size(); i++) {
                    String key = mGestureFilterkeys.remove(i);
                    synchronized (mGestureFilterLock) {
                        if (mGestureFilters != null) {
                            GPUImageFilter removed = mGestureFilters.remove(key);
                            if (removed != null) {
                                removed.release();
                            }
                            if (mGestureFilters.size() == 0) {
                                onStopDisplayGesture();
                                if (mGestureFinished != null) {
                                    mGestureFinished.onEvent(false);
                                }
                            }
                        }
                    }
                }
            }
        }
        synchronized (mGestureFilterLock) {
            if(mGestureFilters != null){
                for (GPUImageFilter filter : mGestureFilters.values()) {
                    textureId = filter.draw(textureId);
                }
            }
        }
        // When there is no rotation filter the screen gets the unrotated gesture output directly.
        int screenTextureId = textureId;
        if(mFilterRotation != null) {
            screenTextureId = mFilterRotation.draw(textureId);
        }

        mOutputTextureID = screenTextureId;
        // the live rotation filter works on the texture before the screen rotation
        synchronized (mFilterRotation4LiveLock) {
            if(mFilterRotation4Live != null) {
                mOutputTextureID = mFilterRotation4Live.draw(textureId);
            }
        }

        // Only the screen filter draws visibly here; draw2Surface later draws mOutputTextureID to
        // the other surface.
        if(mFilterOutput2Screen != null) {
            mFilterOutput2Screen.draw(screenTextureId);
        }

        GLES20.glFinish();
    }

    /**
     * Both arguments are ignored; the texture comes from mOutputTextureID set by the last draw, so
     * call this after draw in each frame. Vertices come from pVertex4Surface, which setRotation
     * fills.
     */
    void draw2Surface(int textureId, float[] mtx) {
        textureId = mOutputTextureID;
        synchronized (mDraw2SurfaceFilterLock) {
            if(mFilterOutput2Surface != null) {
                mFilterOutput2Surface.onDrawFrame(textureId, pVertex4Surface, null);
            }
        }
    }

    int initTex() {
        return OpenGlUtils.initTexture4Camera();
    }

    /**
     * Bundle keys "event" and "arg1" carry the event and status codes. The gesture callback is
     * also told false on every status, success included.
     */
    private void notifyStatus2User(int event, int status) {
        if(mEventCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("event", event);
            bundle.putInt("arg1", status);
            mEventCallback.onEvent(bundle);
        }
        if (mGestureFinished != null) {
            mGestureFinished.onEvent(false);
        }
    }

    void addFilter(String path, int liveType) {
        Message msg = Message.obtain();
        msg.what = RGBA_ADD_FILTER;
        msg.obj = path;
        msg.arg1 = liveType;
        if(mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Validation runs in order: empty path, missing file, unreadable file, JSON parse, no effects,
     * each reported with its own error code, and the first failure ends the call. A path without
     * '/' makes substring throw, which is caught and reported as ERROR_EXCEPTION. ERROR_OK is sent
     * only after every effect was created.
     */
    private void onAddFilter(String path, int live) {
        try {
            if(path == null || (path != null && path.length() == 0)) {
                notifyStatus2User(GLDrawer2DUtils.EVENT_FILTER_ADD, GLDrawer2DUtils.ERROR_INVALID_PARAMETER);
                return;
            }

            int index = path.lastIndexOf("/");
            // Everything before the last '/', e.g. a/b/c.json gives a/b with no trailing slash, so
            // template sources and resource paths must begin with a separator.
            mResourcePath = path.substring(0, index);

            if(!FileReader.fileExist(path)) {
                notifyStatus2User(GLDrawer2DUtils.EVENT_FILTER_ADD, GLDrawer2DUtils.ERROR_FILE_NOT_FOUND);
                return;
            }

            String json = TemplateUtils.init(path);
            if(json == null) {
                notifyStatus2User(GLDrawer2DUtils.EVENT_FILTER_ADD, GLDrawer2DUtils.ERROR_FILE_READ);
                return;
            }

            TemplateInfo template = TemplateUtils.fromJson(json);
            if(template == null) {
                notifyStatus2User(GLDrawer2DUtils.EVENT_FILTER_ADD, GLDrawer2DUtils.ERROR_JSON_PARSE);
                return;
            }

            List<TemplateVideoEffect> videoEffectList = template.getTemplateVideoEffects();
            if(videoEffectList == null || videoEffectList.size() == 0) {
                notifyStatus2User(GLDrawer2DUtils.EVENT_FILTER_ADD, GLDrawer2DUtils.ERROR_NO_EFFECT_IN_TEMPLATE);
                return;
            }

            template.getVersion();
            String name = template.getName();
            int groupId = template.getType();

            // live 0 replaces everything: every existing template filter is released and both maps
            // emptied before the new ones are built; any other value adds beside the current ones.
            if(live == 0) {
                synchronized (mFiltersLock) {
                    for (ArrayMap<String, GPUImageFilter> filtersMap : mFilters.values()) {
                        for (GPUImageFilter filter : filtersMap.values()) {
                            filter.release();
                        }
                    }
                    mFilters.clear();
                    mFilterKeys.clear();
                }
            }

            int ret;
            for(int i = 0; i < videoEffectList.size(); i++) {
                ret = createFilter(path, groupId, name, videoEffectList.get(i));
                // Effects created before a failure stay registered; only the rest of the template
                // is skipped.
                if(ret != 0) {
                    notifyStatus2User(GLDrawer2DUtils.EVENT_FILTER_ADD, ret);
                    return;
                }
            }
        }
        catch (Exception ex) {
            notifyStatus2User(GLDrawer2DUtils.EVENT_FILTER_ADD, GLDrawer2DUtils.ERROR_EXCEPTION);
            return;
        }

        notifyStatus2User(GLDrawer2DUtils.EVENT_FILTER_ADD, GLDrawer2DUtils.ERROR_OK);
    }

    /**
     * Builds one filter from one template effect: the effect's source must be an XML file under
     * mResourcePath holding exactly one effect with both shaders. Returns 0 on success or an error
     * code, and registers the filter in mFilters under the template path.
     */
    private int createFilter(String path, int groupId, String name, TemplateVideoEffect videoEffect) {
        int ret = 0;

        String filterName = videoEffect.getName();
        String combinationPath = videoEffect.getSource();
        int filterType = videoEffect.getType();
        long startTime = videoEffect.getStartTime();
        long duration = videoEffect.getDuration();

        TemplateVideoEffectResource resource = videoEffect.getResource();
        boolean resInSequence = false;
        boolean resLoop = false;
        int resFPS = 0;
        List<String> resPaths = null;

        if(resource != null) {
            resource.getType();
            resource.getCount();
            resInSequence = resource.isInSequence();
            resFPS = resource.getFrameRate();
            resLoop = resource.isLoop();
            resPaths = resource.getResources();
        }

        List<VideoEffect> effectList = null;

        try {
            String xmlPath = mResourcePath + combinationPath;
            File file = new File(xmlPath);
            effectList = VideoEffectParser.ReadXmlByPull(new FileInputStream(file));
        }
        catch (FileNotFoundException e) {
            ret = GLDrawer2DUtils.ERROR_FILE_NOT_FOUND;
            return ret;
        }
        catch (Exception e) {
            ret = GLDrawer2DUtils.ERROR_EXCEPTION;
            return ret;
        }

        if(effectList == null || (effectList != null && effectList.size() != 1)) {
            ret = GLDrawer2DUtils.ERROR_INVALID_SOURCE_FORMAT;
            return ret;
        }

        String fragmentShader = effectList.get(0).getFragmentShader();
        String vertexShader = effectList.get(0).getVertexShader();
        if(fragmentShader == null || vertexShader == null) {
            ret = GLDrawer2DUtils.ERROR_INVALID_SHADER_CODE;
            return ret;
        }

        GPUImageFilter filter = GPUImageFilterFactory.createFilter(filterType, vertexShader, fragmentShader);
        if(filter == null) {
            ret = GLDrawer2DUtils.ERROR_FILTER_CREATE;
            return ret;
        }

        // Playback settings and every resource path, prefixed with mResourcePath, are handed to
        // the filter before init.
        if(resource != null) {
            filter.setParameters4Resource(resInSequence, resLoop, resFPS);
            if(resPaths != null) {

                for (int j = 0; j < resPaths.size(); j++) {
                    filter.setResourceFilePath(mResourcePath + resPaths.get(j));
                }
            }
        }

        filter.setParameters(startTime, duration);
        filter.setInputSize(mPreviewWidth, mPreviewWidth);
        filter.setOutputSize(mPreviewWidth, mPreviewWidth);
        // Coordinates flipped vertically, with no rotation.
        TEXCOORD_TEMP = TextureRotationUtil.getRotation(Rotation.fromInt(0), false, true);
        filter.setTextureCoordinate(TEXCOORD_TEMP);
        filter.init();

        synchronized (mFiltersLock) {
            if(mFilterKeys != null) {
                if(!mFilterKeys.containsKey(path)) {
                    mFilterKeys.put(path, name);
                    // For BLUR_GAUSSIAN the flag is true only on the first filter added under a path,
                    // and false on the ones added after it.
                    if(filterType == GPUImageFilterType.BLUR_GAUSSIAN) {
                        filter.setFlag(true);
                    }

                    ArrayMap<String, GPUImageFilter> filters = new ArrayMap<>();
                    filters.put(name, filter);
                    mFilters.put(path, filters);
                }
                else {
                    ArrayMap<String, GPUImageFilter> filters = mFilters.get(path);
                    if(filters != null) {
                        if (filterType == GPUImageFilterType.BLUR_GAUSSIAN) {
                            filter.setFlag(false);
                        }
                        mFilters.get(path).put(name, filter);
                    }
                }
            }
        }

        return ret;
    }

    void removeFilter(String key) {
        Message msg = Message.obtain();
        msg.what = RGBA_REMOVE_FILTER;
        msg.obj = key;
        if(mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Releases every filter under the path and drops both map entries; an unknown path does
     * nothing. The mFilters change is under mFiltersLock because draw may be iterating it on the
     * GL thread.
     */
    private void onRemoveFilter(String key) {
        String value = mFilterKeys.get(key);
        if(value != null) {
            synchronized (mFiltersLock) {
                if(mFilters.containsKey(key)) {
                    ArrayMap<String, GPUImageFilter> filters = mFilters.get(key);
                    if(filters !=  null) {
                        for (GPUImageFilter filter : filters.values()) {
                            filter.release();
                        }
                    }
                    mFilters.remove(key);
                }
            }
            mFilterKeys.remove(key);
        }
    }

    void setFilterParam(String key, String param, float value) {
        Message msg = Message.obtain();
        msg.what = RGBA_SET_FILTER_PARAM;
        Bundle data = new Bundle();
        data.putString(KEY_IN_FILTER_KEY, key);
        data.putString(KEY_IN_FILTER_PARAM_KEY, param);
        data.putFloat(KEY_IN_FILTER_VALUE, value);
        msg.setData(data);
        if(mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Does nothing unless the path is registered in both mFilterKeys and mFilters; the name and
     * value reach GPUImageFilter.setParam unchanged.
     */
    private void onSetFilterParam(String key, String param, float value) {
        String templateName = mFilterKeys.get(key);
        if(templateName != null) {
            synchronized (mFiltersLock) {
                if(mFilters.containsKey(key)) {
                    for (ArrayMap<String, GPUImageFilter> filters : mFilters.values()) {
                        for (GPUImageFilter filter : filters.values()) {
                            filter.setParam(param, value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts a float update; the value travels in the bundle under KEY_UPDATE_FILTER_PARAM and arg1
     * marks it as float.
     */
    void updateFilterParameterFloat(String key, float value) {
        Message msg = Message.obtain();
        msg.what = RGBA_UPDATE_FILTER_PARAM;
        msg.obj = key;
        msg.arg1 = PARAM_TYPE_FLOAT;

        Bundle data = new Bundle();
        data.putFloat(KEY_UPDATE_FILTER_PARAM, value);
        msg.setData(data);
        if(mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    void updateFilterParameterInt(String key, int value) {
        Message msg = Message.obtain();
        msg.what = RGBA_UPDATE_FILTER_PARAM;
        msg.obj = key;
        msg.arg1 = PARAM_TYPE_INT;

        Bundle data = new Bundle();
        data.putInt(KEY_UPDATE_FILTER_PARAM, value);
        msg.setData(data);
        if(mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * type chooses the bundle getter; reading with the other type's getter finds no value of that
     * type and yields 0.
     */
    private void onUpdateFilterParameters(String key, int type, Bundle data) {
        String templateName = mFilterKeys.get(key);
        if(templateName != null) {
            synchronized (mFiltersLock) {
                if(mFilters.containsKey(key)) {
                    for (ArrayMap<String, GPUImageFilter> filters : mFilters.values()) {
                        for (GPUImageFilter filter : filters.values()) {
                            if(type == PARAM_TYPE_INT) {
                                filter.setIntParameter(data.getInt(KEY_UPDATE_FILTER_PARAM));
                            }
                            else {
                                filter.setFloatParameter(data.getFloat(KEY_UPDATE_FILTER_PARAM));
                            }
                        }
                    }
                }
            }
        }
    }

    void setDetectEventCallback(IDetectEvent callback) {
        mDetectedFinished = callback;
    }

    void setFaceDetectEventCallback(IFaceDetectEvent callback) {
        mFaceDetectEvent = callback;
    }

    void setGestureCallback(IDetectEvent callback) {
        mGestureFinished = callback;
    }

    /**
     * Ignored until the face model is ready. The buffer is sized by the first frame, so a later
     * longer frame makes arraycopy throw IndexOutOfBoundsException; the copy happens on the
     * caller's thread and detection reads it later on the detect thread.
     */
    void detectFace(byte[] data) {
        if(mFacePPInitialized) {
            if (mDetectData == null) {
                mDetectData = new byte[data.length];
            }
            System.arraycopy(data, 0, mDetectData, 0, data.length);

            if (mHandler != null) {
                mHandler.sendEmptyMessage(RGBA_DETECT_FACE);
            }
        }
    }

    /**
     * Maps surface orientation to detector orientation. Back camera adds 90, e.g. 90 gives 180.
     * Front camera adds 270 then swaps 0 and 180: 90 gives 0, which becomes 180; 270 gives 180,
     * which becomes 0; 0 gives 270; 180 gives 90. mDetectedFinished is told false after every
     * attempt, even when the model is not ready.
     */
    private void onDetectFace() {
        if(detectHandler != null) {
            detectHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mFaceppModelLock) {
                        if(mFacePPInitialized) {
                            int oritation = mSurfaceOrientation;
                            if(mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                oritation = (mSurfaceOrientation + 270) % 360;
                                if(oritation == 0) {
                                    oritation = 180;
                                }
                                else if(oritation == 90) {
                                    oritation = 90;
                                }
                                else if(oritation == 180) {
                                    oritation = 0;
                                }
                                else if(oritation == 270) {
                                    oritation = 270;
                                }
                            }
                            else {
                                oritation = (mSurfaceOrientation + 90) % 360;
                            }

                            FacePPBeautify.setFaceConfig(oritation);
                            FacePPBeautify.detectFace(mDetectData, mPreviewWidth, mPreviewHeight);
                        }

                        if(mDetectedFinished != null) {
                            mDetectedFinished.onEvent(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * A null model or empty directory returns without posting. The gesture maps are created here
     * on the caller's thread so GPUImageEvent and onDisplayGesture have somewhere to store keys
     * and filters. The directory is joined to sub-directory names by plain concatenation, so it
     * needs a trailing separator.
     */
    void initGestureRecognition(byte []model, String directory) {
        if(model == null
                || directory == null || directory.length() == 0) {
            return;
        }

        if(mHandler != null) {
            Message message = Message.obtain();
            message.what = RGBA_INIT_GESTURE_MODULE;
            message.obj = directory;
            Bundle data = new Bundle();
            data.putByteArray(KEY_INPUT_MODEL, model);
            message.setData(data);
            mHandler.sendMessage(message);
        }

        synchronized (mGestureFilterLock){
            if (mGestureFilters == null) {
                mGestureFilters = new ArrayMap<>();
            }
        }

        synchronized (mGestureRemoveFilterLock){
            if (mGestureFilterkeys == null) {
                mGestureFilterkeys = new ArrayList<>();
            }
        }
    }

    /**
     * Any previous engine is released first. If init fails the engine stays null and
     * mGestureMainPath keeps its earlier value, so recognition yields no result.
     */
    private void onInitGestureRecognition(byte[] data, String directory) {
        synchronized (mFaceppGestureLock) {
            if (mFaceppGestureRecognition != null) {
                mFaceppGestureRecognition.release();
                mFaceppGestureRecognition = null;
            }

            mFaceppGestureRecognition = new FacePPGesture();
            if (!mFaceppGestureRecognition.init(data)) {
                mFaceppGestureRecognition = null;
            } else {
                mGestureMainPath = directory;
            }
        }
    }

    void releaseGestureRecognition() {
        if(mHandler != null) {
            mHandler.sendEmptyMessage(RGBA_RELEASE_GESTURE_MODULE);
        }
    }

    /**
     * Nulls mGestureFilters, so onDisplayGesture stops registering overlays until
     * initGestureRecognition creates the map again.
     */
    private void onReleaseGestureRecognition() {
        synchronized (mGestureFilterLock) {
            if (mGestureFilters != null) {
                for (GPUImageFilter filter : mGestureFilters.values()) {
                    filter.release();
                }
                mGestureFilters.clear();
                mGestureFilters = null;
            }
        }

        synchronized (mFaceppGestureLock) {
            if(mFaceppGestureRecognition != null) {
                mFaceppGestureRecognition.release();
                mFaceppGestureRecognition = null;
            }
        }
    }

    void setGestureRecognitionConfig(int orientation) {
        if(mHandler != null) {
            Message message = Message.obtain();
            message.what = RGBA_SET_GESTURE_CONFIG;
            message.arg1 = orientation;
            mHandler.sendMessage(message);
        }
    }

    /**
     * The engine config is written back only when the orientation actually changes.
     */
    private void onSetGestureRecognitionConfig(int orientation) {
        synchronized (mFaceppGestureLock) {
            if(mFaceppGestureRecognition != null) {
                FacePPGesture.HandConfig config = mFaceppGestureRecognition.getHandConfig();
                if(config != null) {
                    if (config.oritation != orientation) {
                        config.oritation = orientation;
                        mFaceppGestureRecognition.setHandConfig(config);
                    }
                }
            }
        }
    }

    /**
     * The buffer is sized by the first frame; later frames must not be longer. Orientation and
     * frame are stored only when mHandler exists, then recognition runs later via the processor
     * and recog threads.
     */
    void recognizeGesture(byte[] data, int orientation) {
        if(mGestureImageData == null) {
            mGestureImageData = new byte[data.length];
        }

        if(mHandler != null) {
            mRecogAngle = orientation;
            System.arraycopy(data, 0, mGestureImageData, 0, data.length);
            mHandler.sendEmptyMessage(RGBA_DETECT_GESTURE);
        }
    }

    /**
     * The engine gets preview height then width, the reverse of the stored order. A result of 0 or
     * less tells the gesture callback false; a positive result is shown only for the front camera
     * with mOrientation 270, and other positive results end with no callback here.
     */
    private void onGestureRecognized(int orientation) {
        int gestureType = -1;
        int gestureCenterX = 0;
        int gestureCenterY = 0;
        int gestureRectW = 0;
        int gestureRectH = 0;
        synchronized (mFaceppGestureLock) {
            if(mFaceppGestureRecognition != null) {
                gestureType = mFaceppGestureRecognition.recognize(mGestureImageData, mPreviewHeight, mPreviewWidth, 2, orientation);
                gestureCenterX = mFaceppGestureRecognition.getGestureCenterX();
                gestureCenterY = mFaceppGestureRecognition.getGestureCenterY();

                gestureRectW = mFaceppGestureRecognition.getRectW();
                gestureRectH = mFaceppGestureRecognition.getRectH();
            }
        }

        if (gestureType <= 0 && mGestureFinished != null) {
            mGestureFinished.onEvent(false);
        }

        Log.e("XXXX", "recognize result: gestureType = " + gestureType);

        if (gestureType > 0 && mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT && mOrientation == 270) {
            onDisplayGesture(gestureType, gestureCenterX, gestureCenterY, gestureRectW, gestureRectH);
        }
    }

    /**
     * Maps each listed gesture constant to a sub-directory name joined to mGestureMainPath; other
     * types return null without a notification. A missing main path is reported as
     * ERROR_GESTURE_PATH_NOT_SET, and the caller then reports ERROR_GESTURE_PATH_NOT_FOUND as
     * well.
     */
    private String getPicturePath (int gesType) {
        if (mGestureMainPath == null) {
            notifyStatus2User(GLDrawer2DUtils.EVENT_GESTURE_ADD, GLDrawer2DUtils.ERROR_GESTURE_PATH_NOT_SET);
            return null;
        }

        switch (gesType) {
            case FacePPGesture.MG_GESTURE_TYPE_HEART_B:
                mGestureSubPath = "HeartB";
                break;
            case FacePPGesture.MG_GESTURE_TYPE_HEART_D:
                mGestureSubPath = "HeartD";
                break;
            case FacePPGesture.MG_GESTURE_TYPE_OK:
                mGestureSubPath = "OK";
                break;
            case FacePPGesture.MG_GESTURE_TYPE_THUMB_UP:
                mGestureSubPath = "ThumbUp";
                break;
            case FacePPGesture.MG_GESTURE_TYPE_ROCK:
                mGestureSubPath = "Rock";
                break;
            case FacePPGesture.MG_GESTURE_TYPE_NAMASTE:
                mGestureSubPath = "Namaste";
                break;
            case FacePPGesture.MG_GESTURE_TYPE_VICTORY:
                mGestureSubPath = "Victory";
                break;
            case FacePPGesture.MG_GESTURE_TYPE_BIG_V:
                mGestureSubPath = "BigV";
                break;
            case FacePPGesture.MG_GESTURE_TYPE_BEG:
                mGestureSubPath = "Beg";
                break;
            default:
                return null;
        }

        String path = mGestureMainPath + mGestureSubPath;
        Log.e("XXXX", "gestype = " +mGestureSubPath);
        return path;
    }

    /**
     * Reads config.json from the gesture's directory, then builds one BLEND_PICTURE filter per
     * listed resource, each from a single-effect shader XML under mGestureMainPath. An error stops
     * the loop with a notification, keeping filters already built for earlier resources.
     */
    private void onDisplayGesture(int gesType, int gesCenterX, int gesCenterY, int rectW, int rectH) {
        String path = getPicturePath(gesType);
        List<TemplateGestureResource> resourceList;
        String resourceName;
        try {
            if (path == null || (path != null && path.length() == 0)) {
                notifyStatus2User(GLDrawer2DUtils.EVENT_GESTURE_ADD, GLDrawer2DUtils.ERROR_GESTURE_PATH_NOT_FOUND);
                return;
            }

            String configPath = path + "/config.json";
            if(!FileReader.fileExist(configPath)) {
                notifyStatus2User(GLDrawer2DUtils.EVENT_GESTURE_ADD, GLDrawer2DUtils.ERROR_FILE_NOT_FOUND);
                return;
            }

            String json = TemplateUtils.init(configPath);
            if(json == null) {
                notifyStatus2User(GLDrawer2DUtils.EVENT_GESTURE_ADD, GLDrawer2DUtils.ERROR_FILE_READ);
                return;
            }

            TemplateGestureInfo template = TemplateUtils.fromJson(json, true);
            if(template == null) {
                notifyStatus2User(GLDrawer2DUtils.EVENT_GESTURE_ADD, GLDrawer2DUtils.ERROR_JSON_PARSE);
                return;
            }

            resourceList = template.getResources();
            resourceName = template.getName();
        }
        catch (Exception ex) {
            notifyStatus2User(GLDrawer2DUtils.EVENT_GESTURE_ADD, GLDrawer2DUtils.ERROR_EXCEPTION);
            return;
        }

        if(resourceList == null) {
            notifyStatus2User(GLDrawer2DUtils.EVENT_GESTURE_ADD, GLDrawer2DUtils.ERROR_GESTURE_PATH_NO_RESOURCE);
            return;
        }

        TemplateGestureResource item;
        boolean isCenter;
        List<VideoEffect> effectList = null;
        for(int i = 0; i < resourceList.size(); i++) {
            item = resourceList.get(i);
            isCenter = item.getCenter();
            String xmlPath = mGestureMainPath + item.getShaderPath();
            try {
                File file = new File(xmlPath);
                effectList = VideoEffectParser.ReadXmlByPull(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                notifyStatus2User(GLDrawer2DUtils.EVENT_GESTURE_ADD, GLDrawer2DUtils.ERROR_GESTURE_PATH_NO_RESOURCE);
                return;
            } catch (Exception e) {
                notifyStatus2User(GLDrawer2DUtils.EVENT_GESTURE_ADD, GLDrawer2DUtils.ERROR_GESTURE_PATH_NO_RESOURCE);
                return;
            }

            if (effectList == null || (effectList != null && effectList.size() != 1)) {
                notifyStatus2User(GLDrawer2DUtils.EVENT_GESTURE_ADD, GLDrawer2DUtils.ERROR_GESTURE_PATH_NO_RESOURCE);
                return;
            }

            String fragmentShader = effectList.get(0).getFragmentShader();
            String vertexShader = effectList.get(0).getVertexShader();
            if (fragmentShader == null || vertexShader == null) {
                notifyStatus2User(GLDrawer2DUtils.EVENT_GESTURE_ADD, GLDrawer2DUtils.ERROR_GESTURE_PATH_NO_RESOURCE);
                return;
            }

            GPUImageFilter gestureFilter = GPUImageFilterFactory.createFilter(GPUImageFilterType.BLEND_PICTURE, vertexShader, fragmentShader);
            if (gestureFilter == null) {
                notifyStatus2User(1000, 6);
                return;
            }

            gestureFilter.setInputSize(mPreviewHeight, mPreviewWidth);
            gestureFilter.setOutputSize(mPreviewHeight, mPreviewWidth);
            gestureFilter.setParam(GPUImageUtils.PARAM_LOOP_COUNT, item.getLoop());
            gestureFilter.setParam(GPUImageUtils.PARAM_PIC_FPS, item.getFPS());
            gestureFilter.setParam(GPUImageUtils.PARAM_PIC_COUNT, item.getCount());
            gestureFilter.setParam(GPUImageUtils.PARAM_RESPATH, mGestureMainPath);
            gestureFilter.setParam(GPUImageUtils.PARAM_MAINPATH, resourceName);
            gestureFilter.setParam(GPUImageUtils.PARAM_SUBPATH, item.getPath());
            gestureFilter.setParam(GPUImageUtils.PARAM_CALLBACK, new GPUImageEvent());

            int centerX = 0;
            int centerY = 0;

            // Only resources marked as centred follow the detected hand; the others get offset
            // 0,0.
            if(isCenter) {
                centerX = gesCenterX;
                centerY = gesCenterY;
            }

            Log.e("XXXXX", "xOffset = "+centerX+" yOffset = "+centerY);

            gestureFilter.setParam(GPUImageUtils.PARAM_OFFSET_X, centerX);
            gestureFilter.setParam(GPUImageUtils.PARAM_OFFSET_Y, centerY);
            gestureFilter.setParam(GPUImageUtils.PARAM_RECONG_RECTW, rectW);
            gestureFilter.setParam(GPUImageUtils.PARAM_RECONG_RECTH, rectH);
            gestureFilter.setParam(GPUImageUtils.PARAM_CAMERA_ID, mCameraID);
            gestureFilter.setParam(GPUImageUtils.PARAM_CAMERA_ROTATION, mOrientation);

            gestureFilter.init();

            synchronized (mGestureFilterLock) {
                if(mGestureFilters != null){
                    // The key is template name plus resource path; a filter already under that key
                    // is released and replaced, so repeated detections do not stack the same
                    // overlay.
                    GPUImageFilter previous = mGestureFilters.put(resourceName + item.getPath(), gestureFilter);
                    if (previous != null) {
                        previous.release();
                    }
                }
            }
        }
    }

    private void onStopDisplayGesture(){
    }

    /**
     * Receives a key from a gesture filter and queues it; draw later removes and releases that
     * filter on the GL thread.
     */
    private class GPUImageEvent implements IGPUImageEvent {

        @Override
        public void onEvent(String key) {
            synchronized (mGestureRemoveFilterLock) {
                if (mGestureFilterkeys != null) {
                    mGestureFilterkeys.add(key);
                }
            }
        }
    }

    /**
     * The context is stored on the caller's thread; the EGLBase and offscreen surface are built
     * later on mGLThread.
     */
    void initEGLContext(EGLContext context) {
        mMainEglContext = context;

        if(mGLHandler != null) {
            Message message = Message.obtain();
            message.what = RGBA_CREATE_CONTEXT;
            message.obj = context;
            mGLHandler.sendMessage(message);
        }
    }

    /**
     * The offscreen surface is preview height by width. If the preview size is not yet positive it
     * returns without a surface, and a later call can still create it because the existing mEgl is
     * reused. onInitFDModule needs both objects, so this message must be handled first.
     */
    private void onInitEGLContext(EGLContext context) {
        if(mEgl == null) {
            mEgl = new EGLBase(context, false, true);
        }

        if(mInputSurface == null) {
            int w = mPreviewHeight;
            int h = mPreviewWidth;

            if(w > 0 && h > 0) {
                mInputSurface = mEgl.createOffscreen(w, h);
            }
            else {
                return;
            }
        }

        Log.e("GLDrawer2D", "CHECK||FacePPBeautify.onInitEGLContext this = " + this);
    }

    void releaseEGLContext() {
        if(mGLHandler != null) {
            mGLHandler.sendEmptyMessage(RGBA_RELEASE_CONTEXT);
        }
    }

    /**
     * The surface is released before the EGLBase that created it.
     */
    private void onReleaseEGLContext() {
        if(mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if(mEgl != null) {
            mEgl.release();
            mEgl = null;
        }
    }

    /**
     * EGL14 exists from API 17, hence the check for greater than JELLY_BEAN (16); on older devices
     * nothing is saved or restored.
     */
    private void saveRenderState() {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            mSavedEglDisplay = EGL14.eglGetCurrentDisplay();
            mSavedEglDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            mSavedEglReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
            mSavedEglContext = EGL14.eglGetCurrentContext();
        }
    }

    private void restoreRenderState() {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            EGL14.eglMakeCurrent(mSavedEglDisplay, mSavedEglDrawSurface,
                    mSavedEglReadSurface, mSavedEglContext);
        }
    }

    /**
     * The context and both model arrays travel on the message; all setup happens on mGLThread,
     * after any earlier RGBA_CREATE_CONTEXT message.
     */
    void initBeautifyFilter(Context context, int orientation, byte[] data, byte[] modelData) {
        if(mGLHandler != null) {
            Message message = Message.obtain();
            message.what = RGBA_INIT_DETECT_MODULE;
            message.obj = context;
            message.arg1 = orientation;
            Bundle bundle = new Bundle();
            bundle.putByteArray(KEY_INPUT_BEAUTY_MODEL, data);
            bundle.putByteArray(KEY_INPUT_FACE_MODEL, modelData);
            message.setData(bundle);
            mGLHandler.sendMessage(message);
        }
    }

    /**
     * A call after success only repeats the finished event. Creation runs with mInputSurface
     * current and switches back with makeDefault. A 0 from createBeautifyHandler lets the face
     * handler be created, and a 0 from that marks the module ready; the shared mRefCount rises on
     * each createBeautifyHandler call.
     */
    private void onInitFDModule(Context context, int orientation, byte[] data, byte[] modelData) {
        synchronized (mFaceppModelLock) {
            if(mFacePPInitialized) {
                if(mEventCallback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("event", BlackEvent.EVENT_RENDER_FDINIT_FINISHED);
                    mEventCallback.onEvent(bundle);
                }
                return;
            }
            Log.e("GLDrawer2D", "CHECK||FacePPBeautify.onInitFDModule this = " + this);
            if(mEgl != null && mInputSurface != null) {
                mInputSurface.makeCurrent();
                if(context != null && data != null) {
                    long beautifyHandler = FacePPBeautify.createBeautifyHandler(context, mPreviewWidth, mPreviewHeight, orientation, data);
                    FacePPBeautify.mRefCount++;
                    if (beautifyHandler == 0 && modelData != null) {
                        beautifyHandler = FacePPBeautify.createFaceHandler(context, mPreviewWidth, mPreviewHeight, orientation, modelData);

                        if (beautifyHandler == 0) {
                            mFacePPInitialized = true;
                            Log.e("GLDrawer2D", "CHECK||FacePPBeautify.init succeed() this = " + this);
                            if (mEventCallback != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("event", BlackEvent.EVENT_RENDER_FDINIT_FINISHED);
                                mEventCallback.onEvent(bundle);
                            }
                        }
                    }
                }

                mEgl.makeDefault();
            }
        }
    }

    /**
     * Creates the beautify filter at preview size only once the model is ready, holding
     * mFaceppModelLock and then mBeautifyFilterLock.
     */
    private void onInitFaceppBeautyFilter() {
        synchronized (mFaceppModelLock) {
            if(!mFacePPInitialized) {
                return;
            }

            synchronized (mBeautifyFilterLock) {
                mFacePPBeautifyFilter = GPUImageFilterFactory.createFilter(GPUImageFilterType.FACEPP_BEAUTIFY,null, null);

                mFacePPBeautifyFilter.setParam(GPUImageUtils.PARAM_INPUT_WIDTH, mPreviewWidth);
                mFacePPBeautifyFilter.setParam(GPUImageUtils.PARAM_INPUT_HEIGHT, mPreviewHeight);
                mFacePPBeautifyFilter.setParam(GPUImageUtils.PARAM_OUTPUT_WIDTH, mPreviewWidth);
                mFacePPBeautifyFilter.setParam(GPUImageUtils.PARAM_OUTPUT_HEIGHT, mPreviewHeight);
                mFacePPBeautifyFilter.init();
            }
        }
    }

    /**
     * Posts RGBA_RELEASE_MODULE, which releases the filter and then one model reference.
     */
    void releaseBeautifyFilter() {
        if(mGLHandler != null) {
            mGLHandler.sendEmptyMessage(RGBA_RELEASE_MODULE);
        }
    }

    private void onReleaseBeautifyFilter() {
        synchronized (mFaceppModelLock) {
            if(!mFacePPInitialized) {
                return;
            }
            synchronized (mBeautifyFilterLock) {
                if(mFacePPBeautifyFilter != null) {
                    mFacePPBeautifyFilter.release();
                    mFacePPBeautifyFilter = null;
                }
            }
        }
    }

    /**
     * FacePPBeautify.mRefCount is shared across instances; resources are freed only when it
     * reaches 0, and until then this instance stays marked initialized.
     */
    private void onReleaseFDModule() {
        synchronized (mFaceppModelLock) {
            if(!mFacePPInitialized) {
                return;
            }

            FacePPBeautify.mRefCount--;
            if(FacePPBeautify.mRefCount == 0) {
                FacePPBeautify.releaseResources();
                mFacePPInitialized = false;
                Log.e("GLDrawer2D", "CHECK||FacePPBeautify.releaseResources() this = " + this);
            }
        }
    }

    /**
     * Posts to mGLThread; the package path is applied only once the model is ready.
     */
    void addSticker(String packagePath) {
        if(mGLHandler != null) {
            Message message = Message.obtain();
            message.what = RGBA_GL_ADD_STICKER;
            message.obj = packagePath;
            mGLHandler.sendMessage(message);
        }
    }

    /**
     * Reached from both handlers, via RGBA_ADD_STICKER and RGBA_GL_ADD_STICKER; ignored until the
     * model is ready.
     */
    private void onAddSticker(String packagePath) {
        synchronized (mFaceppModelLock) {
            if(mFacePPInitialized) {
                FacePPBeautify.changePackage(packagePath);
            }
        }
    }

    void removeSticker() {
        if(mGLHandler != null) {
            mGLHandler.sendEmptyMessage(RGBA_GL_REMOVE_STICKER);
        }
    }

    /**
     * Same gating as onAddSticker, reached from both handlers.
     */
    private void onRemoveSticker() {
        synchronized (mFaceppModelLock) {
            if(mFacePPInitialized) {
                FacePPBeautify.disablePackage();
            }
        }
    }

    /**
     * Reads the flag under the model lock so the caller sees the value the GL thread last wrote.
     */
    boolean isDetectModelInited() {
        synchronized (mFaceppModelLock) {
            return mFacePPInitialized;
        }
    }

    /**
     * The key goes in arg1 and the value in the bundle; both are applied on mGLThread.
     */
    void setBeautyParam(int key, float value) {
        if(mGLHandler != null) {
            Message message = Message.obtain();
            message.what = RGBA_SET_PARAMS;
            message.arg1 = key;
            Bundle bundle = new Bundle();
            bundle.putFloat(KEY_IN_BEAUTY_VALUE, value);
            message.setData(bundle);
            mGLHandler.sendMessage(message);
        }
    }

    /**
     * key and value go to FacePPBeautify unchanged; the call is dropped while the model is not
     * ready.
     */
    private void onSetBeautyParam(int key, float value) {
        synchronized (mFaceppModelLock) {
            if(mFacePPInitialized) {
                FacePPBeautify.setBeautyParam(key, value);
            }
        }
    }
}
