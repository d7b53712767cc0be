/*
 * Collects a phone number for a recharge whose amount and gift text arrive as intent extras, and
 * sends the number with that amount to the recharge URL from AppSettings. The confirm button runs
 * commitNumber, which checks the number's prefix and length, starts requestRecharge and shows a
 * full-screen loading popup. Each outcome of the request, including a missing URL or no network,
 * becomes a message for mHandler. The handler shows a toast and then returns RESULT_OK with the
 * gifts result, returns RESULT_CANCELED, or, on a number mismatch, only hides the popup so the
 * user can retry.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.GiftsBean;
import com.solrorel.me.bean.PhoneRechargeBean;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.ui.widgets.TitleBar;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

public class PhoneNumberActivity extends SwipeBackActivity {

	private static final int WHAT_NO_NETWORK = 1;
	private static final int WHAT_RECHARGE_SUCCESS = 7;
	private static final int WHAT_RECHARGE_FAIL = 8;
	private static final int WHAT_RECHARGE_FAIL_NOT_ENOUGH_GIFTS = 9;
	private static final int WHAT_RECHARGE_FAIL_NUMBER_NOT_MATCH = 10;
	private static final int WHAT_RECHARGE_FAIL_LIMIT = 11;

	private Button btn_phone_number_ok;
	private EditText et_phone_number;
	private TextView tv_phone_number_money;
	private TextView tv_phone_number_gifts;
	private View rl_phone_number_root;
	/**
	 * Groups thousands with the default locale's separator and shows no fraction, so a charge of
	 * 50000 shows as Rp50,000 in an English locale.
	 */
	private DecimalFormat mMoneyFormat = new DecimalFormat("###,###");
	/**
	 * Amount string from the charge extra; it is formatted for display and also sent unchanged as
	 * the RP parameter.
	 */
	private String mCharge = null;

	private String TAG = "PhoneNumberActivity";

	/**
	 * Results from requestRecharge are posted here, so toasts, setResult and finish run in this
	 * handler rather than inside the network callback.
	 */
	private android.os.Handler mHandler = new android.os.Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_NO_NETWORK:
				Toast.makeText(getApplicationContext(), R.string.net_error,
						Toast.LENGTH_SHORT).show();
				failedback();
				break;
			case WHAT_RECHARGE_SUCCESS:
				Toast.makeText(getApplicationContext(),
						"We are handling the recharge,please wait.",
						Toast.LENGTH_LONG).show();
				// Reuses the launching intent and adds the server body under gifts, so the caller
				// gets its own extras back plus the result.
				Intent intent = getIntent();
				intent.putExtra("gifts",
						(GiftsBean.GiftsInfo) msg.obj);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case WHAT_RECHARGE_FAIL:
				Toast.makeText(getApplicationContext(), "Recharge  failed!",
						Toast.LENGTH_LONG).show();
				failedback();
				break;
			case WHAT_RECHARGE_FAIL_NOT_ENOUGH_GIFTS:
				Toast.makeText(getApplicationContext(),
						"Sorry ,your gifts are not enough!", Toast.LENGTH_LONG)
						.show();
				failedback();
				break;
			case WHAT_RECHARGE_FAIL_NUMBER_NOT_MATCH:
				// Unlike the other failures, the screen stays open here; only the popup is hidden
				// so the user can correct the number and confirm again.
				hideProgressbar();
				Toast.makeText(getApplicationContext(),
						R.string.phone_number_check, Toast.LENGTH_LONG).show();
				break;
			case WHAT_RECHARGE_FAIL_LIMIT:
				Toast.makeText(getApplicationContext(),
						R.string.phone_recharge_limit_tip, Toast.LENGTH_LONG).show();
				failedback();
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_phone_number_ok:
				CommonTools.trackEvent("确认兑换",
						"exchange-phonefare-ok-click", "个人中心页");
				commitNumber();
				break;
			case R.id.rl_phone_number_root:
				hideSoftInput(et_phone_number.getWindowToken());
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rl_phone_number_root = findViewById(R.id.rl_phone_number_root);
		setStatusT(rl_phone_number_root);
		initViews();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing the popup here covers every finish path, since failedback and the success
		// case finish without hiding it themselves.
		hideProgressbar();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_phone_number;
	}

	@Override
	protected void initTitle(TitleBar titleBar) {
		Logger.debug(TAG, "initTitle ");
		super.initTitle(titleBar);
		titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
		titleBar.setTitleRes(this, R.string.phone_number_tittle);
	}

	private void initViews() {
		btn_phone_number_ok = (Button) findViewById(R.id.btn_phone_number_ok);
		btn_phone_number_ok.setOnClickListener(mOnClickListener);

		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		tv_phone_number_money = (TextView) findViewById(R.id.tv_phone_number_money);
		tv_phone_number_gifts = (TextView) findViewById(R.id.tv_phone_number_gifts);
		Intent intent = getIntent();
		// Precondition: the intent must carry extras with charge as a decimal integer string; a
		// missing bundle or a non-numeric value makes this throw and onCreate fail.
		mCharge = intent.getExtras().getString("charge");
		tv_phone_number_money.setText("Rp"
				+ mMoneyFormat.format(Long.parseLong(mCharge)));
		tv_phone_number_gifts.setText(intent.getExtras().getString("gifts"));
		et_phone_number.setOnEditorActionListener( mActionListener);

		rl_phone_number_root.setOnClickListener(mOnClickListener);
	}

	private void initData() {

	}

	private TextView.OnEditorActionListener mActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
			Logger.debug(TAG, "onEditorAction  " + actionId);
			// Only the Done action is consumed; returning false for any other action leaves the
			// editor's default handling in place.
			boolean rVal = false;
			switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					hideSoftInput(et_phone_number.getWindowToken());
					rVal = true;
					break;
				default:
					break;
			}
			return rVal;
		}
	};

	private void commitNumber() {
		// Length counts the characters of the raw text, so 08123456 (8 characters) is rejected and
		// 081234567 (9) is sent; 712345678 fails the prefix check first.
		String num = et_phone_number.getText().toString();
		// the number must start with "8" or "08" and have at least 9 digits
		if (!num.startsWith("8") && !num.startsWith("08")) {
			Toast.makeText(getApplicationContext(), R.string.phone_number_check,
					Toast.LENGTH_SHORT).show();
		} else if (num.length() < 9) {
			Toast.makeText(getApplicationContext(), R.string.phone_number_check,
					Toast.LENGTH_SHORT).show();
		} else {
			// The request starts before the popup is shown, but a message sent at once on the
			// no-URL or no-network path is handled only after this method returns, so the popup is
			// already up when failedback finishes the activity.
			requestRecharge(num);
			showProgressBar();
		}
	}

	private void failedback() {
		// Hands back the launching intent unchanged with RESULT_CANCELED; onPause then dismisses
		// the loading popup as the activity finishes.
		setResult(Activity.RESULT_CANCELED, getIntent());
		finish();
	}

	private void requestRecharge(String number) {
		String url = AppSettings.getInstance().getRechargeUrl();
		Logger.debug(TAG, "requestRecharge  " + url);
		// A URL that is null or shorter than 10 characters is treated like having no network: the
		// user sees the network error and the screen closes.
		if (url == null || url.length() < 10) {
			mHandler.sendEmptyMessage(WHAT_NO_NETWORK);
			return;
		}

		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(WHAT_NO_NETWORK);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone_number", number);
			params.put("RP", mCharge);
			Logger.debug(TAG, " requestRecharge " + number + "   "
					+ mCharge + "   " + url);
			ApiClient.sendRequest(url, params, new ResponseCallback() {

				@Override
				public void onSuccess(int statusCode, String body) {
					Logger.debug(TAG, body + "   requestRecharge  onSuccess  ");
					Message msg = new Message();
					// Plain failure is the default whenever the body is empty, cannot be parsed,
					// or has a status other than 0, 94, 333 or 334; for example, status 94 gives
					// the limit message and status 500 the generic one.
					msg.what = WHAT_RECHARGE_FAIL;
					if (!TextUtils.isEmpty(body)) {
						PhoneRechargeBean phoneRecharge = JsonUtils.fromJson(
								body, PhoneRechargeBean.class);
						// map the server status code to a handler message
						if(phoneRecharge != null){
						   if(phoneRecharge.getHead().getStatus() == 0){
							   msg.what = WHAT_RECHARGE_SUCCESS;
							   msg.obj = phoneRecharge.getBody();
						   }else if(phoneRecharge.getHead().getStatus() == 94){
							   msg.what = WHAT_RECHARGE_FAIL_LIMIT;
						   } else if(phoneRecharge.getHead().getStatus() == 333){
							   msg.what = WHAT_RECHARGE_FAIL_NOT_ENOUGH_GIFTS;
						   }else if(phoneRecharge.getHead().getStatus() == 334){
							   msg.what = WHAT_RECHARGE_FAIL_NUMBER_NOT_MATCH;
						   }
						}
					}
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Throwable error) {
					Logger.debug(TAG, " requestRecharge  onFailure ");
					// Any transport failure, whatever its status code, is reported as a plain
					// failure.
					mHandler.sendEmptyMessage(WHAT_RECHARGE_FAIL);
				}

			});
		}

	}

	private void hideSoftInput(IBinder token) {
		// A field not attached to a window returns a null token, and then there is nothing to
		// hide.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Created lazily by showProgressBar and kept for reuse; hideProgressbar only dismisses it.
	 */
	private PopupWindow mPopupWindow;

	private void showProgressBar() {
		// Skipped once the activity is finishing; the OK button only gives the popup a window to
		// attach to, since the popup fills the screen.
		if (!isFinishing()) {
			if (null == mPopupWindow) {
				View view = View.inflate(PhoneNumberActivity.this,
						R.layout.layout_popupwindow_recorddj_loading, null);
				mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
			}
			// Prevents a second show while a popup from an earlier confirm is still displayed.
			if (!mPopupWindow.isShowing()) {
				mPopupWindow.showAtLocation(btn_phone_number_ok, Gravity.CENTER, 0, 0);
			}
		}
	}

	private void hideProgressbar() {
		// Does nothing if the popup was never created or is already hidden, so onPause and the
		// mismatch case can both call it.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
}
