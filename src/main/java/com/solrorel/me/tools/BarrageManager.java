/*
 * Shows a short, self-refreshing list of barrages for one video, mixing gift entries and comment
 * entries. startBarrage sends a gift request and a first comment-page request at the same time.
 * Their responses come back as handler messages and fill the cache queue, and each one raises
 * batchCount. Display starts only when two loads have arrived and setActive has been called. Then
 * a ticker moves one queued barrage per second into the adapter's list. Comment pages keep being
 * requested by their last c_id while the queue stays short, and empty placeholder entries are
 * appended when paging ends.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.solrorel.me.bean.BarrageBean;
import com.solrorel.me.bean.CommentListBean;
import com.solrorel.me.bean.VideoGiftItemBean;
import com.solrorel.me.bean.VideoGiftRankingBean;
import com.solrorel.me.ui.adapter.BarrageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

public class BarrageManager {

    /**
     * Gets onSend with the c_id of every page request. This happens before the giftsOnly check, so
     * it is called even when no comment request goes out.
     */
    public BarrageSendListener listener;
    private BarrageAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;
    private String videoId;
    private com.solrorel.me.network.RequestHandle commentRequest;
    private com.solrorel.me.network.RequestHandle giftRequest;
    /**
     * The paging task that is waiting to run. CommentFetchTask reposts this same object while the
     * queue is still long.
     */
    private CommentFetchTask delayedFetch;

    /**
     * The adapter's backing list, newest entry at index 0. The ticker keeps it at no more than
     * maxVisible entries.
     */
    private List<BarrageBean> barrages = new ArrayList<>();
    /**
     * The queue of barrages waiting to be shown; the ticker takes from its head. Gifts are
     * inserted at the front, while comments and placeholders are appended at the back.
     */
    private LinkedList<BarrageBean> cache = new LinkedList<>();

    private boolean started = false;
    /**
     * Counts finished gift and comment loads, whether they succeeded or failed. checkReady needs
     * at least 2, which is normally the gift response plus the first comment page.
     */
    private int batchCount = 0;
    private int maxVisible = 3;

    private boolean giftsOnly = false;
    private List<CommentListBean.Comment> pendingComments = new ArrayList<>();
    /**
     * Set once startBarrage has sent its requests. A later start for a new video resets state
     * first, unless giftsOnly is set.
     */
    private boolean requested = false;

    /**
     * Handles three message codes. 102 carries a comment page in obj, or null on failure. 104
     * carries the raw gift response string, or null. 103 starts the display.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 102: {
                    Logger.debug("BarrageUtil", "完成一批评论加载");
                    batchCount++;
                    try {
                        // Comments held back in pendingComments are queued ahead of the page that
                        // has just arrived.
                        if (giftsOnly && pendingComments.size() > 0) {
                            for (CommentListBean.Comment pendingComment : pendingComments) {
                                BarrageBean bean = new BarrageBean(false, pendingComment.getUser_icon());
                                bean.setComment(pendingComment);
                                cache.add(bean);
                            }
                            pendingComments.clear();
                        }

                        // obj is null when the request failed or the body was missing. In that
                        // case nothing is queued and no paging happens, but the batch still
                        // counts.
                        List<CommentListBean.Comment> comments = (List<CommentListBean.Comment>) msg.obj;
                        if (comments != null) {
                            String lastCommentId = "0";
                            if (comments.size() > 0) {
                                lastCommentId = comments.get(comments.size() - 1).getC_id();
                                for (CommentListBean.Comment comment : comments) {
                                    BarrageBean bean = new BarrageBean(false, comment.getUser_icon());
                                    bean.setComment(comment);
                                    cache.add(bean);
                                }
                            }
                            // A page of 20 (the rn size) means more may follow, so the next page
                            // is scheduled at once with the last c_id as cursor. A shorter page,
                            // including an empty one, ends paging and appends 3 placeholders, so
                            // the real entries scroll away after each other.
                            if (comments.size() >= 20) {
                                delayedFetch = new CommentFetchTask(lastCommentId);
                                handler.postDelayed(delayedFetch, 0L);
                            } else {
                                fillEmptyBarrages();
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("BarrageUtil", "添加评论弹幕数据出错." + e.toString());
                    }
                    // Runs even after an exception, so a bad page still counts toward the two
                    // loads.
                    checkReady();
                    break;
                }
                case 104: {
                    handleGiftMessage(msg);
                    break;
                }
                case 103: {
                    scheduleDisplay();
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Runs every 1000 ms while the queue has entries. When the queue empties it stops reposting
     * itself, and only scheduleDisplay restarts it.
     */
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!cache.isEmpty()) {
                barrages.add(0, cache.getFirst());
                adapter.notifyItemInserted(0);
                cache.removeFirst();
                // Trim example: with maxVisible 3, a list of 3 grows to 4 after the insert. Index
                // 3 is then removed and notifyItemRemoved(3) is sent, since the size is back to 3.
                if (barrages.size() > maxVisible) {
                    barrages.remove(barrages.size() - 1);
                    adapter.notifyItemRemoved(barrages.size());
                }
                handler.postDelayed(this, 1000L);
            }
        }
    };
    /**
     * Whether the display may start. setActive sets it; pause and reset clear it.
     */
    private boolean active = false;

    public BarrageManager(Context context) {
        initContext(context, false);
    }

    private void initContext(Context context, boolean giftOnly) {
        this.context = context;
        adapter = new BarrageAdapter(context, barrages);
        this.giftsOnly = giftOnly;
    }


    /**
     * Does nothing when barrages are turned off in AppSettings or the id is empty. On a repeat
     * call, reset clears everything, but the previous active flag is restored, so an already
     * active view starts as soon as both new loads arrive.
     */
    public void startBarrage(String videoId) {
        if (!AppSettings.getInstance().isShowBarrage()) {
            return;
        }
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        if (requested && giftsOnly) {
            return;
        }
        if (requested) {
            boolean wasActive = active;
            reset();
            active = wasActive;
        }
        this.videoId = videoId;
        fetchGifts(videoId);
        fetchComments(videoId, "0");
        showView();
        requested = true;
    }

    /**
     * Asks for the first 3 gift entries (pn 0, rn 3). Success posts the raw string as 104. Failure
     * posts an empty 104 so batchCount still moves forward.
     */
    private void fetchGifts(String videoId) {
        if (!AppSettings.getInstance().isShowBarrage()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("vid", videoId);
        params.put("pn", "0");
        params.put("rn", "3");
        giftRequest = com.solrorel.me.network.ApiClient.request(com.solrorel.me.network.ApiUrls.baseUrl + "/data/giftList",
                params, new com.solrorel.me.network.ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String responseString) {
                        Logger.debug("BarrageUtil", "fetchGift onSuccess   " + responseString);
                        Message msg = Message.obtain();
                        msg.what = 104;
                        msg.obj = responseString;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        handler.sendEmptyMessage(104);
                    }
                });
    }

    /**
     * Requests 20 comments after commentId, where "0" means the first page. signature is the
     * current time in milliseconds. An empty or unparseable response, a missing body, or a failure
     * all post an empty 102, so the load still counts.
     */
    private void fetchComments(String videoId, String commentId) {
        if (!AppSettings.getInstance().isShowBarrage()) {
            return;
        }
        if (listener != null) {
            listener.onSend(commentId);
        }
        if (giftsOnly) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("v_id", videoId);
        params.put("c_id", commentId);
        params.put("rn", "20");
        params.put("signature", String.valueOf(System.currentTimeMillis()));
        commentRequest = com.solrorel.me.network.ApiClient.request(com.solrorel.me.network.ApiUrls.baseUrl + com.solrorel.me.network.ApiUrls.commentListPath,
                params, new com.solrorel.me.network.ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String responseString) {
                        if (!TextUtils.isEmpty(responseString)) {
                            CommentListBean listBean = JsonUtils.fromJson(responseString, CommentListBean.class);
                            if (listBean != null && listBean.getBody() != null) {
                                Message msg = Message.obtain();
                                msg.what = 102;
                                msg.obj = listBean.getBody();
                                handler.sendMessage(msg);
                                return;
                            }
                        }
                        handler.sendEmptyMessage(102);
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        handler.sendEmptyMessage(102);
                    }
                });
    }


    /**
     * Parses the gift ranking and makes one barrage for each gift item with a non-empty icon.
     * These are inserted at the front of the queue, so gifts show before any comments already
     * waiting. A parse error is logged and the batch still counts.
     */
    private void handleGiftMessage(Message msg) {
        Logger.debug("BarrageUtil", "礼物弹幕加载完成");
        batchCount++;
        try {
            String responseString = (String) msg.obj;
            if (!TextUtils.isEmpty(responseString)) {
                VideoGiftRankingBean giftRanking = JsonUtils.fromJson(responseString, VideoGiftRankingBean.class);
                if (giftRanking != null) {
                    if (giftRanking.getBody() != null) {
                        List<VideoGiftRankingBean.VideoGiftItem> list = giftRanking.getBody().getData_List();
                        if (list != null && list.size() > 0) {
                            List<VideoGiftItemBean> giftItemBeanList = giftRanking.createGiftItems();
                            List<BarrageBean> data = new ArrayList<>();
                            for (VideoGiftItemBean giftItemBean : giftItemBeanList) {
                                if (!TextUtils.isEmpty(giftItemBean.getIcon())) {
                                    data.add(new BarrageBean(giftItemBean));
                                }
                            }
                            cache.addAll(0, data);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("BarrageUtil", "添加礼物弹幕数据出错." + e.toString());
        }
        checkReady();
    }

    /**
     * Cancels any running ticker first, so two loops never move items at the same time. It may pad
     * the queue, then restarts the ticker after 500 ms.
     */
    private void scheduleDisplay() {
        if (!AppSettings.getInstance().isShowBarrage()) {
            return;
        }
        Logger.debug("BarrageUtil", "准备显示弹幕： 缓存池:" + cache.size() + " 弹幕列表数:" + barrages.size());
        handler.removeCallbacks(ticker);
        // Pad with empty placeholders once a real barrage is present
        if (!cache.isEmpty()) {
            for (BarrageBean bean : cache) {
                if (!bean.isEmpty()) {
                    fillEmptyBarrages();
                    break;
                }
            }
        } else if (!barrages.isEmpty() && barrages.size() <= maxVisible) {
            for (BarrageBean bean : barrages) {
                if (!bean.isEmpty()) {
                    fillEmptyBarrages();
                    break;
                }
            }
        }
        handler.postDelayed(ticker, 500L);
    }

    /**
     * Appends maxVisible placeholders (3 by default), each with an empty icon and marked empty.
     */
    private void fillEmptyBarrages() {
        for (int i = 0; i < maxVisible; i++) {
            BarrageBean bean = new BarrageBean(false, "");
            bean.setEmpty(true);
            cache.add(bean);
        }
    }

    /**
     * Fires at most once per start. It needs two loads, started still false, and active true. It
     * then sends 103 and sets started, so later comment pages do not restart the display.
     */
    private void checkReady() {
        if (batchCount >= 2 && !started) {
            if (active) {
                handler.sendEmptyMessage(103);
                started = true;
                showView();
            }
        }
    }

    /**
     * Lets display begin. If both loads are already in, checkReady starts it immediately.
     */
    public void setActive() {
        this.active = true;
        checkReady();
    }

    /**
     * Uses a reversed vertical layout, so item 0 sits at the bottom and new barrages appear there,
     * pushing older ones up. It needs the context set in the constructor. The view is made visible
     * only by showView.
     */
    public void attach(RecyclerView view) {
        if (view == null || context == null) {
            return;
        }
        view.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
        BarrageItemAnimator animator = new BarrageItemAnimator();
        animator.setAnimationCallback(new BarrageItemAnimator.AnimationCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
            }
        });
        view.setItemAnimator(animator);
        view.setAdapter(adapter);
        recyclerView = view;
    }

    private void showView() {
        if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels both requests and removes every queued message and runnable, including the ticker
     * and paging tasks. It then empties all lists, clears the counters and flags, and hides the
     * view. Exceptions are logged and not rethrown.
     */
    public void reset() {
        try {
            if (giftRequest != null) {
                giftRequest.cancel();
            }
            if (commentRequest != null) {
                commentRequest.cancel();
            }
            handler.removeCallbacksAndMessages(null);
            barrages.clear();
            cache.clear();
            pendingComments.clear();
            batchCount = 0;
            requested = false;
            started = false;
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            active = false;
            videoId = "";
        } catch (Exception ignored) {
            Logger.debug("BarrageUtil", "Exception:" + ignored);
        }
    }


    /**
     * Stops only the ticker. Responses and paging tasks that are already posted still run, but
     * clearing active stops checkReady from starting display.
     */
    public void pause() {
        if (handler != null) {
            handler.removeCallbacks(ticker);
        }
        active = false;
    }

    public void onPlayerPaused() {
        pause();
    }

    /**
     * Restarts display through 103 once both loads are done, whatever active or started are. It
     * does not set active.
     */
    public void resume() {
        if (batchCount >= 2) {
            handler.sendEmptyMessage(103);
        }
        showView();
    }

    /**
     * Paging step. With 15 queued entries it waits, reposting every 3000 ms. With 8 it requests
     * the page after lastId. delayedFetch is already this task when it runs, so each repost keeps
     * the same cursor.
     */
    private class CommentFetchTask implements Runnable {

        private String lastId;

        private CommentFetchTask(String lastId) {
            this.lastId = lastId;
        }

        @Override
        public void run() {
            if (cache.size() > 10) {
                Logger.debug("BarrageUtil", "延时请求弹幕");
                if (delayedFetch == null) {
                    delayedFetch = new CommentFetchTask(lastId);
                }
                handler.postDelayed(delayedFetch, 3000L);
            } else {
                Logger.debug("BarrageUtil", "立刻请求弹幕");
                if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(lastId)) {
                    fetchComments(videoId, lastId);
                }
            }
        }
    }

    /**
     * Receives the c_id of each comment page request.
     */
    public abstract static class BarrageSendListener {
        public abstract void onSend(String lastId);
    }
}
