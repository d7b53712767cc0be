package com.melteTec.www;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.lang.reflect.Method;

@SuppressLint({ "InlinedApi", "NewApi" })
class CameraHandler extends Handler{
    private SurfaceTexture mSurfaceTexture;
    private Camera.Size mPreviewSize;
    private static CameraHelper mCameraHelper;
    private boolean mSwitchCameraFlag;
    private int mCameraCurIndex = -1;
    private IEvent mCameraEvent;
    private int mOrientation = 0;
    private int mWidth;
    private int mHeight;
    private int mScreenWidth;
    private int mScreenHeight;
	private Condition mCondition = new Condition();
    private ICameraEvent mCameraEvent2;
    
    CameraHandler(Looper looper,Context context){
    	super(looper);
    	int screenWidth = 0;
    	int screenHeight = 0;

    	mCameraCurIndex = -1;
        // mCameraHelper is static, so every CameraHandler shares one helper, and release() or
        // setCameraIndex() here affects all of them.
        mCameraHelper = CameraHelper.getInstance();
        // getRealMetrics exists from API 17, so the size includes system decorations. Older
        // platforms fall back to the hidden raw methods and then to getWidth/getHeight, and need
        // context to be an Activity.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN){
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager)context.getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }else{
        	  Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        	  // getRawWidth/getRawHeight are hidden on older platforms, so reach them by reflection
        	  try {
        	    Method mGetRawH = Display.class.getMethod("getRawHeight");
        	    Method mGetRawW = Display.class.getMethod("getRawWidth");
				screenWidth = (Integer) mGetRawW.invoke(display);
				screenHeight = (Integer) mGetRawH.invoke(display);
        	  } catch (Exception e) {
        		  Log.e("CameraHandler","Couldn't use reflection to get the real display metrics.");
        		  screenWidth = display.getWidth();
        		  screenHeight = display.getHeight();	
        	  }
        }
    	mScreenWidth = screenWidth;
    	mScreenHeight = screenHeight;
    	mCameraEvent2 = null;
		Log.e("CameraHandler", "CameraHandler||Screen size mScreenWidth = "+mScreenWidth+" mScreenHeight = "+mScreenHeight);
    }
    
	void setCameraEventCallBack(IEvent event) {
		mCameraEvent = event;
		mCameraHelper.setEventCallBack(event);
	}
	
	void setCameraEventCallBack2(ICameraEvent event) {
		mCameraEvent2 = event;
	}

	int getCameraIndex() {
		return mCameraCurIndex;
	}
	void setCameraIndex(int index) {
		mCameraHelper.setCameraIndex(index);
	}
	
	int getCameraOrientation() {
		return mOrientation;
	}
	
	void waitForNotify(){
		mCondition.waitX();
	}
	
	void release(){
		mCameraHelper.release();
	}
	
	int getPreviewWidth() {
		return (null != mPreviewSize ? mPreviewSize.width : 0);
	}
	
	int getPreviewHeight() {
		return (null != mPreviewSize ? mPreviewSize.height : 0);
	}
	
	
    @Override  
    public void handleMessage(Message msg){  
        int w = 0;
    	int h = 0;
        switch(msg.what){
        case CameraControlMessage.MSG_INIT:
	        mSurfaceTexture = (SurfaceTexture)msg.obj;
	        mCameraCurIndex = -1;
			break;
        case CameraControlMessage.MSG_SETUP:
        	if(mCameraHelper!=null){
        		// A switch (MSG_SWITCH) keeps the previous requested size and screen size; only a fresh
        		// open takes 640x480 and the screen size from arg1/arg2.
        		if (!mSwitchCameraFlag) {
    	    		mWidth = 640;
    	    		mHeight = 480;
    	    		mScreenWidth = msg.arg1;
    	    		mScreenHeight = msg.arg2;
    			}
        		
        		// 打开的Camera不同,才继续进行打开工作
    			if (mCameraCurIndex != mCameraHelper.getCameraIndex()) {
    				int ret = mCameraHelper.setup(mSurfaceTexture,mWidth);
    				if(ret == 0){
	    			    mPreviewSize = CameraUtils.getDesiredPreviewSize(mCameraHelper.getParameters(),mWidth,mHeight,mScreenWidth,mScreenHeight);
						if(mPreviewSize!=null){  
						    // Configuration and preview start are chained as MSG_CONFIG then MSG_PREVIEW_START on
						    // this same handler, so they run after the current message returns and
						    // in that order.
						    this.sendMessage(this.obtainMessage(CameraControlMessage.MSG_CONFIG,mPreviewSize.width,mPreviewSize.height));
						    // mCameraCurIndex is only updated once a preview size was found, so a
						    // failed size lookup leaves it unchanged and a later MSG_SETUP will try
						    // again.
						    mCameraCurIndex =mCameraHelper.getCameraIndex();
						    mOrientation = mCameraHelper.getCameraOrientation();
							if (mCameraEvent2!=null){
								mCameraEvent2.onEvent(mCameraCurIndex);
							}
						}
    				}else if(ret==-2){ 
						// camera busy: retry opening shortly
						Message retry = Message.obtain();
						retry.what = CameraControlMessage.MSG_SETUP;
						sendMessageDelayed(retry,10);		
					}else{
						onCameraOpenFailed();
					}
    			}else {
    				mSwitchCameraFlag = false;
    			}
	        }
        	// Runs after every MSG_SETUP, including the retry path, so a thread blocked in
        	// waitForNotify is released before the camera is actually open when the open is
        	// retried.
        	mCondition.notifyX();
        	break;
        case CameraControlMessage.MSG_CONFIG:
        	if(mCameraHelper!=null){
        		w = msg.arg1;
        		h = msg.arg2;
        		// With no preview size the chain stops here and the switch flag is cleared, so
        		// MSG_PREVIEW_START never runs and no switch event is sent.
        		if(mPreviewSize!=null){
        			mCameraHelper.configure(mPreviewSize);
        			if (mCameraEvent!=null) {
						onCameraOpenedEvent(mPreviewSize.width, mPreviewSize.height, mCameraHelper.getCameraIndex(),
								mCameraHelper.getCameraOrientation(), mCameraHelper
								.isSupportedSwitch());					
						onCameraFlashEvent(mCameraHelper.hasFlash(),mCameraHelper.getFlashState());
						onPublishInitEvent();
						onPublishResolutionEvent(PublishUtils.PVSW,PublishUtils.PVSH);
					}
        			sendEmptyMessage(CameraControlMessage.MSG_PREVIEW_START);
        		}else {
        			mSwitchCameraFlag = false;
				}     		
        	}
        	break;
        case CameraControlMessage.MSG_PREVIEW_START:
        	if(mCameraHelper!=null){
    			mCameraHelper.startPreview();
				// The switch event is only sent when this preview start follows a MSG_SWITCH; the flag
				// is cleared afterwards in every case.
				if (mSwitchCameraFlag) {
					if (mCameraEvent!= null) {
						onCameraSwitchEvent();
					}
					if (mCameraEvent2!=null){
							mCameraEvent2.onEvent(mCameraCurIndex);
					}
				}
    			mSwitchCameraFlag = false;
        	} 
			break;
        case CameraControlMessage.MSG_PREVIEW_STOP:
        	if(mCameraHelper!=null){
	        	mCameraHelper.stopPreview();
	        	mCameraHelper.setPreviewDisplay(null);
        	}
			break;
        case CameraControlMessage.MSG_SWITCH:
        	if(mCameraHelper!=null){
        		// Set before release so the following MSG_SETUP keeps the current size and later
        		// reports a switch. Index 1 becomes 0 and any other index becomes 1, so it toggles
        		// between the first two cameras.
        		mSwitchCameraFlag = true;
	        	mCameraHelper.stopPreview();
	        	mCameraHelper.release();
	        	
	        	int index = 0;
	        	if (mCameraHelper.getCameraIndex() != 1) {
	        		index = 1;
				}
	        	mCameraHelper.setCameraIndex(index);
	        	sendEmptyMessage(CameraControlMessage.MSG_SETUP);
	        	
        	}
        	break;
        case CameraControlMessage.MSG_RELEASE:
        	if(mCameraHelper!=null){
        		mCameraHelper.release();
        		mCameraCurIndex = -1;
        	}
        	mCondition.notifyX();
			break; 
        case CameraControlMessage.MSG_FLASHLIGHT:
			if (mCameraHelper!=null) {
				// arg1 of 0 turns the flash on; any other value turns it off.
				if (msg.arg1==0) {
					mCameraHelper.flashlightOn();
				}else {
					mCameraHelper.flashlightOff();
				}
				if (mCameraEvent!= null) {
					onCameraFlashEvent(mCameraHelper.hasFlash(),
							mCameraHelper.getFlashState());
				}
			}
			break;
        case CameraControlMessage.MSG_FOCUS:
        	if(mCameraHelper!=null){
	        		Bundle data = msg.getData();
	        		if (data!=null) {
						int x = data.getInt("xpos");
						int y = data.getInt("ypos");
						int W = data.getInt("w");
						int H = data.getInt("h");
						mCameraHelper.focusControl(x,y,W,H);
	        			if (mCameraEvent!=null) {
							onCameraFocusEvent();
						}
    			}
        	}		
			break;
        case CameraControlMessage.MSG_PREVIEW_SETCB:
        	if (null != mCameraHelper) {
        		mCameraHelper.setPreviewCall((Camera.PreviewCallback)msg.obj);
			}
			break;
		case CameraControlMessage.MSG_INIT_UNDER_API19:
			// Unlike the other cases there is no null check on mCameraHelper here. arg1 is the
			// camera id to open, arg2 the display rotation in degrees, and obj the SurfaceHolder
			// the preview is shown on.
			int nCustomCamId = msg.arg1;
			if (!mCameraHelper.open(nCustomCamId)) {
				onCameraOpenFailed();
			}
			else
			{
				mCameraHelper.configure();
				int nWidth = mCameraHelper.getPreviewSize().width;
				int nHeight = mCameraHelper.getPreviewSize().height;
		        if (mCameraEvent != null)
		        onCameraOpenedEvent(nWidth, nHeight,
						mCameraHelper.getCameraIndex(),
						mCameraHelper.getCameraOrientation(), mCameraHelper
								.isSupportedSwitch());
		        // Orientation and display are applied after configure and before MSG_PREVIEW_START starts the
		        // preview.
		        int degree = msg.arg2;
		        SurfaceHolder sh = (SurfaceHolder) msg.obj;
				mCameraHelper.setDisplayOrientation(degree);
				mCameraHelper.setPreviewDisplay(sh);
				sendEmptyMessage(CameraControlMessage.MSG_PREVIEW_START);
			}
			
			break;
        }  
    }
    
    // mCameraEvent must be non-null before these helpers are called; only onCameraFocusEvent
    // and onCameraOpenFailed check it themselves. Event codes used in the bundles are 0 opened, 2 failed, 4 flash, 5 switch,
    // 6 focus, 7 publish init and 8 resolution.
    private void onCameraOpenedEvent(int pw, int ph, int id, int degree, boolean canSwitch) {
		Bundle bundle = new Bundle();
		bundle.putInt("event", BlackEvent.EVENT_CAMERA_OPEN);
		bundle.putInt("pw", pw);
		bundle.putInt("ph", ph);
		bundle.putInt("id", id);
		bundle.putInt("degree", degree);
		bundle.putBoolean("canSwitch", canSwitch);
		mCameraEvent.onEvent(bundle);
    }
	
	private void onCameraFlashEvent(boolean hasFlash,boolean showFlash) {
		Bundle bundle =new Bundle();
		bundle.putInt("event", BlackEvent.EVENT_CAMERA_FLASH);
		bundle.putBoolean("hasFlash", hasFlash);
		bundle.putBoolean("flashState", showFlash);
		mCameraEvent.onEvent(bundle);
	}

	private void onPublishInitEvent() {
    	Bundle bundle = new Bundle();
		bundle.putInt("event", BlackEvent.EVENT_CAMERA_INIT);
		bundle.putInt("arg1", 0);		
		mCameraEvent.onEvent(bundle);
	}
	
	private void onPublishResolutionEvent(int arg1, int arg2) {
		Bundle bundle = new Bundle();
		bundle.putInt("event", BlackEvent.EVENT_CAMERA_RESOLUTION);
		bundle.putInt("arg1",arg1);
		bundle.putInt("arg2",arg2);
		mCameraEvent.onEvent(bundle);
	}
	
	private void onCameraSwitchEvent() {
		Bundle bundle = new Bundle();
		bundle.putInt("event", BlackEvent.EVENT_CAMERA_SWITCH);
		bundle.putInt("arg1", 0);
		bundle.putInt("arg2", mCameraCurIndex);
		mCameraEvent.onEvent(bundle);	
	}
	
	private void onCameraFocusEvent() {
		if (mCameraEvent != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("event", BlackEvent.EVENT_CAMERA_FOCUS);
			mCameraEvent.onEvent(bundle);
		}
	}
	
	// arg1 is fixed at 7 and info carries the helper's detail message for the failure.
	private void onCameraOpenFailed() {
		Bundle bundle = new Bundle();
		bundle.putInt("event", BlackEvent.EVENT_CAMERA_ERROR);
		bundle.putInt("arg1", 7);
		String info = mCameraHelper.getDetailMessage();
		bundle.putString("info", info);
		if (mCameraEvent != null)
		mCameraEvent.onEvent(bundle);
	}
}
