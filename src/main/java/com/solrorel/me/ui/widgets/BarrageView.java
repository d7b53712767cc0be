/*
 * Moves comment and gift barrages into a RecyclerView one per second from a pending pool.
 * loadBarrage starts a gift request and a comment request whose results come back as handler
 * messages 104 and 102; each such message counts one load batch, and checkReady sends message 103
 * once two batches are in and resume has been called. Message 103 runs scheduleDisplay, which pads
 * the pool with blank entries and posts displayRunnable. In page mode no comment request is made:
 * comments arrive through setComments, and the listener only learns each paging cursor. pause,
 * stop and release undo this state to different depths.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.solrorel.me.R;
import com.solrorel.me.bean.BarrageBean;
import com.solrorel.me.bean.CommentListBean;
import com.solrorel.me.bean.LiveGiftInfoBean;
import com.solrorel.me.bean.VideoGiftItemBean;
import com.solrorel.me.bean.VideoGiftRankingBean;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.BarrageItemAnimator;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.ui.adapter.BarrageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

/**
 * Shows comment and gift barrages one at a time from a pending pool, keeping at most visibleCount
 * on screen. Display starts only after two load batches have arrived and resume has been
 * called.
 */
public class BarrageView extends RelativeLayout {
    private RecyclerView recyclerView;
    private BarrageAdapter adapter;
    /**
     * Held so release can cancel the latest gift request; each new request replaces the handle.
     */
    private RequestHandle giftRequest;
    private List<BarrageBean> barrages = new ArrayList<>();//弹幕列表
    private LinkedList<BarrageBean> pendingBarrages = new LinkedList<>();//弹幕缓存池
    private boolean displayed = false;//开始显示弹幕数据
    private int loadCount = 0;//数据加载批次
    private int visibleCount = 3; // 弹幕列表数
    private boolean pageMode = false; // 评论位于详情页底部
    private List<CommentListBean.Comment> pendingComments = new ArrayList<>(); //评论缓冲数据
    private String videoId; // 视频id
    private boolean requested = false; // 是否已经发起过请求
    public BarrageListener listener;
    /**
     * Last queued paging task; CommentFetchTask reposts it while the pool is too full.
     */
    private CommentFetchTask fetchTask;
    private RequestHandle commentRequest;
    /**
     * Created without an explicit Looper, so it runs on the thread that builds the view; network
     * callbacks send messages here so their results are moved onto that thread before they touch
     * the pools and counters.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Because dispatchMessage is overridden, posted Runnables also pass through the switch
            // below with what 0, which matches no case.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 102:
                    Logger.info("BarrageView", "完成一批评论加载");
                    // Every 102 counts as a batch, including empty or failed replies and later
                    // pages, so loadCount keeps growing past 2.
                    loadCount++;
                    try {
                        String cId = "0";
                        // 详情页模式下缓冲的评论数据追加到弹幕池
                        if (pageMode && pendingComments.size() > 0) {
                            for (CommentListBean.Comment e : pendingComments) {
                                BarrageBean b = new BarrageBean(false, e.getUser_icon());
                                b.setComment(e);
                                pendingBarrages.add(b);
                            }
                            pendingComments.clear();
                        }
                        // obj is a comment list from fetchComments or setComments, or null after a
                        // failed or unparsable reply.
                        List<CommentListBean.Comment> list = (List<CommentListBean.Comment>) msg.obj;
                        if (list != null) {
                            if (list.size() > 0) {
                                // The last comment's c_id becomes the cursor for the next page.
                                cId = list.get(list.size() - 1).getC_id();
                                for (CommentListBean.Comment e : list) {
                                    BarrageBean b = new BarrageBean(false, e.getUser_icon());
                                    b.setComment(e);
                                    pendingBarrages.add(b);
                                }
                            }
                            // A full page of 20 (the rn sent in fetchComments) means more may
                            // follow, so the next page is queued; a shorter page, or the null list
                            // below, ends paging and adds a run of blank entries to the tail.
                            if (list.size() >= 20) {
                                fetchTask = new CommentFetchTask(cId);
                                handler.postDelayed(fetchTask, 0);//继续翻页
                            } else {
                                fillEmptyBarrages();
                            }
                        } else {
                            fillEmptyBarrages();
                        }
                    } catch (Exception e) {
                        Logger.error("BarrageView", "添加评论弹幕数据出错." + e.toString());
                    }
                    // Runs even after an exception, so the batch still counts toward starting the
                    // display.
                    checkReady();
                    break;
                case 103:
                    scheduleDisplay();
                    break;
                case 104:
                    handleGiftMessage(msg);
                    break;
            }
        }
    };
    /**
     * Moves one barrage per tick from the head of the pool to index 0 of the visible list. With
     * visibleCount 3, the fourth insert makes the list size 4, so index 3 is removed and reported
     * at position 3. Rescheduling stops once the pool is empty, and only a later 103 starts the
     * loop again.
     */
    private Runnable displayRunnable = new Runnable() {
        @Override
        public void run() { //定期执行
            if (!pendingBarrages.isEmpty()) {
                barrages.add(0, pendingBarrages.getFirst());//弹幕列表中添加新弹幕
                adapter.notifyBarrageInserted(0);
                pendingBarrages.removeFirst();//释放缓存池第一条数据
                if (barrages.size() > visibleCount) {//数据超限，丢弃末尾弹幕
                    barrages.remove(barrages.size() - 1);
                    adapter.notifyBarrageRemoved(barrages.size());
                }
                handler.postDelayed(displayRunnable, 1000);
            }
        }
    };

    // 调用markReady后为true
    private boolean active = false;

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarrageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        View view = View.inflate(context, R.layout.layout_barrage, null);
        addView(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_video_barrage);
        // The third argument reverses the layout, so position 0 sits at the bottom and each new
        // barrage pushes older ones upward.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);
        BarrageItemAnimator animator = new BarrageItemAnimator();
        animator.setAnimationListener(new BarrageItemAnimator.AnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
            }
        });
        recyclerView.setItemAnimator(animator);
        // The adapter receives the barrages list, and displayRunnable reports each insert and
        // removal to it by position.
        adapter = new BarrageAdapter(context, barrages);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 设置弹幕显示形式
     *
     * @param page true 详情页模式
     */
    public void setPage(boolean page) {
        pageMode = page;
    }

    /**
     * 弹幕操作回调
     */
    public abstract static class BarrageListener {
        /**
         * Receives the comment paging cursor before each page is fetched, starting with "0", in
         * page mode as well.
         */
        public abstract void onCommentSent(String cId);
    }

    public void setBarrageListener(BarrageListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化加载评论与礼物数据
     *
     * @param videoId 视频id
     */
    public void loadBarrage(String videoId) {
        // In page mode, requested blocks a second load until release; outside page mode each call
        // with a non-empty id starts both requests again without resetting the pools or loadCount.
        if (AppSettings.getInstance().isShowBarrage()) {
            if (!TextUtils.isEmpty(videoId) && (!requested || !pageMode)) {
                this.videoId = videoId;
                fetchGifts(videoId);
                fetchComments(videoId, "0");
                showList();
                requested = true;
            }
        }
    }

    /**
     * 加载最新的礼物
     *
     * @param vid 视频id
     */
    private void fetchGifts(String vid) {
        // Asks for the first page (pn 0) of up to 3 gifts; success sends the raw JSON as message
        // 104 and failure sends 104 with no object, so the batch is still counted.
        if (AppSettings.getInstance().isShowBarrage()) {
            Map<String, String> params = new HashMap<>();
            params.put("vid", vid);
            params.put("pn", "0");
            params.put("rn", "3");
            giftRequest = ApiClient.get(ApiUrls.httpsBaseUrl + "/data/giftList", params, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String json) {
                    Logger.info("BarrageView", "fetchGift onSuccess   " + json);
                    Message msg = Message.obtain();
                    msg.what = 104;
                    msg.obj = json;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Throwable e) {
                    handler.sendEmptyMessage(104);
                }
            });
        }
    }

    /**
     * 加载最新的评论
     *
     * @param vid 视频id
     */
    private void fetchComments(String vid, String c_id) {
        if (AppSettings.getInstance().isShowBarrage()) {
            if (listener != null) {
                // The listener hears every cursor, page mode included. In page mode no request is
                // made here; the next page arrives through setComments.
                listener.onCommentSent(c_id);//回调更新评论分页id
            }
            if (!pageMode) {
                Map<String, String> params = new HashMap<>();
                params.put("v_id", vid);
                params.put("c_id", c_id);
                params.put("rn", "20");
                params.put("signature", String.valueOf(System.currentTimeMillis()));
                commentRequest = ApiClient.get(ApiUrls.httpsBaseUrl + ApiUrls.commentListPath, params, new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String json) {
                        // An empty reply, unparsable JSON or a missing body all fall through to an
                        // empty 102, which still counts as a batch and ends paging.
                        if (!TextUtils.isEmpty(json)) {
                            CommentListBean commentListBean = JsonUtils.fromJson(json, CommentListBean.class);
                            if (commentListBean != null && commentListBean.getBody() != null) {
                                Message msg = Message.obtain();
                                msg.what = 102;
                                msg.obj = commentListBean.getBody();
                                handler.sendMessage(msg);
                                return;
                            }
                        }
                        handler.sendEmptyMessage(102);
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable e) {
                        handler.sendEmptyMessage(102);
                    }
                });
            }
        }
    }

    /**
     * 添加礼物数据到弹幕池
     */
    private void handleGiftMessage(Message msg) {
        Logger.info("BarrageView", "礼物弹幕加载完成");
        loadCount++;
        try {
            String json = (String) msg.obj;
            if (!TextUtils.isEmpty(json)) {
                VideoGiftRankingBean videoGiftRankingBean = JsonUtils.fromJson(json, VideoGiftRankingBean.class);
                if (videoGiftRankingBean != null && videoGiftRankingBean.getBody() != null) {
                    List<VideoGiftRankingBean.VideoGiftItem> dataList = videoGiftRankingBean.getBody().getData_List();
                    if (dataList != null && dataList.size() > 0) {
                        List<VideoGiftItemBean> list = videoGiftRankingBean.createGiftItems();
                        List<BarrageBean> data = new ArrayList<>();
                        for (VideoGiftItemBean e : list) {
                            // Gift items without an icon are left out.
                            if (!TextUtils.isEmpty(e.getIcon())) {
                                data.add(new BarrageBean(e));
                            }
                        }
                        // Inserting at index 0 puts the gifts, in their returned order, ahead of
                        // any pending comments.
                        pendingBarrages.addAll(0, data);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("BarrageView", "添加礼物弹幕数据出错." + e.toString());
        }
        // As with message 102, the batch is counted and readiness checked even if parsing threw.
        checkReady();
    }

    /**
     * 停止显示弹幕
     */
    public void pause() {
        if (handler != null) {
            handler.removeCallbacks(displayRunnable);
        }
        // Clearing active and displayed lets a later resume start display again. loadCount is
        // kept, so it starts at once.
        active = false;
        displayed = false;
    }

    /**
     * 调度触发显示
     */
    private void scheduleDisplay() {
        if (AppSettings.getInstance().isShowBarrage()) {
            Logger.info("BarrageView", "准备显示弹幕： 缓存池:" + pendingBarrages.size() + " 弹幕列表数:" + barrages.size());
            // Removing any queued runnable first keeps two display loops from running at once when
            // 103 arrives while one is already scheduled.
            handler.removeCallbacks(displayRunnable);
            // 存在非空弹幕时，在缓存池末尾补充空弹幕
            if (!pendingBarrages.isEmpty()) {
                for (BarrageBean b : pendingBarrages) {
                    if (!b.isEmpty()) {
                        fillEmptyBarrages();
                        break;
                    }
                }
            } else if (!barrages.isEmpty() && barrages.size() <= visibleCount) {
                for (BarrageBean b : barrages) {
                    if (!b.isEmpty()) {
                        fillEmptyBarrages();
                        break;
                    }
                }
            }
            // The first barrage appears 500 ms after scheduling; later ones follow every 1000 ms.
            handler.postDelayed(displayRunnable, 500);
        }
    }

    /**
     * 详情页模式下添加评论数据
     */
    public void setComments(List<CommentListBean.Comment> commentList) {
        try {
            Logger.info("BarrageView", "commentList:" + (commentList == null ? "null" : commentList.size()));
            // Outside page mode the list is ignored.
            if (pageMode) {
                if (requested) {//已发起请求时交给Handler处理
                    Message msg = Message.obtain();
                    msg.what = 102;
                    msg.obj = commentList;
                    handler.sendMessage(msg);
                } else {
                    // Before loadBarrage, a delivery counts as a batch even when empty, and is
                    // buffered until the first 102.
                    loadCount++;//统计评论数加载批次
                    if (commentList != null && commentList.size() > 0) {
                        pendingComments.addAll(commentList);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 填充缓冲池空弹幕数据
     */
    private void fillEmptyBarrages() {
        // Adds visibleCount blank entries, 3 by default, to the tail; when that many blanks are
        // inserted in a row, the visible list holds only blanks.
        for (int i = 0; i < visibleCount; i++) {
            BarrageBean barrage = new BarrageBean(false, "");
            barrage.setEmpty(true);
            pendingBarrages.add(barrage);
        }
    }

    /**
     * 检查数据是否加载完成，满足条件时开始显示弹幕
     */
    private void checkReady() {
        // All three are needed: two batches, not already showing, and resume called. displayed
        // makes this fire once per cycle.
        if (loadCount >= 2 && !displayed && active) {
            handler.sendEmptyMessage(103);
            displayed = true;
            showList();
        }
    }

    /**
     * 标记为可显示状态并检查是否开始显示
     */
    public void resume() {
        // If two batches are already in, display starts at once; otherwise the next 102 or 104
        // starts it.
        active = true;
        checkReady();
    }

    public void showGift(LiveGiftInfoBean.LiveGiftInfo giftInfo) {
        try {
            if (!pageMode) {
                showList();
            } else {
                // 详情页模式下视为数据已加载完成
                loadCount = 2;
            }
            if (giftInfo != null) {
                // The barrage uses the current user's icon, and the user id as the name.
                String icon = AppSettings.getInstance().getUser().getUser_icon();
                String name = AppSettings.getInstance().getUser().getUser_id();
                VideoGiftItemBean v = new VideoGiftItemBean(name, icon, giftInfo.getImg_url());
                BarrageBean b = new BarrageBean(v);
                int preSize = pendingBarrages.size();
                pendingBarrages.add(0, b);
                // 缓冲池原为空时立即开始显示，否则补充空弹幕
                if (preSize == 0) {
                    showList();
                    // The display loop stops when the pool drains, so a gift landing in an empty
                    // pool sends 103 to restart it; this path does not go through checkReady or
                    // the active flag.
                    handler.sendEmptyMessage(103);
                } else {
                    // A non-empty pool means the loop may still be running, so only blank padding
                    // is added after the gift.
                    fillEmptyBarrages();
                }
            }
        } catch (Exception e) {
            Logger.error("BarrageView", "视频详情页添加字幕异常：" + e.toString());
        }
    }

    /**
     * 显示弹幕
     */
    private void showList() {
        recyclerView.setVisibility(VISIBLE);
    }

    /**
     * 取消请求并重置状态
     */
    public void release() {
        // Resets what loadBarrage and the messages built up, so a later loadBarrage starts again
        // from zero batches; pageMode and the listener are kept.
        try {
            if (giftRequest != null) {
                giftRequest.cancel();
            }
            if (commentRequest != null) {
                commentRequest.cancel();
            }
            // Passing null removes every pending message and Runnable, including displayRunnable
            // and any queued paging task.
            handler.removeCallbacksAndMessages(null);
            barrages.clear();
            pendingBarrages.clear();
            pendingComments.clear();
            loadCount = 0;
            requested = false;
            displayed = false;
            recyclerView.setVisibility(GONE);
            active = false;
            videoId = "";
        } catch (Exception e) {
            Logger.info("BarrageView", "Exception:" + e);
        }
    }

    public void hide() {
        recyclerView.setVisibility(GONE);
    }

    /** Stops the display and hides the barrages until the next resume. */
    public void stop() {
        pause();
        hide();
    }

    private class CommentFetchTask implements Runnable {
        private String cId;

        private CommentFetchTask(String cId) {
            this.cId = cId;
        }

        @Override
        public void run() {
            // With more than 10 barrages pending, the stored fetchTask is reposted every 3000 ms,
            // so with 15 pending it waits until the pool drops to 10 or fewer before requesting.
            if (pendingBarrages.size() > 10) {
                Logger.info("BarrageView", "延时请求弹幕");
                if (fetchTask == null) {
                    fetchTask = new CommentFetchTask(cId);
                }
                handler.postDelayed(fetchTask, 3000);
            } else {
                Logger.info("BarrageView", "立刻请求弹幕");
                // An empty videoId or cursor ends paging here.
                if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(cId)) {
                    fetchComments(videoId, cId);
                }
            }
        }
    }
}
