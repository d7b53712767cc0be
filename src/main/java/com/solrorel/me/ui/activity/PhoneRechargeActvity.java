/*
 * Shows the user's gift balance and a list of exchange rules, and lets them spend gifts on a phone
 * recharge or on diamonds. Each server call runs through ApiClient, and its callback only builds a
 * Message for mHandler, which then changes the views, the cached rules and the balance. Loading
 * starts in initData with the balance and the phone recharge rules. The diamond rules are fetched
 * only after the recharge rules succeed, and they are appended after them in one adapter. Picking
 * a rule is first checked against mCurrentGifts; a recharge then opens PhoneNumberActivity for a
 * result, and a diamond exchange asks for confirmation and posts to the server.
 */
package com.solrorel.me.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.me.R;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.GiftsBean;
import com.solrorel.me.bean.PhoneRecargeRuleBean;
import com.solrorel.me.bean.PhoneRechargeBean;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ThemeResources;
import com.solrorel.me.ui.adapter.PhoneRechargeAdapter;
import com.solrorel.me.ui.widgets.PopupWindows;
import com.solrorel.me.ui.widgets.TitleBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

public class PhoneRechargeActvity extends SwipeBackActivity {
    /**
     * Balance text and the converted money text, both set only in refreshGiftsUI.
     */
    private TextView tv_phone_recharge_total_gifts, tv_phone_recharge_money;
    /**
     * The progress overlay is shown while a diamond exchange is in flight and hidden on its result
     * or in onPause.
     */
    private RelativeLayout rl_phone_charge_gifts, rl_phone_recharge_progress;
    private LinearLayout ll_phone_recharge_content;
    private SwipeRefreshLayout srl_phone_recharge;

    private ListView lv_phone_recarge_rule;
    private PhoneRechargeAdapter mAdapter;
    /**
     * Phone recharge rules from the "extcr" request; they are also the head of the combined list
     * once diamond rules arrive.
     */
    private List<PhoneRecargeRuleBean.GiftRechargeInfo> mRechargeRules;
    /**
     * Diamond rules from the "exdr" request, shown after mRechargeRules in the same list.
     */
    private List<PhoneRecargeRuleBean.GiftRechargeInfo> mDiamondRules;
    /**
     * Last known active gift balance, with -1 meaning not loaded yet; while it is negative the
     * balance checks let every choice through.
     */
    private float mCurrentGifts = -1;
    /**
     * Groups thousands with no decimals, so an amount of 1234567 is shown as 1,234,567.
     */
    private DecimalFormat mMoneyFormat = new DecimalFormat("###,###");

    /**
     * Request code that ties the PhoneNumberActivity result back to onActivityResult.
     */
    private static final int REQUEST_PHONE_NUMBER = 100;

    /**
     * Message codes posted by the network callbacks and dispatched in mHandler.handleMessage.
     */
    private static final int WHAT_NO_NETWORK = 1;
    private static final int WHAT_GET_GIFTS_SUCCESS = 2;
    private static final int WHAT_GET_GIFTS_FAIL = 3;
    private static final int WHAT_GET_RECHARGE_RULE_SUCCESS = 4;
    private static final int WHAT_GET_RECHARGE_RULE_FAIL = 5;
    private static final int WHAT_NEED_LOGIN = 6;
    private static final int WHAT_EXCHAGE_DIAMOND_SUCCESS = 7;
    private static final int WHAT_EXCHANGE_DIAMOND_FAIL = 8;
    private static final int WHAT_GET_DIAMOND_RULE_SUCCESS = 9;
    private static final int WHAT_GET_DIAMOND_RULE_FAIL = 10;

    private String TAG = "PhoneRechargeActvity";

    /**
     * Routes the adapter's two kinds of rule rows: phone recharge rows lead to number entry, and
     * diamond rows lead to the confirm dialog.
     */
    private PhoneRechargeAdapter.OnRechargeClickListener mRuleItemClickListener = new PhoneRechargeAdapter.OnRechargeClickListener() {
        @Override
        public void onPhoneRechargeSelected(String charge, String gifts) {
            goToPhoneNumber(charge, gifts);
        }

        @Override
        public void onDiamondRechargeSelected(String recharge, String gifts) {
            exchangeDiamond(recharge, gifts);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root layout is looked up here, after super.onCreate, because the layout from
        // getLayoutID is assumed to be set by then; initViews and initData depend on it in the
        // same way.
        setStatusT(findViewById(R.id.phone_recharge_root_layout));
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonTools.sendScreenView(this, "income_exchange_page");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_phone_recharge;
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        Logger.debug(TAG, "initTitle ");
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
        titleBar.setTitleRes(this, R.string.phone_recharge_tittle);
        titleBar.getRightButton().setImageResource(R.drawable.img_recharge_history);
    }

    @Override
    public void onClickBtnRight() {
        startActivity(new Intent(getApplicationContext(), RechargeHistoryActivity.class));

        CommonTools.trackEventWithLabel("提现操作", "income-history-click", "个人中心页");
    }

    @Override
    public void onClickBtnBack(View v) {
        super.onClickBtnBack(v);
        CommonTools.trackEventWithLabel("提现操作", "income-back-click", "个人中心页");
    }

    /**
     * Hides a progress overlay that may still be showing when the activity leaves the screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        rl_phone_recharge_progress.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PhoneNumberActivity returns the updated balance as a serializable GiftsInfo under
        // "gifts", and that object is passed straight to refreshGiftsUI.
        if (requestCode == REQUEST_PHONE_NUMBER && resultCode == RESULT_OK) {
            refreshGiftsUI((GiftsBean.GiftsInfo) data.getSerializableExtra("gifts"));
        }
    }

    private void initViews() {
        ll_phone_recharge_content = (LinearLayout) findViewById(R.id.ll_phone_recharge_content);
        // The content area stays hidden until either the balance or a non-empty rule list arrives.
        ll_phone_recharge_content.setVisibility(View.GONE);

        tv_phone_recharge_total_gifts = (TextView) findViewById(R.id.tv_phone_recharge_total_gifts);
        tv_phone_recharge_money = (TextView) findViewById(R.id.tv_phone_recharge_money);
        rl_phone_charge_gifts = (RelativeLayout) findViewById(R.id.rl_phone_charge_gifts);
        rl_phone_charge_gifts.setOnClickListener(mOnClickListener);
        srl_phone_recharge = (SwipeRefreshLayout) findViewById(R.id.srl_phone_recharge);
        srl_phone_recharge.setColorSchemeColors(ThemeResources.colorForId("2"), ThemeResources.colorForId("1"), ThemeResources.colorForId("0"), ThemeResources.colorForId("2"));
        srl_phone_recharge.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestGiftsFromServer();
            }
        });
        lv_phone_recarge_rule = (ListView) findViewById(R.id.lv_phone_recarge_rule);
        // Starts with no rules; refreshRulesUI supplies them later through setRules.
        mAdapter = new PhoneRechargeAdapter(this, null);
        mAdapter.setOnRechargeClickListener(mRuleItemClickListener);
        lv_phone_recarge_rule.setAdapter(mAdapter);
        rl_phone_recharge_progress = (RelativeLayout) findViewById(R.id.rl_phone_recharge_progress);
        // No case in mOnClickListener matches this id, but setting a listener makes the overlay
        // clickable, so it takes taps while it is visible.
        rl_phone_recharge_progress.setOnClickListener(mOnClickListener);
    }

    private void initData() {
        // Starts the spinner for the first load; every handler path except the diamond-rule
        // failure stops it.
        srl_phone_recharge.setRefreshing(true);
        requestGiftsFromServer();
        // Both requests start at once and may finish in either order; the diamond rules wait for
        // the recharge rules through the handler.
        requestRechargeRuleFromServer();
    }

    /**
     * Fetches the gift balance. It is used both for the first load and for pull-to-refresh.
     */
    private void requestGiftsFromServer() {
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(WHAT_NO_NETWORK);
        } else {
            ApiClient.postParams(ApiUrls.GIFTS_URL, new HashMap<String, String>(), new ResponseCallback() {
                @Override
                public void onFailure(int errorNo, Throwable error) {
                    mHandler.sendEmptyMessage(WHAT_GET_GIFTS_FAIL);
                }

                @Override
                public void onSuccess(int statusCode, String result) {
                    Logger.debug(TAG, "requestGiftsFromServer  SUCCESS  " + result);
                    // The message starts as the failure code and becomes success only when the
                    // response parses and its head status is 0, so an empty or unparseable body is
                    // reported as a failure.
                    Message msg = Message.obtain();
                    msg.what = WHAT_GET_GIFTS_FAIL;
                    if (!TextUtils.isEmpty(result)) {
                        GiftsBean giftsBean = JsonUtils.fromJson(result, GiftsBean.class);
                        if (giftsBean != null) {
                            // Status 100 is handled as a login-required response and status 0 as
                            // success.
                            if (giftsBean.getHead().getStatus() == 100) {
                                mHandler.sendEmptyMessage(WHAT_NEED_LOGIN);
                            } else if (giftsBean.getHead().getStatus() == 0) {
                                msg.what = WHAT_GET_GIFTS_SUCCESS;
                                msg.obj = giftsBean.getBody();
                            }
                        }
                    }
                    // The callback only posts a message, so the views are touched in handleMessage
                    // instead of on the callback's thread.
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Asks the exchange-rule endpoint for phone recharge rules with ruleType "extcr". The diamond
     * request below uses the same endpoint with "exdr".
     */
    private void requestRechargeRuleFromServer() {
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(WHAT_NO_NETWORK);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("ruleType", "extcr");
            ApiClient.postParams(ApiUrls.EXCHANGE_RULE_URL, params, new ResponseCallback() {
                @Override
                public void onFailure(int errorNo, Throwable error) {
                    mHandler.sendEmptyMessage(WHAT_GET_RECHARGE_RULE_FAIL);
                }

                @Override
                public void onSuccess(int statusCode, String result) {
                    Logger.debug(TAG, "" + result);
                    Message msg = new Message();
                    // The message defaults to failure; it becomes success only when the body
                    // parses and its status is 0.
                    msg.what = WHAT_GET_RECHARGE_RULE_FAIL;
                    if (!TextUtils.isEmpty(result)) {
                        PhoneRecargeRuleBean giftRules = JsonUtils.fromJson(result, PhoneRecargeRuleBean.class);
                        if (giftRules != null && giftRules.getHead().getStatus() == 0) {
                            msg.what = WHAT_GET_RECHARGE_RULE_SUCCESS;
                            msg.obj = giftRules.getBody();
                        }
                    }
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Called only from the recharge-rule success case, so by the time its result arrives
     * mRechargeRules has already been assigned.
     */
    private void requestDiamondRuleFromServer() {
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(WHAT_NO_NETWORK);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("ruleType", "exdr");
            ApiClient.postParams(ApiUrls.EXCHANGE_RULE_URL, params, new ResponseCallback() {
                @Override
                public void onFailure(int errorNo, Throwable error) {
                    mHandler.sendEmptyMessage(WHAT_GET_DIAMOND_RULE_FAIL);
                }

                @Override
                public void onSuccess(int statusCode, String result) {
                    Logger.debug(TAG, "" + result);

                    Message msg = new Message();
                    msg.what = WHAT_GET_DIAMOND_RULE_FAIL;
                    if (!TextUtils.isEmpty(result)) {
                        PhoneRecargeRuleBean giftRules = JsonUtils.fromJson(result, PhoneRecargeRuleBean.class);
                        if (giftRules != null && giftRules.getHead().getStatus() == 0) {
                            msg.what = WHAT_GET_DIAMOND_RULE_SUCCESS;
                            msg.obj = giftRules.getBody();
                        }
                    }
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Sends the confirmed diamond exchange. A success reply body is treated as the new balance and
     * shown through refreshGiftsUI.
     */
    private void requestExchangeDiamond(final String recharge, final String gifts) {
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(WHAT_NO_NETWORK);
        } else {
            HashMap<String, String> params = new HashMap<>();
            // Posts the diamond amount the user picked. The gift cost (gifts) is used only for the
            // confirm text and the balance check.
            params.put("diamond", recharge);
            ApiClient.postParamsAsync(ApiUrls.EXCHANGE_DIAMOND_URL, params, new ResponseCallback() {
                @Override
                public void onFailure(int errorNo, Throwable error) {
                    Logger.debug(TAG, " requestRecharge  onFailure ");
                    mHandler.sendEmptyMessage(WHAT_EXCHANGE_DIAMOND_FAIL);
                }

                @Override
                public void onSuccess(int statusCode, String result) {
                    Logger.debug(TAG, result + "   requestRecharge  onSuccess  ");
                    Message msg = new Message();
                    // The same rule as the other callbacks: the message is failure unless the body
                    // parses with head status 0.
                    msg.what = WHAT_EXCHANGE_DIAMOND_FAIL;
                    if (!TextUtils.isEmpty(result)) {
                        PhoneRechargeBean phoneRechargeBean = JsonUtils.fromJson(result, PhoneRechargeBean.class);
                        if (phoneRechargeBean != null && phoneRechargeBean.getHead().getStatus() == 0) {
                            msg.what = WHAT_EXCHAGE_DIAMOND_SUCCESS;
                            msg.obj = phoneRechargeBean.getBody();
                        }
                    }
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Created on the thread that builds the activity, so messages posted from the network
     * callbacks are handled on that thread's looper, where the views can be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_NO_NETWORK:
                    srl_phone_recharge.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                case WHAT_GET_GIFTS_SUCCESS:
                    srl_phone_recharge.setRefreshing(false);
                    refreshGiftsUI((GiftsBean.GiftsInfo) msg.obj);
                    break;
                case WHAT_GET_GIFTS_FAIL:
                    srl_phone_recharge.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), "Get Gifts failed!", Toast.LENGTH_SHORT).show();
                    break;
                case WHAT_GET_RECHARGE_RULE_FAIL:
                    srl_phone_recharge.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), "Get recharge rule failed!", Toast.LENGTH_SHORT).show();
                    break;
                case WHAT_NEED_LOGIN:
                    srl_phone_recharge.setRefreshing(false);
                    break;
                case WHAT_EXCHAGE_DIAMOND_SUCCESS:
                    srl_phone_recharge.setRefreshing(false);
                    rl_phone_recharge_progress.setVisibility(View.GONE);
                    // The exchange reply body is cast to GiftsInfo, so the balance on screen
                    // becomes the value after the exchange.
                    refreshGiftsUI((GiftsBean.GiftsInfo) msg.obj);
                    break;
                case WHAT_EXCHANGE_DIAMOND_FAIL:
                    srl_phone_recharge.setRefreshing(false);
                    rl_phone_recharge_progress.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Exchange diamond failed!", Toast.LENGTH_SHORT).show();
                    break;
                case WHAT_GET_RECHARGE_RULE_SUCCESS:
                    srl_phone_recharge.setRefreshing(false);
                    // The recharge-rule success case stores the rules and shows them, shows the
                    // one-time tip, and only then fetches the diamond rules, which keeps the list
                    // order recharge first, diamonds second.
                    mRechargeRules = (List<PhoneRecargeRuleBean.GiftRechargeInfo>) msg.obj;
                    refreshRulesUI(true);
                    showExchangeTip();
                    requestDiamondRuleFromServer();
                    break;
                case WHAT_GET_DIAMOND_RULE_SUCCESS:
                    srl_phone_recharge.setRefreshing(false);
                    mDiamondRules = (List<PhoneRecargeRuleBean.GiftRechargeInfo>) msg.obj;
                    refreshRulesUI(false);
                    break;
                // A diamond-rule failure has no effect on the screen, so the list keeps only the
                // recharge rules.
                case WHAT_GET_DIAMOND_RULE_FAIL:
                    break;
            }
        }
    };

    /**
     * Does nothing for a null result or while finishing. Otherwise it caches the balance for the
     * affordability checks and fills the balance and money texts.
     */
    private void refreshGiftsUI(GiftsBean.GiftsInfo gifts) {
        if (gifts == null || isFinishing()) {
            return;
        }
        // Float.valueOf throws if active_gift is not numeric; the same string is displayed as it
        // is.
        mCurrentGifts = Float.valueOf(gifts.getActive_gift());
        if (ll_phone_recharge_content.getVisibility() != View.VISIBLE) {
            ll_phone_recharge_content.setVisibility(View.VISIBLE);
        }
        if (rl_phone_charge_gifts.getVisibility() != View.VISIBLE) {
            rl_phone_charge_gifts.setVisibility(View.VISIBLE);
        }
        tv_phone_recharge_total_gifts.setText(gifts.getActive_gift());
        // eq_rp must be a whole number string. For example "25000" becomes the convert label
        // followed by "25,000".
        String money = getResources().getString(R.string.phone_recharge_convert) + mMoneyFormat.format(Long.parseLong(gifts.getEq_rp()));
        tv_phone_recharge_money.setText(money);
        //保存充话费的url
        String requestUrl = gifts.getRequest_url();
        // The URL is stored in AppSettings only when it is longer than 10 characters, so a null,
        // empty or very short value leaves the saved URL unchanged.
        if (requestUrl != null && requestUrl.length() > 10) {
            AppSettings.getInstance().setRechargeUrl(requestUrl);
            Logger.debug(TAG, "refreshGiftsUI  " + requestUrl);
        }
    }

    /**
     * With recharge true it shows only mRechargeRules, and skips an empty or null list. With false
     * it shows the recharge rules followed by the diamond rules.
     */
    private void refreshRulesUI(boolean recharge) {
        if (isFinishing()) {
            return;
        }
        if (recharge) {
            if (mRechargeRules != null && mRechargeRules.size() != 0) {
                if (ll_phone_recharge_content.getVisibility() != View.VISIBLE) {
                    ll_phone_recharge_content.setVisibility(View.VISIBLE);
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_phone_recarge_rule.getLayoutParams();
                // The list height is fixed so that every row fits: rows times item height, plus 3
                // px per row. For example, 4 rules with a 48 px item height give 4*48 + 4*3 = 204
                // px.
                layoutParams.height = mRechargeRules.size() * getResources().getDimensionPixelSize(R.dimen.phone_recharge_rule_item_height) + mRechargeRules.size() * 3;
                lv_phone_recarge_rule.setLayoutParams(layoutParams);
                mAdapter.setRules(mRechargeRules);
            }
        } else {
            // A new list is built so that the adapter gets the combined rules while the two cached
            // lists stay separate.
            List<PhoneRecargeRuleBean.GiftRechargeInfo> rules = new ArrayList<>();

            rules.addAll(mRechargeRules);
            rules.addAll(mDiamondRules);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_phone_recarge_rule.getLayoutParams();
            layoutParams.height = rules.size() * getResources().getDimensionPixelSize(R.dimen.phone_recharge_rule_item_height) + rules.size() * 3;
            lv_phone_recarge_rule.setLayoutParams(layoutParams);
            mAdapter.setRules(rules);
        }
    }

    /**
     * Handles only the gifts area, which opens TopActivity with the "page" extra. Other ids, such
     * as the progress overlay, fall through with no action.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.debug(TAG, "mOnClickListener  " + v.getId());
            switch (v.getId()) {
                case R.id.rl_phone_charge_gifts:
                    Intent intent = new Intent(getApplicationContext(), TopActivity.class);
                    intent.putExtra("page", "rxchange");
                    startActivity(intent);
                    break;
            }
        }
    };

    private void makeItemEnable() {

    }

    private void makeItemDisable() {

    }

    /**
     * Goes on when the balance is still unknown (-1) or covers the cost. For example, with a
     * balance of 500 a cost of "300" opens number entry, and a cost of "800" shows the not-enough
     * toast. gifts must be an integer string, or Integer.valueOf throws.
     */
    private void goToPhoneNumber(String charge, String gifts) {
        if (mCurrentGifts < 0 || mCurrentGifts >= Integer.valueOf(gifts)) {
            Intent intent = new Intent(getApplicationContext(), PhoneNumberActivity.class);
            intent.putExtra("gifts", gifts);
            intent.putExtra("charge", charge);
            // Started for a result so that the balance after recharging comes back through
            // onActivityResult.
            startActivityForResult(intent, REQUEST_PHONE_NUMBER);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_recharge_not_enough), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the same affordability rule as goToPhoneNumber, but opens a confirm dialog before
     * anything is sent.
     */
    private void exchangeDiamond(String recharge, String gifts) {
        if (mCurrentGifts < 0 || mCurrentGifts >= Integer.valueOf(gifts)) {
            showConfirmDialog(recharge, gifts);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_recharge_not_enough), Toast.LENGTH_LONG).show();
        }
    }

    private void showConfirmDialog(final String recharge, final String gifts) {
        // The confirm text fills the format string with the diamond amount first and the gift cost
        // second.
        String text = String.format(getResources().getString(R.string.phone_recharge_exchange_diamond_confirm), recharge, gifts);

        // A dialog is not built once the activity is finishing, since showing it then would need a
        // live window.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PhoneRechargeActvity.this);
            builder.setTitle("Exchange Tip");

            builder.setMessage(text);

            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The overlay is shown before the request goes out. It is hidden again by the
                    // exchange success or failure message, or by onPause.
                    rl_phone_recharge_progress.setVisibility(View.VISIBLE);
                    requestExchangeDiamond(recharge, gifts);
                }
            });
            builder.show();
        }
    }

    /**
     * Shows a tip popup once per install. The flag is saved before the popup is shown, so it is
     * not shown again even if this showing is cut short.
     */
    private void showExchangeTip() {
        if (isFinishing()) {
            return;
        }
        if (!AppSettings.getInstance().getBoolean("recharge", "phoneRecharge", false)) {
            AppSettings.getInstance().setBoolean("recharge", "phoneRecharge", true);
            final PopupWindow popupWindow = PopupWindows.createInflatedPopup(PhoneRechargeActvity.this, R.layout.recharge_pop_layout, null, true);
            popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // The total-gifts text view is used only as the anchor that gives the popup a window
            // token; the popup is centred on the screen.
            popupWindow.showAtLocation(tv_phone_recharge_total_gifts, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Passing null removes every pending message, so replies that arrive late cannot reach
            // views of a destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
