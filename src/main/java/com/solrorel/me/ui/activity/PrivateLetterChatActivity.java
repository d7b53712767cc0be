/*
 * Shows a one-to-one private message conversation with another user: it loads the message history,
 * fetches older pages on pull-to-refresh, sends new messages and lets the user switch between the
 * soft keyboard and an emoji panel. onCreate wires the views, restores the saved keyboard height
 * and calls initData, which loads the message list directly when a dialog id was passed in, or
 * first resolves one through requestDialogIDFromServer. The message list is shared with the
 * adapter and is changed only by the load and send callbacks. The keyboard and panel state
 * (faceShowing, isSameHeight, keyboardHeight) is updated by ResizeLayout callbacks, the
 * input-method-change broadcast and clicks. The keyboard height is persisted so the emoji panel
 * can be sized to match it.
 */
package com.solrorel.me.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.DialogBean;
import com.solrorel.me.bean.PrivateLetterMessageListBean;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.HeadParser;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ThemeResources;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.ui.adapter.PrivateLetterChatAdapter;
import com.solrorel.me.ui.widgets.ResizeLayout;
import com.solrorel.me.ui.widgets.SpacesItemDecoration;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.emoji.EmojiBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

public class PrivateLetterChatActivity extends SwipeBackActivity implements View.OnClickListener, ResizeLayout.SoftChangeListener {
    private static final String TAG = "PrivateLetterChatActivity";
    /**
     * Unit of paging: requests ask for multiples of this many messages, and curPage counts loaded
     * pages of this size.
     */
    private static final int PAGE_SIZE = 10;
    private RecyclerView rv_private_letter_chat;
    private SwipeRefreshLayout swrfl_private_letter_chat;
    private ImageButton ib_private_letter_chat_emoji;
    private EditText et_private_letter_chat_input;
    private FrameLayout bottom_panel;
    private String dialog_id;
    private String u_id;
    /**
     * Guards against double taps: set while a publish request is pending and cleared on every
     * outcome of SendClickListener.
     */
    private boolean mIsSendingMessage = false;//是否正在发送消息
    private PrivateLetterChatAdapter adapter;
    private List<PrivateLetterMessageListBean.PrivateLetterMessageBean> list;
    /**
     * Value sent as "pn"; advanced by rn / PAGE_SIZE after each non-empty load, so a first load
     * with rn=30 makes the next pull-to-refresh ask for pn=3, rn=10.
     */
    private int curPage = 0;
    private RequestHandle call;
    private RequestHandle callDialogId;
    private TextView tv_private_letter_chat_title;
    /**
     * True when the emoji panel's height already equals the keyboard height, which lets showBottom
     * use pan mode instead of resizing the window.
     */
    private boolean isSameHeight = true;
    /**
     * Last known keyboard height in pixels; 0 means none has been measured or saved yet.
     */
    private int keyboardHeight;
    /**
     * True while the emoji panel is shown in place of the keyboard; onBackPressed and the emoji
     * button branch on it.
     */
    private boolean faceShowing = false;
    private enum InputMode {RESIZE, PAN}

    /**
     * The system sends this broadcast when the selected input method changes. A different keyboard
     * may have a different height, so the panel is hidden and the window goes back to resize mode
     * until a new height is measured.
     */
    private BroadcastReceiver softReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_INPUT_METHOD_CHANGED.equals(action)) {
                Logger.log(TAG, "软键盘是可见");
                isSameHeight = false;
                bottom_panel.setVisibility(View.GONE);
                faceShowing = false;
                changeSoftInputMode(InputMode.RESIZE);
            }
        }
    };

    @Override
    protected int getLayoutID() {
        return R.layout.activity_private_letter_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with the keyboard hidden and the window resizing around it; changeSoftInputMode
        // later switches between resize and pan.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ((ResizeLayout) findViewById(R.id.layout_soft_listener)).setSoftListener(this);
        // initViews must run first: initKeyHeight sizes bottom_panel, and initData uses the list
        // and refresh views it finds.
        initViews();
        initKeyHeight();
        initData();
        // The receiver registered here is unregistered in onDestroy.
        registerBroadcast();
    }

    @Override
    protected void initTitle(TitleBar mTitleBar) {
        super.initTitle(mTitleBar);
        mTitleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
        tv_private_letter_chat_title = mTitleBar.getTitleView();
    }

    @Override
    public void onClickTitle() {
        super.onClickTitle();
        // u_id can be null only if the title is tapped after initData has already finished the
        // activity for a missing id.
        if (u_id != null) {
            UserCenterActivity.start(this, u_id);
        }
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
        registerReceiver(softReceiver, filter);
    }

    private void initViews() {
        rv_private_letter_chat = (RecyclerView) findViewById(R.id.rv_private_letter_chat);
        swrfl_private_letter_chat = (SwipeRefreshLayout) findViewById(R.id.swrfl_private_letter_chat);
        ib_private_letter_chat_emoji = (ImageButton) findViewById(R.id.ib_private_letter_chat_emoji);
        et_private_letter_chat_input = (EditText) findViewById(R.id.et_private_letter_chat_input);
        ImageButton ib_private_letter_chat_sendcontent = (ImageButton) findViewById(R.id.ib_private_letter_chat_sendcontent);
        bottom_panel = (FrameLayout) findViewById(R.id.bottom_panel);
        CirclePageIndicator cpi_private_letter_indicator = (CirclePageIndicator) findViewById(R.id.cpi_private_letter_indicator);
        ViewPager vp_private_letter_emoji = (ViewPager) findViewById(R.id.vp_private_letter_emoji);

        swrfl_private_letter_chat.setColorSchemeColors(ThemeResources.colorForId("2"),
                ThemeResources.colorForId("1"),
                ThemeResources.colorForId("0"),
                ThemeResources.colorForId("2"));
        swrfl_private_letter_chat.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.log(TAG, "下拉加载更多");
                // Pull-to-refresh loads one older page. isFirst=false keeps the current list, and
                // the new page is inserted above it.
                requestDataFromServer(false, PAGE_SIZE);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Item 0 is at the top, so older messages prepended at index 0 appear above, and the
        // newest message is the last item.
        linearLayoutManager.setReverseLayout(false);
        rv_private_letter_chat.setLayoutManager(linearLayoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(DensityUtils.dp2px(this, 3));
        rv_private_letter_chat.addItemDecoration(decoration);
        // Touching the message list closes the keyboard and the emoji panel.
        rv_private_letter_chat.addOnItemTouchListener(new KeyboardDismissTouchListener());

        ib_private_letter_chat_emoji.setOnClickListener(this);
        et_private_letter_chat_input.setOnClickListener(this);

        //发送按钮的监听
        if (ib_private_letter_chat_sendcontent != null) {
            ib_private_letter_chat_sendcontent.setOnClickListener(new SendClickListener());
        }
        EmojiBinder.bind(this, vp_private_letter_emoji, et_private_letter_chat_input);
        if (cpi_private_letter_indicator != null) {
            cpi_private_letter_indicator.setViewPager(vp_private_letter_emoji);
        }
    }

    private void initData() {
        dialog_id = getIntent().getStringExtra("dialog_id");
        u_id = getIntent().getStringExtra("u_id");
        String u_icon = getIntent().getStringExtra("u_icon");

        // A conversation cannot be shown without the other user's id, so the screen closes
        // immediately.
        if (TextUtils.isEmpty(u_id)) {
            finish();
        } else {
            String u_unread = getIntent().getStringExtra("u_unread");
            int defaultPages = PAGE_SIZE;
            String u_name = getIntent().getStringExtra("u_name");
            tv_private_letter_chat_title.setText(u_name);

            list = new ArrayList<>();
            adapter = new PrivateLetterChatAdapter(this, list, u_icon, u_id);
            rv_private_letter_chat.setAdapter(adapter);

            // Posted so that the refresh spinner is turned on after the layout has been attached
            // and can draw it.
            swrfl_private_letter_chat.post(new Runnable() {
                @Override
                public void run() {
                    swrfl_private_letter_chat.setRefreshing(true);
                }
            });
            if (dialog_id != null) {
                // When there are more unread messages than one page, the first request asks for
                // all of them at once, rounded up to whole pages, so every unread message is
                // visible. Example: u_unread "25" gives rn=30; "4" keeps rn=10. A non-numeric
                // value throws here.
                if (u_unread != null && Integer.valueOf(u_unread) > PAGE_SIZE) {
                    defaultPages = (Integer.valueOf(u_unread) + PAGE_SIZE - 1) / PAGE_SIZE * PAGE_SIZE;
                }
                requestDataFromServer(true, defaultPages);
            } else {
                requestDialogIDFromServer();
            }
        }
    }

    /**
     * 获取dialog_id
     */
    private void requestDialogIDFromServer() {
        // Resolves the dialog id for u_id through getSingleDialog. On success it chains into the
        // first page load, which then stops the spinner. Every other outcome stops the spinner
        // here.
        if (NetworkUtils.isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("recipient_uid", u_id);
            callDialogId = ApiClient.request(ApiUrls.baseUrl + "/mail/getSingleDialog", params, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    Logger.log(TAG, content);
                    if (content != null) {
                        DialogBean dialogBean = JsonUtils.fromJson(content, DialogBean.class);
                        if (dialogBean != null) {
                            DialogBean.Dialog body = dialogBean.getBody();
                            if (body != null && !TextUtils.isEmpty(body.getDialog_id())) {
                                dialog_id = body.getDialog_id();
                                requestDataFromServer(true, PAGE_SIZE);
                                // Returning skips the spinner reset below, because
                                // requestDataFromServer will clear it when it finishes.
                                return;
                            }
                        }
                    }
                    // Reached for a null body, unparsable JSON or an empty dialog id; the screen
                    // stays empty with no message shown.
                    swrfl_private_letter_chat.setRefreshing(false);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    swrfl_private_letter_chat.setRefreshing(false);
                    ToastUtils.show(PrivateLetterChatActivity.this, getResources().getString(R.string.network_error));
                }
            });
        } else {
            swrfl_private_letter_chat.setRefreshing(false);
            ToastUtils.show(this, getResources().getString(R.string.network_error));
        }
    }

    /**
     * @param isFirst  是否第一次加载数据
     * @param numsPage 页面大小
     */
    private void requestDataFromServer(final boolean isFirst, final int numsPage) {
        if (NetworkUtils.isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("dialog_id", dialog_id);
            Map<String, String> paramsPN = new HashMap<>();
            // "pn" and "rn" go in the query string and dialog_id in the request parameters, as
            // passed to requestWithQuery.
            paramsPN.put("pn", String.valueOf(curPage));
            paramsPN.put("rn", String.valueOf(numsPage));

            call = ApiClient.requestWithQuery(ApiUrls.baseUrl + "/mail/getMessageList", paramsPN, params, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    Logger.log(TAG, content);
                    PrivateLetterMessageListBean dialogMessageListBean = JsonUtils.fromJson(content, PrivateLetterMessageListBean.class);
                    if (dialogMessageListBean != null) {
                        // Status 0 is success; 100 sends the user to login; any other status is
                        // ignored apart from stopping the spinner.
                        if (0 == dialogMessageListBean.getHead().getStatus()) {
                            List<PrivateLetterMessageListBean.PrivateLetterMessageBean> body = dialogMessageListBean.getBody();
                            if (isFirst) {
                                list.clear();
                            }
                            // curPage moves only when the server returned messages, so an empty
                            // page lets the next refresh retry the same pn.
                            if (body.size() > 0) {
                                // Adds the number of PAGE_SIZE pages this request covered, e.g.
                                // rn=30 adds 3 and rn=10 adds 1.
                                curPage += numsPage / PAGE_SIZE;
                            }
                            // Inserted at the front in the order received, so each older page sits
                            // above what is already loaded.
                            list.addAll(0, body);
                            if (isFirst) {
                                adapter.notifyDataSetChanged();
                                // Notifies other listeners, with the dialog id, that this dialog
                                // has been opened and its messages loaded.
                                EventBus.post(this,
                                        "READ_DIALOG", dialog_id);
                                gotoBottom();
                            } else {
                                // Only the inserted range is announced, so the visible items do
                                // not jump as older messages appear above them.
                                adapter.notifyItemRangeInserted(0, body.size());
                                if (body.size() != list.size() - 1) {
                                }
                            }
                        } else {
                            if (100 == dialogMessageListBean.getHead().getStatus()) {
                                go2Login();
                            }
                        }
                    }
                    swrfl_private_letter_chat.setRefreshing(false);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    Logger.log(TAG, error + "");
                    swrfl_private_letter_chat.setRefreshing(false);
                    ToastUtils.show(PrivateLetterChatActivity.this, getResources().getString(R.string.network_error));
                }
            });
        } else {
            swrfl_private_letter_chat.setRefreshing(false);
            ToastUtils.show(this, getResources().getString(R.string.network_error));
        }
    }


    /**
     * A null token (view not attached to a window) makes this a no-op.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, 0);
        }
    }

    /**
     * Resets the emoji button icon and the panel flag before asking for the keyboard, because the
     * keyboard replaces the panel.
     */
    private void showSoftInput(View v) {
        faceShowing = false;
        ib_private_letter_chat_emoji.setImageResource(R.drawable.videodetail_emojibutton_normal);
        CommonTools.showKeyboard(v);
    }

    /**
     * Returning to resize mode lets the window shrink normally the next time the keyboard opens,
     * now that the panel is gone.
     */
    private void hideBottom() {
        faceShowing = false;
        changeSoftInputMode(InputMode.RESIZE);
        if (bottom_panel.getVisibility() != View.GONE) {
            bottom_panel.setVisibility(View.GONE);
        }
    }

    /**
     * Pan mode is chosen only when the panel already matches the keyboard height: the panel then
     * takes the keyboard's exact space without resizing the window. Otherwise resize mode is used.
     */
    private void showBottom() {
        faceShowing = true;
        if (bottom_panel.getVisibility() != View.VISIBLE) {
            bottom_panel.setVisibility(View.VISIBLE);
        }
        if (isSameHeight) {
            changeSoftInputMode(InputMode.PAN);
        } else {
            changeSoftInputMode(InputMode.RESIZE);
        }
    }

    /**
     * Called with each measured keyboard height. An unknown (0) or changed height is saved and
     * applied to the panel; an equal height needs no change.
     */
    private void changeBottomHeight(int softInputHeight) {
        if (keyboardHeight != 0) {
            if (keyboardHeight != softInputHeight) {
                isSameHeight = false;
                saveKeyboardHeight(softInputHeight);
                setBottomHeight(softInputHeight);
            } else {
                isSameHeight = true;
            }
        } else {
            isSameHeight = false;
            saveKeyboardHeight(softInputHeight);
            setBottomHeight(softInputHeight);
        }
    }

    /**
     * Gives the emoji panel the keyboard's height so that switching between the two does not move
     * the input bar.
     */
    private void setBottomHeight(int softInputHeight) {
        keyboardHeight = softInputHeight;
        ViewGroup.LayoutParams params = bottom_panel.getLayoutParams();
        params.height = keyboardHeight;
        bottom_panel.setLayoutParams(params);
        isSameHeight = true;
    }

    /**
     * Returns 0 when no height has been saved yet, which initKeyHeight and changeBottomHeight
     * treat as unknown.
     */
    public int getKeyboardHeight() {
        return getSharedPreferences("keyboard", Context.MODE_PRIVATE)
                .getInt("kbHeight", 0);
    }

    /**
     * commit() writes synchronously, so the value is stored before the method returns.
     */
    public void saveKeyboardHeight(int height) {
        getSharedPreferences("keyboard", Context.MODE_PRIVATE)
                .edit()
                .putInt("kbHeight", height)
                .commit();
    }

    /**
     * Applies a height saved in an earlier session so the first emoji panel opens at keyboard size
     * before the keyboard has ever been shown.
     */
    private void initKeyHeight() {
        keyboardHeight = getKeyboardHeight();
        if (keyboardHeight != 0) {
            setBottomHeight(keyboardHeight);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_private_letter_chat_emoji:
                // When the panel is open, this tap switches to the keyboard. Posting to the
                // handler runs the change after the current click handling.
                if (faceShowing) {
                    MainApplication.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            et_private_letter_chat_input.setFocusable(true);
                            showSoftInput(et_private_letter_chat_input);
                            faceShowing = false;
                        }
                    });
                } else {
                    // Focus stays on the input so emoji can be inserted, while the keyboard is
                    // hidden. The 10 ms delay lets the hide start before the panel is shown and
                    // the list is scrolled to the end.
                    et_private_letter_chat_input.requestFocus();
                    hideSoftInput(et_private_letter_chat_input.getWindowToken());
                    MainApplication.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showBottom();
                            gotoBottom();
                        }
                    }, 10L);
                }
                break;
            case R.id.et_private_letter_chat_input:
                showSoftInput(et_private_letter_chat_input);
                break;
            default:
                break;
        }
    }

    /**
     * Posted so it runs after pending layout, when the item count includes newly added messages.
     * The synthetic ACTION_CANCEL ends any touch gesture in progress so it cannot override the
     * jump to the last item.
     */
    private void gotoBottom() {
        rv_private_letter_chat.post(new Runnable() {
            @Override
            public void run() {
                rv_private_letter_chat.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                rv_private_letter_chat.getLayoutManager().scrollToPosition(rv_private_letter_chat.getLayoutManager().getItemCount() - 1);
            }
        });

    }


    @Override
    public void onBackPressed() {
        // Back first closes the emoji panel; only a second press leaves the screen.
        if (faceShowing) {
            hideBottom();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * /事件监听类
     */
    private class KeyboardDismissTouchListener implements RecyclerView.OnItemTouchListener {

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            // Only ACTION_DOWN is examined, and false is always returned, so scrolling and item
            // clicks in the list still work after the keyboard and panel are closed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (rv_private_letter_chat.getVisibility() == View.VISIBLE || bottom_panel.getVisibility() == View.VISIBLE) {
                    ib_private_letter_chat_emoji.setImageResource(R.drawable.videodetail_emojibutton_normal);
                    hideBottom();
                    if (getCurrentFocus() != null) {
                        hideSoftInput(getCurrentFocus().getWindowToken());
                    }
                }
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    @Override
    public void onSoftChange(ResizeLayout.SoftState state, int softInputHeight) {
        // On SHOW the panel is closed by the keyboard itself: the new height is recorded and the
        // newest message is scrolled into view. On hide, the panel is dropped only when its height
        // does not match the keyboard.
        if (ResizeLayout.SoftState.SHOW == state) {
            faceShowing = false;
            changeBottomHeight(softInputHeight);
            gotoBottom();
        } else {
            if (!isSameHeight) {
                hideBottom();
            }
        }
    }

    /**
     * 设置InputMode
     */
    private void changeSoftInputMode(InputMode mode) {
        // Resize shrinks the window's content above the keyboard; pan shifts the window without
        // resizing it.
        int inputMode = mode == InputMode.RESIZE ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        getWindow().setSoftInputMode(inputMode);
    }

    /**
     * 聊天内容点击发送的点击监听
     */
    private class SendClickListener implements View.OnClickListener {
        /**
         * Holds the trimmed text of the message being sent, so the failure path can restore it and
         * the success path can build the local copy. In onSuccess the callback parameter shadows
         * this field, hence SendClickListener.this.content.
         */
        private String content;

        @Override
        public void onClick(View v) {
            CommonTools.trackEvent("私信发信息点击", "my_chat_click");

            // A tap while a send is pending is ignored, apart from the tracking event above.
            if (!mIsSendingMessage) {
                mIsSendingMessage = true;
                content = et_private_letter_chat_input.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show(PrivateLetterChatActivity.this, getResources().getString(R.string.please_input));
                    mIsSendingMessage = false;
                } else {
                    if (NetworkUtils.isNetworkAvailable()) {
                        Map<String, String> params = new HashMap<>();
                        params.put("recipient_uid", u_id);
                        params.put("content", content);
                        // The current time in milliseconds is sent as "signature" with each
                        // publish request.
                        params.put("signature", String.valueOf(System.currentTimeMillis()));

                        ApiClient.request(ApiUrls.baseUrl + "/mail/publish", params, new ResponseCallback() {
                            @Override
                            public void onFailure(int statusCode, Throwable error) {
                                mIsSendingMessage = false;
                                MainThreadUtil.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Puts the trimmed text back into the input so the user
                                        // can retry without retyping.
                                        et_private_letter_chat_input.setText(content);
                                        ToastUtils.show(PrivateLetterChatActivity.this, getResources().getString(R.string.network_error));
                                    }
                                });

                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                Logger.log(TAG, content);
                                final BaseBean.Head head = HeadParser.parseHead(content);
                                if (head != null) {
                                    if (0 == head.getStatus()) {
                                        MainThreadUtil.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                et_private_letter_chat_input.setText("");
                                                et_private_letter_chat_input.setHint(getResources().getString(R.string.videodetail_hint));
                                                // The sent message is added locally instead of
                                                // reloading the list; its timestamp is in seconds
                                                // (milliseconds / 1000).
                                                PrivateLetterMessageListBean.PrivateLetterMessageBean sendMsg = new PrivateLetterMessageListBean().new PrivateLetterMessageBean("0", "", SendClickListener.this.content, String.valueOf(System.currentTimeMillis() / 1000), false);
                                                // Appended at the end because the newest message is
                                                // the last item.
                                                list.add(sendMsg);
                                                adapter.notifyDataSetChanged();
                                                // Notifies other listeners of the dialog id and the
                                                // new message.
                                                EventBus.post(this, "SEND_MSG", dialog_id, sendMsg);

                                                gotoBottom();
                                            }
                                        });
                                    } else if (100 == head.getStatus()) {
                                        go2Login();
                                    } else {
                                        MainThreadUtil.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Shows the server's own message when it sent one,
                                                // otherwise a generic retry prompt.
                                                if (!TextUtils.isEmpty(head.getMsg())) {
                                                    ToastUtils.show(PrivateLetterChatActivity.this, head.getMsg());
                                                } else {
                                                    ToastUtils.show(PrivateLetterChatActivity.this, getResources().getString(R.string.please_retry_later));
                                                }
                                            }
                                        });
                                    }
                                }
                                // Cleared after every server response, including an unparsable
                                // head, so sending is possible again.
                                mIsSendingMessage = false;
                            }
                        });
                    } else {
                        // Without a network nothing is sent; the flag is cleared inside the posted
                        // task, together with the toast.
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(PrivateLetterChatActivity.this, getResources().getString(R.string.network_error));
                                mIsSendingMessage = false;
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard when the screen goes into the background.
        hideSoftInput(et_private_letter_chat_input.getWindowToken());
    }

    @Override
    protected void onDestroy() {
        // Cancels the outstanding message-list and dialog-id requests, if they were started.
        if (call != null) {
            call.cancel();
        }
        if (callDialogId != null) {
            callDialogId.cancel();
        }
        super.onDestroy();
        unregisterReceiver(softReceiver);
    }
}
