/*
 * Shows the camera preview for a live room and pushes it as a stream through a LivePublisher built
 * at 480x640, whose SurfaceView is added to the root layout. The hosting activity drives it
 * through public calls such as startPublish, switchCamera, the beauty and flash toggles, and
 * stopPublish, which also posts a close-room request carrying the received clientId. Publisher
 * callbacks arrive in PublisherEventHandler, which records status text and sends UI work to a
 * MessageHandler that reaches the fragment and its LiveActivity through a weak reference. onPause
 * mutes the microphone, reports the paused state and schedules a five-minute check that stops the
 * stream unless onResume cancels it first.
 */
package com.solrorel.me.ui.fragment;

import android.app.Activity;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melteTec.www.IEvent;
import com.melteTec.www.LivePublisher;
import com.solrorel.me.R;
import com.solrorel.me.executor.ExecutorHolder;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.LiveGetUrlBean;
import com.solrorel.me.bean.LiveHostInfoBean;
import com.solrorel.me.bean.StickerBean;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.StoragePaths;
import com.solrorel.me.ui.activity.LiveActivity;
import com.solrorel.me.ui.widgets.BeautyEditBoard;
import com.solrorel.me.ui.widgets.GestureStickerBoard;
import com.solrorel.me.ui.widgets.StickerEditBoard;
import com.solrorel.me.ui.widgets.live.presenter.LivePresenter;
import com.solrorel.me.ui.widgets.live.presenter.LivePresenterImpl;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

/**
 * 直播间录像机管理
 */
public class LiveRecordFragment extends Fragment {

    private final String TAG = "LiveRecordFragment";
    /**
     * Created in initView and set back to null by onDestroyView or onBackPressed. The beauty and
     * sticker listeners and setBeautyValue call it without a null check, so they must only run
     * while it exists.
     */
    private LivePublisher mPublisher;//推流
private SurfaceView mCameraGLSurfaceView;

    /**
     * Both status strings are cleared at the start of each handled publisher event, then set by
     * that event's case: this one for publish-level results, mNotifyOperaMsg for filter, camera,
     * audio and light results.
     */
    private String mNotifyPubMsg = "";
    private String mNotifyOperaMsg = "";

    private RelativeLayout rl_live_record_root;
    private boolean isaddSurfaceBlur = false;

    private boolean cameraFront = false;//开启前置摄像头

    /**
     * Holds the URL last passed to startPublish; a later EVENT_UPDATE_URL changes the publisher's
     * URL through setPublishUrl, not this field.
     */
    private String mPublishUrl = null;

    /**
     * mLivePaused is true between an onPause and the next onResume while the stream is not
     * stopped. mLiveStoped is set by stopPublish and checkVideoStream and is never cleared here,
     * so after a stop, pause and resume no longer report state and URL updates are ignored.
     */
    private boolean mLivePaused = false;
    private boolean mLiveStoped = false;
    private LivePresenter livePresenter;
    private String roomId;
    /**
     * Null until onReceivedClientId is called; it is sent as is in reportLiveState and in the
     * close-room request.
     */
    private String clientId;

    private static final int WHAT_LIVE_PAUSE = 1;
    private static final int WHAT_LIVE_RESUME = 2;
    /**
     * Message codes handled by MessageHandler. WHAT_CHECK_5_MINI is posted from onPause with a
     * delay of 5 * 60 * 1000 = 300000 ms.
     */
    private static final int WHAT_CHECK_5_MINI = 3;
    private static final int WHAT_PUBLISH_ERROR = 4;
    private static final int WHAT_RESET_BEAUTY = 5;
    private static final int WHAT_PUBLISH_NET_ERROR = 6;
    private static final int WHAT_BEAUTY_PARAM = 7;

    /**
     * Filter config path passed to addFilter and removeFilter only on the path where
     * mSupportFacepp is false.
     */
    private String mBeautyPath = StoragePaths.resourcePath + "beauty/config.json";
    /**
     * Remembered beauty toggle, starting on; resetBeauty re-applies it after the publisher reports
     * EVENT_INITIALIZATION_FINISHED.
     */
    private boolean mBeautyOn = true;
    /**
     * Starts true and is set true again by every onPause. The next EVENT_INIT_PUBLISH_RESULT
     * clears it, so the model filter is loaded once per init or pause, not on every result.
     */
    private boolean needResetBeauty = true;
    private BeautyEditBoard mBeautyBoard;
    private StickerEditBoard mStickerEditBoard;
    /**
     * Only written by checkModelFiles, which runs only when native support is reported, so it
     * stays false otherwise.
     */
    private boolean modelFileExist = false;


    /**
     * Chooses between the plain filter at mBeautyPath and the model-based filter driven by the
     * edit boards; set once in initData.
     */
    private boolean mSupportFacepp = false;
    /**
     * The last sticker choice and its beauty values are kept so EVENT_FACE_DETECT_INIT_FINISHED
     * can replay them through mStickerBoardListener.
     */
    private String mCurrentSticker = null;
    private StickerBean.BeautyBean mStickerBeauty = null;


    /**
     * initData runs before initView and reads room_id straight from getArguments(), so the
     * fragment must be created with a non-null arguments bundle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug(TAG, "LiveHostInfoFragment   onCreateView");
        View view = inflater.inflate(R.layout.fragment_live_record, container, false);
        initData(getArguments());
        initView(view);
        return view;
    }

    /**
     * The surface is detached from the layout before the publisher is released. Setting mPublisher
     * to null makes this a no-op after onBackPressed has already released it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(TAG, "LiveRecordFragment  onDestroyView");
        if (rl_live_record_root != null) {
            rl_live_record_root.removeView(mCameraGLSurfaceView);
        }
        if (mPublisher != null) {
            mPublisher.release();
            mPublisher = null;
        }
    }

    /**
     * Reports the room as live and unmutes only when a pause was recorded and the stream is not
     * stopped. The pending five-minute check is removed in every case, so returning within 300000
     * ms keeps the stream running.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mCameraGLSurfaceView != null) {
        }
        if (livePresenter != null && !mLiveStoped && mLivePaused) {
            mLivePaused = false;
            livePresenter.reportLiveState(true, roomId, clientId);
            if (mPublisher != null) {
                mPublisher.setMicrophoneMute(false);
                Logger.debug(TAG, "mPublisher.setMicrophoneMute(false);");
            }
        }
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_CHECK_5_MINI);
        }
        Logger.debug(TAG, "XXXX||ONRESUME");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "LiveRecordFragment||onPause");
        if (mCameraGLSurfaceView != null) {
        }
        // Only pauses before any stop are reported; after stopPublish or checkVideoStream, leaving
        // the screen neither mutes nor schedules the check.
        if (livePresenter != null && !mLiveStoped) {
            mLivePaused = true;
            if (mPublisher != null) {
                mPublisher.setMicrophoneMute(true);
                Logger.debug(TAG, "mPublisher.setMicrophoneMute(true);");
            }
            livePresenter.reportLiveState(false, roomId, clientId);
            Logger.debug(TAG, "sendEmptyMessageDelayed(WHAT_CHECK_5_MINI,20*1000)");
            // Example: pausing at time T delivers WHAT_CHECK_5_MINI at T + 300000 ms; if onResume
            // has not run by then, check5min calls stopPublish, which also closes the room.
            mHandler.sendEmptyMessageDelayed(WHAT_CHECK_5_MINI, 5 * 60 * 1000);
        }
        if (mBeautyBoard != null) {
        }
        // Forces the next EVENT_INIT_PUBLISH_RESULT to load the model filter again.
        needResetBeauty = true;
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "LiveRecordFragment  onDestroy");
        super.onDestroy();
    }

    /**
     * livePresenter is created here, so pause() and the lifecycle reporting only work after
     * onCreateView has run.
     */
    private void initData(Bundle argument) {
        livePresenter = new LivePresenterImpl();
        roomId = argument.getString("room_id");
        if (CommonTools.isNativeSupported()){
            mSupportFacepp = true;
            checkModelFiles();
        }else {
            mSupportFacepp = false;
        }
    }

    /**
     * 判断model文件是否存在
     */
    private void checkModelFiles(){
        String faceModel = StoragePaths.modelPath + "megviifacepp_0_4_7_model";
        String beautifyModel = StoragePaths.modelPath + "mgbeautify_1_2_3_model";
        File faceFile = new File(faceModel);
        File beautyFile = new File(beautifyModel);
        if (!faceFile.exists() || !beautyFile.exists()){
            modelFileExist = false;
        }else {
            modelFileExist = true;
        }
    }

    /**
     * A non-zero init result is only logged; the surface view is still fetched and attached, and
     * the event handler passed here receives all later publisher events.
     */
    private void initView(View root) {

        rl_live_record_root = (RelativeLayout) root.findViewById(R.id.rl_live_record_root);
        mPublisher = new LivePublisher();
        // Mode 0 and CAMERA_FACING_FRONT are passed to LivePublisher as they are. cameraFront
        // starts false, so the first switchCamera call selects CAMERA_FACING_FRONT again.
        mPublisher.setVideoMode(0);

        mPublisher.setCameraType(CameraInfo.CAMERA_FACING_FRONT);

        // 初始化推流管理器(可以开始摄像头预览)
        if(mPublisher.init(getContext(), 480, 640, new PublisherEventHandler()) != 0){
            Log.d(TAG, "status:init error");
        }

        mCameraGLSurfaceView = mPublisher.getSurfaceView();

        // The view added here is the one removed in onDestroyView and onBackPressed.
        rl_live_record_root.addView(mCameraGLSurfaceView); //添加view
        isaddSurfaceBlur = true;
    }

    /**
     * 前后置摄像头切换
     */
    public void switchCamera(){
        // The switch result comes back later as EVENT_SWITCH_CAMERA_RESULT and only sets
        // mNotifyOperaMsg; cameraFront flips as soon as the request is sent, whatever that result
        // is.
        if (mPublisher != null) {
            if (cameraFront){
                mPublisher.switchCamera(CameraInfo.CAMERA_FACING_BACK);
                cameraFront = false;
            }else {
                mPublisher.switchCamera(CameraInfo.CAMERA_FACING_FRONT);
                cameraFront = true;
            }
        }
        
    }

    /**
     * 是否选中美颜
     */
    public void switchBeautyFilter(boolean isChecked) {

        /**
         * mBeautyPath为美颜滤镜模型资源文件的完整路径
         */
        Logger.debug(TAG, "switchBeautyFilter  " + isChecked+"   "+mBeautyPath);
        // When mSupportFacepp is true the toggle does nothing and mBeautyOn keeps its old value,
        // so ismBeautyOn reports the last plain-filter choice.
        if (mPublisher != null) {
            if(!mSupportFacepp){
                Logger.debug(TAG,"BEAUTY");
                if (isChecked) {

                    mPublisher.addFilter(mBeautyPath);
                    mBeautyOn = true;
                } else {
                    mPublisher.removeFilter(mBeautyPath);
                    mBeautyOn = false;
                }
            }
        }
    }

    /**
     * Wires the listeners and applies the current params at once; EVENT_FACE_DETECT_INIT_FINISHED
     * repeats the wiring later and replays the last sticker.
     */
    public void initFaceppEditBoard(BeautyEditBoard beautyBoard,StickerEditBoard stickerBoard,GestureStickerBoard gestureBoard){
        mBeautyBoard = beautyBoard;
        mStickerEditBoard = stickerBoard;
        // beautyBoard and stickerBoard must not be null; gestureBoard is not kept.
        mBeautyBoard.setBeautyEditBoardListener(mBeautyBoardListener);
        mStickerEditBoard.setStickerBoardListener(mStickerBoardListener);
        mBeautyBoard.applyBeautyParams();
    }

    public boolean ismBeautyOn() {
        return mBeautyOn;
    }

    /**
     * The outcome arrives as EVENT_START_PUBLISH_RESULT, where an arg1 other than 0, 1 or 2 leads
     * to the network error tip.
     */
    public void startPublish(String url) {

        mPublishUrl = url;
        if (mPublisher != null) {
            mPublisher.startPublish(mPublishUrl);
        }

    }

    /**
     * mLiveStoped is set first so pause and resume handling and URL updates stop. The close-room
     * request is sent even when the publisher is already gone.
     */
    public void stopPublish() {

        Logger.debug(TAG, "stopPublish");
        mLiveStoped = true;
        if (mPublisher != null) {
            mPublisher.stopPublish();
        }

        closeRoom();

    }

    /**
     * Stops the stream without closing the room. If the publisher is null, mLiveStoped stays false
     * and a later call can try again.
     */
    public void checkVideoStream(){
        if (!mLiveStoped){
            Logger.debug(TAG,"checkVideoStream ");
            if (mPublisher != null){
                mPublisher.stopPublish();
                mLiveStoped = true;
            }
        }
    }
    public void turnOnflashLight(boolean isChecked) {
        if (mPublisher != null) {// 是否开启闪光灯 true 开启 ； false 关闭
            mPublisher.turnLight(isChecked);
        }
    }

    public void onReceivedClientId(String clientId){
        Logger.debug(TAG,"clientId:" + clientId);
        this.clientId = clientId;
    }
    /**
     * Replaces the room_id read from the arguments; later reportLiveState calls use this value.
     */
    public void setRoomId(String roomId){
        this.roomId = roomId;
    }

    /**
     * On a response whose head status is 403, the head msg is parsed as LiveHostInfo JSON and
     * posted on the event bus, but only while the activity is alive. Parse exceptions are caught
     * and printed, and failures are only logged.
     */
    private void closeRoom(){
        Logger.debug(TAG,"closeRoom ");
        Map<String,String> map = new HashMap<>();
        map.put("clientId",clientId);
        ApiClient.post(ApiUrls.LIVE_CLOSE_ROOM, map, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Logger.debug(TAG,"CLOSE ROOM  SUCCESS " + content+"   "+clientId);
                if (!TextUtils.isEmpty(content)) {
                    BaseBean baseBean = JsonUtils.fromJson(content, BaseBean.class);
                    if (baseBean != null && baseBean.getHead() != null && baseBean.getHead().getStatus() == 403){
                        if (getActivity() != null && !getActivity().isFinishing()){
                            try {
                                LiveHostInfoBean.LiveHostInfo liveHostInfo = JsonUtils.fromJson(baseBean.getHead().getMsg(),LiveHostInfoBean.LiveHostInfo.class);
                                EventBusHolder.getEventBus().post(liveHostInfo);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                error.printStackTrace();
                Logger.debug(TAG,"CLOSE ROOM  FAIL "+ error.getLocalizedMessage());
            }
        });

    }

    /**
     * Re-applies the remembered toggle for the plain filter only. It is reached through
     * WHAT_RESET_BEAUTY after EVENT_INITIALIZATION_FINISHED, so a filter set before the publisher
     * finished initializing is set again.
     */
    public void resetBeauty(){
        if (!mSupportFacepp) {
            Logger.debug(TAG, "resetBeauty  " + mBeautyOn);
            if (mPublisher != null) {
                if (mBeautyOn) {
                    mPublisher.addFilter(mBeautyPath);
                } else {
                    mPublisher.removeFilter(mBeautyPath);
                }
            }
        }
    }

    /**
     * Reports the paused state without muting or setting mLivePaused, so onResume will not report
     * the room live again after this call alone.
     */
    public void pause() {
        livePresenter.reportLiveState(false, roomId, clientId);
    }

    /**
     * Acts only if the fragment is still paused; since onResume clears mLivePaused and removes the
     * message, a resumed stream is left running.
     */
    public void check5min(){
        Logger.debug(TAG,"check5min");
        if (mLivePaused){
            stopPublish();
        }
    }

    /**
     * Static with a weak reference, so the five-minute delayed message does not keep the fragment
     * alive. Messages are dropped when the fragment is gone or its activity is null or finishing,
     * and the activity is cast to LiveActivity, so the host must be that class.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<LiveRecordFragment> fragmentRef;

        private MessageHandler(LiveRecordFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LiveRecordFragment fragment = fragmentRef.get();
            if (fragment != null){
                LiveActivity activity = (LiveActivity) fragment.getActivity();
                if (activity != null && !activity.isFinishing()){
                    switch (msg.what) {
                        case WHAT_CHECK_5_MINI:
                            Logger.debug("LiveActivity","mhandler   WHAT_CHECK_5_MINI");
                            fragment.check5min();
                            break;
                        case WHAT_PUBLISH_ERROR:
                            Logger.debug("LiveActivity","WHAT_PUBLISH_ERROR 12");
                            activity.showCloseTip();
                            break;
                        case WHAT_RESET_BEAUTY:
                            fragment.resetBeauty();
                            break;
                        case WHAT_PUBLISH_NET_ERROR:
                            activity.showNetErrorTip();
                            break;
                        case WHAT_BEAUTY_PARAM:
                            fragment.setBeautyValue((StickerBean.BeautyBean) msg.obj);
                            break;
                    }
                }
            }


        }
    }

    /**
     * Field initializer, so the handler exists from construction, before any lifecycle call. It
     * binds to the Looper of the thread that constructs the fragment, and every message and post
     * goes through it.
     */
    private Handler mHandler = new MessageHandler(this);

    /**
     * Inner class, so it reads and writes the fragment's fields directly. Every event is ignored
     * once the activity is null or finishing.
     */
    class PublisherEventHandler implements IEvent {
        @Override
        public void onEvent(Bundle bundle) {

            final Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {

                mNotifyOperaMsg = "";
                mNotifyPubMsg = "";
                switch (bundle.getInt("event")) {
                    case LivePublisher.EVENT_INIT_PUBLISH_RESULT:
                        Log.i(TAG, "OnEvent EVENT_INIT_PUBLISH_RESULT");
                        // Example: first init result after start sees true, clears it and, on the
                        // model path, queues the model load; a second result before the next
                        // onPause skips the load.
                        if (needResetBeauty) {
                            needResetBeauty = false;
                            if (mSupportFacepp) {

                                // The model bytes are read on the shared executor. mPublisher is
                                // copied into a local once, so a release that nulls the field
                                // between the check and the call cannot change the publisher used.
                                ExecutorHolder.getExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        String faceModel = StoragePaths.modelPath + "megviifacepp_0_4_7_model";
                                        String beautifyModel = StoragePaths.modelPath + "mgbeautify_1_2_3_model";
                                        LivePublisher publisher = mPublisher;
                                        if (modelFileExist && publisher != null) {
                                            publisher.addFilter(CommonTools.readFileBytes(activity,beautifyModel), CommonTools.readFileBytes(activity,faceModel));
                                        }
                                    }
                                });

                            }
                        }

                        break;
                    case LivePublisher.EVENT_START_PUBLISH_RESULT:
                        Log.i(TAG, "OnEvent EVENT_START_PUBLISH_RESULT");
                        // arg1 of 0, 1 and 2 only set status text. Any other value, for example 3,
                        // also sends WHAT_PUBLISH_NET_ERROR, which shows the network error tip.
                        int pubRusult = bundle.getInt("arg1");
                        if (pubRusult == 0) {
                            mNotifyPubMsg = "status:publish sucess";
                        } else if (pubRusult == 1) {
                            mNotifyPubMsg = "status:already in anther terminal publish";
                        } else if (pubRusult == 2) {
                            mNotifyPubMsg = "status:already start publish";
                        } else {
                            mNotifyPubMsg = "status:publish fail";
                            mHandler.sendEmptyMessage(WHAT_PUBLISH_NET_ERROR);
                        }
                        break;
                    case LivePublisher.EVENT_STOP_PUBLISH_RESULT:
                        Log.i(TAG, "OnEvent EVENT_STOP_PUBLISH_RESULT");
                        mNotifyPubMsg = "status:publish stoped";
                        break;
                    case LivePublisher.EVENT_PUBLISH_ERROR:
                        Logger.info(TAG, "OnEvent EVENT_PUBLISH_ERROR");
                        mNotifyPubMsg = "status:on publish error";
                        // A publish error shows the close tip through the handler, on the
                        // handler's thread and only while the activity is alive.
                        mHandler.sendEmptyMessage(WHAT_PUBLISH_ERROR);
                        break;
                    case LivePublisher.EVENT_ADD_VIDEO_FILTER_RESULT:
                        Log.i(TAG, "OnEvent EVENT_ADD_VIDEO_FILTER_RESULT");
                        if (bundle.getInt("arg1") == 0) {
                            mNotifyOperaMsg = "add fileter sucess";
                        } else {
                            mNotifyOperaMsg = "add fileter fail";
                        }
                        break;

                    case LivePublisher.EVENT_REMOVE_VIDEO_FILTER_RESULT:
                        Log.i(TAG, "OnEvent EVENT_REMOVE_VIDEO_FILTER_RESULT");
                        if (bundle.getInt("arg1") == 0) {
                            mNotifyOperaMsg = "remove fileter sucess";
                        } else {
                            mNotifyOperaMsg = "remove fileter fail";
                        }
                        break;

                    case LivePublisher.EVENT_SWITCH_CAMERA_RESULT:
                        int swithcRusult = bundle.getInt("arg1");
                        Log.i(TAG, "OnEvent EVENT_SWITCH_CAMERA_RESULT");
                        if (swithcRusult == 0) {
                            mNotifyOperaMsg = "switch camera  sucess";
                        } else {
                            mNotifyOperaMsg = "switch camera fail";
                        }
                        break;
                    case LivePublisher.EVENT_PLAY_AUDIO_TO_LIVE_STREAM_RESULT:
                        Log.i(TAG, "OnEvent EVENT_PLAY_AUDIO_TO_LIVE_STREAM_RESULT");
                        if (bundle.getInt("arg1") == 0) {
                            mNotifyOperaMsg = "play files sucess";
                        } else {
                            mNotifyOperaMsg = "play files fail";
                        }
                        break;
                    case LivePublisher.EVENT_STOP_PLAY_AUDIO_TO_LIVE_STREAM_RESULT:
                        Log.i(TAG, "OnEvent EVENT_STOP_PLAY_AUDIO_TO_LIVE_STREAM_RESULT");
                        if (bundle.getInt("arg1") == 0) {
                            mNotifyOperaMsg = "stop play files sucess";
                        } else {
                            mNotifyOperaMsg = "stop play files fail";
                        }
                        break;
                    case LivePublisher.EVENT_TURN_LIGHT_RESULT:
                        Log.i(TAG, "OnEvent EVENT_TURN_LIGHT_RESULT");
                        int flashRusult = bundle.getInt("arg1");
                        int turnOn = bundle.getInt("arg2");

                        // arg1 0 means the light was switched, 1 means it is not supported, and
                        // anything else is reported as an unknown reason.
                        if (flashRusult == 0) {
                            mNotifyOperaMsg = "trun light  sucess";
                        } else if (flashRusult == 1)
                            mNotifyOperaMsg = "trun light  fail not support";
                        else {
                            mNotifyOperaMsg = "trun light  unkown reason";
                        }
                        break;
                    case LivePublisher.EVENT_VIDEO_ENCODER_CONFIG_UPDATE:
                        mNotifyOperaMsg = "EVENT_VIDEO_ENCODER_CONFIG_UPDATE";
                        break;
                    case LivePublisher.EVENT_STREAMINFO_UPDAATE:
                        break;

                    // arg2 gives the reconnect state and arg1 the attempt count; both states are
                    // only logged.
                    case LivePublisher.EVENT_RECONNECT_SERVER:
                        int reConnect = bundle.getInt("arg1");
                        int msgType = bundle.getInt("arg2");
                        if (msgType == LivePublisher.PUBLISH_DISCONNECT) {
                            // arg1 = 发布端重连次数
                            Log.d(TAG, "{TIPS} 发布端正在重连, 重连次数 :" + reConnect);
                        }
                        if (msgType == LivePublisher.PUBLISH_RECONNECT_SUCCESS) {
                            Log.d(TAG, "{TIPS} 发布端成功连接");
                        }
                        break;

                    case LivePublisher.EVENT_UPDATE_URL:
                        Logger.info(TAG, "LivePublishMessage.EVENT_UPDATE_URL");
                        // Asks the server for a new push URL; getLiveUrl applies it only while the
                        // stream is not stopped.
                        getLiveUrl();
                        break;
                    case LivePublisher.EVENT_REPORT_STATISTIC:
                        String statistic = bundle.getString("statistics");
                        Logger.debug(TAG, "EVENT_REPORT_STATISTIC  " + statistic);
                        // The statistics string from the event is forwarded as is under the
                        // "liveReport" event name.
                        CommonTools.trackEvent("liveReport", statistic);
                        break;
                    // Going through the handler makes resetBeauty run on the handler's thread and
                    // only while the activity is alive.
                    case LivePublisher.EVENT_INITIALIZATION_FINISHED:
                        //reset beauty
                        mHandler.sendEmptyMessage(WHAT_RESET_BEAUTY);
                        break;

                    // When the boards are wired, the listener is re-set, the params are applied
                    // and the last sticker is replayed; a null sticker removes any sticker and
                    // restores the defaults. Without boards, the default params are sent as
                    // WHAT_BEAUTY_PARAM and applied through setBeautyValue.
                    case LivePublisher.EVENT_FACE_DETECT_INIT_FINISHED:
                        Logger.debug(TAG, "EVENT_FACE_DETECT_INIT_FINISHED");
                        //初始化人脸面板
                        if (mBeautyBoard != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mBeautyBoard.setBeautyEditBoardListener(mBeautyBoardListener);
                                    mBeautyBoard.applyBeautyParams();
                                    mStickerBoardListener.onStickerSelected(mCurrentSticker,mStickerBeauty);

                                }
                            });
                        }else {
                            StickerBean.BeautyBean beautyBean = BeautyEditBoard.getmDefaultBeautyParam();
                            Message message = new Message();
                            message.what = WHAT_BEAUTY_PARAM;
                            message.obj = beautyBean;
                            mHandler.sendMessage(message);
                        }


                        break;
                    default:
                        Log.w(TAG, "OnEvent unkonw msg");
                }
            }
        }
    }

    /**
     * The URL is applied only when the head status is 0, the body URL is non-empty, the publisher
     * exists and the stream is not stopped. Failures are only logged.
     */
    private void getLiveUrl(){
        ApiClient.post(ApiUrls.LIVE_GET_URL, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Logger.debug(TAG,"LIVE_GET_URL SUCCESS " + content+"   "+clientId);
                if (!TextUtils.isEmpty(content)) {
                    LiveGetUrlBean liveGetUrlBean = JsonUtils.fromJson(content, LiveGetUrlBean.class);
                    if (liveGetUrlBean != null && liveGetUrlBean.getHead().getStatus() == 0){
                        if (liveGetUrlBean.getBody() != null) {
                            if (!TextUtils.isEmpty(liveGetUrlBean.getBody().getUrl()) && mPublisher != null && ! mLiveStoped){
                                mPublisher.setPublishUrl(liveGetUrlBean.getBody().getUrl());
                            }
                            Logger.debug(TAG,"setPublishUrl  "+liveGetUrlBean.getBody().getUrl());
                        }
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Throwable error) {
                error.printStackTrace();
                Logger.debug(TAG,"CLOSE ROOM  FAIL "+ error.getLocalizedMessage());
            }
        });
    }

    /**
     * Only logs when the fragment is collected; there is no cleanup here.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.debug(TAG,"====LiveRecordFragemnt has been recycled!");
    }

    /**
     * Board types 1 to 4 map in reverse to params 4 to 1, always with first argument 1. Matching
     * setBeautyValue, type 1 drives the same param as skin and type 4 the same as eye. Other types
     * are ignored.
     */
    private BeautyEditBoard.BeautyBoardListener mBeautyBoardListener = new BeautyEditBoard.BeautyBoardListener() {
        @Override
        public void onBeautyValueChanged(int type, float value) {
            Logger.debug("BeautyEditBoard", "onBeautyValueChanged  " + type + "  " + value);
            switch (type) {
                case 1:
                    mPublisher.updateFilterParam(1, 4, value);
                    break;
                case 2:
                    mPublisher.updateFilterParam(1, 3, value);
                    break;
                case 3:
                    mPublisher.updateFilterParam(1, 2, value);
                    break;
                case 4:
                    mPublisher.updateFilterParam(1, 1, value);
                    break;
            }
        }
    };
    /**
     * The selection is stored before it is applied, so a replay after face-detect init repeats it.
     * It needs both mPublisher and mBeautyBoard to be set.
     */
    private StickerEditBoard.StickerBoardListener mStickerBoardListener = new StickerEditBoard.StickerBoardListener() {
        @Override
        public void onStickerSelected(String style,StickerBean.BeautyBean bean) {
            Logger.debug("StickerEditBoard","onStickerSelected  "+style);
//            style = null,说明是点击了 None, 不设置贴纸, 否则就设置贴纸.
            mCurrentSticker = style;
            mStickerBeauty = bean;
            if (style == null) {
                mPublisher.removeSticker();//这里是移除当前设置贴纸
                //恢复美颜模式的默认值.
                mBeautyBoard.restoreDefaultBeauty();
            } else {
                mPublisher.addSticker(style);//添加贴纸
                // A sticker with no beauty values of its own restores the defaults; otherwise its
                // values are set through setTempBeautyParam.
                if (mStickerBeauty == null){
                    //恢复美颜模式的默认值.
                    mBeautyBoard.restoreDefaultBeauty();
                }else {

                    mBeautyBoard.setTempBeautyParam(mStickerBeauty);
                }
            }
        }
    };

    /**
     * A null bean is ignored. Each field goes to the same param index the board listener uses for
     * its type: skin 4, bright 3, face 2, eye 1.
     */
    public void setBeautyValue(StickerBean.BeautyBean beautyBean){
        if (beautyBean != null) {
            mPublisher.updateFilterParam(1, 4, beautyBean.skin);
            mPublisher.updateFilterParam(1, 3, beautyBean.bright);
            mPublisher.updateFilterParam(1, 2, beautyBean.face);
            mPublisher.updateFilterParam(1, 1, beautyBean.eye);
        }

    }

    /**
     * Does the same teardown as onDestroyView, so the publisher is released before the fragment
     * view is destroyed; the later onDestroyView then finds mPublisher null and skips release.
     */
    public void onBackPressed() {
        Logger.debug(TAG,"LiveRecordFragment  onBackPressed");
        if (rl_live_record_root != null) {
            rl_live_record_root.removeView(mCameraGLSurfaceView);
        }
        if (mPublisher != null) {
            mPublisher.release();
            mPublisher = null;
        }
    }
}
