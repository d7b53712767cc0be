/*
 * Runs the feedback form: five FeedbackItemView choices, a free-text description, and a contact
 * field prefilled with the device phone number. The title bar's right button starts a send. It
 * hides the keyboard, shows rl_feedback_userinfo, joins the checked choices into a comma list of
 * codes, and checks that a category or some text is present. If the network is connected, it then
 * posts everything to the feedback URL. The response callback hides rl_feedback_userinfo and
 * passes a result code to handler, which shows an error toast (0), closes the screen (1) or calls
 * go2Login (2).
 */
package com.solrorel.me.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.ui.widgets.FeedbackItemView;
import com.solrorel.me.ui.widgets.MyEditText;
import com.solrorel.me.ui.widgets.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Tag passed to Logger in the response callback.
     */
    private String TAG = "---FeedBackActivity---:";

    private MyEditText et_contact;
    /**
     * Each of these five items maps to a fixed category code, 0 to 4 in declaration order, when
     * onClickBtnRight builds the type list.
     */
    private FeedbackItemView fiv_oftenflashback;
    private FeedbackItemView fiv_cannotplay;
    private FeedbackItemView fiv_picturenotclear;
    private FeedbackItemView fiv_videocard;
    private FeedbackItemView fiv_other;
    /**
     * Its trimmed text is sent as the "content" parameter and on its own is enough to pass
     * validation.
     */
    private MyEditText et_poblems_desc;
    /**
     * Made visible when a send starts. It is hidden again on validation failure and in every
     * callback path, but not when the network check fails.
     */
    private RelativeLayout rl_feedback_userinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusT(findViewById(R.id.ll_feedback));
        // initView looks up views by id, so it runs after super.onCreate.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen reports another screen view.
        CommonTools.sendScreenView(this, "feedback-page");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
        titleBar.setTitle(getResources().getString(R.string.feedback_title));
        ImageButton rightButton = titleBar.getRightButton();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        rightButton.setLayoutParams(layoutParams);
        // The right button shows an arrow image, and pressing it runs onClickBtnRight.
        rightButton.setImageResource(R.drawable.title_right_arrow_selector);

    }

    @Override
    public void onClickBtnBack(View view) {
        // The analytics event is sent before the base handler runs and the activity finishes.
        CommonTools.trackEventWithLabel("反馈操作", "feedback-back-click", "个人中心页");
        super.onClickBtnBack(view);
        finish();
    }

    @Override
    public void onClickBtnRight() {
        CommonTools.trackEventWithLabel("反馈操作", "feedback-ok-click", "个人中心页");
        super.onClickBtnRight();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // When a view holds focus, its window token is used to hide the keyboard before sending.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        rl_feedback_userinfo.setVisibility(View.VISIBLE);
        StringBuffer sb_problems = new StringBuffer();
        String problems_desc = et_poblems_desc.getText().toString().trim();
        // Codes are added in a fixed check order regardless of the order items were ticked. For
        // example, ticking "other" then "cannot play" gives [1, 4].
        List<Integer> li_probilems = new ArrayList<Integer>();

        if (fiv_oftenflashback.isChecked()) {
            li_probilems.add(0);
        }
        if (fiv_cannotplay.isChecked()) {
            li_probilems.add(1);
        }

        if (fiv_picturenotclear.isChecked()) {
            li_probilems.add(2);
        }

        if (fiv_videocard.isChecked()) {
            li_probilems.add(3);
        }

        if (fiv_other.isChecked()) {
            li_probilems.add(4);
        }

        if (li_probilems.size() > 0) {

            // Puts a comma after every code except the last. [1, 4] becomes "1,4", [2] becomes
            // "2", and an empty list leaves "".
            for (int i = 0; i < li_probilems.size(); i++) {
                if (i != li_probilems.size() - 1) {
                    sb_problems.append(li_probilems.get(i) + ",");
                } else {
                    sb_problems.append(li_probilems.get(i));
                }
            }
        }

        // Refuses to send only when both the description and the category list are empty. A
        // description alone is sent with type "".
        if (TextUtils.isEmpty(problems_desc) && li_probilems.size() < 1) {
            rl_feedback_userinfo.setVisibility(View.INVISIBLE);
            ToastUtils2.showToast(FeedBackActivity.this, getString(R.string.feedback_error));
        } else {
            // Only a connected device sends; otherwise the message_checknet toast is shown and the
            // overlay stays visible.
            if (CommonTools.isNetworkConnected()) {
                sendFeedbackMsg(sb_problems.toString(), problems_desc);
            } else {
                ToastUtils2.showToast(FeedBackActivity.this, getString(R.string.message_checknet));
            }
        }
    }

    // 初始化控件
    private void initView() {

        rl_feedback_userinfo = (RelativeLayout) findViewById(R.id.rl_feedback_userinfo);
        et_poblems_desc = (MyEditText) findViewById(R.id.et_poblems_desc);

        fiv_oftenflashback = (FeedbackItemView) findViewById(R.id.fiv_oftenflashback);
        fiv_cannotplay = (FeedbackItemView) findViewById(R.id.fiv_cannotplay);
        fiv_picturenotclear = (FeedbackItemView) findViewById(R.id.fiv_picturenotclear);
        fiv_videocard = (FeedbackItemView) findViewById(R.id.fiv_videocard);
        fiv_other = (FeedbackItemView) findViewById(R.id.fiv_other);
        et_contact = (MyEditText) findViewById(R.id.et_contact);

        String phoneNum = null;
        if (phoneNum == null) {
            phoneNum = CommonTools.getPhoneNumber(this);
        }

        // The contact field starts with the device phone number from CommonTools.getPhoneNumber,
        // which the user may edit.
        et_contact.setText(phoneNum);

    }

    // 意见反馈请求接口
    private void sendFeedbackMsg(String sb_problems, String problems_desc) {
        Map<String, String> params = new HashMap<>();
        // "type" carries the comma-joined category codes from onClickBtnRight.
        params.put("type", sb_problems);
        params.put("content", problems_desc);
        String contact = et_contact.getText().toString().trim();
        // Defaults come from the device's account name and phone number, read through the
        // application context.
        String email = CommonTools.getGoogleAccountName(MainApplication.getAppContext());
        String phoneNum = CommonTools.getPhoneNumber(MainApplication.getAppContext());

        // A valid email in the contact field replaces the account email, and a valid phone number
        // replaces the device number. Other text is used as the phone only when the device number
        // is empty. For example, "abc" is sent as the phone only if getPhoneNumber returned empty;
        // otherwise it is dropped.
        if (CommonTools.isValidEmail(contact)) {
            email = contact;
        } else if (CommonTools.isValidPhone(contact)) {
            phoneNum = contact;
        } else if (TextUtils.isEmpty(phoneNum)) {
            phoneNum = contact;
        }

        params.put("phone", phoneNum);
        params.put("email", email);
        ApiClient.post(ApiUrls.baseUrl + ApiUrls.feedbackPath, params, new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                rl_feedback_userinfo.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessage(0);
                Logger.info(TAG, "反馈接口网络请求出错!");
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                rl_feedback_userinfo.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(responseString)) {
                    // Status 100 leads to go2Login and status 0 to success. Any other status only
                    // hides rl_feedback_userinfo, with no toast.
                    BaseBean feedbackResultBean = JsonUtils.fromJson(responseString, BaseBean.class);
                    int status = feedbackResultBean.getHead().getStatus();
                    if (100 == status) {
                        handler.sendEmptyMessage(2);
                    } else if (status == 0) {
                        if (!isFinishing()) {
                            // Inside this anonymous class, "this" is the ResponseCallback, not the
                            // activity. The event is skipped if the activity is already finishing.
                            EventBus.post(this, "FEEDBACK_SUCCESS", "");
                        }
                        handler.sendEmptyMessage(1);
                        Logger.info(TAG, "反馈成功");
                    }
                } else {
                    // An empty response body gets the same toast as a network failure.
                    handler.sendEmptyMessage(0);
                    Logger.info(TAG, "反馈接口网络请求出错!");
                }
            }
        });

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtils2.showToast(FeedBackActivity.this, getString(R.string.feedback_errorconntent));
                    break;
                case 1:
                    // Hides rl_feedback_userinfo again before finish, even though onSuccess
                    // already hid it.
                    rl_feedback_userinfo.setVisibility(View.INVISIBLE);
                    finish();
                    break;
                case 2:
                    go2Login();
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
