/*
 * A GLSurfaceView that shows the camera preview through a CameraRender and forwards control
 * requests to it. setupSurfaceView must run before the surface is created: it builds the renderer,
 * wires the callbacks into it and installs it with RENDERMODE_WHEN_DIRTY, and surfaceCreated uses
 * the renderer without a null check. Each frame on the SurfaceTexture that the renderer hands back
 * calls requestRender. Touches go first to a GestureDetector whose GestureListener holds this view
 * as its IGestureListener, and onListen turns a tap position into a focus request.
 */
package com.melteTec.www;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

class CameraGLSurfaceView extends GLSurfaceView implements
        SurfaceTexture.OnFrameAvailableListener, ICameraView, IGestureListener {
    private CameraRender mRenderer;
    private Context mContext;
    private ICameraData mCameraDataCallback;
    private GestureDetector mGesture;
    /**
     * Stored by control type 13 so that control type 10 can apply a new rotation with the same
     * first-part flag.
     */
    private boolean mIsFirstPartOfMP4s;

    CameraGLSurfaceView(Context context) {
        super(context);
        mContext = context;
        // OpenGL ES 2.0 must be requested before setRenderer is called in setupSurfaceView,
        // because GLSurfaceView rejects this call once a renderer is set.
        setEGLContextClientVersion(2);
        mGesture = new GestureDetector(mContext, new GestureListener(this));
    }

    CameraGLSurfaceView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        setEGLContextClientVersion(2);
        mGesture = new GestureDetector(mContext, new GestureListener(this));
    }

    CameraRender getRenderer() {
        return mRenderer;
    }

    @Override
    public void setCameraDataCallback(ICameraData callback) {
        mCameraDataCallback = callback;
    }

    @Override
    public void setupSurfaceView(int cameraIndex,
                                 IEvent cameraEventCallBack,
                                 IEvent renderEventCallback) {
        mRenderer = new CameraRender(mContext.getApplicationContext());
        mRenderer.setDefaultCameraIndex(cameraIndex);
        mRenderer.setCameraEventCallBack(cameraEventCallBack);
        mRenderer.setRenderEventCallback(renderEventCallback);
        // mCameraDataCallback is read at this moment, so setCameraDataCallback must be called
        // before setupSurfaceView for the callback to reach the renderer.
        mRenderer.setCameraDataCallback(mCameraDataCallback);
        // Any SurfaceTexture the renderer passes here gets this view as its frame listener, so
        // each new camera frame reaches onFrameAvailable.
        mRenderer.setCameraRendererCallBack(new IFrameAvailable() {
            @Override
            public void setOnFrameAvailableListener(SurfaceTexture texture) {
                texture.setOnFrameAvailableListener(CameraGLSurfaceView.this);
            }
        });
        // GLSurfaceView accepts only one setRenderer call per view, so setupSurfaceView can run
        // only once.
        setRenderer(mRenderer);
        // The view draws only when requestRender is called, which happens once per camera frame,
        // instead of redrawing continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // Asks GLSurfaceView to keep the EGL context across onPause, so GL resources held by the
        // renderer can survive a pause where the device allows it.
        setPreserveEGLContextOnPause(true);
    }

    @Override
    public void control(int type, Bundle bundle) {
        // Nothing happens until setupSurfaceView has created the renderer, and unknown types are
        // ignored. Types 1, 9, 12, 13, 14, 101, 102, 103, 104 and 107 read bundle without a null
        // check and need a non-null bundle. Types 0, 15, 16 and 105 ignore it.
        if (mRenderer != null) {
            switch (type) {
                case 0: // switch camera
                    mRenderer.switchCamera();
                    break;
                case 1: // flashlight
                    mRenderer.flashlightControl(bundle.getBoolean(BundleUtils.FLASH_STATE));
                    break;
                case 9: {
                    bundle.getFloat(BundleUtils.RECORDER_SPEED);
                    break;
                }
                case 10: {
                    if (bundle != null && mRenderer != null) {
                        // The rotation is combined with the flag kept from the last type 13 call;
                        // the flag is false until such a call arrives.
                        int callbackType = bundle.getInt(BundleUtils.RECORDER_VIDEO_SET_ROTATION);
                        mRenderer.setVertex4Surface(callbackType, mIsFirstPartOfMP4s);
                    }
                    break;
                }
                case 12: {
                    int width = bundle.getInt(BundleUtils.EVENT_ARG1);
                    int height = bundle.getInt(BundleUtils.EVENT_ARG2);
                    if (mRenderer != null) {
                        mRenderer.setEncoderSize(width, height);
                    }
                    break;
                }
                case 13: {
                    int callbackType = bundle.getInt(BundleUtils.EVENT_ARG1);
                    mIsFirstPartOfMP4s = bundle.getBoolean(BundleUtils.RECORDER_IS_FIRST_PART_OF_MP4S);
                    if (mRenderer != null) {
                        mRenderer.setVertex4Surface(callbackType, mIsFirstPartOfMP4s);
                    }
                    break;
                }
                case 14: { // create surface filter
                    int surfaceType = bundle.getInt(BundleUtils.EVENT_ARG1);
                    if (mRenderer != null) {
                        mRenderer.createSurfaceFilter(surfaceType);
                    }

                    break;
                }
                case 15: { // delete surface filter
                    if (mRenderer != null) {
                        mRenderer.deleteSurfaceFilter();
                    }
                    break;
                }
                case 16: { // draw to surface
                    if (mRenderer != null) {
                        mRenderer.draw2Surface();
                    }
                    break;
                }
                case 101: { // add filter
                    int filterType = bundle.getInt(BundleUtils.FILTER_TYPE);
                    // Type 0 names a template filter by string. Type 1 builds the beauty filter
                    // from the beauty and face model bytes. Other values do nothing.
                    if (filterType == 0) {
                        String templateName = bundle.getString(BundleUtils.FILTER_TEMPLATE);
                        int mode = bundle.getInt(BundleUtils.FILTER_ADD_MODE);
                        mRenderer.addFilter(templateName, mode);
                    } else if (filterType == 1) {
                        byte[] beautyModel = bundle.getByteArray(BundleUtils.MODEL_BEAUTY);
                        byte[] faceModel = bundle.getByteArray(BundleUtils.MODEL_FACE);
                        mRenderer.addFilter(beautyModel, faceModel);
                    }
                    break;
                }
                case 102: { // remove filter
                    int filterType = bundle.getInt(BundleUtils.FILTER_TYPE);
                    if (filterType == 0) {
                        String templateName = bundle.getString(BundleUtils.FILTER_TEMPLATE);
                        mRenderer.removeFilter(templateName);
                    } else if (filterType == 1) {
                        mRenderer.removeFilter();
                    }
                    break;
                }
                case 103: { // update filter parameter
                    int filterType = bundle.getInt(BundleUtils.FILTER_TYPE);
                    // For type 0, the FILTER_TEMPLATE value is used as the name of the float
                    // property to update, not as a template to add.
                    if (filterType == 0) {
                        String property = bundle.getString(BundleUtils.FILTER_TEMPLATE);
                        float param = bundle.getFloat(BundleUtils.FILTER_PARAM_VALUE);
                        mRenderer.updateFilterParameterFloat(property, param);
                    } else if (filterType == 1) {
                        int paramType = bundle.getInt(BundleUtils.FILTER_PARAM_TYPE);
                        float value = bundle.getFloat(BundleUtils.FILTER_PARAM_VALUE);
                        mRenderer.setBeautyParam(paramType, value);
                    }
                    break;
                }
                case 104: { // add sticker
                    String resPath = bundle.getString(BundleUtils.STICKER_PATH);
                    mRenderer.addSticker(resPath);
                    break;
                }
                case 105: // remove sticker
                    mRenderer.removeSticker();
                    break;
                case 106: { // add gesture component
                    if (mRenderer != null && bundle != null) {
                        byte[] gModel = bundle.getByteArray(BundleUtils.MODEL_GESTURE);
                        String resPath = bundle.getString(BundleUtils.GESTURE_RES_PATH);
                        mRenderer.initGesture(gModel, resPath);
                    }
                    break;
                }
                case 107: { // remove gesture component
                    if (mRenderer != null) {
                        mRenderer.releaseGesture();
                    }
                    bundle.getFloat(BundleUtils.RECORDER_SPEED);
                    break;
                }
                default:
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        requestRender();
    }

    @Override
    public boolean onListen(int x, int y) {
        // The tap's y is compared with the view's width, so only taps inside a square at the top,
        // as tall as the view is wide, are accepted. Example: on a 1080 by 1920 view, a tap at y
        // 1500 returns false, while a tap at y 800 focuses using the full 1080 by 1920 size.
        if (y > getWidth()) {
            return false;
        } else {
            if (mRenderer != null) {
                mRenderer.touchToFocus(x, y, getWidth(), getHeight());
            }
            return true;
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees each event first; only events it does not consume reach the
        // default handling.
        if (mGesture.onTouchEvent(event)) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onResume() {
        // GLSurfaceView resumes its GL thread first, and then the renderer is notified if it
        // exists.
        super.onResume();
        if (mRenderer != null) {
            mRenderer.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRenderer != null) {
            mRenderer.onPause();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // mRenderer must already exist here. initCamera runs before the surface is passed on to
        // GLSurfaceView.
        mRenderer.initCamera();
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The GL thread learns that the surface is gone first. The renderer is then torn down in
        // this order: pause, destroyed notice, GL resource deletion with this view, destruction,
        // and finally removal of the surface filter.
        super.surfaceDestroyed(holder);
        if (mRenderer != null) {
            mRenderer.onPause();
            mRenderer.onDestroyed();
            mRenderer.deleteGLResource(this);
            mRenderer.destory();
            mRenderer.destroySurfaceFilter();
        }
    }
}
