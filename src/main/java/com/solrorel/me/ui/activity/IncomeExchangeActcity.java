/*
 * Shows the user's gift balance and a list of exchange rules, and lets each rule be redeemed
 * either as a diamond exchange after a confirm dialog or by handing off to a phone-number screen.
 * Three network requests (balance, rules, diamond exchange) each turn their outcome into a message
 * for mHandler, which stops the refresh spinner and calls refreshGiftsUI or refreshRulesUI.
 * mCurrentGifts holds the latest balance: it is checked before each redemption and returned to the
 * caller on back. mIsDiamond is read from the intent before the rule request, because it picks the
 * rule URL, the result codes and the history type.
 */
package com.solrorel.me.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.GiftsBean;
import com.solrorel.me.bean.GiftsBean.GiftsInfo;
import com.solrorel.me.bean.PhoneRecargeRuleBean;
import com.solrorel.me.bean.PhoneRechargeBean;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ThemeResources;
import com.solrorel.me.ui.adapter.PhoneRechargeAdapter;
import com.solrorel.me.ui.widgets.TitleBar;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

public class IncomeExchangeActcity extends SwipeBackActivity {
    /**
     * Log tag used by every Logger.debug call here.
     */
    private String TAG = "IncomeActivity";
    private ListView lv_phone_recarge_rule;
    private TextView tv_phone_recharge_money, tv_phone_recharge_total_gifts;
    private LinearLayout ll_phone_recharge_content;
    /**
     * Handles of the diamond-exchange, gifts and rule requests, kept so onDestroy can cancel them;
     * each stays null until its request method has run once.
     */
    private RequestHandle callDiamond, callGift, callRule;

    private SwipeRefreshLayout srl_phone_recharge;
    private PhoneRechargeAdapter mAdapter;
    /**
     * Groups thousands and keeps at most two decimals, so 12345.678 shows as "12,345.68" and 50.0
     * as "50".
     */
    private DecimalFormat mMoneyFormat = new DecimalFormat("###,###.##");
    /**
     * Rule list from the last successful rule request; null until then, and replaced as a whole
     * each time.
     */
    private List<PhoneRecargeRuleBean.GiftRechargeInfo> mExchangeRules;
    /**
     * Message codes posted to mHandler by the request callbacks; the phone and diamond rule pairs
     * share one handler branch each, so they differ only in which request produced them.
     */
    private static final int WHAT_NO_NETWORK = 1;
    private static final int WHAT_GET_GIFTS_SUCCESS = 2;
    private static final int WHAT_GET_GIFTS_FAIL = 3;
    private static final int WHAT_GET_RECHARGE_RULE_SUCCESS = 4;
    private static final int WHAT_GET_RECHARGE_RULE_FAIL = 5;
    private static final int WHAT_EXCHAGE_DIAMOND_SUCCESS = 7;
    private static final int WHAT_EXCHANGE_DIAMOND_FAIL = 8;
    private static final int WHAT_NEED_LOGIN = 6;
    private static final int WHAT_GET_DIAMOND_RULE_SUCCESS = 9;
    private static final int WHAT_GET_DIAMOND_RULE_FAIL = 10;

    /**
     * Request code for PhoneNumberActivity, matched again in onActivityResult.
     */
    private static final int REQUEST_PHONE_NUMBER = 100;


    /**
     * Set once in initData from the "isDiamond" extra; chooses the rule URL, the rule message
     * codes and the history type.
     */
    private boolean mIsDiamond = false;

    /**
     * Latest known balance, first from the "currentGift" extra and then from each non-null
     * GiftsInfo passed to refreshGiftsUI; sent back to the caller in onBackPressed.
     */
    private GiftsInfo mCurrentGifts = null;

    /**
     * Receives clicks on rule rows from PhoneRechargeAdapter and logs a tracking event for each;
     * the phone callback passes its first argument as the charge amount, and the diamond callback
     * passes its second as the charge.
     */
    private PhoneRechargeAdapter.OnRechargeClickListener mRuleItemClickListener = new PhoneRechargeAdapter.OnRechargeClickListener() {
        @Override
        public void onPhoneRechargeSelected(String diamond, String rp) {
            CommonTools.trackEventWithLabel("兑换点击", "exchange-diamonds-" + rp + "-click", "个人中心页");
            goToPhoneNumber(diamond, rp);
        }

        @Override
        public void onDiamondRechargeSelected(String diamond, String rp) {
            CommonTools.trackEventWithLabel("兑换点击", "exchange-phonefare-" + rp + "-click", "个人中心页");
            exchangeDiamond(diamond,rp);
        }

    };


    /**
     * Runs on the thread that created it, the activity's main thread, so the network callbacks
     * only build messages and all view work happens here; every branch stops the swipe spinner
     * first.
     */
    @SuppressLint("HandlerLeak")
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
                    // msg.obj is the GiftsInfo body; refreshGiftsUI ignores null.
                    refreshGiftsUI((GiftsInfo) msg.obj);
                    break;
                case WHAT_GET_GIFTS_FAIL:
                    srl_phone_recharge.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), "Get Gifts failed!", Toast.LENGTH_SHORT).show();
                    break;
                case WHAT_GET_RECHARGE_RULE_SUCCESS:
                case WHAT_GET_DIAMOND_RULE_SUCCESS:
                    srl_phone_recharge.setRefreshing(false);
                    // Phone and diamond rule results share this branch, since both bodies are
                    // lists of GiftRechargeInfo.
                    mExchangeRules = (List<PhoneRecargeRuleBean.GiftRechargeInfo>) msg.obj;
                    refreshRulesUI();
                    break;
                case WHAT_GET_RECHARGE_RULE_FAIL:
                case WHAT_GET_DIAMOND_RULE_FAIL:
                    srl_phone_recharge.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), "Get exchange rule failed!", Toast.LENGTH_SHORT).show();
                    break;
                case WHAT_EXCHANGE_DIAMOND_FAIL:
                    srl_phone_recharge.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), "Exchange diamond failed!", Toast.LENGTH_SHORT).show();
                    break;
                // Only stops the spinner; the login message carries no UI of its own.
                case WHAT_NEED_LOGIN:
                    srl_phone_recharge.setRefreshing(false);
                    break;
                case WHAT_EXCHAGE_DIAMOND_SUCCESS:
                    srl_phone_recharge.setRefreshing(false);
                    // The exchange response body is cast to GiftsInfo here, so a successful
                    // exchange also refreshes the shown balance.
                    refreshGiftsUI((GiftsBean.GiftsInfo) msg.obj);
                    Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the layout's root view to setStatusT before any other view setup.
        setStatusT(findViewById(R.id.diamond_exchange_root_layout));
        // Views must exist before initData, which starts the spinner and may update the labels at
        // once.
        initViews();
        initData();
    }

    private RelativeLayout rl_phone_charge_gifts;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_diamond_exchange;
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        Logger.debug(TAG, "initTitle ");
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
        titleBar.setTitleRes(this, R.string.phone_recharge_tittle);
        // The right title button opens the recharge history; see onClickBtnRight.
        titleBar.getRightButton().setImageResource(R.drawable.img_recharge_history);
    }

    @Override
    public void onClickBtnRight() {
        Intent intent = new Intent(getApplicationContext(), RechargeHistoryActivity.class);
        // The history screen receives the type "diamond" or "telephone", matching the mode this
        // screen was opened in.
        intent.putExtra("type", mIsDiamond ? "diamond" : "telephone");
        startActivity(intent);
        CommonTools.trackEventWithLabel("提现操作", "diamond-exchange-history-click", "个人中心页");
    }

    @Override
    public void onBackPressed() {
        // Returns the latest balance under the same "currentGift" key that initData reads, so the
        // caller can skip its own reload.
        Intent i = new Intent();
        i.putExtra("currentGift", mCurrentGifts);
        setResult(RESULT_OK, i);
        super.onBackPressed();
    }

    @Override
    public void onClickBtnBack(View view) {
        onBackPressed();
        CommonTools.trackEventWithLabel("提现操作", "diamond-exchange-back-click", "个人中心页");
    }


    /**
     * 跳转到手机充值页后返回此页的调用
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //充值完成后返回此页面
        if (requestCode == REQUEST_PHONE_NUMBER && resultCode == RESULT_OK) {
            // PhoneNumberActivity returns the updated balance as a serializable GiftsInfo under
            // "gifts".
            refreshGiftsUI((GiftsInfo) data.getSerializableExtra("gifts"));
        }

    }


    /**
     * 初始化View
     */
    private void initViews() {
        ll_phone_recharge_content = (LinearLayout) findViewById(R.id.ll_phone_recharge_content);
        // Hidden until refreshGiftsUI first gets a non-null balance.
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
                // Pull to refresh reloads only the balance; the rules are loaded once, in
                // initData.
                requestGiftsFromServer();
            }
        });

        lv_phone_recarge_rule = (ListView) findViewById(R.id.lv_phone_recarge_rule);
        // Built with no rules; refreshRulesUI supplies the list later.
        mAdapter = new PhoneRechargeAdapter(this, null);
        mAdapter.setOnRechargeClickListener(mRuleItemClickListener);
        lv_phone_recarge_rule.setAdapter(mAdapter);
    }

    /**
     * 初始化数据
     */
    @SuppressWarnings("unchecked")
    private void initData() {
        // The spinner is turned off by whichever handler message arrives first.
        srl_phone_recharge.setRefreshing(true);
        // A balance passed in by the caller is shown at once, so the gifts request runs only when
        // none was given.
        mCurrentGifts = (GiftsInfo) getIntent().getSerializableExtra("currentGift");
        if (mCurrentGifts != null) {
            refreshGiftsUI(mCurrentGifts);
        } else {
            requestGiftsFromServer();
        }

        // Must be set before requestRuleFromServer, which reads it to choose the rule URL and the
        // result codes.
        if(getIntent().getBooleanExtra("isDiamond", false)){
            mIsDiamond =  true;
        }
        if(mIsDiamond){
            CommonTools.sendScreenView(this, "exchange-diamonds-page");
        }else{
            CommonTools.sendScreenView(this, "exchange-phonefare-page");
        }
        requestRuleFromServer();
    }

    /**
     * 兑换钻石
     *
     * @param charge 兑换的金额
     * @param diamond 兑换的钻石
     */
    private void exchangeDiamond(final String diamond, final String charge) {
        try {
            // Redeeming is blocked only when a balance is known and below the charge: a balance of
            // "50" against a charge of "80" shows the not-enough toast, while a null balance goes
            // straight to the dialog. A value that Float.valueOf cannot parse throws into the
            // catch, and nothing is shown.
            if (mCurrentGifts != null && Float.valueOf(mCurrentGifts.getActive_gift()) < Float.valueOf(charge)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_recharge_not_enough),
                        Toast.LENGTH_LONG).show();
            } else {
                showConfirmDialog(diamond, charge);
            }
        } catch (Exception e) {
        }

    }

    private void showConfirmDialog(final String dimond, final String charge) {
        String exchangeString = getResources().getString(R.string.phone_recharge_exchange_diamond_confirm);
        // The resource pattern gets the diamond count first and the charge second.
        String str = String.format(exchangeString, dimond, charge);
        // No dialog is built while the activity is finishing, because showing one on a closing
        // window fails.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Exchange Tip");
            builder.setMessage(str);
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CommonTools.trackEventWithLabel("确认兑换", "exchange-diamonds-ok-click", "个人中心页");
                    dialog.dismiss();
                    // The request is sent only after the user confirms.
                    requestExchangeDiamond(dimond, charge);
                }
            });
            builder.show();
        }

    }

    /**
     * 从服务器获取钻石与手机充值规则--------START
     */
    private void requestRuleFromServer() {
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(WHAT_NO_NETWORK);
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            // Sends no parameters; mIsDiamond picks between the diamond and phone rule endpoints.
            callRule = ApiClient.sendRequest(mIsDiamond ? ApiUrls.DIAMOND_RULE_URL : ApiUrls.PHONE_RULE_URL, params, new ResponseCallback() {

                @Override
                public void onSuccess(int statusCode, String responseString) {
                    Logger.debug(TAG, "requestRuleFromServer  SUCCESS  " + responseString);
                    Message msg = new Message();
                    // The message starts as a failure and becomes a success only when the JSON
                    // parses and the head status is 0; an empty body or a failed parse leaves it a
                    // failure.
                    msg.what = mIsDiamond ? WHAT_GET_DIAMOND_RULE_FAIL : WHAT_GET_RECHARGE_RULE_FAIL;
                    if (!TextUtils.isEmpty(responseString)) {
                        PhoneRecargeRuleBean rulesInfo = JsonUtils.fromJson(responseString, PhoneRecargeRuleBean.class);
                        if (rulesInfo != null) {
                            if (rulesInfo.getHead().getStatus() == 0) {
                                msg.what = mIsDiamond ? WHAT_GET_DIAMOND_RULE_SUCCESS : WHAT_GET_RECHARGE_RULE_SUCCESS;
                                // The body is the rule list that the handler stores in
                                // mExchangeRules.
                                msg.obj = rulesInfo.getBody();
                            }
                        }
                    }
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    mHandler.sendEmptyMessage(mIsDiamond ? WHAT_GET_DIAMOND_RULE_FAIL : WHAT_GET_RECHARGE_RULE_FAIL);
                }
            });
        }
    }

    private void requestExchangeDiamond(final String diamond, final String charge) {
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(WHAT_NO_NETWORK);
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            // Only the diamond count goes into the POST; the charge is used in the earlier balance
            // check and the dialog text.
            params.put("diamond", diamond);
            callDiamond = ApiClient.sendPost(ApiUrls.EXCHANGE_DIAMOND_URL, params, new ResponseCallback() {

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    Logger.debug(TAG, " requestRecharge  onFailure ");
                    mHandler.sendEmptyMessage(WHAT_EXCHANGE_DIAMOND_FAIL);
                }

                @Override
                public void onSuccess(int statusCode, String responseString) {
                    Logger.debug(TAG, responseString + "   requestRecharge  onSuccess  ");
                    Message msg = new Message();
                    // Starts as a failure and turns into a success only for a parsed response
                    // whose head status is 0.
                    msg.what = WHAT_EXCHANGE_DIAMOND_FAIL;
                    if (!TextUtils.isEmpty(responseString)) {
                        PhoneRechargeBean giftsRechargeInfo = JsonUtils.fromJson(responseString, PhoneRechargeBean.class);
                        if (giftsRechargeInfo != null) {
                            if (giftsRechargeInfo.getHead().getStatus() == 0) {
                                msg.what = WHAT_EXCHAGE_DIAMOND_SUCCESS;
                                // This body is what the handler casts to GiftsInfo and shows as
                                // the new balance.
                                msg.obj = giftsRechargeInfo.getBody();
                            }
                        }
                    }
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 从服务器获取钻石与手机充值规则--------END
     */

    /**
     * 从服务器获取礼物信息--------START
     */
    private void requestGiftsFromServer() {
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(WHAT_NO_NETWORK);
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            callGift = ApiClient.sendRequest(ApiUrls.GIFTS_URL, params, new ResponseCallback() {

                @Override
                public void onSuccess(int statusCode, String responseString) {
                    Logger.debug(TAG, "requestGiftsFromServer  SUCCESS  " + responseString);
                    // Starts as a gifts failure and turns into a success only when the parsed head
                    // status is 0.
                    Message msg = Message.obtain();
                    msg.what = WHAT_GET_GIFTS_FAIL;
                    if (!TextUtils.isEmpty(responseString)) {
                        GiftsBean rechargeGiftsBean = JsonUtils.fromJson(responseString, GiftsBean.class);
                        if (rechargeGiftsBean != null) {
                            // Status 100 posts WHAT_NEED_LOGIN; msg keeps its failure code, so the
                            // failure message is posted after it as well.
                            if (rechargeGiftsBean.getHead().getStatus() == 100) {
                                mHandler.sendEmptyMessage(WHAT_NEED_LOGIN);
                            } else if (rechargeGiftsBean.getHead().getStatus() == 0) {
                                msg.what = WHAT_GET_GIFTS_SUCCESS;
                                msg.obj = rechargeGiftsBean.getBody();
                            }
                        }
                    }
                    // Exactly one gifts result is posted for every parsed or unparsed response,
                    // besides the extra login message.
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    mHandler.sendEmptyMessage(WHAT_GET_GIFTS_FAIL);
                }
            });
        }
    }

    /**
     * 刷新规则UI
     */
    private void refreshRulesUI() {
        // Skipped once the activity is finishing, so a late response does not touch its views.
        if (!isFinishing()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lv_phone_recarge_rule.getLayoutParams();
            // Fixes the list height to fit every row plus 3 px per row, so the list needs no
            // scrolling of its own. With 4 rules and a 60 px item height this gives 4×60 + 4×3 =
            // 252 px.
            params.height = mExchangeRules.size() * getResources().getDimensionPixelSize(R.dimen.phone_recharge_rule_item_height) + mExchangeRules.size() * 3;
            lv_phone_recarge_rule.setLayoutParams(params);
            mAdapter.setRules(mExchangeRules);
        }
    }

    /**
     * Does nothing for a null balance or a finishing activity; otherwise it stores the balance,
     * makes the content visible and formats both amounts with mMoneyFormat.
     */
    private void refreshGiftsUI(GiftsInfo currentGift) {
        Logger.debug(TAG, "refreshGiftsUI");
        if (currentGift != null && !isFinishing()) {
            mCurrentGifts = currentGift;
            if (ll_phone_recharge_content.getVisibility() != View.VISIBLE) {
                ll_phone_recharge_content.setVisibility(View.VISIBLE);
            }
            if (rl_phone_charge_gifts.getVisibility() != View.VISIBLE) {
                rl_phone_charge_gifts.setVisibility(View.VISIBLE);
            }
            // getActive_gift is a numeric string; it is the same value the redeem checks compare
            // against.
            tv_phone_recharge_total_gifts.setText(mMoneyFormat.format(Float.parseFloat(currentGift.getActive_gift())));
            // The equivalent amount is appended to the phone_recharge_convert label text.
            tv_phone_recharge_money.setText(getResources().getString(R.string.phone_recharge_convert) + mMoneyFormat.format(Float.parseFloat(currentGift.getEq_rp())));
            String rechargeURL = currentGift.getRequest_url();
            // A recharge URL is saved to AppSettings only when it is longer than 10 characters;
            // shorter or null values keep the stored one.
            if (rechargeURL != null && rechargeURL.length() > 10) {
                AppSettings.getInstance().setRechargeUrl(rechargeURL);
                Logger.debug(TAG, "refreshGiftsUI  " + rechargeURL);
            }
        }
    }

    /**
     * 跳转到输入手机号页面
     *
     * @param chargeNumber 要充值的金额
     */
    private void goToPhoneNumber(String chargeNumber, String rpNumber) {
        try {
            // Uses the same balance check as exchangeDiamond, here against the rp value; a parse
            // failure is printed and the screen does not change.
            if (mCurrentGifts != null && Float.valueOf(mCurrentGifts.getActive_gift()) < Float.valueOf(rpNumber)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_recharge_not_enough), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(getApplicationContext(), PhoneNumberActivity.class);
                // The rp value goes under "gifts" and the charge under "charge"; the updated
                // balance comes back through onActivityResult.
                intent.putExtra("gifts", rpNumber);
                intent.putExtra("charge", chargeNumber);
                startActivityForResult(intent, REQUEST_PHONE_NUMBER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels each request that was started; any handle still null means that request never
        // ran.
        if (callDiamond != null) {
            callDiamond.cancel();
        }
        if (callGift != null) {
            callGift.cancel();
        }
        if(callRule != null){
            callRule.cancel();
        }
    }
}
