/*
 * Queues incoming gift events and shows them in a fixed pair of RecyclerView slots, using static
 * state shared by every caller. init builds the list with two placeholder entries. addGift queues
 * a gift, tries at once to merge it into a shown combo or place it in a free slot, and starts an
 * 800 ms timer once a view is set up. Each tick runs refreshSlots on the UI thread, which feeds
 * queued gifts into expired slots and empties slots shown long enough. reset restores the empty
 * slots; release drops view, context and adapter.
 */
package com.solrorel.me.ui.widgets.live;

import android.app.Activity;
import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorel.me.tools.Logger;
import com.solrorel.me.ui.adapter.LiveGiftAnimAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LiveAnimationManager {

    private static Context context;
    private static LiveGiftAnimAdapter adapter;
    private static RecyclerView recyclerView;
    private static Timer timer;
    private static ArrayList<LiveGiftInfo> pendingGifts = new ArrayList<>();
    private static ArrayList<LiveGiftInfo> displayed = new ArrayList<>();

    /**
     * Must run before gifts can start the timer. With a null view only the context is stored, and
     * addGift then queues gifts without showing them.
     */
    public static void init(Context ctx, RecyclerView rv) {
        context = ctx;
        setupView(rv);
    }

    private static void setupView(RecyclerView rv) {
        if (rv != null) {
            recyclerView = rv;
            LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true);
            llm.setStackFromEnd(false);
            recyclerView.setLayoutManager(llm);

            LiveGiftItemAnimator itemAnimator = new LiveGiftItemAnimator();
            itemAnimator.setAddDuration(0);
            itemAnimator.setMoveDuration(0);
            itemAnimator.setRemoveDuration(0);
            itemAnimator.setGiftAnimatorListener(new LiveGiftItemAnimator.GiftAnimatorListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {

                }
            });
            displayed.clear();
            // Two placeholders fix the slot count. Their timestamp stays 0, so any real clock time
            // passes the 550 ms check and they count as free at once.
            for (int i = 0; i < 2; i++) {
                LiveGiftInfo info = new LiveGiftInfo();
                info.setSlot("null");
                displayed.add(info);
            }
            recyclerView.setItemAnimator(itemAnimator);
            adapter = new LiveGiftAnimAdapter(context, displayed);
            recyclerView.setAdapter(adapter);
        }
    }

    public static void addGift(LiveGiftInfo gift) {
        if (gift != null) {
            Logger.log("LiveAnimationManager", "礼物名：" + gift.getGiftName());
            gift.setOccupied(false);
            pendingGifts.add(gift);
            fillIdleSlots(gift);
            // Starts the timer only once: it stays non-null until reset or release, and both view
            // and context must already be set.
            if (timer == null && recyclerView != null && context != null) {
                startTimer();
            }
        }
    }

    private static void startTimer() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (displayed.size() > 0) {
                            refreshSlots();
                        }
                    }
                });
            }
        };
        // The first tick runs at once, then every 800 ms on the Timer's own thread; the slot work
        // is posted to the UI thread through the Activity.
        timer.schedule(task, 0, 800);
    }

    /**
     * Handles only the newly added gift, not the queue head. It walks the slots from 0 and stops
     * at the first slot where the gift was merged or placed.
     */
    private static void fillIdleSlots(LiveGiftInfo currentGift) {
        for (int i = 0; i < displayed.size(); i++) {
            LiveGiftInfo viewGift = displayed.get(i);
            long currentTimeMillis = System.currentTimeMillis();
            long giftTimestamp = viewGift.getTimestamp();
            boolean isNeedRefresh = false;
            // A slot is free here only when it holds a placeholder stamped more than 550 ms before
            // now; a shown gift is never replaced by this method, only by refreshSlots.
            if ("null".equals(viewGift.getSlot())) {
                isNeedRefresh = "null".equals(viewGift.getSlot());
                isNeedRefresh = isNeedRefresh && "null".equals(viewGift.getSlot());
                isNeedRefresh = isNeedRefresh && "null".equals(viewGift.getSlot());
                isNeedRefresh = isNeedRefresh && currentTimeMillis - giftTimestamp > 550;
            }
            // Until the gift is handled, tries to merge it into a shown combo before placing it
            // in a free slot.
            if (pendingGifts.size() > 0) {
                boolean isHandled = tryMerge(i, currentGift);
                if (!isHandled && isNeedRefresh) {
                    displayed.set(i, currentGift);
                    adapter.notifyItemChanged(i);
                    // Placing or merging consumes this gift from the pending queue.
                    pendingGifts.remove(currentGift);
                    isHandled = true;
                }
                if (isHandled) {
                    break;
                }
            }
        }
    }

    /**
     * A shown gift expires 1500 ms after its timestamp, a placeholder after 550 ms. While gifts
     * are queued, each slot in turn offers the queue head a merge and, if expired, takes the head;
     * with an empty queue, expired shown gifts are swapped for fresh placeholders.
     */
    private static void refreshSlots() {
        for (int i = 0; i < displayed.size(); i++) {
            LiveGiftInfo viewGift = displayed.get(i);
            long currentTimeMillis = System.currentTimeMillis();
            long giftTimestamp = viewGift.getTimestamp();
            // Example: a gift stamped 10000 stays on ticks up to 11499 and is replaceable from
            // 11500, since 1500 is not below the limit.
            boolean isNeedRefresh = currentTimeMillis - giftTimestamp >= 1500;
            if ("null".equals(viewGift.getSlot())) {
                isNeedRefresh = currentTimeMillis - giftTimestamp > 550;
            }
            if (pendingGifts.size() > 0) {
                LiveGiftInfo currentGift = pendingGifts.get(0);
                boolean isHandled = tryMerge(i, currentGift);
                if (!isHandled && isNeedRefresh) {
                    Logger.log("LiveAnimationManager", "添加新礼物");
                    displayed.set(i, currentGift);
                    adapter.notifyItemChanged(i);
                    pendingGifts.remove(0);
                }
            } else {
                if (isNeedRefresh) {
                    if (!"null".equals(viewGift.getSlot())) {
                        // The new placeholder keeps timestamp 0, so a gift queued later can fill
                        // this slot at once in fillIdleSlots or on the next tick.
                        LiveGiftInfo newItem = new LiveGiftInfo();
                        newItem.setOccupied(false);
                        newItem.setSlot("null");
                        displayed.set(i, newItem);
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Merges only into a shown, non-occupied entry with the same gift type and comboKey. A count
     * of 1, or one below the shown count, starts a new send. That marks the shown entry occupied
     * and returns false. Otherwise the shown count is raised, the gift leaves the queue, and the
     * method returns true.
     */
    private static boolean tryMerge(int i, LiveGiftInfo currentGift) {
        boolean isHandled = false;
        for (int j = 0; j < displayed.size(); j++) {
            LiveGiftInfo viewGiftInfo = displayed.get(j);
            // getSlot and getGiftId read the same field, so this matches shown entries of the same
            // gift.
            if (!"null".equals(viewGiftInfo.getSlot()) && viewGiftInfo.getGiftId().equals(currentGift.getGiftId()) && !viewGiftInfo.isOccupied()) {
                if (viewGiftInfo.getComboKey().equals(currentGift.getComboKey())) {
                    // Example, shown count 3: an incoming 5 merges and the slot shows 5, and an
                    // incoming 3 also merges since it is not below 3. An incoming 2 or 1 marks the
                    // shown entry occupied, so no later send merges into it.
                    if (currentGift.getComboCount() < viewGiftInfo.getComboCount() || currentGift.getComboCount() == 1) {
                        Logger.log("LiveAnimationManager", "非合并赠送，另起 一个view");
                        viewGiftInfo.setOccupied(true);
                        displayed.set(j, viewGiftInfo);
                    } else {
                        viewGiftInfo.setComboCount(currentGift.getComboCount());
                        Logger.log("LiveAnimationManager", "合并赠送");
                        displayed.set(j, viewGiftInfo);
                        adapter.notifyItemChanged(j, viewGiftInfo);
                        pendingGifts.remove(currentGift);
                        isHandled = true;
                        break;
                    }
                }
            }
        }
        return isHandled;
    }

    /**
     * Stops the timer and refills the same list object with two placeholders; the adapter must
     * already exist from init. The next addGift starts a fresh timer.
     */
    public static void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        pendingGifts.clear();
        displayed.clear();
        for (int i = 0; i < 2; i++) {
            LiveGiftInfo info = new LiveGiftInfo();
            info.setSlot("null");
            displayed.add(info);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves the slot list empty, with no placeholders. Afterwards addGift only queues gifts until
     * init runs again.
     */
    public static void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        displayed.clear();
        pendingGifts.clear();
        recyclerView = null;
        context = null;
        adapter = null;
    }
}
