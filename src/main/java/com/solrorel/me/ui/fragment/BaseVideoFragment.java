/*
 * Base for fragments that show a video list: it owns mVideoList for its subclasses and handles two
 * event-bus actions that copy counters into matching items and refresh those rows on the UI
 * thread. Subclasses supply the adapter through getAdapter.
 */
package com.solrorel.me.ui.fragment;

import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.adapter.VideoRecycleListAdapter;

import java.util.ArrayList;

public abstract class BaseVideoFragment extends BaseFragment implements EventListener {
	protected ArrayList<VideoInfoBean> mVideoList = new ArrayList<>();

	@Override
	public Object loadData() {
		return 1;
	}

	/**
	 * Exceptions thrown while applying either update are caught and ignored.
	 */
	@Override
	public void onMsg(Object sender, String action, Object... args) {
		if("REFRESH_VIDEOINFO".equals(action)&&args[0]!=null&&(args[0] instanceof VideoInfoBean)){
			try {
				refreshVideoInfo((VideoInfoBean)args[0]);
			} catch (Exception e) {
			}
		}
		if("REFRESH_VIDEO_COMMENT".equals(action)&&args[0]!=null&&args[1]!=null){
			try {
				refreshVideoComment((String)args[0], (String)args[1]);
			} catch (Exception e) {
			}
		}

	}
	/**
	 * The loop does not stop at the first match, so every item with the same v_id is updated and
	 * refreshed. The love count comes from getPro_love_count. Each row is refreshed on the UI
	 * thread with the action name as payload.
	 */
	protected  void refreshVideoInfo(VideoInfoBean video){
		if(getAdapter()!=null&&mVideoList!=null&&mVideoList.size()>0){
			final int len = mVideoList.size();
			for(int i=0;i<len;i++){
				VideoInfoBean info = mVideoList.get(i);
				if(info.getV_id().equals(video.getV_id())){
					info.setIs_sendlove(video.getIs_sendlove());
					info.setLove_count(video.getPro_love_count());
					info.setComment_count(video.getComment_count());
					info.setShare_count(video.getShare_count());
					if(getActivity()!=null){
						final int position = i;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getAdapter().refreshItem(position, "REFRESH_VIDEOINFO");
							}
						});
					}
				}
			}

		}
	}
	/**
	 * Sets the comment count as given on each item with this id and refreshes those rows.
	 */
	protected  void refreshVideoComment(String videoId,String commentCount){
		if(getAdapter()!=null&&mVideoList!=null&&mVideoList.size()>0){
			final int len = mVideoList.size();
			for(int i=0;i<len;i++){
				VideoInfoBean info = mVideoList.get(i);
				if(info.getV_id().equals(videoId)){
					info.setComment_count(commentCount);
					if(getActivity()!=null){
						final int position = i;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getAdapter().refreshItem(position, "REFRESH_VIDEO_COMMENT");
							}
						});
					}
				}
			}

		}
		
	}


	/**
	 * When this returns null, both refresh methods do nothing.
	 */
	public abstract VideoRecycleListAdapter getAdapter();
}
