/*
 * Shows a paged list of recommended users to follow, filled first from a cached JSON response and
 * then from the server, plus an optional strip of local videos suggested for publishing.
 * Background work (cache parsing, network callbacks, the local video lookup) reports back as
 * RecommendHandler messages, and dispatchMessage routes each message code to the fragment methods
 * that update the list, the refresh spinner and the page state. Pull-to-refresh resets paging to
 * page 0, load-more asks for the next page, and each non-empty page that is applied advances
 * currPn. EventBus messages scroll the list, mark a user as followed or unfollowed, and reload
 * everything after login or logout.
 */
package com.solrorel.me.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.LocalMediaBean;
import com.solrorel.me.bean.UserRankBean;
import com.solrorel.me.bean.UserRankBean.UserRank;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.bean.VideoRankBean;
import com.solrorel.me.executor.ExecutorHolder;
import com.solrorel.me.executor.priority.PriorityExecutor;
import com.solrorel.me.executor.priority.PriorityTask;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.LocalVideoRepository;
import com.solrorel.me.tools.HeadParser;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.activity.MainActivity;
import com.solrorel.me.ui.activity.UploadActivity;
import com.solrorel.me.ui.activity.VideoClipActivity;
import com.solrorel.me.ui.adapter.RecommendAdapter;
import com.solrorel.me.ui.widgets.DividerLine;
import com.solrorel.me.ui.widgets.MyTextView;
import com.solrorel.me.ui.widgets.ScrollPauseRecyclerView;
import com.solrorel.me.ui.widgets.VideoRecommendView;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import com.solrorel.me.json.JsonUtils;

public class RecommendFragment extends BaseFragment implements View.OnClickListener, EventListener {
   private ScrollPauseRecyclerView lv_recommend_user;

   private RecommendAdapter recommendAdapter;

   /**
    * Backing list shared with RecommendAdapter (passed in initViews); displayCache, refreshUI and
    * addOrCancelFriend change it in place, so the adapter keeps seeing the same instance.
    */
   private ArrayList<UserRank> mRankList = new ArrayList<>();

   /**
    * Handle of the most recent recommendation request; each loadData call overwrites it, and
    * onDestroy cancels it.
    */
   private RequestHandle callRecommend;

   /**
    * Message codes for RecommendHandler; each what value selects one branch in dispatchMessage.
    */
   private final static int REFRESH_SUCCESS = 0;

   private final static int LOAD_MORE_SUCCESS = 1;

   private final static int FAILURE = 2;

   private final static int NO_NETWORK = 3;

   private final static int REFRESH_FAILURE = 4;

   private final static int LOAD_DATA = 5;

   private final static int FIND_VIDEO_RECOMMEND = 208;

   /**
    * 分页用到的参数
    */
   private static final String PAGE_ROW_COUNT = "20";

   /**
    * Zero-based page index sent as "pn"; loadData resets it to 0 on refresh, and refreshUI
    * increments it after applying a non-empty page.
    */
   private int currPn = 0;

   private String TAG = "RecommendFragment";

   /**
    * Holds the raw JSON of the last refresh response that parsed, which displayCache reads back on
    * startup.
    */
   public static final String cachekeyUser = "userRecommendJson";// 缓存key

   /**
    * Created by a field initializer with the no-argument Handler constructor, so it is bound to
    * the Looper of the thread that constructs the fragment.
    */
   private RecommendHandler handler = new RecommendHandler(this);

   private SwipeRefreshLoadMoreLayout swrfl;

   private VideoRecommendView vrv_user_recommend;

   /**
    * Stays null until the background lookup in initVideoRecommendData assigns it.
    */
   private List<LocalMediaBean> mVideoRecommendList = null;

   /**
    * Once true it is never reset in this class, so the local video lookup starts at most once per
    * fragment instance.
    */
   private boolean haveCheckVideoRecommend = false;

   /**
    * Set by loadData and fetchNetwrokData; lazyLoad fetches nothing until it is true.
    */
   private boolean isInit = false;

   private boolean isLoad = false;

   /**
    * While true, showVideoRecommendData(true) leaves the video strip as it is.
    */
   private boolean uploadboardShowed = false;

   /**
    * Registers for the four event names handled in onMsg; onDestroy unregisters. initViews must
    * run before initData because the cache runnable calls recommendAdapter.
    */
   @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      EventBus.register(this,
          new String[] { "SEND_ATTENTION_TOP", "ADD_FRIEND", "CANCEL_FRIEND",
              "LOGIN_EXIT" });
      View rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
      setRootView(rootView);
      initViews(rootView);
      initData();
      return rootView;
   }

   private void initViews(View rootView) {
      swrfl = (SwipeRefreshLoadMoreLayout) rootView.findViewById(R.id.swrfl_recommend_user);
      swrfl.setEnableAutoLoadMore(true);
      // A refresh reloads page 0, checks the attention list, and always hides the video strip,
      // because isOnce is false.
      swrfl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override public void onRefresh() {
            // 下拉刷新
            requestDataFromServer(false);
            getAttentionData();
            showVideoRecommendData(false);
         }
      });

      swrfl.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
         @Override public void onLoadMore() {
            // 上拉加载更多
            requestDataFromServer(true);
         }
      });

      lv_recommend_user = (ScrollPauseRecyclerView) rootView.findViewById(R.id.lv_recommend_user);
      lv_recommend_user.setLayoutManager(new LinearLayoutManager(getActivity()));

      DividerLine divider = new DividerLine(1);
      divider.setColor(getResources().getColor(R.color.divider));
      divider.setDividerSize(1);

      lv_recommend_user.addItemDecoration(divider);

      View recommendView = rootView.findViewById(R.id.recommend_view);

      final MyTextView tv_recommend_tip = (MyTextView) rootView.findViewById(R.id.tv_recommend_tip);

      ImageButton ib_recommend_finish = (ImageButton) rootView.findViewById(R.id.ib_recommend_finish);

      recommendView.setVisibility(View.VISIBLE);
      tv_recommend_tip.setText(getResources().getText(R.string.follow_friend_tip));
      tv_recommend_tip.setTextSize(13);
      ib_recommend_finish.setOnClickListener(this);

      // The adapter receives the finish button and the shared mRankList, not a copy.
      recommendAdapter = new RecommendAdapter(getActivity(), ib_recommend_finish, mRankList);
      // 10dp of top padding with clipToPadding off lets the rows scroll up through the padded
      // area.
      lv_recommend_user.setPadding(0, DensityUtils.dp2px(getActivity(), 10), 0, 0);
      lv_recommend_user.setClipToPadding(false);
      lv_recommend_user.setAdapter(recommendAdapter);

      vrv_user_recommend = (VideoRecommendView) rootView.findViewById(R.id.vrv_user_recommend);
      // Close hides the strip, publish opens VideoClipActivity with the chosen media under
      // "localVideo", and an item click opens UploadActivity.
      vrv_user_recommend.setVideoRecommendListener(new VideoRecommendView.VideoRecommendListener() {
         @Override public void onRecommendClose() {
            showVideoRecommendData(false);
         }

         @Override public void onRecommendPublish(LocalMediaBean localMediaBean) {
            Intent i = new Intent(getContext(), VideoClipActivity.class);
            i.putExtra("localVideo", localMediaBean);
            getContext().startActivity(i);
         }

         @Override public void onRecommendItemClick() {
            Intent i = new Intent(getContext(), UploadActivity.class);
            getContext().startActivity(i);
         }
      });
   }

   private void initData() {
      displayCache();
   }


   /**
    * 延迟加载，后台缓存解析也需要时间
    */
   @Override protected void lazyLoad() {
      super.lazyLoad();

      Logger.log(TAG, "lazyLoad");

      // Fetches only after a load path has set isInit, and then only if no load has started yet or
      // the list is still empty.
      if (isInit) {
         if (!isLoad || mRankList.size() == 0) {
            requestDataFromServer(false);
         }
      }
   }


   /**
    * 异步加载缓存数据
    */
   private void displayCache() {
      // Runs off the main thread. mRankList is filled and the adapter is notified later
      // through a post. Every path ends in LOAD_DATA, so the network fetch follows either way.
      PriorityExecutor.getInstance().execute(new PriorityTask(PriorityTask.Priority.HIGH) {
         @Override public void run() {
            Logger.log(TAG, "displayCache");
            String json = CacheUtil.getCache(cachekeyUser);// 获取缓存
            // An empty cache, a failed parse and an empty body each go straight to LOAD_DATA, so
            // the network fetch still follows.
            if (TextUtils.isEmpty(json)) {
               handler.sendEmptyMessage(LOAD_DATA);
            } else {
               UserRankBean bean = JsonUtils.fromJson(json, UserRankBean.class);
               if (bean == null) {
                  handler.sendEmptyMessage(LOAD_DATA);
               } else {
                  final List<UserRank> userRanks = bean.getBody();
                  if (userRanks == null || userRanks.isEmpty()) {
                     handler.sendEmptyMessage(LOAD_DATA);
                  } else {
                     // 默认只勾选前20个
                     for (int i = 0; i < userRanks.size(); i++) {
                        if (i < 20) {
                           userRanks.get(i).setCheck(true);
                        }
                     }
                     // 在主线程刷新UI
                     MainThreadUtil.post(new Runnable() {
                        @Override public void run() {
                           mRankList.clear();
                           mRankList.addAll(userRanks);
                           recommendAdapter.updateFollowButton();
                           recommendAdapter.notifyDataSetChanged();
                           // Sent inside the posted runnable, so fetchNetwrokData runs only after
                           // the cached rows are in the adapter.
                           handler.sendEmptyMessage(LOAD_DATA);
                        }
                     });
                  }
               }
            }
         }
      });
   }

   @Override public View createSuccessView() {
      return null;
   }


   //检查是否显示视频推荐
   private void initVideoRecommendData() {
      // Skipped when the upload board is showing or a lookup has already started.
      if (!uploadboardShowed && !haveCheckVideoRecommend) {
         haveCheckVideoRecommend = true;
         ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override public void run() {
                // Runs on an executor thread; when the result is null no message is sent, so the
                // strip stays hidden.
                mVideoRecommendList = LocalVideoRepository.getInstance(getContext()).getRecommendedVideos();
               if (mVideoRecommendList != null) {
                  Logger.log("FollowFragment", "VideoHelper.getHelper.getLatest10Video  " + mVideoRecommendList.size());
                  handler.sendEmptyMessage(FIND_VIDEO_RECOMMEND);
               }
            }
         });
      }
   }

   //上传框显示
   public void uploadBoardShowed() {
      // Marking the check as done keeps a later initVideoRecommendData from starting the lookup
      // while the board is up.
      uploadboardShowed = true;
      haveCheckVideoRecommend = true;
      showVideoRecommendData(false);
   }

   //上传框隐藏
   public void uploadBoardHidden() {
      // haveCheckVideoRecommend is not cleared, so no new lookup starts; only
      // showVideoRecommendData(true) is unblocked again.
      uploadboardShowed = false;
   }


   /**
    * 刷新 推荐视频
    */
   public void showVideoRecommendData(boolean isOnce) {
      // isOnce false always hides the strip; isOnce true with the board hidden shows it only when
      // the list is non-empty, otherwise hides it; isOnce true with the board showing changes
      // nothing.
      if (!uploadboardShowed || !isOnce) {
         if (isOnce && mVideoRecommendList != null && mVideoRecommendList.size() > 0) {
            vrv_user_recommend.setVisibility(View.VISIBLE);
            vrv_user_recommend.setRecommendVideos(mVideoRecommendList);
         } else {
            vrv_user_recommend.setVisibility(View.GONE);
         }
      }
   }

   /**
    * 远程请求数据
    */
   protected void requestDataFromServer(boolean isLoadMore) {
      loadData(isLoadMore);
   }


   private void loadData(final boolean isLoadMore) {
      // Both flags are set before the network check, so an offline attempt still counts as a load
      // for lazyLoad.
      isLoad = true;
      isInit = true;
      // Offline: NO_NETWORK is always sent, REFRESH_FAILURE only for a refresh, and no request is
      // made.
      if (!NetworkUtils.isNetworkAvailable()) {
         handler.sendEmptyMessage(NO_NETWORK);
         if (!isLoadMore) {
            handler.sendEmptyMessage(REFRESH_FAILURE);
         }
         return;
      }

      if (!isLoadMore) {
         // The spinner is switched on through post, so it runs from the view's message queue
         // rather than inside this call.
         currPn = 0;

         swrfl.post(new Runnable() {
            @Override public void run() {
               swrfl.setRefreshing(true);
            }
         });
      } else if (currPn == 0 && mRankList.size() > 0) {
         currPn++;
      }

      // 传入参数
      Map<String, String> keyValues = new HashMap<>();
      keyValues.put("pn", String.valueOf(currPn));
      keyValues.put("rn", PAGE_ROW_COUNT);
      keyValues.put("signature", String.valueOf(System.currentTimeMillis()));

      // The callbacks only post messages; all view work happens in RecommendHandler.
      callRecommend = ApiClient.request(ApiUrls.baseUrl + ApiUrls.recommendUserPath, keyValues, true, new ResponseCallback() {
         @Override public void onSuccess(int i, String content) {
            Logger.log("FollowFragment", content);
            UserRankBean bean = JsonUtils.fromJson(content, UserRankBean.class);
            Message message = Message.obtain();
            message.obj = bean;
            if (isLoadMore) {
               message.what = LOAD_MORE_SUCCESS;
            } else {
               message.what = REFRESH_SUCCESS;
            }
            handler.sendMessage(message);
            // Only refresh responses that parsed are cached, so the cache always holds a first
            // page.
            if (!isLoadMore && bean != null) {
               // 缓存
               CacheUtil.saveCache(cachekeyUser, content);
            }
         }

         // FAILURE stops both spinners; on a refresh, REFRESH_FAILURE also shows the error page
         // when the list is empty.
         @Override public void onFailure(int i, Throwable throwable) {
            handler.sendEmptyMessage(FAILURE);
            if (!isLoadMore) {
               // 刷新失败
               handler.sendEmptyMessage(REFRESH_FAILURE);
            }
         }
      });
   }

   /**
    * 隐藏下拉刷新
    */
   private void hideRefresh() {
      // The change is posted, so it runs after any pending post that switched the spinner on.
      if (swrfl != null) {
         swrfl.post(new Runnable() {
            @Override public void run() {
               swrfl.setRefreshing(false);
            }
         });
      }
   }

   /**
    * 隐藏加载更多
    */
   private void hideLoadMore() {
      if (swrfl != null) {
         swrfl.setLoadingMore(true);
      }
   }

   private void fetchNetwrokData() {
      // isInit is set before the attach check, so a later lazyLoad can still fetch if this call
      // returns early.
      isInit = true;

      if (!isAdded()) {
         return;
      }

      // The host is cast to MainActivity; when isFollow() is false no request is made here, and
      // the fetch is left to lazyLoad.
      MainActivity activity = (MainActivity) getActivity();
      if (activity.isFollow()) {
         // 自动拉去网络数据
         requestDataFromServer(false);
      }
   }

   /**
    * 刷新失败
    */
   private void showPageError() {
      // The error page appears only when there is nothing to show; existing rows stay visible
      // after a failed refresh.
      if (mRankList.isEmpty() && isAdded()) {
         setPageError();
         setPageTip(R.string.pull_down_refresh_tip);
      }
   }

   /**
    * Cancelling the request, dropping queued messages and clearing the weak reference mean late
    * callbacks no longer reach this fragment.
    */
   @Override public void onDestroy() {
      EventBus.unregister(this);
      if (callRecommend != null) {
         callRecommend.cancel();
      }
      if (handler != null) {
         handler.removeCallbacksAndMessages(null);
         handler.clearFragment();
      }
      super.onDestroy();
   }

   // 刷新UI
   protected void refreshUI(final Message msg, final boolean isLoadMore) {

      // The page goes back to normal even when the message carries no usable bean.
      setPageNormal();

      if (msg.obj != null && msg.obj instanceof UserRankBean) {
         UserRankBean bean = (UserRankBean) msg.obj;
         List<UserRank> userRanks = bean.getBody();
         if (userRanks != null) {
            // A refresh replaces the list: if page 0 returns 20 rows, currPn becomes 1 and the
            // next load-more asks for pn=1; an empty page clears the list and leaves currPn
            // unchanged.
            if (!isLoadMore) {
               // 默认只勾选前20个
               for (int i = 0; i < userRanks.size(); i++) {
                  if (i < 20) {
                     userRanks.get(i).setCheck(true);
                  }
               }

               mRankList.clear();
               if (!userRanks.isEmpty()) {
                  mRankList.addAll(userRanks);
                  currPn++;
               }
               recommendAdapter.updateFollowButton();
               recommendAdapter.notifyDataSetChanged();
               recommendAdapter.refreshDialog();
            } else {
               // Load-more appends; an empty page leaves currPn unchanged and calls
               // setLoadingMore(false) instead.
               if (!userRanks.isEmpty()) {
                  int insertStart = recommendAdapter.getItemCount();
                  mRankList.addAll(userRanks);
                  // The start index is read before addAll, so it points at the first inserted row,
                  // unless the adapter count differs from mRankList.size().
                  recommendAdapter.notifyItemRangeInserted(insertStart, userRanks.size());
                  recommendAdapter.refreshDialog();
                  currPn++;
               } else {
                  swrfl.setLoadingMore(false);
               }
            }
         }
      }
   }

   /**
    * The checks are independent, so one message can match at most one name, but each branch tests
    * the name on its own.
    */
   @Override public void onMsg(Object tag, String msg, Object... params) {
      // 滑动到推荐顶部
      if ("SEND_ATTENTION_TOP".equals(msg) && lv_recommend_user != null) {
         lv_recommend_user.getLayoutManager().scrollToPosition(0);
      }

      // 新增好友
      if ("ADD_FRIEND".equals(msg)) {
         addOrCancelFriend(true, params);
         // 取消好友
      } else if ("CANCEL_FRIEND".equals(msg)) {
         addOrCancelFriend(false, params);
      }

      /**
       * 登录成功和退出成功 需要刷新数据
       */
      if ("LOGIN_EXIT".equals(msg)) {
         // After login or logout the follow button is disabled, page 0 is reloaded and the
         // attention list is checked again.
         if (recommendAdapter != null) {
            recommendAdapter.disableFollowButton();
         }
         requestDataFromServer(false);
         getAttentionData();
      }
   }

   /**
    * 新增或取消好友
    */
   private void addOrCancelFriend(boolean isAdded, Object... params) {
      // Expects the user id as params[0] and compares it with equals against each getUser_id();
      // only the first matching row is updated.
      if (mRankList != null && mRankList.size() > 0 && isAdded() && recommendAdapter != null) {
         UserRank userRank = null;
         for (UserRank rank : mRankList) {
            if (params[0] != null && params[0].equals(rank.getUser_id())) {
               userRank = rank;
               break;
            }
         }

         if (userRank != null) {
            // Follow sets is_followed to "1" and setAllChecked(true); unfollow sets "0" and
            // setAllChecked(false).
            if (isAdded) {
               userRank.setIs_followed("1");
               recommendAdapter.setAllChecked(true);
            } else {
               userRank.setIs_followed("0");
               recommendAdapter.setAllChecked(false);
            }
         }
      }
   }

   @Override public void onClick(View v) {
      switch (v.getId()) {
         case R.id.ib_recommend_finish:
            // Logged-in users follow the checked users; others are sent to login.
            if (CommonTools.hasUserId()) {
               doFollow();
            } else {
               go2Login();
            }
            break;
         default:
            break;
      }
   }

   /**
    * Collects the ids of every checked row into a JSON array sent as "users"; with no row checked
    * the array is empty.
    */
   private void doFollow() {
      Map<String, String> params = new HashMap<>();
      JSONArray users = new JSONArray();
      for (UserRank rank : mRankList) {
         if (rank.isCheck()) {
            users.put(rank.getUser_id());
         }
      }
      params.put("users", users.toString());

      ApiClient.post(ApiUrls.followUsersUrl, params, new ResponseCallback() {
         @Override public void onFailure(int statusCode, Throwable e) {
            if (getActivity() != null && !getActivity().isFinishing()) {
               ToastUtils2.showToast(getActivity(), getActivity().getResources().getString(R.string.please_retry_later));
            }
         }

         @Override public void onSuccess(int stateCode, String responseString) {
            BaseBean.Head head = HeadParser.parseHead(responseString);
            // A parsed head with status 0 counts as success and posts FOLLOW_CHANGE_PAGE with 0.
            if (head != null && head.getStatus() == 0) {
               EventBus.post(this, "FOLLOW_CHANGE_PAGE", Integer.valueOf(0));
            }
         }
      });
   }

   @Override public Object loadData() {
      return 1;
   }

   /**
    * 获取关注列表第一个视频，用于与推荐关注做切换
    */
   private void getAttentionData() {
      Map<String, String> keyValues = new HashMap<>();
      keyValues.put("pn", "0");
      keyValues.put("rn", "1");
      keyValues.put("signature", String.valueOf(System.currentTimeMillis()));

      ApiClient.get(ApiUrls.baseUrl + ApiUrls.attentionListPath, keyValues, new ResponseCallback() {
         @Override public void onSuccess(int i, String content) {
            if (!TextUtils.isEmpty(content)) {
               Logger.log(TAG, content);
               VideoRankBean bean = JsonUtils.fromJson(content, VideoRankBean.class);
               if (bean != null) {
                  List<VideoInfoBean> videoInfoBeans = bean.getBody();
                  if (videoInfoBeans != null && videoInfoBeans.size() > 0) {
                     EventBus.post(this, "FOLLOW_CHANGE_PAGE", Integer.valueOf(0));
                  }
               }
            }
         }

         @Override public void onFailure(int i, Throwable throwable) {

         }
      });
   }

   /**
    * 静态内部类，防止内存泄露
    */
   private static class RecommendHandler extends Handler {
      private WeakReference<RecommendFragment> fragmentRef;

      private RecommendHandler(RecommendFragment fragment) {
         fragmentRef = new WeakReference<>(fragment);
      }

      private void clearFragment() {
         fragmentRef.clear();
      }

      @Override public void dispatchMessage(Message msg) {
         // The base dispatch runs first (any callback Runnable or handleMessage); the switch then
         // runs on the fragment if it is still reachable.
         super.dispatchMessage(msg);
         final RecommendFragment recommendFragment = fragmentRef.get();
         if (recommendFragment != null) {
            switch (msg.what) {
               // The list is applied before the spinner is hidden, and the video lookup starts
               // only after a successful refresh or a NO_NETWORK message.
               case REFRESH_SUCCESS:

                  // 隐藏加载更多
                  recommendFragment.hideLoadMore();
                  recommendFragment.refreshUI(msg, false);
                  recommendFragment.hideRefresh();
                  recommendFragment.initVideoRecommendData();
                  break;
               case LOAD_MORE_SUCCESS:
                  // 隐藏加载更多
                  recommendFragment.hideLoadMore();
                  recommendFragment.refreshUI(msg, true);
                  break;
               case FAILURE:
                  // 隐藏加载更多
                  recommendFragment.hideLoadMore();
                  recommendFragment.hideRefresh();
                  break;
               case NO_NETWORK:
                  // 隐藏加载更多
                  recommendFragment.hideLoadMore();
                  recommendFragment.hideRefresh();
                  recommendFragment.showNoNetwrok();
                  // The video lookup also starts when offline, so local suggestions can appear
                  // without a network.
                  recommendFragment.initVideoRecommendData();
                  break;
               case REFRESH_FAILURE:
                  recommendFragment.showPageError();
                  break;
               case LOAD_DATA:
                  recommendFragment.fetchNetwrokData();
                  break;
               case FIND_VIDEO_RECOMMEND:
                  //显示推荐视频
                  recommendFragment.showVideoRecommendData(true);
               default:
                  break;
            }
         }
      }
   }
}
