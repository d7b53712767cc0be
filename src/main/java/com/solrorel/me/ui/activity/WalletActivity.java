package com.solrorel.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.me.R;
import com.solrorel.me.bean.GiftsBean;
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
import com.solrorel.me.tools.ViewUtils;
import com.solrorel.me.ui.widgets.AwardDiamondDialog;
import com.solrorel.me.ui.widgets.TitleBar;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

/**
 * Shows the user's gift income and diamond balance. Both are reloaded on every resume and on
 * pull-to-refresh.
 */
public class WalletActivity extends SwipeBackActivity{

    private static final int WHAT_GET_GIFTS_SUCCESS = 2;

    private static final int WHAT_GET_GIFTS_FAIL = 3;

    private static final int WHAT_NO_NETWORK = 1;

    private static final int WHAT_GET_DIAMONDS_SUCCESS = 4;

    private static final int WHAT_GET_DIAMONDS_FAIL = 5;
    private static final int WHAT_NEED_LOGIN = 6;

    /**
     * Groups thousands with commas and drops decimals. For example, 1234567 becomes "1,234,567".
     */
    private DecimalFormat mMoneyFormat = new DecimalFormat("###,###");

    private TextView tv_wallet_total_gifts,
            tv_wallet_total_diamonds,
            tv_wallet_money,
            tv_wallet_diamonds,
            tv_tittle;

    private RelativeLayout rl_wallet_gifts, rl_wallet_diamonds;

    private Button btn_top_up;

    private SwipeRefreshLayout srl_wallet;

    private String TAG = "WalletActivity";
    private boolean isComplete;

    private RequestHandle callDaimond;
    private RequestHandle callGift;
    private RequestHandle callSendDiamondDialog;



    public static void start(Context context,boolean isShowSendDiamond){
        Intent intent  = new Intent(context,WalletActivity.class);
        intent.putExtra("isShow",isShowSendDiamond);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, because the root view must already be inflated from
        // getLayoutID.
        setStatusT(findViewById(R.id.ll_root_wallet));
        initViews();
        initData();
    }

    private void initViews(){
        srl_wallet = (SwipeRefreshLayout) findViewById(R.id.srl_wallet);

        rl_wallet_gifts = (RelativeLayout) findViewById(R.id.rl_wallet_gifts);
        tv_wallet_total_gifts = (TextView) findViewById(R.id.tv_wallet_total_gifts);
        tv_wallet_money = (TextView) findViewById(R.id.tv_wallet_money);

        rl_wallet_diamonds = (RelativeLayout) findViewById(R.id.rl_wallet_diamonds);
        tv_wallet_total_diamonds = (TextView) findViewById(R.id.tv_wallet_total_diamonds);
        tv_wallet_diamonds = (TextView) findViewById(R.id.tv_wallet_diamonds);
        btn_top_up = (Button) findViewById(R.id.btn_top_up);

        // Spinner colours come from theme ids, and the first colour is repeated at the end.
        srl_wallet.setColorSchemeColors(ThemeResources.colorForId("2"), ThemeResources.colorForId("1"), ThemeResources.colorForId("0"), ThemeResources.colorForId("2"));

        srl_wallet.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                requestGiftsFromServer();
                requestDiamondFromServer();
            }
        });

        rl_wallet_gifts.setOnClickListener(mOnClickLisener);
        btn_top_up.setOnClickListener(mOnClickLisener);
        rl_wallet_diamonds.setOnClickListener(mOnClickLisener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestDiamondFromServer();
        requestGiftsFromServer();
    }

    private void initData(){
        // The spinner appears only if no response has arrived within 500 ms. This avoids a flicker
        // on fast replies, because hideLoading sets isComplete.
        srl_wallet.postDelayed(new Runnable() {
            @Override public void run() {
                if (!isComplete)srl_wallet.setRefreshing(true);
            }
        }, 500);
        // The daily-diamond dialog is requested only when the caller asked for it. It is not
        // requested again on resume.
        if(getIntent().getBooleanExtra("isShow",false)){
          requestSendDiamond();
        }
    }

    @Override protected int getLayoutID() {
        return R.layout.activity_wallet;
    }

    @Override protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        tv_tittle = titleBar.getTitleView();
        tv_tittle.setText("My Wallet");
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
    }

    private View.OnClickListener mOnClickLisener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_top_up:
                case R.id.rl_wallet_diamonds:
                    // The top-up button and the diamond row both open the recharge screen.
                    Intent intent = new Intent(getApplicationContext(), RechargeActivity.class);
                    startActivity(intent);
                    CommonTools.trackEventWithLabel("我的钱包", "my-diamonds-click", null);
                    break;
                case R.id.rl_wallet_gifts:
                    Intent intent2 = new Intent(getApplicationContext(), IncomeActivity.class);
                    startActivity(intent2);
                    CommonTools.trackEventWithLabel("我的钱包", "my-income-click", null);
                    break;
            }
        }
    };

    /**
     * The network callbacks post results here, so that views are touched only on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_NO_NETWORK:
                    // Both requests can fail this way at once, so the toast may show twice.
                    hideLoading();
                    Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                case WHAT_GET_GIFTS_SUCCESS:
                    hideLoading();
                    GiftsBean.GiftsInfo body = (GiftsBean.GiftsInfo) msg.obj;
                    refreshGiftsUI(body);
                    break;
                case WHAT_GET_GIFTS_FAIL:
                    Toast.makeText(getApplicationContext(), "Get gifts failed!", Toast.LENGTH_SHORT).show();
                    hideLoading();
                    break;
                case WHAT_GET_DIAMONDS_SUCCESS:
                    hideLoading();
                    WalletBean.WalletInfo body2 = (WalletBean.WalletInfo) msg.obj;
                    refreshDiamondUI(body2);
                    break;
                case WHAT_GET_DIAMONDS_FAIL:
                    hideLoading();
                    Toast.makeText(getApplicationContext(), "Get diamonds failed!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void hideLoading() {
        isComplete = true;
        srl_wallet.setRefreshing(false);
    }

    private void requestGiftsFromServer() {
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(WHAT_NO_NETWORK);
        } else {
            callGift = ApiClient.request(ApiUrls.giftsUrl, new HashMap<String, String>(),new ResponseCallback() {
                @Override public void onFailure(int statusCode, Throwable error) {
                    mHandler.sendEmptyMessage(WHAT_GET_GIFTS_FAIL);
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    Logger.debug(TAG, "requestGiftsFromServer  SUCCESS  " + response);
                    Message message = Message.obtain();
                    // Defaults to failure, so any unparsable or empty response still sends one
                    // message. For status 100 or other codes, a second message is sent as well,
                    // and WHAT_NEED_LOGIN has no case in the handler.
                    message.what = WHAT_GET_GIFTS_FAIL;
                    if (!TextUtils.isEmpty(response)) {
                        GiftsBean giftsBean = JsonUtils.fromJson(response, GiftsBean.class);

                        if (giftsBean != null) {
                            // A status of 100 is treated as needing login, and 0 means success.
                            if(giftsBean.getHead().getStatus() == 100){
                                mHandler.sendEmptyMessage(WHAT_NEED_LOGIN);
                            }else if(giftsBean.getHead().getStatus() == 0){
                                message.what = WHAT_GET_GIFTS_SUCCESS;
                                message.obj = giftsBean.getBody();
                            }else{
                                mHandler.sendEmptyMessage(WHAT_GET_GIFTS_FAIL);
                            }
                        }
                    }

                    mHandler.sendMessage(message);
                }
            });
        }
    }

    private void refreshGiftsUI(GiftsBean.GiftsInfo body) {
        if (body != null && !isFinishing()) {
            tv_wallet_total_gifts.setText(body.getActive_gift());
            String rechargeUrl = body.getRequest_url();
            // A URL of 10 characters or fewer is ignored, and the stored recharge URL stays as it
            // was.
            if (rechargeUrl != null && rechargeUrl.length()>10) {
                AppSettings.getInstance().setRechargeUrl(rechargeUrl);
                Logger.debug(TAG,"refreshGiftsUI  "+rechargeUrl);
            }
        }
    }

    private void requestDiamondFromServer() {
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(WHAT_NO_NETWORK);
        } else {
            HashMap<String, String> param = new HashMap<String, String>();
            // The current time is sent as the signature, so every request differs.
            param.put("signature", "" + System.currentTimeMillis());
            callDaimond = ApiClient.request(ApiUrls.diamondUrl, param, new ResponseCallback() {
                @Override public void onFailure(int statusCode, Throwable error) {
                    mHandler.sendEmptyMessage(WHAT_GET_DIAMONDS_FAIL);
                }

                @Override
                public void onSuccess(int statusCode, String response) {

                    Logger.debug(TAG, "" + response);
                    if (!TextUtils.isEmpty(response)) {
                        WalletBean walletBean = JsonUtils.fromJson(response, WalletBean.class);
                        if (walletBean != null) {
                            if(walletBean.getHead().getStatus() == 100){
                                mHandler.sendEmptyMessage(WHAT_NEED_LOGIN);
                            }else if(walletBean.getHead().getStatus() == 0){
                                List<WalletBean.WalletInfo> body = walletBean.getBody();

                                // When the status is 0 but the body is empty, no message is sent,
                                // and the spinner stays until the other request finishes.
                                if (body != null && body.size() > 0) {
                                    Message message = Message.obtain();
                                    message.obj = body.get(0);
                                    message.what = WHAT_GET_DIAMONDS_SUCCESS;
                                    mHandler.sendMessage(message);
                                }
                            }else{
                                mHandler.sendEmptyMessage(WHAT_GET_DIAMONDS_FAIL);
                            }
                        }
                    }
                }
            });
        }
    }

    private void refreshDiamondUI(WalletBean.WalletInfo body) {
        // No null or isFinishing guard here, unlike refreshGiftsUI. The handler only passes a
        // non-null first element.
        tv_wallet_total_diamonds.setText(body.getDiamond());
    }

    private void requestSendDiamond(){
        // Failure is ignored on purpose, because the dialog is optional.
        callSendDiamondDialog = ApiClient.requestNoParams(ApiUrls.baseUrl + "/user/sendDiamond", new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                Logger.debug(TAG,response+"show send diamond window");
                if(!TextUtils.isEmpty(response)){
                 SendDiamondDay sendDiamondDay = JsonUtils.fromJson(response,SendDiamondDay.class);
                 if(sendDiamondDay != null && sendDiamondDay.getHead().status == 0){
                    // A dialog shown on a finishing activity would throw a window-leak or
                    // bad-token error.
                    if(!isFinishing()){
                        int [] days = sendDiamondDay.getBody().getSend_days();
                        if(days != null){
                            AwardDiamondDialog dialog = new AwardDiamondDialog(WalletActivity.this,days);
                            dialog.show();
                            if(dialog.getWindow() != null){
                                WindowManager.LayoutParams p = dialog.getWindow()
                                        .getAttributes(); // 获取对话框当前的参数值
                                // Widens the dialog to the screen width minus 20 dp. The width is
                                // only changed when it does not already exceed the screen.
                                if(p.width <= ViewUtils.getScreenWidth()){
                                    p.width = ViewUtils.getScreenWidth()-DensityUtils.dp2px(WalletActivity.this,20);
                                    dialog.getWindow().setAttributes(p);
                                }
                            }

                        }

                    }
                 }
                }
            }
        });
    }

    @Override protected void onDestroy() {
        // Queued results are dropped, and in-flight calls are cancelled, so no callback updates
        // views after destroy.
        mHandler.removeCallbacksAndMessages(null);
        if(callDaimond != null){
            callDaimond.cancel();
        }
        if(callGift != null){
            callGift.cancel();
        }
        if(callSendDiamondDialog != null){
            callSendDiamondDialog.cancel();
        }
        super.onDestroy();
    }
}
