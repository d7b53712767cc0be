/*
 * Wraps the legacy android.hardware.Camera API in one shared instance that opens a camera, binds
 * it to a preview texture or surface holder, and applies preview, focus and flash settings. The
 * usual order is setup (or open), then configure, then startPreview, with stopPreview and release
 * to tear down. getParameters builds a base parameter set that configure and the touch-focus path
 * adjust and then apply with setParameters. Camera access is guarded by mLock, and mStartStatus
 * and mAutoFocusLocked stop a second preview start or an overlapping touch focus. Focus results
 * are passed to the IEvent callback as a Bundle.
 */
package com.melteTec.www;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives the camera's autofocus results and errors itself, so autoFocus(this) and
 * setErrorCallback(this) send those callbacks back into this instance.
 */
class CameraHelper implements Camera.AutoFocusCallback, Camera.ErrorCallback {

	private static final String TAG = "CameraHelper";
	private String mDetailMessage;
	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a reference to an
	 * object that is not fully built.
	 */
	private volatile static CameraHelper mInstance;

	private Camera mCamera = null;
	private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
	private Camera.Size mCameraPreviewSize;
	private int mCameraIndex = Camera.CameraInfo.CAMERA_FACING_FRONT;
	/**
	 * True between a successful startPreview and a clean stopPreview; it stops the preview from
	 * being started twice.
	 */
	private boolean mStartStatus; // 相机启动状态	
	/**
	 * Filled by findCameraSupportValue during setup and stays null if no size qualifies.
	 */
	private Camera.Size mCameraPictureSize;
	private CameraPictureSizeComparator mCameraPictureSizeComparator = new CameraPictureSizeComparator();
	private Camera.PreviewCallback mCB = null;
	
	// 自动聚焦相关
	private Object mLock = new Object();
	/**
	 * Set while a touch-triggered autofocus is running and cleared in onAutoFocus or on failure,
	 * so taps that arrive meanwhile are reported as not handled instead of starting another focus.
	 */
	private boolean mAutoFocusLocked = false;
	/**
	 * Exactly one of these two flags is set by configure, depending on which focus mode the device
	 * supports.
	 */
	private boolean mIsSupportAutoFocus = false;
	private boolean mIsSupportAutoFocusContinuousPicture = false;
	
	// 事件回调
	private IEvent mCameraEvent = null;			
	private ICameraEvent mCameraEvent2 = null; 
	
	// 闪光灯相关
	private boolean mFlashState = false;
	

		
	/**
	 * The first null check avoids locking once the instance exists, and the second one, inside the
	 * lock, keeps two threads that both saw null from creating two instances.
	 */
	static CameraHelper getInstance(){
		
		if(mInstance == null){
			
			synchronized (CameraHelper.class) {
				
				if(mInstance == null){
					mInstance = new CameraHelper();
				}
			}
		}
		
		return mInstance;
	}
	
	
	/**
	 * 设置预览回调
	 * @param mCB
	 */
	void setPreviewCall(Camera.PreviewCallback mCB){
		
		this.mCB = mCB;
	}
	
	
	
	/**
	 * 检测是否支持前置摄像头,如有异常,默认不支持
	 */
	boolean checkIsSupportedFrontFacingCamera(boolean bSetCameraIndex){
					
		// Any exception from camera enumeration is swallowed and reported as "no front camera".
		try{
			
			// 枚举所有摄像头	
			Camera.CameraInfo tempCameraInfo = new Camera.CameraInfo();		
			int cameras = Camera.getNumberOfCameras();
			
			for (int camIdx = 0; camIdx < cameras; ++camIdx) {
				
		    	Camera.getCameraInfo(camIdx, tempCameraInfo);		

			    // Stops at the first front-facing camera, so with several front cameras the lowest
			    // index is the one stored.
			    if (tempCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) { 
					
					// Only when asked does the found index replace mCameraIndex, which decides
					// which camera setup opens.
					if(bSetCameraIndex)
						mCameraIndex = camIdx;
					
					return true;				    	
			    	
			    }				    
			}
		}
		catch(Exception e){
			
			e.printStackTrace();
		}	
		
		
		return false;    
	
	}
	
	
	/**
	 * 获取详细错误信息
	 * @return
	 */
	String getDetailMessage(){
		
		return mDetailMessage;
	}
	
	
	/**
	 * 初始化
	 * @param surfaceTexture
	 * @return
	 */
	int setup(SurfaceTexture surfaceTexture, int widthHeigth) {

		// Return codes: -2 means a camera is already held, -1 means opening or binding the texture
		// failed, and 0 means success.
		int nRet = -1;
		
		if(mCamera != null)
			return -2;
		
		synchronized (mLock) {

			try {
				// 摄像头	
				if(Camera.getNumberOfCameras() > 0){
					
					// Opens whatever index mCameraIndex currently holds, so
					// checkIsSupportedFrontFacingCamera(true) or setCameraIndex must run first to
					// choose a camera.
					mCamera = Camera.open(mCameraIndex);		
				}
				else{
					
					mCamera = Camera.open();
				}
			} catch (Exception e) {
				
				e.printStackTrace();
				// Keeps the exception text so callers can read it through getDetailMessage after a
				// -1 result.
				mDetailMessage = e.getMessage();
				return nRet;
			}

			try {

				// Caches the info of the opened camera, which getCameraInfo later returns.
				Camera.getCameraInfo(mCameraIndex, mCameraInfo);		
				mCamera.setPreviewTexture(surfaceTexture);
				
				nRet = 0;
			} catch (Exception e) {
				
				e.printStackTrace();				
				// If binding the texture fails, the camera is released and the field is cleared,
				// so a later setup call does not get -2.
				if (mCamera != null)
					mCamera.release();
				mCamera = null;
			}

			if (mCamera == null) {
				
				Log.e(TAG, "CameraHelper||setupCamera2(display)|setPreviewTexture mCamera = null");
			}
			else {
				
				mCameraIndex = mCameraInfo.facing;
				getCameraOrientation();
				
				try{
					
					// A failure here is only logged, and setup still returns 0 with
					// mCameraPictureSize left unset.
					findCameraSupportValue(widthHeigth);					
				}
				catch(Exception e){
					
					Log.e(TAG, "CameraHelper||setupCamera2(display)|findCameraSupportValue Exception");
					e.printStackTrace();
				}
			}
		}

		return nRet;
	}

	/**
	 * 不计算显示方向,始终返回0
	 */
	static int setCameraDisplayOrientation(Context activity, int cameraId,
			Camera camera) {

		// Ignores its arguments and always reports 0 degrees.
		return 0;
	}
	
	
	void setDisplayOrientation(int nAngle) {
		
		if(mCamera != null){
			
			// Does nothing before a camera is opened.
			mCamera.setDisplayOrientation(nAngle);
		}
	}
	
	
	void setPreviewDisplay(SurfaceHolder surfaceHolder) {
				
		if(mCamera != null){
			
			try {

				mCamera.setPreviewDisplay(surfaceHolder);

			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Opens a camera whose facing equals nStyle, for example Camera.CameraInfo.CAMERA_FACING_BACK,
	 * and returns whether a camera object was obtained.
	 */
	boolean open(int nStyle)
	{
		int cameras = Camera.getNumberOfCameras();
		int nCameraID = -1;		
		Camera.CameraInfo tempCameraInfo = new Camera.CameraInfo();

		for (int camIdx = 0; camIdx < cameras; ++camIdx) {

			Camera.getCameraInfo(camIdx, tempCameraInfo);

			if (tempCameraInfo.facing == nStyle) {

				// The loop does not break, so later matches overwrite earlier ones and the highest
				// matching index is kept.
				nCameraID = camIdx;					
			}
		}

		// A match at index 0, or no match at all (-1), falls through to Camera.open() with no
		// index.
		if(nCameraID > 0)
			mCamera = Camera.open(nCameraID);
		else
			mCamera = Camera.open();

		// The stored index can be -1 when nothing matched.
		mCameraIndex = nCameraID;
		
		return mCamera == null ? false : true;
	}
	
	
	/**
	 * Scales the target to the API's units of fps×1000 and scores each range by the distance of
	 * both ends from the target; example with target 15: best starts as [7000,30000] with cost
	 * 8000+15000=23000, [15000,15000] contains 15000 and costs 0, so it wins.
	 */
	private static int[] findClosestFpsRange(int desiredPreviewFps, List<int[]> supportedPreviewFpsRanges) {

		final int fpsUnitFactor = 1000;
		int desiredPreviewFpsScaled = desiredPreviewFps * fpsUnitFactor;
		// The first range is the default and is returned even when it does not contain the target
		// and no containing range scores lower; an empty list throws here.
		int[] bestRange = supportedPreviewFpsRanges.get(0);
		int currentCost = Math.abs(bestRange[0] - desiredPreviewFpsScaled) + Math.abs(bestRange[1] - desiredPreviewFpsScaled);
		
		for (int[] range : supportedPreviewFpsRanges) {
			
			// Only ranges that contain the target may replace the current best.
			if (range[0] <= desiredPreviewFpsScaled && range[1] >= desiredPreviewFpsScaled) {
				
				int cost = Math.abs(range[0] - desiredPreviewFpsScaled) + Math.abs(range[1] - desiredPreviewFpsScaled);
			
				if (cost < currentCost) {
				
					bestRange = range;
					currentCost = cost;
				}
			}
		}
		
		return bestRange;
	}
	
	

	boolean isSupportAutoFocus(){
		
		// True when configure found either continuous-picture or auto focus support.
		return mIsSupportAutoFocus || mIsSupportAutoFocusContinuousPicture;
	}
	
	/**
	 * Applies the base parameters from getParameters, switches to the best focus mode and an
	 * optional preview size, and registers this instance for camera errors.
	 */
	void configure(Camera.Size previewSize) {		

		try {
			
			Camera.Parameters parameters = getParameters();

			if (parameters == null || mCamera == null)
				return;
			
			synchronized (mLock) {
				
				List<String> focusModes = parameters.getSupportedFocusModes();
				
				// Continuous-picture focus is preferred over auto focus, and both flags stay false
				// when neither mode is supported.
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					
					// 支持连续聚焦
					mIsSupportAutoFocusContinuousPicture = true;
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
				else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					
					// 支持触摸聚焦
					mIsSupportAutoFocus = true;
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
				else{
					
					mIsSupportAutoFocusContinuousPicture = false;
					mIsSupportAutoFocus = false;
				}
				
				// 预览尺寸设置
				if(previewSize != null){
					
					// A null previewSize keeps the preview size that getParameters returned, and
					// mCameraPreviewSize is left as it was.
					mCameraPreviewSize = previewSize;				
					parameters.setPreviewSize(previewSize.width, previewSize.height);
				}				
				
				mCamera.setParameters(parameters);					
				mCamera.setErrorCallback(this);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}				
		
		// Reached after success or after a caught exception, but not after the early return when
		// no parameters or camera are available.
		mAutoFocusLocked = false;
	}
	
	
	void configure() {		

		try {
			
			Camera.Parameters parameters = getParameters();

			if (parameters == null || mCamera == null)
				return;
			
			// 设置预览尺寸
			mCameraPreviewSize = parameters.getPreviewSize();

			mCameraPreviewSize.width = 640;
			mCameraPreviewSize.height = 480;
		
			parameters.setPreviewSize(mCameraPreviewSize.width, mCameraPreviewSize.height);

			synchronized (mLock) {
				
				List<String> focusModes = parameters.getSupportedFocusModes();
				
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					
					// 支持连续聚焦
					mIsSupportAutoFocusContinuousPicture = true;
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
				else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					
					// 支持触摸聚焦
					mIsSupportAutoFocus = true;
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
				else{
					
					mIsSupportAutoFocusContinuousPicture = false;
					mIsSupportAutoFocus = false;
				}	
				
				mCamera.setParameters(parameters);					
				mCamera.setErrorCallback(this);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}				
		
		mAutoFocusLocked = false;
	}
	

	/**
	 * Returns true only when this call started the preview, and returns false if no camera is open
	 * or the preview is already running.
	 */
	boolean startPreview() {

		boolean bRet = false;

		if (mCamera != null && !mStartStatus) {

			synchronized (mLock) {
				
				try {
					mCamera.startPreview();
					
					// The frame callback is registered only after startPreview succeeds and only
					// if setPreviewCall supplied one.
					if (mCB != null)
						mCamera.setPreviewCallback(mCB);
					
					bRet = true;
					mStartStatus = true;

				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}				
		
		return bRet;
	}
	
	
	/**
	 * Cancels focus, stops the preview and detaches texture, surface and frame callback, which
	 * lets the camera be bound to a new target.
	 */
	boolean stopPreview(){
		
		boolean bRet = false;		
		
		synchronized (mLock) {
			
			if(mCamera != null && mStartStatus){
				
				try	{
					
					mCamera.cancelAutoFocus();
					mCamera.stopPreview();
					mCamera.setPreviewTexture(null);
					mCamera.setPreviewDisplay(null);
					mCamera.setPreviewCallback(null);
					
					mStartStatus = false;
				}										
				catch(Exception e){
					
					e.printStackTrace();					
				}

				// True whenever a started camera was present, even if a step above threw; in that
				// case mStartStatus stays true.
				bRet = true;
			}		
		}
		
		return bRet;
	}
	

	/**
	 * After release, setup can open a camera again because mCamera is null; mStartStatus is not
	 * reset here.
	 */
	void release() {

		synchronized (mLock) {
			
			if (mCamera != null) {

				try {
					
					mCamera.release();
					mCamera = null;
					// The IEvent callback is dropped together with the camera, so it must be set
					// again after the next setup.
					mCameraEvent = null;					
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 自动聚焦
	 * @param callback
	 * @return
	 */
	boolean startAutoFocus(Camera.AutoFocusCallback callback) {
		
		boolean bRet = false;
		
		if((mIsSupportAutoFocus || mIsSupportAutoFocusContinuousPicture) && mCamera != null){
			
			try{
				
				Camera.Parameters tempParameters = mCamera.getParameters();
				String sFocusMode = tempParameters.getFocusMode();
				
				// Autofocus is requested only while the active focus mode is continuous-picture or
				// auto, and the caller's callback gets the result instead of onAutoFocus.
				if(!TextUtils.isEmpty(sFocusMode) && (sFocusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
						|| sFocusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO))){
					
					mCamera.autoFocus(callback);		
					bRet = true;				
				}
			}
			catch(Exception e){
				
				e.printStackTrace();
			}		
		}		
    	
    	return bRet;
	}
	
	
	/**
	 * 触屏自动聚焦
	 */
	void startTouchAutoFocus(View view, MotionEvent event){		
		
		// When focus is unsupported, no camera is open or a touch focus is already running, no
		// focus starts and the else branch reports result 2.
		if((mIsSupportAutoFocus || mIsSupportAutoFocusContinuousPicture) && mCamera != null && !mAutoFocusLocked){	
			
			try{
					
				// Locked before any camera call; onAutoFocus clears it, and so does the catch
				// block if a step throws.
				mAutoFocusLocked = true;
				
				Camera.Parameters parameters = getParameters();
				// getParameters always forces flash off, so the live flash mode is read and copied
				// back in to keep a torch that is on.
				String sCurFlashMode = mCamera.getParameters().getFlashMode();
				if (sCurFlashMode != null)
					parameters.setFlashMode(sCurFlashMode);
			
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			
	            final float FOCUS_AREA_FOCUS_WEIGHT = 1;
	            final float FOCUS_AREA_METERING_WEIGHT = 1.5f;

	            // Areas are set only on devices that accept them; the metering rectangle is built
	            // with factor 1.5 against 1 for focus, and both get weight 1000, the top of
	            // Camera.Area's 1–1000 range.
	            if(parameters.getMaxNumFocusAreas() > 0){
	            	
	            	Rect foucsRect = CameraUtils.calculateTapArea(view, event.getX(), event.getY(), FOCUS_AREA_FOCUS_WEIGHT);	            
	                List<Camera.Area> listFocusArea = new ArrayList<Camera.Area>();
	                listFocusArea.add(new Camera.Area(foucsRect, 1000));
	                parameters.setFocusAreas(listFocusArea);
	            }
	        
	            if(parameters.getMaxNumMeteringAreas() > 0){
	            	
	            	Rect focusRect = CameraUtils.calculateTapArea(view, event.getX(), event.getY(), FOCUS_AREA_METERING_WEIGHT); // 1.5f	            	
	                List<Camera.Area> listFocusArea = new ArrayList<Camera.Area>();
	                listFocusArea.add(new Camera.Area(focusRect, 1000));
	                parameters.setMeteringAreas(listFocusArea);
	            }
				
	            // 聚焦
	        	mCamera.setParameters(parameters);
				// Passes this instance as the callback so that onAutoFocus clears the lock and
				// publishes the result.
				mCamera.autoFocus(this);
				
			}
			catch(Exception e){
				
				e.printStackTrace();
				mAutoFocusLocked = false;
			}					
		}
		else{
			
			// Reports result 2 ("not performed") only when an IEvent callback is set.
			if(mCameraEvent != null){
				
				onEventFocus(2);
			}
		}
    }
	

	/**
	 * Builds parameters from the camera's current ones plus fixed defaults (about 15 fps, NV21
	 * frames, flash off, auto white balance and scene, the first supported focus mode) but does
	 * not apply them; callers must pass the result to setParameters.
	 */
	Camera.Parameters getParameters(){
		
		Camera.Parameters parameter = null;
		
		if(mCamera != null){
						
			synchronized (mLock) {
				
				try {
							
					parameter = mCamera.getParameters();
					
					// Select the preview frame rate to use.
					final int FRAME_RATE = 15;  // fps

					List<int[]> fpsRanges = parameter.getSupportedPreviewFpsRange();
					// If the fps lookup or any setter throws, the whole result becomes null, and
					// configure then returns early.
					int[] fpsRange = findClosestFpsRange(FRAME_RATE, fpsRanges);
					parameter.setPreviewFpsRange( fpsRange[0], fpsRange[1]);
					parameter.setPreviewFormat(ImageFormat.NV21);
					parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					parameter.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
					parameter.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
			
					// 设置聚集模式
					if(!parameter.getSupportedFocusModes().isEmpty()){
						
						// This focus mode is only a placeholder that configure and the touch-focus
						// path replace.
						String mode = parameter.getSupportedFocusModes().get(0);
			            parameter.setFocusMode(mode);				
					}
				} catch (Exception e) {

					e.printStackTrace();
					parameter = null;
				}
			}
		}
    	
    	return parameter;    	
    }	
	

	/**
	 * 查找支持的照片尺寸
	 */
	private void findCameraSupportValue(int widthHeigth){

		// Needs an open camera, since a null from getParameters makes the next line throw, which
		// setup catches.
		int tempSize = widthHeigth;
		List<Camera.Size> localCameraSize = getParameters().getSupportedPictureSizes();	
		
		// 对中分辨率进行排序
		if(localCameraSize != null && !localCameraSize.isEmpty()){				

			// After the ascending sort by height, the loop takes the first size that fits inside
			// the given bound, or else the first with an exact 4:3 ratio; example with bound 1000:
			// in 640×480, 1280×720, 1600×1200 the first size already fits and is chosen.
			Collections.sort(localCameraSize, mCameraPictureSizeComparator);
				
			for(Camera.Size s : localCameraSize){
					
				if(s.width < tempSize && s.height < tempSize){
						
					mCameraPictureSize = s;
					break;
				}
				else{
						
					// Compares float ratios exactly, so only sizes whose width/height division
					// gives the same float as 4/3 match here, for example 1600×1200.
					if(((float)s.width / (float)s.height) == 4.0f/3.0f){
							
						mCameraPictureSize = s;
						break;
					}
				}					
			}			
		}		
	}	
	

	/**
	 * 拍照
	 * @param shutterCallback
	 * @param pictureRawCallback
	 * @param pictureJpegCallback
	 */
	void takePicture(Camera.ShutterCallback shutterCallback, 
			Camera.PictureCallback pictureRawCallback, Camera.PictureCallback pictureJpegCallback){
		
		// Does nothing before a camera is opened; the three callbacks go straight to
		// Camera.takePicture.
		if(mCamera != null){
			
			mCamera.takePicture(shutterCallback, pictureRawCallback, pictureJpegCallback);			
		}		
	}
	
	
	/**
	 * 是否支持闪光灯设置
	 * @return
	 */
	boolean isSupportedFlash(){
					
		boolean bRet = false;
		
		synchronized (mLock) {
			
			if(mCamera != null){ 

				Camera.Parameters tempParameters = mCamera.getParameters();
				
				if(tempParameters != null){
					
					List<String> tempList = tempParameters.getSupportedFlashModes();
					// Any non-null list of flash modes counts as support, even a list that holds
					// only "off".
					bRet = (tempList != null);
				}
			}
		}
		
		return bRet;		
	}
	

	/**
	 * 打开闪光灯
	 */
	void flashlightOn() {
		
		synchronized (mLock) {

			if (mCamera != null) {
				
				Camera.Parameters tempParameters = mCamera.getParameters();
				
				if(tempParameters != null){
					
					List<String> tempList = tempParameters.getSupportedFlashModes();
					
					if(tempList != null){ // 支持闪光灯					
                        // A list holding only "off" means the device has no flash that can be
                        // turned on, so torch mode is not set and mFlashState stays as it was.
                        boolean noUsableFlash = (tempList != null && tempList.size() == 1 && tempList.get(0).equals("off"));                        
                        
                        if(!noUsableFlash){ 
                        	
							mFlashState = true;
							tempParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
							mCamera.setParameters(tempParameters);						    
                        }
					}					
				}				
			}
		}
	}

	
	/**
	 * 关闭闪光灯
	 */
	void flashlightOff() {
		
		synchronized (mLock) {

			if (mCamera != null) {
				
				Camera.Parameters tempParameters = mCamera.getParameters();
				
				if(tempParameters != null){					
					
					List<String> tempList = tempParameters.getSupportedFlashModes();
					
					if(tempList != null){ // 支持闪光灯
						
						// mFlashState is cleared only when the device reports flash modes, so with
						// no flash list it keeps its earlier value.
						mFlashState = false;
						tempParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); //设置flash模式,关;自动;遏制;开	
						mCamera.setParameters(tempParameters);					
					}					
				}				
			}
		}
	}
	
	/**
	 * 根据点击位置设置聚焦和测光区域,并触发一次自动聚焦
	 */
	void focusControl(int eventX, int eventY, int screenWidth, int screenHight) {
			  
	        try {  
	            // 300 is passed as the area size, and the same rectangle is used for both focus
	            // and metering at weight 1000.
	            final Rect rect = RecordCameraTools.getFocusArea(eventX, eventY, screenWidth, screenHight, 300);  
	  
	            // Reads mCamera without a null check, so calling this with no camera open throws
	            // and only prints the stack trace.
	            Camera.Parameters parameters = mCamera.getParameters();
	            List<Camera.Area> listFocusArea = new ArrayList<Camera.Area>();  
	            listFocusArea.add(new Camera.Area(rect, 1000));
	              
	            if (parameters.getMaxNumFocusAreas() > 0) {  
	                parameters.setFocusAreas(listFocusArea);  
	            }  
	              
	            if (parameters.getMaxNumMeteringAreas() > 0) {  
	                parameters.setMeteringAreas(listFocusArea);  
	            }  
	              
	            // A running focus is cancelled before the mode switch so that the new areas start
	            // a fresh autofocus cycle.
	            mCamera.cancelAutoFocus();  
	            parameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);	
	            mCamera.setParameters(parameters);  
	            // A null callback means this focus result never reaches onAutoFocus or the IEvent
	            // callback.
	            mCamera.autoFocus(null); 
	              
	        } catch (Exception e) {  
	        	e.printStackTrace();
	        }  
	    }  
	
	void setEventCallBack(IEvent callback){
		
		mCameraEvent = callback;
	}
	
	void setEventCallBack2(ICameraEvent callback){
		
		mCameraEvent2 = callback;
	}
	
	/*
	* @param code: error code.
	* @param camera: camera object.
	* @return: none.
	*/
	@Override
	public void onError(int code, Camera camera) {
	
		// Compose the error message
		
		String msg = "CamerHelper||onError|camera = " + camera + " error = " + code;
	
		// Post the error message
		Log.e(TAG, msg);
	}
	

	/**
	 * 自动聚焦结果回调
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		
		// 发布聚焦结果事件
		mAutoFocusLocked = false;
		
		// Maps success to 0 and failure to -1; the touch-focus lock is released first, even when
		// no IEvent callback is set.
		if(mCameraEvent != null){
			
			onEventFocus(success ? 0 : -1);
		}		
	}


	int getCameraIndex(){
		
		return mCameraIndex;
	}
	
	
	void setCameraIndex(int index) {
		
		mCameraIndex = index;
	}
	
	
	Camera.CameraInfo getCameraInfo(){
		
		return mCameraInfo;
	}
	
	
	Camera.Size getPreviewSize(){
		
		return mCameraPreviewSize;
	}
	
	
	/**
	 * 获取摄像头角度
	 * @return
	 */
	int getCameraOrientation(){
			
		int ret = 0;
		
		Camera.CameraInfo tempCameraInfo = new Camera.CameraInfo();
		
		if(mCamera != null){
			
			// Looks up the camera at mCameraIndex, so the result is correct only while that index
			// matches the open camera; with no camera open it returns 0.
			Camera.getCameraInfo(mCameraIndex, tempCameraInfo);
			ret = tempCameraInfo.orientation;	
		}
		
		return ret;		
	}


	/**
	 * 是否支持切换摄像头
	 * @return
	 */
	boolean isSupportedSwitch(){
		
		boolean bFront = false;
		boolean bBack = false;
		
		// Multi-camera enumeration is done only above API level 8; on older versions the method
		// returns false.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
						
			int cameras = Camera.getNumberOfCameras();
			Camera.CameraInfo tempCameraInfo = new Camera.CameraInfo();
	
			for (int camIdx = 0; camIdx < cameras; ++camIdx) {			    
				
				Camera.getCameraInfo(camIdx, tempCameraInfo);
			    if (tempCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {	
			    	
			    	bFront = true; 
			    	continue;
			    }
			    
			    if(tempCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
			    	
			    	bBack = true;
			    	continue;
			    }
			}
		}
		
		// Switching counts as supported only when at least one front and one back camera exist.
		return (bFront && bBack);
	}	
	
	
	/*
	* @return: True when flash light is supported, false otherwise.
	*/
	boolean hasFlash() {
	
		// Starts true, so an exception thrown after the null check leaves the result reporting
		// flash support.
		boolean hasflash = true;
	
		try {
	
			if (mCamera == null) {
	
				hasflash = false;
			}
			else {
				
				Camera.Parameters parameters = mCamera.getParameters();
	
				if (parameters.getFlashMode() == null) {
	
					hasflash = false;
				}
				else {
	
					List<String> supportedFlashModes = parameters.getSupportedFlashModes();
	
					// No flash list, an empty list, or a list with only "off" all mean there is no
					// usable flash.
					if (supportedFlashModes == null || supportedFlashModes.isEmpty() || (supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
	
						hasflash = false;
					}
				}
			}
		} catch (Exception e) {
	
			e.printStackTrace();
		}
	
		return hasflash;
	}


	/**
	 * 获取闪光灯状态
	 * @return
	 */
	boolean getFlashState(){
		
		return mFlashState;
	}
	
	
	private void onEventFocus(int type){		
		
		Bundle bundle = new Bundle();
        // Event code 2 marks a focus result, and arg1 is 0 for success, -1 for failure and 2 when
        // focus was not performed; callers check mCameraEvent for null before this is reached.
        bundle.putInt("event", 2);
        bundle.putInt("arg1", type);
        mCameraEvent.onEvent(bundle); 
	}
}
