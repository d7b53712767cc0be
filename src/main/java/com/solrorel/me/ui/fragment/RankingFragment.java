/*
 * Shows a paged video ranking list that loads from a local cache first and then from the server,
 * and autoplays videos in the list. onCreateView hands the cache read to a background executor;
 * every later state change goes through RankingHandler messages, which run the UI steps on the
 * thread that created the handler. The server request fills mVideoList, which the adapter and the
 * player view share, and advances curPn page by page. The isResume, isInit and isLoad flags,
 * together with the activity's current tab, decide when a video may autoplay and when visibility
 * triggers a reload.
 */
package com.solrorel.me.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.solrorel.me.R;
import com.solrorel.me.executor.ExecutorHolder;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.bean.VideoRankBean;
import com.solrorel.me.tools.MyItemAnimator;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.ui.activity.MainActivity;
import com.solrorel.me.ui.adapter.RankingProAdapter;
import com.solrorel.me.ui.adapter.VideoRecycleListAdapter;
import com.solrorel.me.ui.widgets.VideoPlayRecyclerView;
import com.solrorel.me.ui.widgets.player.VideoManager;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

/**
 * 排行榜
 */
public class RankingFragment extends BaseVideoFragment implements EventListener {

    /**
     * Message codes that RankingHandler switches on; each must stay distinct, because one code
     * picks one UI step.
     */
    private static final int REFRESH_SUCCESS = 300;
    private static final int LOADMORE_SUCCESS = 301;
    private static final int FAILURE = 302;
    private static final int NO_NETWORK = 303;
    private static final int REFRESH_FAILURE = 304;
    private static final int LOAD_DATA = 305;
    private static final int LOAD_CACHE_SUCCESS = 306;


    /**
     * Key for both CacheUtil.readCache in displayCache and writeCache after a successful refresh,
     * so the two must match.
     */
    private String cacheKeyRanking = "videoRankingJson";

    private VideoPlayRecyclerView lv_hot_pro;
    private RankingProAdapter mAdapter;
    private SwipeRefreshLoadMoreLayout swrfl_ranking;
    /**
     * Zero-based page index sent as "pn". It is reset to 0 on refresh and incremented only after a
     * page arrives with items.
     */
    private int curPn = 0;
    private static final int PAGE_SIZE = 50;
    /**
     * Latest in-flight request, kept so that onDestroy can cancel it.
     */
    private RequestHandle callRanking;
    private RankingHandler handler;

    private final String TAG = RankingFragment.class.getSimpleName();

    /**
     * True between onResume and onPause; the adapter's playVideo callback and playFirst are
     * ignored while it is false.
     */
    private boolean isResume = false;

    /**
     * Set once a network load has been attempted; onVisible does nothing before that.
     */
    private boolean isInit = false;

    /**
     * Set by every server request, so onVisible can tell whether it only needs to resume playback.
     */
    private boolean isLoad = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_ranking, container, false);
        setRootView(rootView);
        // The flags are reset here because a fragment instance can have its view created again.
        isResume = false;
        isInit = false;
        isLoad = false;
        // Message types not handled in onMsg below are left to super.onMsg.
        EventBus.register(this, new String[]{"PLAY_RANKING_VIDEO", "SEND_RANKING_TOP", "ADD_FRIEND", "CANCEL_FRIEND",
                "REFRESH_VIDEOINFO", "LOGIN_EXIT", "REFRESH_VIDEO_COMMENT","login_succeed"});
        // The handler must exist before initData, because displayCache posts to it from the
        // executor thread.
        handler = new RankingHandler(this);
        initView(rootView);
        initData();
        return rootView;
    }


    @Override
    public View createSuccessView() {
        return null;
    }


    private void initView(View view) {

        swrfl_ranking = (SwipeRefreshLoadMoreLayout) view.findViewById(R.id.swrfl_ranking);
        swrfl_ranking.setEnableAutoLoadMore(true);
        swrfl_ranking.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            //下拉刷新
            @Override
            public void onRefresh() {
                CommonTools.trackEventWithLabel("刷新页面", "hot-refresh-click", "排行榜页");
                // Pausing before the refresh stops a video from playing in rows that are about to
                // be replaced.
                if (lv_hot_pro != null)
                    lv_hot_pro.onPausePlayer();
                requestDataFromServer(false);
            }
        });

        //上拉加载

        swrfl_ranking.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                CommonTools.trackEventWithLabel("加载数据", "hot-loadnew-click", "排行榜页");
                requestDataFromServer(true);
            }
        });


        lv_hot_pro = (VideoPlayRecyclerView) view.findViewById(R.id.lv_hot_pro);
        lv_hot_pro.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter and the recycler view (through setVideoInfoList below) are given the same
        // mVideoList, so adding to or clearing it changes what both see.
        mAdapter = new RankingProAdapter(getActivity(), mVideoList);
        mAdapter.setOnVideoItemListener(new VideoRecycleListAdapter.OnVideoItemListener() {
            @Override
            public void playVideo(int position, VideoRecycleListAdapter.VideoListHolder holder) {
                // Ignores play requests from the adapter while the fragment is paused.
                if (isResume)
                    lv_hot_pro.playVideo(position, holder);

            }

            @Override
            public long getRestorePosition(int position) {
                return lv_hot_pro.getRestorePosition(position);
            }
        });
        lv_hot_pro.setVideoType(VideoPlayRecyclerView.VIDEO_HOT);
        mAdapter.setVideoType(VideoPlayRecyclerView.VIDEO_HOT);
        lv_hot_pro.setAdapter(mAdapter);
        lv_hot_pro.setVideoInfoList(mVideoList);
        lv_hot_pro.setItemAnimator(new MyItemAnimator());
    }


    private void initData() {
        // The cache is read off the main thread; all results come back through the handler.
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                displayCache();
            }
        });

    }

    private void displayCache() {
        Logger.debug(TAG, "display cache");
        String cacheJson = CacheUtil.readCache(cacheKeyRanking);
        // Every failure path ends in LOAD_DATA, so a missing, unparsable or empty cache still
        // leads to a network load.
        if (TextUtils.isEmpty(cacheJson)) {
            handler.sendEmptyMessage(LOAD_DATA);
        } else {
            VideoRankBean bean = JsonUtils.fromJson(cacheJson, VideoRankBean.class);
            // If the fragment is no longer added, nothing is posted and no network load starts
            // from this path.
            if (isAdded()) {
                if (bean == null) {
                    handler.sendEmptyMessage(LOAD_DATA);
                } else {
                    List<VideoInfoBean> body = bean.getBody();
                    if (body == null || body.isEmpty()) {
                        handler.sendEmptyMessage(LOAD_DATA);
                    } else {
                        // Only the list is handed over; the handler copies it into mVideoList on
                        // the handler's thread.
                        handler.obtainMessage(LOAD_CACHE_SUCCESS, body).sendToTarget();
                    }
                }
            }
        }
    }


    private void loadCacheSuccess() {
        setPageNormal();
        if (mAdapter != null)
            mAdapter.refresh();
        // After the cached list is shown, a network load is still attempted to replace it.
        handler.sendEmptyMessage(LOAD_DATA);
    }


    private void requestDataFromServer(final boolean isLoadMore) {
        isLoad = true;
        isInit = true;
        // Without a network, NO_NETWORK clears both progress indicators, and a refresh also shows
        // the page error if the list is empty.
        if (!NetworkUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(NO_NETWORK);
            if (!isLoadMore) {
                handler.sendEmptyMessage(REFRESH_FAILURE);
            }
            return;
        }
        if (!isLoadMore) {
            // A refresh always asks for page 0 and shows the spinner through post, so the change
            // reaches the view on its own thread.
            curPn = 0;
            swrfl_ranking.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG, "load data setRefreshing true");
                    swrfl_ranking.setRefreshing(true);
                }
            });
            if (lv_hot_pro != null)
                lv_hot_pro.onPausePlayer();
        } else if (curPn == 0 && mVideoList != null && mVideoList.size() > 0) {
            curPn++;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("pn", String.valueOf(curPn));
        params.put("rn", String.valueOf(PAGE_SIZE));
        long time = System.currentTimeMillis();
        // The "signature" parameter is just the current time in milliseconds.
        params.put("signature", String.valueOf(time));

        callRanking = ApiClient.get(ApiUrls.baseUrl + ApiUrls.rankingPath, params, true, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                Logger.debug("XXXX", "VIDEO_RANK  " + response);


                VideoRankBean rankBean = JsonUtils.fromJson(response, VideoRankBean.class);

                Message msg = android.os.Message.obtain();
                // The message code records whether this response appends or replaces, because
                // refreshUI treats the two differently.
                if (isLoadMore) {
                    msg.what = LOADMORE_SUCCESS;
                } else {
                    msg.what = REFRESH_SUCCESS;
                    Logger.debug(TAG, "hiding refresh");
                }
                // obj may be null when parsing fails; refreshUI returns early in that case.
                msg.obj = rankBean;
                handler.sendMessage(msg);
                // Only refresh responses are cached, and only when they parse into a bean, so the
                // cache always holds a first page.
                if (!isLoadMore && rankBean != null) {
                    CacheUtil.writeCache(cacheKeyRanking, response);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // FAILURE clears both progress indicators, and a failed refresh also tries
                // showPageError.
                handler.sendEmptyMessage(FAILURE);
                if (!isLoadMore) {
                    handler.sendEmptyMessage(REFRESH_FAILURE);
                }
            }
        });

    }


    @Override
    public Object loadData() {
        return 1;
    }

    @Override
    public VideoRecycleListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        // Teardown order: stop events, cancel the request, drop queued messages and the handler's
        // fragment reference, and only then release the player.
        EventBus.unregister(this);
        if (callRanking != null) {
            callRanking.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.clearReference();
        }
        if (lv_hot_pro != null)
            lv_hot_pro.release();

        super.onDestroy();
    }

    @Override
    public void onMsg(Object sender, String msgType, Object... args) {
        super.onMsg(sender, msgType, args);

        // This check stands apart from the chain below, so scrolling to the top happens whatever
        // other type matches.
        if ("SEND_RANKING_TOP".equals(msgType)) {
            if (lv_hot_pro != null)
                lv_hot_pro.getLayoutManager().scrollToPosition(0);
        }
        if ("ADD_FRIEND".equals(msgType)) {
            addOrCancelFriend(true, args);
        } else if ("CANCEL_FRIEND".equals(msgType)) {
            addOrCancelFriend(false, args);
        } else if ("LOGIN_EXIT".equals(msgType)) {
            requestDataFromServer(false);
        } else if ("login_succeed".equals(msgType)) {
            Logger.debug(TAG, "login_succeed refresh");
            requestDataFromServer(false);
        }
    }

    /**
     * args[0] is the user id. Every video by that user is updated, not just the first, and the
     * adapter refreshes once if any matched.
     */
    private void addOrCancelFriend(boolean isAdd, Object... args) {
        if (mVideoList == null || mVideoList.size() <= 0)
            return;
        boolean isFind = false;
        for (VideoInfoBean bean : mVideoList) {
            if (args[0] != null && args[0].equals(bean.getUser_id())) {
                if (isAdd)
                    bean.setIs_followed("1");
                else
                    bean.setIs_followed("0");

                isFind = true;
            }
        }
        if (isFind) {
            mAdapter.refresh();
        }
    }

    private void hideRefresh() {
        if (swrfl_ranking != null)
            swrfl_ranking.setRefreshing(false);
    }

    private void hideLoadMore() {
        if (swrfl_ranking != null)
            swrfl_ranking.setLoadingMore(true);
    }

    private void loadNetwrokData() {
        isInit = true;
        if (isAdded()) {
            if (((MainActivity) getActivity()).isRanking()) {
                requestDataFromServer(false);
            } else {
                ConnectionQuality quality = ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
                if (quality == ConnectionQuality.EXCELLENT || quality == ConnectionQuality.GOOD)
                    requestDataFromServer(false);
            }
        }
    }


    private void showPageError() {
        // The error page appears only when nothing is shown, so a cached or earlier list stays
        // visible after a failed refresh.
        if (isAdded() && mVideoList.isEmpty()) {
            setPageError();
            setPageTip(R.string.pull_down_refresh_tip);
        }

    }

    private void refreshUI(Message msg, boolean isLoadMore) {
        setPageNormal();
        // The page state is reset before this check, so even a response that failed to parse
        // leaves the page normal.
        if (msg.obj == null) {
            return;
        }
        VideoRankBean rankBean = (VideoRankBean) msg.obj;
        // Data is applied only when the head is present and its status is 0; any other status
        // leaves the list unchanged.
        if (rankBean.getHead() != null && rankBean.getHead().getStatus() == 0) {
            List<VideoInfoBean> videoList = rankBean.getBody();
            if (videoList != null) {
                if (!isLoadMore) {
                    // A refresh replaces the list, even with an empty body, but curPn advances
                    // only when items arrived. For example, 50 items move curPn from 0 to 1.
                    mVideoList.clear();
                    if (videoList.size() > 0) {
                        mVideoList.addAll(videoList);
                        curPn++;
                    }
                    // The first item autoplays only if the fragment is resumed, a server load has
                    // run and the ranking tab is current.
                    if (isResume && isLoad && ((MainActivity) getActivity()).isRanking()) {
                        mAdapter.playFirst();
                    }
                    mAdapter.resetLiveLoaded();
                    mAdapter.refresh();
                } else {
                    // An empty page stops load-more; curPn stays put, so a later load-more asks
                    // for the same page.
                    if (videoList.isEmpty()) {
                        swrfl_ranking.setLoadingMore(false);
                    } else {
                        // Appended rows are announced as a range. With 50 existing and 50 new
                        // items this is notifyItemRangeInserted(50, 50), and curPn then goes from
                        // 1 to 2.
                        int size = mVideoList.size();
                        mVideoList.addAll(videoList);
                        mAdapter.notifyItemRangeInserted(size, videoList.size());
                        curPn++;
                    }
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
        isResume = true;
        resumeVideo();
    }

    private void resumeVideo() {
        if (lv_hot_pro != null && getActivity() != null) {
            Logger.debug(TAG, "isRanking()" + ((MainActivity) getActivity()).isRanking());
            Logger.debug(TAG, "isRefreshing()" + swrfl_ranking.isRefreshing());
            // Autoplay waits while a refresh is running and runs only while the ranking tab is
            // current.
            if (swrfl_ranking != null && !swrfl_ranking.isRefreshing() && ((MainActivity) getActivity()).isRanking()) {
                lv_hot_pro.autoPlayVideo();
            }
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The shared player is stopped on every visibility change before this list decides what to
        // play.
        VideoManager.getInstance().stopVideo();
        if (isInit && isVisible) {
            // With loaded data, it only resumes playback; with an empty list or no server load
            // yet, it refreshes.
            if (isLoad && mVideoList.size() != 0)
                resumeVideo();
            else
                requestDataFromServer(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing isResume first keeps adapter callbacks from restarting playback while paused.
        isResume = false;
        stopVideo();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private void stopVideo() {
        if (lv_hot_pro != null)
            lv_hot_pro.onPausePlayer();
    }


    @Override
    protected void onInVisible() {
        super.onInVisible();
        stopVideo();
        VideoManager.getInstance().stopVideo();
    }


    /**
     * The handler uses the looper of the thread that created it, here the main thread from
     * onCreateView. The weak reference and clearReference keep queued messages from reaching a
     * destroyed fragment.
     */
    private static class RankingHandler extends Handler {
        private WeakReference<RankingFragment> fragmentRef;

        private RankingHandler(RankingFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private void clearReference() {
            fragmentRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Default handling runs first; the fragment-specific step runs only while the fragment
            // is still referenced.
            super.dispatchMessage(msg);
            RankingFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    // On refresh, the list is rebuilt before the spinner is hidden.
                    case REFRESH_SUCCESS:
                        fragment.hideLoadMore();
                        fragment.refreshUI(msg, false);
                        fragment.hideRefresh();
                        break;
                    case LOADMORE_SUCCESS:
                        fragment.hideLoadMore();
                        fragment.refreshUI(msg, true);
                        break;
                    case FAILURE:
                        fragment.hideRefresh();
                        fragment.hideLoadMore();
                        break;
                    case REFRESH_FAILURE:
                        fragment.showPageError();
                        break;
                    case NO_NETWORK:
                        fragment.showNoNetwrok();
                        fragment.hideRefresh();
                        fragment.hideLoadMore();
                        break;
                    case LOAD_DATA:
                        fragment.loadNetwrokData();
                        break;
                    // The cached list replaces mVideoList here, and loadCacheSuccess then queues
                    // LOAD_DATA.
                    case LOAD_CACHE_SUCCESS:
                        fragment.mVideoList.clear();
                        fragment.mVideoList.addAll((List<VideoInfoBean>) msg.obj);
                        fragment.loadCacheSuccess();
                        break;
                }
            }
        }
    }

}
