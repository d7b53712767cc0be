/*
 * Collects bank-transfer details and an amount to cash out a reward balance, and sends the
 * exchange to the server. onCreate reads the current GiftsInfo from the launching intent and shows
 * its balance and rule. It then fetches the user's saved bank accounts to prefill the form. Each
 * network callback only builds a Message for mHandler, and the handler does the UI work:
 * prefilling fields, refreshing the balance, or opening ExchangeResultActivity. mCurrentGifts is
 * the shared balance state: checkInputInfo reads it, refreshGiftsUI replaces it after a successful
 * exchange, and onBackPressed returns it to the caller as the "currentGift" result.
 */
package com.solrorel.me.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.BankInfoBean;
import com.solrorel.me.bean.GiftsBean;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.ui.adapter.BankInfoAdapter;
import com.solrorel.me.ui.widgets.TitleBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

public class IncomeRewardActivity extends SwipeBackActivity {


	private EditText et_reward_name, et_reward_account, et_reward_bank, et_reward_branch, et_reward_phonenumber,
			et_reward_reward;
	private TextView tv_reward_income, tv_income_reward_rule, tv_income_rule_tittle;
	private Button btn_reward_confirm;
	/**
	 * Message codes for mHandler. A callback sets one of these as msg.what, and handleMessage acts
	 * only on the bank-success code and the three exchange-outcome codes.
	 */
	private final static int WHAT_NO_NETWORK = 1, WHAT_EXCHAGE_REWARD_SUCCESS = 7, WHAT_EXCHANGE_REWARD_FAIL = 8,
			WHAT_GET_REWARD_RULE_SUCCESS = 9, WHAT_GET_REWARD_RULE_FAILED = 10,
			WHAT_GET_REWARD_BANK_SUCCESS = 11, WHAT_GET_REWARD_BANK_FAIL = 12,
			WHAT_EXCHAGE_REWARD_THIS_WEEK = 13;
	private String TAG = "IncomeActivity";

	private final String NAME = "name";
	private final String ACCOUNT = "accuount";
	private final String BANK = "bank";
	private final String BRANCH = "branch";
	private final String PHONE_NUMBER = "phone";
	private GiftsBean.GiftsInfo mCurrentGifts = null;

	private PopupWindow mPopupWindow;
	/**
	 * Groups thousands and keeps at most two decimals, so a balance of 1234567.5 is shown as
	 * 1,234,567.5.
	 */
	DecimalFormat mMoneyFormat = new DecimalFormat("###,###.##");
	/**
	 * Saved accounts from the server. Index i here matches row i in mSpinnerAdapter, and the
	 * delete path in mItemClickListener relies on that.
	 */
	private List<BankInfoBean.BankInfo> mBankInfos;
	private PopupWindow mSpinnerPop;
	private BankInfoAdapter mSpinnerAdapter;
	private ListView mSipinnerList;
	/**
	 * Order matters here: initViews must bind the views before initData fills them from the intent
	 * and from the bank request result.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusT(findViewById(R.id.income_reward_root_layout));
		initViews();
		initData();
		CommonTools.sendScreenView(this, "exchange-rewards-page");
	}

	private void initViews() {

		et_reward_name = (EditText) findViewById(R.id.et_reward_name);
		et_reward_account = (EditText) findViewById(R.id.et_reward_account);
		et_reward_bank = (EditText) findViewById(R.id.et_reward_bank);
		et_reward_branch = (EditText) findViewById(R.id.et_reward_branch);
		et_reward_phonenumber = (EditText) findViewById(R.id.et_reward_phonenumber);

		tv_reward_income = (TextView) findViewById(R.id.tv_reward_income);
		et_reward_reward = (EditText) findViewById(R.id.et_reward_reward);

		btn_reward_confirm = (Button) findViewById(R.id.btn_reward_confirm);
		btn_reward_confirm.setOnClickListener(mOnClickLitener);
		tv_income_reward_rule = (TextView) findViewById(R.id.tv_income_reward_rule);
		tv_income_rule_tittle  = (TextView) findViewById(R.id.tv_income_rule_tittle) ;
		et_reward_account.setOnFocusChangeListener(mFocusListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_income_reward;
	}

	@Override
	protected void initTitle(TitleBar titleBar) {
		Logger.log(TAG, "initTitle ");
		super.initTitle(titleBar);
		titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
		titleBar.setTitleRes(this, R.string.income_reward_tittle);
	}

	@Override
	public void onClickBtnRight() {
		startActivity(new Intent(getApplicationContext(), RechargeHistoryActivity.class));
		CommonTools.trackEvent("提现操作", "diamond-exchange-history-click", "个人中心页");
	}

	@Override
	public void onClickBtnBack(View view) {
		onBackPressed();
		CommonTools.trackEvent("提现操作", "diamond-exchange-back-click", "个人中心页");
	}

	/**
	 * A visible account dropdown is closed first. Otherwise the possibly updated mCurrentGifts is
	 * handed back with RESULT_OK, so the caller sees the balance after an exchange.
	 */
	@Override
	public void onBackPressed() {
		if (mSpinnerPop != null && mSpinnerPop.isShowing()) {
			mSpinnerPop.dismiss();
		} else {
			Intent intent = new Intent();
			intent.putExtra("currentGift", mCurrentGifts);
			setResult(RESULT_OK, intent);
			super.onBackPressed();
		}

	}

	private void initData() {
		// May be null when the extra is absent; refreshGiftsUI then leaves the views unchanged.
		mCurrentGifts = (GiftsBean.GiftsInfo) getIntent().getSerializableExtra("currentGift");
		refreshGiftsUI(mCurrentGifts);
		requestBankFromServer();
	}
	/**
	 * Checks the fields in screen order and toasts only the first empty one. It returns true only
	 * when all six are filled and the amount passes both limits.
	 */
	private boolean checkInputInfo(){
		boolean valid = false;
		if (TextUtils.isEmpty(et_reward_name.getText().toString().trim())){
			Toast.makeText(getApplicationContext(), "Please input your name.", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(et_reward_account.getText().toString().trim())){
			Toast.makeText(getApplicationContext(), "Please input your account number.", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(et_reward_bank.getText().toString().trim())){
			Toast.makeText(getApplicationContext(), "Please input your bank.", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(et_reward_branch.getText().toString().trim())){
			Toast.makeText(getApplicationContext(), "Please input your branch.", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(et_reward_phonenumber.getText().toString().trim())){
			Toast.makeText(getApplicationContext(), "Please input your phone number.", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(et_reward_reward.getText().toString().trim())){
			Toast.makeText(getApplicationContext(), "Please input exchange rewards.", Toast.LENGTH_SHORT).show();
		}else {
			// An amount below 400000 opens the limit popup, and an amount above the balance's
			// eq_rp is refused. For example, with eq_rp "450000", input 350000 shows the popup,
			// 500000 toasts "You can consume 450000.0 at most!", and 420000 passes.
			float floatValue = Float.valueOf(et_reward_reward.getText().toString().trim());
			if (floatValue < 400000){
				showMinLimitsTip();
			}else {
				float amount = Float.valueOf( mCurrentGifts.getEq_rp());
				if (amount < floatValue){
					Toast.makeText(getApplicationContext(), "You can consume " + amount + " at most!", Toast.LENGTH_SHORT).show();
				}else {
					valid = true;
				}
			}
		}
		return valid;
	}
	//获取绑定的银行信息
	private void requestBankFromServer() {
		// Without a network the request is skipped and only WHAT_NO_NETWORK is posted.
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(WHAT_NO_NETWORK);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		ApiClient.requestWithMap(ApiUrls.GET_BANK_INFO, params, new ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Logger.log(TAG, "requestBankFromServer  SUCCESS  " + content);
				// Starts as the failure code and becomes success only when the body parses and the
				// head status is 0. Empty or unparsable content therefore also reports failure.
				Message msg = new Message();
				msg.what = WHAT_GET_REWARD_BANK_FAIL;
				if (!TextUtils.isEmpty(content)) {
					BankInfoBean bankInfoBean = JsonUtils.fromJson(content, BankInfoBean.class);
					if (bankInfoBean != null && bankInfoBean.getHead().getStatus() == 0) {
						msg.what = WHAT_GET_REWARD_BANK_SUCCESS;
						msg.obj = bankInfoBean.getBody();
					}
				}
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				mHandler.sendEmptyMessage(WHAT_GET_REWARD_BANK_FAIL);
			}
		});
	}

	private void requestExchangeReward() {
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(WHAT_NO_NETWORK);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// All six form values are sent trimmed. The amount goes as the typed text, not as the
		// parsed float.
		params.put("RP", et_reward_reward.getText().toString().trim());
		params.put("account_number", et_reward_account.getText().toString().trim());
		params.put("account_name", et_reward_name.getText().toString().trim());
		params.put("bank_name", et_reward_bank.getText().toString().trim());
		params.put("branch", et_reward_branch.getText().toString().trim());
		params.put("phone_number", et_reward_phonenumber.getText().toString().trim());
		ApiClient.requestWithMapAsync(ApiUrls.EXCHANGE_REWARD, params, new ResponseCallback() {

			@Override
			public void onFailure(int statusCode, Throwable error) {
				Logger.log(TAG, " requestRecharge  onFailure ");
				mHandler.sendEmptyMessage(WHAT_EXCHANGE_REWARD_FAIL);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Logger.log(TAG, "requestRecharge  onSuccess  " + content);
				Message msg = new Message();
				// Head status 4124 maps to the once-per-week outcome, and 0 maps to success with
				// the updated GiftsInfo as payload. Any other status, a null parse or empty
				// content keeps the failure code.
				msg.what = WHAT_EXCHANGE_REWARD_FAIL;
				if (!TextUtils.isEmpty(content)) {
					GiftsBean giftsBean = JsonUtils.fromJson(content, GiftsBean.class);
					if (giftsBean != null){
						if (giftsBean.getHead().getStatus() == 4124){
							msg.what = WHAT_EXCHAGE_REWARD_THIS_WEEK;
						}else if (giftsBean.getHead().getStatus() == 0){
							msg.what = WHAT_EXCHAGE_REWARD_SUCCESS;
							msg.obj = giftsBean.getBody();
						}
					}
				}
				mHandler.sendMessage(msg);
			}
		});
	}
	//删除用户绑定的银行账号信息
	private void requestDeleteBankInfo(String id) {
		// Both callbacks only log. The caller has already removed the account from the adapter and
		// from mBankInfos before this runs.
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(WHAT_NO_NETWORK);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("id", id);

		ApiClient.requestWithMap(ApiUrls.DELETE_BANK_INFO, params, new ResponseCallback() {
			@Override
			public void onFailure(int statusCode, Throwable error) {
				Logger.log(TAG, " DELETE_BANK_INFO  onFailure ");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Logger.log(TAG, "DELETE_BANK_INFO  onSuccess  " + content);
			}
		});
	}

	/**
	 * Shared by the confirm button and by both views of the minimum-limit popup. The popup's OK
	 * button and its full-screen root both dismiss it.
	 */
	private View.OnClickListener mOnClickLitener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_reward_confirm:
				if (checkInputInfo()) {
					requestExchangeReward();
				}
				break;
			case R.id.btn_reward_pop_ok:
			case R.id.rl_reward_pop_root:
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs on that
	 * looper and can touch views. Every network callback reaches the UI through here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_GET_REWARD_BANK_SUCCESS:
				setBankInfo((List<BankInfoBean.BankInfo>) msg.obj);
				break;
			case WHAT_EXCHAGE_REWARD_SUCCESS:
				// The new GiftsInfo replaces mCurrentGifts and the balance text before the result
				// screen opens.
				refreshGiftsUI((GiftsBean.GiftsInfo) msg.obj);
				Intent successIntent = new Intent(getApplicationContext(), ExchangeResultActivity.class);
				successIntent.putExtra("success", true);
				startActivity(successIntent);
				break;
			case WHAT_EXCHANGE_REWARD_FAIL:
				Intent failedIntent = new Intent(getApplicationContext(), ExchangeResultActivity.class);
				failedIntent.putExtra("success", false);
				startActivity(failedIntent);
				break;
			case WHAT_EXCHAGE_REWARD_THIS_WEEK:
				Toast.makeText(getApplicationContext(), "You can exchange reward once per week!", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(getApplicationContext(), ExchangeResultActivity.class);
				intent.putExtra("success", false);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The popup is built once and reused. The isShowing check keeps a second tap from showing it
	 * again while it is open.
	 */
	private void showMinLimitsTip() {
		if (mPopupWindow == null) {
			View content = View.inflate(IncomeRewardActivity.this, R.layout.pop_reward_limit, null);
			content.findViewById(R.id.btn_reward_pop_ok).setOnClickListener(mOnClickLitener);
			content.findViewById(R.id.rl_reward_pop_root).setOnClickListener(mOnClickLitener);
			mPopupWindow = new PopupWindow(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(btn_reward_confirm, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Skips null input and a finishing activity. The text reads "<gifts>=Rp<rupiah>": active_gift
	 * 1500 and eq_rp 15000 give "1,500=Rp15,000". Only the first rule's description is shown, and
	 * the rule views keep their state when there are no rules.
	 */
	private void refreshGiftsUI(GiftsBean.GiftsInfo gift) {
		if (gift == null || isFinishing()) {
			return;
		}
		mCurrentGifts = gift;
		Logger.log(TAG, "refreshGiftsUI  " + gift.getActive_gift());
		tv_reward_income.setText(mMoneyFormat.format(Float.valueOf(gift.getActive_gift())) + "=Rp" + mMoneyFormat.format(Float.valueOf(gift.getEq_rp())));
		if (gift.getRewards_rule() != null && gift.getRewards_rule().length > 0) {
			tv_income_rule_tittle.setVisibility(View.VISIBLE);
			tv_income_reward_rule.setText(gift.getRewards_rule()[0].getDescription());
		}
	}

	//设置绑定的银行账户信息
	private void setBankInfo(List<BankInfoBean.BankInfo> infos) {
		// The list is stored even when empty, so showSpinners can see there is nothing to offer.
		// Only the first account prefills the form.
		mBankInfos = infos;
		if (infos == null || infos.size() == 0) {
			return;
		}

		BankInfoBean.BankInfo info = infos.get(0);
		et_reward_name.setText(info.getAccount_name());
		et_reward_account.setText(info.getAccount_number());
		et_reward_bank.setText(info.getBank_name());
		et_reward_branch.setText(info.getBranch());
		et_reward_phonenumber.setText(info.getPhone_number());
	}

	//设置提现页面绑定的银行信息显示框
	private View.OnFocusChangeListener mFocusListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Attached only to the account field in initViews, so gaining focus there opens the
			// saved-account dropdown.
			if (hasFocus) {
				showSpinners(v);
			}
		}
	};

	private void showSpinners(View spinner) {
		Logger.log(TAG, "showSpinners  1");
		// Builds one entry per saved account from the field matching the focused view. showSpinner
		// then ignores every view except the account field.
		if (mBankInfos == null || mBankInfos.size() == 0) {
			return;
		}
		ArrayList<String> items = new ArrayList<String>();
		switch (spinner.getId()) {
		case R.id.et_reward_bank:
			for (int i = 0; i < mBankInfos.size(); i++) {
				items.add(mBankInfos.get(i).getBank_name());
			}
			break;
		case R.id.et_reward_account:
			for (int i = 0; i < mBankInfos.size(); i++) {
				items.add(mBankInfos.get(i).getAccount_number());
			}
			break;
		case R.id.et_reward_name:
			for (int i = 0; i < mBankInfos.size(); i++) {
				items.add(mBankInfos.get(i).getAccount_name());
			}
			break;
		case R.id.et_reward_branch:
			for (int i = 0; i < mBankInfos.size(); i++) {
				items.add(mBankInfos.get(i).getBranch());
			}
			break;
		case R.id.et_reward_phonenumber:
			for (int i = 0; i < mBankInfos.size(); i++) {
				items.add(mBankInfos.get(i).getPhone_number());
			}
			break;
		default:
			break;
		}
		showSpinner(spinner, items);
	}

	private void showSpinner(View v, ArrayList<String> items) {
		if (v != et_reward_account || items == null || items.size() == 0) {
			return;
		}
		Logger.log(TAG, "showSpinner  2 "+et_reward_account.getWidth() +"  " + et_reward_account.getLeft());
		// The popup, adapter and list are created only on the first call, and later calls just
		// reshow the dropdown. Width is the account field's width minus 12dp. More than four items
		// caps the height at four item heights, so 6 accounts give 4 * bank_info_item_height
		// pixels.
		if (mSpinnerPop == null) {
			View view = View.inflate(this, R.layout.income_bank_spinner_pop, null);
			mSipinnerList = (ListView) view.findViewById(R.id.lv_income_bankinfo);
			if (mSpinnerAdapter == null) {
				mSpinnerAdapter = new BankInfoAdapter(null, getApplicationContext());
				mSpinnerAdapter.setListener(mItemClickListener);
			}
			mSipinnerList.setAdapter(mSpinnerAdapter);
			mSpinnerAdapter.setItems(items);
			int height = LayoutParams.WRAP_CONTENT;
			if (items.size() > 4) {
				height = 4 * getResources().getDimensionPixelSize(R.dimen.bank_info_item_height);
			}
			mSpinnerPop = new PopupWindow(view, et_reward_account.getWidth() - DensityUtils.dp2px(getApplicationContext(),12),  height);
			mSpinnerPop.setBackgroundDrawable(getDrawable(R.drawable.income_bank_pop_bg));
			mSpinnerPop.setOutsideTouchable(true);
			mSpinnerPop.setElevation(30);
		}
		mSpinnerPop.showAsDropDown(v, 0, 0);
	}
	private void hideSpinner(){

		if (mSpinnerPop != null && mSpinnerPop.isShowing()) {
			mSpinnerPop.dismiss();
		}
	}
	private BankInfoAdapter.BankItemListener mItemClickListener = new BankInfoAdapter.BankItemListener() {

		@Override
		public void onTextClick(View view,String content) {
			Logger.log(TAG, "onItemClicked  "+content);
			et_reward_account.setText(content);
			hideSpinner();
		}

		@Override
		public void onItemClick(View view,int position) {
			// The same position is removed from the adapter and from mBankInfos, which keeps the
			// two aligned. The removed account's id is then sent for deletion.
			Logger.log(TAG, "onItemDeleteClicked  "+position);
			mSpinnerAdapter.removeItem(position);
			requestDeleteBankInfo(mBankInfos.remove(position).getId());
		}
	};
}
