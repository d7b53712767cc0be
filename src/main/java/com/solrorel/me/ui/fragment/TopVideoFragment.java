/*
 * Shows a paged ranking of videos in a list that plays them inline, with pull-to-refresh and
 * automatic load-more. On creation a prioritized task reads a cached JSON page and, if it holds
 * rows, shows them on the main thread; on every path it then posts LOAD_DATA so a network refresh
 * follows. Network results and failures become Message codes for a handler that holds the fragment
 * weakly; it hides spinners and passes responses to refreshUI. refreshUI parses on the priority
 * executor and applies list and page-counter changes back on the main thread. Each accepted
 * refresh response is written back to the cache, and follow or unfollow events rewrite the follow
 * flag on matching rows.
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

import com.solrorel.me.R;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.bean.VideoRankBean;
import com.solrorel.me.executor.priority.PriorityExecutor;
import com.solrorel.me.executor.priority.PriorityTask;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.adapter.TopVideoAdapter;
import com.solrorel.me.ui.adapter.VideoRecycleListAdapter;
import com.solrorel.me.ui.widgets.VideoPlayRecyclerView;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

public class TopVideoFragment extends BaseVideoFragment implements EventListener {

    private static final String TAG = "VideoRankingFragment";

    /**
     * Message codes understood by WeakHandler.dispatchMessage; they only need to be distinct from
     * each other.
     */
    private static final int REFRESH_SUCCESS = 500;
    private static final int LOADMORE_SUCCESS = 501;
    private static final int FAILURE = 502;
    private static final int NO_NETWORK = 503;
    private static final int REFRESH_FAILURE = 504;
    private static final int LOAD_DATA = 505;

    private static final int pageSize = 20;
    /**
     * Index of the next page for load-more, advanced only when a page with rows is applied: a
     * refresh returning 20 rows sets it to 1, and a following load-more asks for pn=1 and moves it
     * to 2.
     */
    private int curPn = 0;

    private VideoPlayRecyclerView rv_top_video;
    private TopVideoAdapter mAdapter;
    private SwipeRefreshLoadMoreLayout swrfl_top_video;

    /**
     * Handle of the request in flight; fetchData cancels it before starting another, so only the
     * latest request reports back.
     */
    private RequestHandle callTopVideo;
    private String cacheKey = "TopVideobyJson";

    private WeakHandler handler = new WeakHandler(this);

    /**
     * Static, so it has no implicit reference to the fragment; the WeakReference lets a destroyed
     * fragment be collected while messages are still queued.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<TopVideoFragment> fragment;

        private WeakHandler(TopVideoFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        /**
         * Called from onDestroy so that messages arriving later find no fragment and are dropped.
         */
        private void clearFragment() {
            fragment.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            TopVideoFragment f = fragment.get();
            // Null once cleared or collected; the message is then ignored.
            if (f != null) {
                switch (msg.what) {
                    case REFRESH_SUCCESS:
                        f.hideLoadingView();
                        f.refreshUI(msg, false);
                        break;
                    case LOADMORE_SUCCESS:
                        f.hideLoadingView();
                        f.refreshUI(msg, true);
                        break;
                    case FAILURE:
                        f.hideLoadingView();
                        break;
                    case NO_NETWORK:
                        f.hideLoadingView();
                        f.showNoNetworkTip();
                        break;
                    // Sent after FAILURE or NO_NETWORK for refreshes only; showPageError acts only
                    // when no rows are shown.
                    case REFRESH_FAILURE:
                        f.showPageError();
                        break;
                    // displayCache sends this instead of calling fetchData directly, so the
                    // request is started from this handler's thread.
                    case LOAD_DATA:
                        f.fetchData(false);
                        break;
                }
            }
        }
    }

    /**
     * Returns null; this fragment builds its view in onCreateView.
     */
    @Override
    public View createSuccessView() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_video, container, false);
        setRootView(view);
        // onMsg handles ADD_FRIEND and CANCEL_FRIEND here and passes every event to the superclass
        // first; onDestroy unregisters.
        EventBus.register(this, new String[]{"PLAY_RANKING_VIDEO", "SEND_RANKING_TOP", "ADD_FRIEND",
                "CANCEL_FRIEND", "REFRESH_VIDEOINFO", "REFRESH_VIDEO_COMMENT"});
        // initView must run before initData: the cache path uses mAdapter, and the LOAD_DATA
        // refresh posts to swrfl_top_video.
        initView(view);
        initData();
        return view;
    }

    private void initView(View rootView) {
        swrfl_top_video = (SwipeRefreshLoadMoreLayout) rootView.findViewById(R.id.swrfl_top_video);
        // With auto load-more on, the OnLoadMoreListener below fires fetchData(true).
        swrfl_top_video.setEnableAutoLoadMore(true);
        rv_top_video = (VideoPlayRecyclerView) rootView.findViewById(R.id.rv_top_video);
        swrfl_top_video.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pauses playback before the list is replaced by the refresh.
                if (rv_top_video != null) {
                    rv_top_video.onPausePlayer();
                }
                fetchData(false);
            }
        });
        swrfl_top_video.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchData(true);
            }
        });

        rv_top_video.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adapter and recycler view share the same mVideoList, so every change to that list must
        // be followed by an adapter notify call.
        mAdapter = new TopVideoAdapter(getActivity(), mVideoList);
        mAdapter.setOnVideoItemListener(new VideoRecycleListAdapter.OnVideoItemListener() {
            @Override
            public void playVideo(int position, VideoRecycleListAdapter.VideoListHolder holder) {
                // Playback starts only while the fragment is resumed, so rows bound in the
                // background stay silent.
                if (TopVideoFragment.this.isResumed()) {
                    rv_top_video.playVideo(position, holder);
                }
            }

            @Override
            public long getRestorePosition(int position) {
                return rv_top_video.getRestorePosition(position);
            }
        });
        rv_top_video.setAdapter(mAdapter);
        rv_top_video.setVideoInfoList(mVideoList);
        rv_top_video.setVideoType(VideoPlayRecyclerView.VIDEO_RANKING);
        mAdapter.setVideoType(VideoPlayRecyclerView.VIDEO_RANKING);
    }

    /**
     * Hands the cache read to PriorityExecutor at IMMEDIATE priority; displayCache posts its UI
     * changes to the main thread itself.
     */
    private void initData() {
        /* 取缓存*/
        PriorityTask readCacheTask = new PriorityTask(PriorityTask.Priority.IMMEDIATE) {
            @Override
            public void run() {
                displayCache();
            }
        };
        PriorityExecutor.getInstance().execute(readCacheTask);

    }

    /**
     * 显示缓存
     */
    private void displayCache() {
        // Each failing case (no cache, unparsable JSON, no rows) skips display and goes straight
        // to a network refresh.
        String cache = CacheUtil.readCache(cacheKey);
        if (TextUtils.isEmpty(cache)) {
            handler.sendEmptyMessage(LOAD_DATA);
        } else {
            final VideoRankBean bean = JsonUtils.fromJson(cache, VideoRankBean.class);
            if (bean == null) {
                handler.sendEmptyMessage(LOAD_DATA);
            } else {
                final List<VideoInfoBean> list = bean.getBody();
                if (list == null || list.isEmpty()) {
                    handler.sendEmptyMessage(LOAD_DATA);
                } else {
                    // List and adapter are changed on the main thread, where the adapter is
                    // notified.
                    MainThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            setPageNormal();
                            mVideoList.clear();
                            mVideoList.addAll(list);
                            mAdapter.notifyDataChanged();
                            // Sent only after the cached rows are shown, so the network refresh
                            // then replaces them.
                            handler.sendEmptyMessage(LOAD_DATA);
                        }
                    });
                }
            }
        }
    }

    private void hideLoadingView() {
        if (swrfl_top_video != null) {
            // Posted rather than called directly, so it runs after any setRefreshing(true) that
            // fetchData has already posted to the same view.
            swrfl_top_video.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_top_video.setRefreshing(false);
                }
            });
            swrfl_top_video.setLoadingMore(true);
            swrfl_top_video.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取要显示的数据
     */
    private void fetchData(final boolean loadMore) {
        // Offline: NO_NETWORK shows a toast, and for a refresh REFRESH_FAILURE may show the error
        // page.
        if (NetworkUtils.isNetworkAvailable()) {
            if (!loadMore) {
                // A refresh asks for page 0; refreshUI resets curPn only when its response is
                // applied, and increments it only when a page returns rows.
                swrfl_top_video.post(new Runnable() {
                    @Override
                    public void run() {
                        swrfl_top_video.setRefreshing(true);
                    }
                });
            } else {
                // Load-more with curPn still 0 but rows on screen (for example only cached rows so
                // far) moves to page 1, so page 0 is not requested twice.
                if (curPn == 0 && mVideoList != null && mVideoList.size() > 0) {
                    curPn++;
                }
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("pn", "" + (loadMore ? curPn : 0));
            params.put("rn", "" + pageSize);
            params.put("signature", "" + System.currentTimeMillis());

            // Cancels the earlier request so a slower, older response cannot overwrite the newer
            // one.
            if (callTopVideo != null) {
                callTopVideo.cancel();
            }
            callTopVideo = ApiClient.fetchWithParams(ApiUrls.baseUrl + "/data/hotList", params, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    Logger.debug(TAG, "onSuccess");
                    // The raw response string goes in obj, and the code tells refreshUI whether to
                    // replace or append.
                    Message msg = Message.obtain();
                    if (loadMore) {
                        msg.what = LOADMORE_SUCCESS;
                    } else {
                        msg.what = REFRESH_SUCCESS;
                    }
                    msg.obj = response;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    Logger.debug(TAG, "onFailure");
                    // Every failure hides the spinners; a failed refresh also asks for the error
                    // page, which appears only on an empty list.
                    handler.sendEmptyMessage(FAILURE);
                    if (!loadMore) {
                        handler.sendEmptyMessage(REFRESH_FAILURE);
                    }
                }
            });
        } else {
            handler.sendEmptyMessage(NO_NETWORK);
            if (!loadMore) {
                handler.sendEmptyMessage(REFRESH_FAILURE);
            }
        }
    }

    @Override
    public VideoRecycleListAdapter getAdapter() {
        return mAdapter;
    }


    @Override
    public void onMsg(Object sender, String event, Object... args) {
        super.onMsg(sender, event, args);
        if ("ADD_FRIEND".equals(event)) {
            addOrCancelFriend(true, args);
        } else if ("CANCEL_FRIEND".equals(event)) {
            addOrCancelFriend(false, args);
        }
    }


    /**
     * 添加或取消关注操作
     */
    private void addOrCancelFriend(boolean isAdd, Object... args) {
        // Compares args[0] with each row's user id using equals and updates every matching row,
        // since one user can own several listed videos; the adapter is notified only if at least
        // one row changed.
        if (mVideoList != null && mVideoList.size() > 0) {
            boolean isFriendEquals = false;
            for (VideoInfoBean info : mVideoList) {
                if (args[0] != null && args[0].equals(info.getUser_id())) {
                    if (isAdd) {
                        info.setIs_followed("1");
                    } else {
                        info.setIs_followed("0");
                    }
                    isFriendEquals = true;
                }
            }
            if (isFriendEquals) {
                mAdapter.notifyDataChanged();
            }
        }
    }

    /**
     * 页面加载失败
     */
    private void showPageError() {
        // Only when nothing is shown and the fragment is attached, so rows from the cache or an
        // earlier load stay visible after a failed refresh.
        if (mVideoList.isEmpty() && isAdded()) {
            setPageError();
            setPullToRefreshTip();
        }
    }

    /**
     * 显示无网络提示
     */
    private void showNoNetworkTip() {
        ToastUtils.show(getActivity(), getActivity().getResources().getString(R.string.network_error));
    }

    /**
     * 刷新ui
     *
     * @param loadMore 是否加载更多
     */
    private void refreshUI(Message msg, final boolean loadMore) {
        // Runs on the handler's thread; parsing then moves to the executor at HIGH priority and
        // the list changes are posted back to the main thread.
        setPageNormal();
        final String json = (String) msg.obj;
        if (!TextUtils.isEmpty(json)) {
            PriorityTask task = new PriorityTask(PriorityTask.Priority.HIGH) {
                @Override
                public void run() {
                    VideoRankBean bean = JsonUtils.fromJson(json, VideoRankBean.class);
                    // Accepted only when the head is present with status 0 and the body list is
                    // non-null; any other response changes nothing.
                    if (bean != null && bean.getHead() != null && bean.getHead().getStatus() == 0) {
                        final List<VideoInfoBean> list = bean.getBody();
                        if (list != null) {
                            if (!loadMore) {
                                // Replaces the list and sets curPn to 0, or to 1 if the page had
                                // rows; the first video plays only while resumed.
                                MainThreadUtil.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mVideoList.clear();
                                        curPn = 0;
                                        if (list.size() > 0) {
                                            mVideoList.addAll(list);
                                            curPn++;
                                        }
                                        mAdapter.notifyDataChanged();
                                        if (TopVideoFragment.this.isResumed()) {
                                            mAdapter.playFirst();
                                        }
                                    }
                                });
                                // Written on the executor thread right after posting the UI
                                // change, and only for refresh responses that passed the checks
                                // above.
                                CacheUtil.writeCache(cacheKey, json);
                            } else {
                                MainThreadUtil.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Appends from the old size: with 20 rows shown and 20
                                        // returned, rows 20 to 39 are inserted and curPn goes from
                                        // 1 to 2.
                                        if (list.size() > 0) {
                                            int lastIndex = mVideoList.size();
                                            mVideoList.addAll(list);
                                            mAdapter.notifyRangeInserted(lastIndex, list.size());
                                            curPn++;
                                        }
                                        // An empty page turns loading-more off on the layout.
                                        if (list.isEmpty() && swrfl_top_video != null) {
                                            swrfl_top_video.setLoadingMore(false);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            };
            PriorityExecutor.getInstance().execute(task);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the list, cancels the request, drops queued messages and the weak fragment
        // reference so late callbacks do nothing, releases the player and unregisters from the
        // EventBus.
        if (mVideoList != null) {
            mVideoList.clear();
        }
        if (callTopVideo != null) {
            callTopVideo.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.clearFragment();
        }
        if (rv_top_video != null) {
            rv_top_video.release();
        }
        EventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume: ");
        CommonTools.sendScreenView(getActivity(), "topvideo-page");
        if (rv_top_video != null) {
            // Resuming restarts automatic playback; onPause pauses it.
            rv_top_video.autoPlayVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause: ");
        if (rv_top_video != null) {
            rv_top_video.onPausePlayer();
        }
    }
}
