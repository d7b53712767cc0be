/*
 * Drives a camera preview through OpenGL on a GLSurfaceView and passes each frame to a filter
 * drawer and to optional consumers. The GL callbacks do the work: onSurfaceChanged builds the
 * camera texture, opens the camera and configures the drawer once, then onDrawFrame latches each
 * new frame, draws it through mDrawer and hands the texture and its transform to the data
 * callback. Raw preview bytes arrive through onPreviewFrame and feed face detection, with at most
 * one detection in flight at a time. Camera switch events come back through onEvent and are
 * applied to the drawer on the next frame. Most other methods forward to the controller or the
 * drawer.
 */
package com.melteTec.www;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class CameraRender
		//controller
		implements ICameraEvent,
		//listener
		SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback,
		//glSurfaceView renderer
		GLSurfaceView.Renderer
{

	private static final String TAG = "CameraRender";
	/** 相机帧数据处理 */
	private ICameraData mCameraDataCallback;
	/** 视频帧接收 */
	private IFrameAvailable mFrameAvailableCallback;

	/** Texture ID to receive from camera preview*/
	private int mOutTextureId = -1;
	/** Surface for camera preview */
	private SurfaceTexture mSurfaceTexture;

	/**
	 * Set once camera setup in onSurfaceChanged finishes; while false onDrawFrame draws nothing,
	 * and initCamera clears it so setup runs again.
	 */
	private boolean mCameraCreateFlag;
	private boolean mSurfaceCreateFlag = false;
	/**
	 * True while the data callback still needs a shared GL context; onDrawFrame retries each frame
	 * until updateSharedContext returns 0.
	 */
	private boolean mSurfaceChanged = false;

	/** Transform matrix of the camera surface texture */
	private final float[] mStMatrix = new float[16];
	/** surface size */
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private int mRecordWidth;
	private int mRecordHeight;

	private final float[] mMvpMatrix = new float[16];

	private Context mContext;

	/** cameraController*/
	private CameraController mCameraController;
	private GLDrawer2D mDrawer;

	private IEvent mCameraEvent, mRenderEvent;
	/**
	 * Set by onEvent and cleared on the next onDrawFrame, which then reads the new preview size.
	 */
	private boolean mSwitchedCamera = false;//是否切换了摄像头

	private boolean mDetectFlag = false;

	CameraRender(Context context) {
		mContext = context;
		mCameraController = new CameraController(context);
		// Registers this renderer for the controller's second event channel so camera switches
		// reach onEvent.
		mCameraController.setCameraEventCallBack2(this);
		mDrawer = new GLDrawer2D();
	}

	void setCameraEventCallBack(IEvent event) {
		this.mCameraEvent = event;
		mCameraController.setCameraEventCallBack(event);
	}

	void setRenderEventCallback(IEvent event) {
		this.mRenderEvent = event;
	}

	void setCameraRendererCallBack(IFrameAvailable event) {
		mFrameAvailableCallback = event;
	}

	/**
	 * Forces onDrawFrame to rebuild the data callback's shared context on the next frame.
	 */
	void setSurfaceChanged() { mSurfaceChanged = true;}

	void setCameraDataCallback(ICameraData cameraData) {
		mCameraDataCallback = cameraData;
	}


	void addFilter(String config, int type) {
		mDrawer.addFilter(config,type);
	}

	void removeFilter(String config) {
		mDrawer.removeFilter(config);
	}


	void addFilter(byte[] model,byte[] config) {
		mDrawer.initBeautifyFilter(mContext.getApplicationContext(),mCameraController.getCameraOrientation(),model,config);
	}

	void removeFilter() {
		mDrawer.releaseBeautifyFilter();
	}


	void updateFilterParameterFloat(String fileKey, float value) {
		mDrawer.updateFilterParameterFloat(fileKey,value);
	}


	void setFilterParam(String key, String param, float value) {
		mDrawer.setFilterParam(key,param,value);
	}

	void setBeautyParam(int key, float value) {
		mDrawer.setBeautyParam(key,value);
	}

	void addSticker(String filterPath) {
		mDrawer.addSticker(filterPath);
	}

	void removeSticker() {
		mDrawer.removeSticker();
	}


	void initGesture(byte[] model, String config) {
		mDrawer.initGestureRecognition(model,config);
		mDrawer.setGestureRecognitionConfig(mCameraController.getCameraOrientation());
	}

	void releaseGesture() {
		mDrawer.releaseGestureRecognition();
	}

	void setEncoderSize(int w, int h) {
		mDrawer.setOutputSize(w, h);
	}

	void setVertex4Surface(int x, boolean f){mDrawer.setVertex4Surface(x,f);}

	void createSurfaceFilter(int format) {mDrawer.createSurfaceFilter(format);}

	void deleteSurfaceFilter(){
		mDrawer.deleteSurfaceFilter();
	}

	void draw2Surface(){
		mDrawer.draw2Surface(0, null);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
		// The camera writes into an external OES texture, so rendering cannot work without this
		// extension.
		if (!extensions.contains("OES_EGL_image_external")) {
			throw new RuntimeException("This system does not support OES_EGL_image_external.");
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// camera is set up only once until initCamera() resets the flag
		if (mCameraCreateFlag)
			return;
		// setCameraRendererCallBack must be called before this runs, since mFrameAvailableCallback
		// is used below without a null check.
		mSurfaceCreateFlag = false;
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		updateViewport();
		mCameraController.setPreviewCallback(this);
		int texId = mDrawer.initTexture4Camera();
		// The old texture is deleted while mOutTextureId still holds its id, before the new id is
		// stored.
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
			mDrawer.deleteTex(mOutTextureId);
		}
		// The SurfaceTexture has to exist before initCamera, which takes it as the preview target.
		mSurfaceTexture = new SurfaceTexture(texId);
		mSurfaceTexture.setOnFrameAvailableListener(this);
		mFrameAvailableCallback.setOnFrameAvailableListener(mSurfaceTexture);
		mOutTextureId = texId;

		mCameraController.initCamera(mSurfaceTexture);
		mCameraController.setupCamera(width, height);

		mCameraCreateFlag = true;
		mDrawer.setInputSize(width, height);
		mDrawer.init(0);
		mDrawer.setCameraID(mCameraController.getCameraIndex());
		mDrawer.setOrientation(mCameraController.getCameraOrientation());
		mDrawer.setSourceSize(640,480);
		mDrawer.setDrawerCallback(mRenderEvent);

		/**
		 * face++
		 * face detection callback
		 * */
		mDrawer.setDetectEventCallback(new FaceDetectEvent());
		/**
		 * create gl context
		 * */
		if (Utils.isSupportFacepp() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
			mDrawer.initEGLContext(EGL14.eglGetCurrentContext());



		mSurfaceChanged = true;
	}

	@Override
	public void onDrawFrame(GL10 gl) {

		if (!mCameraCreateFlag)
			return;
		
		if (mSwitchedCamera) {
			mSwitchedCamera = false;
			// Runs on the GL thread, so the drawer's source size changes between frames, not
			// during a draw.
			mDrawer.setSourceSize(mCameraController.getPreviewWidth(), mCameraController.getPreviewHeight());
		}

		if (mSurfaceTexture != null) {
			// Latches the newest camera frame into the texture; the matrix read next belongs to
			// that frame.
			mSurfaceTexture.updateTexImage();
			mSurfaceTexture.getTransformMatrix(mStMatrix);
		}

		mDrawer.draw(mOutTextureId, mStMatrix);

		if (mCameraDataCallback != null) {
			if (mSurfaceChanged) {
				// On API 18 and below the expression gives 0, so the flag is cleared without
				// creating a shared context.
				mSurfaceChanged = (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2
						? mCameraDataCallback.updateSharedContext(EGL14.eglGetCurrentContext()) : 0) != 0;
			}
			if (mSurfaceTexture != null) {
				mCameraDataCallback.handleCameraData(mOutTextureId, mStMatrix,
						mSurfaceTexture.getTimestamp());
			}
		}

	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		Log.d(TAG,"LiveCameraRenderer||onFrameAvailable|surfaceTexture = " + surfaceTexture);
	}

	void initCamera() {
		// A new controller replaces the old one and gets both callbacks again; the next
		// onSurfaceChanged then repeats the full camera setup.
		mCameraController = new CameraController(mContext);
		mCameraController.setCameraEventCallBack(this.mCameraEvent);
		mCameraController.setCameraEventCallBack2(this);
		mCameraCreateFlag = false;
	}

	void onResume() {
	}

	void onPause() {
	}

	@Override
	public void onEvent(int event) {
		//switch Camera
		mDrawer.setCameraID(mCameraController.getCameraIndex());
		mDrawer.setOrientation(mCameraController.getCameraOrientation());
		mSwitchedCamera = true;
		Log.e("CameraRenderer","switchCamera::orientation = " + mCameraController.getCameraOrientation() + " camera index = " + mCameraController.getCameraIndex());
	}

	/**
	 * set viewport
	 */
	private void updateViewport() {
		int displayW = mSurfaceWidth;
		int displayH = mSurfaceHeight;
		int x;
		int y;
		GLES20.glViewport(0, 0, displayW, displayH);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if (mSurfaceWidth == 0 || mSurfaceHeight == 0)
			return;
		Matrix.setIdentityM(mMvpMatrix, 0);
		// With a 1080x1920 surface the ratio is 0.5625; the else branch then gives viewH =
		// (int)(1080 / 0.5625) = 1920 and y = 0.
		final double aspect_ratio = (double) mSurfaceWidth / mSurfaceHeight;
		if ((double)displayW / displayH > aspect_ratio) {
			// 実際のビューは横に長いので左右をカット
			int viewW = (int)(aspect_ratio * displayH);
			x = (displayW - viewW) / 2;
			y = 0;
			displayW = viewW;
		} else {
			// 実際のビューは縦に長いので上下をカット
			int viewH = (int)(displayW / aspect_ratio);
			y = (displayH - viewH) / 2;
			x = 0;
			displayH = viewH;
		}
		
		GLES20.glViewport(x, y, displayW, displayH);
		mDrawer.setMatrix(mMvpMatrix, 0);
	}

	void destroySurfaceFilter() {
		if (mCameraDataCallback != null) {
			mCameraDataCallback.destroySharedContext();
		}
	}

	void switchCamera() {
		mCameraController.switchCamera();
	}

	void setDefaultCameraIndex(int x) {
		mCameraController.setCameraIndex(x);
	}

	void flashlightControl(boolean flag) {
		mCameraController.flashlightControl(flag);
	}

	void touchToFocus(int x, int y, int w, int h) {
		mCameraController.touchToFocus(x,y,w,h);
	}

	void destory(){
		mCameraController.release();
		mCameraController = null;
		// After this, initCamera must run before any method that uses the controller.
		mDrawer.release("videoclip");
	}

	void onDestroyed() {
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
		}
		mSurfaceTexture = null;
	}

	/**
	 * Releases GL resources on the GL thread
	 * */
	void deleteGLResource(GLSurfaceView glSurfaceView) {
		// Filters and textures are owned by the GL context, so they are released on the GL thread;
		// the beautify filter and EGL context below are released on the calling thread.
		glSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mDrawer.releaseGPUImageFilters();
				mDrawer.deleteTex();
			}
		});
		if (Utils.isSupportFacepp() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			mDrawer.releaseBeautifyFilter();
			mDrawer.releaseEGLContext();
		}
	}


	//camera帧数据回调
	@Override
	public void onPreviewFrame(byte[] bytes, Camera camera) {
		// Frames are ignored until the drawer's detection model is ready.
		if (mDrawer.isDetectModelInited()) {
			onDetectBeauty(bytes);
		}
	}
	/**
	 * True from the start of a face detection until FaceDetectEvent reports its end; frames that
	 * arrive in between are dropped.
	 */
	boolean isDetecting;

	/**
	 * nv21 to jpeg for test
	 * @param nv21
	 */
	private void nv212jpeg(byte[] nv21){
		File file = new File("/sdcard/test.Jpeg");
		try{
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, 640, 480, null);

			yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), 70, fos);
		}catch(IOException e){
			e.printStackTrace();
		}

	}

	private void onDetectBeauty(byte[] data) {
		if (!isDetecting)
		{
			isDetecting = true;
			mDrawer.detectFace(data);
		}
	}

	private class FaceDetectEvent implements IDetectEvent {
		@Override
		public void onEvent(boolean isSuccess) {
			// Ends the current detection so the next preview frame can start a new one.
			isDetecting = false;
		}
	}

	private class GestureDetectEvent implements IDetectEvent{

		@Override
		public void onEvent(boolean isSuccess) {
		}
	}
}
