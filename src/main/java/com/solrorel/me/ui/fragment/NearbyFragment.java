/*
 * Shows a list of videos posted near the device, fed by a location lookup and a paged POST
 * request. On creation, a background thread shows the cached first page. A LOAD_DATA message then
 * starts a location lookup, whose result is saved to preferences and sends LOCATION_SUCCESS, which
 * triggers the first network refresh. Each network and location result becomes a message for
 * NearbyHandler, which runs the matching UI step on the main thread while its weak reference to
 * the fragment is set. mVideoList is shared with the adapter and the list view; a refresh replaces
 * it and load more appends to it, with curPn tracking the next page.
 */
package com.solrorel.me.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solrorel.me.R;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.bean.VideoRankBean;
import com.solrorel.me.executor.ExecutorHolder;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.VideoPlayerManager;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.adapter.NearbyAdapter;
import com.solrorel.me.ui.adapter.VideoRecycleListAdapter;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.VideoPlayRecyclerView;
import com.solrorel.me.ui.widgets.player.VideoManager;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

/**
 * 附近人页面
 *
 */
public class NearbyFragment extends BaseVideoFragment implements EventListener {
    /**
     * 请求成功
     */
    private static final int LOADMORE_SUCCESS = 1;
    /**
     * Message codes for NearbyHandler; each response or lifecycle step sends one or two of these,
     * and the handler maps each code to a UI action.
     */
    private static final int REFRESH_SUCCESS = 0;
    private static final int FAILURE = 2;
    private static final int NO_NETWORK = 3;
    private static final int LOCATION_SUCCESS = 4;
    /**
     * 加载失败
     */
    private static final int REFRESH_FAILURE = 5;
    private static final int LOAD_DATA = 6;


    /**
     * Number of items asked for per request, sent as rn; the page index pn comes from curPn.
     */
    private static final int PAGE_SIZE = 50;

    private static final String TAG = "NEARBY";

    /**
     * Coordinates as text, loaded from preferences in initLocation and replaced by each location
     * result; both are sent in the POST body.
     */
    private String mLongitude, mLatitude;
    private VideoPlayRecyclerView lv_hot_pro;
    private NearbyAdapter mAdapter;

    private RequestHandle callNearby;
    /**
     * Only the raw response of a refresh, which always asks for pn=0, is written under this key,
     * so the cache holds a first page.
     */
    private String cacheKeyNearby = "videoNearbyJson";
    private SwipeRefreshLoadMoreLayout swrfl_ranking;
    private SharedPreferences mConfig;
    /**
     * Next page to request. A refresh resets it to 0, and each non-empty successful page adds one:
     * after a refresh returns 50 items it is 1, so the next load more asks for pn=1.
     */
    private int curPn = 0;

    public LocationClient mLocationClient = null;
    private NearbyHandler handler = new NearbyHandler(this);

    @Override
    public View createSuccessView() {
        // Unregistered in onDestroyView. onMsg passes every event to the base class and handles
        // ADD_FRIEND and CANCEL_FRIEND itself.
        EventBus.register(this, "ADD_FRIEND", "CANCEL_FRIEND", "REFRESH_VIDEOINFO","REFRESH_VIDEO_COMMENT");
        // Keeps the last coordinates across launches; read in initLocation and written by the
        // location listener.
        mConfig = getActivity().getSharedPreferences("videoLocation", Context.MODE_PRIVATE);
        View view = View.inflate(getActivity(), R.layout.fragment_nearby, null);
        setRootView(view);
        initView(view);
        // initView must run before initData, because initData uses the refresh layout and
        // displayCache notifies the adapter that initView creates.
        initData();
        return view;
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
    protected void initTitle(TitleBar mTitle) {
        super.initTitle(mTitle);
        mTitle.getTitleView().setText(getResources().getString(R.string.discover_nearby));
        mTitle.getBackButton();
    }

    private void initView(View view) {
        swrfl_ranking = (SwipeRefreshLoadMoreLayout) view.findViewById(R.id.swrfl_ranking);
        swrfl_ranking.setEnableAutoLoadMore(true);
        swrfl_ranking.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CommonTools.trackEventWithLabel("刷新页面", "nearby-refresh-click", "附近人页");
                // If the layout already reports refreshing, the player layer is released; playback
                // is then paused so no video keeps playing while the list is replaced.
                boolean isReFreshing = swrfl_ranking.isRefreshing();
                if (isReFreshing) {
                    VideoPlayerManager.getInstance().releaseLayer();
                }
                if (lv_hot_pro != null)
                    lv_hot_pro.onPausePlayer();
                fetchData(false);
            }
        });
        swrfl_ranking.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Reuses fetchData with loadMore=true; the page number comes from curPn.
                fetchData(true);
                CommonTools.trackEventWithLabel("加载数据", "nearby-loadnew-click", "附近人页");
            }
        });
        lv_hot_pro = (VideoPlayRecyclerView) view.findViewById(R.id.rv_nearby);
        lv_hot_pro.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter and the list view share mVideoList, so every change to the list has to be
        // followed by a notify call on the adapter.
        mAdapter = new NearbyAdapter(getActivity(), mVideoList);
        mAdapter.setOnVideoItemListener(new VideoRecycleListAdapter.OnVideoItemListener() {
            @Override
            public void playVideo(int index, VideoRecycleListAdapter.VideoListHolder holder) {
                lv_hot_pro.playVideo(index, holder);
            }

            @Override
            public long getRestorePosition(int index) {
                return lv_hot_pro.getRestorePosition(index);
            }


        });
        lv_hot_pro.setAdapter(mAdapter);
        lv_hot_pro.setVideoInfoList(mVideoList);
        // The list's and the adapter's video type are both set to 4. They are kept equal so the
        // list and its rows use the same layout mode.
        lv_hot_pro.setVideoType(VideoPlayRecyclerView.VIDEO_NEARBY);
        mAdapter.setVideoType(VideoPlayRecyclerView.VIDEO_NEARBY);
    }

    private void initData() {
        // Posted so the spinner turns on once the layout is attached; the cache read itself runs
        // off the main thread.
        swrfl_ranking.post(new Runnable() {
            @Override
            public void run() {
                swrfl_ranking.setRefreshing(true);
            }
        });
        displayCache();
    }

    /**
     * Cached items are only a placeholder: each path that can show them still sends LOAD_DATA,
     * which leads to a location lookup and then a network refresh.
     */
    private void displayCache() {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on an executor thread. An empty cache, one that does not parse, or one with
                // an empty body goes straight to LOAD_DATA.
                String cacheStr = CacheUtil.readCache(cacheKeyNearby);
                if (TextUtils.isEmpty(cacheStr)) {
                    handler.sendEmptyMessage(LOAD_DATA);
                } else {
                    VideoRankBean info = JsonUtils.fromJson(cacheStr, VideoRankBean.class);
                    if (info == null) {
                        handler.sendEmptyMessage(LOAD_DATA);
                    } else {
                        List<VideoInfoBean> infoList = info.getBody();

                        if (infoList == null || infoList.isEmpty()) {
                            handler.sendEmptyMessage(LOAD_DATA);

                        } else {
                            // The list is filled on the UI thread, where the adapter is told. When
                            // the activity is gone, nothing is shown and LOAD_DATA is never sent.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mVideoList.clear();
                                        mVideoList.addAll(infoList);
                                        setPageNormal();
                                        mAdapter.notifyDataChanged();
                                        handler.sendEmptyMessage(LOAD_DATA);
                                    }
                                });
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Turns off the refresh spinner through a post and calls setLoadingMore(true) at once. For an
     * empty load-more page, refreshUI calls setLoadingMore(false) later in the same message, so
     * false is the value that stays.
     */
    private void hideLoadingView() {
        if (swrfl_ranking != null) {
            swrfl_ranking.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_ranking.setRefreshing(false);
                }
            });
            swrfl_ranking.setLoadingMore(true);
        }
    }

    /**
     * Requests one page. A refresh (loadMore=false) asks for page 0; load more asks for curPn.
     * Results come back only as handler messages, never as direct view changes.
     */
    private void fetchData(final boolean loadMore) {
        // Without a network the handler gets NO_NETWORK; a refresh also gets REFRESH_FAILURE,
        // which shows the error page only when the list is empty.
        if (!NetworkUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(NO_NETWORK);
            if (!loadMore) {
                handler.sendEmptyMessage(REFRESH_FAILURE);
            }
        } else {
            if (!loadMore) {
                // A refresh restarts at page 0 and turns the spinner on again only if items are
                // already shown; with an empty list, initData has already turned it on.
                curPn = 0;
                if (mVideoList != null && mVideoList.size() > 0) {
                    swrfl_ranking.post(new Runnable() {
                        @Override
                        public void run() {
                            swrfl_ranking.setRefreshing(true);
                        }
                    });
                }
            } else {
                // While only cached items are shown, curPn is still 0, so load more moves to page
                // 1 instead of asking again for the page already on screen.
                if (curPn == 0 && mVideoList != null && mVideoList.size() > 0) {
                    curPn++;
                }
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("pn", String.valueOf(curPn));
            params.put("rn", String.valueOf(PAGE_SIZE));
            // The signature value is the current time in milliseconds.
            params.put("signature", String.valueOf(System.currentTimeMillis()));

            HashMap<String, String> bodyMap = new HashMap<>();
            // A coordinate that is still null is sent as the text "null", because String.valueOf
            // on a null object returns that.
            bodyMap.put("latitude", String.valueOf(mLatitude));
            bodyMap.put("longitude", String.valueOf(mLongitude));
            String url = ApiUrls.baseUrl + ApiUrls.nearbyPath;
            callNearby = ApiClient.post(url, params, bodyMap, true, new ResponseCallback() {
                @Override
                public void onFailure(int statusCode, Throwable error) {
                    // FAILURE hides both loading states; a failed refresh also sends
                    // REFRESH_FAILURE.
                    handler.sendEmptyMessage(FAILURE);
                    if (!loadMore) {
                        handler.sendEmptyMessage(REFRESH_FAILURE);
                    }
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    // The parsed bean is sent even when it is null or its status is non-zero.
                    // refreshUI then changes nothing, but the handler still hides the loading
                    // views.
                    Message msg = Message.obtain();
                    VideoRankBean videoRankBean = JsonUtils.fromJson(content, VideoRankBean.class);

                    if (loadMore) {
                        msg.what = LOADMORE_SUCCESS;
                    } else {
                        msg.what = REFRESH_SUCCESS;
                    }
                    msg.obj = videoRankBean;
                    handler.sendMessage(msg);

                    if (!loadMore && videoRankBean != null) {
                        // Only refreshes that parse are cached, so the cache stays a first page.
                        CacheUtil.writeCache(cacheKeyNearby, content);
                    }

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        if (mVideoList != null) {
            mVideoList.clear();
        }
        // The location client and the request are stopped before the handler is emptied. Clearing
        // the weak reference makes any message that still arrives afterwards do nothing.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        if (callNearby != null) {
            callNearby.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.clearFragment();
        }
        if (lv_hot_pro != null) {
            lv_hot_pro.release();
        }
        VideoManager.getInstance().stopVideo();
        super.onDestroy();
    }

    @Override
    public void onMsg(Object sender, String hashCode, Object... args) {
        super.onMsg(sender, hashCode, args);
        // args[0] carries the user id to match against each video's user.
        if ("ADD_FRIEND".equals(hashCode)) {
            addOrCancelFriend(true, args);
        } else if ("CANCEL_FRIEND".equals(hashCode)) {
            addOrCancelFriend(false, args);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
    }

    /**
     * Every video by the matching user is updated, since one user can appear more than once. The
     * adapter is notified once, and only if at least one item matched.
     */
    private void addOrCancelFriend(boolean add, Object... args) {
        if (mVideoList != null && mVideoList.size() > 0) {
            boolean needUpdate = false;
            for (VideoInfoBean info : mVideoList) {
                if (args[0] != null && args[0].equals(info.getUser_id())) {
                    if (add) {
                        info.setIs_followed("1");
                    } else {
                        info.setIs_followed("0");
                    }
                    needUpdate = true;
                }
            }
            if (needUpdate) {
                mAdapter.notifyDataChanged();
            }
        }
    }


    /**
     * With a network this starts the location client. Otherwise it reports NO_NETWORK and
     * REFRESH_FAILURE, the same pair a failed refresh sends.
     */
    private void getLocation() {
        if (NetworkUtils.isNetworkAvailable()) {
            initLocation();
        } else {
            handler.sendEmptyMessage(NO_NETWORK);
            handler.sendEmptyMessage(REFRESH_FAILURE);
        }
    }

    private void showPageError() {
        // The error page is shown only when nothing is on screen, so a failed refresh leaves
        // cached or earlier items visible.
        if (mVideoList.isEmpty() && isAdded()) {
            setPageError();
            setPullToRefreshTip();
        }
    }

    /**
     * Does nothing once the fragment is detached. Data is used only when the head status is 0;
     * otherwise the list stays as it was.
     */
    private void refreshUI(Message msg, boolean loadMore) {
        if (isAdded()) {
            setPageNormal();
            if (msg.obj != null && msg.obj instanceof VideoRankBean) {
                VideoRankBean info = (VideoRankBean) msg.obj;
                if (info.getHead() != null && info.getHead().getStatus() == 0) {
                    List<VideoInfoBean> infoList = info.getBody();
                    if (infoList != null) {
                        // A refresh replaces the list. An empty body leaves it empty and keeps
                        // curPn at 0. The first video plays only while the fragment is resumed.
                        if (!loadMore) {
                            mVideoList.clear();
                            if (infoList.size() > 0) {
                                mVideoList.addAll(infoList);
                                curPn++;
                            }
                            mAdapter.notifyDataChanged();
                            if (isResumed()) {
                                mAdapter.playFirst();
                            }
                        } else {
                            if (infoList.size() > 0) {
                                // Only the new range is notified: with 50 items shown and 50 new
                                // ones, positionStart is 50 and the count is 50.
                                int positionStart = mVideoList.size();
                                mVideoList.addAll(infoList);
                                mAdapter.notifyItemsInserted(positionStart, infoList.size());
                                curPn++;
                            } else {
                                if (null != swrfl_ranking) {
                                    // An empty page ends load more; this overrides the true that
                                    // hideLoadingView set for the same message.
                                    swrfl_ranking.setLoadingMore(false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops the client on the first callback, so each lookup uses one result even though the scan
     * span is set to 1000 ms.
     */
    private class NearbyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                mLocationClient.stop();
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                Logger.debug("location", "ONRECEIVE   " + latitude + "  " + longitude);
                // The result is saved for the next launch before the fields are set and
                // LOCATION_SUCCESS starts a refresh.
                SharedPreferences.Editor edit = mConfig.edit();
                edit.putString("latitude", String.valueOf(latitude));
                edit.putString("longitude", String.valueOf(longitude));
                edit.apply();
                mLatitude = String.valueOf(latitude);
                mLongitude = String.valueOf(longitude);
                handler.sendEmptyMessage(LOCATION_SUCCESS);
            } catch (Exception e) {
            }


        }

    }


    private void initLocation() {
        Logger.debug(TAG, "initLocation");
        // Stored coordinates are loaded first, so the fields hold the last known place until a new
        // result arrives.
        mLatitude = mConfig.getString("latitude", null);
        mLongitude = mConfig.getString("longitude", null);
        if (mLatitude != null && mLongitude != null) {
        }
        // A new client is made on every call, with GPS off and coordinates in the bd09ll system;
        // the result arrives in NearbyLocationListener.
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        mLocationClient.registerLocationListener(new NearbyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(false);
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lv_hot_pro != null) {
            // Resumes autoplay when the fragment comes back; onPause pauses the player.
            lv_hot_pro.autoPlayVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (lv_hot_pro != null)
            lv_hot_pro.onPausePlayer();
    }


    /**
     * Static, with a weak reference, so queued messages do not hold the fragment. dispatchMessage
     * runs the default dispatch first and then the switch, and does nothing once the fragment is
     * gone or clearFragment has run.
     */
    private static class NearbyHandler extends Handler {
        private WeakReference<NearbyFragment> fragmentRef;

        private NearbyHandler(NearbyFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private void clearFragment() {
            fragmentRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            NearbyFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case LOADMORE_SUCCESS:
                        fragment.hideLoadingView();
                        fragment.refreshUI(msg, true);
                        break;
                    case REFRESH_SUCCESS:
                        fragment.hideLoadingView();
                        fragment.refreshUI(msg, false);
                        break;
                    case FAILURE:
                        fragment.hideLoadingView();
                        Logger.error(TAG, "------------ nearby Error ");
                        break;
                    case NO_NETWORK:
                        fragment.hideLoadingView();
                        fragment.showNoNetwrok();
                        break;
                    case REFRESH_FAILURE:
                        fragment.showPageError();
                        break;
                    case LOAD_DATA:
                        // LOAD_DATA starts only the location lookup; the network refresh waits for
                        // LOCATION_SUCCESS.
                        fragment.getLocation();
                        break;
                    case LOCATION_SUCCESS:
                        fragment.fetchData(false);
                }
            }

        }
    }

}
