/*
 * Buffers incoming live-room chat messages and flushes them into a RecyclerView in batches.
 * addMessage only appends to a pending queue; a Timer posts a tick to the main-looper handler
 * every 300 ms, and each tick moves the whole queue into the adapter's list and schedules a scroll
 * to the newest item. A message of type "green" holds further flushes and scrolling for 4.8 s, and
 * pauseScroll stops auto-scrolling for about six seconds after its last call. destroy() stops the
 * timer and clears everything, while reset() clears state but keeps the timer running.
 */
package com.solrorel.me.ui.widgets.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.solrorel.me.bean.LiveMsgInfo;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.ui.adapter.LiveMsgAdapter;
import com.solrorel.me.ui.widgets.LiveMsgItemDecoration;
import com.solrorel.me.ui.widgets.ScrollPauseRecyclerView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LiveMsgManager {

    private Context context;
    /**
     * Backing list passed to the adapter; ticks append to it on the main thread.
     */
    private List<LiveMsgInfo> messages;
    private LiveMsgAdapter msgAdapter;
    private LinkedList<LiveMsgInfo> pendingQueue;
    private ScrollPauseRecyclerView recyclerView;

    /**
     * Per instance, so destroy() cancels this manager's own timer.
     */
    private Timer refreshTimer;

    /**
     * scrollPaused and greenShowing each suppress auto-scroll; pauseMillis is the time left in the
     * scroll pause.
     */
    private boolean scrollPaused = false;
    private boolean greenShowing = false;
    private long pauseMillis = 0;

    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            switch (msg.what) {
                // scroll to the newest message
                case 0:
                    // Scrolls only when there are at least two messages and the view is not
                    // already at its last position.
                    if (messages.size() - 1 > 0 && !recyclerView.getIsLastPosition()) {
                        recyclerView.smoothScrollToPosition(messages.size());
                    }
                    break;
                // timer tick: move queued messages into the list
                case 101:
                    if (pendingQueue.size() > 0) {
                        // While a green message is showing, queued messages wait for a later tick.
                        if (!greenShowing) {
                            Logger.debug("LiveMsgUtil", "add comment");
                            // Start and count are taken before appending so the adapter hears of
                            // exactly the new rows; 10 shown and 3 queued give an insert at 10
                            // with count 3.
                            int start = messages.size();
                            int itemCount = pendingQueue.size();
                            LinkedList<LiveMsgInfo> greenMessages = pendingQueue;
                            messages.addAll(greenMessages);
                            if (msgAdapter != null) {
                                msgAdapter.notifyItemRangeInserted(start, itemCount);
                            }
                            // The first green message in the batch starts the hold and schedules
                            // its end 4.8 s later; further green messages in the same batch add no
                            // timer.
                            for (int i = 0; i < itemCount; i++) {
                                if ("green".equals(greenMessages.get(i).getType())) {
                                    Logger.debug("LiveMsgUtil", "greenLive");
                                    greenShowing = true;
                                    handler.sendEmptyMessageDelayed(1, 4800);
                                    break;
                                }
                            }
                            // Cleared only after the green scan, since greenMessages is the same
                            // queue object.
                            pendingQueue.clear();
                            if (!scrollPaused && !greenShowing) {
                                handler.sendEmptyMessageDelayed(0, 200);
                            }
                        }
                    } else {
                        // An empty queue still schedules a scroll, so the list catches up once a
                        // pause or green hold ends.
                        if (!scrollPaused && !greenShowing) {
                            handler.sendEmptyMessageDelayed(0, 200);
                        }
                    }
                    break;
                // counts down the scroll pause in 100 ms steps
                case 2:
                    // Counts down in 100 ms steps; 6000 ms takes 60 steps plus one final tick,
                    // about six seconds, before the pause lifts.
                    if (pauseMillis > 0) {
                        sendEmptyMessageDelayed(2, 100);
                        pauseMillis -= 100;
                    } else {
                        scrollPaused = false;
                    }
                    break;
                // Ends the green hold so the next tick flushes the queue.
                case 1:
                    greenShowing = false;
                    break;
            }
        }
    };

    /**
     * The adapter is created first because setupRecyclerView attaches it; a null view is skipped.
     */
    public LiveMsgManager(Context context, ScrollPauseRecyclerView recyclerView) {
        initAdapter(context);
        setupRecyclerView(recyclerView);
    }

    private void initAdapter(Context context) {
        messages = new ArrayList<>();
        pendingQueue = new LinkedList<>();
        this.context = context;
        msgAdapter = new LiveMsgAdapter(context, messages);
        refreshTimer = new Timer();
        // Ticks start at once and repeat every 300 ms on the Timer's own thread; the handler moves
        // the work to the main thread.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(101);
            }
        }, 0, 300);
    }

    private void setupRecyclerView(ScrollPauseRecyclerView recyclerView) {
        if (recyclerView != null) {
            DefaultItemAnimator animator = new DefaultItemAnimator();
            // All animation durations are zero, so batched inserts appear at once.
            animator.setAddDuration(0);
            animator.setRemoveDuration(0);
            animator.setChangeDuration(0);
            animator.setMoveDuration(0);
            animator.setSupportsChangeAnimations(false);
            recyclerView.setItemAnimator(animator);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setStackFromEnd(false);
            layoutManager.setReverseLayout(false);

            int space = DensityUtils.dp2px(context, 4);
            recyclerView.addItemDecoration(new LiveMsgItemDecoration(space));
            recyclerView.setLayoutManager(layoutManager);
            if (msgAdapter != null) {
                recyclerView.setAdapter(msgAdapter);
            }
            this.recyclerView = recyclerView;
        }
    }

    public void addMessage(LiveMsgInfo info) {
        pendingQueue.add(info);
    }

    /**
     * Drops pending handler work, empties both lists, unregisters the adapter, nulls it and stops
     * the timer; any exception is only logged.
     */
    public void destroy() {
        try {
            handler.removeCallbacksAndMessages(null);
            messages.clear();
            pendingQueue.clear();
            if (msgAdapter != null) {
                msgAdapter.unregister();
            }
            msgAdapter = null;
            refreshTimer.cancel();
        } catch (Exception e) {
            Logger.debug("LiveMsgUtil", "Exception:" + e);
        }
    }

    /**
     * Each call restarts the six-second pause; the countdown message is posted only when none is
     * running, so repeated calls never stack countdowns.
     */
    public void pauseScroll() {
        scrollPaused = true;
        if (pauseMillis <= 0) {
            handler.sendEmptyMessage(2);
        }
        pauseMillis = 6000;
    }

    /**
     * Clears messages and all pending handler messages, including a running pause countdown and
     * green hold, but keeps the timer so new messages still flush.
     */
    public void reset() {
        scrollPaused = false;
        greenShowing = false;
        pauseMillis = 0;
        handler.removeCallbacksAndMessages(null);
        messages.clear();
        pendingQueue.clear();
        msgAdapter.clear();
    }
}
