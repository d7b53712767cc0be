/*
 * Shows the help page: a header holding a banner, which is either a cover image or a video, above
 * a list of help questions fetched from the server. Pull-to-refresh asks for page 0 and replaces
 * the list, while load-more asks for the current pageNumber and appends. Both paths share
 * requestDataFromServer and one response callback, which fills the banner and the list and then
 * notifies the adapter that holds the same mList. Tapping a question opens ProblemActivity for
 * that item. The video player is released on pause, and the last pending request is cancelled on
 * destroy.
 */
package com.solrorel.me.ui.fragment;

import android.graphics.Bitmap;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.roundedimageview.RoundedImageView;
import com.solrorel.me.R;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.bean.HelpBean;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.VideoPlayerManager;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.activity.ProblemActivity;
import com.solrorel.me.ui.adapter.HelpAdapter;
import com.solrorel.me.ui.widgets.RatioDatumMode;
import com.solrorel.me.ui.widgets.VideoPlayerLayout;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

public class HelpFragment extends BaseFragment {
    private static final String TAG = "HelpFragment";
    /**
     * Sent as rn, the number of items asked for per request.
     */
    private static final int PAGE_SIZE = 50;
    private RoundedImageView iv_help_cover;
    private VideoPlayerLayout vpl_help_video;
    private ListView lv_help;
    private SwipeRefreshLoadMoreLayout swfl_help;
    /**
     * The adapter is given this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<HelpBean.QList> mList = new ArrayList<HelpBean.QList>();
    private HelpAdapter mAdapter;
    /**
     * Holds only the latest request; an earlier one is no longer reachable for cancelling.
     */
    private RequestHandle call;
    /**
     * The pn value for the next request; it advances only after a non-empty page arrives.
     */
    private int pageNumber = 0;

    @Override
    public View createSuccessView() {
        View view = View.inflate(getActivity(), R.layout.fragment_help, null);
        CommonTools.sendScreenView(getActivity(), "help-page");
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        swfl_help = (SwipeRefreshLoadMoreLayout) view.findViewById(R.id.swfl_help);
        lv_help = (ListView) view.findViewById(R.id.lv_help);
        // The header is added before setAdapter, which ListView required before API 19.
        initHeader();
        swfl_help.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestDataFromServer(false);
            }
        });
        swfl_help.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestDataFromServer(true);
            }
        });
        lv_help.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position 0 is the header view
                if (i > 0 && mList.size() >= i) {
                    HelpBean.QList item = mList.get(i - 1);
                    CommonTools.trackEventWithLabel("help",
                            item.getGuide_tag()+"-click", "help-item");
                    ProblemActivity.start(getActivity(), item.getGuide_tag(), item.getType());
                }
            }
        });
        mAdapter = new HelpAdapter(getActivity(), mList);
        lv_help.setAdapter(mAdapter);
    }

    private void initHeader() {
        View view = View.inflate(getActivity(), R.layout.layout_help_header, null);
        vpl_help_video = (VideoPlayerLayout) view.findViewById(R.id.vpl_help_video);
        iv_help_cover = (RoundedImageView) view.findViewById(R.id.iv_help_cover);
        lv_help.addHeaderView(view);
    }

    private void initData() {
        // Without a network only a toast is shown, and the list stays empty until the user pulls
        // to refresh.
        if (NetworkUtils.isNetworkAvailable()) {
            requestDataFromServer(false);
        } else {
            ToastUtils2.showToast(getActivity(), getResources().getString(R.string.network_error));
        }
    }

    private void requestDataFromServer(final boolean isLoadMore) {
        // A refresh restarts at page 0. Trace: a refresh sends pn 0 and moves pageNumber to 1, a
        // load-more then sends pn 1 and moves it to 2, and a new refresh sends pn 0 again and
        // leaves pageNumber at 1.
        if (!isLoadMore) {
            pageNumber = 0;
        }
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("rn", String.valueOf(PAGE_SIZE));
        requestParams.put("pn", String.valueOf(pageNumber));
        call = ApiClient.request(ApiUrls.baseUrl + "/user/guide/index", requestParams, new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // Indicators are stopped before the attach check, so they also stop when the
                // response arrives late.
                hideLoading();
                // The response can arrive after the fragment has been detached, and getResources
                // throws on a detached fragment.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                ToastUtils2.showToast(getActivity(),getResources().getString(R.string.network_error));
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                hideLoading();
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    ToastUtils2.showToast(getActivity(), getResources().getString(R.string.please_retry_later));
                    return;
                }
                HelpBean bean = JsonUtils.fromJson(content, HelpBean.class);
                // A missing head or a non-zero status is treated as a failed request.
                if (bean == null || bean.getHead() == null || bean.getHead().getStatus() != 0) {
                    ToastUtils2.showToast(getActivity(), getResources().getString(R.string.please_retry_later));
                    return;
                }
                if (bean.getBody() == null) {
                    ToastUtils2.showToast(getActivity(), getResources().getString(R.string.please_retry_later));
                    return;
                }
                HelpBean.Banner banner = bean.getBody().getBanner();
                if (banner != null) {
                    // An empty video URL selects the still cover image; otherwise the video player
                    // is shown with its own cover picture.
                    if (TextUtils.isEmpty(banner.getVideo_url())) {
                        iv_help_cover.setVisibility(View.VISIBLE);
                        vpl_help_video.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(banner.getCover_pic(),
                                iv_help_cover, ImageOptions.coverOptions, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        if (loadedImage != null && iv_help_cover != null) {
                                            // The loaded bitmap's width and height are passed to
                                            // setRatio with DATUM_WIDTH, so the cover follows the
                                            // image's proportions.
                                            iv_help_cover.setRatio(RatioDatumMode.DATUM_WIDTH,loadedImage.getWidth(),loadedImage.getHeight());
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
                    } else {
                        vpl_help_video.setVisibility(View.VISIBLE);
                        iv_help_cover.setVisibility(View.GONE);
                        vpl_help_video.setCoverUrl(banner.getVideo_pic());
                        vpl_help_video.setUrl(banner.getVideo_url());
                    }

                }
                List<HelpBean.QList> list = bean.getBody().getQlist();
                // The list is cleared only once a refresh succeeds, so a failed refresh keeps the
                // old items on screen while load-more appends.
                if (!isLoadMore) {
                    mList.clear();
                }
                // An empty page leaves pageNumber as it was, so the next load-more asks for the
                // same page again.
                if (list != null && list.size() > 0) {
                    mList.addAll(list);
                    pageNumber++;
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void hideLoading() {
        // Both indicators are turned off whichever kind of request finished.
        if (swfl_help != null) {
            swfl_help.setRefreshing(false);
            swfl_help.setLoadingMore(false);
        }
    }

    @Override
    public Object loadData() {
        return 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on pause stops the banner video whenever the page leaves the foreground.
        VideoPlayerManager.getInstance().release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the callback from running against a destroyed fragment.
        if (call != null) {
            call.cancel();
        }
    }
}
