/*
 * Shows a paged list of videos from followed users with inline playback, filled first from a disk
 * cache and then from the server. onCreateView wires the refresh layout, recycler and adapter,
 * then reads the cache on a background executor. Background work and network callbacks reach the
 * main thread only as messages to a handler that holds the fragment weakly. A refresh resets the
 * page counter and replaces the shared mVideoList, a load-more appends to it, and a parsed refresh
 * response is written back to the cache. A recommendation row at index 0 is added or removed
 * depending on whether the upload board is showing, and event-bus actions delete items, scroll to
 * top, clear the list or drop one user's videos.
 */
package com.solrorel.me.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.solrorel.me.R;
import com.solrorel.me.bean.LocalMediaBean;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.bean.VideoRankBean;
import com.solrorel.me.executor.ExecutorHolder;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.LocalVideoRepository;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.VideoPlayerManager;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.activity.MainActivity;
import com.solrorel.me.ui.adapter.AttentionAdapter2;
import com.solrorel.me.ui.adapter.VideoRecycleListAdapter;
import com.solrorel.me.ui.widgets.VideoPlayRecyclerView;
import com.solrorel.me.ui.widgets.player.VideoManager;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

public class AttentionFragment extends BaseVideoFragment implements EventListener {
	
	
	/**
	 * Holds the JSON of the last refresh response that parsed; displayCache reads it at start-up
	 * and only refresh responses write it.
	 */
	private static final String cachekeyVideo = "attentionVideoListJson";
	/**
	 * Sent as the "rn" query parameter.
	 */
	private static final String PAGE_SIZE = "20";
	/**
	 * Page sent as "pn": reset to 0 by a refresh and incremented after each non-empty page.
	 * Example: a refresh returning 20 items leaves it at 1, so the next load-more asks for pn=1.
	 */
	private int mCurrentPn = 0;
	/**
	 * Only the most recent request is kept, and onDestroy cancels it.
	 */
	private RequestHandle callAttention;
	private AttentionAdapter2 mFollowAdapter;
	private VideoPlayRecyclerView lv_attention;
	private SwipeRefreshLoadMoreLayout swrfl_attention;
	/**
	 * Created in onCreateView; every message code below is dispatched through it on the thread
	 * that created it.
	 */
	private FragmentHandler handler;
	/**
	 * Message codes for FragmentHandler; they only need to be distinct.
	 */
	private static final int REFRESH_SUCCESS = 200;
	private static final int LOADMORE_SUCCESS = 201;
	private static final int FAILURE = 202;
	
	private static final int NO_NETWORK = 203;
	private static final int REFRESH_FAILURE = 204;
	private static final int GO_TO_RECOMM = 205;
	private static final int LOAD_DATA = 206;
	private static final int LOAD_CACHE_SUCCESS = 207;
	private static final int FIND_VIDEO_RECOMMEND = 208;
	
	/**
	 * Recommended local videos, passed to the adapter by setVideoRecommend.
	 */
	private List<LocalMediaBean> mVideoRecommendList = null;
	/**
	 * Once true, initVideoRecommendData does nothing; nothing here sets it back to false.
	 */
	private boolean haveCheckVideoRecommend = false;
	
	
	/**
	 * isGoToTop makes refreshUI scroll to the first item when the response arrives.
	 */
	public void pullToRefresh() {
		VideoPlayerManager.getInstance().releaseLayer();
		isGoToTop = true;
		requestDataFromServer(false);
	}

	@Override
	public Object loadData() {
		return 1;
	}

	/**
	 * 是否要滚动到顶部
	 */
	private boolean isGoToTop = false;
	/**
	 * While true, setVideoRecommend changes nothing and no recommendation query starts.
	 */
	private boolean uploadboardShowed=false;
	
	/**
	 * Set when a load starts; onVisible does nothing until then.
	 */
	private boolean isInit = false;
	/**
	 * Set once a request has been issued; refreshUI plays the first item only after that.
	 */
	private boolean isLoad = false; 
	/**
	 * Tracks onResume/onPause; playback requests are ignored while false.
	 */
	private boolean isResume = false;
	@Override
	public VideoRecycleListAdapter getAdapter() {
		return mFollowAdapter;
	}

	/**
	 * The cache is read off the main thread; displayCache reports back through handler messages.
	 */
	private void initData() {
		ExecutorHolder.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				displayCache();
			}
		});
	}
	/**
	 * Runs the recommendation query at most once, and only while the board is hidden. A non-null
	 * result, even empty, is posted so setVideoRecommend can also remove an existing row.
	 */
	private void initVideoRecommendData() {
		Logger.d("FollowFragment", "initVideoRecommendData  "+ uploadboardShowed +"   "+ haveCheckVideoRecommend);
		if(uploadboardShowed==false&&haveCheckVideoRecommend==false){
			// Set before submitting so a second call cannot queue another query.
			haveCheckVideoRecommend = true;
			ExecutorHolder.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					mVideoRecommendList = LocalVideoRepository.getInstance(getContext()).getRecommendedVideos();
					if(mVideoRecommendList != null){
						Logger.d("FollowFragment", "VideoHelper.getHelper.getLatest10Video  "+  mVideoRecommendList.size());
						handler.sendEmptyMessage(FIND_VIDEO_RECOMMEND);
					}
				}
			});
		}
	}
	

	public void uploadboardShowed(){
		Logger.d(TAG, "uploadboardShowed   ");
		uploadboardShowed = true;
		haveCheckVideoRecommend = true;
		// Only index 0 can hold the recommendation row, so only it is checked.
		if(isAdded()&&mVideoList!=null&&mVideoList.size()>0&&mVideoList.get(0).isVideoRecommend()){
			mVideoList.remove(0);
			mFollowAdapter.notifyDataSetChanged();
		}
	}

	public void uploadBoadHidden(){
		Logger.d(TAG, "uploadBoadHidden");
		uploadboardShowed=false;
	}

	/**
	 * 根据推荐视频列表添加或移除列表顶部的推荐条目
	 */
	public void setVideoRecommend(){

		// The placeholder from new VideoInfoBean(true) is added only when the first item does not
		// already report isVideoRecommend, so repeated calls do not stack rows. A null or empty
		// recommendation list removes such a first item instead.
		if(uploadboardShowed==false){
			mFollowAdapter.setRecommendVideoList(mVideoRecommendList);
			if(mVideoRecommendList!=null&&mVideoRecommendList.size()>0){
				if(mVideoList!=null&&mVideoList.size()>0){
					if(!mVideoList.get(0).isVideoRecommend()){
						mVideoList.add(0, new VideoInfoBean(true));
					}
				}else{
					// An empty list gets the placeholder as its only item.
					if(mVideoList!=null)
						mVideoList.add(0, new VideoInfoBean(true));
				}
			}else{
				if(mVideoList!=null&&mVideoList.size()>0&&mVideoList.get(0).isVideoRecommend()){
					mVideoList.remove(0);
				}
			}
			mFollowAdapter.notifyDataSetChanged();
		}

	}


	@Override
	public void onResume() {
		super.onResume();
		isResume = true;
		Logger.d(TAG, "onResume");
		resumeVideo();
		// Users without a user id are sent to the recommend page on every resume.
		if (!CommonTools.hasUserId()) {
			handler.sendEmptyMessage(GO_TO_RECOMM);
		}
	}

	/**
	 * Runs on the executor. A missing, unparsable or empty cache goes straight to LOAD_DATA. A
	 * usable one is posted with LOAD_CACHE_SUCCESS, which fills the list on the main thread and in
	 * turn triggers LOAD_DATA.
	 */
	private void displayCache() {
		Logger.d(TAG, "display cache");
		String cached = CacheUtil.readCache(cachekeyVideo);
		if (TextUtils.isEmpty(cached)) {
			handler.sendEmptyMessage(LOAD_DATA);
			return;
		}
		VideoRankBean bean = JsonUtils.fromJson(cached,
				VideoRankBean.class);
		if(bean ==null){
			handler.sendEmptyMessage(LOAD_DATA);
			return;
		}
		List<VideoInfoBean> body = bean.getBody();
		if (body == null || body.isEmpty()) {
			handler.sendEmptyMessage(LOAD_DATA);
			return;
		}
		handler.obtainMessage(LOAD_CACHE_SUCCESS, body).sendToTarget();
	}
	
	
	/**
	 * Runs on the main thread, replaces the list with the cached page, then posts LOAD_DATA so a
	 * server load follows the cached display.
	 */
	private void loadCacheSuccess(List<VideoInfoBean> body){
		mVideoList.clear();
		mVideoList.addAll(body);
		setPageNormal();
		if (mFollowAdapter != null) {
			Logger.d(TAG, "mFollowAdapter.notifyDataSetChanged()1");
			mFollowAdapter.notifyDataSetChanged();
		}
		handler.sendEmptyMessage(LOAD_DATA);
	}

	/**
	 * 加载服务器数据
	 */
	private void getDataFromServer() {
		// Without a user id nothing is requested.
		if (CommonTools.hasUserId()) {
			requestDataFromServer(false);
		}else{
			hideLoadingView();
		}
	}

	private String TAG = "FollowFragment";
	/**
	 * A refresh resets the page to 0, shows the spinner and pauses playback. A load-more whose
	 * page is still 0 while the list has items (filled from cache, which never advances the page)
	 * moves to page 1 first. Example: 20 cached items, page 0, load-more requests pn=1 rather than
	 * repeating page 0. Without network the indicators stop at once.
	 */
	private void requestDataFromServer(final boolean loadMore) {
		isLoad = true;
		isInit = true;
		boolean isNetWorkAvailable = NetworkUtils.isNetworkAvailable();
		if (isNetWorkAvailable) {
			if (!loadMore) {
				mCurrentPn = 0;
				// post queues the spinner change on the view's UI thread.
				swrfl_attention.post(new Runnable() {
					@Override
					public void run() {
						swrfl_attention.setRefreshing(true);
					}
				});
				stopVideo();
			}else{
				if(mCurrentPn ==0&&mVideoList.size()>0)
					mCurrentPn++;
			}
			Map<String, String> query = new HashMap<String, String>();
			query.put("pn", String.valueOf(mCurrentPn));
			query.put("rn", PAGE_SIZE);
			// The current time in milliseconds is sent as "signature".
			query.put("signature", String.valueOf(System.currentTimeMillis()));
			// Results reach the UI only as handler messages. bean is null when parsing fails, and
			// refreshUI then only resets the page state.
			callAttention = ApiClient.get(ApiUrls.baseUrl + ApiUrls.followList, query, true, new ResponseCallback() {
				@Override
				public void onSuccess(int statusCode, String content) {
					Logger.d("FollowFragment", "FOLLOW_LIST  " + content);
					VideoRankBean bean = JsonUtils.fromJson(content,
							VideoRankBean.class);
					Message msg = Message.obtain();
					msg.obj = bean;
					if (loadMore) {
						msg.what = LOADMORE_SUCCESS;
					} else {
						msg.what = REFRESH_SUCCESS;
					}
					handler.sendMessage(msg);
					// Only refresh responses are cached, so the cache always holds a first page.
					if(!loadMore&&bean!=null)
						CacheUtil.writeCache(cachekeyVideo, content);
				}

				@Override
				public void onFailure(int statusCode, Throwable error) {
					// FAILURE stops both indicators; for a refresh, REFRESH_FAILURE may also show
					// the error page.
					handler.sendEmptyMessage(FAILURE);
					if (!loadMore) {
						handler.sendEmptyMessage(REFRESH_FAILURE);
					}
				}
			});
		} else {
			handler.sendEmptyMessage(NO_NETWORK);
			if (!loadMore) {
				handler.sendEmptyMessage(REFRESH_FAILURE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.d(TAG, "onPause");
		isResume = false;
		stopVideo();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	

	/**
	 * Pending messages are dropped and the weak reference cleared so late network callbacks find
	 * no fragment.
	 */
	@Override
	public void onDestroy() {
		EventBus.unregister(this);
		if (callAttention != null) {
			callAttention.cancel();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler.clearFragment();
		}
		if(lv_attention!=null){
			lv_attention.release();
		}

		super.onDestroy();
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		Logger.d(TAG, "onVisible()");
		if(isInit){
			if(isLoad&&mVideoList.size()!=0){
				resumeVideo();
			}else{
				getDataFromServer();
			}
		}

	}
	

	/**
	 * Playback starts only when the views exist, no refresh is running and the host MainActivity
	 * reports the follow tab.
	 */
	private void resumeVideo() {
		if(lv_attention!=null&&getActivity()!=null&&swrfl_attention!=null&&!swrfl_attention.isRefreshing()){
			if(((MainActivity)getActivity()).isFollow()){
				lv_attention.autoPlayVideo();
				lv_attention.setVideoType(VideoPlayRecyclerView.VIDEO_FOLLOW);
				mFollowAdapter.setVideoType(VideoPlayRecyclerView.VIDEO_FOLLOW);
			}
		}
	}

	private void stopVideo() {
		if(lv_attention!=null)
			lv_attention.onPausePlayer();
	}

	@Override
	public void onInVisible() {
		super.onInVisible();
		stopVideo();
		VideoManager.getInstance().stopVideo();
	}

	private void hideLoadingView() {
	}
	
	
	@Override
	public void onMsg(Object sender, String action, Object... args) {
		super.onMsg(sender, action, args);
		if("CLEAR_DATA".equals(action)){
			if(mVideoList!=null)
				mVideoList.clear();
		}
		if("SEND_ATTENTION_TOP".equals(action)&& lv_attention!=null){
			VideoPlayerManager.getInstance().releaseLayer();
			lv_attention.getLayoutManager().scrollToPosition(0);
		}
		//如果删除的是列表中的
		if("DELETE_VIDEO".equals(action)&&!TextUtils.isEmpty((String) args[0])){
			if(mVideoList!=null){
				String videoId = (String) args[0];
				
				Iterator<VideoInfoBean> videoIterator = mVideoList.iterator();
				while(videoIterator.hasNext()){
					VideoInfoBean bean = videoIterator.next();
					if(videoId.equals(bean.getV_id())){
						videoIterator.remove();
						Logger.d(TAG, "mFollowAdapter.notifyDataSetChanged()2");
						mFollowAdapter.notifyDataSetChanged();
					}
				}
			}
		}else if("DELETE_VIDEO".equals(action)){
			requestDataFromServer(false);
		}
		//取消关注
		if("CANCEL_FRIEND".equals(action)&& mVideoList!=null&&mVideoList.size()>0){
			Iterator<VideoInfoBean> iterator =mVideoList.iterator();
			boolean hasRemoved=false;
			while(iterator.hasNext()){
				VideoInfoBean bean = iterator.next();
				if(args[0]!=null&&args[0].equals(bean.getUser_id())){
					iterator.remove();
					hasRemoved = true;
				}
			}
			//如果剩余数量过少 重新获取数据
			if(mVideoList.size()<2){
				requestDataFromServer(false);
			}
			if(hasRemoved){
				Logger.d(TAG, "mFollowAdapter.notifyDataSetChanged()3");
				mFollowAdapter.notifyDataSetChanged();
			}
		}
	}

	private void hideLoadMore(){
		if(swrfl_attention!=null)
			swrfl_attention.setLoadingMore(true);
	}

	/**
	 * Posted for the same reason as the spinner change in requestDataFromServer.
	 */
	private void hideRefresh() {
		if(swrfl_attention!=null)
			swrfl_attention.post(new Runnable() {
				@Override
				public void run() {
					swrfl_attention.setRefreshing(false);
				}
			});
	}

	/**
	 * Reached through LOAD_DATA after the cache step. isInit is set even when nothing is
	 * requested, so a later onVisible can trigger the load.
	 */
	private void loadNetwrokData() {
		isInit = true;
		if(isAdded()){
			// On the follow tab the list always loads. On other tabs it preloads only when
			// the connection class reports EXCELLENT or GOOD.
			if(((MainActivity)getActivity()).isFollow())
				requestDataFromServer(false);
			else{
				ConnectionQuality quality = ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
				if(quality ==ConnectionQuality.EXCELLENT||quality ==ConnectionQuality.GOOD)
					requestDataFromServer(false);
			}
		}
	}
	
	private void showPageError(){
		// The error page appears only when nothing, not even cached items, is shown.
		if(isAdded()&&mVideoList.isEmpty()){
			setPageError();
			setPullToRefreshTip();
		}
	}

	@Override
	public View createSuccessView() {
		return null;
	}

	/**
	 * A head status of 100 sends the user to the recommend page. A refresh replaces the list,
	 * saves the first item's upload_at and plays the first item, then goes to the recommend page
	 * when empty or starts the recommendation check. A load-more appends and notifies only the new
	 * range. Example: 21 items plus 20 new calls notifyItemsAdded(21, 20) and moves the page from
	 * 1 to 2.
	 */
	private void refreshUI(Message msg,boolean isLoadMore ){
		setPageNormal();
		if(msg.obj!=null){
			VideoRankBean bean =  (VideoRankBean) msg.obj;
			if(bean.getHead().getStatus() == 100){
				handler.sendEmptyMessage(GO_TO_RECOMM);
			}else{
				List<VideoInfoBean> cVideoInfos = bean.getBody();
				if(cVideoInfos!=null){
					Logger.d(TAG, "BodySize:"+cVideoInfos.size());
					if(!isLoadMore){
						MainActivity activity = (MainActivity) getActivity();
						if(activity!=null&&activity.isFollow()){
							activity.hideAttentionNewsPoint();
						}
						mVideoList.clear();
						if(cVideoInfos.size()>0){
							// A missing or non-numeric upload_at makes parseLong throw; the
							// exception is ignored and the setting kept.
							String upload_at = cVideoInfos.get(0).getUpload_at();
							try {
								AppSettings.getInstance().putLong("latestConfigue", "LATEST_FOLLOW_VIDEO", Long.parseLong(upload_at));
							} catch (Exception e) {
							}
							mVideoList.addAll(cVideoInfos);
							mCurrentPn ++;
						}
						// Scrolling and autoplay happen only while resumed and on the follow tab.
						if(isResume&&((MainActivity)getActivity()).isFollow()){
							if((lv_attention!=null)&&isGoToTop){
								lv_attention.getLayoutManager().scrollToPosition(0);
							}
							if(isLoad){
								mFollowAdapter.playFirst();
							}
						}
						Logger.d(TAG, "mFollowAdapter.notifyDataSetChanged()4");
						mFollowAdapter.notifyDataSetChanged();
						if(cVideoInfos.size()==0){
							//如果还是取不到数据，说明该用户没有关注其他人信息
							handler.sendEmptyMessage(GO_TO_RECOMM);
						}else{
							initVideoRecommendData();
						}
						
					}else{
						if(cVideoInfos.size()>0){
							int oldSize = mVideoList.size();
							mVideoList.addAll(cVideoInfos);
							mFollowAdapter.notifyItemsAdded(oldSize, cVideoInfos.size());
							mCurrentPn++;
						}
						// An empty page switches load-more off.
						if(cVideoInfos.isEmpty()){
							swrfl_attention.setLoadingMore(false);
						}
					}
				}
			}
		}
	}

	
	/**
	 * Posts FOLLOW_CHANGE_PAGE with argument 1 on the event bus.
	 */
	private void go2ReCommend(){
		EventBus.post(this, "FOLLOW_CHANGE_PAGE", 1);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_attention, container, false);
		setRootView(root);
		EventBus.register(this, new String[]{"DELETE_VIDEO","SEND_ATTENTION_TOP","CLEAR_DATA","CANCEL_FRIEND","REFRESH_VIDEOINFO","REFRESH_VIDEO_COMMENT"});
		// The handler must exist before initData, since the cache task posts to it.
		handler = new FragmentHandler(this);
		isInit = false;
		isLoad = false;
		swrfl_attention = (SwipeRefreshLoadMoreLayout) root.findViewById(R.id.swrfl_attention);
		swrfl_attention.setEnableAutoLoadMore(true);
		swrfl_attention.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				CommonTools.trackEventWithLabel("刷新页面", "follow-refresh-click", "follow页");
				isGoToTop = false;
				requestDataFromServer(false);
			}
		});
		swrfl_attention.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				CommonTools.trackEventWithLabel("加载数据", "follow-loadnew-click", "follow页");
				requestDataFromServer(true);
			}
		});
		
		lv_attention = (VideoPlayRecyclerView) root.findViewById(R.id.lv_attention);
		lv_attention.setVideoType(VideoPlayRecyclerView.VIDEO_FOLLOW);
		lv_attention.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The adapter and the recycler get the same mVideoList instance, so every change to it
		// needs a notify call on the adapter.
		mFollowAdapter = new AttentionAdapter2(getActivity(), mVideoList);
		mFollowAdapter.setOnVideoItemListener(new VideoRecycleListAdapter.OnVideoItemListener() {
			@Override
			public void playVideo(int position, VideoRecycleListAdapter.VideoListHolder holder) {
				// Playback requests arriving after onPause are ignored.
				if (isResume) {
					lv_attention.playVideo(position, holder);
				}
			}

			@Override
			public long getRestorePosition(int position) {
				return lv_attention.getRestorePosition(position);
			}
		});
		lv_attention.setAdapter(mFollowAdapter);
		lv_attention.setVideoInfoList(mVideoList);
		mFollowAdapter.setVideoType(VideoPlayRecyclerView.VIDEO_FOLLOW);
		initData();
		return root;
	}

	/**
	 * Holds the fragment weakly so queued messages do not keep it alive; created in onCreateView,
	 * so it runs on the main thread.
	 */
	private static class FragmentHandler extends Handler {

		private WeakReference<AttentionFragment> fragmentRef;

		private FragmentHandler(AttentionFragment fragment) {
			super();
			this.fragmentRef = new WeakReference<AttentionFragment>(fragment);
		}

		private void clearFragment() {
			this.fragmentRef.clear();
		}

		@Override
		public void dispatchMessage(Message msg) {
			// After normal dispatch the fragment is looked up; once it is collected or cleared
			// every message is ignored.
			super.dispatchMessage(msg);
			AttentionFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			switch (msg.what) {
				// Order matters: the list is rebuilt before the refresh spinner is hidden.
				case REFRESH_SUCCESS:
					fragment.hideLoadMore();
					fragment.refreshUI(msg, false);
					fragment.hideRefresh();
					break;
				case LOADMORE_SUCCESS:
					fragment.hideLoadMore();
					fragment.refreshUI(msg, true);
					break;
				case FAILURE:
					fragment.hideRefresh();
					fragment.hideLoadMore();
					break;
				// Without network, a recommendation check still runs.
				case NO_NETWORK:
					fragment.hideRefresh();
					fragment.hideLoadMore();
					fragment.showNoNetwrok();
					fragment.initVideoRecommendData();
					break;
				case REFRESH_FAILURE:
					fragment.showPageError();
					break;
				case GO_TO_RECOMM:
					fragment.go2ReCommend();
					break;
				case LOAD_DATA:
					fragment.loadNetwrokData();
					break;
				case LOAD_CACHE_SUCCESS:
					fragment.loadCacheSuccess((List<VideoInfoBean>) msg.obj);
					break;
				case FIND_VIDEO_RECOMMEND:
					fragment.setVideoRecommend();

				default:
					break;
			}
		}
	}

}
