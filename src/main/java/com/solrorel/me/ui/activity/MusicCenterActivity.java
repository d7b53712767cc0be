/*
 * Lists the videos made with one piece of music in a two-column staggered grid, with a hot list
 * and a new list that the adapter switches between through a tab callback. Each request goes to
 * /data/mvList with m_type, m_id, s_type (hot or new), page number pn and page size rn. Callbacks
 * wrap the response in a Message for MusicCenterHandler, which hides the loading state and passes
 * the JSON to refreshHotUI or refreshNewUI. Each list keeps its own page counter, reset on refresh
 * and advanced on every non-empty page. DELETE_VIDEO events remove a video from both lists, and
 * onDestroy cancels requests, stops playback and detaches the handler.
 */
package com.solrorel.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.HotVideoBean;
import com.solrorel.me.bean.MoreMusicBean;
import com.solrorel.me.bean.MusicCenterBean;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.adapter.MusicCenterAdapter;
import com.solrorel.me.ui.widgets.ScrollPauseRecyclerView;
import com.solrorel.me.ui.widgets.SpacesActivitiesItemDecoration;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

public class MusicCenterActivity extends SwipeBackActivity implements
        EventListener {

    private static final String TAG = MusicCenterActivity.class
            .getSimpleName();
    private SwipeRefreshLoadMoreLayout swrfl_music_center;
    private ScrollPauseRecyclerView rv_music_center;

    /**
     * Sent as rn, the number of videos asked for per request.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * what codes posted by the request callbacks and switched on in
     * MusicCenterHandler.dispatchMessage.
     */
    private static final int HOT_REFRESH_SUCCESS = 0;
    private static final int HOT_LOADMORE_SUCCESS = 1;
    private static final int HOT_FAILURE = 2;

    private static final int NEW_REFRESH_SUCCESS = 3;
    private static final int NEW_LOADMORE_SUCCESS = 4;
    private static final int NEW_FAILURE = 5;
    private static final int NO_NETWORK = 8;

    /**
     * Which list the adapter shows. requestDataFromServer loads only this list, and the UI refresh
     * methods repaint only when their list matches it.
     */
    private boolean mIsHot = true;

    private ArrayList<HotVideoBean.HotVideo> mListNew = new ArrayList<>();
    private ArrayList<HotVideoBean.HotVideo> mListHot = new ArrayList<>();
    private MusicCenterAdapter mAdapter;
    /**
     * Next page to request for each list. Refresh sets it to 0, and each non-empty page adds 1:
     * after a refresh pn is 1, so the next load-more sends pn=1, then 2.
     */
    private int mCurrentPnHot = 0;
    private int mCurrentPnNew = 0;

    private View loadingView;
    //facebook
    private CallbackManager callbackManager;

    private MusicCenterHandler handler;

    private String musicId;
    private int musicType;

    private RequestHandle callHot;
    private RequestHandle callNew;
    /**
     * Header music info taken from the first refresh response that carries it. It is null when the
     * adapter is built, so the adapter receives it later through setMusic.
     */
    private MoreMusicBean.MoreMusic musicInfo;

    /**
     * Does nothing when musicId is null or empty, so the activity is always started with an id.
     */
    public static void start(Context context, String musicId, int type) {

        if (!TextUtils.isEmpty(musicId)) {
            Intent intent = new Intent(context, MusicCenterActivity.class);
            intent.putExtra("m_id", musicId);
            intent.putExtra("m_type", type);
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_music_center;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusT(findViewById(R.id.rl_music_center));
        EventBus.register(this, new String[]{"DELETE_VIDEO"});
        callbackManager = CallbackManager.Factory.create();

        musicId = getIntent().getStringExtra("m_id");
        // m_type falls back to 1 when the extra is absent.
        musicType = getIntent().getIntExtra("m_type", 1);
        // Created before initView and initData because the refresh listeners and the first
        // requests post their results to it.
        handler = new MusicCenterHandler(this);

        initView();

        initData();
    }

    @Override
    public void onClickBtnRight() {
        super.onClickBtnRight();
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        titleBar.setStyle(TitleBar.TitleBarStyle.BACK);
        TextView title = titleBar.getTitleView();
        try {
            title.setText("Detail");

        } catch (Exception e) {
        }
    }

    private void initView() {
        loadingView = findViewById(R.id.music_center_loading);
        swrfl_music_center = (SwipeRefreshLoadMoreLayout) findViewById(R.id.swrfl_music_center);
        rv_music_center = (ScrollPauseRecyclerView) findViewById(R.id.rv_music_center);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                2, StaggeredGridLayoutManager.VERTICAL);

        // A 3dp gap is passed to the item decoration, and half of it is padded on the left and
        // right of the list itself.
        int spacePx = DensityUtils.dp2px(MusicCenterActivity.this, 3);
        SpacesActivitiesItemDecoration decoration = new SpacesActivitiesItemDecoration(spacePx);

        rv_music_center.setLayoutManager(layoutManager);
        rv_music_center.addItemDecoration(decoration);
        rv_music_center.setPadding(spacePx / 2, 0, spacePx / 2, 0);

        // The spinner view shows and the grid stays hidden until the first handler result calls
        // hideLoading.
        loadingView.setVisibility(View.VISIBLE);
        rv_music_center.setVisibility(View.GONE);

        swrfl_music_center.setEnableAutoLoadMore(true);
        swrfl_music_center
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        requestDataFromServer(false);
                    }
                });

        swrfl_music_center
                .setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        requestDataFromServer(true);
                    }
                });

        if (mIsHot) {
            mAdapter = new MusicCenterAdapter(MusicCenterActivity.this,
                    mListHot, musicInfo);
        } else {
            mAdapter = new MusicCenterAdapter(MusicCenterActivity.this,
                    mListNew, musicInfo);
        }

        // Switching tabs hands the adapter the other list and asks the server only if that list is
        // still empty; otherwise the pages already loaded are reused.
        mAdapter.setOnTabChangeListener(new MusicCenterAdapter.OnTabChangeListener() {
            @Override
            public void onTabChanged(boolean isHot) {
                mIsHot = isHot;
                if (mIsHot) {
                    mAdapter.setVideos(mListHot);
                    if (mListHot.size() <= 0) {
                        requestDataFromServer(false);
                    }
                } else {
                    mAdapter.setVideos(mListNew);
                    if (mListNew.size() <= 0) {
                        requestDataFromServer(false);
                    }
                }
            }
        });

        rv_music_center.setAdapter(mAdapter);
    }

    /**
     * Loads the current tab (hot, since mIsHot starts true) at once. On Wi-Fi it also fetches the
     * first page of the new list 300 ms later, so switching tabs can find it filled.
     */
    private void initData() {
        requestDataFromServer(false);
        if (NetworkUtils.isWifiConnected()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestNewData(false);
                }
            }, 300);
        }
    }

    /**
     * Without a network, NO_NETWORK is posted instead, which shows a toast and stops the spinners.
     */
    private void requestDataFromServer(boolean isLoadMore) {
        if (NetworkUtils.isNetworkAvailable()) {

            if (mIsHot) {
                requestHotData(isLoadMore);
            } else {
                requestNewData(isLoadMore);
            }

        } else {
            handler.sendEmptyMessage(NO_NETWORK);
        }
    }

    private void requestHotData(final boolean isLoadMore) {
        // A refresh restarts at page 0, while a load-more keeps the current counter. When musicId
        // is null no request is sent and no message is posted, so the spinner is not hidden.
        if (!isLoadMore) {
            mCurrentPnHot = 0;
        }
        Map<String, String> params = new HashMap<String, String>();

        if (musicId != null) {
            params.put("m_type", String.valueOf(musicType));
            params.put("m_id", musicId);
            params.put("s_type", "hot");
            params.put("pn", String.valueOf(mCurrentPnHot));
            params.put("rn", String.valueOf(PAGE_SIZE));

            // The handle is kept so onDestroy can cancel the request.
            callHot = ApiClient
                    .get(ApiUrls.BASE_URL + "/data/mvList", params, new ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            // Results go through the handler, so list changes happen in
                            // dispatchMessage rather than inside the network callback.
                            Message result = Message.obtain();
                            result.obj = content;
                            if (isLoadMore) {
                                result.what = HOT_LOADMORE_SUCCESS;
                            } else {
                                result.what = HOT_REFRESH_SUCCESS;
                            }
                            handler.sendMessage(result);
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable throwable) {
                            handler.sendEmptyMessage(HOT_FAILURE);
                        }
                    });
        }
    }

    /**
     * Same as requestHotData but for s_type "new", with its own page counter and request handle.
     */
    private void requestNewData(final boolean isLoadMore) {
        if (!isLoadMore) {
            mCurrentPnNew = 0;
        }
        Map<String, String> params = new HashMap<String, String>();

        if (musicId != null) {
            params.put("m_type", String.valueOf(musicType));
            params.put("m_id", musicId);
            params.put("s_type", "new");
            params.put("pn", String.valueOf(mCurrentPnNew));
            params.put("rn", String.valueOf(PAGE_SIZE));

            callNew = ApiClient
                    .get(ApiUrls.BASE_URL + "/data/mvList", params, new ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            Message result = Message.obtain();
                            result.obj = content;
                            if (isLoadMore) {
                                result.what = NEW_LOADMORE_SUCCESS;
                            } else {
                                result.what = NEW_REFRESH_SUCCESS;
                            }
                            handler.sendMessage(result);
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable throwable) {
                            handler.sendEmptyMessage(NEW_FAILURE);
                            Logger.error(TAG, " request HttpUrl.HOT_VIDEO error !");
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs before every UI refresh. It sets load-more back to true first, so a following empty
     * load-more page can still turn it off in refreshHotUI or refreshNewUI.
     */
    private void hideLoading() {
        if (null != swrfl_music_center) {
            swrfl_music_center.setRefreshing(false);
            swrfl_music_center.setLoadingMore(true);
        }
        if (null != rv_music_center) {
            if (rv_music_center.getVisibility() != View.VISIBLE) {
                rv_music_center.setVisibility(View.VISIBLE);
            }
        }
        if (null != loadingView) {
            if (loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests, stops playback, then drops queued messages and clears the
        // handler's weak reference, so a late callback finds no activity and returns.
        if (callHot != null) {
            callHot.cancel();
        }
        if (callNew != null) {
            callNew.cancel();
        }
        if (mAdapter != null) {
            mAdapter.stopMusic();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.releaseActivity();
        }
        super.onDestroy();
    }

    @Override
    public void onMsg(Object sender, String msgName, Object... msg) {
        // msg[0] must be a String. The check before the loops skips events whose id is empty.
        if ("DELETE_VIDEO".equals(msgName) && !TextUtils.isEmpty((String) msg[0])) {
            String v_id = (String) msg[0];

            if (mListNew != null) {
                Iterator<HotVideoBean.HotVideo> iterator = mListNew.iterator();
                while (iterator.hasNext()) {
                    HotVideoBean.HotVideo video = iterator.next();
                    if (v_id.equals(video.getV_id())) {
                        // The loop breaks right after removing through the list, because advancing
                        // the iterator after that change would throw
                        // ConcurrentModificationException. Only the first matching video in each
                        // list is removed.
                        mListNew.remove(video);
                        mAdapter.refresh();
                        break;
                    }
                }
            }

            if (mListHot != null) {
                Iterator<HotVideoBean.HotVideo> iterator = mListHot.iterator();
                while (iterator.hasNext()) {
                    HotVideoBean.HotVideo video = iterator.next();
                    if (v_id.equals(video.getV_id())) {
                        mListHot.remove(video);
                        mAdapter.refresh();
                        break;
                    }
                }
            }

        }
    }

    /**
     * Load-more responses parse as HotVideoBean, whose body is the video list. Refresh responses
     * parse as MusicCenterBean, whose body holds data plus music_info. An empty response or a null
     * parse changes nothing.
     */
    private void refreshHotUI(Message msg, boolean isLoadMore) {
        String response = (String) msg.obj;

        if (!TextUtils.isEmpty(response)) {

            if (isLoadMore) {
                HotVideoBean hotVideoBeans = JsonUtils.fromJson(response, HotVideoBean.class);
                if (hotVideoBeans != null) {
                    List<HotVideoBean.HotVideo> data = hotVideoBeans.getBody();
                    if (data == null || data.isEmpty()) {
                        // An empty page turns off further load-more and leaves mCurrentPnHot
                        // unchanged.
                        swrfl_music_center.setLoadingMore(false);
                    } else {
                        mListHot.addAll(data);
                        mCurrentPnHot++;
                        if (mIsHot) {
                            // The start is computed after the append, so the last data.size()
                            // positions are the new ones: an adapter count of 40 with 20 new items
                            // notifies 20 items from position 20.
                            mAdapter.notifyItemsInserted(mAdapter.getItemCount() - data.size(), data.size());
                        }
                    }
                }
            } else {

                MusicCenterBean hotVideoBeans = JsonUtils.fromJson(response, MusicCenterBean.class);
                if (hotVideoBeans != null) {
                    MusicCenterBean.MusicCenter result = hotVideoBeans.getBody();
                    if (result != null) {
                        List<HotVideoBean.HotVideo> data = result.getData();
                        // The list is cleared even when the new data is empty, so an empty refresh
                        // empties the hot tab.
                        mListHot.clear();
                        // musicInfo is filled only once; later refreshes of either tab keep the
                        // first value and re-stamp nothing.
                        if (musicInfo == null) {
                            musicInfo = result.getMusic_info();
                            if (musicInfo != null) {
                                musicInfo.setMusic_id(musicId);
                                musicInfo.setMusic_type(musicType);

                                mAdapter.setMusic(musicInfo);
                            }
                        }
                        if (data != null && !data.isEmpty()) {
                            mListHot.addAll(data);
                            mCurrentPnHot++;
                        }

                        // Repaints only when the hot tab is showing. Otherwise the data waits in
                        // mListHot until a tab switch calls setVideos.
                        if (mIsHot) {
                            mAdapter.refresh();
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirror of refreshHotUI for mListNew and mCurrentPnNew, repainting only while the new tab is
     * selected.
     */
    private void refreshNewUI(Message msg, boolean isLoadMore) {
        String response = (String) msg.obj;

        if (!TextUtils.isEmpty(response)) {

            if (isLoadMore) {
                HotVideoBean hotVideoBeans = JsonUtils.fromJson(response, HotVideoBean.class);
                if (hotVideoBeans != null) {
                    List<HotVideoBean.HotVideo> data = hotVideoBeans.getBody();
                    if (data == null || data.isEmpty()) {
                        swrfl_music_center.setLoadingMore(false);
                    } else {
                        mListNew.addAll(data);
                        mCurrentPnNew++;
                        if (!mIsHot) {
                            mAdapter.notifyItemsInserted(mAdapter.getItemCount() - data.size(), data.size());
                        }
                    }
                }
            } else {
                MusicCenterBean hotVideoBeans = JsonUtils.fromJson(response, MusicCenterBean.class);
                if (hotVideoBeans != null) {
                    MusicCenterBean.MusicCenter result = hotVideoBeans.getBody();
                    if (result != null) {

                        mListNew.clear();
                        if (musicInfo == null) {
                            musicInfo = result.getMusic_info();
                            if (musicInfo != null) {
                                musicInfo.setMusic_id(musicId);
                                musicInfo.setMusic_type(musicType);
                                mAdapter.setMusic(musicInfo);
                            }
                        }
                        List<HotVideoBean.HotVideo> data = result.getData();
                        if (data != null && !data.isEmpty()) {
                            mListNew.addAll(data);
                            mCurrentPnNew++;
                        }

                        if (!mIsHot) {
                            mAdapter.refresh();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.stopMusic();
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity reachable;
     * releaseActivity clears the reference in onDestroy.
     */
    private static class MusicCenterHandler extends Handler {
        private WeakReference<MusicCenterActivity> activityRef;

        private MusicCenterHandler(MusicCenterActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private void releaseActivity() {
            activityRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            // super.dispatchMessage first runs a posted Runnable or handleMessage. The switch then
            // acts on msg.what only while the activity is still referenced.
            super.dispatchMessage(msg);
            MusicCenterActivity activity = activityRef.get();
            if (activity == null) return;

            switch (msg.what) {

                case HOT_REFRESH_SUCCESS:
                    activity.hideLoading();
                    activity.refreshHotUI(msg, false);
                    break;
                case HOT_LOADMORE_SUCCESS:
                    activity.hideLoading();
                    activity.refreshHotUI(msg, true);
                    break;

                case HOT_FAILURE:
                    activity.hideLoading();
                    break;
                case NEW_REFRESH_SUCCESS:
                    activity.hideLoading();
                    activity.refreshNewUI(msg, false);
                    break;
                case NEW_LOADMORE_SUCCESS:
                    activity.hideLoading();
                    activity.refreshNewUI(msg, true);
                    break;
                case NEW_FAILURE:
                    activity.hideLoading();
                    break;
                // No network: the toast comes first, then the spinners and the loading view are
                // cleared like any other result.
                case NO_NETWORK:
                    ToastUtils2.showToast(activity, activity.getString(R.string.message_checknet));
                    activity.hideLoading();
                    break;
                default:
                    break;
            }
        }
    }

}
