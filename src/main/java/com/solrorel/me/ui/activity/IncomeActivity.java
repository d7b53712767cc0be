/*
 * Shows the user's gift income and routes it to exchange screens. On creation it binds the views
 * and fetches gift totals from the server. The network callback turns the response into a Handler
 * message, and the Handler then shows a toast, opens login, or calls refreshGiftsUI, which stores
 * the result in mCurrentGifts. That shared field is passed to the diamond, top-up and reward
 * screens, and any GiftsInfo they return with RESULT_OK replaces it. The reward option opens only
 * at 4000 active gifts or more; below that, a full-screen popup explains the limit.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.me.R;
import com.solrorel.me.bean.GiftsBean;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.ui.widgets.TitleBar;

import java.text.DecimalFormat;
import java.util.HashMap;
import com.solrorel.me.json.JsonUtils;

/**
 * 收入兑换界面
 *
 */
public class IncomeActivity extends SwipeBackActivity {

	/**
	 * Request codes for the three child screens; onActivityResult only logs them and handles every
	 * RESULT_OK return the same way.
	 */
	private static final int REQUEST_DIAMOND = 1;
	private static final int REQUEST_TOPUP = 2;
	private static final int REQUEST_REWARD = 3;

	/**
	 * Message codes posted to mHandler; only the success message carries a payload, the GiftsInfo
	 * in obj.
	 */
	private static final int WHAT_NO_NETWORK = 1;
	private static final int WHAT_GET_GIFTS_SUCCESS = 2;
	private static final int WHAT_GET_GIFTS_FAIL = 3;
	private static final int WHAT_NEED_LOGIN = 6;

	private String TAG = getClass().getSimpleName();
	private PopupWindow mPopupWindow;

	private TextView tv_phone_recharge_total_gifts;
	private TextView tv_phone_recharge_money;
	private RelativeLayout rl_phone_charge_gifts;
	private RelativeLayout rl_income_ex_diamond;
	private RelativeLayout rl_income_ex_telephone;
	private RelativeLayout rl_income_ex_reward;

	/**
	 * Groups thousands and keeps at most two decimals, e.g. 12345.678 is shown as "12,345.68".
	 */
	private DecimalFormat mMoneyFormat = new DecimalFormat("###,###.##");
	/**
	 * Latest gift totals, null until the first fetch succeeds or a child screen returns a result;
	 * the click handler reads it and passes it to each child screen.
	 */
	private GiftsBean.GiftsInfo mCurrentGifts = null;
	private TextView tv_income_reward_rule;
	private TextView tv_income_rule_tittle;

	/**
	 * One listener serves the layout rows and the popup's views, dispatched by view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.rl_income_ex_diamond:
				Intent intent1 = new Intent(getApplicationContext(), IncomeExchangeActcity.class);
				// The same exchange screen handles both diamonds and phone top-up; this flag picks
				// the mode.
				intent1.putExtra("isDiamond", true);
				intent1.putExtra("currentGift", mCurrentGifts);
				startActivityForResult(intent1, REQUEST_DIAMOND);
				break;
			case R.id.rl_income_ex_telephone:
				Intent intent2 = new Intent(getApplicationContext(), IncomeExchangeActcity.class);
				intent2.putExtra("isDiamond", false);
				intent2.putExtra("currentGift", mCurrentGifts);
				startActivityForResult(intent2, REQUEST_TOPUP);
				break;
			case R.id.rl_income_ex_reward:
				// rewards need at least 4000 active gifts
				if (mCurrentGifts == null
						|| Float.valueOf(mCurrentGifts.getActive_gift()) < 4000.0F) {
					showMinLimitsTip();
				} else {
					Intent intent3 = new Intent(getApplicationContext(), IncomeRewardActivity.class);
					intent3.putExtra("currentGift", mCurrentGifts);
					startActivityForResult(intent3, REQUEST_REWARD);
				}
				break;
			case R.id.rl_phone_charge_gifts:
				Intent intent = new Intent(getApplicationContext(), TopActivity.class);
				intent.putExtra("page", "rxchange");
				startActivity(intent);
				break;
			// Both the OK button and a tap anywhere on the full-screen popup root close it.
			case R.id.btn_reward_pop_ok:
			case R.id.rl_reward_pop_root:
				if (mPopupWindow != null) mPopupWindow.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusT(findViewById(R.id.income_root_layout));

		initViews();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d(TAG, "onActivityResult  " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return carries updated totals; any other result keeps the current ones.
		if(resultCode == Activity.RESULT_OK ){
			refreshGiftsUI((GiftsBean.GiftsInfo) data.getSerializableExtra("currentGift"));
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		CommonTools.sendScreenView(this, "income-page");
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_income;
	}

	@Override
	protected void initTitle(TitleBar titleBar) {
		Logger.d(TAG, "initTitle ");
		super.initTitle(titleBar);
		titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
		titleBar.setTitleRes(this, R.string.phone_recharge_tittle);
		titleBar.getRightButton().setImageResource(R.drawable.img_recharge_history);
	}

	@Override
	public void onClickBtnRight() {
		Intent intent = new Intent(getApplicationContext(), RechargeHistoryActivity.class);
		startActivity(intent);
		CommonTools.trackEventWithLabel("提现操作", "income-history-click", "个人中心页");
	}

	@Override
	public void onClickBtnBack(View view) {
		super.onClickBtnBack(view);
		CommonTools.trackEventWithLabel("提现操作","income-back-click","个人中心页");
	}

	private void initViews() {
		tv_phone_recharge_total_gifts = (TextView) findViewById(R.id.tv_phone_recharge_total_gifts);
		tv_phone_recharge_money = (TextView) findViewById(R.id.tv_phone_recharge_money);
		rl_phone_charge_gifts = (RelativeLayout) findViewById(R.id.rl_phone_charge_gifts);

		rl_income_ex_diamond = (RelativeLayout) findViewById(R.id.rl_income_ex_diamond);
		rl_income_ex_telephone = (RelativeLayout) findViewById(R.id.rl_income_ex_telephone);
		rl_income_ex_reward = (RelativeLayout) findViewById(R.id.rl_income_ex_reward);

		tv_income_reward_rule = (TextView) findViewById(R.id.tv_income_reward_rule);
		tv_income_rule_tittle = (TextView) findViewById(R.id.tv_income_rule_tittle);

		rl_income_ex_diamond.setOnClickListener(mOnClickListener);
		rl_income_ex_telephone.setOnClickListener(mOnClickListener);
		rl_income_ex_reward.setOnClickListener(mOnClickListener);
		rl_phone_charge_gifts.setOnClickListener(mOnClickListener);
	}

	private void initData() {
		requestGiftsFromServer();
	}

	private void refreshGiftsUI(GiftsBean.GiftsInfo giftsInfo) {
		if (giftsInfo == null || isFinishing()) return;
		mCurrentGifts = giftsInfo;
		Logger.d(TAG, "refreshGiftsUI  " + mCurrentGifts.getActive_gift());
		// The gifts row is made visible once totals arrive, so its link to the ranking screen
		// shows only after data is loaded.
		if (rl_phone_charge_gifts.getVisibility() != View.VISIBLE) {
			rl_phone_charge_gifts.setVisibility(View.VISIBLE);
		}

		// Totals arrive as strings and are parsed as floats before formatting, e.g. "1500" is
		// shown as "1,500".
		tv_phone_recharge_total_gifts.setText(mMoneyFormat.format(Float.parseFloat(giftsInfo.getActive_gift())));
		tv_phone_recharge_money.setText(getResources().getString(R.string.phone_recharge_convert)
				+ mMoneyFormat.format(Float.parseFloat(giftsInfo.getEq_rp())));

		// The URL is saved to settings only when it is longer than 10 characters, so a missing or
		// short value leaves the previously saved one in place.
		String url = giftsInfo.getRequest_url();
		if (url != null && url.length() > 10) {
			AppSettings.getInstance().setRechargeUrl(url);
			Logger.d(TAG, "refreshGiftsUI  " + url);
		}

		// Only the first rule's description is displayed; with no rules, the title and text keep
		// their layout state.
		if (mCurrentGifts.getRewards_rule() != null && mCurrentGifts.getRewards_rule().length > 0) {
			tv_income_rule_tittle.setVisibility(View.VISIBLE);
			tv_income_reward_rule.setText(mCurrentGifts.getRewards_rule()[0].getDescription());
		}
	}

	/**
	 * Handle of the gifts request, kept so onDestroy can cancel it.
	 */
	private RequestHandle callGifts;

	private void requestGiftsFromServer() {
		// Without a network the request is skipped, and the no-network toast goes through the same
		// Handler as the server results.
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(WHAT_NO_NETWORK);
		} else {
			callGifts = ApiClient.get(ApiUrls.GET_GIFTS, new HashMap(), new ResponseCallback() {

				@Override
				public void onSuccess(int statusCode, String response) {
					Logger.d(TAG, "requestGiftsFromServer  SUCCESS  " + response);
					Message msg = Message.obtain();
					// Start from the failure code so that an empty response, an unparsable body or
					// any status other than 0 or 100 still ends in the failure toast. Status 0
					// switches it to success, 100 to the login screen.
					msg.what = WHAT_GET_GIFTS_FAIL;
					if (!TextUtils.isEmpty(response)) {
						GiftsBean data = JsonUtils.fromJson(response, GiftsBean.class);
						if (data != null) {
							// status 100: login required, status 0: success
							if (data.getHead().getStatus() == 100) {
								msg.what = WHAT_NEED_LOGIN;
							} else if (data.getHead().getStatus() == 0) {
								msg.what = WHAT_GET_GIFTS_SUCCESS;
								msg.obj = data.getBody();
							}
						}
					}
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Throwable error) {
					// A transport failure ends in the same toast as an unusable response.
					mHandler.sendEmptyMessage(WHAT_GET_GIFTS_FAIL);
				}

			});
		}
	}

	private void showMinLimitsTip() {
		// The popup is inflated on the first tap and reused on later taps.
		if (mPopupWindow == null) {
			View contentView = View.inflate(this, R.layout.pop_reward_limit, null);
			contentView.findViewById(R.id.btn_reward_pop_ok).setOnClickListener(mOnClickListener);
			contentView.findViewById(R.id.rl_reward_pop_root).setOnClickListener(mOnClickListener);
			mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// This check keeps a second tap on the reward row from showing the popup again while it is
		// open.
		if (!mPopupWindow.isShowing()) {
			// The text view only supplies a window token; centre gravity with zero offsets places
			// the popup in the middle of the screen.
			mPopupWindow.showAtLocation(tv_phone_recharge_total_gifts, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Created with the activity on the main thread, so network callbacks post here and the toasts,
	 * navigation and view updates run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case WHAT_NO_NETWORK:
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
				case WHAT_GET_GIFTS_FAIL:
					Toast.makeText(getApplicationContext(), "Get Gifts failed!", Toast.LENGTH_SHORT).show();
					break;
				case WHAT_NEED_LOGIN:
					go2Login();
					break;
				case WHAT_GET_GIFTS_SUCCESS:
					// refreshGiftsUI ignores a null body and does nothing once the activity is
					// finishing.
					GiftsBean.GiftsInfo giftsInfo = (GiftsBean.GiftsInfo) msg.obj;
					refreshGiftsUI(giftsInfo);
					break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the gifts request, if one was started, when the screen is destroyed.
		if (callGifts != null) {
			callGifts.cancel();
		}
	}
}
