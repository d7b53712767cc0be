/*
 * Shows a camera preview on a plain SurfaceView, with the camera owned by a CameraController
 * through its UnderAPI19 methods. The surface callbacks open the camera when the surface appears
 * and release it when the surface goes, and preview bytes go to the callback passed into the
 * constructor. Touches go through a GestureDetector whose listener checks onListen. control
 * switches between camera ids 0 and 1 or sets the flashlight.
 */
package com.melteTec.www;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class CameraSurfaceView
		extends SurfaceView
		implements SurfaceHolder.Callback,
			ICameraView,
			IGestureListener {

	private final static String TAG = "CameraSurfaceView";

	private SurfaceHolder mHolder;
	private int mCameraId;
	private int mSamplerate;
	private Context mContext;
	/**
	 * cameraController
	 */
	private CameraController mCameraController;
	private GestureDetector mGesture;
	private float mRecordingSpeed;
	private int mEncodedWidth;
	private int mEncodedHeight;

	private Camera.PreviewCallback mPreviewCallback;

	static {
		// Runs once when the class loads, before any view is built.
		Utils.loadLibrary("melteTec");
	}

	CameraSurfaceView(Context context, int cameraId, Camera.PreviewCallback callback) {
		super(context);
		mCameraId = cameraId;
		mContext = context;
		mHolder = getHolder();
		mPreviewCallback = callback;
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mGesture = new GestureDetector(mContext, new GestureListener(this));
		mRecordingSpeed = 1.0f;
		mEncodedWidth = 0;
		mEncodedHeight = 0;
		mCameraController = new CameraController(context);
	}

	CameraSurfaceView(Context context, AttributeSet attrs, int cameraId, Camera.PreviewCallback callback) {
		super(context, attrs);
		mContext = context;
		mCameraId = cameraId;
		mHolder = getHolder();
		mPreviewCallback = callback;
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mGesture = new GestureDetector(mContext, new GestureListener(this));
		mRecordingSpeed = 1.0f;
		mEncodedWidth = 0;
		mEncodedHeight = 0;

		mCameraController = new CameraController(context);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mCameraController.setPreviewCallback(mPreviewCallback);
		// The preview callback is set before the camera opens so the first frames reach it.
		mCameraController.initCameraUnderAPI19(mCameraId, 90, mHolder);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.e(TAG,"CameraSurfaceView||surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mCameraController.releaseCameraUnderAPI19();
		Log.e(TAG,"CameraSurfaceView||surfaceDestroyed");
	}

	/**
	 * Accepts a gesture only when data is at most the view width; with a width of 1080, data of
	 * 1200 returns false.
	 */
	public boolean onListen(int type, int data) {
		return data <= getWidth();
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Events that the gesture detector does not consume go to the default SurfaceView
		// handling.
		boolean ret = mGesture.onTouchEvent(event);
		if (ret)
			return true;
		else
			return super.onTouchEvent(event);
	}

	@Override
	public void setCameraDataCallback(ICameraData cameraData) {
	}

	@Override
	public void setupSurfaceView(int defaultIndex, IEvent CameraEvent, IEvent RecordEvent) {
		mCameraController.setCameraIndex(defaultIndex);
		mCameraController.setCameraEventCallBack(CameraEvent);
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	public void control(int code, Bundle args) {
		switch (code) {
			case 0:
				// switch camera
				mCameraId = mCameraId == 0 ? 1 : 0;
				mCameraController.releaseCameraUnderAPI19();
				mCameraController.setPreviewCallback(mPreviewCallback);
				mCameraController.initCameraUnderAPI19(mCameraId, 90, mHolder);
				break;
			case 1:
				// flashlight
				if (args != null) {
					// A Bundle without the key gives false, which turns the flash off; unknown
					// codes and null args do nothing.
					boolean flashOn = args.getBoolean("flashState");
					mCameraController.flashlightControl(flashOn);
				}
				break;
		}
	}
}
