/*
 * Runs camera operations on a dedicated HandlerThread. Each operation posts a CameraControlMessage
 * to a CameraHandler bound to that thread's looper, so the camera work runs off the caller's
 * thread and in the order of the calls. setupCamera and relesaeCamera also block in waitForNotify
 * before they return. The accessors for index, orientation and preview size call the handler
 * directly on the caller's thread. release stops the preview, releases the camera and then ends
 * the looper, so messages posted after release are not handled.
 */
package com.melteTec.www;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;

/**
 * used to operate the camera life cycle. New a thread to handle the operation, for example : camera open and start
 */

class CameraController {
    private CameraHandler mCameraHandler;
    private HandlerThread mHandlerThread;

    CameraController(Context context) {
        // The thread must be started before getLooper can return the looper that the handler is
        // built on.
        mHandlerThread = new HandlerThread("CameraHandler");
        mHandlerThread.start();
        mCameraHandler = new CameraHandler(mHandlerThread.getLooper(), context);
    }

    void release() {
        // stop camera preview
        stopCameraPreview();
        // release camera
        relesaeCamera();
        // Above API 17, quitSafely lets messages that are already queued run before the looper
        // stops. Older levels call the handler's own release and then quit, which drops any
        // pending messages.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) { // JellyBeanMR2
            mHandlerThread.quitSafely();
        } else {
            mCameraHandler.release();
            mHandlerThread.quit();
        }
    }

    void setCameraEventCallBack(IEvent callback) {
        mCameraHandler.setCameraEventCallBack(callback);
    }

    void setCameraEventCallBack2(ICameraEvent callback) {
        mCameraHandler.setCameraEventCallBack2(callback);
    }

    /**
     * Width and height travel in arg1 and arg2, and the SurfaceHolder travels in obj.
     */
    void initCameraUnderAPI19(int width, int height, SurfaceHolder surface) {
        Message msg = Message.obtain();
        msg.what = CameraControlMessage.MSG_INIT_UNDER_API19;
        msg.arg1 = width;
        msg.arg2 = height;
        msg.obj = surface;
        mCameraHandler.sendMessage(msg);
    }

    void releaseCameraUnderAPI19() {
        // Both messages are queued in order on the same thread, so the preview stops before
        // release runs. This method returns without waiting.
        mCameraHandler.sendEmptyMessage(CameraControlMessage.MSG_PREVIEW_STOP);
        mCameraHandler.sendEmptyMessage(CameraControlMessage.MSG_RELEASE);
    }

    void initCamera(SurfaceTexture texture) {
        mCameraHandler.sendMessage(mCameraHandler.obtainMessage(CameraControlMessage.MSG_INIT, texture));
    }

    /**
     * Unlike initCamera, this blocks in waitForNotify after posting, so the caller continues only
     * when that call returns.
     */
    void setupCamera(int width, int height) {
        mCameraHandler.sendMessage(mCameraHandler.obtainMessage(CameraControlMessage.MSG_SETUP, width, height));
        mCameraHandler.waitForNotify();
    }

    void stopCameraPreview() {
        mCameraHandler.sendEmptyMessage(CameraControlMessage.MSG_PREVIEW_STOP);
    }

    void relesaeCamera() {
        mCameraHandler.sendEmptyMessage(CameraControlMessage.MSG_RELEASE);
        mCameraHandler.waitForNotify();
    }

    void switchCamera() {
        mCameraHandler.sendEmptyMessage(CameraControlMessage.MSG_SWITCH);
    }

    void setPreviewCallback(Camera.PreviewCallback callback) {
        Message msg = Message.obtain();
        msg.what = CameraControlMessage.MSG_PREVIEW_SETCB;
        msg.obj = callback;
        mCameraHandler.sendMessage(msg);
    }

    void flashlightControl(boolean state) {
        Message msg = Message.obtain();
        msg.what = CameraControlMessage.MSG_FLASHLIGHT;
        // true is encoded as arg1 0, and false as arg1 1.
        msg.arg1 = state ? 0 : 1;
        mCameraHandler.sendMessage(msg);
    }

    void touchToFocus(int x, int y, int w, int h) {
        Message msg = Message.obtain();
        msg.what = CameraControlMessage.MSG_FOCUS;
        Bundle bundle = new Bundle();
        bundle.putInt(BundleUtils.CAMERA_FOCUS_POSX, x);
        bundle.putInt(BundleUtils.CAMERA_FOCUS_POSY, y);
        bundle.putInt(BundleUtils.CAMERA_FOCUS_ASPECT_HORIZONTAL, w);
        bundle.putInt(BundleUtils.CAMERA_FOCUS_ASPECT_VERTICAL, h);
        msg.setData(bundle);
        mCameraHandler.sendMessage(msg);
    }

    /**
     * These accessors bypass the message queue and read or write the handler's state on the
     * calling thread.
     */
    int getCameraIndex() {
        return mCameraHandler.getCameraIndex();
    }

    void setCameraIndex(int index) {
        mCameraHandler.setCameraIndex(index);
    }

    int getCameraOrientation() {
        return mCameraHandler.getCameraOrientation();
    }

    int getPreviewWidth() {
        return mCameraHandler.getPreviewWidth();
    }

    int getPreviewHeight() {
        return mCameraHandler.getPreviewHeight();
    }
}
