/*
 * Shows a bottom popup where the user picks a gift from a paged grid, sees their diamond balance
 * and sends the gift to one video. The constructor inflates the layout and starts loading the gift
 * list. Each show call refreshes the wallet balance and reloads the gifts if none have arrived
 * yet. The loaded list is split into pages of eight, and each page's grid click handler updates
 * the shared selectedIndex, selectedGift and currentGridAdapter fields. Sending compares the
 * displayed balance with the gift price, then either offers a recharge or posts the gift, and
 * reports each outcome through OnGiftActionListener.
 */
package com.solrorel.me.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.LiveGiftInfoBean;
import com.solrorel.me.bean.WalletBean;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ViewUtils;
import com.solrorel.me.ui.activity.RechargeActivity;
import com.solrorel.me.ui.adapter.LiveGiftItemAdapter;
import com.solrorel.me.ui.adapter.LiveGiftPageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

/*
 * 类描述：礼物点击弹出的对话框
 */
public class LiveGiftPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Uses the runtime class's simple name as the tag for every debug log in this popup.
     */
    private final String logTag = getClass().getSimpleName();

    private ViewPager giftPager;
    private TextView diamondCountView, sendButton;
    private CirclePageIndicator pageIndicator;
    private View popupView;

    private RequestHandle giftRequest;
    /**
     * Starts at -1 because requestDiamondCount increments it before each attempt, so the first
     * attempt runs with 0; refreshOnShow sets it back to -1 on every show.
     */
    private int diamondRetryCount = -1;
    /**
     * Stops a second gift-list request from starting while one is in flight; both response
     * callbacks clear it.
     */
    private boolean loadingGifts = false;
    private int pageIndex;
    /**
     * This counter is never reset, so the retry budget covers the popup's whole lifetime rather
     * than each show.
     */
    private int giftLoadRetryCount = 0;
    /**
     * Starts empty so refreshOnShow can tell that nothing has loaded yet; a successful response
     * replaces it with the response body list.
     */
    private List<LiveGiftInfoBean.LiveGiftInfo> giftList;
    /**
     * Holds the same object as giftList.get(selectedIndex), because each page's sublist copies
     * references to the shared entries.
     */
    private LiveGiftInfoBean.LiveGiftInfo selectedGift;
    private String videoId;
    private OnGiftActionListener listener;
    private boolean sendingGift = false;
    private Activity activity;
    private LiveGiftItemAdapter currentGridAdapter;
    /**
     * Indexes the full giftList, not a page; it starts at 0 to match the first gift that
     * loadGiftData marks as selected.
     */
    private int selectedIndex = 0;

    private Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    break;
            }
        }
    };

    /**
     * Every call to this listener is guarded by a null check, so no outcome is reported until
     * setOnGiftActionListener has been called.
     */
    public interface OnGiftActionListener {

        /**
         * 用户未登录
         */
        void onLoginRequired();

        /**
         * 送出礼物发生错误
         *
         * @param state 1代表接口问题
         */
        void onGiftError(int state);

        /**
         * 礼物已送出
         *
         * @param id           选中礼物的位置
         * @param currentGift  礼物
         */
        void onGiftSent(final String id, final LiveGiftInfoBean.LiveGiftInfo currentGift);
    }

    /**
     * activity is assigned before initViews because initViews reads colours through it, and the
     * views must exist before initData, since the gift response fills giftPager and pageIndicator.
     */
    public LiveGiftPopup(Activity _activity, String _videoId) {
        activity = _activity;
        videoId = _videoId;
        giftList = new ArrayList<LiveGiftInfoBean.LiveGiftInfo>();
        View root = View.inflate(_activity, R.layout.layout_popup_live_gift, null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.GiftPopupAnimStyle);
        // 0x0000 has a zero alpha, so the popup window background is fully transparent and only
        // the layout's own colours show.
        setBackgroundDrawable(new ColorDrawable(0x0000));
        initViews(root);
        initData();
        update();
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * 初始化界面元素
     */
    private void initViews(View root) {
        giftPager = (ViewPager) root.findViewById(R.id.vp_live_gift);

        ViewGroup.LayoutParams params = giftPager.getLayoutParams();
        // Keeps the pager at a fixed 284:540 ratio of the screen width; for example, a 1080 px
        // wide screen gives (int)(1080 * 284 / 540) = 568 px.
        params.height = (int) (ViewUtils.getScreenWidth() * 284.0 / 540.0);
        giftPager.setLayoutParams(params);

        diamondCountView = (TextView) root.findViewById(R.id.tv_live_gift_diamond_count);
        // go2SendGifts parses this text as the balance, so it shows 0 until a wallet response
        // replaces it.
        diamondCountView.setText("0");
        sendButton = (TextView) root.findViewById(R.id.tv_live_gift_send);
        sendButton.setOnClickListener(this);
        ((ImageView) root.findViewById(R.id.iv_live_gift_recharge)).setOnClickListener(this);
        popupView = root.findViewById(R.id.popup_live_gift_view);
        popupView.setVisibility(View.VISIBLE);
        pageIndicator = (CirclePageIndicator) root.findViewById(R.id.cpi_live_gift_indicator);
        // Gives the bottom bar, divider, pager and indicator the same colour resource so they form
        // one continuous panel.
        int color = activity.getResources().getColor(R.color.c_BF000000);
        root.findViewById(R.id.rl_input_bottom).setBackgroundColor(color);
        root.findViewById(R.id.rl_live_gift_divide_line).setBackgroundColor(color);
        giftPager.setBackgroundColor(color);
        pageIndicator.setBackgroundColor(color);
    }


    private void initData() {
        loadGiftData();
    }

    /**
     * Does nothing when offline or when a request is already running, and in neither case is a
     * retry counted; it requests the gift list with giftType set to video.
     */
    public void loadGiftData() {
        Logger.debug(logTag, "reLoadGiftData");
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        if (loadingGifts) {
            return;
        }
        loadingGifts = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("giftType", "video");
        giftRequest = ApiClient.requestWithParams(ApiUrls.GIFT_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                loadingGifts = false;
                Logger.debug(logTag, "GIFT_LIST  response: " + content);
                try {
                    LiveGiftInfoBean giftInfoBeen = JsonUtils.fromJson(content, LiveGiftInfoBean.class);
                    if (giftInfoBeen.getHead().isSuccess()) {
                        List<LiveGiftInfoBean.LiveGiftInfo> giftList = giftInfoBeen.getBody();
                        if (giftList != null) {
                            LiveGiftPopup.this.giftList = giftList;
                            // Marks the first gift as selected so the first page draws it
                            // highlighted; selectedIndex is already 0, which matches.
                            if (!LiveGiftPopup.this.giftList.isEmpty()) {
                                LiveGiftPopup.this.giftList.get(0).setSelected(true);
                            }
                            selectedGift = LiveGiftPopup.this.giftList.get(0);
                            for (LiveGiftInfoBean.LiveGiftInfo gift : giftList) {
                                String url = gift.getImg_url();
                                if (!TextUtils.isEmpty(url)) {
                                    // fetch() loads each image into Picasso's cache without a
                                    // target, so the grid cells can show their images without
                                    // waiting later.
                                    Picasso.with(activity).load(url).fetch();
                                }
                            }
                            // Divides by eight and rounds up: 8 gifts give 7/8+1 = 1 page, 9 give
                            // 2, and 17 give 16/8+1 = 3.
                            int pageCount = (giftList.size() - 1) / 8 + 1;
                            setupPages(activity, pageCount, giftPager);
                            // The dot indicator is attached only when there are at least two pages
                            // to swipe between.
                            if (pageCount > 1) {
                                pageIndicator.setViewPager(giftPager);
                            }
                        }
                    } else {
                        // A failed head reports a login prompt only when the server marks the user
                        // as not logged in; any other failure leaves the popup unchanged.
                        if (giftInfoBeen.getHead().isUnLogin() && listener != null) {
                            listener.onLoginRequired();
                        }
                    }
                } catch (Exception e) {
                    // Any parse or data exception is printed and swallowed, so the previous gift
                    // list and pages stay as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // Retries while the counter is below 2 and then increments it: the first failure
                // retries (0 to 1), the second retries (1 to 2), and the third stops, so there are
                // three attempts in all.
                loadingGifts = false;
                if (giftLoadRetryCount < 2) {
                    loadGiftData();
                }
                giftLoadRetryCount++;
            }
        });
    }

    /**
     * Both show entry points refresh the balance and gift data before calling super, so the popup
     * is never shown without starting a fresh wallet request.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        refreshOnShow();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor) {
        refreshOnShow();
        super.showAsDropDown(anchor);
    }

    private void refreshOnShow() {
        // Resets the diamond retry budget so each show gets up to four wallet attempts, whatever
        // earlier shows used.
        diamondRetryCount = -1;
        requestDiamondCount();
        // Reloads gifts only when no list has loaded; otherwise it just makes the panel visible
        // again.
        if (giftList.size() == 0) {
            loadGiftData();
        } else {
            if (popupView != null) {
                popupView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 请求钻石数量
     */
    public void requestDiamondCount() {
        // Returns early when no user id is stored or the network is down; these early returns
        // happen before the increment, so they do not use up a retry.
        Logger.debug(logTag, "requestDiamondFromServer");
        //判断是否登陆
        if (!CommonTools.hasUserId()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        diamondRetryCount++;

        HashMap<String, String> params = new HashMap<>();
        // The signature parameter is the current time in milliseconds, so each request carries a
        // different value.
        params.put("signature", String.valueOf(System.currentTimeMillis()));

        ApiClient.requestWithParams(ApiUrls.USER_WALLET, params, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                if (!TextUtils.isEmpty(response)) {
                    Logger.debug(logTag, "USER_WALLET   " + response);
                    WalletBean walletBean = JsonUtils.fromJson(response, WalletBean.class);
                    if (null != walletBean) {
                        List<WalletBean.WalletInfo> infos = walletBean.getBody();
                        WalletBean.WalletInfo info;
                        // Shows the diamond string from the first wallet entry only when the list
                        // has a non-null first entry, and leaves the previous text in place
                        // otherwise.
                        if (infos != null && !infos.isEmpty() && null != (info = infos.get(0)) && diamondCountView != null) {
                            diamondCountView.setText(info.getDiamond());
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // The counter was incremented before this attempt, so failures run with the values
                // 0, 1, 2 and 3, and retries happen only after the first three, giving at most
                // four requests.
                if (diamondRetryCount < 3) {
                    requestDiamondCount();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the recharge icon and the send button register this listener; clicks on any other
        // id fall through with no action.
        switch (v.getId()) {
            case R.id.iv_live_gift_recharge:
                goToRecharge();
                break;
            case R.id.tv_live_gift_send:
                go2SendGifts();
                break;
        }
    }

    /**
     * Logged-out users get a login prompt; otherwise a gift must be selected and the list must be
     * non-empty before the balance is compared with the price.
     */
    private void go2SendGifts() {
        Logger.debug(logTag, "go2SendGifts");
        if (!CommonTools.hasUserId()) {
            if (listener != null) {
                listener.onLoginRequired();
            }
        } else {
            if (selectedGift != null) {
                // The balance is read back from the displayed text, for example "120" against a
                // price of "50" sends the gift, while "30" opens the recharge dialog.
                String count = diamondCountView.getText().toString().trim();
                try {
                    if (giftList.size() > 0) {
                        String price = selectedGift.getPrice();
                        if (Integer.valueOf(count) < Integer.valueOf(price)) {
                            // 弹出确认对话框
                            showRechargeDialog();
                        } else {
                            // 已登陆，直接进行送礼
                            sendGift(giftList.get(selectedIndex).getIdentifier(), videoId);
                        }
                    }
                } catch (NumberFormatException e) {
                    // Raised when either the balance text or the price is not a plain integer; the
                    // user sees the network error message and nothing is sent.
                    ToastUtils.showToast(activity, MainApplication.getAppContext().getResources().getString(R.string.network_error));
                }
            }
        }
    }

    /**
     * Checks login again because this dialog can also be reached from the balance check.
     */
    private void showRechargeDialog() {
        if (!CommonTools.hasUserId()) {
            if (listener != null) {
                listener.onLoginRequired();
            }
        } else {
            View root = View.inflate(activity, R.layout.layout_dialog_recharge, null);
            TextView cancelText = (TextView) root.findViewById(R.id.tv_recharge_cancel);
            TextView rechargeText = (TextView) root.findViewById(R.id.tv_recharge_confirm);
            // show() returns the dialog it displays, and both button handlers keep that final
            // reference so they can close it.
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(root).show();
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            rechargeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog before starting the recharge screen so it does not stay
                    // above the popup.
                    alertDialog.dismiss();
                    // 跳转到充值页面
                    goToRecharge();
                }
            });
        }
    }

    /**
     * Uses startActivityForResult with request code 100, so the recharge result is delivered to
     * the host activity's onActivityResult, not to this popup.
     */
    private void goToRecharge() {
        if (!CommonTools.hasUserId()) {
            if (listener != null) {
                listener.onLoginRequired();
            }
        } else {
            // 跳转到充值页面
            Intent intent = new Intent(activity, RechargeActivity.class);
            activity.startActivityForResult(intent, 100);
        }
    }

    /**
     * 发送礼物
     */
    private void sendGift(String g_id, String v_id) {
        // g_id comes from giftList at selectedIndex, while the guard below checks selectedGift;
        // these are normally the same object.
        Logger.debug(logTag, "sendGifts  " + g_id + "  " + v_id);
        if (v_id == null || selectedGift == null || selectedGift.getIdentifier() == null) {
            return;
        }

        // Only one send request may be in flight; a second tap shows a wait message and returns
        // without setting the flag again.
        if (sendingGift) {
            if (activity != null) {
                ToastUtils2.showToast(activity, activity.getResources().getString(R.string.please_wait_send_gift));
            }
            Logger.debug(logTag, "send gift...");
            return;
        } else {
            sendingGift = true;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("g_id", g_id);
        params.put("v_id", v_id);
        params.put("signature", String.valueOf(System.currentTimeMillis()));
        Logger.debug(logTag, "sendGifts 123 ");
        ApiClient.requestWithParams(ApiUrls.SEND_GIFT, params, new ResponseCallback() {

            // On failure it clears the in-flight flag, reports error state 1, shows a failure
            // toast and closes the popup.
            @Override
            public void onFailure(int statusCode, Throwable error) {
                Logger.debug(logTag, "send gift failure");
                sendingGift = false;
                if (listener != null) {
                    listener.onGiftError(1);
                }
                if (activity != null) {
                    ToastUtils2.showToast(activity, activity.getResources().getString(R.string.send_gift_failure));
                }
                dismiss();
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                // Refreshes the balance after any response, but diamondRetryCount is not reset
                // here, so this request gets whatever retries are left from the last show.
                requestDiamondCount();
                sendingGift = false;
                Logger.debug(logTag, "VIDEO_SEND_GIFT  " + response);
                // An empty body reports state 1 and a toast, but this branch does not dismiss the
                // popup, unlike the parsed branch below.
                if (TextUtils.isEmpty(response)) {
                    if (listener != null) {
                        listener.onGiftError(1);
                    }
                    if (activity != null) {
                        ToastUtils2.showToast(activity, activity.getResources().getString(R.string.send_gift_failure));
                    }
                } else {
                    BaseBean sendGift = JsonUtils.fromJson(response, BaseBean.class);
                    if (null != sendGift) {
                        BaseBean.Head head = sendGift.getHead();
                        // Status 0 means the gift was sent, 100 asks the host to log in, and any
                        // other value is reported as error state 1; if parsing yields null, no
                        // callback fires but the popup still closes.
                        if (head.getStatus() == 0) {
                            if (listener != null) {
                                // The gift's position in the full list is passed as a decimal
                                // string, for example "9" for the second gift on the second page.
                                listener.onGiftSent(String.valueOf(selectedIndex), selectedGift);
                            }
                            if (activity != null) {
                                ToastUtils2.showToast(activity, MainApplication.getAppContext().getResources().getString(R.string.video_detail_send_gift_success));
                            }
                        } else if (head.getStatus() == 100) {
                            if (listener != null) {
                                listener.onLoginRequired();
                            }
                        } else {
                            if (listener != null) {
                                listener.onGiftError(1);
                            }
                        }
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; null is allowed and silences every callback.
     */
    public void setOnGiftActionListener(OnGiftActionListener listener) {
        this.listener = listener;
    }

    /**
     * Builds every page up front and hands the finished views to a new pager adapter, replacing
     * any adapter from an earlier load.
     */
    private void setupPages(Context context, int pageCount, ViewPager viewPager) {
        List<View> pages = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++) {
            pages.add(createGiftPage(context, i));
        }
        LiveGiftPageAdapter adapter = new LiveGiftPageAdapter(pages);
        viewPager.setAdapter(adapter);
    }

    private View createGiftPage(Context context, final int pageIndex) {
        final View root = View.inflate(context, R.layout.layout_live_gift_page, null);
        GridView giftGrid = (GridView) root.findViewById(R.id.gv_live_gift_page);
        final List<LiveGiftInfoBean.LiveGiftInfo> subList = new ArrayList<>();
        // Caps the page at the end of the list: with 19 gifts, page 2 covers indices 16 to min(24,
        // 19) = 19, which is three items.
        int endIndex = (pageIndex * 8 + 8) > giftList.size() ? giftList.size() : pageIndex * 8 + 8;
        // Copies references, not gifts, so setSelected calls through giftList and through this
        // sublist change the same objects.
        subList.addAll(giftList.subList(pageIndex * 8, endIndex));

        final LiveGiftItemAdapter itemAdapter = new LiveGiftItemAdapter(context, subList);
        giftGrid.setAdapter(itemAdapter);
        giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is within this page; giftIndex is within the full gift list
                int giftIndex = position + pageIndex * 8;
                // Clears the old selection through the full list; currentGridAdapter is null until
                // the first click, so that first click refreshes only this page's grid.
                giftList.get(selectedIndex).setSelected(false);
                if (currentGridAdapter != null) {
                    currentGridAdapter.notifyDataSetChanged();
                }
                LiveGiftInfoBean.LiveGiftInfo gift = giftList.get(giftIndex);
                gift.setSelected(true);
                itemAdapter.notifyDataSetChanged();
                // Records both the global index and this page's adapter, so the next click on any
                // page can un-highlight this cell.
                selectedIndex = giftIndex;
                currentGridAdapter = itemAdapter;
                // The page position and giftIndex point at the same shared object, so selectedGift
                // and giftList.get(selectedIndex) stay in step.
                selectedGift = subList.get(position);
                selectedGift.setRes_path(gift.getRes_path());
                itemAdapter.selectItem(view, position);
            }
        });
        return root;
    }
}
