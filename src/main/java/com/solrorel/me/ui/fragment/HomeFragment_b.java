/*
 * Shows the home screen's two-column staggered grid of videos, filling it first from a cached JSON
 * page and then from paged network requests. Background work and network callbacks report back
 * through HomeHandler, whose message codes decide whether a result replaces the list, appends to
 * it, or only resets the refresh indicators. mBody is the one list shared with the adapter, and
 * curPn holds the next page number: fetHomeData resets it on refresh and refreshUI advances it
 * after each page. Separately loaded ads are attached to items marked as ad slots, and each ad is
 * used at most once until a refresh frees them. Event-bus messages trigger scrolling, load-more, a
 * refresh after login and counter updates, while a delayed request may show a rating banner above
 * the list.
 */
package com.solrorel.me.ui.fragment;

import android.content.Intent;
import android.net.Uri;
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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.solrorel.me.R;
import com.solrorel.me.bean.AdBean;
import com.solrorel.me.bean.GuideRateBean;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.bean.VideoListBean;
import com.solrorel.me.executor.ExecutorHolder;
import com.solrorel.me.listener.AdLoadCallback;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.presenter.AdPresenterImpl;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.MyItemAnimator;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.activity.FeedBackActivity;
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

public class HomeFragment_b extends BaseFragment implements EventListener {

    /**
     * Sent as the "rn" request parameter, so each page asks for 20 items.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Message codes for HomeHandler; every network, cache or no-network outcome is turned into one
     * of these so the UI work runs on the handler's thread.
     */
    private static final int REFRESH_SUCCESS = 100;
    private static final int LOADMORE_SUCCESS = 101;
    private static final int FAILURE = 102;
    private static final int NO_NETWORK = 103;
    private static final int REFRESH_FAILURE = 104;
    private static final int LOAD_DATA = 105;
    private static final int LOAD_CACHE_SUCCESS = 106;

    private RecyclerView rv_home;
    private SwipeRefreshLoadMoreLayout swrfl_home;
    private HomeAdapter_simple adapter;
    /**
     * Page number for the next request. It is 0 for the first page and is advanced only in
     * refreshUI after a page is applied.
     */
    private int curPn = 0;
    /**
     * The adapter is built around this same list object, so every change to it must be followed by
     * an adapter notify call.
     */
    private ArrayList<VideoListBean.VideoBean> mBody = new ArrayList<>();
    private final String TAG = HomeFragment_b.class.getSimpleName();
    private RequestHandle callHome;
    private List<AdBean> mAdBeans;
    private View homeView;
    private HomeHandler handler;
    /**
     * Key of the stored first-page response. Only successful refresh responses are written under
     * it, never load-more pages.
     */
    private String cacheKeyHome = "homeVideoListJson";
    private AdPresenterImpl _adPresenter;

    /**
     * Guards lazyLoad. isInit turns true once a fetch has been started (fetHomeData or
     * fetchNetwrokData), and isLoad once fetHomeData has run.
     */
    private boolean isInit = false;
    private boolean isLoad = false;
    private RequestHandle callRate;

    @Override
    public Object loadData() {
        // Returns a fixed value; this class loads its list through initData and lazyLoad instead.
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        // Subscribes to the five event types that onMsg handles; the subscription is removed in
        // onDestroy.
        EventBus.register(this, new String[]{"SEND_HOME_TOP", "VIDEO_LIST_REQUEST_LOADMORE"
                , "HOME_SCROLL_TO_POSITION", "REFRESH_VIDEOINFO", "login_succeed"});
        homeView = inflater.inflate(R.layout.fragment_home_b, container, false);
        // The handler must exist before initView and initData, which post the guide runnable and
        // the cache or load messages to it.
        handler = new HomeHandler(HomeFragment_b.this);
        _adPresenter = new AdPresenterImpl(getActivity());
        // Cleared on each new view so lazyLoad can fetch again for a recreated view.
        isInit = false;
        isLoad = false;
        setRootView(homeView);
        // initView runs before initData because the ad callback and the cache message both call
        // into the adapter that initView creates.
        initView();
        initData();
        return homeView;
    }

    @Override
    public View createSuccessView() {
        // No separate success view is built; the inflated layout is handed over through
        // setRootView.
        return null;
    }

    private void initData() {
        // Ads are requested alongside the cache read, and neither waits for the other; whichever
        // finishes second still gets the ads applied, in either this callback or refreshUI.
        fetchAdData();
        // Reading and parsing the cache happen off the main thread; the result comes back only as
        // a handler message.
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                displayCache();
            }
        });

    }

    private void fetchAdData() {
        _adPresenter.loadAds(new AdLoadCallback() {
            @Override
            public void onFailure(int statusCode, Throwable e) {
            }

            @Override
            public void onSuccess(int statusCode, List<AdBean> adBeans) {
                mAdBeans = adBeans;
                // Attaches the new ads to the items already shown. If mBody is still empty nothing
                // is attached here, and refreshUI does it when a page arrives.
                setAdDataToHomeData(mBody);
                adapter.refreshAll();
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
        // Fetches only after initialisation and while visible, and then only if no fetch has run
        // yet or the list is still empty.
        if (isInit && isVisible) {
            if (!isLoad||mBody.size()==0){
                fetHomeData(false);
            }
        }
    }

    private void initView() {
        swrfl_home = (SwipeRefreshLoadMoreLayout) homeView.findViewById(R.id.swrfl_home);
        swrfl_home.setEnableAutoLoadMore(true);
        swrfl_home.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.debug(TAG, "首页刷新");
                CommonTools.trackEventWithLabel("刷新页面", "home-refresh-click", "首页");
                // A pull-to-refresh reloads page 0 and asks for ads again.
                fetHomeData(false);
                fetchAdData();
            }
        });
        swrfl_home.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Logger.debug(TAG, "首页加载更多");
                CommonTools.trackEventWithLabel("加载数据", "home-loadnew-click", "首页");
                fetHomeData(true);
                hideLoadingView();
            }
        });

        rv_home = (RecyclerView) homeView.findViewById(R.id.rv_home);
        // Two vertical columns of varying item heights.
        SafeStaggeredGridLayoutManager manager = new SafeStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rv_home.setLayoutManager(manager);
        rv_home.setItemAnimator(new MyItemAnimator());
        // The same spacing feeds the item decoration and, halved, the side padding. For example,
        // if dp2px returns 6 px, each side gets 3 px; with 7 px, integer division also gives 3.
        int itemSpace = DensityUtils.dp2px(getActivity(), 3);
        HomeItemDecoration decoration = new HomeItemDecoration(itemSpace);
        rv_home.addItemDecoration(decoration);
        adapter = new HomeAdapter_simple(getActivity(), mBody, false);
        rv_home.setAdapter(adapter);
        // Posted through the handler, so removeCallbacksAndMessages in onDestroy drops it if the
        // 500 ms have not yet passed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGuide();
            }
        }, 500);
        int padding = itemSpace / 2;
        rv_home.setPadding(padding, 0, padding, 0);
    }

    /**
     * Runs on a background executor. Whatever the cache holds, it ends by sending exactly one
     * message: LOAD_CACHE_SUCCESS with the cached items for mBody, otherwise LOAD_DATA so
     * the network is asked instead. If the fragment is no longer added after parsing, nothing is
     * sent.
     */
    private void displayCache() {
        Logger.debug(TAG, "display cache");
        String cacheJson = CacheUtil.getCache(cacheKeyHome);

        if (TextUtils.isEmpty(cacheJson)) {
            handler.sendEmptyMessage(LOAD_DATA);
        } else {
            VideoListBean cacheBody = JsonUtils.fromJson(cacheJson, VideoListBean.class);
            if (isAdded()) {
                if (cacheBody == null) {
                    handler.sendEmptyMessage(LOAD_DATA);
                } else {
                    List<VideoListBean.VideoBean> videoBeen = cacheBody.getBody();
                    if (videoBeen != null && !videoBeen.isEmpty()) {
                        // mBody is filled in loadCacheSuccess on the handler's thread, where the
                        // adapter is told.
                        handler.obtainMessage(LOAD_CACHE_SUCCESS, videoBeen).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(LOAD_DATA);
                    }
                }
            }
        }
    }


    /**
     * Runs on the handler's thread with the list from displayCache. It replaces the shown items
     * and then sends LOAD_DATA, so cached content is always followed by a network attempt. curPn
     * stays 0 here, which fetHomeData handles on load-more.
     */
    private void loadCacheSuccess(List<VideoListBean.VideoBean> cached) {
        mBody.clear();
        mBody.addAll(cached);
        setPageNormal();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        handler.sendEmptyMessage(LOAD_DATA);
    }


    /**
     * Starts one page request. A refresh asks for page 0; a load-more asks for curPn. Results,
     * failures and the no-network case each become handler messages, and load-more outcomes are
     * also posted as HOME_LOADMORE_FINISH events.
     */
    protected void fetHomeData(final boolean isLoadMore) {
        isLoad = true;
        isInit = true;
        if (NetworkUtils.isNetworkAvailable()) {
            if (!isLoadMore) {
                // The spinner is switched on through post, so it runs on the layout's own thread
                // after any pending layout pass.
                curPn = 0;
                swrfl_home.post(new Runnable() {
                    @Override
                    public void run() {
                        swrfl_home.setRefreshing(true);
                    }
                });
            } else if (mBody.size() > 0 && curPn == 0) {
                // Covers a list filled from the cache, where curPn was never advanced. With 20
                // cached items and curPn 0, a load-more asks for pn=1 instead of requesting page 0
                // again.
                curPn += 1;
            }

            Map<String, String> params = new HashMap<>();
            params.put("pn", String.valueOf(curPn));
            params.put("rn", String.valueOf(PAGE_SIZE));
            // The current time in milliseconds, sent under this name on every request.
            params.put("signature", String.valueOf(System.currentTimeMillis()));
            // callHome keeps only the latest request so onDestroy can cancel it. The callback
            // sends messages instead of touching views directly.
            callHome = ApiClient.get(ApiUrls.baseUrl + ApiUrls.homeListPath, params, true, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, final String response) {
                    // body can be null if parsing fails; it is still sent, and refreshUI ignores a
                    // null obj.
                    VideoListBean body = JsonUtils.fromJson(response, VideoListBean.class);
                    Message msg = Message.obtain();
                    if (isLoadMore) {
                        msg.what = LOADMORE_SUCCESS;
                    } else {
                        msg.what = REFRESH_SUCCESS;
                    }
                    msg.obj = body;
                    handler.sendMessage(msg);
                    if (!isLoadMore && body != null) {
                        // Only a refresh that parsed is cached, so the cache always holds a first
                        // page.
                        CacheUtil.putCache(cacheKeyHome, response);
                    }
                    if (isLoadMore && getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The raw response is forwarded with the finish event, on the UI
                                // thread, and only while the fragment is attached.
                                EventBus.post(this, "HOME_LOADMORE_FINISH", LOADMORE_SUCCESS, response);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    // A failed request only stops the indicators; existing items stay and no error
                    // page is shown.
                    handler.sendEmptyMessage(FAILURE);
                    if (isLoadMore && getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.post(this, "HOME_LOADMORE_FINISH", FAILURE);
                            }
                        });
                    }
                }
            });
        } else {
            // NO_NETWORK stops the indicators and shows the no-network state. A refresh also sends
            // REFRESH_FAILURE, which switches to the error page only when the list is empty. The
            // load-more event is posted directly on the calling thread.
            handler.sendEmptyMessage(NO_NETWORK);
            if (isLoadMore) {
                EventBus.post(this, "HOME_LOADMORE_FINISH", NO_NETWORK);
            } else {
                handler.sendEmptyMessage(REFRESH_FAILURE);
            }
        }
    }


    @Override
    public void onMsg(Object sender, String type, Object... o) {
        // Each type is tested separately, so each message runs only the branch whose type matches.
        if ("login_succeed".equals(type)) {
            //登录成功，刷新首页
            fetHomeData(false);
        }
        if ("SEND_HOME_TOP".equals(type)) {
            if (rv_home.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                ((StaggeredGridLayoutManager) rv_home.getLayoutManager()).scrollToPositionWithOffset(0, 0);
            }
        }

        if ("VIDEO_LIST_REQUEST_LOADMORE".equals(type)) {
            fetHomeData(true);
        }

        if ("REFRESH_VIDEOINFO".equals(type)) {
            // Only a VideoInfoBean payload is used; anything else is ignored.
            if (o[0] != null && o[0] instanceof VideoInfoBean) {
                refreshVideoInfo((VideoInfoBean) o[0]);
            }

        }

        if ("HOME_SCROLL_TO_POSITION".equals(type)) {
            if (rv_home.getLayoutManager() instanceof StaggeredGridLayoutManager
                    && o[0] != null) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) rv_home.getLayoutManager();
                // Exceptions from the cast or the scroll are caught and ignored, so an unexpected
                // payload leaves the list where it was.
                try {
                    String v_id = (String) o[0];
                    if (mBody != null && !TextUtils.isEmpty(v_id)) {
                        int position = 0;
                        int activitiesSize = 0;
                        // position ends at the index of the first item whose v_id matches, or at
                        // mBody.size() if none does. activitiesSize counts event items met before
                        // the match and is only logged.
                        for (VideoListBean.VideoBean videoBean : mBody) {
                            if ("1".equals(videoBean.getIs_event())) {
                                activitiesSize++;
                            }
                            if (TextUtils.isEmpty(videoBean.getV_id())||!v_id.equals(videoBean.getV_id())) {
                                position++;
                            } else {
                                break;
                            }
                        }

                        Logger.debug(TAG, "scrollPosition:" + position + "\tmBody.size()" + mBody.size() + "\tactivitiesSize" + activitiesSize);

                        // Targets near the end scroll to six before the end instead. With 40 items
                        // and position 37, the gap is 3: no load, scroll to 34. At position 39 or
                        // an unknown id (gap 1 or 0), the next page is also requested.
                        if (Math.abs(mBody.size() - position) < 6) {
                            if (Math.abs(mBody.size() - position) <= 2) {
                                fetHomeData(true);
                            }
                            layoutManager.scrollToPosition(mBody.size() - 6);
                        } else {
                            layoutManager.scrollToPositionWithOffset(position, 0);
                        }

                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Copies the like state and the love, comment and share counts into every item with the same
     * v_id. It does not stop at the first match, and it notifies each changed row with the
     * "REFRESH_VIDEOINFO" payload so the adapter can do a partial rebind.
     */
    private void refreshVideoInfo(VideoInfoBean videoInfoBean) {
        if (mBody != null && mBody.size() > 0) {
            int index = 0;
            for (VideoListBean.VideoBean videoBean : mBody) {
                if (videoInfoBean.getV_id().equals(videoBean.getV_id())) {
                    videoBean.setIs_sendlove(videoInfoBean.getIs_sendlove());
                    videoBean.setLove_count(videoInfoBean.getPro_love_count());
                    videoBean.setComment_count(videoInfoBean.getComment_count());
                    videoBean.setShare_count(videoInfoBean.getShare_count());
                    adapter.notifyItemChanged(index, "REFRESH_VIDEOINFO");
                }
                index++;
            }
        }

    }

    private void hideRefresh() {
        if (swrfl_home != null) {
            swrfl_home.setRefreshing(false);
        }
    }

    private void hideLoadMore() {
        if (swrfl_home != null) {
            swrfl_home.setLoadingMore(true);
        }
    }

    /**
     * Static with a weak reference, so messages still queued do not keep the fragment alive.
     * Created in onCreateView, it runs on that thread's looper.
     */
    private static class HomeHandler extends Handler {
        private WeakReference<HomeFragment_b> fragmentRef;

        private HomeHandler(HomeFragment_b fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private void clearFragment() {
            fragmentRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs posted runnables such as the guide task first; those carry
            // what 0, which matches no case below.
            super.dispatchMessage(msg);

            // After clearFragment or garbage collection the reference is null and the message is
            // dropped.
            HomeFragment_b fragment = fragmentRef.get();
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
                    case LOAD_DATA:
                        fragment.fetchNetwrokData();
                        break;
                    case LOAD_CACHE_SUCCESS:
                        fragment.loadCacheSuccess((List<VideoListBean.VideoBean>) msg.obj);
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Called from LOAD_DATA after the cache step. On the home tab it always fetches; otherwise it
     * fetches only when the bandwidth estimate is GOOD or EXCELLENT, and if not, the cached list
     * stays until lazyLoad or a refresh fetches. The host is cast to MainActivity.
     */
    private void fetchNetwrokData() {
        isInit = true;
        if (isAdded()) {
            if (((MainActivity) getActivity()).isHome()) {
                fetHomeData(false);
            } else {
                final ConnectionQuality quality = ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
                if (quality == ConnectionQuality.EXCELLENT || quality == ConnectionQuality.GOOD) {
                    fetHomeData(false);
                }
            }
        }
    }

    private void showPageError() {
        // The error page replaces content only when nothing is shown, so cached or earlier items
        // stay visible after a failed refresh.
        if (mBody.isEmpty() && isAdded()) {
            setPageError();
            setPageTip(R.string.pull_down_refresh_tip);
        }
    }

    /**
     * Applies a parsed page on the handler's thread. A null body or a null item list changes
     * nothing and leaves curPn as it was.
     */
    private void refreshUI(Message msg, boolean isLoadMore) {
        setPageNormal();
        if (msg.obj != null) {
            List<VideoListBean.VideoBean> lists = ((VideoListBean) msg.obj).getBody();
            if (lists != null) {
                Logger.debug(TAG, "bodySize:" + lists.size());
                if (!isLoadMore) {
                    // All ads are freed before the new first page takes them, so they are handed
                    // out from the start again.
                    resetAd();
                    int oldSize = mBody.size();
                    if (oldSize > 0) {
                        mBody.clear();
                        // Old rows are reported as removed before the new ones are added;
                        // notifyDataSetChanged below then rebinds the whole list.
                        adapter.notifyItemRangeRemoved(0, oldSize);
                    }
                    mBody.addAll(lists);
                    setAdDataToHomeData(lists);
                    // After page 0 this makes curPn 1, so the next load-more asks for page 1.
                    curPn += 1;
                    adapter.notifyDataSetChanged();
                } else {
                    int oldSize = mBody.size();
                    mBody.addAll(lists);
                    curPn += 1;
                    setAdDataToHomeData(lists);
                    // With 20 shown and 20 new items, rows 20 to 39 are reported as inserted. Ads
                    // go onto the new page only, and since those are the same objects now in
                    // mBody, the shown rows get them.
                    adapter.notifyItemRangeInserted(oldSize, lists.size());
                }

            }
        }
    }

    /**
     * For each item whose is_ad value is non-empty, the first ad not yet used is attached and
     * marked used. If ads run out, later slots get no new ad; with three slots and two ads, only
     * the first two slots are filled. Exceptions are caught and ignored.
     */
    private void setAdDataToHomeData(List<VideoListBean.VideoBean> videoBeen) {
        try {
            if (mAdBeans != null && videoBeen != null && !videoBeen.isEmpty()) {
                for (int i = 0; i < videoBeen.size(); i++) {
                    VideoListBean.VideoBean videoBean = videoBeen.get(i);
                    if (!TextUtils.isEmpty(videoBean.getIs_ad())) {
                        for (AdBean adBean : mAdBeans) {
                            if (adBean != null && !adBean.isUse()) {
                                videoBean.setAdBean(adBean);
                                adBean.setUse(true);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Marks every ad unused so the next refresh can hand them out again.
     */
    private void resetAd() {
        if (mAdBeans != null) {
            for (AdBean adBean : mAdBeans) {
                if (adBean != null) {
                    adBean.setUse(false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        // Unregisters, stops the ad presenter and both requests, then empties the handler queue
        // and drops its fragment reference, so no late callback or message reaches this fragment.
        EventBus.unregister(this);
        if (_adPresenter != null) {
            _adPresenter.destroy();
        }
        if (callHome != null) {
            callHome.cancel();
        }
        if (callRate != null) {
            callRate.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.clearFragment();
        }

        super.onDestroy();
    }

    /**
     * Left empty here; called right after a load-more starts.
     */
    protected void hideLoadingView() {

    }

    private void showGuide() {
        try {
            // The rating request goes out only when the host is a MainActivity that reports the
            // guide should show; exceptions are ignored.
            if (getActivity() != null && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isShowGuideRate()) {
                requestGuideRateInfo();
            }
        } catch (Exception e) {

        }
    }

    private void requestGuideRateInfo() {
        // Sent without parameters; the reply is parsed on the callback's thread and applied on the
        // UI thread, and failures are ignored.
        callRate = ApiClient.get(ApiUrls.baseUrl + "/user/guide/ratecms", null, true, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                Logger.debug(TAG, response);
                if (!TextUtils.isEmpty(response)) {
                    GuideRateBean guideRateBean = JsonUtils.fromJson(response, GuideRateBean.class);
                    if (guideRateBean != null && guideRateBean.getBody() != null) {
                        final GuideRateBean.GuideRateBody guideRateBody = guideRateBean.getBody();
                        if (getActivity() != null && isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshGuideUI(guideRateBody.getInfo());
                                }
                            });

                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {

            }
        });
    }

    /**
     * Fills the banner's title and two buttons from info and shows it, pushing the list down.
     * Either button hides the banner and restores the margin; the left opens feedback, the right
     * opens the store page.
     */
    private void refreshGuideUI(GuideRateBean.GuideRate info) {
        if (swrfl_home != null && isAdded() && info != null) {
            final RelativeLayout guideLayout = (RelativeLayout) homeView.findViewById(R.id.rl_home_guide);
            TextView tv_title = (TextView) homeView.findViewById(R.id.tv_home_guide_title);
            final TextView tv_right = (TextView) homeView.findViewById(R.id.tv_home_guide_right);
            final TextView tv_left = (TextView) homeView.findViewById(R.id.tv_home_guide_left);

            tv_title.setText(info.getFirstview());
            tv_left.setText(info.getButtona());
            tv_right.setText(info.getButtonb());

            tv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideLayout.setVisibility(View.GONE);
                    changeContentMargin(false);
                    CommonTools.trackEvent("评分引导", "rate-guide-feedback-sure-click");
                    startActivity(new Intent(getActivity(), FeedBackActivity.class));
                }
            });
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideLayout.setVisibility(View.GONE);
                    changeContentMargin(false);
                    CommonTools.trackEvent("评分引导", "rate-guide-rate-sure-click");
                    if (CommonTools.isGooglePlayInstalled()) {
                        CommonTools.openAppStorePage(getActivity());
                    } else {
                        // When the store app is absent, the store's web page is opened through any
                        // app that handles a VIEW intent.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.solrorel.me");
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            });
            guideLayout.setVisibility(View.VISIBLE);
            CommonTools.trackEvent("评分引导", "rate-guide-display");
            changeContentMargin(true);
        }
    }

    /**
     * Sets the list's top margin to 76 dp while the banner shows and to 0 otherwise; the list's
     * parent must give it FrameLayout.LayoutParams for the cast to succeed.
     */
    private void changeContentMargin(boolean isshow) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) swrfl_home.getLayoutParams();
        if (isshow) {
            lp.topMargin = DensityUtils.dp2px(getActivity(), 76);
        } else {
            lp.topMargin = DensityUtils.dp2px(getActivity(), 0);
        }

        swrfl_home.setLayoutParams(lp);
    }


}
