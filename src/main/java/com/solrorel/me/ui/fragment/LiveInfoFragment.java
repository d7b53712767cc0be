/*
 * Drives the overlay of a live-stream room: chat input and emoji panel, viewer avatars, the gift
 * popup and gift animations, host tools and three layered fire views, on top of the playback or
 * capture that LiveActivity owns. The fragment reads isHost and room_id from its arguments, builds
 * its views, then gets room data through LivePresenterImpl callbacks and through EventBus events
 * (LiveMsgInfo, LiveKeyValue, LiveMsgUserInfo, plain strings, and LiveDataBean on a room change).
 * A client id passed to onReceivedClientId marks the fragment as connected. It also starts a
 * LoopHandler that retries the room login every 5 seconds and polls the fire queue every second.
 * Gift messages, comments and room changes all feed shared state (mReslist, giftAnimList,
 * prepareAddFire and the isPlaying flags), and the animation listeners drain that state in order.
 */
package com.solrorel.me.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.FollowUser;
import com.solrorel.me.bean.LiveDataBean;
import com.solrorel.me.bean.LiveGiftAnimInfo;
import com.solrorel.me.bean.LiveGiftInfoBean;
import com.solrorel.me.bean.LiveHostInfoBean;
import com.solrorel.me.bean.LiveMsgInfo;
import com.solrorel.me.bean.LiveMsgUserInfo;
import com.solrorel.me.bean.LiveRoomInfoBean;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.bean.UserProfileBean;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.listener.SimpleAnimatorListener;
import com.solrorel.me.tools.ClickThrottle;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.DateFormatter;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ViewUtils;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.ui.activity.LiveActivity;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.widgets.BeautyEditBoard;
import com.solrorel.me.ui.widgets.MarqueeView;
import com.solrorel.me.ui.widgets.PopupWindows;
import com.solrorel.me.ui.widgets.RatioDatumMode;
import com.solrorel.me.ui.widgets.RatioRelativeLayout;
import com.solrorel.me.ui.widgets.ScrollPauseRecyclerView;
import com.solrorel.me.ui.widgets.StickerEditBoard;
import com.solrorel.me.ui.widgets.emoji.EmojiBinder;
import com.solrorel.me.ui.widgets.live.LiveAnimFrameView;
import com.solrorel.me.ui.widgets.live.LiveAnimationManager;
import com.solrorel.me.ui.widgets.live.LiveFireView;
import com.solrorel.me.ui.widgets.live.LiveGiftInfo;
import com.solrorel.me.ui.widgets.live.LiveGiftPopupWindow;
import com.solrorel.me.ui.widgets.live.LiveKeyValue;
import com.solrorel.me.ui.widgets.live.LiveMsgManager;
import com.solrorel.me.ui.widgets.live.LiveUnfluentView;
import com.solrorel.me.ui.widgets.live.LiveUserInfoPopup;
import com.solrorel.me.ui.widgets.live.presenter.LivePresenter;
import com.solrorel.me.ui.widgets.live.presenter.LivePresenterImpl;
import com.solrorel.me.ui.widgets.live.presenter.LiveView;
import com.solrorel.me.ui.widgets.live.presenter.LoginRoomListener;
import com.solrorel.me.ui.widgets.live.presenter.RoomInfoListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.solrorel.me.json.JsonUtils;

/**
 * 直播间界面
 */
public class LiveInfoFragment extends Fragment implements View.OnClickListener{
    /**
     * Message code for the 5-second LoopHandler chain. Each tick retries loginRoom until the room
     * is bound and adds the follow-host prompt once it is pending.
     */
    private static final int LOOP = 101;
    /**
     * These host tool buttons are looked up and wired only when isHost is true, so for viewers
     * they stay null.
     */
    private ImageButton imgbtn_live_beauty, imgbtn_live_comment, imgbtn_live_sticker,
            imgbtn_live_gesture, imgbtn_live_switch;
    private LinearLayout ll_live_setting;
    private MarqueeView marqueeView;
    private TextView tv_live_input_tip, tv_live_viewer_count, tv_live_leave;
    private ImageView iv_live_anchor_avatar, iv_live_viewer_one,
            iv_live_viewer_two, iv_live_viewer_three;
    private ImageButton ib_live_emoji, ib_live_gift, ib_live_send_msg;
    private RelativeLayout rl_live_avatar_view, rl_live_input_click_view,
            rl_live_input_real, rl_click_huanrao, rl_huo, rl_huanrao,
            rl_touzhi, rl_facepp_board;
    private EditText et_live_input;
    private ProgressBar pb_live_send_msg;
    /**
     * Snapshot of the logged-in user from AppSettings, refreshed on a room change and on
     * login_succeed. It tags the local echo of a sent comment and lets onMessage drop the server's
     * copy of the user's own comments.
     */
    private UserBean userBean;
    private LiveGiftPopupWindow liveGiftPopupWindow;
    /**
     * Gift catalogue delivered by onGiftsLoaded. It stays null until then, so gift messages cannot
     * be matched to a gift and the gift button has no click listener before the first load.
     */
    private List<LiveGiftInfoBean.LiveGiftInfo> mReslist;
    private LottieAnimationView live_animation_view;
    private View rl_live_msg_container;
    private View fl_live_emoji_panel;
    /**
     * Layer that onKeyboardChange translates upward by the keyboard height while typing and resets
     * to 0 afterwards. resetView hides it and onReceivedClientId shows it again.
     */
    private View removeView;
    private LiveUnfluentView fv_live_unfluent;
    private View rl_live_info_root;

    private LiveFireView huanraoView, touzhiView, huoView;
    /**
     * Last keyboard height in pixels reported to onKeyboardChange. showEmojiView reuses it so the
     * emoji panel fills the space the keyboard left.
     */
    private int keyboardHeight;
    /**
     * True once BindRoomCallback reports a successful login. While it is false and the fragment is
     * connected, every LOOP tick calls loginRoom again. A room change, login_succeed and a new
     * client id all clear it, so the next tick binds again.
     */
    private boolean isBindRoom;
    private LiveAnimFrameView liveAnimFrameView;
    private RatioRelativeLayout live_big_gift_container2;
    private StickerEditBoard mStickerEditBoard;
    private BeautyEditBoard mBeautyBoard;
    /**
     * Used only on devices without native face support. There the beauty button toggles a plain
     * filter on LiveActivity instead of opening BeautyEditBoard.
     */
    private boolean beautyOn = false;

    /**
     * Connection id set by onReceivedClientId and unset until then. loginRoom does nothing without
     * it.
     */
    private String mClientId;
    /**
     * Room being shown. It comes from the room_id argument and is replaced by LiveDataBean on a
     * room change; loginRoom skips viewers while it is empty.
     */
    private String mRoomId = "";
    private LiveMsgManager liveMsgUtil;
    /**
     * Chooses between the anchor layout (tool bar, no gift button, own-avatar shortcuts) and the
     * viewer layout. Most methods branch on it.
     */
    private boolean isHost;
    private int isAddFollowHostMsg = -1;// 添加关注主播消息,-1表示没有，0表示有，1表示已添加
    /**
     * Keeps the send icon and the collapsed tip label in step with the input. The tip shows the
     * typed text, or the role-specific hint when the input is empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This only warns: nothing here cuts text above 140 characters, and the toast appears
            // again on every change while the text is over the limit.
            if (et_live_input.getText().length() > 140) {
                Toast.makeText(getActivity(), "140 counts at most!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only input counts as empty for the send icon. The tip below still mirrors
            // it, because that check is not trimmed.
            if (et_live_input.getText().toString().trim().length() > 0) {
                ib_live_send_msg.setImageResource(R.drawable.live_send_msg);
            } else {
                ib_live_send_msg.setImageResource(R.drawable.live_unsend_msg);
            }

            if (TextUtils.isEmpty(et_live_input.getText().toString())) {
                String initTip = getResources().getString(R.string.live_input_broadcast);
                if (isHost) {
                    initTip = getResources().getString(R.string.live_input_fans);
                }
                tv_live_input_tip.setText(initTip);
            } else {
                tv_live_input_tip.setText(et_live_input.getText().toString());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "LiveHostInfoFragment   onCreateView 真实时间：" + DateFormatter.currentTime());
        View view = inflater.inflate(R.layout.fragment_live_info, container, false);
        // Arguments are read before initView because view setup branches on isHost and initData
        // uses mRoomId.
        getDataFromBundle(getArguments());
        // Each new view starts with the follow prompt in the "none" state. RoomInfoCallback moves
        // it to pending (0) once the room reports online.
        isAddFollowHostMsg = -1;
        if (mHandler != null) {
            mHandler = new LoopHandler(this);
        }
        initView(view);
        initData();
        // The isRegistered check stops a recreated view from registering the same fragment twice,
        // which greenrobot EventBus rejects by throwing.
        if (!EventBusHolder.getEventBus().isRegistered(this)) {
            EventBusHolder.getEventBus().register(this);
        }
        return view;
    }

    @Subscribe
    public void onChangeRoom(LiveDataBean bean) {
        if (bean != null) {
            try {
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils2.showToastResource(getActivity(), R.string.net_error);
                }
                if (livePresenter != null) {
                    livePresenter.release();
                }
                mRoomId = bean.getRoomId();
                // Unbound, so the next LOOP tick logs into the new room with the existing client
                // id.
                isBindRoom = false;
                if (liveGiftPopupWindow != null) {
                    // Built with (mClientId, mRoomId): the popup's user-id slot holds the room.
                    liveGiftPopupWindow.setUserId(mRoomId);
                }
                isAddGreenLiveMsg = false;
                // The new room is always treated as a viewer room, so resetView below hides the
                // host tools and shows the gift button.
                isHost = false;
                isAddFollowHostMsg = -1;
                userBean = AppSettings.getInstance().getUser();
                resetView();

                // The stall view stays up until LIVE_START or LIVE_BUFFERING_END hides it.
                if (fv_live_unfluent != null) {
                    fv_live_unfluent.show();
                }
                if (liveMsgUtil != null) {
                    liveMsgUtil.reset();
                }
                // Gift combos, queued Lottie gifts and pending fire tokens are cleared so nothing
                // from the previous room plays here.
                LiveAnimationManager.reset();
                if (giftAnimList != null) {
                    giftAnimList.clear();
                }
                if (live_animation_view != null) {
                    live_animation_view.setVisibility(View.GONE);
                }
                isPlayingAnim = false;
                if (prepareAddFire != null) {
                    prepareAddFire.clear();
                }
                // Each fire view is stopped and hidden and the flags that gate checkFire are
                // cleared. The two overlay views are then shown again, so the next token starts
                // from an idle state.
                if (touzhiView != null) {
                    touzhiView.stopPlay();
                    touzhiView.setVisibility(View.GONE);
                }
                if (huanraoView != null) {
                    huanraoView.stopPlay();
                    huanraoView.setVisibility(View.GONE);
                }

                if (huoView != null) {
                    huoView.setVisibility(View.GONE);
                    huoView.stopPlay();
                }
                isPlaying = false;
                huoIsChanging = false;
                huoxingIsChanging = false;

                if (huanraoView != null) {
                    huanraoView.setVisibility(View.VISIBLE);
                }
                if (touzhiView != null) {
                    touzhiView.setVisibility(View.VISIBLE);
                }
                prepareFire();

                // For a viewer this requests the new room's info; RoomInfoCallback then starts
                // playback and arms the follow prompt.
                getRoomInfoFans();
            } catch (Exception e) {}
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getDataFromBundle(Bundle bundle) {
        // Missing arguments leave the defaults: viewer role and an empty room id.
        if (bundle != null) {
            isHost = bundle.getBoolean("isHost", false);
            mRoomId = bundle.getString("room_id", "");
        }
    }

    private View view_click_fire;
    private View view_live_gift_anchor;
    private View view_live_userinfo_contain;
    private void initView(View view) {
        // Binds each view and wires listeners, the marquee, the emoji pager, the gift container
        // and the message list, and builds the face-effect board for hosts. It ends with resetView
        // and initFire, which both need the fields bound above.
        rl_live_info_root = view.findViewById(R.id.rl_live_info_root);
        view_click_fire = view.findViewById(R.id.view_click_fire);
        rl_click_huanrao = (RelativeLayout) view.findViewById(R.id.rl_click_huanrao);
        rl_huo = (RelativeLayout) view.findViewById(R.id.rl_huo);
        rl_huanrao = (RelativeLayout) view.findViewById(R.id.rl_huanrao);
        rl_touzhi = (RelativeLayout) view.findViewById(R.id.rl_touzhi);
        this.view_live_gift_anchor = view.findViewById(R.id.view_live_gift_anchor);
        this.live_big_gift_container2 = (RatioRelativeLayout) view.findViewById(R.id.live_anim_frame_container);
        this.live_animation_view = (LottieAnimationView) view.findViewById(R.id.live_animation_view);
        this.pb_live_send_msg = (ProgressBar) view.findViewById(R.id.pb_live_send_msg);
        final CirclePageIndicator cpi_live_indicator = (CirclePageIndicator) view.findViewById(R.id.cpi_live_indicator);
        this.ll_live_setting = (LinearLayout) view.findViewById(R.id.ll_live_setting);
        final ImageButton exitButton = (ImageButton) view.findViewById(R.id.ib_live_exit_live);
        this.rl_live_msg_container = view.findViewById(R.id.rl_live_msg_container);
        this.removeView = view.findViewById(R.id.rl_live_remove_view);
        final View spaceView = view.findViewById(R.id.view_live_space);
        this.fl_live_emoji_panel = view.findViewById(R.id.fl_live_emoji_panel);
        final ScrollPauseRecyclerView rv_live_msg = (ScrollPauseRecyclerView) (view.findViewById(R.id.rv_live_msg));
        rv_live_gift_container = (RecyclerView) view.findViewById(R.id.rv_live_gift_container);
        final ViewPager vp_live_emoji = (ViewPager) view.findViewById(R.id.vp_live_emoji);
        this.rl_live_input_real = (RelativeLayout) view.findViewById(R.id.rl_live_input_real);
        this.ib_live_emoji = (ImageButton) view.findViewById(R.id.ib_live_emoji);
        this.et_live_input = (EditText) view.findViewById(R.id.et_live_input);
        this.ib_live_send_msg = (ImageButton) view.findViewById(R.id.ib_live_send_msg);
        this.rl_live_input_click_view = (RelativeLayout) view.findViewById(R.id.rl_live_input_click_view);
        this.tv_live_input_tip = (TextView) view.findViewById(R.id.tv_live_input_tip);
        this.ib_live_gift = (ImageButton) view.findViewById(R.id.ib_live_gift);
        this.iv_live_anchor_avatar = (ImageView) view.findViewById(R.id.iv_live_anchor_avatar);

        this.iv_live_viewer_one = (ImageView) view.findViewById(R.id.iv_live_viewer_one);
        this.iv_live_viewer_two = (ImageView) view.findViewById(R.id.iv_live_viewer_two);
        this.iv_live_viewer_three = (ImageView) view.findViewById(R.id.iv_live_viewer_three);
        this.tv_live_viewer_count = (TextView) view.findViewById(R.id.tv_live_viewer_count);
        this.fv_live_unfluent = (LiveUnfluentView) view.findViewById(R.id.fv_live_unfluent);
        this.view_live_userinfo_contain = view.findViewById(R.id.view_live_userinfo_contain);
        this.rl_live_avatar_view = (RelativeLayout) view.findViewById(R.id.rl_live_avatar_view);
        this.marqueeView = (MarqueeView) view.findViewById(R.id.marquee_view);

        this.rl_live_input_real.setOnClickListener(this);
        this.tv_live_input_tip.setOnClickListener(this);
        this.ib_live_send_msg.setOnClickListener(this);
        this.ib_live_emoji.setOnClickListener(this);
        this.et_live_input.setOnClickListener(this);
        // Touches on the empty space close whichever of the keyboard, emoji panel or edit board is
        // open.
        spaceView.setOnTouchListener(spaceKeyboardListener);
        this.iv_live_anchor_avatar.setOnClickListener(this);
        this.et_live_input.setOnEditorActionListener(etActionListener);

        et_live_input.addTextChangedListener(textWatcher);

        // Registered once here. Its end callback plays the next queued Lottie gift.
        this.live_animation_view.addAnimatorListener(new GiftAnimEndListener());
        // Acts on ACTION_DOWN and returns true for every event, so this button never receives a
        // click or long-press of its own.
        exitButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    exitLive();
                }
                return true;
            }
        });
        // The leave notice is a child of the marquee. showHostLeaveOrBackTip replaces its text and
        // shows or hides the marquee.
        View view_live_lieave = View.inflate(getActivity(), R.layout.layout_live_leave, null);
        tv_live_leave = (TextView) view_live_lieave.findViewById(R.id.tv_live_leave);
        marqueeView.addChildView(view_live_lieave);
        marqueeView.setScrollSpeed(15);//速度
        marqueeView.setScrollDirection(2);//方向
        marqueeView.setViewMargin(15);//间距
        // Any touch on the chat list pauses its auto-scroll. Returning false lets the list still
        // scroll and receive the click handled in onClick.
        rv_live_msg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (liveMsgUtil != null) {
                    liveMsgUtil.pauseScroll();
                }
                return false;
            }
        });
        // Connects the emoji pager to et_live_input; the page indicator below follows the same
        // pager.
        EmojiBinder.bind(getActivity(), vp_live_emoji, et_live_input);

        cpi_live_indicator.setViewPager(vp_live_emoji);
        rv_live_msg.setOnClickListener(this);


        // Both managers take their RecyclerViews here. liveMsgUtil must exist before initData,
        // which can add the green message for hosts.
        LiveAnimationManager.init(getContext(), rv_live_gift_container);

        liveMsgUtil = new LiveMsgManager(getContext(), rv_live_msg);

        if (isHost) {
            ll_live_setting.setVisibility(View.VISIBLE);
            rl_facepp_board = new RelativeLayout(getContext());
            // The board height is what remains below an area of screen width × 4 / 3. For example,
            // a 1080 × 1920 screen gives 1920 − 1440 = 480 px, and the integer division rounds
            // down before the subtraction.
            int finalFacePPBoardHeight = ViewUtils.getScreenHeight(getContext())
                    - ViewUtils.getScreenWidth(getContext()) * 4 / 3;
            rl_facepp_board.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, finalFacePPBoardHeight));
            imgbtn_live_comment = (ImageButton) view.findViewById(R.id.imgbtn_live_comment);
            imgbtn_live_beauty = (ImageButton) view.findViewById(R.id.imgbtn_live_beauty);
            imgbtn_live_sticker = (ImageButton) view.findViewById(R.id.imgbtn_live_sticker);
            imgbtn_live_gesture = (ImageButton) view.findViewById(R.id.imgbtn_live_gesture);
            imgbtn_live_switch = (ImageButton) view.findViewById(R.id.imgbtn_live_switch);
            // With native support, both boards are added hidden and handed to LiveActivity.
            // Without it, the sticker and gesture buttons are hidden and the beauty button mirrors
            // LiveActivity's current filter state.
            if (CommonTools.isNativeSupported()) {
                mBeautyBoard = new BeautyEditBoard(getActivity());
                rl_facepp_board.addView(mBeautyBoard);
                mStickerEditBoard = new StickerEditBoard(getActivity());
                rl_facepp_board.addView(mStickerEditBoard);

                mBeautyBoard.setVisibility(View.GONE);
                mStickerEditBoard.setVisibility(View.GONE);
                mStickerEditBoard.applyLiveStyle();
                mBeautyBoard.applyLiveStyle();
                ((LiveActivity) getActivity()).initFaceppEditBoard(mBeautyBoard, mStickerEditBoard, null);
            } else {
                imgbtn_live_sticker.setVisibility(View.GONE);
                imgbtn_live_gesture.setVisibility(View.GONE);
                beautyOn = ((LiveActivity) getActivity()).isBeautyOn();
                imgbtn_live_beauty.setSelected(beautyOn);
            }

            this.imgbtn_live_comment.setOnClickListener(this);
            this.imgbtn_live_beauty.setOnClickListener(this);
            this.imgbtn_live_sticker.setOnClickListener(this);
            this.imgbtn_live_gesture.setOnClickListener(this);
            this.imgbtn_live_switch.setOnClickListener(this);
        } else {
            this.ll_live_setting.setVisibility(View.GONE);
        }

        resetView();
        initFire();
    }

    private void resetView() {
        // Returns the overlay to its state before a connection exists. The avatar row, counts and
        // shift layer are hidden, the input collapses, the gift anchor goes back to 166 dp, the
        // marquee is cleared, and the tool bar or gift button is chosen by isHost.
        removeView.setVisibility(View.GONE);
        rl_live_avatar_view.setVisibility(View.GONE);
        iv_live_viewer_one.setVisibility(View.GONE);
        iv_live_viewer_two.setVisibility(View.GONE);
        iv_live_viewer_three.setVisibility(View.GONE);
        tv_live_viewer_count.setVisibility(View.GONE);
        showRealInputView(false);
        resetGiftContainerPosition();
        marqueeView.reset();
        ll_live_setting.setVisibility(isHost ? View.VISIBLE : View.GONE);
        // Gifts are offered only to viewers; hosts get the tool bar instead.
        ib_live_gift.setVisibility(!isHost ? View.VISIBLE : View.GONE);
        String initTip = getResources().getString(R.string.live_input_broadcast);
        if (isHost) {
            initTip = getResources().getString(R.string.live_input_fans);
        }
        tv_live_input_tip.setText(initTip);
        et_live_input.setHint(initTip);
        // Hosts start with neither input bar visible and open the input from the comment tool
        // button.
        if (isHost) {
            rl_live_input_click_view.setVisibility(View.INVISIBLE);
        }
    }

    private void initFire() {

        // Creates the three fire views with paint types 0, 2 and 3 and chains them. Frame 6 of
        // touzhiView starts huanraoView, and the end of huanraoView consumes one queued token and
        // clears isPlaying so checkFire can start the next run. huoView's listener guards level
        // changes through huoIsChanging.
        huoView = new LiveFireView(getActivity().getApplicationContext(), true);
        huoView.setmPaintType(0);
        rl_huo.addView(huoView);
        huanraoView = new LiveFireView(getActivity().getApplicationContext(), false);
        huanraoView.setmPaintType(2);
        rl_huanrao.addView(huanraoView);
        touzhiView = new LiveFireView(getActivity().getApplicationContext(), false);
        touzhiView.setmPaintType(3);
        rl_touzhi.addView(touzhiView);
        // The lists are created only if missing, so a second call keeps any pending tokens or
        // levels.
        if (prepareChangeLevel == null) {
            prepareChangeLevel = new ArrayList<>();
        }
        if (prepareAddFire == null) {
            prepareAddFire = new ArrayList<>();
        }
        huoView.setVisibility(View.VISIBLE);
        view_click_fire.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                }
                return false;
            }
        });
        huoView.setListener(new LiveFireView.FireListener() {
            @Override
            public void onStart() {
                huoIsChanging = true;
            }

            @Override
            public void onComplete() {
                // A finished level change removes the level it applied. If huoxingIsChanging is
                // set, the head stays for a later checkFire.
                huoIsChanging = false;
                if (!huoxingIsChanging) {
                    if (!prepareChangeLevel.isEmpty()) {
                        prepareChangeLevel.remove(0);
                    }
                }
            }
        });
        touzhiView.setListener(new LiveFireView.FireListener() {
            @Override
            public void onFrame(int frame) {
                // isPlaying is set on every frame so checkFire keeps waiting. Frame 6 of
                // touzhiView hands the run over to huanraoView.
                isPlaying = true;
                if (frame == 6) {
                    huanraoView.playDefault();
                }
            }
        });
        huanraoView.setListener(new LiveFireView.FireListener() {
            @Override
            public void onEnd() {
                // Each end of huanraoView consumes exactly one token, so N comments or gifts give
                // N runs. The next run starts on the next addFireToList call or the next LOOP_FIRE
                // poll.
                if (!prepareAddFire.isEmpty()) {
                    prepareAddFire.remove(0);
                }
                isPlaying = false;
            }
        });
        prepareFire();
    }

    private void initData() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils2.showToastResource(getActivity(), R.string.net_error);
        }
        userBean = AppSettings.getInstance().getUser();


        // The presenter and its three callbacks are set up before any request, so getRoomInfoFans
        // at the end already reports to RoomInfoCallback.
        livePresenter = new LivePresenterImpl();
        livePresenter.setView(new CommentSendCallback());
        livePresenter.setRoomInfoListener(new RoomInfoCallback());
        livePresenter.setLoginRoomListener(new BindRoomCallback());

        if (isHost) {
            // A host's client id can already exist when the fragment is built. Passing it on
            // starts the loop and creates the gift popup at once.
            String clientId = getArguments().getString("client_id", "");
            if (!TextUtils.isEmpty(clientId)) {
                onReceivedClientId(clientId);
            }
            try {
                String greenLiveMsg = getArguments().getString("green_live", "");
                addGreenLiveMsg(greenLiveMsg);
            } catch (Exception e) {}

            // Hosts hide the stall view at once. Viewers keep it until LIVE_START or
            // LIVE_BUFFERING_END.
            fv_live_unfluent.hide();

            try {
                // Hosts send no room-info request, so the anchor data is built from the logged-in
                // user. An exception here only leaves the avatar unset.
                if (mLiveRoomInfo == null) {
                    mLiveRoomInfo = new LiveRoomInfoBean.LiveRoomInfo();
                    mLiveRoomInfo.setU_id(userBean.getUser_id());
                    mLiveRoomInfo.setAnchor_icon(userBean.getUser_icon());
                    mLiveRoomInfo.setAnchor_name(userBean.getUser_name());
                }
                String anchorIcon = mLiveRoomInfo.getAnchor_icon();
                loadAnchorIcon(anchorIcon);
            } catch (Exception e) {
            }
        } else {
            fv_live_unfluent.show();
        }
        getRoomInfoFans();
    }

    private void loadAnchorIcon(String anchorIcon) {
        // An empty URL shows the default avatar. Otherwise the view's tag holds the last loaded
        // URL, so repeated room-info updates with the same icon skip the reload.
        if (TextUtils.isEmpty(anchorIcon)) {
            iv_live_anchor_avatar.setImageResource(R.drawable.default_avatar_small);
        } else {
            if (!anchorIcon.equals(iv_live_anchor_avatar.getTag())) {
                iv_live_anchor_avatar.setTag(anchorIcon);
                ImageLoader.getInstance().displayImage(anchorIcon, iv_live_anchor_avatar, ImageOptions.AVATAR);
            }
        }
    }

    /**
     * 获取直播间信息
     */
    public void getRoomInfoFans() {
        // Only viewers request room info; for hosts this call does nothing.
        if (!isHost) {
            if (livePresenter != null) {
                livePresenter.loadRoomInfo(false, mClientId, mRoomId);
            }
        }
    }

    private void liveEnd(Object data) {
        // Handles the end of a broadcast, which arrives as either a room-info reply or a finish
        // message. It closes the gift popup and keyboard, tells the server that a viewer left, and
        // posts a LiveHostInfo built from whichever object arrived.
        if (liveGiftPopupWindow != null) {
            liveGiftPopupWindow.dismiss();
        }
        showKeyboard(false);
        if (!isHost) {
            if (livePresenter != null) {
                livePresenter.closeRoom(false, mClientId, mRoomId);
            }
        }
        LiveHostInfoBean.LiveHostInfo hostInfo = null;
        if (data instanceof LiveRoomInfoBean.LiveRoomInfo) {
            LiveRoomInfoBean.LiveRoomInfo roomInfo = (LiveRoomInfoBean.LiveRoomInfo) data;
            hostInfo = new LiveHostInfoBean.LiveHostInfo(roomInfo);
        } else if (data instanceof LiveMsgInfo) {
            LiveMsgInfo msgInfo = (LiveMsgInfo) data;
            hostInfo = new LiveHostInfoBean.LiveHostInfo(msgInfo);
        }
        EventBusHolder.getEventBus().post(hostInfo);
    }

    private void sendComment() {
        CommonTools.trackEventWithLabel("评论", "live-comment_send-click", "直播间页");
        // Order: checkWebSocket, then a login check that sends users without an id to
        // LoginActivity. After that the trimmed text goes to the presenter, which answers through
        // CommentSendCallback. Offline, only a toast is shown and the input keeps its text.
        checkWebSocket();
        if (!CommonTools.hasUserId()) {
            LoginActivity.start(getActivity());
        } else {
            if (NetworkUtils.isNetworkAvailable()) {
                livePresenter.sendComment(mClientId, mRoomId, et_live_input.getText().toString().trim());
            } else {
                if (isAdded() && getActivity() != null) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.network_error));
                }
            }
        }
    }

    private void checkWebSocket() {
    }

    private TextView.OnEditorActionListener etActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handle = false;
            // Only the IME send action is consumed; other editor actions return false and fall
            // through to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendComment();
                handle = true;
            }
            return handle;
        }
    };

    /**
     * 折叠头像
     */
    private void foldAvatar(int size) {
        // Stacks the three viewer avatars when more than 3 viewers are online and spreads them out
        // at 3 or fewer. The early returns skip when the state already matches, for example size 5
        // with isfoldAvatar true, or size 2 with it false.
        if (size > 3) {
            if (isfoldAvatar) {
                return;
            }
        } else {
            if (!isfoldAvatar) {
                return;
            }
        }
        if (isfoldAvatar) {
            // Currently folded: both avatars animate from their raised offsets (−16 dp and −32 dp)
            // back to 0 over 300 ms. isfoldAvatar clears only when avatar three finishes.
            int translation = -DensityUtils.dp2px(getActivity(), 16);
            ObjectAnimator translate1 =
                    ObjectAnimator.ofFloat(iv_live_viewer_two, "translationY", translation, 0);
            translate1.setInterpolator(new AccelerateInterpolator());
            translate1.setDuration(300).start();
            ObjectAnimator translate2 =
                    ObjectAnimator.ofFloat(iv_live_viewer_three, "translationY", translation * 2, 0);
            translate2.setInterpolator(new AccelerateInterpolator());
            translate2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isfoldAvatar = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            translate2.setDuration(300).start();
        } else {
            // Currently spread: avatar two rises 16 dp and avatar three twice that, so both sit
            // under avatar one. isfoldAvatar is set when avatar three's animation ends.
            int translation = -DensityUtils.dp2px(getActivity(), 16);
            ObjectAnimator translate1 =
                    ObjectAnimator.ofFloat(iv_live_viewer_two, "translationY", 0, translation);
            translate1.setInterpolator(new AccelerateInterpolator());
            translate1.setDuration(300).start();
            ObjectAnimator translate2 =
                    ObjectAnimator.ofFloat(iv_live_viewer_three, "translationY", 0, translation * 2);
            translate2.setInterpolator(new AccelerateInterpolator());
            translate2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isfoldAvatar = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            translate2.setDuration(300).start();
        }
    }


    private View.OnTouchListener spaceKeyboardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On an ACTION_DOWN outside the click throttle, this closes the top input layer. That
            // is the keyboard when CommonTools.toggleKeyboard returns true, otherwise the emoji
            // panel, otherwise (hosts only) the edit board and input bars, bringing back the tool
            // bar. Only the first two cases consume the touch.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!ClickThrottle.isWithinThrottle()) {
                        // Cleared so that the keyboard-hidden callback this causes runs the full
                        // collapse in onKeyboardChange.
                        hideKeyboardFromEmojiBtn = false;
                        if (CommonTools.toggleKeyboard(getActivity(), et_live_input)) {
                            showEmojiView(false);
                            showKeyboard(false);
                            return true;
                        } else if (fl_live_emoji_panel.isShown()) {
                            //位移动画
                            ObjectAnimator.ofFloat(removeView, "translationY", 0, 0).setDuration(0).start();
                            showEmojiView(false);
                            showRealInputView(false);
                            return true;
                        } else {
                            // isHost is checked first because rl_facepp_board is created only for
                            // hosts.
                            if (isHost && rl_facepp_board.getVisibility() == View.VISIBLE) {
                                showEditBoard(-1);
                            }
                            if (isHost && (rl_live_input_real.getVisibility() == View.VISIBLE ||
                                    rl_live_input_click_view.getVisibility() == View.VISIBLE)) {
                                rl_live_input_real.setVisibility(View.INVISIBLE);
                                rl_live_input_click_view.setVisibility(View.GONE);
                                ll_live_setting.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
            // Returning false lets the touch reach the views underneath the space view.
            return false;
        }
    };

    /**
     * True while the viewer avatars are stacked, set only when foldAvatar's animation ends. While
     * it is true, tapping any avatar posts LIVE_JUMP_PAGE3 instead of opening that user.
     */
    private boolean isfoldAvatar = false;

    /**
     * Set by the emoji button so the next onKeyboardChange(false) keeps the raised layout for the
     * emoji panel. That call consumes it.
     */
    private boolean hideKeyboardFromEmojiBtn = false;

    /**
     * The Lottie gift most recently started. GiftAnimEndListener matches queue entries against its
     * timestamp.
     */
    private LiveGiftAnimInfo liveGiftAnimInfo;
    /**
     * Created on the first client id; it drives both the LOOP and LOOP_FIRE chains.
     */
    private LoopHandler mHandler;

    /**
     * Set once a non-empty client id arrives; nothing here clears it. It gates room login in the
     * loop and the tool-bar handling in showRealInputView.
     */
    private boolean isConnected = false;

    private static final String TAG = "LiveInfoFragment";


    /**
     * 显示或隐藏真实输入框
     */
    private void showRealInputView(boolean visible) {
        Logger.d(TAG, "showRealInputView:" + visible + "  " + isConnected + "  " + isHost);
        // Switches between the collapsed tip bar and the real input row with its send and emoji
        // buttons. The gift container is always made visible.
        rl_live_input_click_view.setVisibility(visible ? View.GONE : View.VISIBLE);
        rl_live_input_real.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        ib_live_send_msg.setVisibility(visible ? View.VISIBLE : View.GONE);
        ib_live_emoji.setVisibility(visible ? View.VISIBLE : View.GONE);

        rv_live_gift_container.setVisibility(View.VISIBLE);
        // The tool bar is changed only after connecting: hosts see it only while the input is
        // collapsed, and viewers never see it.
        if (isConnected) {
            if (isHost) {
                ll_live_setting.setVisibility(visible?View.GONE:View.VISIBLE);
            } else {
                ll_live_setting.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Message code for the fire poll: each tick runs checkFire and schedules itself again after
     * 1000 ms. onReceivedClientId starts the chain when it first creates the gift popup.
     */
    private static final int LOOP_FIRE = 102;

	/**
     * 显示礼物面板
     */
    public void showGiftDialog() {
        // Fades the chat, input and tool bars out over 100 ms, then raises the gift anchor and
        // opens the gift popup at the bottom of the window. The dismiss listener set in
        // onReceivedClientId restores alpha, visibility and the 166 dp margin.
        CommonTools.trackEventWithLabel("送礼点击", "live-gift-click", "直播间页");
        ObjectAnimator animator = ObjectAnimator.ofFloat(rl_live_msg_container, "alpha", 1f, 0f);
        // Only the message container is animated. The update listener copies its alpha to the
        // other bars so they all fade together.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue("alpha");
                rl_live_input_click_view.setAlpha(alpha);
                rl_live_input_real.setAlpha(alpha);
                ll_live_setting.setAlpha(alpha);
            }
        });
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // If the fragment is detached when the fade ends, this block is skipped and the
                // bars stay transparent.
                if (getActivity() != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_live_gift_anchor.getLayoutParams();
                    // The raised margin is 80 dp plus screen width × 284 / 540. On a 1080 px wide
                    // screen the second term is 568 px, and the sum is truncated to int.
                    layoutParams.bottomMargin
                            = (int) (DensityUtils.dp2px(getActivity(), 80) + ViewUtils.getScreenWidth() * 284.0 / 540.0);
                    view_live_gift_anchor.setLayoutParams(layoutParams);
                    rl_live_input_click_view.setVisibility(View.GONE);
                    rl_live_input_real.setVisibility(View.GONE);
                    rl_live_msg_container.setVisibility(View.GONE);
                    ll_live_setting.setVisibility(View.GONE);
                    if (liveGiftPopupWindow != null) {
                        // Anchored to the decor view so the popup sits at the bottom of the whole
                        // window.
                        liveGiftPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        });
        animator.setDuration(100);
        animator.start();
    }

    @Override
    public void onClick(View view) {
        // Handles every click registered in initView and onGiftsLoaded. Ids without a case do
        // nothing.
        switch (view.getId()) {
            case R.id.ib_live_emoji:
                // Switches between the emoji panel and the keyboard. The flag tells
                // onKeyboardChange to keep the layout raised when this switch hides the keyboard.
                if (!ClickThrottle.isWithinThrottle()) {
                    hideKeyboardFromEmojiBtn = true;
                    if (fl_live_emoji_panel.isShown()) {
                        ib_live_emoji.setImageResource(R.drawable.live_emoji);
                        showEmojiView(false);
                        showKeyboard(true);
                    } else {
                        showEmojiView(true);
                        showKeyboard(false);
                        ib_live_emoji.setImageResource(R.drawable.live_keyboard);
                    }
                }
                break;
            case R.id.ib_live_send_msg:
                sendComment();
                break;
            case R.id.rv_live_msg:
                // Tapping the chat list closes the keyboard and, if it is open, the emoji panel,
                // collapsing the input.
                if (CommonTools.toggleKeyboard(getActivity(), et_live_input)) {
                    showKeyboard(false);
                }
                if (fl_live_emoji_panel.isShown()) {
                    showEmojiView(false);
                    showRealInputView(false);
                }
                break;
            case R.id.tv_live_input_tip:
                showKeyboard(true);
                break;
            case R.id.iv_live_anchor_avatar:
                // Posts the anchor as a LiveMsgUserInfo, which this fragment's own showUserInfo
                // receives, with is_follow preset to 1 for a host. showUserInfo returns early when
                // a host taps the anchor's own id.
                if (mLiveRoomInfo != null) {
                    LiveMsgUserInfo liveUserInfo = new LiveMsgUserInfo();
                    liveUserInfo.setU_id(mLiveRoomInfo.getU_id());
                    liveUserInfo.setUser_pic(mLiveRoomInfo.getAnchor_icon());
                    liveUserInfo.setUser_name(mLiveRoomInfo.getAnchor_name());
                    if (isHost) {
                        liveUserInfo.setIs_follow("1");
                    }
                    EventBusHolder.getEventBus().post(liveUserInfo);
                }
                break;
            case R.id.imgbtn_live_beauty:
                // With native support this opens the beauty board. Otherwise it flips beautyOn and
                // passes it to LiveActivity's plain filter.
                if (CommonTools.isNativeSupported()) {
                    showEditBoard(0);
                } else {
                    LiveActivity activity = (LiveActivity) getActivity();
                    beautyOn = !beautyOn;
                    imgbtn_live_beauty.setSelected(beautyOn);
                    activity.switchBeautyFilter(beautyOn);
                }
                CommonTools.trackEventWithLabel("主播工具", "room-beauty-click", "直播间页");
                break;
            case R.id.imgbtn_live_sticker:
                showEditBoard(1);
                break;
            case R.id.imgbtn_live_comment:
                // Host path to the input: it opens the keyboard and swaps the tool bar for the
                // input bar.
                showKeyboard(true);
                tv_live_input_tip.setVisibility(View.GONE);
                rl_live_input_click_view.setVisibility(View.VISIBLE);
                ll_live_setting.setVisibility(View.GONE);
                break;
            case R.id.ib_live_gift:
                showGiftDialog();
                break;
            case R.id.imgbtn_live_switch:
                ((LiveActivity)getActivity()).switchCamera();
                CommonTools.trackEventWithLabel("主播工具", "room-camera-change-click", "直播间页");
                break;
        }
    }

    private void showEditBoard(int idx) {
        // idx below 0 hides the board. 0 shows BeautyEditBoard and 1 shows StickerEditBoard, each
        // inside a new bottom popup that is as tall as the board. Only index −1 is used without
        // native support, because the two boards exist only with it.
        if (idx < 0) {
            rl_facepp_board.setVisibility(View.GONE);
        } else {
            rl_facepp_board.setVisibility(View.VISIBLE);
            mBeautyBoard.setVisibility(idx==0? View.VISIBLE : View.GONE);
            mStickerEditBoard.setVisibility(idx==1? View.VISIBLE : View.GONE);
            // A new popup wraps the board on every call and tapping its content dismisses it. The
            // key listener returns false, leaving key events unhandled.
            final PopupWindow popup = PopupWindows.createPopup(rl_facepp_board, new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            }, RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtils.getScreenHeight(getContext()) - ViewUtils.getScreenWidth(getContext()) * 4 / 3);
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popup.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                }
            });
            popup.showAtLocation(rl_live_info_root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 退出直播间
     */
    private void exitLive() {
        // Hosts get LiveActivity's discard confirmation. Viewers notify the server and close the
        // activity at once.
        if (isHost) {
            try {
                ((LiveActivity)getActivity()).showDiscardPopwindow();
            } catch (Exception e) {}
        } else {
            if (livePresenter != null) {
                livePresenter.closeRoom(false, mClientId, mRoomId);
            }
            try {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * 显示或隐藏软键盘
     */
    private void showKeyboard(boolean show) {
        if (show) {
            CommonTools.showKeyboard(et_live_input);
        } else {
            CommonTools.hideKeyboard(et_live_input);
        }
    }

    public void onKeyboardChange(boolean bShow, int height) {
        Logger.d(TAG, "onKeyboardChange " + bShow + "  "  + isHost);
        // Keyboard shown: removeView is lifted by the height with a zero-length animation, the
        // height is stored, the emoji panel hides and the real input appears.
        if (bShow) {
            //位移动画
            ObjectAnimator.ofFloat(removeView, "translationY", 0, -height).setDuration(0).start();
            ib_live_emoji.setImageResource(R.drawable.live_emoji);
            keyboardHeight = height;
            showEmojiView(false);
            showRealInputView(true);
        } else {
            // Keyboard hidden by the emoji button: only the flag is cleared, so the panel keeps
            // the raised space. Any other hide drops the layer back and collapses the input, to
            // the tool bar for hosts or the tip bar for viewers.
            if (hideKeyboardFromEmojiBtn) {
                hideKeyboardFromEmojiBtn = false;
            } else {
                //位移动画
                ObjectAnimator.ofFloat(removeView, "translationY", 0, 0).setDuration(0).start();
                showEmojiView(false);
                if (isHost) {
                    rl_live_input_click_view.setVisibility(View.GONE);
                    rl_live_input_real.setVisibility(View.INVISIBLE);
                    ll_live_setting.setVisibility(View.VISIBLE);
                } else {
                    showRealInputView(false);
                }
            }
        }
    }

    public boolean onBackPressed() {
        // Returns true when it handles back: it closes an open emoji panel, or for viewers exits
        // the room. It returns false only for a host with no emoji panel open, leaving back to the
        // activity. The null checks let it run before the views exist.
        if (fl_live_emoji_panel != null && removeView != null && fl_live_emoji_panel.isShown()) {
            try {
                ObjectAnimator.ofFloat(removeView, "translationY", 0, 0).setDuration(0).start();
                showEmojiView(false);
                showRealInputView(false);
            } catch (Exception e) {}
        } else {
            if (!isHost) {
                exitLive();
            } else {
                return false;
            }
        }

        return true;
    }

    private void showEmojiView(boolean show) {
        if (fl_live_emoji_panel != null) {
            fl_live_emoji_panel.setVisibility(show ? View.VISIBLE : View.GONE);
            // Heights of 100 px or less are ignored, so until a real keyboard height is known the
            // panel keeps its layout height.
            if (keyboardHeight > 100) {
                ViewGroup.LayoutParams layoutParams = fl_live_emoji_panel.getLayoutParams();
                layoutParams.height = keyboardHeight;
                fl_live_emoji_panel.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the fire views and both handler chains, unregisters from EventBus, and releases
        // the popups, the animation and message managers and the presenter.
        if (huoView != null) {
            huoView.stopPlay();
        }
        if (huanraoView != null) {
            huanraoView.stopPlay();
        }
        if (touzhiView != null) {
            touzhiView.stopPlay();
        }
        EventBusHolder.getEventBus().unregister(this);
        if (mHandler != null) {
            // Queued messages are removed, and clearRef makes any message already being dispatched
            // find no fragment and stop rescheduling.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.clearRef();
        }

        if (dialog != null) {
            dialog.release();
        }
        if (liveGiftPopupWindow != null) {
            liveGiftPopupWindow.release();
        }
        LiveAnimationManager.release();
        if (liveMsgUtil != null) {
            liveMsgUtil.destroy();
        }
        if (livePresenter != null) {
            livePresenter.release();
        }
    }

    private LiveRoomInfoBean.LiveRoomInfo mLiveRoomInfo;
    private LiveUserInfoPopup dialog;
    private LivePresenter livePresenter;


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUserInfo(final LiveMsgUserInfo liveUserInfo) {
        if (liveUserInfo == null) {
            Logger.e(TAG, "attention:liveUserInfo ==null");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            if(getActivity()!=null){
                ToastUtils2.showNetworkError(getActivity());
            }
            return;
        }
        if (isHost) {
            try {
                // A null id from getU_id throws here, is only logged, and the card is still shown.
                if (mLiveRoomInfo != null && mLiveRoomInfo.getU_id().equals(liveUserInfo.getU_id())) {
                    return;
                }
            } catch (Exception e) {
                Logger.e(TAG, "showUserInfo_host_E:" + e.toString());
            }
        }

        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rl_live_msg_container, "alpha", 1f, 0f);
        objectAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // One popup is created on first use and reused for later taps. It is bound with a
                // flag that says whether the user is the anchor.
                if (dialog == null) {
                    dialog = new LiveUserInfoPopup(getActivity());
                }
                if (mLiveRoomInfo != null && mLiveRoomInfo.getU_id().equals(liveUserInfo.getU_id())) {
                    dialog.bindUser(isHost, mRoomId, liveUserInfo, true);
                } else {
                    dialog.bindUser(isHost, mRoomId, liveUserInfo, false);
                }
                dialog.showAsDropDown(view_live_userinfo_contain);
                dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        rl_live_msg_container.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ObjectAnimator.ofFloat(rl_live_msg_container, "alpha", 0f, 1f).setDuration(300).start();
                            }
                        }, 300);
                    }
                });
            }
        });
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.setDuration(300).start();
    }

    /**
     * Lottie gifts that arrived while another was playing, kept in arrival order. The head plays
     * next and is removed when its animation ends.
     */
    private ArrayList<LiveGiftAnimInfo> giftAnimList = new ArrayList<>();
    /**
     * Keeps the green notice to at most one per room; onChangeRoom resets it.
     */
    private boolean isAddGreenLiveMsg;

    /**
     * Holds the fragment only through a WeakReference, so pending delayed messages do not keep it
     * reachable. Each message schedules itself again; once the reference is cleared or collected,
     * dispatch returns before rescheduling and the chain ends.
     */
    private static class LoopHandler extends Handler {
        private WeakReference<LiveInfoFragment> fragmentRef;

        private LoopHandler(LiveInfoFragment fragment) {
            this.fragmentRef = new WeakReference<LiveInfoFragment>(fragment);
        }

        private void clearRef() {
            fragmentRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            // super.dispatchMessage runs any posted callback or handleMessage first; the LOOP and
            // LOOP_FIRE work happens after it.
            super.dispatchMessage(msg);
            LiveInfoFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case LOOP:
                    Logger.d("LiveActivity", "fragment  loop");
                    // Before a client id arrives a tick only reschedules. Once connected, login is
                    // retried each tick until the room is bound. The follow prompt is added once,
                    // when RoomInfoCallback has marked it pending, moving the state from 0 to 1.
                    if (fragment.isConnected) {
                        if (!fragment.isBindRoom) {
                            fragment.loginRoom();
                        }
                        if (fragment.isAddFollowHostMsg == 0) {
                            fragment.addFollowHostMsg();
                            fragment.isAddFollowHostMsg = 1;
                        }
                    }
                    sendEmptyMessageDelayed(LOOP, 5000);
                    break;
                case LOOP_FIRE:
                    fragment.checkFire();
                    sendEmptyMessageDelayed(LOOP_FIRE, 1000);
                    break;
            }
        }
    }

    private void addGiftMsg(LiveMsgInfo liveMsgInfo) {
        // Turns a gift message into a chat line and a combo entry in LiveAnimationManager. For
        // dynamic_a gifts that have a local resource path, it also starts a Lottie animation.
        // Every catalogue entry whose identifier equals the content id is processed, and if none
        // matches the catalogue is reloaded through the popup without showing this message.
        try {
            LiveMsgUserInfo userInfo = liveMsgInfo.getUser_info();
            LiveMsgInfo.Content content = liveMsgInfo.getContent();
            boolean isLoadRes = false;
            LiveGiftInfo liveGiftInfo = new LiveGiftInfo();
            liveGiftInfo.setUserId(userInfo.getU_id());
            liveGiftInfo.setUserName(userInfo.getUser_name());
            liveGiftInfo.setUserPic(userInfo.getUser_pic());
            for (LiveGiftInfoBean.LiveGiftInfo giftInfo : mReslist) {
                if (content.getId().equals(giftInfo.getIdentifier())) {
                    if(getActivity()!=null){
                        // fetch only warms Picasso's cache with the gift image; nothing is
                        // displayed here.
                        Picasso.with(getActivity()).load(giftInfo.getImg_url()).fetch();
                    }
                    isLoadRes = true;
                    liveGiftInfo.setGiftName(giftInfo.getName());
                    liveGiftInfo.setGiftImageUrl(giftInfo.getImg_url());
                    liveGiftInfo.setGiftId(content.getId());
                    // ct is parsed as a decimal integer. A non-numeric count throws, and the outer
                    // catch drops the rest of this message, including the reload below.
                    liveGiftInfo.setCount(Integer.valueOf(content.getCt()));
                    // The image URL is copied into the message before it is added, so the chat
                    // line carries the gift icon.
                    liveMsgInfo.getContent().setGift_url(giftInfo.getImg_url());
                    addCommentMsg(liveMsgInfo);
                    LiveAnimationManager.addGift(liveGiftInfo);

                    try {
                        Logger.d(TAG, "礼物动画形式：" + giftInfo.getMethod());
                        // "static" needs nothing beyond the chat line and combo. "dynamic_a" plays
                        // or queues a Lottie animation from res_path, which
                        // onReceived(LiveKeyValue) fills in. "dynamic_b" adds nothing here.
                        if ("static".equals(giftInfo.getMethod())) {
                            isLoadRes = true;
                        } else if ("dynamic_a".equals(giftInfo.getMethod())) {
                            if (!TextUtils.isEmpty(giftInfo.getRes_path())) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    LiveGiftAnimInfo giftAnimInfo = new LiveGiftAnimInfo();
                                    giftAnimInfo.setGiftType(giftInfo.getMethod());
                                    giftAnimInfo.setGiftPath(giftInfo.getRes_path());
                                    giftAnimInfo.setTimeStamp(System.currentTimeMillis());
                                    // If a Lottie gift is already running, the new one is queued
                                    // with its arrival timestamp. Otherwise it plays at once
                                    // without entering the queue.
                                    if (giftAnimList != null && isPlayingAnim) {
                                        Logger.d(TAG, "有大礼物动画在执行，加入到礼物池中");
                                        giftAnimList.add(giftAnimInfo);
                                    } else {
                                        Logger.d(TAG, "没有大礼物在执行，直接执行");
                                        playBigGiftAnim(giftAnimInfo);
                                    }
                                }
                            }
                            isLoadRes = true;
                        } else if ("dynamic_b".equals(giftInfo.getMethod())) {
                            if (getActivity() != null) {
                            }
                            isLoadRes = true;
                        }
                    } catch (Exception e) {
                        Logger.d(TAG, "gift exception" + e.toString());
                    }
                }
            }
            // isLoadRes stays false only when no catalogue entry matched, which suggests the
            // catalogue is stale, so it is reloaded.
            if (!isLoadRes) {
                if (liveGiftPopupWindow != null)
                    liveGiftPopupWindow.loadGifts();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(final LiveMsgInfo liveMsgInfo) {
        // Routes server pushes by type on the main thread. Each branch has its own catch, so a
        // malformed message affects only its own branch. Gift and comment messages also add a fire
        // token.
        if (liveMsgInfo != null) {
            if (liveMsgInfo.getType() != null) {
                Logger.d(TAG, "liveMsgType:" + liveMsgInfo.getType());
                switch (liveMsgInfo.getType()) {
                    case "login":
                    case "logout":
                        try {
                            notifyUserChange(liveMsgInfo);
                        } catch (Exception e) {}
                        break;
                    case "follow":
                        try {
                            addCommentMsg(liveMsgInfo);
                        } catch (Exception e) {}
                        break;
                    case "gift":
                        try {
                            checkIsShowFollowTip(liveMsgInfo);
                            addGiftMsg(liveMsgInfo);
                            addFireToList();
                        } catch (Exception e) {}
                        break;
                    case "comment":
                        try {
                            checkIsShowFollowTip(liveMsgInfo);
                            boolean isAddMsg = true;
                            // The user's own comments are skipped because
                            // CommentSendCallback.onSendStart already showed them and added their
                            // fire token.
                            if (CommonTools.hasUserId()) {
                                if (userBean != null) {
                                    if (liveMsgInfo.getUser_info().getU_id().equals(userBean.getUser_id())) {
                                        isAddMsg = false;
                                    }
                                }
                            }
                            if (isAddMsg) {
                                addCommentMsg(liveMsgInfo);
                                addFireToList();
                            }
                        } catch (Exception e) {}
                        break;
                    case "finish":
                        try {
                            liveEnd(liveMsgInfo);
                        } catch (Exception e) {}
                        break;
                    case "system":
                        try {
                            // System messages by level: "-1" goes into the chat, "0" shows a
                            // warning dialog with false, "1" and "2" show it with true, and any
                            // other level is ignored.
                            if ("-1".equals(liveMsgInfo.getLevel())) {
                                addSystemMsg(liveMsgInfo);
                            } else if ("0".equals(liveMsgInfo.getLevel())) {
                                if (getActivity() != null) {
                                    ((LiveActivity) (getActivity())).showWarningDialog(liveMsgInfo.getMsg(), false);
                                }
                            } else if ("1".equals(liveMsgInfo.getLevel()) || "2".equals(liveMsgInfo.getLevel())) {
                                if (getActivity() != null) {
                                    ((LiveActivity) (getActivity())).showWarningDialog(liveMsgInfo.getMsg(), true);
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case "pause":// 暂停直播间
                        try {
                            showHostLeaveOrBackTip(liveMsgInfo.getContent().getMsg(), true);
                        } catch (Exception e) {}
                        break;
                    case "resume":// 恢复直播间
                        try {
                            showHostLeaveOrBackTip(liveMsgInfo.getContent().getMsg(), false);
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        }
    }

    /**
     * 显示主播暂时离开或者回来时的提示信息
     *
     * @param msg    提示信息
     * @param isShow true为显示离开，否则显示回来了
     */
    private void showHostLeaveOrBackTip(String msg, boolean isShow) {
        // Viewers only. An empty message leaves the marquee unchanged, so a resume without text
        // does not hide the notice.
        if (!isHost) {
            try {
                if (!TextUtils.isEmpty(msg)) {
                    tv_live_leave.setText(msg);
                    marqueeView.showMarquee(isShow);
                }
            } catch (Exception e) {
                Logger.d(TAG, "showHostLeaveOrBackTip_E:" + e.toString());
                e.printStackTrace();
            }
        }
    }

    private void checkIsShowFollowTip(LiveMsgInfo liveMsgInfo) {
        try {
            // When a gift or comment comes from the logged-in user and is_rec is "1", the
            // follow-host prompt is requested right away. Missing user data throws and is only
            // logged.
            if (CommonTools.hasUserId()) {
                LiveMsgUserInfo userInfo = liveMsgInfo.getUser_info();
                String msgId = AppSettings.getInstance().getUser().getUser_id();
                if ("1".equals(userInfo.getIs_rec()) && msgId.equals(userInfo.getU_id())) {
                    addFollowHostMsg();
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, "e:" + e.toString());
        }
    }

    /**
     * 添加提示关注消息
     */
    private void addFollowHostMsg() {
        // Viewers only, and only once the room info has an anchor id. It asks the server through
        // ApiClient.enterRoom for the user's follow state on this anchor. If the user already
        // follows, it posts FollowUser(true, id); otherwise it inserts a local chat item of type
        // "-1" carrying the anchor's name and picture.
        if (!isHost) {
            if (mRoomId != null && mLiveRoomInfo != null) {
                if (!TextUtils.isEmpty(mLiveRoomInfo.getU_id())) {
                    final String currentHostId = mLiveRoomInfo.getU_id();
                    ApiClient.enterRoom(currentHostId, mRoomId, new ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            try {
                                if(!TextUtils.isEmpty(content)) {
                                    UserProfileBean userProfileBean = JsonUtils.fromJson(content, UserProfileBean.class);
                                    if (userProfileBean != null) {
                                        String isFollowStatus = userProfileBean.getBody().getIs_followed();
                                        // Nothing is shown when the logged-in user is the anchor;
                                        // an empty reply or a failure also shows nothing.
                                        if(CommonTools.hasUserId()&&AppSettings.getInstance().getUser().getUser_id().equals(currentHostId)){
                                            return;
                                        }
                                        if ("1".equals(isFollowStatus)) {
                                            FollowUser followUser = new FollowUser(true, currentHostId);
                                            EventBusHolder.getEventBus().post(followUser);
                                        } else {
                                            LiveMsgInfo msgInfo = new LiveMsgInfo();
                                            msgInfo.setType(String.valueOf(-1));
                                            LiveMsgUserInfo userInfo = new LiveMsgUserInfo();
                                            userInfo.setIs_follow(isFollowStatus);
                                            userInfo.setUser_name(mLiveRoomInfo.getAnchor_name());
                                            userInfo.setUser_pic(mLiveRoomInfo.getAnchor_icon());
                                            userInfo.setU_id(mLiveRoomInfo.getU_id());
                                            msgInfo.setUser_info(userInfo);
                                            msgInfo.setRoomId(mRoomId);
                                            addCommentMsg(msgInfo);
                                        }
                                    }
                                }
                            } catch (Exception e) {}
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                        }
                    });
                }
            }
        }
    }

    private void addCommentMsg(LiveMsgInfo msgInfo) {
        // Null messages and a missing manager are ignored; addSystemMsg below applies the same
        // rule.
        if (liveMsgUtil != null && msgInfo != null) {
            liveMsgUtil.addMessage(msgInfo);
        }
    }

    private void addSystemMsg(LiveMsgInfo msgInfo) {
        if (liveMsgUtil != null && msgInfo != null) {
            liveMsgUtil.addMessage(msgInfo);
        }
    }

    /**
     * 添加绿色的提示消息
     */
    private void addGreenLiveMsg(String msg) {
        // Needs the message manager and a non-empty message. The chat container is made visible
        // for it.
        if (liveMsgUtil != null && !TextUtils.isEmpty(msg) && !isAddGreenLiveMsg) {
            LiveMsgInfo liveMsgInfo = new LiveMsgInfo();
            liveMsgInfo.setMsg(msg);
            liveMsgInfo.setType("green");
            Logger.d(TAG, "initGreen");
            isAddGreenLiveMsg = true;
            liveMsgUtil.addMessage(liveMsgInfo);
            rl_live_msg_container.setVisibility(View.VISIBLE);
        }
    }

    private void notifyUserChange(LiveMsgInfo info) {
        // Rebuilds the viewer strip from a login or logout message. It hides all four parts, shows
        // the count if it is above 3, folds or spreads the avatars, and fills up to three avatars
        // from user_list. Counts above 999 are shown in thousands with one decimal, rounded
        // half-up: 1250 becomes 1.25 and shows "1.3k", while 999 shows "999".
        if (getActivity() != null && !getActivity().isFinishing()) {
            iv_live_viewer_one.setVisibility(View.GONE);
            iv_live_viewer_two.setVisibility(View.GONE);
            iv_live_viewer_three.setVisibility(View.GONE);
            tv_live_viewer_count.setVisibility(View.GONE);
            try {
                LiveMsgInfo.Content content = info.getContent();
                try {
                    // The count is parsed before the emptiness check. An empty or non-numeric
                    // count throws here and skips the label and foldAvatar, but the avatar list
                    // below is still processed.
                    final int viewerCount = Integer.valueOf(content.getUser_count());
                    if (!TextUtils.isEmpty(content.getUser_count()) && viewerCount > 3) {
                        tv_live_viewer_count.setVisibility(View.VISIBLE);
                        tv_live_viewer_count.setText(String.valueOf(viewerCount));
                        if (viewerCount > 999) {
                            // The value passes through float, so the one-decimal rounding works on
                            // the float's exact binary value. For example, 12345 becomes 12.345f
                            // and shows "12.3k".
                            float floatCount = viewerCount * 1.0f / 1000f;
                            try {
                                BigDecimal bigDecimal = new BigDecimal(floatCount);
                                bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
                                String valueOf = String.valueOf(bigDecimal.floatValue());
                                tv_live_viewer_count.setText(valueOf + "k");
                            } catch (Exception e) {

                            }
                        } else {
                            tv_live_viewer_count.setText(String.valueOf(viewerCount));
                        }

                    }
                    foldAvatar(viewerCount);
                } catch (Exception e) {

                }
                // A null list throws and is logged by the outer catch, so no avatars are shown for
                // this message.
                List<LiveMsgUserInfo> userInfoList = content.getUser_list();
                int userListSize = userInfoList.size();
                if (userListSize > 0) {
                    final LiveMsgUserInfo userInfo = userInfoList.get(0);
                    // A u_id of "0" marks a guest, shown with the visitor avatar; tapping a guest
                    // posts no user card.
                    if ("0".equals(userInfo.getU_id())) {
                        iv_live_viewer_one.setImageResource(R.drawable.avatar_visitor);
                    } else {
                        if (userInfo.getUser_pic() != null && !TextUtils.isEmpty(userInfo.getUser_pic())) {
                            ImageLoader.getInstance().displayImage(userInfo.getUser_pic(), iv_live_viewer_one, ImageOptions.AVATAR);
                        } else {
                            iv_live_viewer_one.setImageResource(R.drawable.default_avatar_small);
                        }
                    }
                    iv_live_viewer_one.setVisibility(View.VISIBLE);
                    // Each listener captures its own entry. While the avatars are stacked, a tap
                    // posts LIVE_JUMP_PAGE3 instead of the user.
                    iv_live_viewer_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isfoldAvatar) {
                                EventBusHolder.getEventBus().post("LIVE_JUMP_PAGE3");
                            } else {
                                try {
                                    if (!"0".equals(userInfo.getU_id()))
                                        EventBusHolder.getEventBus().post(userInfo);
                                    CommonTools.trackEventWithLabel("头像点击", "live-userpic-click", "直播间页");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                if (userListSize > 1) {
                    // The second and third slots follow the first slot's rules for their own
                    // index.
                    final LiveMsgUserInfo userInfo = userInfoList.get(1);
                    if ("0".equals(userInfo.getU_id())) {
                        iv_live_viewer_two.setImageResource(R.drawable.avatar_visitor);
                    } else {
                        if (userInfo.getUser_pic() != null && !TextUtils.isEmpty(userInfo.getUser_pic())) {
                            ImageLoader.getInstance().displayImage(userInfo.getUser_pic(), iv_live_viewer_two, ImageOptions.AVATAR);
                        } else {
                            iv_live_viewer_two.setImageResource(R.drawable.default_avatar_small);
                        }
                    }
                    iv_live_viewer_two.setVisibility(View.VISIBLE);
                    iv_live_viewer_two.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isfoldAvatar) {
                                EventBusHolder.getEventBus().post("LIVE_JUMP_PAGE3");
                            } else {
                                try {
                                    if (!"0".equals(userInfo.getU_id()))
                                        EventBusHolder.getEventBus().post(userInfo);
                                    CommonTools.trackEventWithLabel("头像点击", "live-userpic-click", "直播间页");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                if (userListSize > 2) {
                    final LiveMsgUserInfo userInfo = userInfoList.get(2);
                    if ("0".equals(userInfo.getU_id())) {
                        iv_live_viewer_three.setImageResource(R.drawable.avatar_visitor);
                    } else {
                        if (userInfo.getUser_pic() != null && !TextUtils.isEmpty(userInfo.getUser_pic())) {
                            ImageLoader.getInstance().displayImage(userInfo.getUser_pic(), iv_live_viewer_three, ImageOptions.AVATAR);
                        } else {
                            iv_live_viewer_three.setImageResource(R.drawable.default_avatar_small);
                        }
                    }
                    iv_live_viewer_three.setVisibility(View.VISIBLE);
                    iv_live_viewer_three.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isfoldAvatar) {
                                EventBusHolder.getEventBus().post("LIVE_JUMP_PAGE3");
                            } else {
                                try {
                                    if (!"0".equals(userInfo.getU_id()))
                                        EventBusHolder.getEventBus().post(userInfo);
                                    CommonTools.trackEventWithLabel("头像点击", "live-userpic-click", "直播间页");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
                }
            } catch (Exception e) {
                Logger.d(TAG, "show_online_user" + e.toString());
            }
        }
    }

    private void loginRoom() {
        // Hosts need only a client id and log in the client. Viewers need both ids and bind to the
        // room. Results arrive in BindRoomCallback.
        if (isHost) {
            if (livePresenter != null && !TextUtils.isEmpty(mClientId)) {
                Logger.d("LiveActivity", "hostReLoginRoom " + mClientId);
                livePresenter.loginClient(mClientId);
            }
        } else {
            if (livePresenter != null && !TextUtils.isEmpty(mClientId) && !TextUtils.isEmpty(mRoomId)) {
                livePresenter.loginRoom(mClientId, mRoomId);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        if ("LIVE_START".equals(message)) {
            rl_live_msg_container.setVisibility(View.VISIBLE);
            fv_live_unfluent.hide();
        } else if ("LIVE_BUFFERING_START".equals(message)) {
            fv_live_unfluent.show();
        } else if ("LIVE_BUFFERING_END".equals(message)) {
            fv_live_unfluent.hide();
        }
        else if ("login_succeed".equals(message)) {
            isBindRoom = false;
            if (liveGiftPopupWindow != null) {
                liveGiftPopupWindow.refreshDiamondCount();
            }
            getRoomInfoFans();
            userBean = AppSettings.getInstance().getUser();
        } else if ("NETWORK_CHANGE".equals(message)) {
            if (mReslist == null) {
                if (liveGiftPopupWindow != null)
                    liveGiftPopupWindow.loadGifts();
            } else {
                if (mReslist.isEmpty()) {
                    if (liveGiftPopupWindow != null)
                        liveGiftPopupWindow.loadGifts();
                }
            }
        } else if ("LIVE_HIDE_KEY".equals(message)) {
            if (CommonTools.toggleKeyboard(getActivity(), et_live_input)) {
                showEmojiView(false);
                showKeyboard(false);
            }
        }
    }

    public void onReceivedClientId(String clientId) {
        // Entry point for a connection id. It marks the fragment connected and unbound, then runs
        // a LOOP tick at once. removeMessages first stops a second id from starting a parallel
        // LOOP chain.
        if (!TextUtils.isEmpty(clientId)) {
            isConnected = true;
            isBindRoom = false;
            mClientId = clientId;
            if (mHandler != null) {
                mHandler.removeMessages(LOOP);
                mHandler.sendEmptyMessage(LOOP);
            } else {
                mHandler = new LoopHandler(this);
                mHandler.removeMessages(LOOP);
                mHandler.sendEmptyMessage(LOOP);
            }
            // The gift popup is built on the first id, which also starts the LOOP_FIRE chain.
            // Later ids only update the ids the popup uses.
            if (liveGiftPopupWindow == null) {
                liveGiftPopupWindow = new LiveGiftPopupWindow(getActivity(), mClientId, mRoomId);
                liveGiftPopupWindow.setGiftListener(new GiftPopupCallback());
                // Undoes showGiftDialog: alpha goes back to 1, the chat becomes visible, the gift
                // anchor returns to 166 dp and the input collapses.
                liveGiftPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        resetGiftContainerPosition();
                        rl_live_input_click_view.setAlpha(1f);
                        rl_live_input_real.setAlpha(1f);
                        ll_live_setting.setAlpha(1f);
                        rl_live_msg_container.setAlpha(1f);
                        rl_live_msg_container.setVisibility(View.VISIBLE);
                        showRealInputView(false);
                    }
                });
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(LOOP_FIRE);
                } else {
                    mHandler = new LoopHandler(this);
                    mHandler.sendEmptyMessage(LOOP_FIRE);
                }
            } else {
                // setRoomId is passed the client id and setUserId the room id, as in the
                // constructor call above: the popup sends its (roomId, userId) as (clientId, roomId).
                liveGiftPopupWindow.setRoomId(mClientId);
                liveGiftPopupWindow.setUserId(mRoomId);
            }

            // The avatar row and the keyboard-shift layer stay hidden from resetView until a
            // connection exists.
            if (rl_live_avatar_view != null)
                rl_live_avatar_view.setVisibility(View.VISIBLE);
            if (removeView != null)
                removeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 恢复礼物容器原来的位置
     */
    private void resetGiftContainerPosition() {
        // 166 dp is the resting bottom margin of the gift anchor; showGiftDialog raises it while
        // the popup is open.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) view_live_gift_anchor.getLayoutParams();
        layoutParams.bottomMargin = DensityUtils.dp2px(getActivity(), 166);
        view_live_gift_anchor.setLayoutParams(layoutParams);
    }

    /**
     * Presenter callbacks for sending a comment. onSendIgnored swaps the send button for the
     * progress bar, and the other send callbacks swap it back. onEmptyInput only shows a toast.
     */
    private class CommentSendCallback implements LiveView {
        @Override
        public void onSendStart() {
            // Echoes the comment into the chat from userBean and the current input. The input is
            // not trimmed here, unlike the text sent in sendComment.
            LiveMsgInfo msgInfo = new LiveMsgInfo();
            msgInfo.setType("comment");
            LiveMsgUserInfo userInfo = new LiveMsgUserInfo();
            userInfo.setUser_pic(userBean.getUser_icon());
            userInfo.setUser_name(userBean.getUser_name());
            userInfo.setU_id(userBean.getUser_id());
            msgInfo.setUser_info(userInfo);
            LiveMsgInfo.Content content = new LiveMsgInfo.Content();
            content.setComment(et_live_input.getText().toString());
            msgInfo.setContent(content);
            addCommentMsg(msgInfo);
            addFireToList();
            ib_live_send_msg.setVisibility(View.VISIBLE);
            pb_live_send_msg.setVisibility(View.GONE);
            // Clearing the input runs textWatcher, which brings back the role hint and the
            // inactive send icon.
            et_live_input.setText("");
        }

        @Override
        public void onSendFailure() {
            ib_live_send_msg.setVisibility(View.VISIBLE);
            pb_live_send_msg.setVisibility(View.GONE);
            checkWebSocket();
        }

        @Override
        public void onSendDone() {
            ib_live_send_msg.setVisibility(View.VISIBLE);
            pb_live_send_msg.setVisibility(View.GONE);
        }

        @Override
        public void onSendIgnored() {
            ib_live_send_msg.setVisibility(View.GONE);
            pb_live_send_msg.setVisibility(View.VISIBLE);
        }

        @Override
        public void onEmptyInput() {
            if (getActivity() != null) {
                ToastUtils.showToast(getActivity(), getActivity()
                        .getResources().getString(R.string.please_input));
            }
        }
    }

    private class RoomInfoCallback implements RoomInfoListener {
        /**
         * Stores each room info. For hosts, only an offline room ("0") matters, and it ends the
         * live. For viewers, a paused room shows the leave notice. An online room arms the follow
         * prompt, starts playback in LiveActivity, adds the green notice and anchor avatar, and
         * posts the info on EventBus. Any other is_online value ends the live.
         */
        @Override
        public void onRoomInfoLoaded(boolean isUpdate, LiveRoomInfoBean.LiveRoomInfo liveRoomInfo) {
            if (liveRoomInfo != null) {
                mLiveRoomInfo = liveRoomInfo;
                Logger.d(TAG, "是否是主播：" + isHost + "  房间信息：" + liveRoomInfo.toString());
                if (isHost) {
                    if ("0".equals(liveRoomInfo.getIs_online())) {
                        liveEnd(liveRoomInfo);
                    }
                } else {
                    if ("1".equals(liveRoomInfo.getIs_pause())) {
                        showHostLeaveOrBackTip(liveRoomInfo.getPause_msg(), true);
                    }
                    if ("1".equals(liveRoomInfo.getIs_online())) {
                        // Only the first online reply arms the prompt. Once the loop has added it
                        // (state 1), later replies leave it alone.
                        if (isAddFollowHostMsg == -1) {
                            isAddFollowHostMsg = 0;
                        }
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (getActivity() instanceof LiveActivity) {
                                ((LiveActivity) getActivity()).go2PlayLive(liveRoomInfo);
                            }
                        }
                        addGreenLiveMsg(liveRoomInfo.getGreen_live());
                        String anchorIcon = liveRoomInfo.getAnchor_icon();
                        loadAnchorIcon(anchorIcon);
                        EventBusHolder.getEventBus().post(liveRoomInfo);
                    } else {// 说明已经结束了
                        liveEnd(liveRoomInfo);
                    }
                }
            }
        }

        @Override
        public void onRoomInfoError(boolean isUpdate, int code) {
            if (NetworkUtils.isNetworkAvailable()) {

            }
        }
    }

    private class BindRoomCallback implements LoginRoomListener {
        /**
         * Code 0 binds the room. For a host, 403 also counts as bound, and when the body's head
         * status is 403, that head's message is itself parsed as LiveHostInfo JSON and posted, the
         * same event type liveEnd posts. A viewer's 403 leaves isBindRoom unchanged and any
         * failure clears it, so LOOP keeps retrying.
         */
        @Override
        public void onLoginSuccess(int code, String content) {
            if (code == 0) {
                isBindRoom = true;
            } else if (code == 403) {
                if (isHost) {
                    isBindRoom = true;
                    if (!TextUtils.isEmpty(content)) {
                        Logger.d("LiveActivity", "host  login  403  " + content);
                        BaseBean baseBean = JsonUtils.fromJson(content, BaseBean.class);
                        if (baseBean != null) {
                            if (baseBean.getHead() != null && baseBean.getHead().getStatus() == 403) {
                                try {
                                    LiveHostInfoBean.LiveHostInfo hostInfo =
                                            JsonUtils.fromJson(baseBean.getHead().getMsg(), LiveHostInfoBean.LiveHostInfo.class);
                                    EventBusHolder.getEventBus().post(hostInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onLoginFailure(int code) {
            isBindRoom = false;
        }
    }

    private class GiftPopupCallback implements LiveGiftPopupWindow.GiftListener {
        @Override
        public void onLoginRequired() {
            LoginActivity.start(getActivity());
        }

        @Override
        public void onGiftsLoaded(List<LiveGiftInfoBean.LiveGiftInfo> res_list) {
            // The click listeners for the gift button and the collapsed input are attached only
            // here, so both do nothing until a catalogue has loaded.
            mReslist = res_list;
            ib_live_gift.setOnClickListener(LiveInfoFragment.this);
            rl_live_input_click_view.setOnClickListener(LiveInfoFragment.this);
        }

        @Override
        public void onSendGift() {
            checkWebSocket();
        }
    }

    private class GiftAnimEndListener extends SimpleAnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            Logger.d(TAG, "礼物执行完毕：");
            live_animation_view.setVisibility(View.GONE);
            isPlayingAnim = false;
            if (giftAnimList != null) {
                try {
                    Iterator<LiveGiftAnimInfo> iterator = giftAnimList.iterator();
                    while (iterator.hasNext()) {
                        LiveGiftAnimInfo liveGiftAnimInfo = iterator.next();
                        if (LiveInfoFragment.this.liveGiftAnimInfo != null) {
                            if (liveGiftAnimInfo.getTimeStamp() == LiveInfoFragment.this.liveGiftAnimInfo.getTimeStamp()) {//通过时间戳判断，一样表示就是本身
                                iterator.remove();
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.d(TAG, "大礼物从礼物池中移除异常：" + e.toString());
                }
                // A gift that was played directly was never queued, so nothing was removed for it,
                // and the current head plays next.
                if (giftAnimList.size() > 0) {
                    Logger.d(TAG, "礼物池有数据，播放大礼物动画");
                    LiveGiftAnimInfo nextAnim = giftAnimList.get(0);
                    playBigGiftAnim(nextAnim);
                }
            }
        }
    }

	/**
	 * True from the start of a Lottie load until its end or a load failure. New dynamic_a gifts
	 * are queued while it is set.
	 */
	private boolean isPlayingAnim = false;
    private synchronized void playBigGiftAnim(final LiveGiftAnimInfo liveGiftAnimInfo) {
        // Plays one Lottie gift from a directory that holds data.json and an images folder. A
        // repeat call while a gift is playing, or a null path, returns without changing anything.
        if (isPlayingAnim) {
            return;
        } else {
            if (liveGiftAnimInfo == null || liveGiftAnimInfo.getGiftPath() == null) {
                return;
            }
            isPlayingAnim = true;
        }
        String resPath = liveGiftAnimInfo.getGiftPath();
        Logger.d(TAG, "resPath:" + resPath);
        File dataFile = new File(resPath, "data.json");
        File imagesDir = new File(resPath, "images");
        FileInputStream fileInputStream = null;
        if (dataFile.exists()) {
            try {
                fileInputStream = new FileInputStream(dataFile);
            } catch (FileNotFoundException e) {
                isPlayingAnim = false;
                e.printStackTrace();
            }
        }
        // A missing data.json or images folder clears the flag and returns without playing.
        if (fileInputStream == null || !imagesDir.exists()) {
            isPlayingAnim = false;
            return;
        }

        // Recorded only after the files check out, so the end listener matches against the gift
        // that actually started.
        this.liveGiftAnimInfo = liveGiftAnimInfo;
        final String imagesPath = imagesDir.getAbsolutePath();
        try {
            live_animation_view.setImageAssetDelegate(new ImageAssetDelegate() {
                @Override
                public Bitmap fetchBitmap(LottieImageAsset asset) {
                    // Each image asset is decoded from the images folder by its file name. An
                    // OutOfMemoryError is caught and a null bitmap is returned for that asset.
                    Bitmap bitmap = null;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inScaled = true;
                        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;

                        bitmap = BitmapFactory.decodeFile(imagesPath + File.separator + asset.getFileName(), options);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    return bitmap;
                }
            });
            // Loading is asynchronous. The view becomes visible and starts only in this callback,
            // and GiftAnimEndListener runs when playback ends.
            LottieComposition.Factory.fromInputStream(fileInputStream, new OnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    live_animation_view.setVisibility(View.VISIBLE);
                    live_animation_view.setComposition(composition);
                    live_animation_view.playAnimation();
                }
            });
        } catch (Exception e) {
            Logger.d(TAG, "big_anim_Exe:" + e.toString());
            isPlayingAnim = false;
        }
    }

    private RecyclerView rv_live_gift_container;

    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private void playFrameAnim(String path) {
        try {
            if (getActivity() != null) {
                hideFrameAnimView();
                if (liveAnimFrameView == null) {
                    liveAnimFrameView = new LiveAnimFrameView(getActivity().getApplicationContext());
                    liveAnimFrameView.setFrameListener(new LiveAnimFrameView.FrameListener() {
                        @Override
                        public void onAnimationEnd() {
                            live_big_gift_container2.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        hideFrameAnimView();
                                    }
                                }
                            });
                        }
                    });
                }
                int count = liveAnimFrameView.getFrameCount(path);
                if (count != 0) {
                    live_big_gift_container2.setRatio(RatioDatumMode.DATUM_WIDTH, count, 1.0F);
                } else {
                    live_big_gift_container2.setRatio(RatioDatumMode.DATUM_WIDTH, 1.0F, 1.0F);
                }
                live_big_gift_container2.setVisibility(View.VISIBLE);
                live_big_gift_container2.addView(liveAnimFrameView);
                liveAnimFrameView.startAnimation(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideFrameAnimView() {
        try {
            if (liveAnimFrameView != null) {
                liveAnimFrameView.stopAnimation();
            }
            live_big_gift_container2.removeAllViews();
            live_big_gift_container2.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceived(LiveKeyValue value) {
        // Receives a gift identifier paired with a local path and stores the path as res_path on
        // each catalogue entry with that identifier and a source URL. addGiftMsg needs that path
        // for dynamic_a gifts, and pairs that arrive before the catalogue are dropped.
        if (mReslist == null || value == null) {
            return;
        }
        try {
            Logger.d(TAG, "onMsg: " + value.getKey() + "##" + value.getValue());
            for (int i = 0; i < mReslist.size(); i++) {
                LiveGiftInfoBean.LiveGiftInfo giftInfo = mReslist.get(i);
                if (!TextUtils.isEmpty(giftInfo.getSource_url())) {
                    if (giftInfo.getIdentifier().equals(value.getKey())) {
                        Logger.d(TAG, "Identifier:" + giftInfo.getIdentifier());
                        giftInfo.setRes_path(value.getValue());
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "E:" + e.toString());
            e.printStackTrace();
        }
    }

    private void prepareFire() {
        // Shows huoView and starts its default sequence; it runs at setup and after a room change.
        huoView.setVisibility(View.VISIBLE);
        huoView.playDefault();
    }

    private ArrayList<Integer> prepareChangeLevel;//准备切换动画
    /**
     * Set while a touzhiView/huanraoView run is in progress; huanraoView's end clears it.
     */
    private boolean isPlaying;
    private boolean huoxingIsChanging;
    private boolean huoIsChanging;
    /**
     * One "1" token for each comment or gift still waiting for a fire run; each end of huanraoView
     * removes one.
     */
    private ArrayList<String> prepareAddFire;

    private void addFireToList() {
        // Adds a token and tries to start a run at once. If a run is busy, the LOOP_FIRE poll
        // retries every second.
        if (prepareAddFire != null) {
            prepareAddFire.add("1");
        }
        checkFire();
    }

    private synchronized void checkFire() {
        // Pending level changes take priority: while prepareChangeLevel has entries, no token run
        // starts. When idle, the head level is applied to all three views and the two overlays are
        // hidden; otherwise a token starts a fresh touzhiView run after both overlays are stopped.
        // The token itself is removed only when the run ends.
        if (prepareChangeLevel == null) {
            prepareChangeLevel = new ArrayList<>();
        }
        if (prepareAddFire == null) {
            prepareAddFire = new ArrayList<>();
        }
        if (prepareChangeLevel.isEmpty()) {
            if (!isPlaying && !huoIsChanging && !huoxingIsChanging && !prepareAddFire.isEmpty()) {
                isPlaying = true;
                touzhiView.stopPlay();
                huanraoView.stopPlay();
                rl_touzhi.setVisibility(View.VISIBLE);
                rl_huanrao.setVisibility(View.VISIBLE);
                touzhiView.playDefault();
            }
        } else {
            // The head is only read here. huoView's onComplete removes it later, and huoIsChanging
            // keeps it from being applied again meanwhile.
            int level = prepareChangeLevel.get(0);
            try {
                if (!isPlaying && !huoIsChanging && !huoxingIsChanging) {
                    huoIsChanging = true;
                    huoView.setLevel(level);
                    rl_touzhi.setVisibility(View.GONE);
                    rl_huanrao.setVisibility(View.GONE);
                    huanraoView.setLevel(level);
                    touzhiView.setLevel(level);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
