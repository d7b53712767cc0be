/*
 * Shows the user's diamond balance in a list header and opens a RechargeFragment for the chosen
 * payment channel inside fl_recharge, under the tag "pay". Wallet requests run at start-up, on
 * pull-to-refresh and when the fragment closes. Their callbacks are posted to RechargeHandler,
 * which updates the balance and stops the spinner. The wallet response also supplies payId, which
 * is passed to each new fragment, so a channel picked before the first response opens without it.
 * Back presses and payment results reach the current fragment first, and an "isShow" extra adds a
 * request that may show a reward dialog.
 */
package com.solrorel.me.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.bean.SendDiamondDay;
import com.solrorel.me.bean.WalletBean;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ThemeResources;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.ViewUtils;
import com.solrorel.me.ui.BaseActivity;
import com.solrorel.me.ui.fragment.RechargeFragment;
import com.solrorel.me.ui.widgets.AwardDiamondDialog;
import com.solrorel.me.ui.widgets.TitleBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = RechargeActivity.class.getSimpleName();
    /**
     * Message codes for RechargeHandler; REQUEST_CANCEL below is handled by the same switch.
     */
    private static final int REQUEST_DIAMOND_SUCCESS = 0;
    private static final int REQUEST_DIAMOND_FAILURE = 1;
    private static final int NO_NETWORK = 2;
    private SwipeRefreshLayout swrfl_recharge;
    private TextView tv_my_diamond;
    private ListView lv_recharge;
    private RechargeHandler mHandler;
    private RequestHandle call;
    private RequestHandle callSendDiamondDialog;
    /**
     * Pay id from the first wallet entry; it stays null until a successful wallet response.
     */
    private String payId;
    private static final int REQUEST_CANCEL = 3;
    /**
     * Channel codes passed to RechargeFragment as "pay_method".
     */
    private static final int atm_pay = 1;
    private static final int market_pay = 2;
    private static final int sms_pay = 3;
    private static final int google_pay = 4;

    /**
     * The open pay fragment, or null when none is open; back presses and activity results are
     * routed through it.
     */
    private RechargeFragment rechargeFragment;
    private static final int MY_PERMISSIONS_REQUEST_READ_SMS = 0;


    @Override
    protected int getLayoutID() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusT(findViewById(R.id.rl_recharge_root));
        // The handler must exist before initData, since fetchDiamonds sends to it straight away.
        mHandler = new RechargeHandler(this);
        // After the activity is recreated, a pay fragment restored under "pay" is picked up again
        // so results and back presses still reach it.
        rechargeFragment = (RechargeFragment) getSupportFragmentManager().findFragmentByTag("pay");
        initView();
        initData();
    }

    private void initData() {
        View header = initHeder();
        // The header is added before setAdapter, which older ListView versions require. The
        // adapter stays empty, so the header is all the list shows.
        lv_recharge.addHeaderView(header);
        ArrayAdapter<String> mAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1);
        lv_recharge.setAdapter(mAdapter);
        fetchDiamonds();

        // The reward request is made only when the caller set the "isShow" extra to true.
        if (getIntent().getBooleanExtra("isShow", false))
            requestSendDiamond();

    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
        titleBar.getTitleView().setText(getResources().getString(R.string.diamonds));
        titleBar.getRightButton().setImageResource(R.drawable.img_recharge_history);
    }

    @Override
    public void onClickBtnRight() {
        super.onClickBtnRight();
        Intent intent = new Intent(this, DiamondTopUpHistoryActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClickBtnBack(View v) {
        // Routing through onBackPressed closes an open pay fragment before leaving the activity.
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, not only on first start.
        CommonTools.sendScreenView(this, "diamonds-page");
    }

    private void initView() {
        swrfl_recharge = (SwipeRefreshLayout) findViewById(R.id.swrfl_recharge);
        lv_recharge = (ListView) findViewById(R.id.lv_recharge);
        swrfl_recharge.setColorSchemeColors(ThemeResources.colorForId("2"),
                ThemeResources.colorForId("1"),
                ThemeResources.colorForId("0"),
                ThemeResources.colorForId("2"));
        swrfl_recharge.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull calls the one-argument overload, which also turns the spinner on.
                fetchDiamonds();
            }
        });
    }

    private View initHeder() {
        View viewGroup = View.inflate(this, R.layout.layout_recharge_header, null);
        View atm = viewGroup.findViewById(R.id.rl_recharge_atm);
        View market = viewGroup.findViewById(R.id.rl_recharge_market);
        View tv_item_recharge_tip = viewGroup.findViewById(R.id.tv_item_recharge_tip);
        View sms = viewGroup.findViewById(R.id.rl_recharge_sms);
        View ivpaytip = viewGroup.findViewById(R.id.iv_pay_tip);
        boolean hasUserId = CommonTools.hasUserId();
        // The ATM, market and SMS channels and their tips appear only when a user id exists and
        // the stored user allows payment. The Google button is not part of this toggle.
        if (hasUserId && AppSettings.getInstance().getUser().isShowPay()) {
            atm.setVisibility(View.VISIBLE);
            market.setVisibility(View.VISIBLE);
            sms.setVisibility(View.VISIBLE);
            tv_item_recharge_tip.setVisibility(View.VISIBLE);
            ivpaytip.setVisibility(View.VISIBLE);
        } else {
            atm.setVisibility(View.GONE);
            market.setVisibility(View.GONE);
            sms.setVisibility(View.GONE);
            ivpaytip.setVisibility(View.GONE);
            tv_item_recharge_tip.setVisibility(View.GONE);
        }

        viewGroup.findViewById(R.id.iv_recharge_atm).setOnClickListener(this);
        viewGroup.findViewById(R.id.iv_recharge_market).setOnClickListener(this);
        viewGroup.findViewById(R.id.iv_recharge_sms).setOnClickListener(this);
        viewGroup.findViewById(R.id.iv_recharge_google).setOnClickListener(this);
        RelativeLayout rl_my_diamond = (RelativeLayout) viewGroup.findViewById(R.id.rl_my_diamond);
        tv_my_diamond = (TextView) viewGroup.findViewById(R.id.tv_my_diamond);
        // Shows 0 until refreshDiamondUI fills in the real balance.
        tv_my_diamond.setText("0");
        rl_my_diamond.setOnClickListener(this);
        return viewGroup;
    }

    private void fetchDiamonds() {
        fetchDiamonds(true);
    }

    private void fetchDiamonds(boolean showRefreshing) {
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(NO_NETWORK);
        } else {
            // Posted to the view's queue rather than set directly. closeFragment passes false to
            // refresh without showing the spinner.
            if (showRefreshing)
                swrfl_recharge.post(new Runnable() {
                    public void run() {
                        swrfl_recharge.setRefreshing(true);
                    }
                });
            HashMap<String, String> map = new HashMap<>();
            // The current time in milliseconds is sent as "signature", so each request carries a
            // different value.
            map.put("signature", String.valueOf(System.currentTimeMillis()));
            // Only the latest wallet request is kept in call, which onDestroy cancels.
            call = ApiClient.get(ApiUrls.walletUrl, map, new ResponseCallback() {
                @Override
                public void onFailure(int statusCode, Throwable error) {
                    mHandler.sendEmptyMessage(REQUEST_DIAMOND_FAILURE);
                }

                @Override
                public void onSuccess(int status, String response) {
                    Logger.log(TAG, response + "");
                    Message msg = Message.obtain();
                    msg.obj = response;
                    msg.what = REQUEST_DIAMOND_SUCCESS;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    private void showNoNetTip() {
        ToastUtils.show(this, getResources().getString(R.string.network_error));
    }

    private void hideLoading() {
        // Posted to the view's queue, the same way the spinner is turned on.
        swrfl_recharge.post(new Runnable() {
            public void run() {
                swrfl_recharge.setRefreshing(false);
            }
        });
    }

    private void refreshDiamondUI(Message msg) {
        String response = (String) msg.obj;
        if (TextUtils.isEmpty(response))
            return;

        WalletBean walletBean = JsonUtils.fromJson(response, WalletBean.class);
        if (walletBean == null)
            return;
        // Head status 100 sends the user to login. Status 0 takes the balance and pay id from the
        // first wallet entry. Any other status changes nothing.
        if (walletBean.getHead().getStatus() == 100) {
            go2Login();
        } else if (walletBean.getHead().getStatus() == 0) {
            List<WalletBean.WalletInfo> walletInfos = walletBean.getBody();
            if (walletInfos != null && walletInfos.size() > 0) {
                WalletBean.WalletInfo info = walletInfos.get(0);
                if (info != null) {
                    tv_my_diamond.setText(info.getDiamond());
                    payId = info.getPayId();
                }
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the weak reference makes the handler drop any message still queued, because
        // dispatchMessage returns once the activity is gone.
        if (mHandler != null)
            mHandler.releaseActivity();
        if (call != null) {
            call.cancel();
        }

        if (callSendDiamondDialog != null)
            callSendDiamondDialog.cancel();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Without data nothing is forwarded; the signature extra is only logged.
        if (data != null) {
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (null != dataSignature) {
                Logger.log("RechargeFragment", "dataSignature:" + dataSignature);
            }

            if (rechargeFragment != null)
                rechargeFragment.onPayResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Each channel logs an analytics event and opens a new pay fragment with its code. The
        // balance row opens the consume history instead.
        switch (v.getId()) {
            case R.id.iv_recharge_atm:
                CommonTools.trackEvent("充值渠道", "ATM-click");
                initFragment(atm_pay);
                break;
            case R.id.iv_recharge_market:
                CommonTools.trackEvent("充值渠道", "market-click");
                initFragment(market_pay);
                break;
            case R.id.rl_my_diamond:
                Intent intent = new Intent(this, DiamondConsumeHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_recharge_sms:
                CommonTools.trackEvent("充值渠道", "putong-click");
                initFragment(sms_pay);
                break;
            case R.id.iv_recharge_google:
                CommonTools.trackEvent("充值渠道", "googlepay-click");
                initFragment(google_pay);
                break;
        }
    }


    private void initFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace drops whichever pay fragment was shown before. The transaction is not added to
        // the back stack.
        transaction.replace(R.id.fl_recharge, fragment, "pay").commit();

    }

    /**
     * Each click builds a fresh fragment, so its arguments carry the payId known at that moment.
     */
    private void initFragment(int payMethod) {

        Bundle data = new Bundle();
        data.putInt("pay_method", payMethod);
        if (!TextUtils.isEmpty(payId))
            data.putString("pay_id", payId);
        rechargeFragment = new RechargeFragment();
        rechargeFragment.setArguments(data);
        initFragment(rechargeFragment);
    }


    /**
     * Removes the fragment tagged "pay" and refreshes the balance without the spinner. It also
     * clears the reference so the next back press leaves the activity.
     */
    public void closeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("pay");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
        fetchDiamonds(false);
        rechargeFragment = null;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first. If it does not consume it, a back-stack entry is
        // popped when one exists; otherwise the pay fragment is closed. With no pay fragment open,
        // the activity handles back normally.
        if (rechargeFragment != null) {
            if (!rechargeFragment.onBackPressed()) {
                if (getSupportFragmentManager().getBackStackEntryCount()
                        == 0) {
                    closeFragment();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the activity alive.
     * releaseActivity lets onDestroy cut the link at once.
     */
    private static class RechargeHandler extends Handler {
        private WeakReference<RechargeActivity> activityRef;

        private RechargeHandler(RechargeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        private void releaseActivity() {
            activityRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            RechargeActivity mActivity = activityRef.get();
            if (mActivity == null) return;

            switch (msg.what) {
                case REQUEST_DIAMOND_FAILURE:
                    mActivity.hideLoading();
                    break;
                case REQUEST_DIAMOND_SUCCESS:
                    // The balance is updated before the spinner stops; failure and cancel only
                    // stop the spinner.
                    mActivity.refreshDiamondUI(msg);
                    mActivity.hideLoading();
                    break;
                case NO_NETWORK:
                    mActivity.hideLoading();
                    mActivity.showNoNetTip();
                    break;
                case REQUEST_CANCEL:
                    mActivity.hideLoading();
                    break;
            }
        }
    }

    private void requestSendDiamond() {
        // The reward dialog is shown only for a non-empty response that parses with head status 0
        // and a non-null send_days array.
        callSendDiamondDialog = ApiClient.request(ApiUrls.baseUrl + "/user/sendDiamond", new ResponseCallback() {
            @Override
            public void onSuccess(int status, String response) {
                Logger.log(TAG, response + "show send diamond window");
                if (TextUtils.isEmpty(response))
                    return;
                SendDiamondDay sendDiamondDay = JsonUtils.fromJson(response, SendDiamondDay.class);
                if (sendDiamondDay == null || sendDiamondDay.getHead().status != 0)
                    return;


                // Checked before building the dialog so none is shown over an activity that is
                // closing.
                if (isFinishing())
                    return;
                int[] send_days = sendDiamondDay.getBody().getSend_days();

                if (send_days != null) {

                    AwardDiamondDialog awardDiamondDialog = new AwardDiamondDialog(RechargeActivity.this, send_days);
                    awardDiamondDialog.show();
                    if (awardDiamondDialog.getWindow() != null) {
                        WindowManager.LayoutParams params = awardDiamondDialog.getWindow().getAttributes();

                        // A width already wider than the screen is left as it is. Otherwise the
                        // width becomes the screen width minus 20dp; on a 1080px screen at density
                        // 3 that is 1080 - 60 = 1020px. MATCH_PARENT and WRAP_CONTENT are
                        // negative, so they also get this width.
                        if (params.width > ViewUtils.getScreenWidth()) {
                            return;
                        }
                        params.width = ViewUtils.getScreenWidth() - DensityUtils.dp2px(RechargeActivity.this, 20);
                        awardDiamondDialog.getWindow().setAttributes(params);
                    }
                }
            }

            // Failures are ignored, and no dialog is shown.
            @Override
            public void onFailure(int statusCode, Throwable error) {

            }
        });

    }
}
