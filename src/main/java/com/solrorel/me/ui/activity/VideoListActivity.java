/*
 * Plays a vertical list of videos passed in the launch intent, starting at the video whose id
 * matches, and loads further pages through the event bus. start() packs the list, the target id
 * and a nearby flag. onCreate registers for a set of topics chosen by that flag, initView wires
 * the refresh layout, the recycler view and the adapter around the shared mVideoInfoList, and
 * initData fills that list and sets shouldPlayPosition. A load-more gesture goes through
 * VideoListHandler to fetchLoadMore, which posts a request event; the matching finish event
 * reaches onMsg, and refreshUI appends the parsed page. Follow and video-info events patch rows in
 * place, and onPause posts the id of the centred video on a scroll-to-position topic.
 */
package com.solrorel.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.CallbackManager;
import com.solrorel.me.R;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.bean.VideoListBean;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.adapter.VideoListAdapter;
import com.solrorel.me.ui.adapter.VideoRecycleListAdapter;
import com.solrorel.me.ui.widgets.ScrollSpeedLinearLayoutManger;
import com.solrorel.me.ui.widgets.VideoPlayRecyclerView;
import com.solrorel.me.ui.widgets.player.VideoManager;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

public class VideoListActivity extends SwipeBackActivity implements EventListener {

    private static final String TAG = "VideoListActivity";

    /**
     * Progress view; setLoading(false) hides it on the NO_NETWORK handler path.
     */
    private View loading;

    /**
     * Created in onCreate; onActivityResult forwards every activity result to it, and
     * getCallbackManager exposes it to other callers.
     */
    private CallbackManager callbackManager;

    private VideoListAdapter mVideoListAdapter;

    /**
     * The adapter and the recycler view both receive this same list in initView, so every change
     * here must be followed by an adapter notify call.
     */
    private ArrayList<VideoInfoBean> mVideoInfoList = new ArrayList<>();

    /**
     * Message codes handled by VideoListHandler.dispatchMessage.
     */
    private static final int LOADMORE_REQUEST = 801;

    private static final int NO_NETWORK = 803;

    private VideoPlayRecyclerView rv_video_list;

    private SwipeRefreshLoadMoreLayout swrfl_video_list;

    /**
     * Index in mVideoInfoList to play. initData sets it from the matching id, onPause updates it
     * from the centred row, and onResume and onPause hand it to the adapter as the pending
     * position.
     */
    private int shouldPlayPosition = 0;

    /**
     * Holds only a weak reference to this activity; onDestroy removes its queued messages and
     * clears that reference.
     */
    private VideoListHandler mHandler = new VideoListHandler(this);

    /**
     * True between onResume and onPause; the adapter's playVideo callback does nothing while it is
     * false, so no video starts while the screen is paused.
     */
    private boolean isResume = false;

    /**
     * Selects the _NEARBY variant of the load-more, finish and scroll-to-position topics that this
     * screen registers for and posts.
     */
    private boolean isNearby;

    /**
     * A null or empty videoId makes initData close the screen at once, so callers must pass the id
     * of a video in the list.
     */
    public static void start(Context context , ArrayList<VideoListBean.VideoBean> videoList ,String videoId, boolean isNearby){
        Intent intent = new Intent(context, VideoListActivity.class);
        intent.putParcelableArrayListExtra("videoList",videoList);
        intent.putExtra("videoId",videoId);
        intent.putExtra("isNearby",isNearby);
        context.startActivity(intent);
    }

    @Override protected int getLayoutID() {
        return R.layout.activity_video_list;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Lollipop on, the window lays out full screen behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        }

        isNearby = getIntent().getBooleanExtra("isNearby", false);
        // Only the finish topic differs between the two sets, and it matches the request topic
        // that fetchLoadMore posts for the same flag.
        if(isNearby){
            EventBus.register(this, new String[]{
                    "HOME_LOADMORE_FINISH_NEARBY",
                    "ADD_FRIEND",
                    "CANCEL_FRIEND",
                    "REFRESH_VIDEOINFO"});
        }else{
            EventBus.register(this, new String[]{
                    "HOME_LOADMORE_FINISH",
                    "ADD_FRIEND",
                    "CANCEL_FRIEND",
                    "REFRESH_VIDEOINFO"});
        }

        callbackManager = CallbackManager.Factory.create();
        // Stops any video that is already playing before this list takes over playback.
        VideoManager.getInstance().stopVideo();

        // initView must run before initData, which uses the layout manager and the adapter created
        // there.
        initView();
        initData();
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so callbacks registered with the callback manager receive it.
        if (getCallbackManager() != null) {
            getCallbackManager().onActivityResult(
                    requestCode, resultCode, data);
        }
    }

    /**
     * Finds and configures the views; the back arrow only finishes the screen.
     */
    private void initView() {
        loading = findViewById(R.id.loading_video_list);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.view_video_list).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.ib_vidoe_list_backarrow).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        swrfl_video_list = (SwipeRefreshLoadMoreLayout) findViewById(R.id.swrfl_video_list);
        rv_video_list = (VideoPlayRecyclerView) findViewById(R.id.rv_video_list);

        // Pull-to-refresh is disabled, which leaves only automatic load-more, so the empty refresh
        // listener below is not triggered by a pull.
        swrfl_video_list.setEnableAutoLoadMore(true);
        swrfl_video_list.setEnabled(false);
        swrfl_video_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {

            }
        });
        swrfl_video_list.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override public void onLoadMore() {
                // Load-more goes through the handler, so fetchLoadMore runs on a later message
                // turn and not inside the layout's callback.
                mHandler.sendEmptyMessage(LOADMORE_REQUEST);
            }
        });

        rv_video_list.setVideoType(VideoPlayRecyclerView.VIDEO_HOME);
        ScrollSpeedLinearLayoutManger layoutManager = new ScrollSpeedLinearLayoutManger(this);
        layoutManager.refreshSpeedFactor();
        rv_video_list.setLayoutManager(layoutManager);

        mVideoListAdapter = new VideoListAdapter(this, mVideoInfoList);
        // Playback requests from the adapter are ignored unless the screen is resumed;
        // getRestorePosition lets the adapter ask the recycler view for an item's saved playback
        // position.
        mVideoListAdapter.setOnVideoItemListener(new VideoRecycleListAdapter.OnVideoItemListener() {
            @Override public void playVideo(int position, VideoRecycleListAdapter.VideoListHolder holder) {
                if (isResume) {
                    rv_video_list.playVideo(position, holder);
                }
            }

            @Override public long getRestorePosition(int position) {
                return rv_video_list.getRestorePosition(position);
            }

        });
        rv_video_list.setAdapter(mVideoListAdapter);

        mVideoListAdapter.setVideoType(VideoPlayRecyclerView.VIDEO_HOME);
        // Same list instance as the adapter's, so appended rows are visible to both.
        rv_video_list.setVideoInfoList(mVideoInfoList);
    }

    /**
     * Keeps only entries whose is_event is "0", copies each title into its description, and
     * records the index the target id has in the filtered list. Example: A (event), B, C with
     * target C gives [B, C] and shouldPlayPosition 1. If no id matches, the position stays 0.
     */
    private void initData() {
       List<VideoListBean.VideoBean> videoList= getIntent().getParcelableArrayListExtra("videoList");
       String videoId = getIntent().getStringExtra("videoId");

        // Without a target id there is nothing to play, so the screen closes with an empty list.
        if(TextUtils.isEmpty(videoId)){
            Logger.debug(TAG,"videoId == null"+",finish");
            finish();
        }else{
            for (VideoInfoBean videoBean:videoList){
                if("0".equals(videoBean.getIs_event())){
                    if(videoId.equals(videoBean.getV_id())){
                        shouldPlayPosition = mVideoInfoList.size();
                    }
                    videoBean.setV_description(videoBean.getTitle());
                    mVideoInfoList.add(videoBean);
                }

            }

            rv_video_list.getLayoutManager().scrollToPosition(shouldPlayPosition);
            // onResume and onPause set this pending position again from shouldPlayPosition.
            mVideoListAdapter.setPendingPosition(shouldPlayPosition);
            mVideoListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the next page from another component through the event bus; the reply returns to
     * onMsg as a load-more finish event. When offline, it takes the NO_NETWORK handler path
     * instead, which hides the loading views.
     */
    private void fetchLoadMore()
    {
        CommonTools.trackEventWithLabel("加载数据", "homelist-loadnew-click", "首页播放列表");
        if (NetworkUtils.isNetworkAvailable()) {
            EventBus.post(this, isNearby? "VIDEO_LIST_REQUEST_LOADMORE_NEARBY":"VIDEO_LIST_REQUEST_LOADMORE", new Object[]{""});
        } else {
            mHandler.sendEmptyMessage(NO_NETWORK);
        }
    }

    private void hideLoadMore() {
        if (swrfl_video_list != null) {
            swrfl_video_list.setLoadingMore(true);
        }
    }

    /**
     * Parses one load-more reply and appends only rows whose is_event and is_live are both "0",
     * then notifies just the appended range. Example: old size 5 and a page of 4 that holds one
     * live item gives size 8 and an insert of 3 at index 5. An empty response, a failed parse, a
     * null body or isLoadMore false changes nothing.
     */
    private void refreshUI(String response, boolean isLoadMore)
    {

        if (!TextUtils.isEmpty(response)) {
            Logger.debug(TAG, response);
            VideoListBean videoListBean = JsonUtils.fromJson(response, VideoListBean.class);
            if (videoListBean != null) {
                List<VideoListBean.VideoBean> bodyList = videoListBean.getBody();

                if (bodyList != null) {
                    if (isLoadMore) {
                        int oldLength = mVideoInfoList.size();
                        for (VideoInfoBean videoInfoBean : bodyList) {
                            if("0".equals(videoInfoBean.getIs_event()) && "0".equals(videoInfoBean.getIs_live())){
                                videoInfoBean.setV_description(videoInfoBean.getTitle());
                                mVideoInfoList.add(videoInfoBean);
                            }

                        }
                        mVideoListAdapter.notifyItemRangeInserted(oldLength, mVideoInfoList.size() - oldLength);
                    }
                }
            }
        }
    }

    /**
     * isResume is set before autoPlayVideo so that the resulting playVideo callback is not
     * ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();

        isResume = true;

        CommonTools.sendScreenView(this, "homelist-page");

        if (mVideoListAdapter != null) {
            mVideoListAdapter.setPendingPosition(shouldPlayPosition);
        }

        if (rv_video_list != null) {
            rv_video_list.autoPlayVideo();
        }

    }

    /**
     * Records the centred row before the player pauses, so the next resume targets the same video,
     * and posts that video's id so the list it came from can scroll to it.
     */
    @Override
    protected void onPause() {

        if (rv_video_list != null) {
            if (mVideoInfoList != null) {
                int center = rv_video_list.getCenterPosition();
                // A negative centre keeps the previous shouldPlayPosition.
                if (center >= 0) {
                    shouldPlayPosition = center;
                }
                if(center < mVideoInfoList.size()){
                    // Any exception from the lookup or the post, including one from a negative
                    // centre index, is swallowed so that pausing continues.
                    try {
                        EventBus.post(this, isNearby? "HOME_SCROLL_TO_POSITION_NEARBY" : "HOME_SCROLL_TO_POSITION", new Object[]{mVideoInfoList.get(center).getV_id()});
                    } catch (Exception e) {
                    }
                }
            }
        }


        super.onPause();
        // Cleared only after super.onPause, and before the player itself is paused.
        isResume = false;
        if (rv_video_list != null) {
            rv_video_list.onPausePlayer();
        }

        if (mVideoListAdapter != null) {
            mVideoListAdapter.setPendingPosition(shouldPlayPosition);
        }
    }

    @Override protected void onStop() {
        super.onStop();
    }

    /**
     * Unregisters first so no event arrives during teardown, then drops queued handler work and
     * the handler's activity reference, empties the shared list and releases the player view.
     */
    @Override protected void onDestroy() {

        EventBus.unregister(this);

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.clearActivityRef();
        }

        if (mVideoInfoList != null) {
            mVideoInfoList.clear();
        }

        if (rv_video_list != null) {
            rv_video_list.release();
        }

        super.onDestroy();
    }

    /**
     * As read here, a finish event carries an int state in para[0] and, when that state is 101,
     * the JSON string in para[1]; the follow events carry a user id in para[0]; REFRESH_VIDEOINFO
     * carries a VideoInfoBean. hideLoadMore runs on every finish event, whatever its state.
     */
    @Override public void onMsg(Object sender, String msg, Object... para) {
        if ("HOME_LOADMORE_FINISH".equals(msg) || "HOME_LOADMORE_FINISH_NEARBY".equals(msg)) {

            hideLoadMore();

            int state = (int) para[0];
            if (101 == state) {
                if (para[1] != null && (para[1] instanceof String)) {
                    refreshUI((String) para[1], true);
                }
            }

        }

        if("ADD_FRIEND".equals(msg) ){
            addOrCancelFriend(true,para);
        }else if("CANCEL_FRIEND".equals(msg)){
            addOrCancelFriend(false,para);
        }else if("REFRESH_VIDEOINFO".equals(msg)){
          if(para[0] != null && para[0] instanceof VideoInfoBean){
              refreshVideoInfo((VideoInfoBean)para[0]);
          }
        }
    }

    /**
     * Matches rows by video id, copies the sendlove flag and the love, comment and share counts
     * into each match, and notifies that row with the REFRESH_VIDEOINFO payload so the adapter can
     * do a partial rebind. i tracks the row index alongside the for-each loop.
     */
    private void refreshVideoInfo(VideoInfoBean videoInfoBean){
        if(mVideoInfoList != null && mVideoInfoList.size()>0){
            int i=0;
            for (VideoInfoBean videoInfo:mVideoInfoList){
                if(videoInfo.getV_id().equals(videoInfoBean.getV_id())){
                    videoInfo.setIs_sendlove(videoInfoBean.getIs_sendlove());
                    videoInfo.setLove_count(videoInfoBean.getPro_love_count());
                    videoInfo.setComment_count(videoInfoBean.getComment_count());
                    videoInfo.setShare_count(videoInfoBean.getShare_count());
                    mVideoListAdapter.notifyItemChanged(i, "REFRESH_VIDEOINFO");
                }
                i++;
            }

        }
    }

    /**
     * Sets is_followed to "1" or "0" on every row whose user id equals para[0], because one user
     * may own several videos, and rebinds the whole list once, only if at least one row matched.
     */
    private void addOrCancelFriend(boolean isAdd,Object...para){
        if(mVideoInfoList != null && mVideoInfoList.size()>0){
            boolean needRefreshed = false;
            for (VideoInfoBean videoInfoBean:mVideoInfoList){
                if(para[0] != null && para[0].equals(videoInfoBean.getUser_id())){
                    needRefreshed = true;
                    if(isAdd){
                        videoInfoBean.setIs_followed("1");
                    }else{
                        videoInfoBean.setIs_followed("0");
                    }
                }
            }
            if(needRefreshed){
                mVideoListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setLoading(boolean visible) {
        if (loading != null) {
            loading.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Forwards queued messages to the activity only while the weak reference still resolves.
     */
    private static class VideoListHandler extends Handler {

        private WeakReference<VideoListActivity> activityRef;

        private void clearActivityRef() {
            activityRef.clear();
        }

        private VideoListHandler(VideoListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Handling happens here after the default dispatch; a cleared or collected reference drops
         * the message.
         */
        @Override public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            VideoListActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case LOADMORE_REQUEST:
                    activity.fetchLoadMore();
                    break;
                // Offline: hides both loading indicators and shows the no-network notice.
                case NO_NETWORK:
                    activity.setLoading(false);
                    activity.hideLoadMore();
                    activity.showNoNetwork();
                    break;
            }
        }


    }

}
