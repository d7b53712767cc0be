/*
 * Shows one tag's activity page: a header built from the activity detail, then a two-column grid
 * of videos with a hot tab and a new tab, each with its own list and page counter. The detail
 * request must succeed before any list request is sent, because fetchHot and fetchNew do nothing
 * while headerBodyData is null. Every network callback only posts a message to ActivityHandler, so
 * all UI changes run on the handler's looper thread. The shoot button either opens the recorder
 * directly or first downloads the activity's music. The download is cancelled in onPause and
 * onDestroy.
 */
package com.solrorel.me.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.ActivityDetailBean;
import com.solrorel.me.bean.ChallengeTop;
import com.solrorel.me.bean.HotVideoBean;
import com.solrorel.me.bean.MoreMusicBean;
import com.solrorel.me.bean.MusicBean;
import com.solrorel.me.bean.TagBean;
import com.solrorel.me.download.ImageDownloader;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.recorder.VideoRecordManager;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ShareBoard;
import com.solrorel.me.tools.VideoEncoderManager;
import com.solrorel.me.ui.adapter.ActivitiesAdapter2;
import com.solrorel.me.ui.fragment.ChallengeTopFragment;
import com.solrorel.me.ui.widgets.CircleProgress;
import com.solrorel.me.ui.widgets.HeaderVideoRecyclerView;
import com.solrorel.me.ui.widgets.SpacesActivitiesItemDecoration;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import com.solrorel.me.json.JsonUtils;

/**
 * 活动聚合页
 */
public class ActivitiesActivity extends SwipeBackActivity {
    private static final String TAG = ActivitiesActivity.class.getSimpleName();
    /**
     * Sent as "rn" on every list request, so each page asks for up to 30 videos.
     */
    private static final int PAGE_SIZE = 30;
    private TextView tv_title;
    private TitleBar titleView;
    private View rl_activity_shoot_pop, rl_activity_challenge_tip;
    private SwipeRefreshLoadMoreLayout swrfl_actvity;
    private HeaderVideoRecyclerView rv_activities;
    /**
     * Backing lists for the two tabs. The adapter holds whichever list matches mIsHot, so these
     * objects are cleared and refilled in place rather than replaced.
     */
    private ArrayList<HotVideoBean.HotVideo> mListNew = new ArrayList<>();
    private ArrayList<HotVideoBean.HotVideo> mListHot = new ArrayList<>();
    /**
     * Next page numbers sent as "pn". A refresh resets them to 0, and each non-empty page
     * increments them. For example, a refresh that returns 30 items leaves the counter at 1, so
     * the next load-more asks for pn=1.
     */
    private int mCurrentPnHot = 0, mCurrentPnNew = 0;
    /**
     * Message codes for ActivityHandler. Each async result is turned into one of these values so
     * that dispatchMessage can pick the matching UI update.
     */
    private static final int HOT_REFRESH_SUCCESS = 0;
    private static final int HOT_LOADMORE_SUCCESS = 1;
    private static final int HOT_FAILURE = 2;
    private static final int NEW_REFRESH_SUCCESS = 3;
    private static final int NEW_LOADMORE_SUCCESS = 4;
    private static final int NEW_FAILURE = 5;
    private static final int REFRESH_FAILURE = 6; //网络异常，联网失败
    private static final int NO_NETWORK = 7;  //网络异常，联不上网
    private static final int REFRESH_SUCCESS = 8;

    /**
     * The activity detail body. Null until the first detail response succeeds, and most actions
     * (list fetches, shooting, sharing) check it and fall back to fetchActivityData when it is
     * missing.
     */
    private ActivityDetailBean.ActivityDetail headerBodyData;
    /**
     * Body of the most recent hot-list response, kept for the share image. A load-more response
     * replaces it too, so it holds only the latest page.
     */
    private List<HotVideoBean.HotVideo> body_hot;
    private ActivitiesAdapter2 mActivitiesAdapter;

    private ShareBoard shareBoard;
    /**
     * Handles of the in-flight requests, kept so onDestroy can cancel them. Each new request
     * overwrites the previous handle of the same kind.
     */
    private RequestHandle callHot, callNew, callActivity;
    /**
     * True while the hot tab is selected. It decides which list fetchListData loads and which list
     * changes are announced to the adapter.
     */
    private boolean mIsHot = true;
    private String tag_id;
    private CircleProgress pb_download_music_loading;
    private CallbackManager callbackManager;
    private ChallengeTopFragment challengeTopFragment;//冠军榜

    /**
     * Starts from the "shoot_type" extra, and is recomputed from the server's shoot type in
     * refreshActivityUI unless force_common_activity is set. It selects the challenge hot-video
     * URL and hides the header video.
     */
    private boolean isChallenge = false;
    /**
     * When true, isChallenge stays false whatever shoot type the intent or the server reports.
     */
    private boolean force_common_activity = false;
    /**
     * Created in the field initializer, so it is bound to the looper of the thread that constructs
     * the activity. It holds the activity only weakly.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    /**
     * Opens the page for a tag with no shoot type, so isChallenge starts false until the detail
     * response arrives.
     */
    public static void start(Context context, String tag_id) {
        Intent intent = new Intent(context, ActivitiesActivity.class);
        intent.putExtra("tag_id", tag_id);

        context.startActivity(intent);
    }

    /**
     * Opens the page with a shoot type. "3" makes the page start in challenge mode.
     */
    public static void start(Context context, String tag_id, String shoot_type) {
        Intent intent = new Intent(context, ActivitiesActivity.class);
        intent.putExtra("tag_id", tag_id);
        intent.putExtra("shoot_type", shoot_type);
        context.startActivity(intent);
    }

    /**
     * Opens the page in forced common mode, so challenge handling is never used even for a
     * challenge tag.
     */
    public static void startCommonActivity(Context context, String tag_id) {
        Intent intent = new Intent(context, ActivitiesActivity.class);
        intent.putExtra("tag_id", tag_id);
        intent.putExtra("force_common_activity", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty tag_id ends the activity below, before any view or listener is set
        // up.
        tag_id = getIntent().getStringExtra("tag_id");
        try {
            // The shoot_type extra is read only when the common mode is not forced. Any exception
            // while reading extras leaves the defaults, isChallenge false and
            // force_common_activity false.
            force_common_activity = getIntent().getBooleanExtra("force_common_activity", false);
            String shoot_type = getIntent().getStringExtra("shoot_type");

            if (force_common_activity) {
                isChallenge = false;
            } else {
                isChallenge = "3".equals(shoot_type); //是否是挑战赛
            }

        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(tag_id)) {
            finish();
            return;
        }

        // The callback manager is shared with ShareBoard and also receives onActivityResult, so
        // share results from other screens return through it.
        callbackManager = CallbackManager.Factory.create();
        shareBoard = new ShareBoard(callbackManager);
        initViews();
        initData();
        // Registered after the views exist, because ReceiveMsg can trigger shootClick, which
        // touches those views.
        EventBusHolder.getEventBus().register(this);
    }


    @Override
    protected int getLayoutID() {
        return R.layout.activities_activity;
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        // Keeps the title text view and the bar itself; refreshActivityUI later sets the tag name
        // and the share icon on them.
        tv_title = titleBar.getTitleView();
        titleView = titleBar;
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
    }

    /**
     * 分享按钮
     */
    @Override
    public void onClickBtnRight() {
        super.onClickBtnRight();
        // Sharing needs both the detail and at least one hot-list response. The share image is the
        // first hot video's image, or the activity image when that page was empty.
        if (headerBodyData != null) {
            if (body_hot != null) {
                shareBoard.bindActivity(this, headerBodyData, (body_hot.size() > 0 ? body_hot.get(0).getImg_url() : headerBodyData.getImg_url()));
                shareBoard.showShareDialog();
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so share dialogs opened through ShareBoard can complete.
        if (shareBoard != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * EventBus subscriber for plain string events. The string "download_challenge_music" starts
     * the same shoot flow as the shoot button; every other string is ignored.
     */
    @Subscribe
    public void ReceiveMsg(String msg) {
        if ("download_challenge_music".equals(msg)) {
            shootClick();
        }
    }

    /**
     * init View
     */
    private void initViews() {
        // Applies the status bar styling to the root layout, then wires the views this screen
        // uses.
        setStatusT(findViewById(R.id.ll_activities));

        rl_activity_challenge_tip = findViewById(R.id.rl_activity_challenge_tip);
        rl_activity_shoot_pop = findViewById(R.id.rl_activity_shoot_pop);
        pb_download_music_loading = (CircleProgress) findViewById(R.id.pb_download_music_loading);
        ImageButton btn_shoot = (ImageButton) super.findViewById(R.id.btn_shoot2);
        swrfl_actvity = (SwipeRefreshLoadMoreLayout) findViewById(R.id.swrfl_activity);
        rv_activities = (HeaderVideoRecyclerView) findViewById(R.id.rv_activities);
        rv_activities.setVisibility(View.VISIBLE);
        // Lets the refresh layout start load-more on its own when the list is scrolled to its end.
        swrfl_actvity.setEnableAutoLoadMore(true);
        // Tapping the challenge tip hides it at once; startShootAnimation makes it visible again.
        rl_activity_challenge_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_activity_challenge_tip.setVisibility(View.GONE);
            }
        });
        if (btn_shoot != null) {
            btn_shoot.setVisibility(View.VISIBLE);
            btn_shoot.setOnClickListener(new ShootClickListener());
        }
        // Pull-to-refresh reloads only the current tab's first page once the detail exists.
        // Without the detail, the whole page is requested again.
        swrfl_actvity.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (headerBodyData == null) {
                    fetchActivityData();  //不能单独刷新list,重新获取下activity数据进行刷新
                } else {
                    fetchListData(false);
                }
            }
        });

        // Load-more follows the same rule: the next page of the current tab, or the detail first
        // when it is missing.
        swrfl_actvity.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {

                if (headerBodyData == null) {
                    fetchActivityData();  //不能单独刷新list,重新获取下activity数据进行刷新
                } else {
                    fetchListData(true);
                }
            }
        });


        // Two vertical staggered columns.
        StaggeredGridLayoutManager staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rv_activities.setLayoutManager(staggeredLayoutManager);
        // One 3dp gap is used both by the item decoration and, halved, as side padding on the
        // list. For example, at 9px the padding is 9/2 = 4px on each side because of integer
        // division.
        int spacePx = DensityUtils.dp2px(this, 3);
        SpacesActivitiesItemDecoration spacesItemDecoration = new SpacesActivitiesItemDecoration(spacePx);
        rv_activities.addItemDecoration(spacesItemDecoration);

        rv_activities.setVisibility(View.VISIBLE);
        rv_activities.setPadding(spacePx / 2, 0, spacePx / 2, 0);

        // Sets up the music download ring: it starts empty at 270 degrees, with a 3dp transparent
        // unfinished track, a 3dp white finished stroke and no text.
        pb_download_music_loading.setProgress(0);
        pb_download_music_loading.setStartingDegree(270);
        pb_download_music_loading.setUnfinishedStrokeWidth(DensityUtils.dp2px(this, 3));
        pb_download_music_loading.setUnfinishedStrokeColor(getResources().getColor(R.color.transparent_color));
        pb_download_music_loading.setFinishedStrokeWidth(DensityUtils.dp2px(this, 3));
        pb_download_music_loading.setFinishedStrokeColor(getResources().getColor(R.color.white_color));
        pb_download_music_loading.setShowText(false);
    }

    /**
     * request data
     */
    private void initData() {
        // With no network, both NO_NETWORK and REFRESH_FAILURE are queued, so the no-network
        // prompt is shown and the spinner is cleared.
        if (NetworkUtils.isNetworkAvailable()) {
            fetchActivityData();
            if (isChallenge) {
                fetchHot(false);
            }
        } else {
            handler.sendEmptyMessage(NO_NETWORK);
            handler.sendEmptyMessage(REFRESH_FAILURE);
        }
    }

    /**
     * fetch activity data
     */
    private void fetchActivityData() {
        // A null tag_id is treated like no network and only posts NO_NETWORK.
        if (NetworkUtils.isNetworkAvailable() && tag_id != null) {
            // setRefreshing is posted to the view's queue, so the spinner is started from the
            // view's thread after pending layout work.
            swrfl_actvity.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_actvity.setRefreshing(true);
                }
            });

            Map<String, String> params = new HashMap<>();
            params.put("tag_id", tag_id);
            // The "signature" value is the current time in milliseconds, so it differs on every
            // call.
            params.put("signature", String.valueOf(System.currentTimeMillis()));
            callActivity = ApiClient.get(ApiUrls.baseUrl + ApiUrls.ACTIVITY_DETAIL, params, true, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String json) {
                    Logger.info(TAG, json);
                    ActivityDetailBean data = JsonUtils.fromJson(json, ActivityDetailBean.class);
                    Message msg = Message.obtain();
                    msg.what = REFRESH_SUCCESS;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    Logger.error("-------------------- ActivitiesActivity request HttpUrl.ACTIVITY_DETAIL error !");
                    handler.sendEmptyMessage(REFRESH_FAILURE);
                }
            });
        } else {
            handler.sendEmptyMessage(NO_NETWORK);
        }
    }

    /**
     * 刷新，加载更多
     *
     * @param isLoadMore
     */
    protected void fetchListData(boolean isLoadMore) {
        // Chooses the tab's fetch by mIsHot at call time, so a tab switch before the response does
        // not change which list the response fills.
        if (NetworkUtils.isNetworkAvailable()) {
            if (mIsHot) {
                fetchHot(isLoadMore);
            } else {
                fetchNew(isLoadMore);
            }
        } else {
            handler.sendEmptyMessage(NO_NETWORK);
        }
    }

    /***
     * 获取加载热门视频
     *
     * @param isLoadMore
     */
    private void fetchHot(final boolean isLoadMore) {
        // Does nothing until the detail has loaded. A refresh resets the hot page counter to 0
        // before building the request, so a later load-more continues from page 1.
        if (headerBodyData != null) {
            if (!isLoadMore) {
                mCurrentPnHot = 0;
            }
            Map<String, String> params = new HashMap<>();
            if (tag_id != null) {
                params.put("tag_id", tag_id);
                params.put("pn", String.valueOf(mCurrentPnHot));
                params.put("rn", String.valueOf(PAGE_SIZE));
                String url = ApiUrls.baseUrl + ApiUrls.ACTIVITY_HOT_VIDEO;
                // Challenge pages use the full CHALLENGE_HOT_VIDEO URL in place of baseUrl plus
                // the activity path, with the same parameters.
                if (isChallenge) {
                    url = ApiUrls.CHALLENGE_HOT_VIDEO;
                }
                callHot = ApiClient.get(url, params, true, new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String json) {
                        HotVideoBean hotVideoBean = JsonUtils.fromJson(json, HotVideoBean.class);
                        Message msg = Message.obtain();
                        msg.obj = hotVideoBean;
                        // isLoadMore is captured when the request is made, so the response is
                        // applied as a refresh or an append according to how it was requested.
                        if (isLoadMore) {
                            msg.what = HOT_LOADMORE_SUCCESS;
                        } else {
                            msg.what = HOT_REFRESH_SUCCESS;
                        }
                        ActivitiesActivity.this.handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        ActivitiesActivity.this.handler.sendEmptyMessage(HOT_FAILURE);
                    }
                });
            }
        }

    }

    private void fetchNew(final boolean isLoadMore) {
        // Mirrors fetchHot for the new tab, using mCurrentPnNew and the new-video URL, with no
        // challenge variant.
        if (headerBodyData != null) {
            if (!isLoadMore) {
                mCurrentPnNew = 0;
            }
            Map<String, String> params = new HashMap<>();
            if (tag_id != null) {
                params.put("tag_id", tag_id);
                params.put("pn", String.valueOf(mCurrentPnNew));
                params.put("rn", String.valueOf(PAGE_SIZE));
                callNew = ApiClient.get(ApiUrls.baseUrl + ApiUrls.ACTIVITY_NEW_VIDEO, params, true, new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String json) {
                        HotVideoBean latestVideoBean = JsonUtils.fromJson(json, HotVideoBean.class);
                        Message msg = Message.obtain();
                        msg.obj = latestVideoBean;
                        if (isLoadMore) {
                            msg.what = NEW_LOADMORE_SUCCESS;
                        } else {
                            msg.what = NEW_REFRESH_SUCCESS;
                        }
                        ActivitiesActivity.this.handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        ActivitiesActivity.this.handler.sendEmptyMessage(NEW_FAILURE);
                        Logger.info(TAG, " request HttpUrl.HOT_VIDEO error !");
                    }
                });
            }
        }
    }


    /**
     * Stops the refresh spinner through a post, re-enables load-more, and makes the list visible
     * if it was hidden. It runs for every handler result, success or failure.
     */
    private void hideLoading() {
        if (swrfl_actvity != null) {
            swrfl_actvity.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_actvity.setRefreshing(false);
                }
            });
            // Passes true here, as the tab switch does. The load-more branches of refreshHotUI and
            // refreshNewUI pass false when a page comes back empty.
            swrfl_actvity.setLoadingMore(true);
        }
        if (rv_activities != null && rv_activities.getVisibility() != View.VISIBLE) {
            rv_activities.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @desc 拍摄按钮点击
     */
    private void shootClick() {
        // Any tap on shoot dismisses the challenge tip first.
        rl_activity_challenge_tip.setVisibility(View.GONE);
        CommonTools.trackEventWithLabel("拍摄点击", "tag-shoot-click", "tag页面");

        // Shooting proceeds only when the encoder manager reports state 1. Any other state shows
        // the processing toast and stops here.
        if (VideoEncoderManager.getInstance().getState() != 1) {
            Toast.makeText(getApplicationContext(), R.string.main_video_process_tip, Toast.LENGTH_LONG).show();
            return;
        }

        // The recorder state is reset before either path. Shoot types "2" and "3" with music info
        // go through the music download; every other case, including those types without music,
        // opens the plain recorder tagged with this activity.
        if (headerBodyData != null) {
            VideoRecordManager.getInstance().reset();

            //挑战赛、音乐视频流程
            String type = headerBodyData.getShoot_type();
            if (type != null && "2".equals(type) && headerBodyData.getMusicinfo() != null) {
                //下载音乐，启动拍摄
                go2DownLoadMusic();
            } else if (type != null && "3".equals(type) && headerBodyData.getMusicinfo() != null) {
                go2DownLoadMusic();
            } else  //普通拍摄流程
            {
                // Posts ChallengeTop(1) before opening the recorder, the same event
                // go2ShootMusicVideo posts.
                EventBusHolder.getEventBus().post(new ChallengeTop(1));
                VideoRecordManager.getInstance().setVideoTag(new TagBean(tag_id, null, headerBodyData.getTag_name(), null, headerBodyData.getShoot_type(), headerBodyData.getTag_description()));
                VideoRecordManager.getInstance().setVideoType(VideoRecordManager.VIDEO_FROM_RECORD);
                Intent intent = new Intent(this, ShootActivity.class);
                startActivity(intent);
            }
        } else {
            // Without the detail there is nothing to tag the recording with, so the detail is
            // requested and the tap does nothing else.
            fetchActivityData();  // headerBodyData==null,不能拍摄
        }
    }

    /**
     * True from the start of a music download until its success or failure callback, or until
     * cancleDownloadMusic. It keeps a second tap from starting a second download.
     */
    private boolean isDownLoading = false;

    /**
     * The progress ring and the shoot pop are shown and hidden together, following isDownLoading.
     */
    private void setDownLoading() {
        pb_download_music_loading.setVisibility(isDownLoading ? View.VISIBLE : View.GONE);
        rl_activity_shoot_pop.setVisibility(!isDownLoading ? View.GONE : View.VISIBLE);
    }

    /**
     * 下载音乐
     */
    private void go2DownLoadMusic() {
        final MoreMusicBean.MoreMusic music = headerBodyData.getMusicinfo();
        if (music != null) {
            // An empty cache lookup means the track must be downloaded first; otherwise the cached
            // file is used and recording starts at once.
            String filePath = ImageDownloader.getInstance().findCachedMusic(music.getMusic_source());
            if (TextUtils.isEmpty(filePath)) {
                // A repeat tap during a download only shows the progress views again.
                if (isDownLoading) {   //正在下载音乐
                    setDownLoading();
                    Logger.info(TAG, "downloading......please wait");
                } else {  //开始下载
                    pb_download_music_loading.setProgress(0);
                    isDownLoading = true;
                    setDownLoading();
                    // ChallengeTop(2) is posted when a download starts, while the shoot paths post
                    // ChallengeTop(1).
                    EventBusHolder.getEventBus().post(new ChallengeTop(2));
                    ImageDownloader.getInstance().downloadFile(music.getMusic_source(), new ImageDownloader.DownloadCallback() {
                        @Override
                        public void onSuccess(String path) {
                            // The flag is cleared before go2ShootMusicVideo, and the views are
                            // hidden after it, once the recorder has been started.
                            isDownLoading = false;
                            go2ShootMusicVideo(music);
                            setDownLoading();
                        }

                        @Override
                        public void onFailure() {

                            // A failed download resets the ring and hides the download views, so
                            // the next tap starts a new download.
                            pb_download_music_loading.setProgress(0);
                            isDownLoading = false;
                            setDownLoading();
                        }

                        @Override
                        public void onProgress(int progress) {

                            // Re-applies visibility on every progress tick, so the ring shows
                            // again after onPause hid the pop.
                            setDownLoading();
                            pb_download_music_loading.setProgress(progress);
                        }
                    });
                }
            } else { //已经下载，直接开始mv录制
                isDownLoading = false;
                go2ShootMusicVideo(music);
            }
        }
    }

    private void go2ShootMusicVideo(MoreMusicBean.MoreMusic music) {
        // If the detail is missing, it is requested, but this call then stops at the check below
        // because headerBodyData is still null.
        if (headerBodyData == null) {
            fetchActivityData();
        }
        // Looks the cached file up again and requires it, together with the music id and name,
        // before recording. If any is missing, nothing happens.
        String filePath = ImageDownloader.getInstance().findCachedMusic(music.getMusic_source());
        if (headerBodyData != null && filePath != null && music.getMusic_id() != null && music.getMusic_name() != null) {
            VideoRecordManager.getInstance().reset(); //开始拍摄mv
            VideoRecordManager.getInstance().setVideoTag(new TagBean(tag_id, null, headerBodyData.getTag_name(), null, headerBodyData.getShoot_type(), headerBodyData.getTag_description()));
            try {
                EventBusHolder.getEventBus().post(new ChallengeTop(1));
                Intent intent = new Intent(this, ShootActivity.class);
                // Tracks marked as music videos also pass their sample video to the MusicBean;
                // other tracks use the four-argument form.
                intent.putExtra("musicBean", music.isMv() ?
                        new MusicBean(music.getMusic_type(), music.getMusic_id(), music.getMusic_name(), filePath, music.getSample_video())
                        : new MusicBean(music.getMusic_type(), music.getMusic_id(), music.getMusic_name(), filePath));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels through the downloader and clears the flag. The progress views are left as they are;
     * onPause hides the pop itself.
     */
    private void cancleDownloadMusic() {
        ImageDownloader.getInstance().cancelDownload();
        isDownLoading = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters first, so no event can reach shootClick while teardown is running.
        EventBusHolder.getEventBus().unregister(this);

        // Cancels any outstanding detail and list requests by their last stored handles.
        if (callHot != null) {
            callHot.cancel();
        }
        if (callNew != null) {
            callNew.cancel();
        }
        if (callActivity != null) {
            callActivity.cancel();
        }
        if (handler != null) {
            // Drops every queued message and delayed runnable, including the tip fade, then clears
            // the weak reference so late callbacks find no activity.
            handler.removeCallbacksAndMessages(null);
            //释放内存
            handler.clearActivity();
        }
        cancleDownloadMusic();
        // Clears the tags set on the shared recorder manager, then releases the list's video
        // player.
        VideoRecordManager.getInstance().resetTags();
        if(rv_activities != null) {
            rv_activities.releaseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(tag_id)) {
            // Reports a screen view named after the tag each time the page resumes.
            CommonTools.sendScreenView(this, "tag-" + tag_id + "-page");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page resets the ring, hides the pop, pauses the header video and cancels the
        // music download. A download in progress is therefore not resumed when the user returns.
        if (pb_download_music_loading != null) {
            pb_download_music_loading.setProgress(0);
        }

        if (rl_activity_shoot_pop != null) {
            rl_activity_shoot_pop.setVisibility(View.GONE);
        }

        if(rv_activities != null) {
            rv_activities.pauseVideo();
        }
        cancleDownloadMusic();
    }

    private void initAdapter() {
        // Built only once, on the first successful detail response, and bound to the list of the
        // tab selected at that moment.
        if (mActivitiesAdapter == null) {
            if (mIsHot) {
                mActivitiesAdapter = new ActivitiesAdapter2(this, mListHot, headerBodyData);
            } else {
                mActivitiesAdapter = new ActivitiesAdapter2(this, mListNew, headerBodyData);
            }
            //底部按钮click
            mActivitiesAdapter.setParticipateListener(new ShootClickListener());
            //切换new按钮
            mActivitiesAdapter.setTabListener(new ActivitiesAdapter2.TabListener() {
                @Override
                public void onTabSelected(boolean isHot) {
                    // The list is swapped into the adapter only when the tab actually changes.
                    boolean sameTab = (isHot == mIsHot);
                    // Updated before any fetch, so fetchListData below loads the newly chosen tab.
                    mIsHot = isHot;
                    swrfl_actvity.setLoadingMore(true); //新的数据源开始时可以上拉

                    // The chosen tab's first page is fetched only when its list is empty; a tab
                    // that already has data keeps its videos and page counter.
                    if (mIsHot) {
                        if (!sameTab) {
                            mActivitiesAdapter.setVideos(mListHot);
                        }
                        if (headerBodyData == null) {
                            fetchActivityData();
                        }
                        if (mListHot.isEmpty()) {
                            fetchListData(false);
                        }
                    } else {
                        if (!sameTab) {
                            mActivitiesAdapter.setVideos(mListNew);
                        }
                        if (headerBodyData == null) {
                            fetchActivityData();
                        }
                        if (mListNew.isEmpty()) {
                            fetchListData(false);
                        }
                    }
                }
            });
            // A tap on the header cover plays the header video at that position.
            mActivitiesAdapter.setCoverListener(new ActivitiesAdapter2.CoverClickListener() {
                @Override
                public void onCoverClick(int position, ActivitiesAdapter2.HeaderHolder holder) {
                    rv_activities.playVideo(position, holder);
                }
            });
            // Attached here and not in initViews, so the list stays empty until the detail has
            // loaded.
            rv_activities.setAdapter(mActivitiesAdapter);
            swrfl_actvity.setAdapter();
        }
    }


    /**
     * get data refresh UI
     *
     * @param msg
     */
    private void refreshActivityUI(Message msg) {

        // Sets the base page state before parsing. A null body, or a body with no detail, leaves
        // the header and lists unchanged.
        setPageNormal();
        if (msg.obj != null) {
            ActivityDetailBean bodyData = (ActivityDetailBean) msg.obj;
            headerBodyData = bodyData.getBody();
            if (headerBodyData != null) {
                // The server's shoot type decides challenge mode unless it is forced off. A detail
                // with shoot type "3" turns challenge mode on even when the intent had no shoot
                // type.
                if (!force_common_activity) {
                    isChallenge = "3".equals(headerBodyData.getShoot_type());
                }

                headerBodyData.setChallenge(isChallenge);
                initAdapter();
                mActivitiesAdapter.setActivityDetail(headerBodyData);
                if (!isChallenge) {
                    // Challenge pages never get a header video URL.
                    rv_activities.setVideoUrl(headerBodyData.getSource_url());
                }

                // The bouncing challenge tip is shown only when there is a title to display.
                if (!TextUtils.isEmpty(headerBodyData.getTag_name())) {
                    tv_title.setText(headerBodyData.getTag_name());
                    if (isChallenge) {
                        startShootAnimation();
                    }

                } else {
                    tv_title.setText("");

                }
                // The share icon is set only when the detail has an event page link.
                if (!TextUtils.isEmpty(headerBodyData.getEvent_page_herf()) && titleView != null) {
                    titleView.getRightButton().setImageResource(R.drawable.img_page_share);
                }

                // Challenge pages fetch only the hot list, and only when it is still empty. Other
                // pages refresh the current tab and also prefetch the other tab on Wi-Fi. For
                // example, with the hot tab selected on Wi-Fi, both fetchHot(false) and
                // fetchNew(false) are sent.
                if (isChallenge) {
                    if (mListHot.isEmpty()) {
                        fetchHot(false);
                    }
                } else {
                    if (mIsHot) {
                        fetchHot(false);
                        if (NetworkUtils.isWifiConnected()) {
                            fetchNew(false);
                        }
                    } else {
                        fetchNew(false);
                        if (NetworkUtils.isWifiConnected()) {
                            fetchHot(false);
                        }
                    }
                }
                mActivitiesAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 拍摄挑战提示按钮
     */
    private void startShootAnimation() {
        // The tip moves between 2dp below and 5dp above its place, 600ms each way, reversing with
        // no end.
        rl_activity_challenge_tip.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rl_activity_challenge_tip, "translationY", DensityUtils.dp2px(this, 2), DensityUtils.dp2px(this, -5));
        objectAnimator.setInterpolator(new DecelerateInterpolator(0.6f));
        objectAnimator.setDuration(600);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.start();
        // After 3 seconds, if the tip is still visible, its alpha fades from 1 to 0 over 200ms.
        // Its visibility is not changed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rl_activity_challenge_tip != null
                        && rl_activity_challenge_tip.getVisibility() == View.VISIBLE) {
                    ObjectAnimator.ofFloat(rl_activity_challenge_tip, "alpha", 1f, 0f).setDuration(200).start();
                }
            }
        }, 3000);
    }


    private void showPageErrorTip() {
        if (headerBodyData == null) {
        }
    }


    /**
     * Applies a hot-list response. A refresh replaces the whole list, and a load-more appends to
     * it. The adapter is notified only while the hot tab is shown, because otherwise it holds
     * mListNew.
     */
    private void refreshHotUI(Message msg, boolean isLoadMore) {
        setPageNormal();

        if (msg.obj != null) {
            HotVideoBean hotVideoBean = (HotVideoBean) msg.obj;
            body_hot = hotVideoBean.getBody();
            if (body_hot != null) {
                if (!isLoadMore) {  //刷新
                    // Skipped while the activity is finishing, so no list is changed during
                    // teardown.
                    if (isFinishing() == false) {
                        int len = mListHot.size();
                        if (len > 0) {
                            mListHot.clear();
                            if (mIsHot && mActivitiesAdapter != null) {
                                // Position 0 is the header. For example, clearing 30 videos
                                // removes adapter positions 1 to 30.
                                mActivitiesAdapter.notifyItemRangeRemoved(1, len); //刷新热门，保留头部headerview
                            }
                        }
                        int size = body_hot.size();

                        // An empty first page leaves the counter unchanged, so the next refresh
                        // asks for page 0 again.
                        if (size > 0) {
                            mListHot.addAll(body_hot);
                            mCurrentPnHot++;
                        }
                        if (mActivitiesAdapter != null) {
                            // Marks hot loading as done in the adapter even when the tab is not
                            // shown, so its state is right when the user switches to it.
                            mActivitiesAdapter.setHotLoadingDone();

                            if (mIsHot) {
                                mActivitiesAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    if (isFinishing() == false) {
                        // An empty page ends load-more for now, with the counter not advanced.
                        // hideLoading re-enables it after the next response.
                        if (body_hot.isEmpty()) {
                            swrfl_actvity.setLoadingMore(false);
                        } else {
                            int size = body_hot.size();
                            int start = mActivitiesAdapter.getItemCount();
                            mListHot.addAll(body_hot);
                            mCurrentPnHot++;
                            if (mIsHot) {
                                // Insertion starts at getItemCount() read before addAll; this
                                // assumes the adapter reports its count from the same list object.
                                mActivitiesAdapter.notifyItemRangeInserted(start, size);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as refreshHotUI for the new list, with setLatestLoadingDone and notifications only
     * while the new tab is shown. Unlike the hot flow, it does not keep the body for sharing.
     */
    private void refreshNewUI(Message msg, boolean isLoadMore) {
        setPageNormal();

        if (msg.obj != null) {
            HotVideoBean hotVideoBean = (HotVideoBean) msg.obj;
            List<HotVideoBean.HotVideo> body = hotVideoBean.getBody();
            if (body != null) {
                if (!isLoadMore) {  //刷新
                    if (isFinishing() == false) {
                        int len = mListNew.size();
                        if (len > 0) {
                            mListNew.clear();
                            if (!mIsHot) {
                                mActivitiesAdapter.notifyItemRangeRemoved(1, len); //刷新最新,保留头部headerView
                            }
                        }
                        int size = body.size();
                        if (!body.isEmpty()) {
                            mListNew.addAll(body);
                            mCurrentPnNew++;
                        }
                        if (mActivitiesAdapter != null) {
                            mActivitiesAdapter.setLatestLoadingDone();
                            if (!mIsHot) {
                                mActivitiesAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    if (isFinishing() == false) {
                        if (body.isEmpty()) {
                            swrfl_actvity.setLoadingMore(false);
                        } else {
                            // The start is read before addAll. For example, with one header and 30
                            // videos it is 31, and a 30-item page is inserted at positions 31 to
                            // 60.
                            int start = mActivitiesAdapter.getItemCount();
                            mListNew.addAll(body);
                            mCurrentPnNew++;
                            if (!mIsHot) {
                                mActivitiesAdapter.notifyItemRangeInserted(start, body.size());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by the shoot button and the adapter's participate button, so both follow the same
     * encoder, detail and music checks.
     */
    public class ShootClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            shootClick();
        }

    }

    public void goToTopList() {
        // Needs a tag id and the challenge detail from the activity detail. The ranking fragment
        // is given both as arguments.
        if (!TextUtils.isEmpty(tag_id) && headerBodyData.getChallengeDetial() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("tag_id", tag_id);
            bundle.putSerializable("challenge_top", headerBodyData.getChallengeDetial());
            challengeTopFragment = new ChallengeTopFragment();
            challengeTopFragment.setArguments(bundle);

            initFragment(challengeTopFragment);
        }

    }

    private void initFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Replaces whatever is in the challenge container under the tag "top_live", which
        // closeFragment uses to find it. The fragment is not added to the back stack.
        ft.replace(R.id.fl_challenge_top, fragment, "top_live").commit();
    }

    public void closeFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Looks up the fragment by the tag used in initFragment, removes it, and drops the field
        // so back presses go to the activity again.
        Fragment f = fm.findFragmentByTag("top_live");
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(f);
        ft.commit();
        challengeTopFragment = null;
    }

    @Override
    public void onBackPressed() {
        // While the ranking fragment is open, it gets the back press first. If it does not consume
        // it, the fragment is removed when the back stack is empty, or the stack is popped
        // otherwise.
        if (challengeTopFragment != null) {
            if (!challengeTopFragment.onBackPressed()) {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    closeFragment();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    private static class ActivityHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a finished activity alive.
         */
        private WeakReference<ActivitiesActivity> activityRef;

        private ActivityHandler(ActivitiesActivity activity) {
            this.activityRef = new WeakReference<ActivitiesActivity>(activity);
        }

        private void clearActivity() {
            this.activityRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Runs the default dispatch first, then handles the message here. Every code except
            // the default hides the loading indicators; success codes then apply their payload to
            // the UI.
            super.dispatchMessage(msg);
            ActivitiesActivity activity = activityRef.get();

            if (activity != null) {
                switch (msg.what) {
                    case REFRESH_SUCCESS:
                        activity.hideLoading();
                        activity.refreshActivityUI(msg);
                        break;
                    case HOT_LOADMORE_SUCCESS:
                        activity.hideLoading();
                        activity.refreshHotUI(msg, true);
                        break;
                    case HOT_REFRESH_SUCCESS:
                        activity.hideLoading();
                        activity.refreshHotUI(msg, false);
                        break;
                    case HOT_FAILURE:
                        activity.hideLoading();
                        break;
                    case NEW_LOADMORE_SUCCESS:
                        activity.hideLoading();
                        activity.refreshNewUI(msg, true);
                        break;
                    case NEW_REFRESH_SUCCESS:
                        activity.hideLoading();
                        activity.refreshNewUI(msg, false);
                        break;
                    case NEW_FAILURE:
                        activity.hideLoading();
                        break;
                    case NO_NETWORK:
                        // The no-network prompt is shown before the spinner is cleared.
                        activity.showNoNetwork();
                        activity.hideLoading();
                        break;
                    case REFRESH_FAILURE:
                        activity.hideLoading();
                        activity.showPageErrorTip();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
