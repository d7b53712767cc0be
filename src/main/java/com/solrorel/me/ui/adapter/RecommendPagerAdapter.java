/*
 * Pages through recommended users, one page per user; each page shows a header for that user over
 * a two-column staggered grid of the user's videos, fetched from the server 20 at a time. Page
 * views are recycled: destroyItem keeps a weak reference to the last removed page, and
 * instantiateItem reuses that page when it is still alive and detached, rebinding it through a
 * holder kept in the view's tag. Each holder registers for ADD_FRIEND and CANCEL_FRIEND events, so
 * a follow change made on one page updates any page showing the same user. The pager field tracks
 * the last instantiated page, and notifyDataSetChanged and clear act on that page.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.viewpager.widget.PagerAdapter;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solrorel.me.R;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.UserRankBean;
import com.solrorel.me.bean.UserSelfVideosBean;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.HeadParser;
import com.solrorel.me.tools.AnalyticsTracker;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.activity.FollowersAndFansActivity;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.activity.PrivateLetterChatActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.widgets.ScrollPauseRecyclerView;
import com.solrorel.me.ui.widgets.SpacesActivitiesItemDecoration;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendPagerAdapter extends PagerAdapter
{
    private static final String TAG = "RecommendPagerAdapter";
    private Context context;
    private ArrayList<UserRankBean.UserRank> list;
    /**
     * The page returned by the latest instantiateItem call; refreshData and release are applied to
     * this page alone.
     */
    private RecommendPageView pager;
    /**
     * Weak reference to the most recently removed page, so it can be reused without keeping it
     * from garbage collection.
     */
    private WeakReference<RecommendPageView> weakPager;

    public RecommendPagerAdapter(Context context, ArrayList<UserRankBean.UserRank> list)
    {
        this.list = list;
        this.context = context;
    }

    /**
     * After the base notification, also refreshes the follow display of the page held in pager, if
     * there is one.
     */
    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
        if (pager != null)
        {
            pager.refreshData();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        Logger.debug("pagerdebug", "destroyItem" + position);
        container.removeView((View) object);
        // Each removal overwrites the previous reference, so at most one detached page is held for
        // reuse.
        weakPager = new WeakReference<RecommendPageView>((RecommendPageView) object);
    }

    @Override
    public int getCount()
    {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Reuse needs the referent to still exist; once it has been collected, get() returns null
        // and a new page is built.
        if (weakPager != null && weakPager.get() != null)
        {
            pager = weakPager.get();
            // A cached page that is still a child of the container cannot be added a second time,
            // so a fresh page is built; a detached cached page is reused instead.
            if (container.indexOfChild(pager) >= 0)
            {
                Logger.debug("pagerdebug", "new pager 缓存 " + position);
                pager = new RecommendPageView(context);
            } else
            {
                Logger.debug("pagerdebug", "缓存" + position);
            }
        } else
        {
            Logger.debug("pagerdebug", "new pager" + position);
            pager = new RecommendPageView(context);
        }
        // Binding comes before addView, so new and reused pages alike start loading their user's
        // videos.
        pager.bindUser(list.get(position));
        container.addView(pager);
        return pager;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    /**
     * Cancels the request, empties the videos and unregisters events for the page in pager, then
     * clears the weak reference so no detached page is reused after this.
     */
    public void clear()
    {
        if (pager != null)
        {
            pager.release();
        }
        if (weakPager != null)
        {
            weakPager.clear();
        }
    }

    private class RecommendPageView extends RelativeLayout
    {
        private RecommendPageHolder holder;
        private final View contentView;
        /**
         * Next page number sent as pn; the holder shares it, advances it after each non-empty
         * response, and reset sets it back to 0.
         */
        private int page = 0;
        /**
         * Sent as rn, the number of videos asked for in each request.
         */
        private final int pageSize = 20;

        /**
         * Asks the video adapter to refresh row 0 with the "follow" argument, the same call made
         * after a follow change.
         */
        public void refreshData()
        {
            if (holder != null && holder.adapter != null)
            {
                holder.adapter.refreshFollow(0, "follow");
            }
        }

        public void release()
        {
            if (holder != null)
            {
                holder.cancelRequests();
            }
        }

        public RecommendPageView(Context context)
        {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.item_recommend_pop, null);
            addView(contentView);
        }

        /**
         * The holder is created once per page view and kept in its tag; on a rebind it is reset
         * first, which cancels the previous user's request and empties the grid before the new
         * user is bound.
         */
        public void bindUser(UserRankBean.UserRank user)
        {
            // 复用ViewHolder
            if (getTag() instanceof RecommendPageHolder)
            {
                Logger.debug(TAG, "ViewHolder 缓存");
                holder = (RecommendPageHolder) getTag();
                holder.reset();
            } else
            {
                Logger.debug(TAG, "new ViewHolder");
                holder = new RecommendPageHolder(contentView);
            }
            setTag(holder);
            holder.bindUser(user);
        }

        /**
         * Holds one page's widgets, video list and request state, and handles both header actions
         * and follow events for the user currently bound.
         */
        private class RecommendPageHolder implements EventListener, RecommendUsercenterAdapter.OnHeaderActionListener
        {
            private UserRankBean.UserRank user;
            private ScrollPauseRecyclerView recyclerView;
            /**
             * Backing list given to the video adapter; each change is followed by refreshItems so
             * the grid redraws.
             */
            private List<UserSelfVideosBean.UserVideos> videos = new ArrayList<>();
            private SwipeRefreshLoadMoreLayout refreshLayout;
            private RecommendUsercenterAdapter adapter;
            /**
             * The latest video request, kept so reset and cancelRequests can cancel it.
             */
            private RequestHandle currentRequest;
            /**
             * True while a follow or unfollow request is in flight; it blocks a second request
             * until the first succeeds or fails.
             */
            private boolean loadingFollow = false;

            private RecommendPageHolder(View view)
            {
                Logger.debug(TAG, "ViewHolder");
                // Registered once per holder, here, and unregistered in cancelRequests.
                EventBus.register(this, new String[]{"ADD_FRIEND", "CANCEL_FRIEND"});
                recyclerView = (ScrollPauseRecyclerView) view.findViewById(R.id.lv_recommend_usercenter);
                refreshLayout = (SwipeRefreshLoadMoreLayout) view.findViewById(R.id.swrfl_recommend_usercenter);
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                SpacesActivitiesItemDecoration spacesActivitiesItemDecoration = new SpacesActivitiesItemDecoration(DensityUtils.dp2px(context, 4));
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(spacesActivitiesItemDecoration);
                // Pull-to-refresh is turned off; only the load-more gesture stays active, and it
                // fetches the next page for the bound user.
                refreshLayout.setEnabled(false);
                refreshLayout.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener()
                {
                    @Override
                    public void onLoadMore()
                    {
                        loadVideos(user.getUser_id(), RecommendPageHolder.this, true);
                    }
                });
                adapter = new RecommendUsercenterAdapter(context, videos);
                recyclerView.setAdapter(adapter);
                adapter.setOnHeaderActionListener(this);
            }

            /**
             * Called through release when the pager is cleared: it cancels the video request,
             * empties the list and stops receiving follow events.
             */
            private void cancelRequests()
            {
                if (currentRequest != null)
                {
                    currentRequest.cancel();
                }
                videos.clear();
                EventBus.unregister(this);
            }


            @Override
            public void onFollowingClick()
            {
                if (context != null)
                {
                    if(!NetworkUtils.isNetworkAvailable()){
                       ToastUtils2.showToast(context,context.getString(R.string.message_checknet));
                    }else {
                        if (user != null && !TextUtils.isEmpty(user.getUser_id()))
                            FollowersAndFansActivity.start(context, user.getUser_id(), false);
                    }
                }
            }

            @Override
            public void onFollowersClick()
            {
                if (context != null)
                {
                    if(!NetworkUtils.isNetworkAvailable()){
                        ToastUtils2.showToast(context,context.getString(R.string.message_checknet));
                    }else {
                        if (user != null && !TextUtils.isEmpty(user.getUser_id()))
                            FollowersAndFansActivity.start(context, user.getUser_id(), true);
                    }
                }
            }

            @Override
            public void onAvatarClick()
            {
                if (context != null)
                {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastUtils2.showToast(context, context.getString(R.string.message_checknet));
                    } else {
                        if (user != null && !TextUtils.isEmpty(user.getUser_id()))
                            UserCenterActivity.start(context, user.getUser_id());
                    }
                }
            }

            /**
             * Requires a network connection, a bound user with an id, and a signed-in account;
             * with no sign-in it opens the login screen, and when the bound user is the signed-in
             * user it does nothing.
             */
            @Override
            public void onEditClick()
            {
                if (context != null)
                {
                    if (!NetworkUtils.isNetworkAvailable())
                    {
                        ToastUtils2.showToast(context, context.getString(R.string.message_checknet));
                    } else
                    {
                        if (user != null && !TextUtils.isEmpty(user.getUser_id()))
                        {
                            if (!CommonTools.hasUserId())
                            {
                                LoginActivity.start(context);
                            } else
                            {
                                if (!AppSettings.getInstance().getUser().getUser_id().equals(user.getUser_id()))
                                    toggleFollow();
                            }
                        }
                    }
                }
            }

            /**
             * Unlike the other header actions, this one skips the network check and opens the chat
             * screen with the user's id, icon and name as extras.
             */
            @Override
            public void onPrivateLetterClick()
            {
                if (user != null && user.getUser_id() != null && context != null)
                {
                    Intent intent = new Intent(context, PrivateLetterChatActivity.class);
                    intent.putExtra("u_id", user.getUser_id());
                    intent.putExtra("u_icon", user.getUser_icon());
                    intent.putExtra("u_name", user.getUser_name());
                    context.startActivity(intent);
                }
            }

            private void toggleFollow()
            {
                // A tap made while a request is pending is dropped rather than queued.
                if (!loadingFollow)
                {
                    loadingFollow = true;
                    final String targetUserId = user.getUser_id();
                    // An is_followed of "0" means not followed, so this request follows; any other
                    // value sends a cancel. For example "0" sends type=follow and becomes "1" on
                    // success.
                    final boolean follow = user.getIs_followed().equals("0");
                    Map<String, String> body = new HashMap<>();
                    body.put("u_id", targetUserId);
                    Map<String, String> header = new HashMap<>();
                    if (follow)
                    {
                        header.put("type", "follow");
                    } else
                    {
                        header.put("type", "cancel");
                    }

                    // The action travels in a header named type, and the target id travels in the
                    // form body.
                    ApiClient.postForm(ApiUrls.baseUrl + ApiUrls.followUser, header, body, new ResponseCallback()
                    {
                        @Override
                        public void onFailure(int statusCode, Throwable error)
                        {
                            // Clearing the flag on failure lets the user try again.
                            loadingFollow = false;
                        }

                        @Override
                        public void onSuccess(int code, String res)
                        {
                            // Cleared before parsing, so a parse error still frees the next
                            // toggle.
                            loadingFollow = false;
                            try
                            {
                                // Only a status of 0 in the response head changes the follow state.
                                BaseBean.Head head = HeadParser.parseHead(res);
                                if (user != null && context != null && head != null && head.getStatus() == 0)
                                {
                                    if (follow)
                                    {
                                        user.setIs_followed("1");
                                        // Posted with the callback as sender; registered holders,
                                        // including this one while registered, receive it and
                                        // update any page that shows the same user.
                                        EventBus.post(this, "ADD_FRIEND", user.getUser_id());
                                        AnalyticsTracker.getInstance().trackEvent("ABTest", "点击关注", "recommend-pager", null, "点击关注");
                                    } else
                                    {
                                        EventBus.post(this, "CANCEL_FRIEND", user.getUser_id());
                                        user.setIs_followed("0");
                                    }
                                    // Redraws the header's follow display to match the new state.
                                    adapter.refreshFollow(0, "follow");
                                }
                            } catch (Exception e)
                            {
                                Logger.error("RecommendPagerAdapter", e.getLocalizedMessage());
                            }
                        }
                    });
                }
            }

            public void bindUser(UserRankBean.UserRank user)
            {
                this.user = user;
                adapter.setUserRank(user);
                loadVideos(user.getUser_id(), this, false);
            }

            /**
             * 加载视频数据
             **/
            private void loadVideos(String userId, final RecommendPageHolder holder, final boolean isLoadMore)
            {
                // Without a network connection it shows a toast and sends nothing. Otherwise it
                // requests page number page, with pageSize videos, for the user; a fresh load
                // replaces the list, while isLoadMore appends to it.
                if (!NetworkUtils.isNetworkAvailable())
                {
                    if (context != null)
                    {
                        ToastUtils2.showToast(context, context.getString(R.string.message_checknet));
                    }
                } else
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("pn", String.valueOf(page));
                    params.put("rn", String.valueOf(pageSize));
                    // An empty user id leaves user_id out of the query.
                    if (!TextUtils.isEmpty(userId))
                    {
                        params.put("user_id", userId);
                    }
                    currentRequest = ApiClient.get(ApiUrls.baseUrl + ApiUrls.userVideos, params, new ResponseCallback()
                    {
                        @Override
                        public void onSuccess(int statusCode, String response)
                        {
                            if (context != null)
                            {
                                // Stops the load-more indicator before parsing, so the indicator
                                // stops whatever the response contains.
                                holder.refreshLayout.setLoadingMore(false);
                                if (!TextUtils.isEmpty(response))
                                {
                                    UserSelfVideosBean data = JsonUtils.fromJson(response, UserSelfVideosBean.class);
                                    if (data != null)
                                    {
                                        int status = data.getHead().getStatus();
                                        if (status == 0)
                                        {
                                            UserSelfVideosBean.Body body = data.getBody();
                                            if (body != null)
                                            {
                                                List<UserSelfVideosBean.UserVideos> list = body.getList();
                                                if (list != null)
                                                {
                                                    // A fresh load clears the old videos and, when the
                                                    // body has a live entry that is currently live, puts
                                                    // it at the front of the new list.
                                                    if (!isLoadMore)
                                                    {
                                                        holder.videos.clear();
                                                        UserSelfVideosBean.UserVideos live = body.getLive();
                                                        if (live != null && live.isLive())
                                                        {
                                                            list.add(0, live);
                                                        }
                                                    }
                                                    // page advances only on a non-empty response, so an
                                                    // empty result asks for the same pn again next time;
                                                    // a first load returning 20 items moves page from 0
                                                    // to 1, and the next load-more sends pn=1.
                                                    if (list.size() > 0)
                                                    {
                                                        page++;
                                                        holder.videos.addAll(list);
                                                    }
                                                    holder.adapter.refreshItems();
                                                }
                                            }
                                        } else if (100 == status)
                                        {
                                            // Status 100 opens the login screen instead of showing
                                            // videos.
                                            LoginActivity.start(context);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error)
                        {
                            if (context != null)
                            {
                                // On failure only the indicator is stopped; the list and page
                                // number stay as they were.
                                holder.refreshLayout.setLoadingMore(false);
                            }
                        }
                    });
                }
            }

            /**
             * Prepares a recycled holder for a new user: cancelling the old request keeps its
             * response out of the new user's grid, paging restarts at 0, and the grid scrolls to
             * the top and empties.
             */
            private void reset()
            {
                if (currentRequest != null)
                {
                    currentRequest.cancel();
                }
                page = 0;
                if (recyclerView != null)
                {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                }
                videos.clear();
                adapter.refreshItems();
            }


            /**
             * Routes the two registered event names to onFollowStateChanged and ignores any
             * others.
             */
            @Override
            public void onMsg(Object sender, String msg, Object... arg)
            {
                if ("ADD_FRIEND".equals(msg))
                {
                    onFollowStateChanged(true, arg);
                } else if ("CANCEL_FRIEND".equals(msg))
                {
                    onFollowStateChanged(false, arg);
                }
            }

            /**
             * Compares the event's first argument with the bound user's id and ignores events for
             * other users; on a match it sets is_followed to "1" or "0" and refreshes the header.
             */
            private void onFollowStateChanged(boolean follow, Object... arg)
            {
                if (user != null && context != null)
                {
                    //判断uid是否一致
                    if (arg[0] != null && arg[0].equals(user.getUser_id()))
                    {
                        if (follow)
                        {
                            user.setIs_followed("1");
                        } else
                        {
                            user.setIs_followed("0");
                        }
                        if (adapter != null)
                        {
                            adapter.refreshFollow(0, "follow");
                        }
                    }
                }
            }
        }
    }
}
