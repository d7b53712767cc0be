package com.solrorel.me.ui.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solrorel.me.R;
import com.solrorel.me.bean.UnReadMessageBean;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.callback.UnReadMsgCallback;
import com.solrorel.me.presenter.UserMessagePresenter;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.ViewUtils;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;

/**
 * 消息中心tab
 */
public class MessageNotifyFragment extends Fragment implements View.OnClickListener, UnReadMsgCallback, EventListener {

    private static final String TAG = "MessageNotifyFragment";

    private View message_notify_indicator;
    private ViewPager vp_message_notify;

    /**
     * 未读提示
     */
    private View iv_message_private_letter_tip, iv_message_notify_tip, iv_message_at_tip;

    /**
     * 指针宽度
     */
    private int indicatorWidth;


    /**
     * 一页几个Tab
     */
    private int pagerCount = 2;

    HomePageAdapter adapter;

    private SparseArray<Fragment> homeFMCache = new SparseArray<>();
    private UserMessagePresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_message_notify, container, false);

        EventBus.register(this, "UPDATE_UNREAD_MSG");

        initViews(mView);
        getGCMPosition();
        presenter = new UserMessagePresenter();
        presenter.setUnReadListener(this);
        return mView;
    }

    private void initViews(View mView) {
        message_notify_indicator = mView.findViewById(R.id.message_notify_indicator);
        vp_message_notify = (ViewPager) mView.findViewById(R.id.vp_message_notify);
        iv_message_private_letter_tip = mView.findViewById(R.id.iv_message_private_letter_tip);
        iv_message_notify_tip = mView.findViewById(R.id.iv_message_notify_tip);
        iv_message_at_tip = mView.findViewById(R.id.iv_message_at_tip);

        RelativeLayout rlPrivateLetter = (RelativeLayout) mView.findViewById(R.id.rl_message_private_letter);
        RelativeLayout rlNotify = (RelativeLayout) mView.findViewById(R.id.rl_message_notify);
        RelativeLayout rlAt = (RelativeLayout) mView.findViewById(R.id.rl_message_at);

        rlPrivateLetter.setOnClickListener(this);
        rlNotify.setOnClickListener(this);
        rlAt.setOnClickListener(this);

        PageChangeListener pageChangeListener = new PageChangeListener();
        vp_message_notify.addOnPageChangeListener(pageChangeListener);

        setIndicatorSize(pagerCount);
        adapter = new HomePageAdapter(getChildFragmentManager());
        vp_message_notify.setAdapter(adapter);
        setUnReadMsg();
    }

    private void getGCMPosition() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            int position = mBundle.getInt("position", -1);
            Logger.debug("lrn", "onCreateView--接收到的position:  " + position);
            switch (position) {
                case 0:
                    vp_message_notify.setCurrentItem(0, true);
                    break;
                case 2:
                    vp_message_notify.setCurrentItem(1, true);
                    break;
            }
        }
    }

    private void setUnReadMsg() {
        boolean flag;
        AppSettings mAppSetting = AppSettings.getInstance();
        UserBean user = mAppSetting.getUser();

        if (user != null) {
            String userId = user.getUser_id();
            int notifyCount = mAppSetting.getNoticeCount(userId) + mAppSetting.getCommentCount(userId) + mAppSetting.getRewardCount(userId) + mAppSetting.getGiftCount(userId);
            int privateCount = mAppSetting.getPrivateLetterCount(userId);
            int atCount = mAppSetting.getAtMessageCount(userId);

            flag = (notifyCount == 0);
            if (flag) {
                iv_message_notify_tip.setVisibility(View.GONE);
            } else {
                iv_message_notify_tip.setVisibility(View.VISIBLE);
            }

            flag = (privateCount == 0);
            if (flag) {
                iv_message_private_letter_tip.setVisibility(View.GONE);
            } else {
                iv_message_private_letter_tip.setVisibility(View.VISIBLE);
            }

            flag = (atCount == 0);
            if (flag) {
                iv_message_at_tip.setVisibility(View.GONE);
            } else {
                iv_message_at_tip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (vp_message_notify != null) {
            if (vp_message_notify.getCurrentItem() == 0) {
                CommonTools.sendScreenView(getActivity(), "message-system-page");
            } else if (vp_message_notify.getCurrentItem() == 1) {
                CommonTools.sendScreenView(getActivity(), "message-at-page");
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollIndicator(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            Logger.info(TAG, "onPageSelected  " + position);
            switch (position) {
                case 0:
                    //通知
                    CommonTools.sendScreenView(getActivity(), "message-system-page");
                    break;
                case 1:
                    //at消息
                    CommonTools.sendScreenView(getActivity(), "message-at-page");
                    if (presenter != null) {
                        presenter.loadUnReadMessages();
                    }
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    private void scrollIndicator(int position, float offset) {
        int width = (int) (indicatorWidth * position + indicatorWidth * offset);
        ObjectAnimator.ofFloat(message_notify_indicator, "translationX", width).setDuration(0).start();
    }

    /**
     * Sets the indicator width to an equal share of the screen width.
     *
     * @param count number of pages
     */
    private void setIndicatorSize(int count) {
        int deviceWidth = ViewUtils.getScreenWidth();
        ViewGroup.LayoutParams layoutParams = message_notify_indicator.getLayoutParams();
        if (count != 0) {
            indicatorWidth = deviceWidth / count;
            layoutParams.width = indicatorWidth;
            message_notify_indicator.requestLayout();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_message_private_letter:
                //私信
                CommonTools.trackEventWithLabel("消息中心tab切换","message-3-click","消息页");
                vp_message_notify.setCurrentItem(1);
                break;
            case R.id.rl_message_notify:
                //通知
                CommonTools.trackEventWithLabel("消息中心tab切换","message-1-click","消息页");
                vp_message_notify.setCurrentItem(0);
                break;
            case R.id.rl_message_at:
                //at
                CommonTools.trackEventWithLabel("消息中心tab切换","message-2-click","消息页");
                vp_message_notify.setCurrentItem(2);
                break;
        }
    }

    public int getCurrentPage() {
        return vp_message_notify.getCurrentItem();
    }

    /**
     * create HomePage fragment
     */
    public Fragment createHomeFm(int position) {
        if (homeFMCache == null) {
            homeFMCache = new SparseArray<>();
        }
        Fragment fragment = homeFMCache.get(position);
        Logger.info(TAG, "fragment");

        if (fragment == null) {
            Logger.info(TAG, "fragment==null:" + position);

            switch (position) {
                case 0:
                    Logger.info(TAG, "notifications");

                    boolean newMsg = getArguments().getBoolean ("unReadMsg", false);
                    Bundle arguments = new Bundle();
                    arguments.putBoolean ("unReadMsg", newMsg);

                    NotificationFragment notificationFragment = new NotificationFragment ();
                    notificationFragment.setArguments(arguments);
                    fragment = notificationFragment;
                    break;

                case 1:
                    Logger.info(TAG, "at");
                    fragment = new AtMessageFragment();
                    break;
            }
            homeFMCache.put(position, fragment);
        }
        return fragment;
    }

    public void cleanHomeFMMap() {
        if (homeFMCache != null) {
            homeFMCache.clear();
        }
    }


    private class HomePageAdapter extends FragmentPagerAdapter {

        private HomePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = createHomeFm(position);
            return fragment;
        }

        @Override
        public int getCount() {
            return pagerCount;
        }
    }
    @Override
    public void onMsg(Object from, String name, Object... args) {
        if("UPDATE_UNREAD_MSG".equals(name)){
            String updateData = ((String)args[0]);
            if (updateData != null){
                if ("notify".equals(updateData)){
                    setNotifyDismiss();
                }

                if ("privatemessage".equals(updateData)){
                    setPrivateMessageDismiss();
                }

                if ("at".equals(updateData)){
                    setAtDismiss();
                }
            }
        }
    }

    public void setNotifyDismiss(){
        if (iv_message_notify_tip != null)
            iv_message_notify_tip.setVisibility(View.GONE);
    }

    public void setPrivateMessageDismiss(){
        if (iv_message_private_letter_tip != null)
            iv_message_private_letter_tip.setVisibility(View.GONE);
    }

    public void setAtDismiss(){
        if (iv_message_at_tip != null)
            iv_message_at_tip.setVisibility(View.GONE);
    }

    @Override
    public void onUnReadMsgSuccess(UnReadMessageBean.UnReadMessage data) {
        if (data.getNew_type_sixth_count() == 0 && data.getNew_type_eight_count() == 0){
            setAtDismiss();
        }
    }

    @Override
    public void onUnReadMsgFailure() {

    }

    @Override
    public void onDestroyView() {
        Logger.info(TAG,"onDestroyView");
        EventBus.unregisterKey("UPDATE_UNREAD_MSG",this);
        super.onDestroyView();

    }
}
