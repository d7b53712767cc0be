/*
 * Holds a list of VideoInfoBean under body beside the inherited head. The Head constructor leaves
 * body null, and toString shows each video only through Object's default toString.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * 视频排行榜的块的json解析bean
 *
 *
 */
public class VideoRankBean extends BaseBean {

	public VideoRankBean() {}
	
	public VideoRankBean(Head head) {
		super(head);
	}

	public VideoRankBean(List<VideoInfoBean> body) {
		super();
		this.body = body;
	}

	private List<VideoInfoBean> body;

	public List<VideoInfoBean> getBody() {
		return body;
	}

	public void setBody(List<VideoInfoBean> body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "VideoRankBean [body=" + body + ", head=" + head + "]";
	}
	
}
