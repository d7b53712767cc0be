/*
 * Shows a two-column, paged grid of nearby videos that are fetched with the device's last known
 * coordinates. onCreateView wires the views, starts one location fix and reads a cached first page
 * on a background executor. All results come back as messages to a main-thread handler, which
 * fills mBody, updates the adapter and then decides whether to call the server. Network callbacks,
 * event-bus messages and the location listener all feed the same paths: requestDataFromServer
 * sends a request, and refreshUI applies the reply. Page state lives in curPn, and the isInit and
 * isLoad flags control the lazy first load.
 */
package com.solrorel.me.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.bean.VideoListBean;
import com.solrorel.me.executor.ExecutorHolder;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.MyItemAnimator;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.activity.MainActivity;
import com.solrorel.me.ui.adapter.HomeAdapter_simple;
import com.solrorel.me.ui.widgets.HomeItemDecoration;
import com.solrorel.me.ui.widgets.refresh.SafeStaggeredGridLayoutManager;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

/**
 * Listens on the event bus for scroll, load-more, item-refresh and login events. It also drives
 * its own refresh and load-more from the swipe layout.
 */
public class NearByFragment_b extends BaseFragment implements EventListener {
    /**
     * Value sent as "rn" on every request. A load-more reply shorter than this marks the end of
     * the list.
     */
    private static final int pageRows = 20;
    /**
     * The handler's message codes, 100 to 107, are all distinct, so each one selects exactly one
     * case in MainHandler.dispatchMessage.
     */
    private static final int WHAT_GET_LOCATION = 107;
    private static final int LOAD_CACHE_SUCCESS = 106;
    private static final int LOAD_DATA = 105;
    private static final int REFRESH_FAILURE = 104;
    private static final int NO_NETWORK = 103;
    private static final int FAILURE = 102;
    private static final int LOADMORE_SUCCESS = 101;
    private static final int REFRESH_SUCCESS = 100;
    private View homeView;
    private SwipeRefreshLoadMoreLayout swrfl_nearny_b;
    private RecyclerView rv_nearby_b;
    private HomeAdapter_simple adapter;
    /**
     * Page number sent as "pn". It is reset to 0 on refresh, raised by one after each successful
     * page, and raised from 0 to 1 when load-more starts after only a cached page was shown.
     */
    private int curPn = 0;

    /**
     * Backing list for the grid. It is changed only on the handler's thread, in LOAD_CACHE_SUCCESS
     * and refreshUI, and item fields are also updated by refreshVideoInfo.
     */
    private ArrayList<VideoListBean.VideoBean> mBody = new ArrayList<VideoListBean.VideoBean>();
    private final String TAG = getClass().getSimpleName();
    /**
     * Cache entry that holds the raw JSON of the last successfully parsed refresh reply.
     */
    private String cacheKey = "NearbyVideoListJson";

    private MainHandler handler;
    /**
     * isInit means a network load has been set up. isLoad means a request was made. lazyLoad
     * checks both before fetching again.
     */
    private boolean isInit = false;
    private boolean isLoad = false;
    /**
     * Kept only so onDestroy can cancel the last request sent.
     */
    private RequestHandle callHome;

    private SharedPreferences mConfig;
    /**
     * Coordinates as strings. They come from preferences at start and are replaced by the location
     * listener. They stay null until one of those supplies them.
     */
    private String mLatitude;
    private String mLongitude;

    /**
     * Location client created in initLocation. LocationReceiver stops it after the first fix.
     */
    public LocationClient mLocationClient = null;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        // Registration happens on each onCreateView, and onDestroy unregisters.
        EventBus.register(this, new String[]{"SEND_NEARBY_TOP", "VIDEO_LIST_REQUEST_LOADMORE_NEARBY",
                "HOME_SCROLL_TO_POSITION_NEARBY", "REFRESH_VIDEOINFO", "login_succeed"});
        homeView = inflater.inflate(R.layout.fragment_nearby_b, container, false);
        // Preferences file that keeps the last fix across launches, read by initLocation and
        // written by LocationReceiver.
        mConfig = getActivity().getSharedPreferences("videoLocation", Context.MODE_PRIVATE);
        // The handler is created here on the main thread, so every message below is handled on
        // that thread. It must exist before initLocation and initData, because both post to it.
        handler = new MainHandler(this);
        isInit = false;
        isLoad = false;
        setRootView(homeView);
        initView();
        // initLocation runs before initData, so stored coordinates are already in the fields when
        // the first request is built.
        initLocation();
        initData();
        return homeView;
    }

    @Override
    public View createSuccessView() {
        return null;
    }

    /**
     * The cache is read off the main thread. The handler's LOAD_CACHE_SUCCESS or LOAD_DATA message
     * then leads to the network step.
     */
    private void initData() {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {        //display cache
                displayCache();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        Logger.debug(TAG, "lazyLoad");

        // Fetches only after a network load has been set up and while the isVisible flag is set.
        // It refetches when nothing was requested yet or the list is still empty.
        if (isInit && isVisible && (!isLoad || mBody.size() == 0)) {
            requestDataFromServer(false);
        }
    }


    private void initView() {
        swrfl_nearny_b = (SwipeRefreshLoadMoreLayout) homeView.findViewById(R.id.swrfl_nearny_b);
        swrfl_nearny_b.setEnableAutoLoadMore(true);
        // Page size on the layout is 10, while each request asks for pageRows items.
        swrfl_nearny_b.setPageSize(10);
        swrfl_nearny_b.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.debug(TAG, "首页刷新");
                CommonTools.trackEventWithLabel("刷新页面", "nearby-refresh-click", "首页");
                requestDataFromServer(false);
            }
        });
        swrfl_nearny_b.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Logger.debug(TAG, "首页加载更多");
                CommonTools.trackEventWithLabel("加载数据", "nearby-loadnew-click", "首页");
                // Load-more appends the next page through refreshUI(msg, true).
                requestDataFromServer(true);
                hideLoadingView();
            }
        });
        rv_nearby_b = (RecyclerView) homeView.findViewById(R.id.rv_nearby_b);
        // Two-column vertical staggered grid using the layout manager's subclass, which onMsg
        // casts to StaggeredGridLayoutManager for scrolling.
        SafeStaggeredGridLayoutManager sgLayoutManager = new SafeStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rv_nearby_b.setLayoutManager(sgLayoutManager);
        MyItemAnimator itemAnimator = new MyItemAnimator();
        rv_nearby_b.setItemAnimator(itemAnimator);
        // A 3dp gap is converted to pixels. Half of it pads each side of the list, so the outer
        // edges match the decoration's spacing between items.
        int space = DensityUtils.dp2px(getActivity(), 3);
        HomeItemDecoration decoration = new HomeItemDecoration(space);
        rv_nearby_b.addItemDecoration(decoration);
        adapter = new HomeAdapter_simple(getActivity(), mBody, true);
        rv_nearby_b.setAdapter(adapter);
        rv_nearby_b.setPadding(space / 2, 0, space / 2, 0);

    }

    /**
     * Runs on the executor thread, not the UI thread. It only posts messages; mBody is filled and
     * the adapter told by the handler. Every path that fails to produce items (no cache,
     * unparsable JSON, null or empty body) falls back to LOAD_DATA. If the fragment is no longer
     * added, nothing is posted at all.
     */
    private void displayCache() {
        Logger.debug(TAG, "display cache");
        String cache = CacheUtil.readCache(cacheKey);
        if (TextUtils.isEmpty(cache)) {
            handler.sendEmptyMessage(LOAD_DATA);
        } else {
            VideoListBean bean = JsonUtils.fromJson(cache, VideoListBean.class);
            if (isAdded()) {
                if (bean == null) {
                    handler.sendEmptyMessage(LOAD_DATA);
                } else {
                    List<VideoListBean.VideoBean> body = bean.getBody();
                    if (body == null || body.isEmpty()) {
                        handler.sendEmptyMessage(LOAD_DATA);
                    } else {
                        handler.obtainMessage(LOAD_CACHE_SUCCESS, body).sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * Runs after LOAD_CACHE_SUCCESS has put the cached items into mBody. The cached page is shown
     * first, and LOAD_DATA is then posted so a network fetch can replace it.
     */
    private void loadCacheSuccess() {
        setPageNormal();
        if (adapter != null) {
            adapter.refreshAll();
        }
        handler.sendEmptyMessage(LOAD_DATA);
    }


    @Override
    public Object loadData() {
        return 1;
    }

    /**
     * With loadMore false it reloads page 0 and shows the spinner. With true it asks for page
     * curPn. Every outcome is turned into a handler message, and load-more also posts
     * HOME_LOADMORE_FINISH_NEARBY with the result code.
     */
    protected void requestDataFromServer(final boolean loadMore) {
        // Both flags are set even when there is no network, so lazyLoad will not retry unless
        // mBody is empty.
        isLoad = true;
        isInit = true;
        if (NetworkUtils.isNetworkAvailable()) {
            if (!loadMore) {
                curPn = 0;
                swrfl_nearny_b.post(new Runnable() {
                    @Override
                    public void run() {
                        swrfl_nearny_b.setRefreshing(true);
                    }
                });
            } else if (mBody.size() > 0) {
                // A cached page leaves curPn at 0 while items are shown. Raising it to 1 here
                // keeps load-more from asking for page 0 again.
                if (curPn == 0) {
                    curPn++;
                }
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("pn", String.valueOf(curPn));
            params.put("rn", String.valueOf(pageRows));
            // The current time in milliseconds is sent as "signature", so each request's
            // parameters differ.
            params.put("signature", String.valueOf(System.currentTimeMillis()));
            Map<String, String> headers = new HashMap<String, String>();
            // String.valueOf on a null field gives the text "null", which is what these headers
            // carry before any coordinates are known.
            headers.put("latitude", String.valueOf(mLatitude));
            headers.put("longitude", String.valueOf(mLongitude));
            callHome = ApiClient.getWithHeaders(ApiUrls.baseUrl + ApiUrls.nearbyPath, params, headers, true, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, final String response) {
                    Logger.debug(TAG, "onSuccess  " + curPn + "  " + pageRows + "  " + loadMore + "  " + response);
                    // The bean may be null if the reply does not parse. refreshUI then changes
                    // nothing except resetting the page state.
                    VideoListBean bean = JsonUtils.fromJson(response, VideoListBean.class);
                    Message finishMsg = Message.obtain();
                    if (loadMore) {
                        finishMsg.what = LOADMORE_SUCCESS;
                    } else {
                        finishMsg.what = REFRESH_SUCCESS;
                    }
                    finishMsg.obj = bean;
                    handler.sendMessage(finishMsg);
                    // Only refresh replies that parse are cached, so the cache always holds a
                    // first page.
                    if (!loadMore && bean != null) {
                        CacheUtil.putCache(cacheKey, response);
                    }
                    // The event is posted on the UI thread, and only while the fragment is still
                    // attached to an activity.
                    if (loadMore) {
                        if(getActivity()!=null&&isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.post(this, "HOME_LOADMORE_FINISH_NEARBY", LOADMORE_SUCCESS, response);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    // FAILURE only stops the spinners. The list and page number are left as they
                    // were.
                    handler.sendEmptyMessage(FAILURE);
                    if (loadMore) {
                        if(getActivity()!=null&&isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.post(this, "HOME_LOADMORE_FINISH_NEARBY", FAILURE);
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // Without network, NO_NETWORK stops both spinners and shows the no-network page. A
            // refresh also gets REFRESH_FAILURE, which shows the error page only when the list is
            // empty.
            handler.sendEmptyMessage(NO_NETWORK);
            if (loadMore) {
                EventBus.post(this, "HOME_LOADMORE_FINISH_NEARBY", NO_NETWORK);
            } else {
                handler.sendEmptyMessage(REFRESH_FAILURE);
            }
        }

    }


    /**
     * Each tag is checked separately, so the order of the checks does not matter.
     */
    @Override
    public void onMsg(Object from, String tag, Object... msgs) {
        // After login the first page is reloaded, since the reply may differ for the logged-in
        // user.
        if ("login_succeed".equals(tag)) {
            requestDataFromServer(false);
        }

        if ("SEND_NEARBY_TOP".equals(tag)) {
            if (rv_nearby_b.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager sgLayoutManager = (StaggeredGridLayoutManager) rv_nearby_b.getLayoutManager();
                sgLayoutManager.scrollToPositionWithOffset(0, 0);
            }
        }

        if ("VIDEO_LIST_REQUEST_LOADMORE_NEARBY".equals(tag)) {     //加载更多
            requestDataFromServer(true);
        }

        if ("REFRESH_VIDEOINFO".equals(tag)) {      //刷新单个item
            // Items are updated only when the first argument is a VideoInfoBean.
            if (msgs[0] != null && msgs[0] instanceof VideoInfoBean) {
                VideoInfoBean videoInfo = (VideoInfoBean) msgs[0];
                refreshVideoInfo(videoInfo);
            }
        }

        if ("HOME_SCROLL_TO_POSITION_NEARBY".equals(tag)) {
            if (rv_nearby_b.getLayoutManager() instanceof StaggeredGridLayoutManager && msgs[0] != null) {
                StaggeredGridLayoutManager sgLayoutManager = (StaggeredGridLayoutManager) rv_nearby_b.getLayoutManager();
                try {
                    // The loop leaves position at the index of the first item whose v_id matches.
                    // If none matches, position ends at mBody.size(). The event-item count is only
                    // logged.
                    int position = 0;
                    String selectVid = (String) msgs[0];
                    int activities_size = 0;
                    if (mBody != null && !TextUtils.isEmpty(selectVid)) {
                        for (VideoListBean.VideoBean video : mBody) {
                            if ("1".equals(video.getIs_event())) {
                                activities_size++;
                            }
                            if (!TextUtils.isEmpty(video.getV_id()) && selectVid.equals(video.getV_id())) {
                                break;
                            }
                            position++;
                        }
                        Logger.debug(TAG, "scrollPosition:" + position + "\tmBody.size()" + mBody.size() + "\tactivitiesSize" + activities_size);
                        // near the end of the list: load the next page and scroll close to the end
                        if (Math.abs(mBody.size() - position) < 6) {
                            if (Math.abs(mBody.size() - position) <= 2) {
                                requestDataFromServer(true);
                            }
                            // Example with 20 items: a match at 17 is 3 from the end, so the grid
                            // scrolls to 14 without loading. A match at 19, or no match (position
                            // 20), is within 2 of the end, so it also requests the next page.
                            sgLayoutManager.scrollToPosition(mBody.size() - 6);
                        } else {
                            sgLayoutManager.scrollToPositionWithOffset(position, 0);
                        }

                    }
                } catch (Exception e) {
                }
            }
        }
    }



    /**
     * Copies the like flag and counts from the detail bean into every item with the same v_id, not
     * just the first. Each changed position is redrawn with the "REFRESH_VIDEOINFO" payload.
     */
    private void refreshVideoInfo(VideoInfoBean videoInfo) {
        if (mBody != null && mBody.size() > 0) {
            int index = 0;
            for (VideoListBean.VideoBean video : mBody) {
                // The like count is taken from getPro_love_count. The comment and share counts are
                // copied field for field.
                if (videoInfo.getV_id().equals(video.getV_id())) {   //刷新video的Is_sendlove
                    video.setIs_sendlove(videoInfo.getIs_sendlove());
                    video.setLove_count(videoInfo.getPro_love_count());
                    video.setComment_count(videoInfo.getComment_count());
                    video.setShare_count(videoInfo.getShare_count());
                    // index counts positions in mBody, so the adapter position passed here matches
                    // the item's place in the list.
                    adapter.refreshItem(index, "REFRESH_VIDEOINFO");
                }
                index++;
            }
        }
    }

    private void hideRefresh() {
        if (swrfl_nearny_b != null) {
            swrfl_nearny_b.setRefreshing(false);
        }
    }

    private void hideLoadMore() {
        if (swrfl_nearny_b != null) {
            swrfl_nearny_b.setLoadingMore(true);
        }
    }

    /**
     * Reached through LOAD_DATA, either after the cache step or after the first location fix. It
     * marks the view as set up and fetches at once when the host reports the nearby tab. Otherwise
     * it fetches only on EXCELLENT or GOOD measured bandwidth, and leaves other cases to lazyLoad.
     */
    private void fetchNetwrokData() {
        Logger.debug(TAG, "fetchNetwrokData");

        isInit = true;
        if (isAdded()) {
            // The host activity must be MainActivity, or this cast throws.
            if (((MainActivity) getActivity()).isNearby()) {
                requestDataFromServer(false);
            } else {
                ConnectionQuality level = ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
                if (level == ConnectionQuality.EXCELLENT || level == ConnectionQuality.GOOD) {
                    requestDataFromServer(false);
                }
            }
        }
    }

    /**
     * The error page is shown only when there is nothing to display. A failed refresh over a
     * cached or loaded list keeps that list on screen.
     */
    private void showPageError() {
        if (mBody.isEmpty()) {
            if (isAdded()) {
                setPageError();
                setPageTip(R.string.pull_down_refresh_tip);
            }
        }
    }

    /**
     * Applies a parsed page to mBody and the adapter. A refresh replaces the whole list, and a
     * load-more appends to it.
     */
    private void refreshUI(Message msg, boolean load) {
        setPageNormal();

        if (msg.obj != null) {
            VideoListBean videoList = (VideoListBean) msg.obj;
            List<VideoListBean.VideoBean> body = videoList.getBody();
            if (body != null) {
                Logger.debug(TAG,"bodySize:"+body.size());
                if (!load) {
                    //下拉刷新
                    int bodySize = mBody.size();
                    //cache中有数据展示
                    if (bodySize > 0) {
                        // Removing the old range before adding the new page tells the adapter how
                        // many rows went away.
                        mBody.clear();
                        adapter.removeRange(0, bodySize);
                    }
                    mBody.addAll(body);
                    // After a refresh, page 0 is shown and curPn becomes 1, so the next load-more
                    // asks for pn=1.
                    curPn++;
                    adapter.refreshAll();


                } else {
                    int bodySize = mBody.size();
                    // A page shorter than 20 items, for example 12, means there is no further
                    // page, so load-more is turned off.
                    if (body.size() < pageRows) {
                        swrfl_nearny_b.setLoadingMore(false);
                    }
                    // A load-more page is applied only when items are already shown. Rows are
                    // inserted after the current last index, and curPn moves to the next page.
                    if (bodySize > 0) {
                        curPn++;
                        mBody.addAll(body);
                        adapter.insertRange(bodySize, body.size());
                    }
                }
            }
        }

    }

    /**
     * Tears down in a fixed order: leave the event bus, cancel the last request, then drop queued
     * messages and the handler's reference.
     */
    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        EventBus.unregister(this);
        if (callHome != null) {
            callHome.cancel();
        }

        // After clearRef, any message posted later, for example by a late network or location
        // callback, finds no fragment and is ignored.
        if(handler !=null) {
            handler.removeCallbacksAndMessages(null);
            handler.clearRef();
        }
        super.onDestroy();
    }

    protected void hideLoadingView() {
    }



    /**
     * Loads the last stored fix, then starts one location request for a fresh fix.
     */
    private void initLocation() {
        Logger.debug(TAG, "initLocation");
        mLatitude = mConfig.getString("latitude", null);
        mLongitude = mConfig.getString("longitude", null);
        // When both stored values exist, WHAT_GET_LOCATION is posted, and its handler case does
        // nothing.
        if (mLatitude != null && mLongitude != null) {
            handler.sendEmptyMessage(WHAT_GET_LOCATION);
        }
        //初始化定位sdk
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        mLocationClient.registerLocationListener(new LocationReceiver());//注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系

        // The interval is 1000 ms, but LocationReceiver stops the client on its first result, so
        // only one fix is taken.
        int span = 1000;
        option.setScanSpan(span);//设置发起定位请求的间隔

        option.setIsNeedAddress(true);//设置是否需要地址信息

        option.setOpenGps(false);//设置是否使用gps

        option.setLocationNotify(false);//设置是否当gps有效时按照1S1次频率输出GPS结果

        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到

        option.setIsNeedLocationPoiList(false);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到

        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程

        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息

        option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * A static class holding only a weak reference, so queued messages do not keep the fragment
     * alive. Every dispatch checks that reference first.
     */
    private static class MainHandler extends Handler {
        private WeakReference<NearByFragment_b> fragmentRef;

        private MainHandler(NearByFragment_b fragment) {
            fragmentRef = new WeakReference<NearByFragment_b>(fragment);
        }

        private void clearRef() {
            fragmentRef.clear();
        }
        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first, then the message code picks the fragment method to
            // call.
            super.dispatchMessage(msg);
            NearByFragment_b fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case REFRESH_SUCCESS:
                        fragment.hideLoadMore();
                        fragment.refreshUI(msg, false);
                        fragment.hideRefresh();
                        break;
                    case LOADMORE_SUCCESS:
                        fragment.hideLoadMore();
                        fragment.refreshUI(msg, true);
                        fragment.hideRefresh();
                        break;
                    case FAILURE:
                        fragment.hideRefresh();
                        fragment.hideLoadMore();
                        break;
                    case REFRESH_FAILURE:
                        fragment.showPageError();
                        break;
                    case NO_NETWORK:
                        fragment.hideRefresh();
                        fragment.hideLoadMore();
                        fragment.showNoNetwrok();
                        break;
                    // The cached items replace mBody entirely before loadCacheSuccess refreshes
                    // the adapter and posts LOAD_DATA.
                    case LOAD_CACHE_SUCCESS:
                        fragment.mBody.clear();
                        fragment.mBody.addAll((List<VideoListBean.VideoBean>) msg.obj);
                        fragment.loadCacheSuccess();
                        break;

                    case LOAD_DATA:
                        Logger.debug("NearByFragment_b", "LOAD_DATA");
                        fragment.fetchNetwrokData();
                        break;

                    case WHAT_GET_LOCATION:

                        break;
                }
            }
        }
    }

    /**
     * Inner class, so it reads and writes the fragment's coordinate fields, preferences and
     * handler directly.
     */
    private class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            try {
                // Stopping on the first callback limits the client to a single fix.
                mLocationClient.stop();
                double latitude = bdLocation.getLatitude();
                double longitude = bdLocation.getLongitude();
                Logger.debug("location", "ONRECEIVE   " + latitude + "  " + longitude);
                SharedPreferences.Editor edit = mConfig.edit();
                edit.putString("latitude", String.valueOf(latitude));
                edit.putString("longitude", String.valueOf(longitude));
                edit.apply();
                // When no coordinates were known, the fields are set before LOAD_DATA is posted,
                // so the request it triggers already carries them.
                if (mLatitude == null || mLongitude == null) {
                    mLatitude = String.valueOf(latitude);
                    mLongitude = String.valueOf(longitude);
                    handler.sendEmptyMessage(LOAD_DATA);      //没有获取到经纬度 重新执行刷新
                }
                // Any later fix overwrites the fields without a new fetch. The new values are used
                // by the next request.
                mLatitude = String.valueOf(latitude);
                mLongitude = String.valueOf(longitude);
                Logger.debug(TAG, "onReceiveLocation  " + mLatitude + "  " + mLongitude);
            } catch (Exception e) {
            }
        }

    }
}
