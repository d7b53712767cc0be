/*
 * Bottom popup that lets a signed-in viewer pick a live-room gift from a paged grid and send it,
 * showing the diamond balance and a combo countdown on the send button. Each show refreshes the
 * balance through the wallet request and loads the gift list if it is empty; the list is split
 * into pages of eight, each page backed by its own grid adapter, and a tap makes that gift
 * current. Sending checks the balance against the gift price, queues a request object in
 * pendingGifts and hands the head of that queue to the presenter. The presenter's success callback
 * removes the matching entry and sends the next one, while the main-looper handler drives the
 * countdown.
 */
package com.solrorel.me.ui.widgets.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.LiveGiftFlagBean;
import com.solrorel.me.bean.LiveGiftInfoBean;
import com.solrorel.me.bean.LiveGiftInfoBean.LiveGiftInfo;
import com.solrorel.me.bean.WalletBean;
import com.solrorel.me.download.ImageDownloader;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.ViewUtils;
import com.solrorel.me.ui.activity.RechargeActivity;
import com.solrorel.me.ui.adapter.LiveGiftItemAdapter;
import com.solrorel.me.ui.adapter.LiveGiftPageAdapter;
import com.solrorel.me.ui.widgets.live.presenter.LivePresenter;
import com.solrorel.me.ui.widgets.live.presenter.LivePresenterImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

public class LiveGiftPopupWindow extends PopupWindow implements View.OnClickListener {
    private TextView sendButton;
    private View popupView;
    private TextView diamondView;

    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private LiveGiftItemAdapter itemAdapter;

    private Activity activity;

    private String roomId;
    private String userId;

    private LivePresenter sender;
    private List<LiveGiftInfo> gifts;
    /**
     * Gifts queued for sending, oldest first; only the head is sent, and an entry leaves the queue
     * when a success callback matches its identifier and timestamp.
     */
    private List<LiveGiftInfo> pendingGifts;

    private boolean showCombo = false;
    /**
     * Number of sends in the current combo run; zeroed when a different gift is sent or the
     * countdown ends, and sent as the combo count string.
     */
    private int comboCount = 0;

    private LiveGiftInfo curGift;
    /**
     * The last-sent gift held here is compared by reference with curGift to tell a repeat send
     * from a new gift.
     */
    private LiveGiftFlagBean giftFlag;

    private GiftListener listener;

    /**
     * Wallet attempts since the popup was last shown; it starts at -1 so the first refresh makes
     * it 0, and failures retry while it is below 3, giving at most four attempts per show.
     */
    private int retryCount = -1;

    private RequestHandle request;
    /**
     * requesting blocks overlapping gift-list loads; request keeps only the gift-list call so
     * release() can cancel it.
     */
    private boolean requesting = false;
    private int failCount = 0;

    private boolean sending = false;

    /**
     * Pixel size of the combo icon drawn under the countdown text, computed once in the
     * constructor from 37 by 9 dp.
     */
    private int drawableWidth;
    private int drawableHeight;

    /**
     * Remaining countdown ticks; each send sets it to 30 and every 100 ms tick decrements it, so
     * the combo window lasts about three seconds.
     */
    private int comboTime = 0;

    /**
     * Bound to the main looper so its ticks can restyle the send button.
     */
    private Handler comboHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // combo countdown tick, re-posted every 100 ms while comboTime >= 0
                case 101:
                    // Without an activity the button cannot be restyled, so every pending tick is
                    // dropped.
                    if (activity == null) {
                        comboHandler.removeCallbacksAndMessages(null);
                        return;
                    }
                    Logger.debug("LiveGiftPopupWindow", "comboTime:" + comboTime);
                    // The tick re-posts itself while time remains, carrying the same obj forward.
                    if (comboTime >= 0) {
                        Message message = Message.obtain();
                        message.obj = msg.obj;
                        message.what = 101;
                        comboHandler.sendMessageDelayed(message, 100);
                    }
                    // While time remains and the selected gift is the one last sent, the button
                    // becomes a 66 dp round countdown showing comboTime; otherwise it returns to
                    // the 68 by 30 dp send button and comboCount is zeroed. Example: after a send
                    // comboTime is 30, so the first tick shows 30, the tick that finds 0 shows 0,
                    // and the next one finds -1, restores the button and stops re-posting.
                    if (comboTime >= 0 && showCombo) {
                        sendButton.setBackgroundResource(R.drawable.selector_live_send_gift_count_down);
                        ViewGroup.LayoutParams layoutParams = sendButton.getLayoutParams();
                        layoutParams.height = DensityUtils.dp2px(activity, 66);
                        layoutParams.width = DensityUtils.dp2px(activity, 66);
                        sendButton.setLayoutParams(layoutParams);
                        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.combo);
                        drawable.setBounds(0, 0, drawableWidth, drawableHeight);
                        sendButton.setCompoundDrawables(null, null, null, drawable);
                        sendButton.setPadding(0, 0, 0, DensityUtils.dp2px(activity, 20));
                        sendButton.setTextSize(20);
                        sendButton.setText(String.valueOf(comboTime));
                    } else {
                        resetCombo();
                        sendButton.setBackgroundResource(R.drawable.selector_live_send_gift);
                        ViewGroup.LayoutParams layoutParams = sendButton.getLayoutParams();
                        layoutParams.width = DensityUtils.dp2px(activity, 68);
                        layoutParams.height = DensityUtils.dp2px(activity, 30);
                        sendButton.setLayoutParams(layoutParams);
                        sendButton.setCompoundDrawables(null, null, null, null);
                        sendButton.setPadding(0, 0, 0, 0);
                        sendButton.setTextSize(15);
                        sendButton.setText(activity.getResources().getString(R.string.video_detail_send));
                    }
                    comboTime--;
            }
        }
    };

    /**
     * Builds the popup, wires the views, creates the presenter and starts the first gift-list
     * load; any exception is only printed.
     */
    public LiveGiftPopupWindow(final Activity activity, String roomId, String userId) {
        try {
            gifts = new ArrayList<LiveGiftInfo>();
            pendingGifts = new ArrayList<LiveGiftInfo>();
            this.roomId = roomId;
            this.userId = userId;
            this.activity = activity;
            View contentView = View.inflate(activity, R.layout.layout_popup_live_gift, null);
            setContentView(contentView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            setAnimationStyle(R.style.GiftPopupAnimStyle);
            // A transparent background drawable is set so only the inflated layout is visible.
            setBackgroundDrawable(new ColorDrawable(0));
            initViews(contentView);
            initSender();

            drawableWidth = DensityUtils.dp2px(this.activity, 37);
            drawableHeight = DensityUtils.dp2px(this.activity, 9);
            update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blank ids are ignored, so an empty value never replaces a known one.
     */
    public void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            this.userId = userId;
        }
    }

    public void setRoomId(String roomId) {
        if (!TextUtils.isEmpty(roomId)) {
            this.roomId = roomId;
        }
    }

    private void initViews(View contentView) {
        viewPager = (ViewPager) contentView.findViewById(R.id.vp_live_gift);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The pager keeps a 284:540 height-to-width ratio; a 1080 px wide screen gives 1080 * 284
        // / 540 = 568 px.
        params.height = (int) (ViewUtils.getScreenWidth() * 284.0 / 540);

        viewPager.setLayoutParams(params);

        diamondView = (TextView) contentView.findViewById(R.id.tv_live_gift_diamond_count);
        // The balance reads 0 until the wallet request answers; sendGift parses this text as the
        // balance.
        diamondView.setText("0");
        sendButton = (TextView) contentView.findViewById(R.id.tv_live_gift_send);
        sendButton.setOnClickListener(this);

        ImageView rechargeImage = (ImageView) contentView.findViewById(R.id.iv_live_gift_recharge);
        rechargeImage.setOnClickListener(this);

        popupView = contentView.findViewById(R.id.popup_live_gift_view);
        popupView.setVisibility(View.VISIBLE);
        indicator = (CirclePageIndicator) contentView.findViewById(R.id.cpi_live_gift_indicator);
    }

    private void initSender() {
        sender = new LivePresenterImpl();
        sender.setGiftListener(new GiftSendCallback());
        loadGifts();
    }

    /**
     * Requests the first 32 live gifts, page 0, unless offline or a load is already running.
     */
    public void loadGifts() {
        if (!NetworkUtils.isNetworkAvailable() || requesting) {
            return;
        }
        requesting = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("giftType", "live");
        params.put("pn", "0");
        params.put("rn", "32");
        params.put("signature", String.valueOf(System.currentTimeMillis()));
        request = ApiClient.fetchWithParams(ApiUrls.giftListUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                requesting = false;
                Logger.debug("LiveGiftPopupWindow", "response:" + response);
                try {
                    // A parse failure or any later exception in this block is caught below and
                    // only printed.
                    LiveGiftInfoBean infoBean = JsonUtils.fromJson(response, LiveGiftInfoBean.class);
                    if (infoBean.getHead().isSuccess()) {
                        List<LiveGiftInfo> body = infoBean.getBody();
                        if (body != null) {
                            // The new list replaces the old one and its first gift is preselected,
                            // matching selectedIndex's start value of 0.
                            gifts = body;
                            if (!gifts.isEmpty()) {
                                gifts.get(0).setSelected(true);
                            }
                            if (listener != null) {
                                listener.onGiftsLoaded(gifts);
                            }
                            for (LiveGiftInfo gift : body) {
                                String imgUrl = gift.getImg_url();
                                if (!TextUtils.isEmpty(imgUrl)) {
                                    // Fetching each icon into Picasso's cache lets the grid show
                                    // images without waiting.
                                    Picasso.with(activity).load(imgUrl).fetch();
                                }
                            }
                            ImageDownloader.getInstance().downloadGifts(body);
                            // Eight gifts per page: 8 gifts give (8 - 1) / 8 + 1 = 1 page, 9 give
                            // 2, 32 give 4; an empty body gives (0 - 1) / 8 + 1 = 1 empty page
                            // because integer division truncates toward zero.
                            int pageNum = (body.size() - 1) / 8 + 1;
                            setupPages(activity, pageNum, viewPager);
                            // The dot indicator is attached only when there is more than one page.
                            if (pageNum > 1) {
                                indicator.setViewPager(viewPager);
                            }
                            // Makes the first gift current, but only on the first load since
                            // giftFlag is then kept.
                            initGiftFlag();
                        }
                    } else if (infoBean.getHead().isUnLogin() && listener != null) {
                        listener.onLoginRequired();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                requesting = false;
                // Retries immediately after the first and second failures, so a load runs at most
                // three times in a row; only release() resets failCount.
                if (failCount < 2) {
                    loadGifts();
                }
                failCount++;
            }
        });
    }

    /**
     * Both show paths run prepareShow first, so the balance and gift list are refreshed each time
     * the popup opens.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        prepareShow();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor) {
        prepareShow();
        super.showAsDropDown(anchor);
    }

    /**
     * Dismisses the popup, cancels the gift-list request and empties both lists, so the next show
     * reloads gifts; failCount is cleared so loads may retry again.
     */
    public void release() {
        failCount = 0;
        dismiss();
        if (request != null) {
            request.cancel();
        }
        if (pendingGifts != null) {
            pendingGifts.clear();
        }
        gifts.clear();
    }

    /**
     * Resets the wallet retry budget, then either loads gifts when none are held or, with gifts
     * present, ensures a current gift and shows the content.
     */
    private void prepareShow() {
        retryCount = -1;

        refreshDiamondCount();
        if (gifts.size() == 0) {
            loadGifts();
        } else if (popupView != null) {
            initGiftFlag();
            popupView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates giftFlag and sets curGift to the first gift once; later calls keep the user's
     * selection. It needs gifts to be non-empty.
     */
    private void initGiftFlag() {
        if (giftFlag == null) {
            curGift = this.gifts.get(0);
            giftFlag = new LiveGiftFlagBean();
            giftFlag.setCurLiveGift(curGift);
        }
    }

    public void refreshDiamondCount() {
        // Only a signed-in user with network fetches the wallet; the first body entry holds the
        // diamond balance shown in diamondView.
        if (CommonTools.hasUserId() && NetworkUtils.isNetworkAvailable()) {
            retryCount++;
            HashMap<String, String> params = new HashMap<>();
            params.put("signature", String.valueOf(System.currentTimeMillis()));
            ApiClient.fetchWithParams(ApiUrls.walletUrl, params, new ResponseCallback() {
                @Override
                public void onFailure(int statusCode, Throwable throwable) {
                    // Each failure retries at once while retryCount is below 3.
                    if (retryCount < 3) {
                        refreshDiamondCount();
                    }
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    if (!TextUtils.isEmpty(response)) {
                        Logger.debug("LiveGiftPopupWindow", "" + response);
                        WalletBean bean = JsonUtils.fromJson(response, WalletBean.class);
                        if (bean != null) {
                            List<WalletBean.WalletInfo> body = bean.getBody();
                            if (body != null && !body.isEmpty()) {
                                WalletBean.WalletInfo walletInfo = body.get(0);
                                if (walletInfo != null && diamondView != null) {
                                    diamondView.setText(walletInfo.getDiamond());
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // The recharge icon logs an analytics event and opens recharge; the send button runs the
        // send checks.
        switch (view.getId()) {
            case R.id.iv_live_gift_recharge:
                CommonTools.trackEventWithLabel(
                        "\u793c\u7269\u5145\u503c", "live-topup-click",
                        "\u76f4\u64ad\u95f4\u9875"
                );
                openRecharge();
                break;
            case R.id.tv_live_gift_send:
                sendGift();
                break;
        }
    }

    /**
     * Login comes first. The balance text and the gift price are parsed as integers; a balance
     * below the price opens the recharge dialog, otherwise the gift is sent. Example: balance "50"
     * and price "100" give 50 < 100, so the dialog shows. Text that is not a number, including a
     * null price, shows the network-error toast instead.
     */
    private void sendGift() {
        if (!CommonTools.hasUserId()) {
            if (listener != null) {
                listener.onLoginRequired();
            }
            return;
        }
        if (curGift != null) {
            String diamondCount = diamondView.getText().toString().trim();
            try {
                // With no gifts loaded nothing happens.
                if (gifts.size() > 0) {
                    String price = curGift.getPrice();
                    if (Integer.valueOf(diamondCount) < Integer.valueOf(price)) {
                        showRechargeDialog();
                    } else {
                        sendGiftNow();
                    }
                }
            } catch (NumberFormatException e) {
                ToastUtils.showToast(activity, MainApplication.getInstance().getResources().getString(R.string.network_error));
            }
        }
    }

    /**
     * Every queued gift is dropped before asking, so both a low balance and a 403 reply discard
     * pending sends.
     */
    private void showRechargeDialog() {
        if (pendingGifts != null) {
            pendingGifts.clear();
        }
        if (!CommonTools.hasUserId()) {
            if (listener != null) {
                listener.onLoginRequired();
            }
            return;
        }
        View dialogView = View.inflate(activity, R.layout.layout_dialog_recharge, null);
        TextView cancelView = (TextView) dialogView.findViewById(R.id.tv_recharge_cancel);
        TextView confirmView = (TextView) dialogView.findViewById(R.id.tv_recharge_confirm);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .show();

        // Cancel only closes the dialog; confirm closes it and opens the recharge screen.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openRecharge();
            }
        });
    }

    private void openRecharge() {
        if (!CommonTools.hasUserId()) {
            if (listener != null) {
                listener.onLoginRequired();
            }
        } else {
            Intent intent = new Intent(activity, RechargeActivity.class);
            // Request code 100 routes the recharge result to the host activity's onActivityResult.
            activity.startActivityForResult(intent, 100);
        }
    }

    private void resetCombo() {
        comboCount = 0;
    }

    private void sendGiftNow() {
        // The listener is told before the guard below, so it hears of the attempt even when
        // nothing is sent.
        if (listener != null) {
            listener.onSendGift();
        }
        // Sending needs a presenter, both ids and a current gift with an identifier.
        if (sender == null || userId == null || roomId == null || curGift == null || curGift.getIdentifier() == null) {
            return;
        }
        if (sending) {
            if (activity != null) {
                ToastUtils2.showToast(activity, activity.getResources().getString(R.string.please_wait_send_gift));
            }
            Logger.debug("LiveGiftPopupWindow", "send gift...");
            return;
        }
        // A gift other than the last one sent starts a new run and zeroes comboCount; the same
        // gift is logged as a combo click.
        if (giftFlag.getLastSendGift() != curGift) {
            resetCombo();
            giftFlag.setCurLiveGift(curGift);
            CommonTools.trackEventWithLabel("\u786e\u8ba4\u9001\u793c",
                    "live-gift-send-click", "\u76f4\u64ad\u95f4\u9875");
        } else {
            CommonTools.trackEventWithLabel("\u786e\u8ba4\u9001\u793c",
                    "live-gift-combo-click", "\u76f4\u64ad\u95f4\u9875");
        }

        // Every send restarts the countdown at 30 ticks and removes any queued tick, so only one
        // countdown runs at a time.
        comboTime = 30;
        comboHandler.removeMessages(101);
        // Only gifts whose is_combo is "1" count toward a combo and start the countdown; others go
        // out with an empty combo count. Example: three quick sends of the same combo gift, each
        // treated as a repeat, queue counts "1", "2" and "3".
        if ("1".equals(curGift.getIs_combo())) {
            showCombo = true;
            comboCount++;
            Message message = Message.obtain();
            message.what = 101;
            message.obj = curGift;
            comboHandler.sendMessage(message);
        }
        String comboCountStr = comboCount > 0 ? String.valueOf(comboCount) : "";
        // A fresh object carries only the identifier, combo count and a millisecond timestamp;
        // identifier plus timestamp is how the success callback finds this entry again.
        LiveGiftInfo giftInfo = new LiveGiftInfo();
        giftInfo.setIdentifier(curGift.getIdentifier());
        giftInfo.setComboCount(comboCountStr);
        giftInfo.setTimeStamp(String.valueOf(System.currentTimeMillis()));
        pendingGifts.add(giftInfo);
        // Sends the head of the queue, which is this gift only when nothing earlier is still
        // waiting.
        sendPendingGift();
        sending = false;
    }

    /**
     * Sends only the first queued gift and leaves it queued; it is removed only when a matching
     * success arrives, so a repeated call sends the same head again.
     */
    private synchronized void sendPendingGift() {
        if (pendingGifts.size() > 0) {
            LiveGiftInfo info = pendingGifts.get(0);
            sender.sendGift(roomId, userId, info.getIdentifier(), info.getComboCount(), info.getTimeStamp());
        }
    }

    public void setGiftListener(GiftListener listener) {
        this.listener = listener;
    }

    /**
     * Index into gifts of the highlighted gift; it starts at 0 because the first gift is
     * preselected on load.
     */
    private int selectedIndex = 0;

    /**
     * Builds one grid page per page index and hands them all to the pager adapter.
     */
    private void setupPages(Context context, int size, ViewPager viewPager) {
        List<View> pageViews = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            View pageView = createPageView(context, i);
            pageViews.add(pageView);
        }
        viewPager.setAdapter(new LiveGiftPageAdapter(pageViews));
    }

    private View createPageView(final Context context, final int page) {
        View pageView = View.inflate(context, R.layout.layout_live_gift_page, null);
        final GridView gridView = (GridView) pageView.findViewById(R.id.gv_live_gift_page);
        final List<LiveGiftInfo> subGifts = new ArrayList<>();
        // Page p shows gifts from 8p up to min(8p + 8, size), end exclusive; with 20 gifts page 2
        // covers indexes 16 to 19.
        int startIndex = page * 8;
        int endIndex = startIndex + 8;
        if (endIndex > gifts.size()) {
            endIndex = gifts.size();
        }
        // subGifts copies the slice, but its elements are the same objects as in gifts, so
        // selection flags set through either list show in both.
        subGifts.addAll(gifts.subList(startIndex, endIndex));

        final LiveGiftItemAdapter adapter = new LiveGiftItemAdapter(context, subGifts);
        gridView.setAdapter(adapter);
        // The first page's adapter starts as the one holding the selection because the first gift
        // starts selected.
        if (page == 0) {
            itemAdapter = adapter;
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the grid position to an index in the full list; position 3 on page 1 is
                // gift 11.
                int index = position + page * 8;

                // Clears the old selection and refreshes the page that showed it before marking
                // and refreshing the tapped gift.
                gifts.get(selectedIndex).setSelected(false);
                if (itemAdapter != null) {
                    itemAdapter.notifyDataSetChanged();
                }

                LiveGiftInfo gift = gifts.get(index);
                gift.setSelected(true);
                adapter.notifyDataSetChanged();

                selectedIndex = index;
                // This page now owns the selection, so the next tap refreshes it when clearing.
                itemAdapter = adapter;
                curGift = subGifts.get(position);
                curGift.setRes_path(gift.getRes_path());

                // The countdown button returns only when the tapped gift is the one last sent.
                showCombo = giftFlag.getLastSendGift() == curGift;
                Logger.debug("LiveGiftPopupWindow", "isShowCombo:" + showCombo);

                adapter.selectItem(view, position);
            }
        });
        return pageView;
    }

    /**
     * Receives presenter results for gift sends and keeps the pending queue moving.
     */
    private class GiftSendCallback implements com.solrorel.me.ui.widgets.live.presenter.GiftListener {
        @Override
        public void onGiftStart() {
        }

        @Override
        public void onGiftSuccess(String identifier, String timestamp, String diamondCount) {
            // Shows the balance returned with the result, then removes and logs the queued entry
            // with the same timestamp and identifier; the finally block sends the next queued gift
            // even when matching throws.
            if (diamondView != null && !TextUtils.isEmpty(diamondCount)) {
                diamondView.setText(diamondCount);
            }
            try {
                Iterator<LiveGiftInfo> iterator = pendingGifts.iterator();
                while (iterator.hasNext()) {
                    LiveGiftInfo info = iterator.next();
                    if (timestamp.equals(info.getTimeStamp()) && identifier.equals(info.getIdentifier())) {
                        CommonTools.trackEventWithLabel("\u9009\u793c\u7269", "live-"
                                + info.getName() + "-click", "\u76f4\u64ad\u95f4\u9875");
                        iterator.remove();
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.error("LiveGiftPopupWindow", "Exception:" + e.toString());
            } finally {
                // send the next queued gift, if any
                sendPendingGift();
            }
        }

        @Override
        public void onGiftFailure(int errorCode) {
            // Error code -1 resends the queue head if the network is available; 403 clears the
            // queue and offers recharge; other codes leave the queue unchanged.
            if (errorCode == -1) {
                if (NetworkUtils.isNetworkAvailable()) {
                    sendPendingGift();
                }
            } else if (errorCode == 403) {
                showRechargeDialog();
            }
        }

        @Override
        public void onNetworkUnavailable() {
            // The toast is skipped once the activity is finishing.
            if (activity != null && !activity.isFinishing()) {
                ToastUtils2.showToastResource(activity, R.string.net_error);
            }
        }
    }

    /**
     * Host callbacks for a send attempt, a loaded gift list and a required login.
     */
    public interface GiftListener {

        void onSendGift();

        void onGiftsLoaded(List<LiveGiftInfo> gifts);

        void onLoginRequired();
    }
}
