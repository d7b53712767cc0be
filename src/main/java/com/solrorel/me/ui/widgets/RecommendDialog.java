/*
 * Shows a full-width dialog that pages sideways through a list of ranked users, one page per user,
 * each with a profile header and a two-column grid of that user's videos loaded page by page from
 * the server. While the dialog is up, the host Activity's window is dimmed. RecommendPagerAdapter
 * builds a Pager for each position and reuses the last destroyed one if it is still alive. Each
 * Pager owns a ViewHolder that loads videos, handles header taps such as following, and listens on
 * EventBus for ADD_FRIEND and CANCEL_FRIEND so its follow state matches other screens. The user
 * list is read directly by the adapter, and setUsers replaces it.
 */
package com.solrorel.me.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.solrorel.me.R;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.UserRankBean;
import com.solrorel.me.bean.UserSelfVideosBean;
import com.solrorel.me.http.HttpUrl;
import com.solrorel.me.http.SimpleNetWorkManager;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetWorkTypeUtils;
import com.solrorel.me.tools.PreferencesManager;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.activity.FollowersAndFansActivity;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.activity.PrivateLetterChatActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.adapter.RecommendUsercenterAdapter;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendDialog extends AlertDialog {

    /**
     * Tag for the Logger lines written when a ViewHolder is reused or created and when a video
     * request is cancelled.
     */
    static final String TAG = RecommendDialog.class.getSimpleName();
    /**
     * Kept unwrapped, apart from the themed dialog context, because setWindowBg casts it to
     * Activity, so it must be one; toasts, inflating and starting activities all go through it.
     */
    Context context;
    private RecommendPagerAdapter recommendPagerAdapter;
    private ViewPager vp_recommend;
    /**
     * Read directly by the adapter's getCount and instantiateItem; onCreate calls list.size(), so
     * it must be non-null when the dialog is first shown.
     */
    private ArrayList<UserRankBean.UserRank> list;
    /**
     * Page to open on; used once in onCreate and only when it lies inside the list.
     */
    private int choosePositoin;

    public RecommendDialog(Context context, ArrayList<UserRankBean.UserRank> list, int position) {
        // The dialog itself is built on a ContextThemeWrapper carrying the CustomDialog style.
        super(new ContextThemeWrapper(context,R.style.CustomDialog));
        this.context = context;
        this.list = list;
        choosePositoin = position;
    }

    /**
     * Before onCreate the adapter does not exist yet, so the new list is simply used once the
     * pager is built.
     */
    public void setUsers(ArrayList<UserRankBean.UserRank> list) {
        this.list = list;
        if (null != recommendPagerAdapter) {
            recommendPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dims the host window first; dismiss restores full opacity, so the two calls keep the alpha
     * balanced.
     */
    public void show() {
        setWindowBg(0.4f);
        super.show();
    }

    public void dismiss() {
        super.dismiss();
        setWindowBg(1f);
    }

    /**
     * Changes the alpha of the host Activity's whole window, not the dialog's, by editing its
     * layout params and writing them back: 0.4 while shown, 1 after dismiss.
     */
    private void setWindowBg(float alpha) {
        WindowManager.LayoutParams wl = ((Activity)context).getWindow().getAttributes();
//这句就是设置窗口里崆件的透明度的．０.０全透明．1.0不透明．
        wl.alpha = alpha;
//每次写上边的两句后，一定要再写一句，否则设置无效
        ((Activity)context).getWindow().setAttributes(wl);
    }


    /**
     * Touches that no view in the dialog consumed are handed to the ViewPager, so a swipe in an
     * empty area such as a page margin still turns pages.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return vp_recommend.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content view is set, which is why this
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Window attributesWindow;
        if ((attributesWindow = getWindow()) != null) {
            WindowManager.LayoutParams params = attributesWindow.getAttributes();
            // Only the width is forced to MATCH_PARENT, so the pager spans the screen.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributesWindow.setAttributes(params);
        }
        setContentView(R.layout.pop_recommend);
        // The back arrow and the close button both just dismiss, which also restores the window
        // alpha.
        findViewById(R.id.ib_backarrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.ib_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        vp_recommend = (ViewPager) findViewById(R.id.vp_recommend);
        // 13dp gap between neighbouring pages.
        vp_recommend.setPageMargin(DensityUtils.dp2px(context, 13));
        recommendPagerAdapter = new RecommendPagerAdapter();
        vp_recommend.setAdapter(recommendPagerAdapter);
        // An out-of-range position is ignored and the pager stays on page 0; false skips the
        // scroll animation.
        if (choosePositoin < list.size()) {
            vp_recommend.setCurrentItem(choosePositoin, false);
        }
        // Setting a listener, even an empty one, makes the pager view clickable.
        vp_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * One page: a RelativeLayout wrapping the inflated item_recommend_pop layout. Its ViewHolder
     * is cached in the view's tag, so a reused Pager keeps its views and adapter and only has its
     * state reset.
     */
    class Pager extends RelativeLayout {
        /**
         * Page size sent as rn with every video request.
         */
        private final int rn = 20;
        /**
         * Next page number sent as pn; starts at 0 and advances only when a non-empty page
         * arrives.
         */
        int Selfpn = 0;
        private final View contentView;
        private ViewHolder holder;

        public Pager(Context context) {
            super(context);
            // Inflated with a null parent and then added, so the XML root's layout attributes are
            // not resolved against this layout.
            contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_recommend_pop, null);
            addView(contentView);
        }

        /**
         * A Pager that already has a ViewHolder in its tag is being reused, so its paging, scroll
         * and videos are cleared before the new user is bound and the first request goes out.
         * instantiateItem calls this before adding the page, so holder is set by the time
         * onAttachedToWindow registers it.
         */
        public void initData(UserRankBean.UserRank userRank) {
            if (getTag() instanceof ViewHolder) {
                Logger.d(TAG, "ViewHolder 缓存");
                holder = (ViewHolder) getTag();
                holder.resetStatus();
            } else {
                Logger.d(TAG, "new ViewHolder");
                holder = new ViewHolder(contentView);
            }
            setTag(holder);
            holder.setData(userRank);
        }

        // The page's holder hears follow messages only while the page is shown, so a page that
        // the pager drops, or a dismissed dialog, is no longer held by the bus.
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            EventBus.register(holder, "ADD_FRIEND", "CANCEL_FRIEND");
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            EventBus.unregister(holder);
        }
        /**
         * Redraws item 0 with the "follow" payload; the pager adapter calls this after a data
         * change.
         */
        public void notifyFollow(){
            if (null != holder && null != holder.adapter) {
                holder.adapter.notifyItemChanged(0,"follow");
            }
        }

        /**
         * The ViewHolder registers with EventBus in its constructor; its Pager unregisters it when
         * the page leaves the window and registers it again when the page comes back.
         */
        class ViewHolder implements EventListener, RecommendUsercenterAdapter.OnHeaderActionListener {
            /**
             * User shown on this page; replaced by setData and updated in place when the follow
             * state changes.
             */
            UserRankBean.UserRank bean;
            RecommendUsercenterAdapter adapter;
            /**
             * Shared with the adapter and always cleared or filled in place, never replaced, so
             * the adapter keeps seeing the same list.
             */
            List<UserSelfVideosBean.UserVideos> videoList = new ArrayList<>();
            /**
             * True while a follow request is in flight; follow() ignores further taps until
             * success or failure clears it.
             */
            boolean isFollowing = false;
            private ScrollPauseRecyclerView lv_recommend_usercenter;
            SwipeRefreshLoadMoreLayout swrfl_recommend_usercenter;

            private ViewHolder(View root) {
                EventBus.register(this, "ADD_FRIEND", "CANCEL_FRIEND");
                lv_recommend_usercenter = (ScrollPauseRecyclerView) root.findViewById(R.id.lv_recommend_usercenter);
                swrfl_recommend_usercenter = (SwipeRefreshLoadMoreLayout) root.findViewById(R.id.swrfl_recommend_usercenter);

                // Two-column vertical staggered grid with 4dp spacing from the item decoration.
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                SpacesActivitiesItemDecoration decoration = new SpacesActivitiesItemDecoration(DensityUtils.dp2px(context, 4));
                lv_recommend_usercenter.setLayoutManager(layoutManager);
                lv_recommend_usercenter.addItemDecoration(decoration);

                // Pull gesture switched off; more videos are fetched only through the load-more
                // callback, which asks for the next page of the current user.
                swrfl_recommend_usercenter.setEnabled(false);
                swrfl_recommend_usercenter.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        requestVideoInfo(bean.getUser_id(), ViewHolder.this, true);
                    }
                });
                // The adapter draws from videoList and reports header taps back to this holder.
                adapter = new RecommendUsercenterAdapter(context, videoList);
                lv_recommend_usercenter.setAdapter(adapter);
                adapter.setOnHeaderActionListener(this);
            }

            /**
             * Like the other header handlers, it shows a toast and stops when there is no network,
             * then needs a non-empty user id; it opens the same screen as onFollowersClick, with
             * the flag false instead of true.
             */
            @Override
            public void onFollowingClick() {
                if (null != context) {
                    if (!NetWorkTypeUtils.isNetAvailable()) {
                        ToastUtils.showToast(context, context.getString(R.string.message_checknet));
                        return;
                    }
                    if (null != bean && !TextUtils.isEmpty(bean.getUser_id())) {
                        FollowersAndFansActivity.start(context, bean.getUser_id(), false);
                    }
                }
            }


            @Override
            public void onFollowersClick() {
                if (null != context) {
                    if (!NetWorkTypeUtils.isNetAvailable()) {
                        ToastUtils.showToast(context, context.getString(R.string.message_checknet));
                        return;
                    }
                    if (null != bean && !TextUtils.isEmpty(bean.getUser_id())) {
                        FollowersAndFansActivity.start(context, bean.getUser_id(), true);
                    }
                }
            }

            /**
             * Opens the shown user's center page, with the same network and id checks.
             */
            @Override
            public void onAvatarClick() {
                if (null != context) {
                    if (!NetWorkTypeUtils.isNetAvailable()) {
                        ToastUtils.showToast(context, context.getString(R.string.message_checknet));
                        return;
                    }
                    if (null != bean && !TextUtils.isEmpty(bean.getUser_id())) {
                        UserCenterActivity.start(context, bean.getUser_id());
                    }
                }
            }

            /**
             * This handler toggles following: a logged-out user is sent to login, a logged-in user
             * toggles follow for anyone but themselves, and a tap on one's own profile does
             * nothing.
             */
            @Override
            public void onEditClick() {
                if (null != context) {
                    if (!NetWorkTypeUtils.isNetAvailable()) {
                        ToastUtils.showToast(context, context.getString(R.string.message_checknet));
                        return;
                    }
                    if (null != bean && !TextUtils.isEmpty(bean.getUser_id())) {
                        if (!CommonTools.hasUserId()) {
                            LoginActivity.start(context);
                            return;
                        }
                        if ( !PreferencesManager.getInstance().getUser().getUser_id().equals(bean.getUser_id())) {
                            follow();
                        }
                    }

                }
            }

            /**
             * Opens a private chat with the shown user, passing id, icon and name as extras;
             * unlike the other handlers it does not check the network first.
             */
            @Override
            public void onPrivateLetterClick() {
                if (null != bean && null != bean.getUser_id() && null != context) {
                    Intent privateChatIntent = new Intent(context, PrivateLetterChatActivity.class);
                    privateChatIntent.putExtra("u_id", bean.getUser_id());
                    privateChatIntent.putExtra("u_icon", bean.getUser_icon());
                    privateChatIntent.putExtra("u_name", bean.getUser_name());
                    context.startActivity(privateChatIntent);
                }
            }

            /**
             * Posts the user id to the follow endpoint; the same call serves follow and unfollow.
             * On status 0 the local is_followed flips: "0" becomes "1" and ADD_FRIEND is posted
             * with the user id, and "1" becomes "0" with CANCEL_FRIEND.
             */
            private void follow() {
                if (!isFollowing) {
                    isFollowing = true;
                    Map map = new HashMap<>();
                    map.put("u_id", bean.getUser_id());
                    SimpleNetWorkManager.post(HttpUrl.host + HttpUrl.userFollowPath, map, new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, final String responseBody) {
                            // Cleared before parsing, so a later tap can retry even when the
                            // response is unusable.
                            isFollowing = false;
                            // This local bean is the response and shadows the holder's field, so
                            // the shown user is reached through ViewHolder.this.bean.
                            BaseBean bean = JsonUtils.fromJson(responseBody, BaseBean.class);
                            if (null == bean || (null == bean.getHead() || bean.getHead().getStatus() != 0)) return;
                            if (null == ViewHolder.this.bean) {
                                return;
                            }
                            if ("0".equals(ViewHolder.this.bean.getIs_followed())) {
                                //执行关注
                                ViewHolder.this.bean.setIs_followed("1");
                            } else {
                                //取消关注
                                ViewHolder.this.bean.setIs_followed("0");
                            }
                            // Broadcast so other listeners holding the same user can update; this
                            // holder is registered for these types too, and for it
                            // addOrCancelFriend just sets the same value again.
                            if ("1".equals(ViewHolder.this.bean.getIs_followed())) {
                                EventBus.post(this, "ADD_FRIEND", ViewHolder.this.bean.getUser_id());
                            } else {
                                EventBus.post(this, "CANCEL_FRIEND", ViewHolder.this.bean.getUser_id());
                            }
                            // The redraw is skipped once the dialog is no longer showing.
                            if (RecommendDialog.this.isShowing() && null != RecommendDialog.this.context) {
                                adapter.notifyItemChanged(0, "follow");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                            isFollowing = false;
                        }
                    });
                }
            }

            /**
             * Stores the user, passes it to the adapter, then asks for the first page, which
             * replaces any videos already held.
             */
            public void setData(UserRankBean.UserRank userRank) {
                bean = userRank;
                adapter.setUserRank(bean);
                requestVideoInfo(userRank.getUser_id(), ViewHolder.this, false);
            }

            /**
             * Loads one page of videos with pn=Selfpn, rn=20 and user_id when non-empty. On status
             * 0 a first-page call clears the list, and a non-empty page is appended and advances
             * Selfpn. Example: the first call sends pn=0, 20 videos arrive, Selfpn becomes 1, and
             * load-more then sends pn=1; an empty page leaves Selfpn as it is. Status 100 opens
             * login, and responses that arrive after the dialog closes are dropped.
             */
            final void requestVideoInfo(String user_id, final ViewHolder holder, final boolean isLoadMore) {
                if (!NetWorkTypeUtils.isNetAvailable()) {
                    if (null != context) {
                        ToastUtils.showToast(context, context.getString(R.string.message_checknet));
                    }
                    return;
                }
                Map params = new HashMap<>();
                params.put("pn", String.valueOf(Selfpn));
                params.put("rn", String.valueOf(rn));
                if (!TextUtils.isEmpty(user_id))
                    params.put("user_id", user_id);
                SimpleNetWorkManager.getWithParams(HttpUrl.host + HttpUrl.userVideosPath, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        if (null != context && isShowing()) {
                            // The load-more indicator is stopped on every response while the
                            // dialog is showing, before the body is checked.
                            holder.swrfl_recommend_usercenter.setLoadingMore(false);
                            if (!TextUtils.isEmpty(s)) {
                                UserSelfVideosBean bean = JsonUtils.fromJson(s, UserSelfVideosBean.class);
                                if (bean != null) {
                                    int status = bean.getHead().getStatus();
                                    if (status == 0) {
                                        UserSelfVideosBean.Body body = bean.getBody();
                                        if (body != null) {
                                            List<UserSelfVideosBean.UserVideos> list = body.getList();
                                            if (list != null) {
                                                if (!isLoadMore) {
                                                    holder.videoList.clear();
                                                }
                                                if (list.size() > 0) {
                                                    Selfpn++;
                                                    holder.videoList.addAll(list);
                                                }
                                                // Notified even for an empty page, so a freshly
                                                // cleared list is redrawn empty.
                                                holder.adapter.notifyDataSetChanged();
                                            }
                                        }
                                    } else if (100 == status) {
                                        LoginActivity.start(context);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        if (null != context && isShowing()) {
                            holder.swrfl_recommend_usercenter.setLoadingMore(false);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Logger.d(TAG, "self " + " onCancel ");
                        super.onCancel();
                    }
                });
            }

            /**
             * Readies a reused holder for a new user: back to page 0, scrolled to the top and with
             * the old videos gone, so nothing from the previous user shows while the new request
             * runs.
             */
            private void resetStatus() {
                Selfpn = 0;
                if (null != lv_recommend_usercenter) {
                    RecyclerView.LayoutManager layoutManager = lv_recommend_usercenter.getLayoutManager();
                    layoutManager.scrollToPosition(0);
                }
                videoList.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onMsg(Object sender, String type, Object... args) {
                if ("ADD_FRIEND".equals(type)) {
                    addOrCancelFriend(true, args);
                } else if ("CANCEL_FRIEND".equals(type)) {
                    addOrCancelFriend(false, args);
                }
            }

            /**
             * Applies the change only when the first argument equals this page's user id, so pages
             * for other users are untouched, then redraws item 0 with the "follow" payload.
             */
            private void addOrCancelFriend(boolean add, Object... args) {
                if (bean != null && context != null && null != args[0] &&args[0].equals(bean.getUser_id())) {
                    if (add) {
                        bean.setIs_followed("1");
                    } else {
                        bean.setIs_followed("0");
                    }
                    if (null != adapter)
                        adapter.notifyItemChanged(0, "follow");
                }
            }

        }
    }

    /**
     * Each page is the Pager view itself, which is why isViewFromObject compares by identity. The
     * most recently destroyed Pager is kept through a weak reference and handed out again by the
     * next instantiateItem if it has not been collected, which saves an inflate and adapter setup.
     */
    private class RecommendPagerAdapter extends PagerAdapter {
        /**
         * Last Pager removed in destroyItem; held weakly so the page can still be collected.
         */
        private WeakReference<Pager> weakPager;
        /**
         * Last Pager returned from instantiateItem; notifyDataSetChanged refreshes only this one.
         */
        private Pager pager;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {


            // A cached Pager that is still a child of the container cannot be added a second time,
            // so a new one is made; otherwise the cached page is reused and reset by initData.
            if (null != weakPager && null != weakPager.get()) {
                pager = weakPager.get();
                if(container.indexOfChild(pager) >=0){
                    Logger.d("zjj", "new pager 缓存 " + position);
                    pager = new Pager(context);
                } else {
                    Logger.d("zjj", "缓存" + position);
                }
            } else {
                Logger.d("zjj", "new pager" + position);
                pager = new Pager(context);
            }
            // Data is bound before the page is attached, so its holder exists when
            // onAttachedToWindow registers it.
            pager.initData(list.get(position));
            container.addView(pager);
            return pager;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if(null != pager){
                pager.notifyFollow();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.d("zjj", "destroyItem" + position);
            container.removeView((View) object);
            // Remembered so the next instantiateItem can reuse this page.
            weakPager = new WeakReference<>((Pager) object);
        }

        @Override
        public int getCount() {
            // A null list counts as no pages.
            return list == null ? 0 : list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
