/*
 * Publishes camera and microphone media to a live stream and reports progress to a user callback
 * through Bundles keyed by the event constants below. Most public request methods only post a
 * numbered Message to PublisherHandler, which runs on a private HandlerThread. There the start,
 * stop, flash, camera, mute, timer and quit steps run one at a time and change the shared state
 * fields. Media and camera callbacks also turn their events into messages, so reconnect and state
 * changes stay on that one thread. init must run first, since every send is dropped while no
 * handler exists. startPublish and stopPublish may then repeat, and release ends the thread for
 * good.
 */
package com.melteTec.www;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera.CameraInfo;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class LivePublisher {

    /**
     * Equals EVENT_PUBLISH_BASE + 2, the gap between the start (0x201) and stop (0x203) results;
     * the reconnect timer sends it with a timeout error code in arg1 when it gives up.
     */
    public static final int EVENT_PUBLISH_ERROR								   = 0x202;
    public static final int PUBLISH_DISCONNECT                            	   = 0;
    public static final int PUBLISH_RECONNECT_SUCCESS		                   = 1;


    /**
     * Keys of every Bundle given to the user callback: the event code is stored under "event", and
     * optional integer results under "arg1" and "arg2".
     */
    public static final String EVENT_TAG									   = "event";
    public static final String EVENT_ARG1									   = "arg1";
    public static final String EVENT_ARG2									   = "arg2";

    private static final String TAG 										  = "LivePublisher1";
    /**
     * Event codes are this base plus an offset, so EVENT_REPORT_STATISTIC is 0x200 + 0x12 = 0x212;
     * EVENT_PUBLSIH_MAX (0x2c8) lies above every code defined here.
     */
    private static final int EVENT_PUBLISH_BASE								  = 0x200;
    public static final int EVENT_INIT_PUBLISH_RESULT						  = EVENT_PUBLISH_BASE;
    public static final int EVENT_START_PUBLISH_RESULT						  = EVENT_PUBLISH_BASE + 0x01;
    public static final int EVENT_STOP_PUBLISH_RESULT						  = EVENT_PUBLISH_BASE + 0x03;
    public static final int EVENT_ADD_VIDEO_FILTER_RESULT 					  = EVENT_PUBLISH_BASE + 0x04;
    public static final int EVENT_REMOVE_VIDEO_FILTER_RESULT                  = EVENT_PUBLISH_BASE + 0x05;
    public static final int EVENT_SWITCH_CAMERA_RESULT						  = EVENT_PUBLISH_BASE + 0x06;
    public static final int EVENT_PLAY_AUDIO_TO_LIVE_STREAM_RESULT            = EVENT_PUBLISH_BASE + 0x07;
    public static final int EVENT_STOP_PLAY_AUDIO_TO_LIVE_STREAM_RESULT       = EVENT_PUBLISH_BASE + 0x08;
    public static final int EVENT_TURN_LIGHT_RESULT							  = EVENT_PUBLISH_BASE + 0x09;
    public static final int EVENT_PAUSE_SURFACE_VIEW_RESULT					  = EVENT_PUBLISH_BASE + 0x0a;
    public static final int EVENT_RESUME_SURFACE_VIEW_RESULT				  = EVENT_PUBLISH_BASE + 0x0b;
    public static final int EVENT_VIDEO_ENCODER_CONFIG_UPDATE				  = EVENT_PUBLISH_BASE + 0x0c;
    public static final int EVENT_STREAMINFO_UPDAATE						  = EVENT_PUBLISH_BASE + 0x0d;
    public static final int EVENT_RECEIVED_MEDIADATA				  		  = EVENT_PUBLISH_BASE + 0x0e;

    public static final int EVENT_RECONNECT_SERVER							  = EVENT_PUBLISH_BASE + 0x0f;
    public static final int EVENT_RESOURCE_RELEASE							  = EVENT_PUBLISH_BASE + 0x10;
    public static final int EVENT_UPDATE_URL								  = EVENT_PUBLISH_BASE + 0x11;

    public static final int EVENT_PUBLSIH_MAX								  = EVENT_PUBLISH_BASE + 0xc8;

    public static final String EVENT_STATISTICS								  = "info";
    public static final int EVENT_REPORT_STATISTIC							  = EVENT_PUBLISH_BASE + 0x12;

    /**
     * Face-detect completion (0x214) is forwarded from RenderEvent; initialization finished
     * (0x213) is sent after the camera reports its resolution.
     */
    public static final int EVENT_FACE_DETECT_INIT_FINISHED                   = EVENT_PUBLISH_BASE + 0x14;
    public static final int EVENT_INITIALIZATION_FINISHED					  = EVENT_PUBLISH_BASE + 0x13;


    private Context mContext = null;
    /**
     * Set by init, then replaced by the camera resolution callback so that mWidth is the shorter
     * side; passed to the video track when publishing starts.
     */
    private int mWidth;
    private int mHeight;
    private String mPublishUrl;
    private boolean mHasAudio = true;

    /**
     * True from a switch request until its result message arrives; requests made while it is true
     * are ignored.
     */
    private boolean mIsCameraSwitching = false;
    /**
     * Last flash state requested through turnLight.
     */
    private boolean mLightState;

    /**
     * Created in the constructor and started once by init; a quit thread cannot be started again.
     */
    private HandlerThread mThread = null;
    /**
     * Ensures EVENT_UPDATE_URL goes to the user at most once per outage; it is cleared by init and
     * by a successful reconnect.
     */
    private boolean mUpdatedUrl;

    private MediaAudioTrack mAudio;
    private MediaVideoTrack mVideo;
    private AMediaSink mSink;

    private ICameraView mCameraGLSurfaceView = null;

    private int mVideoEncoderConfigIndex = 0;
    private long mLastVideoEncoderConfigUpdateTime = 0;

    private float mAccumulateRate = 0.0f;
    private int mNetworkUpdateCount = 0;

    // -1: never opened, 0: open, 1: closed and reconnecting
    private int mChannelState = -1;

    // 0: uninitialized, 1: initialized, 2: starting, 3: publishing, 4: error, 5: stopped
    private int mPublishState = 0;
    /**
     * Holds the 0 or 1 accepted by setVideoMode.
     */
    private int mVideoMode = 1;

    /**
     * Starts as back-facing and is overwritten with arg2 of each camera switch result.
     */
    private int mCameraType = CameraInfo.CAMERA_FACING_BACK;
    /**
     * Last snapped orientation; it keeps its old value when the sensor angle falls between the
     * snap bands.
     */
    private int mRotation;

    /**
     * True while a reconnect cycle has a timer pending, so further write errors do not start a
     * second cycle.
     */
    private boolean mReconnectedTimerIsWorking = false;
    /**
     * Null before init and after quit; every sendMessage overload checks it, so requests made then
     * are dropped without any event.
     */
    private PublisherHandler mPublisherHandler = null;
    private IEvent mPublisherCallback;
    private PublisherOrientationListener mOrientationListener;
    /**
     * Failed reopen attempts in the current reconnect cycle; reset on success, on stop, or when
     * the channel is found open.
     */
    private int mReconnCount = 0;
    /**
     * release waits on it and handleQuit signals it once teardown is done.
     */
    private Condition mExitCondition = new Condition();
    /**
     * Records how many reopen attempts failed before the latest successful reconnect.
     */
    private int mReconnCountDuraingAReconn;
    /**
     * Counts every reopen attempt since init, across all cycles.
     */
    private int mReconnCountDuringAPublish;

    /**
     * One Timer whose thread posts delayed reconnect messages; handleQuit cancels it and sets it
     * to null, after which setTimer returns -1.
     */
    private Timer mTimer = new Timer();

    /**
     * Only creates the thread; nothing runs until init starts it.
     */
    public LivePublisher() {
        mContext = null;
        mThread = new HandlerThread(TAG);
        mLightState = false;
        mPublishState = 0;
    }
    
    /**
     * Only stores the value; the camera in use is not changed.
     */
    public void setCameraType(int cameraType){
    	mCameraType = cameraType;
    }
    
    public void setPublishUrl(String url){
    	mPublishUrl = url;
    }
    
    /**
     * Filter and sticker calls go straight to the video track on the caller's thread, not through
     * the handler; they do nothing before init or after release. Mode 1 here versus 0 in
     * replaceFilter selects add versus replace in the track.
     */
    public void addFilter(String filter){
    	if(mVideo != null)
    		mVideo.addFilter(filter, 1);
    }

    public void replaceFilter(String filter){
        if(mVideo != null)
            mVideo.addFilter(filter, 0);
    }

    public void removeFilter(String filter){
    	if(mVideo != null)
    		mVideo.removeFilter(filter);
    }
    public void updateFilterParameter(int type, String filterName, float value){
    	if(mVideo != null)
    		mVideo.updateFilterParam(filterName, value);
    }

    public void updateFilterParam(int type, int id, float value){
    	if(mVideo != null)
    		mVideo.updateFilterParam(id, value);
    }
    
    public void setFilterParam(String filterParam, String strFullPath, float value){
    }

    public void addFilter(byte[] filter, byte[] model){
    	if(mVideo != null){
    		mVideo.addFilter(filter, model);
    	}
    }

    public void removeFilter(){
    	if(mVideo != null)
    		mVideo.removeFilter();
    }

    public void addSticker(String sticker){
    	if(mVideo != null)
    		mVideo.addSticker(sticker);
    }
    public void removeSticker(){
    	if(mVideo != null)
    		mVideo.removeSticker();
    }

    public void enableGestureRecognition(byte[] model, String path){
    	if(mVideo != null)
    		mVideo.initGesture(model, path);
    }

    public void disableGestureRecognize(){
    	if(mVideo != null)
    		mVideo.releaseGesture();
    }

    // 【LivePublisher接口】③初始化
    public int init(Context ctx, int width, int height, IEvent publisherCallback) {
        // Rejects a non-positive size or a missing callback before any state is touched.
        if ((width <= 0) || (height <= 0) || (null == publisherCallback)) {
            Log.e(TAG, "LivePublisher1||init|invalid parameters");
            return -1;
        }
        // init is accepted only in state 0 and only while the thread has never been started, so
        // not after quit.
        if ((mPublishState != 0) || (mThread.getState() != Thread.State.NEW)) {
            Log.e(TAG, "Publisher||init|wrong state, mPublishState = " + mPublishState);
            return PublisherErrorCode.ERROR_OPERATE_IN_INVALID_STATE;
        }
        mContext = ctx;
        // Orientation changes feed rotation messages to the handler; the listener is enabled only
        // if the device can sense orientation.
        mOrientationListener = new PublisherOrientationListener(mContext, SensorManager.SENSOR_DELAY_NORMAL);
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
        
        mPublisherCallback = publisherCallback;
        
        // The thread must run before getLooper, which waits until the thread's Looper is ready;
        // without start it would return null and the handler could not be built.
        mThread.start();
        mPublisherHandler = new PublisherHandler(mThread.getLooper());
        mWidth = width;
        mHeight = height;
        mContext = ctx;
        
        // Created here so that startPublish can open it; startPublish builds a new one if a
        // timeout stop has since set it to null.
        mSink = new MediaRTMPSink();
        ((MediaRTMPSink)mSink).setEventCallBack(new PublisherMediaEventHandler());
        
        mAudio = new MediaAudioTrack(mContext, null);
    	// Audio is set to 20000 bps and video below to 800000 bps before each track's init.
    	mAudio.setBitrate(20000);
    	mAudio.setAudioCallBack(new PublisherMediaEventHandler());
    	mAudio.init(null, null);
    	
    	mVideo = new MediaVideoTrack(mContext, null);
    	mVideo.setBaseInfo(false);
    	mVideo.setBitrate(800000);
    	
    	// Camera events reach CameraEventCallback and render events reach RenderEvent; the camera
    	// view exists only after this init call.
    	mVideo.init(1, new CameraEventCallback(), new RenderEvent()); //CameraEventCallback implements IEvent!
        mCameraGLSurfaceView = mVideo.getCameraView();
        mVideo.setVideoCallBack(new PublisherMediaEventHandler());
        // State 1 is what allows the first startPublish to proceed.
        mPublishState = 1;
        mUpdatedUrl = false;
        mReconnCountDuraingAReconn = 0;
        mReconnCountDuringAPublish = 0;

        Log.d(TAG, "LivePublisher1||init|succeed, width = " + mWidth + " mHeight = " + mHeight + " mPublisherCallback = " + mPublisherCallback);
        return 0;
    }
    
    // 【LivePublisher接口】release
    public void release() {
        // Quit is queued behind any pending requests, so those run first. waitX blocks the caller
        // until handleQuit signals. If init never ran or release already finished, no handler
        // exists and the wait is skipped.
        if (mPublisherHandler != null) {
            sendQuitNotifyTheadExit();
            mExitCondition.waitX();
        }

        // The listener is disabled and dropped only when it can detect orientation.
        if (mOrientationListener != null) {
            if (mOrientationListener.canDetectOrientation() == true) {
                mOrientationListener.disable();
                mOrientationListener = null;
            }
        }
        
        Log.d(TAG, "LivePublisher1||release|was invoked");
    }
    
    // 【LivePublisher接口】②SetVideoMode
    public int setVideoMode(int mode) {
        // Invalid modes are only logged and leave mVideoMode unchanged; 0 is returned either way.
        if ((mode != 1) && (mode != 0)) {
            Log.e(TAG, "LivePublisher1||setVideoMode|invalid parameters");
            return 0;
        }
        mVideoMode = mode;
        Log.d(TAG, "LivePublisher1||setVideoMode|succeed, video mode = " + mVideoMode);
        return 0;
    }
    
    /**
     * The Bundle built in the handler carries only the event code.
     */
    private int handleInitResult(Bundle param) {
        notifyPublisherEvent2User(param);
        return 0;
    }
    
    // 【LivePublisher接口】pauseSurfaceView
    public int pauseSurfaceView() {
        // Runs on the caller's thread: pauses the camera view, flushes the encoder and stops
        // rotation updates.
        if (mCameraGLSurfaceView == null) {
            return -1;
        }
        
        mCameraGLSurfaceView.onPause();
        if (mVideo != null) {
        	mVideo.flushEncoder();
        }
        if ((mOrientationListener != null) && (mOrientationListener.canDetectOrientation() == true)) {
            mOrientationListener.disable();
        }
        
        Log.d(TAG, "LivePublisher1||pauseSurfaceView|mCameraGLSurfaceView.onPause()");
        return 0;
    }

    public int handlePauseSurfaceView() {
        // Returns -1 without a camera view, otherwise 0 with no other effect.
        if (mCameraGLSurfaceView == null) {
            return -1;
        }
        Log.d(TAG, "LivePublisher1||pauseSurfaceView|mCameraGLSurfaceView.onPause()");
        return 0;
    }
    
    // 【LivePublisher接口】resumeSurfaceView
    public int resumeSurfaceView() {
        // Runs on the caller's thread: resumes the camera view, resyncs the encoder and restarts
        // rotation updates.
        if (mCameraGLSurfaceView == null) {
            return -1;
        }
        
        mCameraGLSurfaceView.onResume();
        if (mVideo != null) {
        	mVideo.syncEncoder();
        }
        if ((mOrientationListener != null) && (mOrientationListener.canDetectOrientation() == true)) {
            mOrientationListener.enable();
        }
        
        Log.d(TAG, "LivePublisher1||resumeSurfaceView|mCameraGLSurfaceView.onResume()");
        return 0;
    }

    public int handleResumeSurfaceView() {
        if (mCameraGLSurfaceView == null) {
            return -1;
        }
        return 0;
    }
    
    // 【LivePublisher接口】⑤startPublish
    public int startPublish(String url) {
        // Always returns 0; the outcome arrives later as EVENT_START_PUBLISH_RESULT, and before
        // init the message is dropped and no event ever comes.
        Message msg = Message.obtain();
        msg.what = 4097;
        msg.obj = url;
        sendMessage(msg);
        return 0;
    }

    /**
     * Accepted in states 1, 4 and 5. It opens the sink, then starts audio, then starts video. Each
     * failure reports an error, sets state 4, closes the sink and returns -3, a value the handler
     * ignores. For example, a video start failure also stops and releases audio before the sink is
     * closed.
     */
    private int handlePublishStartRequest(Message msg) {
        String url = (String) msg.obj;
        // refused while uninitialized, starting or already publishing
        if (("".equals(url))
            || (mPublishState == 0)
            || (mPublishState == 2)
            || (mPublishState == 3)) {
            notifyPublisherEvent2User(LivePublisher.EVENT_START_PUBLISH_RESULT, PublisherErrorCode.ERROR_PUBLISH_OPEN_IN_WRONG_STATE);
            return 0;
        }
        mPublishUrl = url;
        mPublishState = 2;
        
        if (mSink == null) {
            mSink = new MediaRTMPSink();
            ((MediaRTMPSink)mSink).setEventCallBack(new PublisherMediaEventHandler());
        }
        // On open failure the sink's own code is passed to the user as arg1.
        int ret = mSink.open(mContext, mPublishUrl, true, true);
		if (ret != 0) {
			notifyPublisherEvent2User(EVENT_START_PUBLISH_RESULT, ret);
			mPublishState = 4;
	        return -3;
        }

        // Channel state 0 tells the reconnect timer that the connection is up.
        mChannelState = 0;
        // Audio is captured at 44100 Hz, 2 channels, 16 bits, and written into the sink.
        ret = mAudio.start(44100, 2, 16, mSink);
        if (ret != 0) {
        	notifyPublisherEvent2User(EVENT_START_PUBLISH_RESULT, PublisherErrorCode.ERROR_START_AUDIO_FAIL);
        	mPublishState = 4;
        	mSink.close();
	        return -3;
        }

        mLastVideoEncoderConfigUpdateTime = SystemClock.uptimeMillis();
        ret = mVideo.start(mPublishUrl, mWidth, mHeight, false, mSink);
        if (ret != 0) {
        	mAudio.stop();
        	mAudio.release();
        	notifyPublisherEvent2User(EVENT_START_PUBLISH_RESULT, PublisherErrorCode.ERROR_START_VIDEO_FAIL);
        	mPublishState = 4;
        	mSink.close();
	        return -3;
        }
                
        // The success event is sent before the state becomes 3; both run on the handler thread, so
        // no other queued request runs in between.
        notifyPublisherEvent2User(EVENT_START_PUBLISH_RESULT, 0);
        mPublishState = 3;
        Log.d(TAG, "LivePublisher1||startPublish| start publish success");
        return 0;
    }

    public int stopPublish() {
        // Queued behind earlier requests, so a pending start finishes before this stop runs.
        sendMessage(4098);
        Log.d(TAG, "LivePublisher1||stopPublish|invoked");
        return 0;
    }

    private void handlePublishStopRequest() {
        // A repeated stop does nothing. Unlike handleStop, it keeps the sink object so the next
        // start reopens it, and it leaves the reconnect flags alone. A pending reconnect timer
        // clears them when it sees state 5.
        if (mPublishState != 5) {
            if (mAudio != null) {
                mAudio.stop();
            }
            if (mVideo != null) {
                mVideo.stop();
            }
            if (mSink != null) {
                mSink.close();
            }
            mPublishState = 5;
            notifyPublisherEvent2User(EVENT_STOP_PUBLISH_RESULT, 0);
            Log.d(TAG, "LivePublisher1||startPublish| stop publish safely");
        }
    }
    
    
    
    // 【LivePublisher接口】
    public SurfaceView getSurfaceView() {
        // Must be called only between init and release, because mVideo is used without a check.
        return mVideo.getSurfaceView();
    }
    
    // 【LivePublisher接口】
    public boolean isSupportedFlash() {
        // camera hardware flash
        return CameraHelper.getInstance().isSupportedFlash();
    }
    
    // 【LivePublisher接口】
    public int turnLight(boolean isLightOn) {
        // camera hardware flash
        Message msg = Message.obtain();
        // The Boolean is boxed into obj and unboxed by handleTurnLight.
        msg.what = 4105;
        msg.obj = isLightOn;
        sendMessage(msg);
        return 0;
    }

    private int handleTurnLight(Message msg) {
    	if(mVideo != null)
    		mVideo.switchFlash((Boolean)msg.obj);
        // Stores the requested state and reports 0 even when no video track exists.
        mLightState = (Boolean) msg.obj;
        notifyPublisherEvent2User(EVENT_TURN_LIGHT_RESULT, 0);
        return 0;
    }
    
    // 【LivePublisher接口】SwitchCamera
    public int switchCamera(int type) {
        // Only the back and front facing constants are queued; anything else returns -1 at once.
        if ((type == CameraInfo.CAMERA_FACING_BACK) || (type == CameraInfo.CAMERA_FACING_FRONT)) {
            sendMessage(4101, type);
            return 0;
        }
        return -1;
    }
    
    private int handleSwitchCameraRequset(Message msg) {
        // Returns -1 when no camera view exists. A request made while a switch is in flight is
        // dropped.
        if (mCameraGLSurfaceView == null) {
            return -1;
        }
        if (mIsCameraSwitching) {
            return 0;
        }
        mIsCameraSwitching = true;
        // command 0 switches the camera
        mCameraGLSurfaceView.control(0, null);
        return 0;
    }

    private int eventHandleSwitchCamera(Message msg) {
        // Clearing the flag lets a later switch be accepted; the facing comes from arg2 and the
        // result code from arg1.
        mIsCameraSwitching = false;
        mCameraType = msg.arg2;
        notifyPublisherEvent2User(EVENT_SWITCH_CAMERA_RESULT, msg.arg1);
        return 0;
    }
    
    // 【LivePublisher接口】setMicrophoneMute
    public void setMicrophoneMute(boolean mute) {
        // The boolean travels as arg1 1 or 0 and is turned back into a boolean on the handler
        // thread.
        sendMessage(4113,  mute == true ? 1 : 0);
    }
    
    private void handleMicrophoneMute(Message msg) {
        mAudio.setMicrophoneMute(msg.arg1 == 1 ? true : false);
    }

    // 【LivePublisher接口】
    private void handleStatistics(String str) {
        // The text goes to the user under the key "statistics" with EVENT_REPORT_STATISTIC;
        // nothing is sent without a callback.
        if (mPublisherCallback == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt(EVENT_TAG, EVENT_REPORT_STATISTIC);
        params.putString("statistics", str);
        mPublisherCallback.onEvent(params);
    }

    /**
     * Sent after the camera reports its resolution, through message 4116.
     */
    private void handleInitializationFinished() {
        if (mPublisherCallback == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt(EVENT_TAG, EVENT_INITIALIZATION_FINISHED);
        mPublisherCallback.onEvent(params);
    }
    
    // 【LivePublisher接口】播放音乐
    public int playAudioToLiveStream(int playType, AssetFileDescriptor... assetFDS) {
        // arg1 0 marks asset descriptors and 1 marks file paths for the handler; playType must be
        // 0 or 1 but is not carried in the message.
        if ((assetFDS == null)||((playType != 0)
                                     && (playType != 1))) {
            return -1;
        }
        Message msg = Message.obtain();
        msg.what = 4103;
        msg.arg1 = 0;
        msg.obj = assetFDS;
        sendMessage(msg);
        return 0;
    }

    // 【LivePublisher接口】播放音乐
    public int playAudioToLiveStream(int playType, String... filePaths) {
        // Same as the descriptor overload, with arg1 1 for file paths.
        if ((filePaths == null)||((playType != 0)
                                      && (playType != 1))) {
            return -1;
        }
        Message msg = Message.obtain();
        msg.what = 4103;
        msg.arg1 = 1;
        msg.obj = filePaths;
        sendMessage(msg);
        return 0;
    }

    // playing audio into the stream is not supported; always reports failure
    private int handlePlayAudioToLiveStream(Message msg) {
        int ret = -1;
        // Outside state 3 it reports an invalid-state code instead of the plain -1.
        if (mPublishState != 3) {
            notifyPublisherEvent2User(LivePublisher.EVENT_PLAY_AUDIO_TO_LIVE_STREAM_RESULT, PublisherErrorCode.ERROR_OPERATE_IN_INVALID_STATE);
            return ret;
        }

        if (msg.arg1 == 0) {
            AssetFileDescriptor[] assetFDS = (AssetFileDescriptor[]) msg.obj;
        }
        else {
            String[] filePaths = (String[]) msg.obj;
        }
        notifyPublisherEvent2User(LivePublisher.EVENT_PLAY_AUDIO_TO_LIVE_STREAM_RESULT, ret);
        return ret;
    }

    public int stopPlayAudioToLiveStream(AssetFileDescriptor... assetFDS) {
    	// No argument checks; the handler reports -1 whatever it receives.
    	Message msg = Message.obtain();
        msg.what = 4104;
        msg.arg1 = 0;
        msg.obj = assetFDS;
        sendMessage(msg);
        return 0;
    }

    public int stopPlayAudioToLiveStream(String... filePaths) {
    	Message msg = Message.obtain();
        msg.what = 4104;
        msg.arg1 = 1;
        msg.obj = filePaths;
        sendMessage(msg);
        return 0;
    }

    /**
     * Reports -1 in every state.
     */
    private int handleStopPlayAudioToLiveStream(Message msg) {
        if (msg.arg1 == 0) {
            AssetFileDescriptor[] assetFDS = (AssetFileDescriptor[]) msg.obj;
        }
        else {
            String[] filePaths = (String[]) msg.obj;
        }
        notifyPublisherEvent2User(LivePublisher.EVENT_STOP_PLAY_AUDIO_TO_LIVE_STREAM_RESULT, -1);
        return -1;
    }

    /**
     * Runs msgType on the handler thread after delayTime ms. The TimerTask runs on the Timer's
     * thread and posts only while the state is not 0. handleQuit sets the state to 0 at the same
     * point it sets the handler to null, so a late task posts nothing.
     */
    private int setTimer(final int msgType, int delayTime) {
        if (mTimer == null) {
            return -1;
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = msgType;
                if (mPublishState != 0) {
                    mPublisherHandler.sendMessage(message);
                }
            }
        };
        mTimer.schedule(task, delayTime);
        return 0;
    }
    
    /**
     * Timer.cancel drops every scheduled task and makes the Timer unusable, which is why
     * handleQuit sets mTimer to null right after.
     */
    private int clearTimer() {
        if (mTimer == null) {
            return -1;
        }
        mTimer.cancel();
        return 0;
    }
    
    /**
     * Starts a reconnect cycle: marks the channel closed and schedules the first attempt after
     * EXECUTE_TASK_DELAY_TIME. A write error during a running cycle is ignored.
     */
    private int handleRtmpReconnect(Message msg) {
        if (mReconnectedTimerIsWorking == true) {
            Log.e(TAG, "LivePublisher1||handleRtmpReconnect|the time is working now, please wait ......");
            return 0;
        }
        mChannelState = 1;
        setTimer(4112, PublishConfig.EXECUTE_TASK_DELAY_TIME);
        mReconnectedTimerIsWorking = true;
        Log.e(TAG, "LivePublisher1||handleRtmpReconnect| reconnect");
        return 0;
    }
    
    /**
     * Each tick reports EVENT_RECONNECT_SERVER with the failures so far in arg1, then reopens the
     * sink. For example, with a maximum of 3, ticks with counts 0 to 3 each try to reopen, and the
     * fifth tick (count 4) gives up with a timeout error and stops publishing.
     */
    private int handleRtmpReconnectTimer(Message msg) {
        // A stop during the cycle ends it here and clears the flags.
        if (mPublishState == 5) {
            mReconnectedTimerIsWorking = false;
            mReconnCount = 0;
            return 0;
        }
        // The channel was reopened some other way, so the cycle ends without another attempt.
        if (mChannelState == 0){
            mReconnectedTimerIsWorking = false;
            mReconnCount = 0;
            Log.e(TAG, "LivePublisher1||handleRtmpReconnectTimer|mChannelState == RtmpChannelState.OPEN");
            return 0;
        }
        int ret = 0;
        
        Bundle params = new Bundle();
        params.putInt(EVENT_TAG, EVENT_RECONNECT_SERVER);
        params.putInt(EVENT_ARG1, mReconnCount);
        params.putInt(EVENT_ARG2, 0);
        notifyPublisherEvent2User(params);

        if ((mReconnCount > PublishConfig.RTMP_RECONNECT_COUNT_MAX)) {
        	notifyPublisherEvent2User(LivePublisher.EVENT_PUBLISH_ERROR, PublisherErrorCode.ERROR_RTMP_PUBLISH_STREAM_TIMEOUT_FAIL);
            handleStop();
            Log.e(TAG, "LivePublisher1||handleRtmpReconnectTimer|mReconnCount > PublishConfig.RTMP_RECONNECT_COUNT_MAX");
            return PublisherErrorCode.ERROR_RTMP_PUBLISH_STREAM_TIMEOUT_FAIL;
        }
        
        // Reopens with mPublishUrl, so a URL stored through setPublishUrl during the outage is
        // used.
        mSink.setUrl(mPublishUrl);
        ret = mSink.reOpen();
        mReconnCountDuringAPublish++;

        // On failure the next attempt is scheduled with the same delay and the count grows.
        if (ret != 0) {
            mChannelState = 1;
            setTimer(4112, PublishConfig.EXECUTE_TASK_DELAY_TIME);
            mReconnCount++;
            Log.e(TAG, "LivePublisher1||handleRtmpReconnectTimer|mSink.reconnect(), ret = " + ret + " mReconnCount = " + mReconnCount);
            return 0;
        }
        // Success saves the count of failed attempts, reopens the channel and rearms the one-time
        // URL update event.
        mReconnCountDuraingAReconn = mReconnCount;
        mChannelState = 0;
        mReconnectedTimerIsWorking = false;
        mReconnCount = 0;
        mUpdatedUrl = false;
        Log.e(TAG, "LivePublisher1||handleRtmpReconnect| reconnect succeed");
        return 0;
    }

    private int sendQuitNotifyTheadExit() {
        // Queued behind pending requests so they run before teardown.
        sendMessage(4108);
        return 0;
    }
    
    /**
     * Runs on the handler thread. Looper.quit ends the loop after this message and drops any
     * messages still queued. Tracks and the sink are then released, and the handler is set to null
     * so later sends are dropped. Finally the timer is cancelled, the state goes back to 0 and the
     * waiting release is woken.
     */
    private int handleQuit() {
        if (mPublishState == 0) {
            return 0;
        }
        Looper current = Looper.myLooper();
        if (null != current) {
            current.quit();
        }
        
        mCameraGLSurfaceView.onDestroy();
        
        if (mAudio != null) {
        	mAudio.release();
        	mAudio = null;
        }
        
        if (mVideo != null) {
        	mVideo.release();
        	mVideo = null;
        }

        if (mSink != null) {
            mSink.close();
            mSink = null;
        }
        mCameraGLSurfaceView = null;

        mPublisherHandler = null;
        clearTimer();
        mTimer = null;
        mPublishState = 0;
        mThread.quit();

        Log.e(TAG, "LivePublisher1||handleQuit| release safely");
        
        // Signalled last, so release returns only after every resource above is released.
        mExitCondition.notifyX();
        return 0;
    }
    
    /**
     * Calls the user on the current thread, which is the handler thread except for RenderEvent,
     * which calls it from the renderer's thread.
     */
    private int notifyPublisherEvent2User(Bundle params) {
        if (mPublisherCallback != null) {
            mPublisherCallback.onEvent(params);
        }
        return 0;
    }

    private int notifyPublisherEvent2User(int event, int ret) {
        if (mPublisherCallback != null) {
            Bundle params = new Bundle();
            params.putInt(EVENT_TAG, event);
            params.putInt(EVENT_ARG1, ret);
            mPublisherCallback.onEvent(params);
        }
        return 0;
    }
    
    private int notifyPublisher2UpdateUrl(int event) {
        // Sends the event once, then suppresses it until a reconnect succeeds clears the flag.
        if (mUpdatedUrl == false) {
            if (mPublisherCallback != null) {
                Bundle params = new Bundle();
                params.putInt(EVENT_TAG, event);
                params.putInt(EVENT_ARG1, 0);
                mPublisherCallback.onEvent(params);
    
                mUpdatedUrl = true;
            }
        }
        return 0;
    }
    
    /**
     * Called from media callback threads; it turns the error into message 4109 so the reconnect
     * runs on the handler thread. The argument is not read.
     */
    int handleAudioStreamWriteError(Message msg) {
        sendMessage(4109);
        return 0;
    }

    int handleVideoStreamWriteError(Message msg) {
        sendMessage(4110);
        return 0;
    }

    // 【LivePublisher接口】
    private void onSetRotation(int rotation){
        // Runs on the handler thread from message 4117 and passes the snapped angle to the video
        // track.
        if (mVideo != null) {
            mVideo.setRotation(rotation);
        }
    }
    
    private int handleStop() {
        // Used when reconnecting gives up. Unlike handlePublishStopRequest, it sets the sink to
        // null, resets the reconnect flags and sends no stop result, since its caller has already
        // reported the error.
        if (mPublishState != 5) {
        	if (mAudio != null){
        		mAudio.stop();
        	}
            if (mVideo != null){
            	mVideo.stop();
            }
            if (mSink != null) {
                mSink.close();
                mSink = null;
            }
        	mPublishState = 5;
            mReconnectedTimerIsWorking = false;
            mReconnCount = 0;
            Log.d(TAG, "LivePublisher1||handleStop| stop publish safely");
        }
        return 0;
    }
    
    private int handleAudioWriteError(Message msg) {
        // Write errors after a stop do not start a reconnect.
        if (mPublishState != 5) {
            handleRtmpReconnect(msg);
        }
        return 0;
    }
    
    private int handleVideoWriteError(Message msg) {
        if (mPublishState != 5) {
            handleRtmpReconnect(msg);
        }
        return 0;
    }
    
    /**
     * All three overloads drop the message silently while no handler exists.
     */
    private void sendMessage(int msgType) {
        if (mPublisherHandler != null) {
            mPublisherHandler.sendEmptyMessage(msgType);
        }
    }
    
    private void sendMessage(int msgType, int arg1) {
        if (mPublisherHandler != null) {
            Message msg = Message.obtain();
            msg.what = msgType;
            msg.arg1 = arg1;
            mPublisherHandler.sendMessage(msg);
        }
    }

    private void sendMessage(Message msg) {
        if (mPublisherHandler != null) {
            mPublisherHandler.sendMessage(msg);
        }
    }
    
    /**
     * Runs every request and forwarded event in arrival order on the publisher thread, so the
     * state fields are changed by one thread only.
     */
    class PublisherHandler extends Handler {
        private PublisherHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A fresh Bundle is built per message, but only the forwarding cases fill it.
            Bundle params = new Bundle();
            switch (msg.what) {

                // media events forwarded to the user as is
                case PublishMessage.EVENT_NETWORK_WEAK:
                case PublishMessage.EVENT_NETWORK_NORMAL:
                case EVENT_VIDEO_ENCODER_CONFIG_UPDATE: {
                    // The message code itself becomes the user's event code.
                    params.putInt(EVENT_TAG, msg.what);
                    notifyPublisherEvent2User(params);
                    break;
                }

                // start publish
                case 4097: {
                    handlePublishStartRequest(msg);
                    break;
                }

                // Camera initialization results are reported with only the event code.
                case EVENT_INIT_PUBLISH_RESULT: {
                    params.putInt(EVENT_TAG, msg.what);
                    handleInitResult(params);
                    break;
                }

                case EVENT_SWITCH_CAMERA_RESULT: {
                    eventHandleSwitchCamera(msg);
                    break;
                }

                // stop publish
                case 4098: {
                    handlePublishStopRequest();
                    break;
                }

                // switch camera
                case 4101: {
                    handleSwitchCameraRequset(msg);
                    break;
                }

                // play audio to live stream
                case 4103: {
                    handlePlayAudioToLiveStream(msg);
                    break;
                }

                // stop playing audio to live stream
                case 4104: {
                    handleStopPlayAudioToLiveStream(msg);
                    break;
                }

                // turn light
                case 4105: {
                    handleTurnLight(msg);
                    break;
                }

                // pause surface view
                case 4106: {
                    handlePauseSurfaceView();
                    break;
                }
                
                // resume surface view
                case 4107: {
                    handleResumeSurfaceView();
                    break;
                }
                
                // quit
                case 4108: {
                    handleQuit();
                    break;
                }
                
                // audio write error
                case 4109: {
                    // The URL-update event goes out before the reconnect starts, so the user sees
                    // it before the first EVENT_RECONNECT_SERVER.
                    notifyPublisher2UpdateUrl(LivePublisher.EVENT_UPDATE_URL);
                    handleAudioWriteError(msg);
                    break;
                }

                // video write error
                case 4110: {
                    notifyPublisher2UpdateUrl(LivePublisher.EVENT_UPDATE_URL);
                    handleVideoWriteError(msg);
                    break;
                }

                // rtmp reconnect timer
                case 4112: {
                    handleRtmpReconnectTimer(msg);
                    break;
                }

                // microphone mute
                case 4113: {
                    handleMicrophoneMute(msg);
                    break;
                }

                // statistics report
                case 4115: {
                    handleStatistics((String) msg.obj);
                    break;
                }

                // initialization finished
                case 4116: {
                    handleInitializationFinished();
                    break;
                }

                // rotation changed
                case 4117: {
                    onSetRotation(msg.arg1);
                    break;
                }

                // Codes not listed, including the pause and resume codes sent by no method shown
                // here, end up logged if unmatched.
                default: {
                    Log.e(TAG, "LivePublisher1||PublisherHandler handleMessage|unknown message");
                    break;
                }
                
            }
        }
    }
    
    /**
     * Moves statistics text onto the handler thread as message 4115, where it is delivered to the
     * user.
     */
    class LiveStatisticsCallback implements ILiveStatistics {
        @Override
        public void onStatistics(String strNetStatistics) {
            if (mPublisherHandler != null) {
                Message msg = Message.obtain();
                msg.what = 4115;
                msg.obj = strNetStatistics;
                mPublisherHandler.sendMessage(msg);
            }
        }
    }
    
    /**
     * Forwards face-detect readiness to the user directly, on the thread that raised it.
     */
    private class RenderEvent implements IEvent {
        @Override
        public void onEvent(Bundle param) {
            if (param == null) {
                return;
            }
            int eventCode = param.getInt("event");
            switch (eventCode) {
                // face detection initialized
                case BlackEvent.EVENT_RENDER_FDINIT_FINISHED: {
                    Bundle params = new Bundle();
                    params.putInt(EVENT_TAG, EVENT_FACE_DETECT_INIT_FINISHED);
                    notifyPublisherEvent2User(params);
                    break;
                }

                default:
                    break;
            }

        }
    }
    
    /**
     * Separate instances serve the sink, the audio track and the video track. Write errors and
     * congestion become handler messages. A size change updates the encoder directly on the
     * callback thread.
     */
    class PublisherMediaEventHandler implements IEvent {
        @Override
        public void onEvent(Bundle param) {
            int event = param.getInt("event");
            switch (event) {
                // audio data error
                case PublishUtils.EVENT_MSG_AUDIO_WRITE_ERROR: {
                    handleAudioStreamWriteError(null);
                    break;
                }
                // video data error
                case PublishUtils.EVENT_MSG_VIDEO_WRITE_ERROR: {
                    handleVideoStreamWriteError(null);
                    break;
                }
                // video size changed
                case 5: {
                    int w = param.getInt("arg1");
                    int h = param.getInt("arg2");
                    if (mVideo != null) {
                        mVideo.updateEncoderParams(w, h);
                    }
                    break;
                }
                // Congestion start and end are reported to the user as network weak and network
                // normal through the handler.
                case PublishUtils.EVENT_SINK_OUTPUT_CONGESTION: {
                    Message msg = Message.obtain();
                    msg.what = PublishMessage.EVENT_NETWORK_WEAK;
                    sendMessage(msg);
                    break;
                }
                case PublishUtils.EVENT_SINK_OUTPUT_CONGESTION_END: {
                    Message msg = Message.obtain();
                    msg.what = PublishMessage.EVENT_NETWORK_NORMAL;
                    sendMessage(msg);
                    break;
                }
                default: {
                    Log.e(TAG, "unhandle onEvent msg=" + event);
                    break;
                }
            }
        }
    }

    /**
     * Turns camera events into handler messages. The resolution event instead updates the size
     * directly on the camera's thread.
     */
    private class CameraEventCallback implements IEvent {
        @Override
        public void onEvent(Bundle param) {
            switch (param.getInt("event")) {
                // camera switched
                case BlackEvent.EVENT_CAMERA_SWITCH: {
                    Message msg = Message.obtain();
                    msg.what = EVENT_SWITCH_CAMERA_RESULT;
                    sendMessage(msg);
                    break;
                }
                // camera open result
                case BlackEvent.EVENT_CAMERA_INIT: {
                    Message msg = Message.obtain();
                    msg.what = EVENT_INIT_PUBLISH_RESULT;
                    msg.arg1 = param.getInt("arg1");
                    sendMessage(msg);
                    break;
                }
                // resolution
                case BlackEvent.EVENT_CAMERA_RESOLUTION: {
                    Message msg = Message.obtain();
                    
                    // Stores the shorter side as width and the longer as height; for example, a
                    // reported 1280 by 720 gives mWidth 720 and mHeight 1280.
                    mWidth = Math.min(param.getInt(EVENT_ARG1), param.getInt(EVENT_ARG2));
                    mHeight = Math.max(param.getInt(EVENT_ARG1), param.getInt(EVENT_ARG2));
                    if (mPublisherHandler != null ) {
                    	mPublisherHandler.sendEmptyMessage(4116);
                    }
                    Log.d(TAG, "Camera||CameraEventCallback event EVENT_RESOLUTION mWidth = " + mWidth + " mHeight = " + mHeight);
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    /**
     * Snaps angles within 10 degrees of 0, 90, 180 or 270; for example, 95 becomes 90 and 355
     * becomes 0. An angle such as 45 leaves mRotation unchanged, but the old value is still
     * posted.
     */
    private class PublisherOrientationListener extends OrientationEventListener {
        private PublisherOrientationListener(Context context, int rate) {
            super(context, rate);
        }
        
        @Override
        public void onOrientationChanged(int rotation) {
            // Skipped when the device cannot tell its orientation, such as when lying flat.
            if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            if (rotation > 350 || rotation < 10) {
                rotation = 0;
                mRotation = rotation;
            } else if (rotation > 80 && rotation < 100) {
                rotation = 90;
                mRotation = rotation;
            } else if (rotation > 170 && rotation < 190) {
                rotation = 180;
                mRotation = rotation;
            } else if (rotation > 260 && rotation < 280) {
                rotation = 270;
                mRotation = rotation;
            }
            
            if (mPublisherHandler != null) {
                Message msg = Message.obtain();
                msg.what = 4117;
                msg.arg1 = mRotation;
                mPublisherHandler.sendMessage(msg);
            }
        }
    }
}
