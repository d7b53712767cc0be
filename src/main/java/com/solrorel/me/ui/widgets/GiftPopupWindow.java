/*
 * Shows a gift picker popup that lists gift options fetched from the server, shows the user's
 * diamond balance, and sends the selected gift for the id held in v_id. The popup and its inner
 * adapter share one list instance, listGift, which the gift-rule response refills in place before
 * the adapter is notified. Showing the popup through either overridden show method refreshes the
 * balance and re-requests the gift list when it is still empty. A send click checks login, blocks
 * sending to the user's own id, and compares the balance text with the selected option's price.
 * When the balance is too low it opens a confirm dialog leading to RechargeActivity; otherwise it
 * calls the send endpoint and reports the outcome through OnGiftListener. videoType only selects
 * which analytics labels are recorded for each click.
 */
package com.solrorel.me.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.SendGiftRuleBean;
import com.solrorel.me.bean.WalletBean;
import com.solrorel.me.http.SimpleNetWorkManager;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetWorkTypeUtils;
import com.solrorel.me.tools.PreferencesManager;
import com.solrorel.me.tools.ToastTools;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ViewUtils;
import com.solrorel.me.ui.activity.RechargeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class GiftPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Equals the videoType value whose tracking labels are the detail-screen gift events in the
     * switches below.
     */
    public static final int DETAIL_VIDEO = 5;
    private static final String TAG = "GiftPopupWindow";
    /**
     * The same instance is handed to SendGiftAdapter, so it must be changed in place with clear
     * and addAll, never reassigned; a new list object would not be seen by the adapter.
     */
    List<SendGiftRuleBean.SendGiftRuleInfo> listGift = new ArrayList<>();
    private final View popup_gift_view;
    /**
     * Stays 0 until setVideoType is called; every tracking switch handles only 1 to 6, so 0
     * records no events but does not block any action.
     */
    private int videoType;
    /**
     * The balance is kept only as this view's text; go2SendGifts parses it back with
     * Integer.valueOf, so any non-integer text makes sending fail with a toast.
     */
    final TextView tv_gift_diamond_count;
    Activity mContext;
    final SendGiftAdapter giftAdapter;
    /**
     * Sent as the v_id parameter of the gift request and compared with the logged-in user's id to
     * refuse gifts to oneself.
     */
    private String v_id;
    OnGiftListener listener;
    /**
     * Passed to onGiftFailure on transport failure, an empty response body, or any status other
     * than 0 or 100.
     */
    private static final int NETWORK = 1;
    /**
     * Passed to onGiftFailure when a send is tried while v_id is empty; no request is made in that
     * case.
     */
    private static final int VID_NULL = 0;

    /**
     * Every call site checks the listener for null first, so leaving it unset silently drops these
     * events.
     */
    public interface OnGiftListener {
        void onGiftSuccess(String response);

        /**
         * Receives either NETWORK or VID_NULL from this class.
         */
        void onGiftFailure(int code);

        /**
         * Called when no user id is stored locally, or when the send endpoint answers with status
         * 100.
         */
        void login();
    }

    /**
     * 设置礼物回调
     */
    public void setOnGiftListener(OnGiftListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the whole view tree once and starts the gift list request immediately, so the list
     * may already be filled before the popup is first shown. The background is a fully transparent
     * ColorDrawable, so only the inflated layout is visible.
     */
    public GiftPopupWindow(final Activity context, String v_id) {
        super();
        this.mContext = context;
        this.v_id = v_id;
        View view = View.inflate(context, R.layout.layout_popup_gift, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.GiftPopupAnimStyle);
        ColorDrawable cd = new ColorDrawable(0);
        setBackgroundDrawable(cd);
        RecyclerView rv_gift = (RecyclerView) view.findViewById(R.id.rv_gift);
        ViewGroup.LayoutParams layoutParams = rv_gift.getLayoutParams();
        // Row height is a third of the screen width, matching the square item size set in
        // onBindViewHolder, so three items fill one row. For example, a 1080 px wide screen gives
        // a 360 px row.
        layoutParams.height = ViewUtils.getScreenWidth() / 3;

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        rv_gift.setLayoutManager(linearLayoutManager);
        // the divider is configured but not attached to the list
        DividerLine dividerLine = new DividerLine(0);
        dividerLine.setColor(MainApplication.getInstance().getResources().getColor(R.color.videodetail_gift_bg));
        int dp2px = DensityUtils.dp2px(MainApplication.getInstance(), 1);
        dividerLine.setDividerSize(dp2px);
        rv_gift.setHasFixedSize(true);
        // Receives listGift by reference; see the note on listGift.
        giftAdapter = new SendGiftAdapter(listGift);
        rv_gift.setAdapter(giftAdapter);
        tv_gift_diamond_count = (TextView) view.findViewById(R.id.tv_gift_diamond_count);
        // Until the wallet response arrives, the balance reads as 0, so an early send with a
        // priced gift goes to the recharge dialog.
        tv_gift_diamond_count.setText("0");
        TextView tv_gift_send = (TextView) view.findViewById(R.id.tv_gift_send);
        tv_gift_send.setOnClickListener(this);
        ImageView iv_gift_recharge = (ImageView) view.findViewById(R.id.iv_gift_recharge);
        iv_gift_recharge.setOnClickListener(this);
        popup_gift_view = view.findViewById(R.id.popup_gift_view);
        popup_gift_view.setVisibility(View.VISIBLE);

        // update() applies the size, focus and background settings made above to the window.
        update();
        requestSendGiftRule();
    }

    /**
     * Only read when a gift is sent, so changing it affects the next send and not a request
     * already in flight.
     */
    public void setVId(String v_id) {
        this.v_id = v_id;
    }

    /**
     * Refreshes the data before the window appears; the requests are asynchronous, so the views
     * change later when the responses arrive.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        showGiftWindow();
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Same refresh as showAtLocation, for anchored display.
     */
    @Override
    public void showAsDropDown(View anchor) {
        showGiftWindow();
        super.showAsDropDown(anchor);
    }

    /**
     * 显示礼物列表
     */
    private void showGiftWindow() {
        // The balance is refetched on every show because it may have changed since the last show,
        // for example after a recharge.
        requestDiamondFromServer();
        if (listGift.size() == 0)//礼物itemnull，重新请求server
            requestSendGiftRule();
        else if (popup_gift_view != null)
            popup_gift_view.setVisibility(View.VISIBLE);
    }

    /**
     * 请求到达server，刷新钻石
     */
    final void requestDiamondFromServer() {
        // When the network is unavailable nothing is requested and the last shown balance remains.
        if (NetWorkTypeUtils.isNetAvailable()) {
            HashMap<String, String> params = new HashMap<>();
            String currentTimeMillis = String.valueOf(System.currentTimeMillis());
            // The signature parameter is just the current time in milliseconds as text.
            params.put("signature", currentTimeMillis);
            SimpleNetWorkManager.getWithParams(ApiUrls.walletUrl, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // A failed wallet request is only logged; the balance text keeps its previous
                    // value.
                    Logger.d(TAG, s + "");
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    if (!TextUtils.isEmpty(s)) {
                        Logger.d(TAG, s + "");

                        WalletBean walletBean = JsonUtils.fromJson(s, WalletBean.class);
                        if (walletBean != null) {
                            List<WalletBean.WalletInfo> body = walletBean.getBody();
                            if (body != null && !body.isEmpty()) {
                                // Only the first wallet entry is used; its diamond string is shown
                                // as-is and later parsed as an integer.
                                WalletBean.WalletInfo walletInfo = body.get(0);
                                if (walletInfo != null) {
                                    if (tv_gift_diamond_count != null)
                                        tv_gift_diamond_count.setText(walletInfo.getDiamond());
                                }
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * 请求礼物信息
     */
    private void requestSendGiftRule() {
        if (NetWorkTypeUtils.isNetAvailable()) {
            HashMap<String, String> params = new HashMap<>();
            String currentTimeMillis = String.valueOf(System.currentTimeMillis());
            // Fixed query parameters for the gift rule endpoint, plus the time-based signature.
            params.put("ruleType", "exgr");
            params.put("rv", "1");
            params.put("signature", currentTimeMillis);
            SimpleNetWorkManager.getWithParams(ApiUrls.EXCHANGE_RULE_URL, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Logger.d(TAG, s + "");
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    if (!TextUtils.isEmpty(s)) {
                        Logger.d(TAG, s + "");
                        SendGiftRuleBean sendGiftRuleBean = JsonUtils.fromJson(s, SendGiftRuleBean.class);
                        if (sendGiftRuleBean != null) {
                            List<SendGiftRuleBean.SendGiftRuleInfo> body = sendGiftRuleBean.getBody();
                            // A null body leaves the current list untouched, while an empty body
                            // clears it, so the next show requests the list again.
                            if (body != null) {
                                listGift.clear();
                                // The adapter's chosen position is not reset here, so the previous
                                // selection index carries over to the new list.
                                int count = body.size();
                                if (count > 0) {
                                    listGift.addAll(body);
                                }
                                // Redraws the list even when it was cleared.
                                giftAdapter.notifyDataSetChanged();

                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_gift_send:
                // Only records an analytics event; for any videoType outside 1 to 6 the gift is
                // still sent without tracking.
                switch (videoType) {
                    case 1:
                        CommonTools.trackEventWithLabel("确认送礼", "homelist-gift-send-click", "首页播放列表");
                        break;
                    case 2:
                        CommonTools.trackEventWithLabel("确认送礼", "hot-gift-send-click", "排行榜页");
                        break;
                    case 3:
                        CommonTools.trackEventWithLabel("确认送礼", "follow-gift-send-click", "follow页");
                        break;
                    case 4:
                        CommonTools.trackEventWithLabel("确认送礼", "nearby-gift-send-click", "附近人页");
                        break;
                    case 5:
                        CommonTools.trackEventWithLabel("确认送礼", "detail-gift-send-click", "礼物操作");
                        break;
                    case 6:
                        CommonTools.trackEventWithLabel("确认送礼", "topvideo-gift-send-click", "topvideo页");
                        break;
                }
                // Runs after tracking, whatever videoType is.
                go2SendGifts();
                break;
            case R.id.iv_gift_recharge:
                go2Recharge();
                break;
        }
    }

    /**
     * 判断钻石多少
     * 1.余额不足充值.
     * 2.余额足够发送礼物.
     */
    private void go2SendGifts() {
        // Without a stored user id, the listener is asked to log in and nothing else happens.
        if (!CommonTools.hasUserId()) {
            if (listener != null)
                listener.login();
            return;
        }

        String u_id = PreferencesManager.getInstance().getUser().getUser_id();
        // An empty v_id skips this check and reaches sendGifts, which then reports VID_NULL.
        if (!TextUtils.isEmpty(v_id) && v_id.equals(u_id)) {
            ToastUtils.showToast(mContext, "Sorry, you can't send gifts to yourself");
        } else {
            String diamondText = tv_gift_diamond_count.getText().toString().trim();
            if (giftAdapter != null) {
                try {
                    // With no gift options loaded, the click does nothing: no dialog, no request
                    // and no message.
                    if (listGift.size() > 0)
                        if (Integer.valueOf(diamondText) < Integer.valueOf(giftAdapter.getDiamondCount())) {
                            showConfirmDialog();
                        } else {
                            // Sends the selected option's gift count, not its diamond price.
                            sendGifts(giftAdapter.getGiftCount());
                        }
                } catch (NumberFormatException e) {
                    ToastTools.showToast(mContext, MainApplication.getInstance().getResources().getString(R.string.network_error));
                }
            }
        }
    }

    /**
     * 发送礼物
     *
     * @param count
     */
    private void sendGifts(String count) {
        if (TextUtils.isEmpty(v_id)) {
            if (listener != null) {
                listener.onGiftFailure(VID_NULL);
            }
        } else {
            HashMap<String, String> params = new HashMap<>();
            // count is already a String; String.valueOf turns null into the text null.
            params.put("g_count", String.valueOf(count));
            params.put("v_id", v_id);
            String currentTimeMillis = String.valueOf(System.currentTimeMillis());
            params.put("signature", currentTimeMillis);
            // The gift is sent as a GET request with the count, target id and time signature.
            SimpleNetWorkManager.getWithParams(ApiUrls.SEND_GIFT, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // A transport failure leaves the popup open so the user can retry.
                    Logger.d(TAG + ":sendGifts", s + "");
                    if (listener != null) {
                        listener.onGiftFailure(NETWORK);
                    }
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Logger.d(TAG + ":sendGifts", s + "");
                    // An empty body is reported as a network failure, and the popup stays open.
                    if (TextUtils.isEmpty(s)) {
                        if (listener != null) {
                            listener.onGiftFailure(NETWORK);
                        }
                    } else {
                        BaseBean baseBean = JsonUtils.fromJson(s, BaseBean.class);
                        if (baseBean != null) {
                            BaseBean.Head head = baseBean.getHead();
                            // Status 0 counts as success: the balance is fetched again to show the
                            // spent diamonds, then the listener and a toast are notified.
                            if (head.getStatus() == 0) {
                                requestDiamondFromServer();
                                if (listener != null) {
                                    listener.onGiftSuccess(s);
                                }
                                if (mContext != null) {
                                    ToastUtils.showToast(mContext, MainApplication.getInstance().getResources().getString(R.string.video_detail_send_gift_success));
                                }
                            } else if (head.getStatus() == 100) {
                                if (listener != null) {
                                    listener.login();
                                }
                            } else {
                                if (listener != null) {
                                    listener.onGiftFailure(NETWORK);
                                }
                            }
                        }
                        // Any non-empty response closes the popup, including failure statuses and
                        // a body that could not be parsed into a BaseBean.
                        GiftPopupWindow.this.dismiss();
                    }
                }
            });
        }
    }


    private void showConfirmDialog() {//不能直接跳转到充值页面
        // Same login guard as go2Recharge, so the dialog is never shown to a user without an id.
        if (!CommonTools.hasUserId()) {
            if (listener != null) {
                listener.login();
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View inflate = View.inflate(mContext, R.layout.layout_dialog_recharge, null);
        final TextView tv_cancel = (TextView) inflate.findViewById(R.id.tv_recharge_cancel);
        final TextView tv_confirm = (TextView) inflate.findViewById(R.id.tv_recharge_confirm);
        final AlertDialog dialog = builder.create();
        // Fixed dialog size of 303 by 150 dp, converted to pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(MainApplication.getInstance(), 303), DensityUtils.dp2px(MainApplication.getInstance(), 150));
        dialog.show();
        // The content is set after show(), so it replaces the layout the AlertDialog installs when
        // shown, and the layout params give it the fixed size.
        dialog.setContentView(inflate, layoutParams);

        tv_cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                }
        );
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
                // The dialog closes first; go2Recharge then repeats the login check and records
                // its own tracking event.
                go2Recharge();
            }
        });
    }

    /**
     * 进入充值页面
     */
    final void go2Recharge() {
        if (!CommonTools.hasUserId()) {
            if (listener != null)
                listener.login();
            return;
        }
        // Tracking labels for the recharge click mirror those of the send click, keyed by the same
        // videoType values 1 to 6.
        switch (videoType) {
            case 1:
                CommonTools.trackEventWithLabel("礼物充值", "home-gift-diamonds-click", "首页播放列表");
                break;
            case 2:
                CommonTools.trackEventWithLabel("礼物充值", "hot-gift-diamonds-click", "排行榜页");
                break;
            case 3:
                CommonTools.trackEventWithLabel("礼物充值", "follow-gift-diamonds-click", "follow页");
                break;
            case 4:
                CommonTools.trackEventWithLabel("礼物充值", "nearby-gift-diamonds-click", "附近人页");
                break;
            case 5:
                CommonTools.trackEventWithLabel("礼物充值", "detail-gift-diamonds-click", "礼物操作");
                break;
            case 6:
                CommonTools.trackEventWithLabel("礼物充值", "topvideo-gift-diamonds-click", "topvideo页");
                break;
        }
        Intent intent = new Intent(mContext, RechargeActivity.class);
        // Request code 100; the result goes to the host activity's onActivityResult, not to this
        // popup.
        mContext.startActivityForResult(intent, 100);
    }

    /**
     * Used only to choose analytics labels, so it should be set before the user starts clicking.
     */
    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    /**
     * Shows one square cell per gift option and keeps the single selected index that the send
     * logic reads.
     */
    class SendGiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<SendGiftRuleBean.SendGiftRuleInfo> list;

        /**
         * Starts at 0, so the first option is preselected and can be sent without tapping an item.
         */
        private int choosePosition = 0;

        public SendGiftAdapter(List<SendGiftRuleBean.SendGiftRuleInfo> list) {
            this.list = list;
        }

        /**
         * The old index is redrawn before it changes and the new one after, so the check mark
         * moves. For example, going from 0 to 2 redraws item 0 without the mark and item 2 with
         * it.
         */
        public void setChoosePosition(int choosePosition) {
            notifyItemChanged(this.choosePosition);
            this.choosePosition = choosePosition;
            notifyItemChanged(this.choosePosition);
        }

        /**
         * Returns "0" for an empty list; otherwise the chosen option's gift count string, which
         * sendGifts sends.
         */
        public String getGiftCount() {
            String gift = "0";
            if (list.size() > 0)
                gift = list.get(choosePosition).getGift();
            return gift;
        }

        /**
         * Returns "0" for an empty list; otherwise the chosen option's price, which go2SendGifts
         * compares with the balance.
         */
        public String getDiamondCount() {
            String diamond = "0";
            if (list.size() > 0)
                diamond = list.get(choosePosition).getDiamond();
            return diamond;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_send_gift, parent, false);
            SendGiftHolder sendGiftHolder = new SendGiftHolder(itemView);
            return sendGiftHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SendGiftRuleBean.SendGiftRuleInfo sendGiftRuleInfo = list.get(position);
            String diamond = sendGiftRuleInfo.getDiamond();
            String gift = sendGiftRuleInfo.getGift();
            SendGiftHolder sendGiftHolder = (SendGiftHolder) holder;
            sendGiftHolder.tv_gift_diamond.setText(diamond);
            ViewGroup.LayoutParams layoutParams = sendGiftHolder.item_view_gift.getLayoutParams();
            if (layoutParams != null) {
                // Width and height are both set to a third of the screen width minus 1 dp. For
                // example, with 1080 px and 1 dp equal to 3 px, each cell is (1080 - 3) / 3 = 359
                // px, using integer division.
                layoutParams.height = layoutParams.width = (ViewUtils.getScreenWidth() - DensityUtils.dp2px(MainApplication.getInstance(), 1)) / 3;
                sendGiftHolder.item_view_gift.setLayoutParams(layoutParams);
            }
            // Both branches set visibility because recycled holders may still show the mark from
            // an earlier binding.
            if (choosePosition == position) {
                sendGiftHolder.iv_gift_check.setVisibility(View.VISIBLE);
            } else {
                sendGiftHolder.iv_gift_check.setVisibility(View.GONE);
            }
            // Only the first three positions get an image here; later positions keep whatever
            // image the layout or a recycled view already holds.
            if (position == 0)
                sendGiftHolder.iv_gift_mascot.setImageResource(R.drawable.gift_flower);
            else if (position == 1)
                sendGiftHolder.iv_gift_mascot.setImageResource(R.drawable.gift_moto);
            else if (position == 2)
                sendGiftHolder.iv_gift_mascot.setImageResource(R.drawable.gift_car);
            // The holder keeps the bound position so its click handler knows which item was
            // tapped.
            sendGiftHolder.setPosition(position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        private class SendGiftHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView tv_gift_multiple, tv_gift_diamond;
            private ImageView iv_gift_check;
            private View item_view_gift, item_gift_line;
            private ImageView iv_gift_mascot;
            /**
             * Position from the most recent binding; updated on every bind since holders are
             * reused.
             */
            private int position;

            private SendGiftHolder(View itemView) {
                super(itemView);
                tv_gift_multiple = (TextView) itemView.findViewById(R.id.tv_gift_multiple);
                tv_gift_diamond = (TextView) itemView.findViewById(R.id.tv_gift_diamond);
                iv_gift_check = (ImageView) itemView.findViewById(R.id.iv_gift_check);
                item_view_gift = itemView.findViewById(R.id.item_view_gift);
                item_gift_line = itemView.findViewById(R.id.item_gift_line);
                iv_gift_mascot = (ImageView) itemView.findViewById(R.id.iv_gift_mascot);
                // Only the item_view_gift area reacts to taps.
                item_view_gift.setOnClickListener(this);
            }

            public void setPosition(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.item_view_gift) {
                    // Selection changes before tracking, so a tap on any position selects it, even
                    // one that records no event.
                    setChoosePosition(position);
                    // Events exist only for the first three positions, numbered 1 to 3 in the
                    // labels, and each is further split by videoType 1 to 6.
                    switch (position) {
                        case 0:
                            switch (videoType) {
                                case 1:
                                    CommonTools.trackEventWithLabel("选礼物", "homelist-gift-1-click", "首页播放列表");
                                    break;
                                case 2:
                                    CommonTools.trackEventWithLabel("选礼物", "hot-gift-1-click", "排行榜页");
                                    break;
                                case 3:
                                    CommonTools.trackEventWithLabel("选礼物", "follow-gift-1-click", "follow页");
                                    break;
                                case 4:
                                    CommonTools.trackEventWithLabel("选礼物", "nearby-gift-1-click", "附近人页");
                                    break;
                                case 5:
                                    CommonTools.trackEventWithLabel("选礼物", "detail-gift-1-click", "礼物操作");
                                    break;
                                case 6:
                                    CommonTools.trackEventWithLabel("选礼物", "topvideo-gift-1-click", "topvideo页");
                                    break;
                            }
                            break;
                        case 1:
                            switch (videoType) {
                                case 1:
                                    CommonTools.trackEventWithLabel("选礼物", "homelist-gift-2-click", "首页播放列表");
                                    break;
                                case 2:
                                    CommonTools.trackEventWithLabel("选礼物", "hot-gift-2-click", "排行榜页");
                                    break;
                                case 3:
                                    CommonTools.trackEventWithLabel("选礼物", "follow-gift-2-click", "follow页");
                                    break;
                                case 4:
                                    CommonTools.trackEventWithLabel("选礼物", "nearby-gift-2-click", "附近人页");
                                    break;
                                case 5:
                                    CommonTools.trackEventWithLabel("选礼物", "detail-gift-2-click", "礼物操作");
                                    break;
                                case 6:
                                    CommonTools.trackEventWithLabel("选礼物", "topvideo-gift-2-click", "topvideo页");
                                    break;
                            }
                            break;
                        case 2:
                            switch (videoType) {
                                case 1:
                                    CommonTools.trackEventWithLabel("选礼物", "homelist-gift-3-click", "首页播放列表");
                                    break;
                                case 2:
                                    CommonTools.trackEventWithLabel("选礼物", "hot-gift-3-click", "排行榜页");
                                    break;
                                case 3:
                                    CommonTools.trackEventWithLabel("选礼物", "follow-gift-3-click", "follow页");
                                    break;
                                case 4:
                                    CommonTools.trackEventWithLabel("选礼物", "nearby-gift-3-click", "附近人页");
                                    break;
                                case 5:
                                    CommonTools.trackEventWithLabel("选礼物", "detail-gift-3-click", "礼物操作");
                                    break;
                                case 6:
                                    CommonTools.trackEventWithLabel("选礼物", "topvideo-gift-3-click", "topvideo页");
                                    break;
                            }
                            break;
                    }
                }
            }
        }
    }
}
